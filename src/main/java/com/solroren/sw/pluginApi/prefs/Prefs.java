/*
 * Holds the application's settings as typed value holders, each tied to a numeric id and a
 * default, and passes every change made through set to an abstract saveValue so that a concrete
 * subclass decides where values live. Field initializers build all the holders when a concrete
 * subclass is constructed. The subclass then feeds stored strings in through initPrefsValue, which
 * parses them without writing anything back. Reads fall back to the default while nothing has been
 * loaded or set, and set writes the new value, then reverts it if saving reports failure. Two
 * static methods keep the HTTPS-only sync switch as a marker file in the app's files directory
 * rather than in the id-keyed store.
 */
package com.solroren.sw.pluginApi.prefs;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Concrete subclasses supply storage (saveValue), date conversion and profile lookups. Because the
 * value classes are inner classes, each holder calls back into the Prefs instance that created it.
 * No field initializer calls an abstract method, so construction does not depend on subclass
 * state; those methods are first reached through set and initWith after the object exists.
 */
public abstract class Prefs {
    /**
     * A plain static id, not a value holder. The expression -1000 - 8 evaluates to -1008 at
     * compile time, which places it in the negative id range next to the -1001..-1007 holders
     * below, but no field object is registered for it.
     */
    public static final int I_SCREEN_RESOLUTION_ID = -1000 - 8;
    /**
     * One Date at epoch millisecond 0 is the default of every DatePreferenceValue here, so all of
     * them return this same instance from get() while unset. It must stay declared above those
     * holders, because field initializers run in text order and a later declaration would hand
     * them a null default.
     */
    private final Date mMinDefaultDate = new Date(0);

    /**
     * Each holder pairs the id given to saveValue with the default that get() returns until a
     * value is loaded or set. Ids appear in groups of descending negative numbers followed by
     * non-negative ones, but nothing in this class checks their order or uniqueness.
     */
    public final IntegerPreferenceValue I_CURRENT_ALARM_NOTIFICATION_ID = new IntegerPreferenceValue(-30000, 0);
    public final IntegerPreferenceValue I_KUBP_M_AGENT_PAGE = new IntegerPreferenceValue(-30001, 0);
    /**
     * Unlike its neighbours, this integer defaults to -1, and get() returns -1 until a value is
     * loaded or set.
     */
    public final IntegerPreferenceValue I_DB_CONSISTENCY_FLAG = new IntegerPreferenceValue(-20000, -1);
    /**
     * Most string holders default to "". Because get() substitutes the default whenever mValue is
     * null, a holder with a non-null default never returns null from get(), even after a null is
     * loaded or set.
     */
    public final StringPreferenceValue S_SYNC_PACKAGE_ID = new StringPreferenceValue(-1222, "");
    public final StringPreferenceValue S_MDB_SURVEY_LIST = new StringPreferenceValue(-1221, "");
    public final BooleanPreferenceValue B_IS_RESTORING_QUESTIONNAIRE = new BooleanPreferenceValue(-1220, false);

    public final BooleanPreferenceValue B_IS_IN_AI_SR_CAMERA = new BooleanPreferenceValue(-1219, false);
    /**
     * Long holders keep 64-bit values; a 0L default is what get() returns before anything is
     * loaded.
     */
    public final LongPreferenceValue L_LAST_VISIT_START_TIME = new LongPreferenceValue(-1218, 0L);
    public final StringPreferenceValue S_OPENED_RESPONSES = new StringPreferenceValue(-1217, "");
    public final StringPreferenceValue S_RESPONSES_TO_RESET_PREFILLED = new StringPreferenceValue(-1216, "");
    public final BooleanPreferenceValue B_USE_REAL_TIME_PRICING = new BooleanPreferenceValue(-1215, false);
    /**
     * This boolean reads true until a stored non-zero-free "0" is loaded or set(false) succeeds.
     */
    public final BooleanPreferenceValue B_START_CONTENT_LOAD = new BooleanPreferenceValue(-1214, true);
    public final LongPreferenceValue L_COUNTER_OF_CANCELED_VISIT = new LongPreferenceValue(-1213, 0L);
    public final LongPreferenceValue L_COUNTER_OF_CANCELED_VISIT_TO_SEND = new LongPreferenceValue(-1212, 0L);
    public final LongPreferenceValue L_TIME_IR_MOBILE_REQUEST_UPDATE_MODELS = new LongPreferenceValue(-1211, 0L);
    public final StringPreferenceValue S_FINISHED_TRAX_LIVE_SESSION_ID = new StringPreferenceValue(-1210, "");
    /**
     * The default is null, so get() returns null while unset and callers must check for it. The
     * string holder passes mValue through unchanged, so a set(null) hands null to saveValue.
     */
    public final StringPreferenceValue S_FILE_COMPRESSOR_CRASH = new StringPreferenceValue(-1209, null);
    public final IntegerPreferenceValue I_SELECTED_SOURCE_FOR_SCANNING = new IntegerPreferenceValue(-1208, 1);
    public final BooleanPreferenceValue B_SHOW_ANGLES_ON_SMART_CAMERA = new BooleanPreferenceValue(-1207, false);
    public final BooleanPreferenceValue B_DONT_SHOW_IR_DIALOG_AGAIN = new BooleanPreferenceValue(-1206, false);
    public final BooleanPreferenceValue B_OPEN_CAMERA_AT_STARTUP = new BooleanPreferenceValue(-1205, true);
    public final BooleanPreferenceValue B_SORT_PRODUCT_BY_STOCK = new BooleanPreferenceValue(-1204, false);
    public final BooleanPreferenceValue SHOW_BARCODE = new BooleanPreferenceValue(-1203, false);
    public final BooleanPreferenceValue B_REFRESH_ALL_INVENTORIZATION = new BooleanPreferenceValue(-1202, false);
    public final BooleanPreferenceValue B_SHOW_ALL_SYNC_TASK = new BooleanPreferenceValue(-1201, false);
    public final StringPreferenceValue S_FINISHED_TRAX_SESSION_ID = new StringPreferenceValue(-1200, "");

    public final BooleanPreferenceValue B_CHECK_UPDATE_EACH_SYNC = new BooleanPreferenceValue(-1119, false);
    public final BooleanPreferenceValue B_SHOW_GAME_NOTIFICATIONS = new BooleanPreferenceValue(-1118, false);
    public final BooleanPreferenceValue B_OPEN_PRODUCT_CLASSIFICATION_FILTERS = new BooleanPreferenceValue(-1117, false);
    public final BooleanPreferenceValue B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_CATEGORY = new BooleanPreferenceValue(-1116, true);
    public final BooleanPreferenceValue B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_GROUP = new BooleanPreferenceValue(-1115, true);
    public final BooleanPreferenceValue B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_TYPE = new BooleanPreferenceValue(-1114, true);
    public final IntegerPreferenceValue I_SHOW_VALUE_ON_ASSORTMENT_LIST = new IntegerPreferenceValue(-1113, 0);
    public final BooleanPreferenceValue B_AUTO_START_GAMIFICATION = new BooleanPreferenceValue(-1112, false);

    public final StringPreferenceValue S_SVM_STARTED_FROM_TERRITORY = new StringPreferenceValue(-1007, "");
    public final StringPreferenceValue S_OUTLET_INFO_COLLPSE_GROUP = new StringPreferenceValue(-1006, "");
    public final BooleanPreferenceValue B_QUESTIONNAIRE_VIEW_MODE = new BooleanPreferenceValue(-1005, false);
    public final IntegerPreferenceValue I_BLUETOOTH_CONNECTION_MODE = new IntegerPreferenceValue(-1004, 0);

    public final StringPreferenceValue S_DOCUMENT_TEMPLETE_ID = new StringPreferenceValue(-1003, "");
    public final StringPreferenceValue S_ACTIVITY_STATES = new StringPreferenceValue(-1002, "");
    public final StringPreferenceValue S_VISITED_ACTIVITY = new StringPreferenceValue(-1001, "");
    /**
     * Default 1. Unparsable stored text leaves mValue untouched in the integer holder, so a
     * never-set value keeps reading 1.
     */
    public final IntegerPreferenceValue I_CURRENT_EDIT_DOCUMENT = new IntegerPreferenceValue(-1000, 1);

    /**
     * These six holders are not final, so code with access to the Prefs instance can replace one
     * with a different holder object. The replacement keeps whatever id it was built with.
     */
    public StringPreferenceValue S_CURRENT_QUESTIONNAIRE_ID = new StringPreferenceValue(-707, "");
    public StringPreferenceValue S_CURRENT_RESPONSE_ID = new StringPreferenceValue(-706, "");
    public StringPreferenceValue S_PROMO_JOURNAL_LAST_INIT_INFO = new StringPreferenceValue(-705, "");
    public StringPreferenceValue S_PROMO_PRODUCT_BY_ITEM_PARAMS = new StringPreferenceValue(-704, "");
    public StringPreferenceValue S_INBEV_PROMO_PARAMS = new StringPreferenceValue(-703, "");
    public StringPreferenceValue S_QUESTIONNAIRE_VISUALIZATION_MODES = new StringPreferenceValue(-702, "");

    public final StringPreferenceValue S_EDIT_ACTIVITY = new StringPreferenceValue(-701, "");
    public final BooleanPreferenceValue B_PRINT_ON_ROLL = new BooleanPreferenceValue(-700, false);

    public final BooleanPreferenceValue B_IGNORING_BATTERY_OPTIMIZATION = new BooleanPreferenceValue(-668, false);

    public final BooleanPreferenceValue B_USE_POLYGON_FILTERS = new BooleanPreferenceValue(-667, false);

    public final StringPreferenceValue S_DATABASE_ID = new StringPreferenceValue(-666, "");
    public final StringPreferenceValue S_LAST_SYNC_EXPORT_TIMESTAMP = new StringPreferenceValue(-661, "");
    public final IntegerPreferenceValue I_MIN_CUST_ID = new IntegerPreferenceValue(-656, 0);
    public final StringPreferenceValue S_LAST_TRANSIT_SYNC_DATE = new StringPreferenceValue(-655, "");
    public final StringPreferenceValue S_LAST_SYNC_DATE = new StringPreferenceValue(-654, "");
    public final IntegerPreferenceValue I_SPLITTER_POSITION = new IntegerPreferenceValue(-619, 90);
    /**
     * These path defaults use backslash separators and are returned verbatim by get(); nothing in
     * this class converts them for the Android file system. The two path defaults further down
     * behave the same way.
     */
    public final StringPreferenceValue S_TASK_IMAGE_STORAGE = new StringPreferenceValue(-504, "\\Program Files\\ExampleVendor\\SalesWorks Enterprise\\");
    public final IntegerPreferenceValue I_IMAGE_QUALITY = new IntegerPreferenceValue(-503, 34140);
    public final StringPreferenceValue S_DATA_IMAGE_VISIT = new StringPreferenceValue(-502, "\\Program Files\\ExampleVendor\\SalesWorks Enterprise\\");
    public final StringPreferenceValue S_DATA_IMAGE_FACINGPLACES = new StringPreferenceValue(-501, "\\Program Files\\ExampleVendor\\SalesWorks Enterprise\\");
    public final StringPreferenceValue S_DATA_IMAGE_OUTLETS = new StringPreferenceValue(-500, "\\Program Files\\ExampleVendor\\SalesWorks Enterprise\\");
    public final BooleanPreferenceValue B_GOOGLE_ANALYTICS_ENABLE = new BooleanPreferenceValue(-408, true);
    /**
     * Shares mMinDefaultDate, so an unset date here reads as the epoch instant.
     */
    public final DatePreferenceValue D_LAST_IMAGE_SYNC_DATE = new DatePreferenceValue(-400, mMinDefaultDate);
    public final IntegerPreferenceValue I_OUTLET_COUNT_TO_SYNC = new IntegerPreferenceValue(-396, 0);
    public final BooleanPreferenceValue B_END_VISIT_PHOTO = new BooleanPreferenceValue(-355, false);
    public final BooleanPreferenceValue B_SKIP_LAST_SCREEN = new BooleanPreferenceValue(-354, false);
    public final BooleanPreferenceValue B_SKIP_FIRST_SCREEN = new BooleanPreferenceValue(-353, false);
    public final BooleanPreferenceValue B_USE_SS_KEYBOARD = new BooleanPreferenceValue(-352, true);
    public final BooleanPreferenceValue B_AUTOSHOW_TREES = new BooleanPreferenceValue(-351, false);
    public final BooleanPreferenceValue B_VISIT_TOMORROW_DAY = new BooleanPreferenceValue(-333, false);
    public final BooleanPreferenceValue B_INIT_NFC_READER_BUTTON = new BooleanPreferenceValue(-303, true);
    public final BooleanPreferenceValue B_ALWAYS_SHOW_ORDER_COUNTER = new BooleanPreferenceValue(-302, false);
    public final BooleanPreferenceValue B_LANDSCAPE_DEFAULT = new BooleanPreferenceValue(-301, false);
    public final StringPreferenceValue S_DEFAULT_PHOTOS_PATH = new StringPreferenceValue(-257, "\\My Documents\\My Pictures\\");
    public final StringPreferenceValue S_DEFAULT_CAMERA_PATH = new StringPreferenceValue(-256, "\\Windows\\Camera.exe");
    public final BooleanPreferenceValue B_USE_EXTERNAL_APP = new BooleanPreferenceValue(-255, false);
    public final BooleanPreferenceValue B_USE_ORDER_MODIFY_SCREEN = new BooleanPreferenceValue(-111, false);
    public final BooleanPreferenceValue B_DOWNLOAD_OL_IMAGES_TO_DEVICE = new BooleanPreferenceValue(-110, false);

    /**
     * Defaults to true, so an unset value reads true.
     */
    public final BooleanPreferenceValue B_OFF_BLUETOOTH_AFTER_SYNCH = new BooleanPreferenceValue(-109, true);
    public final BooleanPreferenceValue B_PROTOCOLING = new BooleanPreferenceValue(-108, false);
    public final BooleanPreferenceValue B_SYNC_IMAGES = new BooleanPreferenceValue(-107, false);
    public final BooleanPreferenceValue B_LOAD_HISTORY = new BooleanPreferenceValue(-106, false);
    public final BooleanPreferenceValue B_SYNC_DEVICE = new BooleanPreferenceValue(-105, true);
    public final BooleanPreferenceValue B_UPLOAD_DOCUMENTS = new BooleanPreferenceValue(-104, false);
    public final BooleanPreferenceValue B_REFRESH_REFBOOKS = new BooleanPreferenceValue(-103, false);
    public final BooleanPreferenceValue B_REFRESH_PRICE = new BooleanPreferenceValue(-102, false);
    public final BooleanPreferenceValue B_NEW_DOC_SELECT = new BooleanPreferenceValue(-101, false);

    public final BooleanPreferenceValue B_MIXED_PRODUCT_CODING_MODE = new BooleanPreferenceValue(-52, false);

    /**
     * Also defaults to null; get() returns null until a non-null string is loaded or set.
     */
    public final StringPreferenceValue S_ADDED_OUTLETS_IDS = new StringPreferenceValue(-42, null);
    /**
     * A Long holder with default -1L. Its stored text is parsed with Long.valueOf, and unparsable
     * text resets mValue to null, so get() gives -1L again.
     */
    public final LongPreferenceValue I_LAST_VISIT_OUTLET = new LongPreferenceValue(-34, -1L);
    public final IntegerPreferenceValue I_OUTLET_NAME_ADDRESS_SHOW = new IntegerPreferenceValue(-33, 0);
    public final IntegerPreferenceValue I_LAST_VISIT_CUSTOMER = new IntegerPreferenceValue(-32, -1);
    public final IntegerPreferenceValue I_DEFAULT_CONSUMER_UNIT = new IntegerPreferenceValue(-31, 0);
    public final BooleanPreferenceValue B_STOP_GPS_ON_INTERVAL = new BooleanPreferenceValue(-30, false);
    public final IntegerPreferenceValue I_CALCULATOR_WIDTH = new IntegerPreferenceValue(-29, 0);
    public final IntegerPreferenceValue I_CALCULATOR_HEIGHT = new IntegerPreferenceValue(-28, 0);
    public final BooleanPreferenceValue B_IS_ORDER_RETURN = new BooleanPreferenceValue(-27, false);
    public final IntegerPreferenceValue I_CAMERA_IMAGE_RESOLUTION = new IntegerPreferenceValue(-26, 0);
    public final IntegerPreferenceValue I_CAMERA_IMAGE_COMPRESSION_RATE = new IntegerPreferenceValue(-25, 99);
    public final StringPreferenceValue I_TOTAL_INFO_ENTRY_IDS = new StringPreferenceValue(-24, "");

    public final BooleanPreferenceValue B_NEED_RECOMMEND_ORDER = new BooleanPreferenceValue(-23, false);
    public final StringPreferenceValue S_UPL_FILTER_CHECKED_IDS = new StringPreferenceValue(-22, "");
    public final IntegerPreferenceValue I_DISCOUNT_USAGE_MODE = new IntegerPreferenceValue(-21, 0);
    /**
     * Another user of the shared epoch default date.
     */
    public final DatePreferenceValue D_ROUTES_LOADED_DATE = new DatePreferenceValue(-20, mMinDefaultDate);
    /**
     * Default 7. Values are not range-checked anywhere in this class, so zero or negative counts
     * are stored and returned exactly as given.
     */
    public final IntegerPreferenceValue I_LOAD_ROUTE_DAYS = new IntegerPreferenceValue(-19, 7);
    public final IntegerPreferenceValue I_LAST_DISCOUNT_ID = new IntegerPreferenceValue(-18, -1);

    public final BooleanPreferenceValue B_OUTLET_ADDRESS_SHOW = new BooleanPreferenceValue(-16, false);
    public final BooleanPreferenceValue B_OUTLET_NAME_SHOW = new BooleanPreferenceValue(-15, false);
    public final BooleanPreferenceValue B_LAST_OPTIMISATION_DATE = new BooleanPreferenceValue(-14, false);
    public final BooleanPreferenceValue B_LAST_VISIT_WAS_NEW = new BooleanPreferenceValue(-13, true);
    public final BooleanPreferenceValue B_BACKUP_PRIORITY = new BooleanPreferenceValue(-12, false);
    public final BooleanPreferenceValue B_AUTO_BACKUP = new BooleanPreferenceValue(-11, true);
    public final IntegerPreferenceValue I_LAST_VISIT_TYPE_ID = new IntegerPreferenceValue(-10, 0);
    public final IntegerPreferenceValue I_TAX_NUMBERS_TIMEOUT = new IntegerPreferenceValue(-9, 10);
    public final LongPreferenceValue L_MERCH_TRACKING_TIMEOUT = new LongPreferenceValue(-7, 0L);
    public final DatePreferenceValue D_FROM_DATE_SALES_PLANS = new DatePreferenceValue(-6, mMinDefaultDate);
    public final DatePreferenceValue D_TO_DATE_SALES_PLANS = new DatePreferenceValue(-5, mMinDefaultDate);
    public final DatePreferenceValue D_LAST_TODAY_VISIT_UPDATE = new DatePreferenceValue(-4, mMinDefaultDate);
    public final BooleanPreferenceValue B_NEXT_CHECK_STOCKS = new BooleanPreferenceValue(-3, false);
    public final IntegerPreferenceValue REPORT_DASHBOARD_DATE = new IntegerPreferenceValue(-2, 0);
    public final IntegerPreferenceValue B_TMP_PRICE_FOR = new IntegerPreferenceValue(-1, 1400003);

    /**
     * Ids 0 and up form the second range. The id is the only key passed to saveValue, so it alone
     * decides which stored slot a holder writes to.
     */
    public final StringPreferenceValue S_PRODUCT_VER = new StringPreferenceValue(0, "SWE");
    public final StringPreferenceValue S_DB_LOCALIZATION = new StringPreferenceValue(1, "uk-UA");
    /**
     * Default 60; as with every integer holder, no bounds are enforced on loaded or set values.
     */
    public final IntegerPreferenceValue I_PASSWORD_OUT_OF_DATE = new IntegerPreferenceValue(2, 60);
    public final StringPreferenceValue S_ADMIN_PASSWORD = new StringPreferenceValue(3, "KHHCHAOAIECAMANC");
    public final StringPreferenceValue S_APP_VERSION = new StringPreferenceValue(4, "2.37.01");
    public final IntegerPreferenceValue I_DATABASE_VERSION = new IntegerPreferenceValue(5, 100);
    public final IntegerPreferenceValue I_HISTORY_DAYS = new IntegerPreferenceValue(6, 14);
    public final DatePreferenceValue D_LAST_DATE_SYNCED = new DatePreferenceValue(7, mMinDefaultDate);
    public final IntegerPreferenceValue I_RECOMMENDED_FORMULA = new IntegerPreferenceValue(8, 0);
    public final StringPreferenceValue S_DEVICE_SERIAL = new StringPreferenceValue(9, "");
    public final IntegerPreferenceValue I_REMOUTE_SYNC_PROTOCOLING_MODE = new IntegerPreferenceValue(11, 0);
    public final IntegerPreferenceValue I_ORDER_MODE = new IntegerPreferenceValue(12, 0);
    /**
     * The only DoublePreferenceValue here. Its default is 1.0, which Double.toString writes back
     * as "1.0".
     */
    public final DoublePreferenceValue D_SEASON_COEFFICIENT = new DoublePreferenceValue(13, 1.);
    public final IntegerPreferenceValue I_NEW_DOCUMENT_DEFAULT_VAL = new IntegerPreferenceValue(16, 1);
    public final IntegerPreferenceValue I_SALES_PLANS_LOAD_DAYS = new IntegerPreferenceValue(17, 7);
    public final BooleanPreferenceValue B_DEBT_TYPE_NECESSARY = new BooleanPreferenceValue(18, false);
    public final BooleanPreferenceValue B_AUTO_PACKAGE_SUPPORT = new BooleanPreferenceValue(19, false);
    public final IntegerPreferenceValue I_DISTR_CAPTURE_DEFAULT = new IntegerPreferenceValue(20, 2);
    public final IntegerPreferenceValue I_VAT_TRANSPORT_PERCENT = new IntegerPreferenceValue(26, 0);
    public final IntegerPreferenceValue I_PASSWORD_EXPIRATION_DAYS = new IntegerPreferenceValue(0, 0);
    public final BooleanPreferenceValue B_TN_PRINT = new BooleanPreferenceValue(30, false);
    public final BooleanPreferenceValue B_PN_PRINT = new BooleanPreferenceValue(31, false);
    public final StringPreferenceValue S_PRINT_PORT = new StringPreferenceValue(32, "COM");
    public final IntegerPreferenceValue I_PRINT_COPIES_AMOUNT = new IntegerPreferenceValue(33, 1);
    public final BooleanPreferenceValue B_PRINT_ORDER_NECESSARY = new BooleanPreferenceValue(34, false);
    public final BooleanPreferenceValue B_PRINT_PN_EMPTY = new BooleanPreferenceValue(35, false);
    public final BooleanPreferenceValue B_PRINT_TN_EMPTY = new BooleanPreferenceValue(36, false);
    public final BooleanPreferenceValue B_PRINT_ZAM_EMPTY = new BooleanPreferenceValue(37, false);
    public final IntegerPreferenceValue I_PRINT_PN_QTY = new IntegerPreferenceValue(38, 40);
    public final IntegerPreferenceValue I_PRINT_TN_QTY = new IntegerPreferenceValue(39, 40);
    public final IntegerPreferenceValue I_PRINT_ZAM_QTY = new IntegerPreferenceValue(40, 30);
    public final BooleanPreferenceValue ROUND_SUMM = new BooleanPreferenceValue(41, false);
    public final IntegerPreferenceValue I_EKKA_MODEL = new IntegerPreferenceValue(42, 0);
    public final IntegerPreferenceValue I_EKKA_SPEED_BPS = new IntegerPreferenceValue(43, 0);
    public final BooleanPreferenceValue B_EKKA_DISCOUNT_CALCULATION = new BooleanPreferenceValue(44, false);
    public final BooleanPreferenceValue B_AUTO_SHOW_COMMENT = new BooleanPreferenceValue(45, false);
    public final IntegerPreferenceValue I_SALES_PLAN_LOADING_FUTURE_DAYS = new IntegerPreferenceValue(48, 7);
    public final StringPreferenceValue S_PRINT_IP_PORT = new StringPreferenceValue(49, "0.0.0.0:9100");
    public final IntegerPreferenceValue I_USE_LOCAL_PRODUCT_CODING = new IntegerPreferenceValue(52, 0);
    public final BooleanPreferenceValue B_LOCAL_PRODUCT_NAMES = new BooleanPreferenceValue(53, false);
    public final BooleanPreferenceValue B_REST_AUTO_INIT = new BooleanPreferenceValue(56, true);
    public final BooleanPreferenceValue B_SIGN_NECESSARY = new BooleanPreferenceValue(57, false);
    public final BooleanPreferenceValue B_CALENDAR_ROUTE_PLANING = new BooleanPreferenceValue(59, false);
    public final BooleanPreferenceValue B_SHOW_PREVIOUS_ORDER = new BooleanPreferenceValue(64, true);
    public final BooleanPreferenceValue B_ORDER_SET_POS_REMINDER = new BooleanPreferenceValue(68, false);
    public final BooleanPreferenceValue I_CROSS_TAX_NUMERATION = new BooleanPreferenceValue(69, false);
    public final BooleanPreferenceValue B_BOUNDED_PAYMENT = new BooleanPreferenceValue(71, true);
    /**
     * Still constructed with id 84 and default 0, so loading and saving keep working. The
     * annotation only makes compilers warn where the field is used.
     */
    @Deprecated
    public final IntegerPreferenceValue I_APPLY_ALT_DICT_CHANGES = new IntegerPreferenceValue(84, 0);
    public final BooleanPreferenceValue B_APPLY_POS_CHANGES = new BooleanPreferenceValue(85, false);
    public final BooleanPreferenceValue B_COVERING_POINTS = new BooleanPreferenceValue(103, false);
    public final IntegerPreferenceValue I_PRICE_CUT_INPUT_PRICE = new IntegerPreferenceValue(107, 0);
    public final IntegerPreferenceValue I_PRICE_CUT_SALES_VOLUME = new IntegerPreferenceValue(108, 0);
    public final BooleanPreferenceValue B_UPL_SORT_BY_PRIORITY = new BooleanPreferenceValue(109, false);
    public final BooleanPreferenceValue B_REFRESH_DOCUMENTS_COUNTERS_SYNC = new BooleanPreferenceValue(110, false);
    public final IntegerPreferenceValue I_POS_CLASSIFICATION_TYPE = new IntegerPreferenceValue(111, 2);
    public final IntegerPreferenceValue I_POS_CONTRACT_EXPIRE_REMIND_DAYS = new IntegerPreferenceValue(112, 0);
    public final BooleanPreferenceValue B_PRICING_ENABLED = new BooleanPreferenceValue(113, false);
    public final BooleanPreferenceValue B_SHOW_UPL_ORDER_COLUMN = new BooleanPreferenceValue(118, false);
    public final BooleanPreferenceValue B_UPL_SORT_BY_ORDER = new BooleanPreferenceValue(119, false);
    public final BooleanPreferenceValue B_DISTRIBUTION_NECESSARY = new BooleanPreferenceValue(120, false);
    public final IntegerPreferenceValue I_KLADR_STREET_LEVEL = new IntegerPreferenceValue(123, 4);
    public final BooleanPreferenceValue B_SELECT_GOODS_IN_ORDER = new BooleanPreferenceValue(121, false);
    public final IntegerPreferenceValue I_LICENSE_EXPIRATION_REMINDER_DAYS = new IntegerPreferenceValue(126, 0);
    public final BooleanPreferenceValue B_LICENSES = new BooleanPreferenceValue(127, false);
    public final BooleanPreferenceValue B_TIME_CHANGE_DISABLE = new BooleanPreferenceValue(131, false);
    public final IntegerPreferenceValue I_FACING_MODE = new IntegerPreferenceValue(133, 0);
    public final BooleanPreferenceValue I_INSTALLED_COL_SHOW = new BooleanPreferenceValue(134, false);
    public final IntegerPreferenceValue I_ORDER_RECOMMENDED_TYPE = new IntegerPreferenceValue(135, 0);
    public final BooleanPreferenceValue B_ORDER_RECOMMENDED_FOR_ALL_PRODUCTS = new BooleanPreferenceValue(136, true);
    public final BooleanPreferenceValue B_FORCED_DOCUMENT_WIZARD_TYPE = new BooleanPreferenceValue(137, true);
    public final BooleanPreferenceValue B_SHOW_LAST_SAL_OUT = new BooleanPreferenceValue(139, false);
    public final IntegerPreferenceValue I_CONTRACT_EXPIRATION_REMIND = new IntegerPreferenceValue(140, 0);
    public final BooleanPreferenceValue B_SHOW_LAST_ORDERING = new BooleanPreferenceValue(142, false);
    public final BooleanPreferenceValue B_SHOW_LAST_DISTRIBUTION = new BooleanPreferenceValue(143, false);
    public final IntegerPreferenceValue I_PRICE_CUT_OUTPUT_PRICE = new IntegerPreferenceValue(167, 0);
    public final BooleanPreferenceValue B_HIDE_ZERO_STOCK = new BooleanPreferenceValue(212, false);
    public final BooleanPreferenceValue B_GO_BACK_AFTER_PRINT = new BooleanPreferenceValue(243, false);
    public final BooleanPreferenceValue B_SHOW_TASK_RESULT_END_VISIT = new BooleanPreferenceValue(258, false);
    public final BooleanPreferenceValue B_OUTLET_ALLOW_TASK_COMPLETE = new BooleanPreferenceValue(259, false);
    public final BooleanPreferenceValue B_SHOW_ONLY_INSTALLED_POS = new BooleanPreferenceValue(260, true);
    public final IntegerPreferenceValue I_SALOUT_HISTORY_DAYS = new IntegerPreferenceValue(302, 0);
    public final BooleanPreferenceValue B_STOCK_COLUMN_VIEW = new BooleanPreferenceValue(303, false);
    public final BooleanPreferenceValue B_ENFORCE_CONTRACT_MATRIX_FILTERING = new BooleanPreferenceValue(305, false);
    /**
     * The default 0xFFFF equals 65535, an int with its low 16 bits all set.
     */
    public final IntegerPreferenceValue I_SUMMARY_DISPLAY_FLAGS = new IntegerPreferenceValue(308, 0xFFFF);
    public final IntegerPreferenceValue I_SEASONALITY_USE_MODE = new IntegerPreferenceValue(309, 0);
    public final BooleanPreferenceValue B_DENY_MOVE_TO_NEXT_PAGE_UNCHEKED_DISTRIBUTION = new BooleanPreferenceValue(311, false);
    public final IntegerPreferenceValue I_RECOMMENDED_ORDER_DISTR_MODE = new IntegerPreferenceValue(323, 0);
    public final BooleanPreferenceValue B_SHOW_ALL_OUTLETS_ROUTE = new BooleanPreferenceValue(324, false);
    public final IntegerPreferenceValue I_QUANT_THRESHOLD = new IntegerPreferenceValue(327, 50);
    public final BooleanPreferenceValue B_SHOW_FULL_PRODUCT_NAME = new BooleanPreferenceValue(328, false);
    public final LongPreferenceValue L_LENGTH_SCANNING_GPS = new LongPreferenceValue(329, 0L);
    public final BooleanPreferenceValue B_ORG_STRUCTURE_LIMITED = new BooleanPreferenceValue(333, false);
    public final BooleanPreferenceValue B_DENY_WORK_WITHOUT_GPS = new BooleanPreferenceValue(335, false);
    public final BooleanPreferenceValue B_SHOW_QTY_ON_DISTRIBUTION = new BooleanPreferenceValue(339, false);
    public final BooleanPreferenceValue B_SET_POS_BY_QR_CODE = new BooleanPreferenceValue(344, false);
    public final BooleanPreferenceValue B_SHOW_ALERT_MESSAGE = new BooleanPreferenceValue(345, false);
    public final BooleanPreferenceValue B_ENABLE_ACQUIRE_TAX_NUMBERS = new BooleanPreferenceValue(348, false);
    public final BooleanPreferenceValue B_ENABLE_FAST_SYNC = new BooleanPreferenceValue(349, false);
    public final BooleanPreferenceValue B_SHOW_FULL_OR_SHORT_PRODUCT_NAME = new BooleanPreferenceValue(350, false);
    public final IntegerPreferenceValue I_REGION_LEVEL_KEY = new IntegerPreferenceValue(357, 3);
    public final BooleanPreferenceValue B_WAREHOUSE_SELECTION_MODE = new BooleanPreferenceValue(364, false);
    public final StringPreferenceValue S_CONTENT_WEB_SERVICE_URL = new StringPreferenceValue(365, "");
    public final BooleanPreferenceValue B_DENY_MOVE_TO_NEXT_PAGE_PRODUCTS_FROM_SAME_ARTICLE = new BooleanPreferenceValue(371, false);
    public final BooleanPreferenceValue B_SHOW_DAILY_MEETING_ON_MAINBOARD = new BooleanPreferenceValue(374, false);
    public final BooleanPreferenceValue PRODUCTS_MIX_PRODUCTS = new BooleanPreferenceValue(376, false);
    public final IntegerPreferenceValue I_DISPLAY_DISCOUNT_TYPE_IN_ORDER = new IntegerPreferenceValue(380, 0);
    public final BooleanPreferenceValue B_DEBTS_BY_PARENT_COMPANY = new BooleanPreferenceValue(385, false);
    public final BooleanPreferenceValue B_SHOW_PRODUCT_CODE = new BooleanPreferenceValue(389, false);
    public final IntegerPreferenceValue I_EXTENDED_REPORT = new IntegerPreferenceValue(390, 1);
    public final StringPreferenceValue REPORTS_WEB_URL = new StringPreferenceValue(391, "");
    @Deprecated
    public final IntegerPreferenceValue I_SHOW_MESSAGE_GPS = new IntegerPreferenceValue(393, 0);
    public final IntegerPreferenceValue I_MAX_AVAILABLE_OUTLET_COUNT = new IntegerPreferenceValue(396, 1);
    /**
     * Stored as the enum ordinal, so the string "0" loads the first constant of the default's enum
     * class. Reordering that enum's constants changes what numbers that are already stored mean.
     */
    public final EnumPreferenceValue<GpsTrackingMode> E_TIME_AND_LOCATION_MODE_TRACKING = new EnumPreferenceValue<>(397, GpsTrackingMode.RecommendTime);
    public final IntegerPreferenceValue I_REPEAT_REMOVING_COORDINATES_VISIT = new IntegerPreferenceValue(398, 0);
    public final BooleanPreferenceValue B_SHOW_ALL_TASKS_FOR_OUTLET = new BooleanPreferenceValue(399, false);
    public final BooleanPreferenceValue B_USE_PAY_FORMS_AND_DISCOUNTS = new BooleanPreferenceValue(402, false);
    public final BooleanPreferenceValue B_SHOW_LEGAL_FACE = new BooleanPreferenceValue(403, false);
    public final IntegerPreferenceValue I_PRICE_CUT_INPUT_PRICE_OBLIGATED = new IntegerPreferenceValue(405, 0);
    public final IntegerPreferenceValue I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED = new IntegerPreferenceValue(406, 0);
    public final IntegerPreferenceValue I_PRICE_CUT_SALES_VOLUME_OBLIGATED = new IntegerPreferenceValue(407, 0);
    public final IntegerPreferenceValue  I_TASK_DEFAULT_DAYS = new IntegerPreferenceValue(410, 30);
    public final BooleanPreferenceValue B_SHOW_LAST_SOLD_QUANTITY = new BooleanPreferenceValue(411, false);
    /**
     * An Integer holder read by getUseMockLocation. A stored 0 makes that method return true,
     * while the default 1 or any other value makes it return false.
     */
    public final IntegerPreferenceValue  B_DISABLE_MOCK_LOCATION = new IntegerPreferenceValue(414, 1);
    public final BooleanPreferenceValue B_MARS_MODE = new BooleanPreferenceValue(415, false);
    public final BooleanPreferenceValue AUTO_SYNCH_IMAGES = new BooleanPreferenceValue(416, false);
    public final BooleanPreferenceValue B_SHOW_RECOMMENDED_ORDER_HINT = new BooleanPreferenceValue(418, false);
    public final IntegerPreferenceValue I_CONSUMER_UNIT = new IntegerPreferenceValue(419, 0);
    public final BooleanPreferenceValue B_SHOW_CONSUMER_UNIT_BRACKETS = new BooleanPreferenceValue(420, false);
    public final BooleanPreferenceValue B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP = new BooleanPreferenceValue(423, false);
    public final BooleanPreferenceValue B_IGNORE_AGPS_LOCATION = new BooleanPreferenceValue(455, false);
    public final IntegerPreferenceValue I_OUTLET_REMOTENESS = new IntegerPreferenceValue(456, 0);
    public final BooleanPreferenceValue B_USE_ANALOGS = new BooleanPreferenceValue(458, false);
    public final StringPreferenceValue S_CRASH_MAIL_TO = new StringPreferenceValue(459, "");
    public final IntegerPreferenceValue B_SECURE_PASSWORD = new IntegerPreferenceValue(460, 0);
    public final IntegerPreferenceValue I_DAYS_PASSWORD_IS_ACTIVE = new IntegerPreferenceValue(461, 0);
    public final BooleanPreferenceValue B_LOGIN_AFTER_SCREEN_BLOCK = new BooleanPreferenceValue(462, false);
    public final IntegerPreferenceValue I_PASSWORD_FAILURE_TIMES = new IntegerPreferenceValue(463, 5);
    public final IntegerPreferenceValue I_LOGIN_TIMEOUT = new IntegerPreferenceValue(464, 5);
    /**
     * Null default, like the other string holders declared with null; get() returns null while
     * unset.
     */
    public final StringPreferenceValue S_MARS_BLUE_BOOK_MARKET_LINK = new StringPreferenceValue(465, null);
    public final BooleanPreferenceValue B_SEND_CRASH_LOG_TO_MAIL = new BooleanPreferenceValue(468, false);
    public final IntegerPreferenceValue S_GAMIFICATION_VERSION = new IntegerPreferenceValue(473, -1);
    public final IntegerPreferenceValue I_RESTRICTION_PERIOD_OF_DELIVERY_REPORT = new IntegerPreferenceValue(471, 10);
    public final IntegerPreferenceValue I_TASKS_HISTORY_DAYS = new IntegerPreferenceValue(474, 0);
    public final BooleanPreferenceValue B_USE_TERRITORY = new BooleanPreferenceValue(480, false);
    public final StringPreferenceValue S_GAME_SERVER_URL = new StringPreferenceValue(481, "");
    public final IntegerPreferenceValue I_SUPERVISOR_MODE = new IntegerPreferenceValue(484, 0);
    public final IntegerPreferenceValue I_SCREEN_LOCK_TIMEOUT = new IntegerPreferenceValue(486, 0);
    public final IntegerPreferenceValue I_LOCK_MODE = new IntegerPreferenceValue(487, 1);
    public final BooleanPreferenceValue B_USE_DB_ENCRYPTING = new BooleanPreferenceValue(489, false);
    public final StringPreferenceValue S_URL_REPORT_SERVICE = new StringPreferenceValue(491, "");
    public final BooleanPreferenceValue B_OUTLET_CODE_TO_FILE_UPLOAD = new BooleanPreferenceValue(490, false);
    public final BooleanPreferenceValue B_POS_SORT_BY_PRIORITY = new BooleanPreferenceValue(501, false);
    public final BooleanPreferenceValue B_POS_UPL_SORT_BY_ORDER = new BooleanPreferenceValue(502, false);
    public final IntegerPreferenceValue I_MAX_ALLOWED_TIME_WITHOUT_FULL_SYNC = new IntegerPreferenceValue(503, 0);
    public final BooleanPreferenceValue B_ALLOW_UPDATE_OF_MM = new BooleanPreferenceValue(504, true);
    public final StringPreferenceValue MAP_MODULE_WEB_URL = new StringPreferenceValue(514, "");
    public final StringPreferenceValue MAP_MODULE_TOKEN_API = new StringPreferenceValue(520, "");
    public final IntegerPreferenceValue I_TASK_TERRITORY_LIMITATION_MODE = new IntegerPreferenceValue(512, 0);
    public final IntegerPreferenceValue I_PROMO_ACTIVITY_START_DAY_OFFSET = new IntegerPreferenceValue(517, 0);
    public final BooleanPreferenceValue B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING = new BooleanPreferenceValue(528, false);
    public final BooleanPreferenceValue B_IS_KPI_CALCULATION_AFTER_SAVE_VISIT_ENABLED = new BooleanPreferenceValue(530, false);
    public final IntegerPreferenceValue I_ORDER_PROMO_MODE = new IntegerPreferenceValue(534, 0);
    public final IntegerPreferenceValue B_IS_EXCEL_PROTECTION_ENABLED = new IntegerPreferenceValue(536, 2);
    public final BooleanPreferenceValue B_USE_GEOGRAPHY_TERRITORIES = new BooleanPreferenceValue(538, false);
    public final StringPreferenceValue TMAR_REFRESH_TOKEN_SERVER = new StringPreferenceValue(552, "");
    public final StringPreferenceValue TMAR_OPEN_URL_SERVER = new StringPreferenceValue(553, "");
    public final IntegerPreferenceValue USE_AGREEMENTS_DICTIONARY_FOR_NEW_ORDER = new IntegerPreferenceValue(571, 0);
    /**
     * Defaults to a new empty ArrayList created for this instance. While unset, get() hands out
     * that default list itself, so changes made to it through get() alter the default rather than
     * a stored value.
     */
    public final ListPreferenceValue L_IGNORED_RULES = new ListPreferenceValue(753, new ArrayList<String>());
    public final StringPreferenceValue S_URL_IMAGE_RECOGNITION_SERVICE = new StringPreferenceValue(556, "");
    public final BooleanPreferenceValue B_INBEV_PROMO_ACTIVATED = new BooleanPreferenceValue(565, false);
    public final BooleanPreferenceValue B_USE_INBEV_PROMO = new BooleanPreferenceValue(568, false);
    public final BooleanPreferenceValue B_USE_BROADCASTS_TO_GET_IR_RESULTS = new BooleanPreferenceValue(580, false);
    public final BooleanPreferenceValue B_SAVE_PRODUCT_RETURN_REASON = new BooleanPreferenceValue(581, false);
    public final BooleanPreferenceValue B_USE_TARE_PRICE_IN_SUMMARY_VALUE = new BooleanPreferenceValue(598, false);
    public final StringPreferenceValue S_URL_BI_TOOL = new StringPreferenceValue(601, "");
    public final BooleanPreferenceValue B_AUTO_SYNC_START_END_DAY = new BooleanPreferenceValue(606, false);
    public final IntegerPreferenceValue I_SYNC_LOGS_DEPTH = new IntegerPreferenceValue(607, 0);
    public final IntegerPreferenceValue I_DEBTS_TREE_MODE= new IntegerPreferenceValue(609, 0);
    public final BooleanPreferenceValue B_DISCOUNT_APPLYING_LIMITATION = new BooleanPreferenceValue(613, false);
    public final BooleanPreferenceValue B_SHOW_CUSTOM_CLIENT_CARD = new BooleanPreferenceValue(614, false);
    public final BooleanPreferenceValue B_RESTRICTIONS_ON_THE_RETURN_OF_SOLD_PRODUCTS = new BooleanPreferenceValue(615, false);
    public final BooleanPreferenceValue B_DENY_CONFIRM_POS_MORE_THAN_EXISTS = new BooleanPreferenceValue(616, false);
    public final BooleanPreferenceValue B_USE_CHILD_OUTLETS_AS_DELIVERY_ADDRESS = new BooleanPreferenceValue(617, false);
    public final BooleanPreferenceValue B_BAT_MODE = new BooleanPreferenceValue(668, false);
    public final BooleanPreferenceValue B_POS_REQUEST_INSTALL_CONTENT_OBLIGATORY = new BooleanPreferenceValue(624, false);
    public final BooleanPreferenceValue B_POS_REQUEST_RELOCATION_CONTENT_OBLIGATORY = new BooleanPreferenceValue(625, false);
    public final BooleanPreferenceValue B_POS_AS_INVENTORY_RULE = new BooleanPreferenceValue(626, false);
    public final BooleanPreferenceValue B_POS_HIDE_FIELD_REMOVED = new BooleanPreferenceValue(627, false);
    public final BooleanPreferenceValue B_SHOW_ACTUAL_TASKS_SUPERVISOR = new BooleanPreferenceValue(628, false);
    public final BooleanPreferenceValue B_ALLOW_CONFIRM_FINISHED_TASKS = new BooleanPreferenceValue(629, false);
    public final BooleanPreferenceValue B_SHOW_ACTUAL_TASKS_MM = new BooleanPreferenceValue(630, false);
    public final BooleanPreferenceValue B_USE_SPECIAL_PROMO_DISPLAY_MODE = new BooleanPreferenceValue(632, false);
    public final BooleanPreferenceValue B_FILTER_PRODUCTS_ALT_CLASSIFICATION_BY_AND = new BooleanPreferenceValue(634, false);
    public final BooleanPreferenceValue B_DISPLAY_FILTER_BY_OUTLET_OWNER = new BooleanPreferenceValue(635, false);
    public final IntegerPreferenceValue I_WAITING_IMPORT_PACKET_THRESHOLD = new IntegerPreferenceValue(636, 0);
    public final IntegerPreferenceValue I_PIN_CODE_REQUEST_DELAY_TIMEOUT = new IntegerPreferenceValue(638, 0);
    public final StringPreferenceValue S_EMAIL_VERIFICATION_URL = new StringPreferenceValue(639, "https://bpi.briteverify.com/");
    public final StringPreferenceValue S_EMAIL_VERIFICATION_API_KEY = new StringPreferenceValue(640, "");
    public final BooleanPreferenceValue B_DISPLAY_STANDALONE_PROMO_COMMENT = new BooleanPreferenceValue(646, false);
    public final IntegerPreferenceValue I_DISPLAY_THE_PRICE_PER_PIECE = new IntegerPreferenceValue(647, 0);
    public final BooleanPreferenceValue B_CHOICE_DELIVERY_TYPE = new BooleanPreferenceValue(648, false);
    public final BooleanPreferenceValue B_USE_CANADIAN_DATE_FORMAT = new BooleanPreferenceValue(651, false);
    public final BooleanPreferenceValue B_SHOW_NEW_INFO_MESSAGE_ALERT = new BooleanPreferenceValue(652, false);
    public final StringPreferenceValue S_K2_APP_URL = new StringPreferenceValue(653, "");
    public final StringPreferenceValue S_GEOGRAPHY_ID_FOR_NEW_OUTLET = new StringPreferenceValue(654, "00000000-0000-0000-0000-000000000000");
    public final IntegerPreferenceValue I_PROMO_HIGHLIGHT_COLOR = new IntegerPreferenceValue(655, 0);
    public final BooleanPreferenceValue B_USE_OUTLET_CONTACTS = new BooleanPreferenceValue(656, false);
    public final IntegerPreferenceValue I_DELAY_OF_USER_ACTION = new IntegerPreferenceValue(657, 0);
    public final BooleanPreferenceValue B_ORDER_DEFAULT_SORT_BY_NAME = new BooleanPreferenceValue(658, false);
    public final BooleanPreferenceValue B_OUTLET_ROUTE_SHOW_ADDITIONAL_PARAMETERS = new BooleanPreferenceValue(659, false);
    public final StringPreferenceValue S_K2_APP_CLIENT_CODE = new StringPreferenceValue(660, "");
    public final BooleanPreferenceValue B_INCLUDE_PACKAGING_IN_ORDER = new BooleanPreferenceValue(661, false);
    public final BooleanPreferenceValue B_USE_WIDGETS_FOR_HOME_SCREEN = new BooleanPreferenceValue(662, false);
    public final BooleanPreferenceValue В_USE_OVERDUE_SORTING_FOR_PERSONAL_TASKS = new BooleanPreferenceValue(663, false);
    public final BooleanPreferenceValue B_EXECUTE_TASK_FROM_DICTIONARY = new BooleanPreferenceValue(664, false);
    public final BooleanPreferenceValue B_SHOW_TASK_COMPLETION_LIST = new BooleanPreferenceValue(665, false);
    public final BooleanPreferenceValue B_USE_ENCASHMENT_IN_PAYMENT = new BooleanPreferenceValue(671, false);
    /**
     * Null default; callers of get() see null until text is loaded or set.
     */
    public final StringPreferenceValue S_LOGGING_ENGINE_CONFIGURATION = new StringPreferenceValue(672, null);
    public final BooleanPreferenceValue B_USE_PAUSE_ON_VISIT = new BooleanPreferenceValue(674, false);
    public final StringPreferenceValue S_POWER_BI_APP_URL = new StringPreferenceValue(677, "");

    /**
     * Ids 10000 and 20000 sit apart from both main ranges. They are ordinary Integer holders with
     * defaults 100 and 33.
     */
    public final IntegerPreferenceValue I_SW_MINOR_DB_VERSION = new IntegerPreferenceValue(10000, 100);
    public final IntegerPreferenceValue I_SW_DB_VERSION = new IntegerPreferenceValue(20000, 33);

    /**
     * Looks up an integer by profile name with a fallback. getOutletCoordinates is its caller
     * here, passing "Coordinates" and 1.
     */
    protected abstract int get_mmu_prof_IntValue(String prof_name, int defaultValue);

    /**
     * The sync presets below are declared for subclasses to supply, but nothing in this class
     * calls them.
     */
    public abstract boolean getPresetIsNewSync();

    public abstract boolean getPresetIsOldSync();

    public abstract String getPresetSyncAddr();

    public abstract MobileModuleMode getMMMode();

    /**
     * The single write path for holders. set() calls it with the holder's id and its toStr() text,
     * and a false result makes set() restore the previous in-memory value.
     */
    protected abstract boolean saveValue(int id, String value);

    /**
     * Turns a Date into the text that DatePreferenceValue.toStr hands to saveValue. The reverse
     * direction goes through julianDayToDate, and the subclass implements both.
     */
    protected abstract String dateToString(Date date);

    /**
     * Parses stored text for DatePreferenceValue.initWith. Whatever it returns becomes mValue, and
     * a null result makes get() fall back to the epoch default.
     */
    protected abstract Date julianDayToDate(String julianDay);

    /**
     * For example, a loaded "0" becomes 0, so this returns true. With nothing loaded, get() yields
     * the default 1 and this returns false.
     */
    public boolean getUseMockLocation() {
        return B_DISABLE_MOCK_LOCATION.get().intValue() == 0;
    }

    /**
     * Keeps the switch as a marker file named sync-over-HTTPS-only in the app's internal files
     * directory. It therefore persists independently of saveValue and can be changed without a
     * Prefs instance. Enabling twice is harmless, because createNewFile just returns false when
     * the file already exists.
     */
    public static void setSyncOverHTTPSOnly(Context context, boolean isEnable) {
        if(isEnable) {
            try {
                // Creates the files directory first so that createNewFile has a parent directory
                // to create the file in. The boolean results of mkdirs and createNewFile are
                // ignored.
                context.getFilesDir().mkdirs();
                (new File(context.getFilesDir(), "sync-over-HTTPS-only")).createNewFile();
            } catch (IOException e) {
                // An IOException is only printed. The method then returns normally, and the caller
                // is not told that enabling did not take effect.
                e.printStackTrace();
            }
        } else {
            (new File(context.getFilesDir(), "sync-over-HTTPS-only")).delete();
        }
    }

    /**
     * True exactly when the marker file exists, whatever its content; deleting it through
     * setSyncOverHTTPSOnly(context, false) turns this back to false.
     */
    public static boolean getSyncOverHTTPSOnly(Context context) {
        return (new File(context.getFilesDir(), "sync-over-HTTPS-only")).exists();
    }

    /**
     * Reads the "Coordinates" profile value; enabled when it equals 1 (the default).
     */
    public boolean getOutletCoordinates() {
        // Any other profile value, such as 0 or 2, makes this return false.
        return get_mmu_prof_IntValue("Coordinates", 1) == 1;
    }

    /**
     * Lets subclasses load stored text into a holder by calling its protected initWith. Unlike
     * set, this never calls saveValue, so it is the path for reading values in rather than writing
     * them out.
     */
    protected static  <T> void initPrefsValue(PreferenceValue<T> value, String str) {
        value.initWith(str);
    }

    /**
     * Base of all holders. It is an inner (non-static) class so that its subclasses can reach the
     * enclosing Prefs's saveValue, dateToString and julianDayToDate.
     */
    public abstract class PreferenceValue<T>{

        /**
         * Stores the id and default only. No loading happens here, so a new holder reads as its
         * default until initWith or set runs.
         */
        public PreferenceValue(int id, T defaultValue) {
            Id = id;
            mDefaultValue = defaultValue;
        }

        /**
         * The key passed to saveValue; it is fixed for the holder's lifetime.
         */
        public final int Id;
        /**
         * Returned by get() while mValue is null, and what getDefaultValue exposes.
         */
        public final T mDefaultValue;
        /**
         * Null means nothing is loaded or set. Parse failures in the Long and Double holders, and
         * a set(null), put a holder back in this state.
         */
        protected T mValue = null;

        /**
         * Returns the loaded or set value, or the default when mValue is null. A holder therefore
         * reads null only if its default is null.
         */
        public T get() {
            return mValue == null ? mDefaultValue : mValue;
        }

        /**
         * Ignores mValue, so it reports the constructor default even after a successful set.
         */
        public T getDefaultValue() {
            return mDefaultValue;
        }

        /**
         * Writes through. The new value goes into mValue before saving because toStr() reads
         * mValue and needs the new value in place.
         */
        public void set(T value) {
            T old = mValue;
            mValue = value;
            // When saveValue returns false, the old value (possibly null) is restored, so get()
            // again shows what it showed before the call.
            if(!saveValue(Id, toStr()))
                mValue = old;
        }

        /**
         * Parses stored text into mValue without saving; each subtype decides what happens to text
         * it cannot parse.
         */
        protected abstract void initWith(String str);

        /**
         * Formats mValue for saveValue; set calls it after mValue has been replaced.
         */
        protected abstract String toStr();

    }

    /**
     * Text values pass through unchanged in both directions.
     */
    public class StringPreferenceValue extends PreferenceValue<String>{

        public StringPreferenceValue(int id, String defaultValue) {
            super(id, defaultValue);
        }

        /**
         * Reached through initPrefsValue; no saving follows the assignment.
         */
        @Override
        protected void initWith(String str) {
            // Loaded text is kept as it is. A loaded "" reads as "", while a loaded null reads as
            // the default.
            mValue = str;
        }

        /**
         * Returns mValue itself, which is null after set(null), so saveValue can receive null.
         */
        @Override
        protected String toStr() {
            return mValue;
        }
    }

    /**
     * Stored as decimal text, e.g. the splitter position's default is written as "90".
     */
    public class IntegerPreferenceValue extends PreferenceValue<Integer> {

        public IntegerPreferenceValue(int id, Integer defaultValue) {
            super(id, defaultValue);
        }

        /**
         * Runs only through initPrefsValue, so a parse failure here never reaches saveValue.
         */
        @Override
        protected void initWith(String str) {
            try {
                // Integer.valueOf accepts an optional sign, so "-1" loads -1. Text such as "" or
                // "1.5" throws, and mValue keeps its earlier value.
                mValue = Integer.valueOf(str);
            } catch (NumberFormatException ignored) {
            }
        }

        @Override
        protected String toStr() {
            // Integer.toString gives decimal text; for example, 60 becomes "60".
            return mValue.toString();
        }
    }

    /**
     * Decimal text is read and written through Double.valueOf and Double.toString.
     */
    public class DoublePreferenceValue extends PreferenceValue<Double> {

        public DoublePreferenceValue(int id, Double defaultValue) {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String str) {
            try {
                // Accepts forms such as "1.5", "1e3" or "NaN", and Double.valueOf trims
                // surrounding whitespace first.
                mValue = Double.valueOf(str);
            } catch (NumberFormatException ignored) {
                // Unlike the integer and boolean holders, bad text here clears any earlier value,
                // so get() returns the default.
                mValue = null;
            }
        }

        @Override
        protected String toStr() {
            return mValue.toString();
        }
    }

    /**
     * Kept as the integers 1 and 0 rather than as true/false text.
     */
    public class BooleanPreferenceValue extends PreferenceValue<Boolean> {

        public BooleanPreferenceValue(int id, Boolean defaultValue) {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String str) {
            try {
                // Any non-zero integer counts as true: "2" or "-1" load true and "0" loads false.
                // Text like "true" is not a number, so mValue keeps its earlier value.
                mValue = Integer.valueOf(str) != 0;
            } catch (NumberFormatException ignored) {
            }
        }

        @Override
        protected String toStr() {
            // Writes "1" for true and "0" for false. A value loaded from "2" therefore round-trips
            // through initWith as the same boolean.
            return Integer.toString(mValue ? 1 : 0);
        }
    }

    /**
     * The date text format is whatever the subclass's julianDayToDate and dateToString pair uses.
     */
    public class DatePreferenceValue extends PreferenceValue<Date>{

        public DatePreferenceValue(int id, Date defaultValue) {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String str) {
            // There is no exception handling here, so julianDayToDate decides what happens on bad
            // text.
            mValue = julianDayToDate(str);
        }

        @Override
        protected String toStr() {
            // Delegates to dateToString with the current mValue.
            return dateToString(mValue);
        }
    }

    /**
     * 64-bit counterpart of the integer holder, with defaults such as 0L or -1L in the fields
     * above.
     */
    public class LongPreferenceValue extends PreferenceValue<Long>{

        public LongPreferenceValue(int id, Long defaultValue) {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String str) {
            try {
                // Long.valueOf accepts values beyond the int range, e.g. "3000000000".
                mValue = Long.valueOf(str);
            } catch (NumberFormatException ignored) {
                // Bad text resets mValue to null, so get() falls back to the default.
                mValue = null;
            }
        }

        /**
         * Long.toString writes decimal text, e.g. -1 becomes "-1".
         */
        @Override
        protected String toStr() {
            return mValue.toString();
        }
    }

    /**
     * Persists an enum as its ordinal number, read back by index into the enum's constant list.
     */
    public class EnumPreferenceValue<T extends Enum<T>> extends PreferenceValue<T> {

        public EnumPreferenceValue(int id, T defaultValue) {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String str) {
            try {
                // The constants come from the default value's runtime class. A null default makes
                // this throw and land in the catch below.
                Enum[] values = mDefaultValue.getClass().getEnumConstants();
                // For example, "2" picks the third constant. A negative or too-large index, or
                // non-numeric text, throws and leaves mValue unchanged.
                mValue = (T) values[Integer.valueOf(str)];
            } catch (Exception ex){
                // Every failure is printed and swallowed, so a bad stored ordinal reads as the
                // previous value or the default.
                ex.printStackTrace();
            }
        }

        @Override
        protected String toStr() {
            // Writes the ordinal, e.g. the first constant becomes "0", which matches the index
            // initWith reads.
            return String.valueOf(mValue.ordinal());
        }
    }

    /**
     * Holds a list of strings, written out in List.toString form.
     */
    public class ListPreferenceValue extends PreferenceValue<List<String>> {

        public ListPreferenceValue(int id, List<String> defaultValue) {
            super(id, defaultValue);
        }

        @Override
        protected void initWith(String str) {
            mValue = new ArrayList<>();
        }

        /**
         * Appends to mValue, not to the default, and does not call saveValue. The addition stays
         * in memory until set writes the list out.
         */
        protected void add(String s) {
            mValue.add(s);
        }

        @Override
        protected String toStr() {
            // For lists such as ArrayList this gives bracketed, comma-separated text like "[a,
            // b]".
            return mValue.toString();
        }
    }
}
