package com.solroren.swe.sync.net;

public final class R {
    private R() { // Prevent instantiation
    }

    public static final class integer {
        public static final int resolution_id = 2131361868;

        private integer() {
            // Prevent instantiation
        }
    }

    public static final class string {
        public static final int app_name = 2131820598;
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

        private string() {
            // Prevent instantiation
        }
    }
}
