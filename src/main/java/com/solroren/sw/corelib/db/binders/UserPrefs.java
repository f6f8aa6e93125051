/*
 * Exposes per-user options stored in the main database as typed preference objects that fall back
 * to built-in defaults. Each public field pairs one option code with a default value. getObj
 * builds a shared instance and, when the database is open, load uses reflection to gather every
 * Pref field into a map keyed by code, then passes each matching row's text to that pref's parser.
 * Callers read with get, which prefers the loaded value over the default, and write with set,
 * which saves the text form through DbMobileModuleUser and restores the previous value if saving
 * throws. reset clears the static instance and its loaded flag, and it is registered with the main
 * database disconnect notifier.
 */
package com.solroren.sw.corelib.db.binders;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.corelib.units.DbMobileModuleUser;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Every option is a public final instance field, because init finds prefs by scanning public
 * fields for Pref types. A new option only needs a field here to be loaded and saved.
 */
@SuppressWarnings("unused")
public class UserPrefs
{
    /**
     * The one-argument BooleanPref constructor uses false as the default, so this option reads
     * false until a row supplies a value.
     */
    public final BooleanPref COPY_DOC = new BooleanPref("CopyDoc");
    public final BooleanPref COPY_DISTRIB = new BooleanPref("CopyDistrib");
    public final BooleanPref USE_GPS = new BooleanPref("UseGPS");
    public final BooleanPref SHOW_DEBTS_ONLY_BY_MERCH = new BooleanPref("ShowDebtsOnlyByMerch");
    /**
     * The one-argument IntegerPref constructor uses 0 as the default.
     */
    public final IntegerPref TIME_ATTEMPT = new IntegerPref("TimeAttempt");
    /**
     * FloatPref has no one-argument constructor, so each float option must give its default
     * explicitly.
     */
    public final FloatPref SEASONALITY = new FloatPref("Seasonality", 0.0f);


    public final BooleanPref TRACK_MOVEMENT = new BooleanPref("TrackMovement");
    public final IntegerPref READ_COORDINATE_FREQUENCY = new IntegerPref("ReadCoordinateFrequency");
    public final IntegerPref ENFORCE_START_VISIT_COORDINATES = new IntegerPref("EnforceVisitCoordinates");
    public final IntegerPref ENFORCE_END_VISIT_COORDINATES = new IntegerPref("SaveCoordinatesEndOfVisit");
    public final BooleanPref ENABLE_SAVING_VISIT_AS_DRAFT = new BooleanPref("AllowSaveVisitAsDraft");
    public final BooleanPref DENY_VISIT_WITH_END_COORDINATES_EDITING = new BooleanPref("DenyEditVisitIfHasCoordinatesEndOfVisit");
    public final BooleanPref USE_RECOMMENDED_REQUEST = new BooleanPref("UseRecommendedRequest");
    public final BooleanPref IS_VISIT_TYPE_REQUIRED = new BooleanPref("IsVisitTypeRequired");
    public final BooleanPref USE_RESIDUE_LIMIT = new BooleanPref("UseResidueLimit");
    public final BooleanPref OUTLET_SHOW_ATTRIBUTES = new BooleanPref("OutletShowAttributes");
    public final BooleanPref SHOW_PRICE_COUNT = new BooleanPref("ShowPriceCount");
    public final BooleanPref ALLOW_C_REGISTER = new BooleanPref("AllowCRegister");
    public final BooleanPref IS_PRICE_TYPE_REQUIRED = new BooleanPref("IsPriceTypeRequired");
    public final BooleanPref IS_PHOTO_TYPE_REQUIRED = new BooleanPref("IsPhotoTypeRequired");
    public final BooleanPref OPERATION_PRESENT = new BooleanPref("OperationPresent");
    public final BooleanPref AGREEMENT_PRESENT = new BooleanPref("AgreementPresent");
    public final BooleanPref DISTRIBUTION_ABSENCE_PRESENT = new BooleanPref("DistributionAbsencePresent");
    public final BooleanPref ENABLE_ESTIMATE_ORDER = new BooleanPref("EnableEstimateOrder");
    public final BooleanPref SHOW_ESTIMATE_ORDER_CALC = new BooleanPref("ShowEstimateOrderCalc");
    public final BooleanPref FORCE_IMAGE_UPLOAD = new BooleanPref("ForceImageUpload");
    public final BooleanPref USE_GSM_FOR_CONTENT = new BooleanPref("UseGSMForContent");
    public final BooleanPref NEED_CONFIRMATION_REPAIR_REQUEST = new BooleanPref("NeedConfirmationRepairRequests");
    public final IntegerPref MAX_COUNT_OF_PHOTOS_ON_VISIT_START = new IntegerPref("MaxCountOfPhotosOnVisitStart");
    public final IntegerPref MAX_COUNT_OF_PHOTOS_ON_VISIT_END = new IntegerPref("MaxCountOfPhotosOnVisitEnd");
    public final IntegerPref SCAN_BLUETOOTH_LABELS_PERIOD = new IntegerPref("Scan\u0412TLabelsPeriod");
    public final BooleanPref USE_SCAN_BLUETOOTH_LABELS = new BooleanPref("UseScan\u0412TLabels");
    public final BooleanPref EACH_VISIT_INVENTORY_OBLIGATED = new BooleanPref("EachVisitInventoryObligated");
    public final BooleanPref DISPLAY_OUTLET_DEBTS_FOR_DC = new BooleanPref("DisplayOutletDebtsForDC");
    public final BooleanPref SHOW_IS_VISIT_TYPE_REQUIRED_ON_SCREEN = new BooleanPref("ShowIsVisitTypeRequiredOnScreen");
    public final BooleanPref SHOW_EXPECTED_PAYMENT_DATE = new BooleanPref("ShowExpectedPaymentDate");
    public final BooleanPref PAYMENT_CLASSIFICATION_REQUIRED_PAR = new BooleanPref("PaymentClassificationRequiredPar");
    public final BooleanPref FILL_MERCHANDISING_WITH_DATA_FROM_LAST_VISIT = new BooleanPref("FillMerchandisingWithDataFromLastVisit");
    public final BooleanPref USE_PREVIOUS_OUTLET_ANSWERS_AS_TIP = new BooleanPref("UsePreviousOutletAnswersAsTip");
    public final BooleanPref USE_PREVIOUS_DISTRIBUTION_VALUES = new BooleanPref("UsePreviousDistributionValues");
    public final IntegerPref USE_PREVIOUS_DISTR_VALUES_AS_TIP = new IntegerPref("UsePreviousDistrValuesAsTip");
    public final BooleanPref SORTING_ON_FOCUSED_PRODUCTS = new BooleanPref("SortingOnFocusedProducts");
    public final BooleanPref USE_STANDARD_CAMERA_APP = new BooleanPref("UseStandardCameraApp");
    public final BooleanPref USE_ORDER_OUTSIDE_VISIT = new BooleanPref("UseOrdersOutsideVisit");
    public final BooleanPref USE_GAMIFICATION = new BooleanPref("UseGamification");
    /**
     * An explicit true default: when no row exists, or the row's value is null, get returns true
     * rather than false.
     */
    public final BooleanPref SHOW_PHOTOS_ON_MERCHANDISING_DISPLAY = new BooleanPref("ShowPhotosOnMerchandisingDisplay", true);
    public final BooleanPref VAN_STOCK_ACCOUNTING = new BooleanPref("VANStockAccounting", true);
    public final BooleanPref OUTLET_CREATION = new BooleanPref("Creation", true);
    public final BooleanPref OUTLET_EDITING = new BooleanPref("Editing", true);
    public final BooleanPref OUTLET_BINDING_TO_ROUTE = new BooleanPref("BindingToRoute", true);
    public final BooleanPref OUTLET_EDIT_CUSTOM_FIELDS = new BooleanPref("EditingCustomFields", true);
    /**
     * An explicit 0 gives the same result as the one-argument IntegerPref constructor.
     */
    public final IntegerPref PERMISSION_TO_EDIT_TT_CUSTOM_FIELDS = new IntegerPref("PermissionToEditTTCustomFields", 0);
    public final BooleanPref ACCOUNTING_FOR_REPAIRS = new BooleanPref("AccountingForRepairs");
    public final BooleanPref ACCOUNTING_FOR_RELOCATION = new BooleanPref("AccountTradingEquipmentRelocations");
    public final BooleanPref ALLOW_LINKED_EVENTS = new BooleanPref("AllowLinkedEvents");
    // Logging level
    public final StringPref LOGGER_LOG_LEVEL = new StringPref("LoggingLevel", "0");
    /**
     * A StringPref stores row text verbatim, so any non-null value from the database replaces this
     * default, even a blank one.
     */
    public final StringPref OUTLET_CREATION_STATUSES = new StringPref("OutletCreationStatuses", "2");
    public final StringPref OUTLET_EDITING_STATUSES = new StringPref("OutletEditingStatuses", "2");
    public final StringPref MAPS_MODULE_USER_LOGIN = new StringPref("UserLogin", "");
    public final StringPref MAPS_MODULE_USER_PASSWORD = new StringPref("UserPasswd", "");
    public final StringPref SAVE_VISIT_HISTORY = new StringPref("SaveVisitHistory", "4");
    public final BooleanPref MAPS_MODULE_ACCESS = new BooleanPref("UseMapsModule");
    public final BooleanPref GET_COORDINATES_ONLY_IF_ABSENT = new BooleanPref("GetCoordinatesOnlyIfTheyAreAbsent");
    public final BooleanPref ALLOW_PAYMENT_WITHOUT_INVOICE = new BooleanPref("AcceptPayment", true);
    public final BooleanPref REASON_OOS = new BooleanPref("OutOfStockReason");
    public final IntegerPref USE_ORDERED_VISIT = new IntegerPref("UseOrderedVisit");
    /**
     * With a default of 1, this reads 1 until a row overrides it. A row value that does not parse
     * as an int leaves it at 1.
     */
    public final IntegerPref ON_VISIT_START_GPS_TIMEOUT = new IntegerPref("OnVisitStartGPSTimeout", 1);

    public final IntegerPref DISTRIBUTION_CAPTURE_MODE = new IntegerPref("DistributionCaptureMode");
    public final IntegerPref SORTING_ON_MERCHANDISING_PAGE = new IntegerPref("SortingOnMerchandisingPage");
    public final BooleanPref ALLOW_OPERATION_TYPE_AUTOSAVE = new BooleanPref("AllowOperationTypeAutosaveFromPreviousOrder");
    /**
     * LongPref, like FloatPref, needs an explicit default. A value that fails to parse resets it
     * to null, so get returns 0L.
     */
    public final LongPref RECOMMENDED_MAX_OUTLET_QTY_FOR_EVENT = new LongPref("RecommendedMaxOutletQtyForEvent", 0L);
    public final IntegerPref OUTPUT_PHOTO_SIZE = new IntegerPref("OutputPhotoSize", 2);
    /**
     * The default is held only as text. Any splitting of the width and height happens outside this
     * class.
     */
    public final StringPref CAMERA_RESOLUTION = new StringPref("CameraResolution", "1920*1080");
    public final IntegerPref IMAGE_QUALITY = new IntegerPref("ImageQuality", 50);
    public final BooleanPref PHOTO_ANALYSIS = new BooleanPref("PhotoAnalysisOnMobileModule");
    public final StringPref PHOTO_MODE = new StringPref("PhotoMode", "8;4:3");
    public final StringPref PHOTO_MAX_ANGLES_INCLINATION = new StringPref("MaxAnglesOfPhoto", "20;20");
    public final BooleanPref PHOTO_TYPE_MULTIPLE_TYPING_MODE = new BooleanPref("MultiplePhotoTypification");
    public final IntegerPref NUMBER_OF_DAYS_INFO_VISITS_AND_ORDERS = new IntegerPref("NumOfDaysInfoOnVisitAndOrders", 0);
    public final BooleanPref TIMING_ANALYSIS = new BooleanPref("TimingVisit", false);
    public final BooleanPref B_SHOW_ONE_PRODUCT_FROM_PRODUCTS_LIST_INCLUDED_IN_BASEPRODUCT_LIST = new BooleanPref("DisplayOneProductListedInArticlesList", false);
    public final BooleanPref USE_MULTIPLE_SELECTION_OF_PRODUCTS = new BooleanPref("UseMultipleSelectionOfProducts", true);
    public final BooleanPref IS_INVENTORY_SA_ENABLED = new BooleanPref("InventorySA", false);
    public final BooleanPref ALLOW_EDIT_ORDER_PRICE = new BooleanPref("AllowEditOrderPrice", false);
    public final BooleanPref ALLOW_MULTI_SELECTION_ON_ORDER_FORM = new BooleanPref("AllowMultiSelectionOnOrderForm", true);
    public final BooleanPref SHOW_ADDITIONAL_OUTLET_CLASSIFICATION = new BooleanPref("ShowAddClsfOL", false);
    public final IntegerPref SCAN_CODES_VODAFONE = new IntegerPref("ScanCodesVodafone");
    public final BooleanPref PHOTO_FOR_OUTLET = new BooleanPref("PhotoForOutlet", false);
    public final BooleanPref B_SHOW_PRODUCT_CODE_PLU = new BooleanPref("NetworkProductCode", false);
    public final BooleanPref SHOW_FULL_NAME_ACTIVITY_DISTRIBUTION = new BooleanPref("ShowFullNameActivityDistribution", false);
    public final BooleanPref TRUE_TIME_SERVICE = new BooleanPref("TrueTimeService", false);
    public final BooleanPref ORDER_SALE_DISTRIBUTION_MULTISELECT = new BooleanPref("DistributionMultiSelect", true);
    public final BooleanPref USE_EXTERNAL_IMAGE_RECOGNITION = new BooleanPref("ExternalSystemImageRecognition", false);
    public final BooleanPref USE_TRAX_TEST_MODE = new BooleanPref("UseTraxTestMode");
    public final BooleanPref ALLOW_VAN_QUICK_RETURN_ORDER = new BooleanPref("AllowVanQuickReturnOrder", false);
    public final BooleanPref HIDE_CUSTOMER_CHOICE = new BooleanPref("HideCustSelAtVisitStart", false);
    public final BooleanPref SHOW_TAB_TODAY = new BooleanPref("ShowTabToday", true);
    public final IntegerPref IMAGE_RECOGNITION_INTEGRATION_TYPE = new IntegerPref("InternalSystemImageRecognition", 0);
    public final BooleanPref USE_BTN_SAVE_AS_DRAFT = new BooleanPref("UseBtnSaveAsDraft", true);
    public final IntegerPref USE_IR_CAMERA = new IntegerPref("UseIRCamera", 1);
    public final IntegerPref OVERLAPPING_LEFT = new IntegerPref("OverlappingLeft", 0);
    public final IntegerPref OVERLAPPING_RIGHT = new IntegerPref("OverlappingRight", 0);
    public final IntegerPref OVERLAPPING_TOP = new IntegerPref("OverlappingTop", 0);
    public final IntegerPref OVERLAPPING_BOTTOM = new IntegerPref("OverlappingBottom", 0);
    public final IntegerPref OVERLAP_TRANSPARENCY = new IntegerPref("OverlapTransparency", 0);
    public final BooleanPref SHOW_GRID = new BooleanPref("ShowGrid", true);
    public final IntegerPref IR_PHOTO_LIMIT = new IntegerPref("NumberOfRecognitionInVisit", 0);
    public final BooleanPref DISABLE_SENDING_AND_PRINTING_REPORTS = new BooleanPref("DisableSendingAndPrintingReports", false);
    public final IntegerPref NUMBER_OF_DIGITS_AFTER_COMMA_IN_PRICES = new IntegerPref("NumberOfDigitsAfterCommaInPrices", 0);
    public final BooleanPref CONFIRMATION_OF_VISIT_COMPLETING = new BooleanPref("ConfirmationOfVisitCompleting", false);
    public final IntegerPref IR_VERTICAL_PHOTO_LIMIT = new IntegerPref("IrVerticalPhotoLimit", 0);
    public final StringPref CAMERA_PACKAGE_NAME = new StringPref("CameraPackageName", "");    
    public final BooleanPref OUTLET_NAME = new BooleanPref("OutletName", false);
    public final BooleanPref OUTLET_ADDRESS = new BooleanPref("OutletAddress", false);    
    public final IntegerPref LEGAL_ENTITY = new IntegerPref("LegalEntity", 0);
    public final BooleanPref NEED_IMAGE_STITCHING = new BooleanPref("NeedImageStitching", true);
    public final IntegerPref SHARPNESS_THRESHOLD = new IntegerPref("SharpnessThreshold", 50);
    public final IntegerPref PERSPECTIVE_ANGLES_THRESHOLD = new IntegerPref("PerspectiveAnglesThreshold", 45);
    /**
     * A default of -1, unlike most integer options here. If no row is found, callers see -1, not
     * 0.
     */
    public final IntegerPref DISPLAY_COMMUNICATION_INDICATORS = new IntegerPref("DisplayCommunicationIndicators", -1);            
    public final BooleanPref DENY_ACCESS_TO_EDIT_SAVED_VISITS = new BooleanPref("DenyAccessToEditSavedVisits", false);
    // Preferences for PIN security
    public final StringPref PIN_CODE = new StringPref("PinCode", "");
    public final StringPref USER_HASH = new StringPref("UserHash", "");
    public final BooleanPref DISPLAY_PRODUCT_CUSTOM_FIELDS = new BooleanPref("Display\u0421ustomProductFields");
    public final BooleanPref TAKE_INTO_ACCOUNT_THE_MANDATORY_CF = new BooleanPref("TakeIntoAccountTheMandatoryCF");
    // Options for photo
    public final BooleanPref VIEWING_PHOTOS_BEFORE_SAVING = new BooleanPref("ViewingPhotosBeforeSaving", false);
    public final BooleanPref ALLOW_PHOTO_CROPPING = new BooleanPref("AllowPhotoCropping", false);
    // Enabling Step Count Accounting
    public final BooleanPref USE_STEP_COUNT_ON_VISIT = new BooleanPref("UseStepCountOnVisit");
    // Autocomplete previous choice of legal entity when creating an order
    public final BooleanPref USE_ORDER_LEGAL_ENTITY_FROM_PREVIOUS_ORDER = new BooleanPref("UseForOrderLegalEntityFromPreviousOrder");
    // Automatic import of packages
    public final IntegerPref AUTOMATIC_IMPORT_OF_PACKAGES = new IntegerPref("AutomaticImportOfPackages", 0);
    // Allow requests to executors to complete orders
    public final BooleanPref ALLOW_REQUESTS_TO_FINISH_ORDERS = new BooleanPref("AllowRequestsToCompleteOrders", false);
    // Capture coordinates when editing MR
    public final BooleanPref CAPTURE_COORDINATES_WHEN_EDITING_MR = new BooleanPref("CaptureCoordinatesWhenEditingMR", true);
    // Autocomplete Job Name
    public final BooleanPref AUTOCOMPLETE_JOB_NAME = new BooleanPref("AutocompleteJobName", false);
    // Disable Automatic Camera Launch
    public final BooleanPref DISABLE_AUTOMATIC_CAMERA_LAUNCH = new BooleanPref("DisableAutomaticCameraLaunch", false);
    // Supervisor viewing the executor's events
    public final IntegerPref VIEWING_SUPERVISOR_EVENTS = new IntegerPref("ViewExecutiveEvents", 1);
    public final BooleanPref USE_COMBINED_ALTERNATE_ORDER_UNITS = new BooleanPref("UseCombinedAlternateOrderUnits", false);
    // Notification of unsaved visit
    public final IntegerPref NOTIFICATION_OF_UNSAVED_VISIT = new IntegerPref("NotificationOfUnsavedVisit", 0);
    // Additional Timer
    public final BooleanPref ADDITIONAL_TIMER = new BooleanPref("Additionaltimer", false);
    // Stitching parameters
    public final IntegerPref IR_HORIZONTAL_PHOTO_LIMIT = new IntegerPref("IrHorizontalPhotoLimit", 20);
    public final BooleanPref FACING_GLUED = new BooleanPref("FacingGlued", true);
    public final BooleanPref SAME_LABEL_GLUED_ONLY = new BooleanPref("SameLabelGluedOnly", false);
    /**
     * The stored text is parsed with Float.valueOf, so "0.2" gives 0.2f. Text such as "abc" sets
     * the value back to null, and get returns 0.15f.
     */
    public final FloatPref OVERLAP_KOEF = new FloatPref("OverlapKoef", 0.15f);
    // Show visited points at the top of the Today's routelist
    public final BooleanPref SHOW_VISITED_POINTS_AT_THE_TOP_OF_TODAYS_ROUTELIST = new BooleanPref("ShowVisitedPointsAtTheTopOfTodayRouteList", false);
    // Stitching parameters
    public final BooleanPref REMOVE_PARTIALLY_VISIBLE_BOXES = new BooleanPref("RemovePartiallyVisibleBoxes", false);
    // Use Calendar Delivery Dates
    public final BooleanPref USE_CALENDAR_DELIVERY_DATES = new BooleanPref("UseCalendarDeliveryDates", false);
    // QR code reading function during annual inventory
    public final BooleanPref ANNUAL_INVENTORY_QR_SCANNING = new BooleanPref("AnnualInventoryQRScanning", false);
   // «Use reasons for not taking the order» checkbox
    public final BooleanPref USE_REASONS_NOT_TAKE_ORDER = new BooleanPref("UseReasonsNotTakeOrder", false);
   // Yearly inventory by outlet
    public final BooleanPref YEARLY_INVENTORY_BY_OUTLET = new BooleanPref("YearlyInventoryByOutlet", false);
    // Show complete annual inventory action
    public final BooleanPref COMPLETE_INVENTORY_ACTION = new BooleanPref("CompleteInventoryAction", true);
    // Annual Inventory Audit Report on the button
    public final IntegerPref INVENTORY_AUDIT_REPORT_ID = new IntegerPref("InventoryAuditReportId", -1);
   // Temporarily disable POS returns to balance during annual inventory
    public final BooleanPref POS_UNAVAILABLE_DURING_INVENTORY = new BooleanPref("PosUnavailableDuringInventory", false);
    // Save order button
    public final BooleanPref SAVE_ORDER_BUTTON = new BooleanPref("SaveOrderButton", false);
    // Completion of distribution based on tabular questionnaire
    public final BooleanPref DISTRIBUTION_FROM_QUESTIONNAIRE = new BooleanPref("CompletionOfDistributionBasedOnTabularQuestionnair", false);
    // Use Scan camera instead product code
    public final BooleanPref SHOW_SCANCODE_IN_POS = new BooleanPref("ShowScanCodeInPos", false);
    public final BooleanPref BAR_CODE_MANUALLY = new BooleanPref("BarCodeManually", false);
    // Customer Overview for the outlet
    public final IntegerPref CUSTOMER_OVERVIEW_REPORT_ID = new IntegerPref("ShowButtonCustomerOverview", 0);
    // Hide columns during annual inventory
    public final BooleanPref HIDE_COLUMNS_DURING_INVENTORY = new BooleanPref("HideColumnsDuringInventory", false);
    // Display promo external code
    public final BooleanPref DISPLAY_PROMO_EXTERNAL_CODE = new BooleanPref("DisplayPromoExternalCode", false);
    // Show custom fields of RE
    public final BooleanPref SHOW_CUSTOM_FIELDS_RE = new BooleanPref("ShowCustomFieldsRE", true);
    // Enable integration with Job Logic
    public final BooleanPref JOB_LOGIC_INTEGRATION = new BooleanPref("JobLogicIntegration", true);
    // Add photo requirement for POS Request
    public final BooleanPref POS_REQUEST_PHOTO_REQUIRED = new BooleanPref("POSRequestPhotoRequired", false);
    // Allow creating tasks beyond visit
    public final BooleanPref ALLOW_CREATION_TASKS_FROM_DICTIONARY = new BooleanPref("AllowCreatingTasksBeyondVisit", true);
    // Option to divide the address block
    public final BooleanPref DIVIDE_ADDRESS_BLOCK = new BooleanPref("DivideAddressBlock", false);
    // Navigation between survey pages
    public final BooleanPref NAVIGATION_BETWEEN_SURVEY_PAGES = new BooleanPref("NavigationBetweenSurveyPages", false);
    // Do not show return date in POS requests
    public final BooleanPref HIDE_RETURN_DATE_POS_REQUESTS = new BooleanPref("HideReturnDatePOSRequests", false);
    // Display product miniatures
    public final BooleanPref DISPLAY_PRODUCT_MINIATURES = new BooleanPref("DisplayProductMiniatures", false);
    // Hide ordering units
    public final BooleanPref HIDE_ORDERING_UNITS = new BooleanPref("HideOrderingUnits", false);
    // Hide recommended order
    public final BooleanPref HIDE_RECOMMENDED_ORDER = new BooleanPref("HideRecommendedOrder", false);
    /**
     * Paired with the next field. Each has its own option code, and each is loaded and saved on
     * its own.
     */
    public final BooleanPref AUTO_ACTIVATE_FILTER_CONFIRMED_ORDERS = new BooleanPref("AutoActivateFilterConfirmedOrders", false);
    public final BooleanPref AUTO_ACTIVATE_FILTER_REPAIRED_ORDERS = new BooleanPref("AutoActivateFilterRepairedOrders", false);
    // Extended document form
    public final BooleanPref EXTEND_DOCUMENT_FORM = new BooleanPref("ExtendDocumentForm", false);
    // Show only today's routes
    public final BooleanPref USE_TODAYS_ROUTES = new BooleanPref("UseTodaysRoutes", false);
    // Home button in survey mode
    public final BooleanPref USE_HOME_BUTTON_IN_SURVEY = new BooleanPref("UseHomeButtonInSurvey", false);
    public final BooleanPref USE_COMPLETE_BUTTON_IN_SURVEY = new BooleanPref("UseCompleteButtonInSurvey", false);
    // Import delay and timeout when starting a visit
    public final IntegerPref SYNC_AND_VISIT_START_DELAY = new IntegerPref("SyncAtVisitStart", 0);
    /**
     * Like the previous field, this defaults to 0 when the database has no value for it.
     */
    public final IntegerPref WAIT_FOR_IMPORT_TIMEOUT = new IntegerPref("WaitTimeForSyncAtVisitStart", 0);

    public final BooleanPref HIDE_DELIVERY_ADDRESS = new BooleanPref("HideDeliveryAddress", false);

    // Additional settings for POS request
    public final BooleanPref HIDE_POSTPAY_DELIVERY = new BooleanPref("HidePostPayDelivery", false);
    public final BooleanPref POS_REQUEST_ADD_CONTENT = new BooleanPref("PosRequestAddContent", true);
    // Use visit types
    public final BooleanPref USE_VISIT_TYPES = new BooleanPref("VisitType", false);
    // Draft notification on closing day
    public final BooleanPref DRAFT_NOTIFICATION_ON_CLOSING_DAY = new BooleanPref("DraftNotificationOnClosingDay", false);

    // Visit Time Settings
    public final BooleanPref LIMIT_DURATION_ON_VISIT = new BooleanPref("LimitingDurationVisit", false);
    public final IntegerPref MINIMUM_LENGTH_VISIT = new IntegerPref("MinimumLengthVisit", 0);
    public final IntegerPref MAXIMUM_LENGTH_VISIT = new IntegerPref("MaximumLengthVisit", 0);

    // Scan method for POS request
    public final IntegerPref USE_SCAN_METHOD = new IntegerPref("UseScanMethod", 0);

    /**
     * Builds the lookup that load uses to route rows to fields. It must run after the field
     * initializers, which is why it is only called from load on a fully built instance.
     */
    private Map<String, Pref<?>> init()
    {
        // A new map is built for each load, so nothing from an earlier instance is reused.
        Map<String, Pref<?>> prefsMap = new HashMap<>();

        // Collects every public Pref field, keyed by its option code
        for (Field field : UserPrefs.class.getFields())
        {
            // getFields returns only public fields, so private statics such as mSingleton are
            // never visited. Public fields that are not Pref types are also skipped.
            if (!Pref.class.isAssignableFrom(field.getType()))
                continue;

            // If reading a field throws, that field is left out of the map and keeps its default
            // for this load.
            try
            {
                // Reads the field from this instance, so the map holds the same Pref objects that
                // callers reach through the fields.
                Pref<?> pref = (Pref<?>) field.get(UserPrefs.this);
                // If two fields shared a code, only one would stay in the map and receive the
                // loaded value. The other would keep its default, and which one wins depends on
                // getFields order.
                prefsMap.put(pref.mCode, pref);
            }
            catch (Exception e)
            {
            }
        }

        return prefsMap;
    }

    /**
     * Static and set to true only after a full row scan finishes. getObj treats false as a signal
     * to rebuild and reload.
     */
    private static boolean mIsLoaded = false;
    private static UserPrefs mSingleton = null;
    /**
     * Kept in a static final field, so each successful load passes the same Runnable instance to
     * observe.
     */
    private static final Runnable mDisconnectingListener = () -> {
        reset();
    };

    /**
     * Forces the next getObj call to build and load a fresh instance. Objects already handed to
     * callers are not touched and keep the values they held.
     */
    public static void reset()
    {
        mIsLoaded = false;
        mSingleton = null;
    }

    /**
     * Returns the shared instance, building a new one whenever the last load did not complete.
     */
    public static UserPrefs getObj()
    {
        // Checking both values means a reset, a failed load, or a closed database at the last call
        // all cause a rebuild here.
        if (!mIsLoaded || (mSingleton == null))
        {
            mSingleton = new UserPrefs();
            // If the database is closed, the new instance holds only defaults and mIsLoaded stays
            // false, so each call until the database opens builds yet another instance.
            if (MainDbProvider.isOpened())
                try
                {
                    mSingleton.load();
                    // Registration runs only after load returns without throwing. A failed load
                    // leaves the listener unregistered for that attempt.
                    Notifier.mainDbDisconnecting.observe(mDisconnectingListener);
                }
                catch (Exception e)
                {
                    // The exception is only printed. The instance is still returned, with any
                    // values assigned before the failure and defaults for the rest.
                    e.printStackTrace();
                }
        }
        return mSingleton;
    }

    @SuppressWarnings("Convert2Diamond")
    private void load()
    {
        // Cleared before reading so that an exception partway through leaves the flag false, and
        // the next getObj retries.
        mIsLoaded = false;

        Map<String, Pref<?>> prefsMap = init();
        // try-with-resources closes the cursor whether the scan finishes or throws.
        try (Cursor cursor = MainDbProvider.query(DbMobileModuleUser.getUserOptionsListSql()))
        {
            while (cursor.moveToNext())
            {
                // Column 0 holds the option code. The map value is Pref<?>, so a raw Pref is used
                // to reach initPrefsValue. Codes with no matching field are ignored.
                Pref pref = prefsMap.get(cursor.getString(0));
                if (pref == null)
                    continue;

                // A null value in column 1 leaves mValue null, so get keeps returning the field's
                // default.
                if (!cursor.isNull(1))
                    initPrefsValue(pref, cursor.getString(1));
            }
            // Reached only when every row has been read without an exception escaping.
            mIsLoaded = true;
        }
    }

    /**
     * Binds the raw Pref from load to a type parameter, then passes the row text to that pref's
     * type-specific parser.
     */
    protected static <T> void initPrefsValue(Pref<T> pref, String value)
    {
        pref.initWith(value);
    }

    /**
     * Returns false if DbMobileModuleUser.updatePreference throws for any reason, and true
     * otherwise. set relies on this result to decide whether to keep the new value.
     */
    protected boolean saveValue(String key, String value)
    {
        try
        {
            DbMobileModuleUser.updatePreference(key, value);
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Not a static nested class, so each pref can call its enclosing instance's saveValue from
     * set.
     */
    private abstract class Pref<T>
    {
        /**
         * null means nothing has been loaded or set. get then falls back to mDefaultValue.
         */
        protected T mValue = null;

        final public String mCode;
        final public T mDefaultValue;

        public Pref(String code, T defaultValue)
        {
            mCode = code;
            mDefaultValue = defaultValue;
        }

        /**
         * For example, a BooleanPref with default true returns true until a row of "0" is loaded,
         * and false after that.
         */
        public T get()
        {
            return mValue != null ? mValue : mDefaultValue;
        }

        public T getDefaultValue()
        {
            return mDefaultValue;
        }

        /**
         * Changes the in-memory value and saves its text form in the same step.
         */
        public void set(T value)
        {
            T oldValue = mValue;
            // Assigned before saving because toStr reads mValue. If saving fails, the old value,
            // possibly null, is restored, so get again returns the earlier value or the default.
            mValue = value;

            // Roll back when the value could not be stored
            if (!saveValue(mCode, toStr()))
                mValue = oldValue;
        }

        /**
         * Parses the text of a database row into mValue. Each subclass decides what a parse
         * failure does.
         */
        protected abstract void initWith(String value);

        /**
         * Produces the text that set saves. For each type, initWith can parse this text back.
         */
        protected abstract String toStr();
    }

    public class BooleanPref extends Pref<Boolean>
    {
        /**
         * Delegates with false as the default.
         */
        public BooleanPref(String code)
        {
            this(code, false);
        }

        public BooleanPref(String code, Boolean defaultValue)
        {
            super(code, defaultValue);
        }

        @Override
        protected void initWith(String value)
        {
            try
            {
                // Any non-zero integer text is read as true: "1" or "-3" gives true, and "0" gives
                // false. Text such as "true" throws, is ignored, and leaves mValue as it was.
                mValue = Integer.valueOf(value) != 0;
            }
            catch (NumberFormatException ignore)
            {
            }
        }

        @Override
        protected String toStr()
        {
            // Writes "1" or "0", which initWith reads back to the same boolean.
            return Integer.toString(mValue ? 1 : 0);
        }
    }

    public class IntegerPref extends Pref<Integer>
    {
        public IntegerPref(String code)
        {
            // Delegates with 0 as the default.
            this(code, 0);
        }

        public IntegerPref(String code, Integer defaultValue)
        {
            super(code, defaultValue);
        }

        @Override
        protected void initWith(String value)
        {
            try
            {
                // Text that is not an int, such as "3000000000" or " 5", throws and is ignored, so
                // mValue keeps its previous value.
                mValue = Integer.valueOf(value);
            }
            catch (NumberFormatException ignore)
            {
            }
        }

        @Override
        protected String toStr()
        {
            // Integer.toString gives plain decimal text, such as "50", which Integer.valueOf
            // parses back.
            return mValue.toString();
        }
    }

    public class FloatPref extends Pref<Float>
    {
        /**
         * Only a two-argument constructor exists, so the default is always given by the caller.
         */
        public FloatPref(String code, Float defaultValue)
        {
            super(code, defaultValue);
        }

        @Override
        protected void initWith(String value)
        {
            try
            {
                // Accepts forms Float.valueOf understands, such as "0.15" or "1e-2".
                mValue = Float.valueOf(value);
            }
            catch (NumberFormatException ignore)
            {
                // Unlike Boolean and Integer prefs, a parse failure clears any earlier value, so
                // get falls back to the default.
                mValue = null;
            }
        }

        @Override
        protected String toStr()
        {
            return mValue.toString();
        }
    }

    public class StringPref extends Pref<String>
    {
        /**
         * The default is given explicitly. An empty string is allowed and differs from the null
         * that means "unset".
         */
        public StringPref(String code, String defaultValue)
        {
            super(code, defaultValue);
        }

        @Override
        protected void initWith(String value)
        {
            // No parsing is done, so this never fails. Any non-null row text becomes the value.
            mValue = value;
        }

        @Override
        protected String toStr()
        {
            // The value is saved back exactly as it is held.
            return mValue;
        }
    }

    public class LongPref extends Pref<Long>
    {
        /**
         * The default is given explicitly. The only field of this type here uses 0L.
         */
        public LongPref(String code, Long defaultValue)
        {
            super(code, defaultValue);
        }

        @Override
        protected void initWith(String value)
        {
            try
            {
                // Text outside the long range, or not a number, throws and is handled below.
                mValue = Long.valueOf(value);
            }
            catch (NumberFormatException ignore)
            {
                // As with FloatPref, a failed parse clears the value, so get returns the default.
                mValue = null;
            }
        }

        @Override
        protected String toStr()
        {
            // Long.toString gives decimal text that Long.valueOf parses back.
            return mValue.toString();
        }
    }

}
