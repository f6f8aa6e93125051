package com.solroren.swe.sync.ie;

public final class R {
    private R() {
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131100552;
        public static final int notification_icon_bg_color = 2131100553;
        public static final int ripple_material_light = 2131100578;
        public static final int secondary_text_default_material_light = 2131100580;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165371;
        public static final int compat_button_inset_vertical_material = 2131165372;
        public static final int compat_button_padding_horizontal_material = 2131165373;
        public static final int compat_button_padding_vertical_material = 2131165374;
        public static final int compat_control_corner_material = 2131165375;
        public static final int notification_action_icon_size = 2131166109;
        public static final int notification_action_text_size = 2131166110;
        public static final int notification_big_circle_margin = 2131166111;
        public static final int notification_content_margin_start = 2131166112;
        public static final int notification_large_icon_height = 2131166113;
        public static final int notification_large_icon_width = 2131166114;
        public static final int notification_main_column_padding_top = 2131166115;
        public static final int notification_media_narrow_margin = 2131166116;
        public static final int notification_right_icon_size = 2131166117;
        public static final int notification_right_side_padding_top = 2131166118;
        public static final int notification_small_icon_background_padding = 2131166119;
        public static final int notification_small_icon_size_as_large = 2131166120;
        public static final int notification_subtext_size = 2131166121;
        public static final int notification_top_pad = 2131166122;
        public static final int notification_top_pad_large_text = 2131166123;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131231960;
        public static final int notification_bg = 2131231961;
        public static final int notification_bg_low = 2131231962;
        public static final int notification_bg_low_normal = 2131231963;
        public static final int notification_bg_low_pressed = 2131231964;
        public static final int notification_bg_normal = 2131231965;
        public static final int notification_bg_normal_pressed = 2131231966;
        public static final int notification_icon_background = 2131231967;
        public static final int notification_template_icon_bg = 2131231969;
        public static final int notification_template_icon_low_bg = 2131231970;
        public static final int notification_tile_bg = 2131231971;
        public static final int notify_panel_notification_icon_bg = 2131231975;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131296454;
        public static final int action_divider = 2131296457;
        public static final int action_image = 2131296458;
        public static final int action_text = 2131296464;
        public static final int actions = 2131296465;
        public static final int async = 2131296505;
        public static final int blocking = 2131296524;
        public static final int chronometer = 2131296605;
        public static final int forever = 2131297082;
        public static final int icon = 2131298158;
        public static final int icon_group = 2131298161;
        public static final int info = 2131298199;
        public static final int italic = 2131298226;
        public static final int line1 = 2131299019;
        public static final int line3 = 2131299020;
        public static final int normal = 2131299235;
        public static final int notification_background = 2131299237;
        public static final int notification_main_column = 2131299238;
        public static final int notification_main_column_container = 2131299239;
        public static final int right_icon = 2131299681;
        public static final int right_side = 2131299682;
        public static final int text = 2131300333;
        public static final int text2 = 2131300334;
        public static final int time = 2131300385;
        public static final int title = 2131300410;
    }

    public static final class integer {
        private integer() {
        }

        public static final int resolution_id = 2131361868;
        public static final int status_bar_notification_info_maxnum = 2131361870;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131493456;
        public static final int notification_action_tombstone = 2131493457;
        public static final int notification_template_custom_big = 2131493464;
        public static final int notification_template_icon_group = 2131493465;
        public static final int notification_template_part_chronometer = 2131493469;
        public static final int notification_template_part_time = 2131493470;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131820598;
        public static final int const_locale_lang = 2131820688;
        public static final int error_license_all_ok = 2131820746;
        public static final int error_license_certificate_broken = 2131820747;
        public static final int error_license_device_not_authorized = 2131820748;
        public static final int error_license_expired = 2131820749;
        public static final int error_license_last_day = 2131820750;
        public static final int error_license_license_broken = 2131820751;
        public static final int error_license_server_not_found = 2131820752;
        public static final int error_sync_authentication_required = 2131820753;
        public static final int error_sync_certificate_error = 2131820754;
        public static final int error_sync_file_download = 2131820755;
        public static final int error_sync_file_to_long = 2131820756;
        public static final int error_sync_first_sync_main_db_exists = 2131820757;
        public static final int error_sync_invalid_data = 2131820758;
        public static final int error_sync_license_error = 2131820759;
        public static final int error_sync_not_authorized_db = 2131820760;
        public static final int error_sync_not_implemented_sync_task = 2131820761;
        public static final int error_sync_other = 2131820762;
        public static final int error_sync_rpc_no_response = 2131820763;
        public static final int error_sync_schema_error = 2131820764;
        public static final int error_sync_server_error = 2131820765;
        public static final int error_sync_server_not_found = 2131820766;
        public static final int error_sync_too_many_files = 2131820767;
        public static final int error_sync_unexpected_message_type = 2131820768;
        public static final int status_bar_notification_info_overflow = 2131823588;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131886593;
        public static final int TextAppearance_Compat_Notification_Info = 2131886594;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886596;
        public static final int TextAppearance_Compat_Notification_Time = 2131886599;
        public static final int TextAppearance_Compat_Notification_Title = 2131886601;
        public static final int Widget_Compat_NotificationActionContainer = 2131886974;
        public static final int Widget_Compat_NotificationActionText = 2131886975;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969166, 2130969175, 2130969176, 2130969177, 2130969948};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130969166;
        public static final int fontProviderAuthority = 2130969168;
        public static final int fontProviderCerts = 2130969169;
        public static final int fontProviderFetchStrategy = 2130969170;
        public static final int fontProviderFetchTimeout = 2130969171;
        public static final int fontProviderPackage = 2130969172;
        public static final int fontProviderQuery = 2130969173;
        public static final int fontStyle = 2130969175;
        public static final int fontWeight = 2130969177;
    }
}
