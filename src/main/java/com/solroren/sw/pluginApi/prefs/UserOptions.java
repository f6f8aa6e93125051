/*
 * Holds only public string constants, with no methods or state. Each is a compile-time constant,
 * so Java copies its text into every class that uses it, and changing a value needs those classes
 * recompiled. A constant's name and its text often differ. Renaming a constant changes only the
 * source, while editing its text changes what every use of it sees, so search stored settings by
 * the text.
 */
package com.solroren.sw.pluginApi.prefs;

/**
 * Both public static final and public final static appear below; Java treats the two modifier
 * orders the same.
 */
public class UserOptions {

    public static final String BAR_CODE_MANUALLY = "BarCodeManually";
    /**
     * The B_ prefix exists only in the constant name; the text is the differently worded
     * DisplayOneProductListedInArticlesList.
     */
    public static final String B_SHOW_ONE_PRODUCT_FROM_PRODUCTS_LIST_INCLUDED_IN_BASEPRODUCT_LIST = "DisplayOneProductListedInArticlesList";
    /**
     * The text is NetworkProductCode, which shares no word with the PLU ending of the name.
     */
    public static final String B_SHOW_PRODUCT_CODE_PLU = "NetworkProductCode";
    public static final String COPY_DISTRIB = "CopyDistrib";
    public static final String COPY_DOC = "CopyDoc";
    public static final String DISPLAY_COMMUNICATION_INDICATORS = "DisplayCommunicationIndicators";
    public static final String DIVIDE_ADDRESS_BLOCK = "DivideAddressBlock";
    public static final String EACH_VISIT_INVENTORY_OBLIGATED = "EachVisitInventoryObligated";
    public static final String FILL_MERCHANDISING_WITH_DATA_FROM_LAST_VISIT = "FillMerchandisingWithDataFromLastVisit";
    /**
     * The text spells the rule out in full as GetCoordinatesOnlyIfTheyAreAbsent, longer than the
     * constant name.
     */
    public static final String GET_COORDINATES_ONLY_IF_ABSENT = "GetCoordinatesOnlyIfTheyAreAbsent";
    /**
     * The name says CUSTOMER_CHOICE, but the text is the abbreviated HideCustSelAtVisitStart;
     * String.equals is exact, so the text must be written as it stands.
     */
    public static final String HIDE_CUSTOMER_CHOICE = "HideCustSelAtVisitStart";
    public static final String HIDE_DELIVERY_ADDRESS = "HideDeliveryAddress";
    public static final String HIDE_ORDERING_UNITS = "HideOrderingUnits";
    public static final String HIDE_POSTPAY_DELIVERY = "HidePostPayDelivery";
    public static final String HIDE_RECOMMENDED_ORDER = "HideRecommendedOrder";
    public static final String IMAGE_QUALITY = "ImageQuality";
    public static final String IR_HORIZONTAL_PHOTO_LIMIT = "IrHorizontalPhotoLimit";
    /**
     * IR_PHOTO_LIMIT holds NumberOfRecognitionInVisit, unlike the two neighbouring Ir limits whose
     * texts follow their names.
     */
    public static final String IR_PHOTO_LIMIT = "NumberOfRecognitionInVisit";
    public static final String IR_VERTICAL_PHOTO_LIMIT = "IrVerticalPhotoLimit";
    /**
     * LOGGER_LOG_LEVEL holds LoggingLevel; search for that text, not for the constant name.
     */
    public static final String LOGGER_LOG_LEVEL = "LoggingLevel";
    public static final String MAX_COUNT_OF_PHOTOS_ON_VISIT_START = "MaxCountOfPhotosOnVisitStart";
    public static final String MINIMUM_LENGTH_VISIT = "MinimumLengthVisit";
    public static final String MAXIMUM_LENGTH_VISIT = "MaximumLengthVisit";
    public static final String NAVIGATION_BETWEEN_SURVEY_PAGES = "NavigationBetweenSurveyPages";
    public static final String NOTIFICATION_OF_UNSAVED_VISIT = "NotificationOfUnsavedVisit";
    public static final String NUMBER_OF_DIGITS_AFTER_COMMA_IN_PRICES = "NumberOfDigitsAfterCommaInPrices";
    public static final String OPERATION_PRESENT = "OperationPresent";
    public static final String AGREEMENT_PRESENT = "AgreementPresent";
    public static final String DISPLAY_OUTLET_DEBTS_FOR_DC = "DisplayOutletDebtsForDC";
    /**
     * The name speaks of payment without invoice, but the text is only AcceptPayment; keep that
     * text when renaming the constant.
     */
    public static final String ALLOW_PAYMENT_WITHOUT_INVOICE  = "AcceptPayment";
    public static final String PAYMENT_CLASSIFICATION_REQUIRED_PAR = "PaymentClassificationRequiredPar";
    public static final String PERMISSION_TO_EDIT_TT_CUSTOM_FIELDS = "PermissionToEditTTCustomFields";
    public static final String TRACK_MOVEMENT = "TrackMovement";
    /**
     * The text is plural, UseOrdersOutsideVisit, although the constant name is singular.
     */
    public static final String USE_ORDER_OUTSIDE_VISIT = "UseOrdersOutsideVisit";
    public static final String SHOW_EXPECTED_PAYMENT_DATE = "ShowExpectedPaymentDate";
    public static final String FORCE_IMAGE_UPLOAD = "ForceImageUpload";
    public static final String USE_GPS = "UseGPS";
    public static final String SAVE_ORDER_BUTTON = "SaveOrderButton";
    public static final String USE_GSM_FOR_CONTENT = "UseGSMForContent";
    /**
     * This holds SyncAtVisitStart, while WAIT_FOR_IMPORT_TIMEOUT below holds
     * WaitTimeForSyncAtVisitStart; the texts differ only by the WaitTimeFor prefix, so using one
     * constant in place of the other still compiles but names the other option.
     */
    public static final String SYNC_AND_VISIT_START_DELAY = "SyncAtVisitStart";
    /**
     * REASON_OOS holds OutOfStockReason.
     */
    public static final String REASON_OOS = "OutOfStockReason";
    public static final String USE_BTN_SAVE_AS_DRAFT = "UseBtnSaveAsDraft";
    public static final String USE_RESIDUE_LIMIT = "UseResidueLimit";
    public static final String WAIT_FOR_IMPORT_TIMEOUT = "WaitTimeForSyncAtVisitStart";
    public static final String PIN_CODE = "PinCode";
    public static final String READ_COORDINATE_FREQUENCY = "ReadCoordinateFrequency";
    public static final String SAVE_VISIT_HISTORY = "SaveVisitHistory";
    public static final String TIME_ATTEMPT = "TimeAttempt";
    public static final String USER_HASH = "UserHash";
    public static final String USE_MULTIPLE_SELECTION_OF_PRODUCTS = "UseMultipleSelectionOfProducts";
    public static final String SHOW_PRICE_COUNT = "ShowPriceCount";
    public static final String OUTLET_CREATION_STATUSES = "OutletCreationStatuses";
    /**
     * OUTLET_CREATION, OUTLET_BINDING_TO_ROUTE and OUTLET_EDITING hold short words with no Outlet
     * prefix, unlike the two Statuses constants beside them, so a plain text search for Creation
     * or Editing also finds other matches.
     */
    public static final String OUTLET_CREATION = "Creation";
    public static final String OUTLET_BINDING_TO_ROUTE = "BindingToRoute";
    public static final String OUTLET_EDITING_STATUSES = "OutletEditingStatuses";
    public static final String OUTLET_EDITING = "Editing";
    public static final String DISPLAY_PRODUCT_MINIATURES = "DisplayProductMiniatures";
    public static final String SHOW_FULL_NAME_ACTIVITY_DISTRIBUTION = "ShowFullNameActivityDistribution";
    public static final String AUTOMATIC_IMPORT_OF_PACKAGES = "AutomaticImportOfPackages";
    public static final String DISPLAY_PRODUCT_CUSTOM_FIELDS = "Display\u0421ustomProductFields";
    public static final String NEED_CONFIRMATION_REPAIR_REQUEST = "NeedConfirmationRepairRequests";
    public final static String ALLOW_PHOTO_CROPPING = "AllowPhotoCropping";
    public final static String CAMERA_PACKAGE_NAME = "CameraPackageName";
    public final static String USE_STANDARD_CAMERA_APP = "UseStandardCameraApp";
    public final static String PHOTO_MODE = "PhotoMode";
    public final static String OUTPUT_PHOTO_SIZE = "OutputPhotoSize";
    public final static String MAX_COUNT_OF_PHOTOS_ON_VISIT_END = "MaxCountOfPhotosOnVisitEnd";
    public final static String IS_PRICE_TYPE_REQUIRED = "IsPriceTypeRequired";
    public final static String PERSPECTIVE_ANGLES_THRESHOLD = "PerspectiveAnglesThreshold";
    /**
     * The text is the abbreviated ShowAddClsfOL; keep it exactly as written.
     */
    public final static String SHOW_ADDITIONAL_OUTLET_CLASSIFICATION = "ShowAddClsfOL";
    /**
     * The text is a long phrase, unlike the short constant name; copy it character for character
     * when matching stored names.
     */
    public final static String DISTRIBUTION_FROM_QUESTIONNAIRE = "CompletionOfDistributionBasedOnTabularQuestionnair";
    public final static String CAPTURE_COORDINATES_WHEN_EDITING_MR = "CaptureCoordinatesWhenEditingMR";
    public final static String SEASONALITY = "Seasonality";

    /**
     * This and USE_PREVIOUS_DISTRIBUTION_VALUES are separate constants whose texts differ,
     * UsePreviousDistrValuesAsTip versus UsePreviousDistributionValues, so choose between them by
     * text, not by their similar names.
     */
    public final static String USE_PREVIOUS_DISTR_VALUES_AS_TIP = "UsePreviousDistrValuesAsTip";
    public final static String DISTRIBUTION_ABSENCE_PRESENT = "DistributionAbsencePresent";
    public final static String DISTRIBUTION_CAPTURE_MODE = "DistributionCaptureMode";
    public final static String USE_PREVIOUS_DISTRIBUTION_VALUES = "UsePreviousDistributionValues";
    /**
     * ENABLE_SAVING_VISIT_AS_DRAFT holds AllowSaveVisitAsDraft, and USE_BTN_SAVE_AS_DRAFT above
     * holds UseBtnSaveAsDraft; the two are distinct strings.
     */
    public final static String ENABLE_SAVING_VISIT_AS_DRAFT = "AllowSaveVisitAsDraft";
    public final static String POS_REQUEST_PHOTO_REQUIRED = "POSRequestPhotoRequired";
    /**
     * This holds DistributionMultiSelect, a string distinct from AllowMultiSelectionOnOrderForm
     * further down.
     */
    public final static String ORDER_SALE_DISTRIBUTION_MULTISELECT = "DistributionMultiSelect";
    public final static String SHOW_CUSTOM_FIELDS_RE = "ShowCustomFieldsRE";
    /**
     * OUTLET_EDIT_CUSTOM_FIELDS holds EditingCustomFields, which is a different string from the
     * plain Editing held by OUTLET_EDITING.
     */
    public final static String OUTLET_EDIT_CUSTOM_FIELDS = "EditingCustomFields";
    public final static String OUTLET_SHOW_ATTRIBUTES = "OutletShowAttributes";
    public final static String POS_REQUEST_ADD_CONTENT = "PosRequestAddContent";
    public final static String SCAN_CODES_VODAFONE = "ScanCodesVodafone";
    public final static String SHOW_SCANCODE_IN_POS = "ShowScanCodeInPos";
    public final static String ON_VISIT_START_GPS_TIMEOUT = "OnVisitStartGPSTimeout";
    public final static String HIDE_COLUMNS_DURING_INVENTORY = "HideColumnsDuringInventory";
    public final static String AUTOCOMPLETE_JOB_NAME = "AutocompleteJobName";
    /**
     * PHOTO_ANALYSIS holds the longer PhotoAnalysisOnMobileModule.
     */
    public final static String PHOTO_ANALYSIS = "PhotoAnalysisOnMobileModule";
    public final static String SORTING_ON_FOCUSED_PRODUCTS = "SortingOnFocusedProducts";
    public final static String ALLOW_LINKED_EVENTS = "AllowLinkedEvents";
    public final static String VIEWING_PHOTOS_BEFORE_SAVING = "ViewingPhotosBeforeSaving";
    public final static String HIDE_RETURN_DATE_POS_REQUESTS = "HideReturnDatePOSRequests";
    public final static String ANNUAL_INVENTORY_QR_SCANNING = "AnnualInventoryQRScanning";
    public final static String SHOW_PHOTOS_ON_MERCHANDISING_DISPLAY = "ShowPhotosOnMerchandisingDisplay";
    public final static String EXTEND_DOCUMENT_FORM = "ExtendDocumentForm";
    public final static String USE_SCAN_BLUETOOTH_LABELS = "UseScan\u0412TLabels";
    public final static String SCAN_BLUETOOTH_LABELS_PERIOD = "Scan\u0412TLabelsPeriod";
    public final static String USE_SCAN_METHOD = "UseScanMethod";
    /**
     * USE_VISIT_TYPES holds the singular VisitType with no Use prefix; IS_VISIT_TYPE_REQUIRED and
     * SHOW_IS_VISIT_TYPE_REQUIRED_ON_SCREEN further down are separate strings.
     */
    public final static String USE_VISIT_TYPES = "VisitType";

    public final static String COMPLETE_INVENTORY_ACTION = "CompleteInventoryAction";
    public final static String ALLOW_EDIT_ORDER_PRICE = "AllowEditOrderPrice";
    public final static String AUTO_ACTIVATE_FILTER_REPAIRED_ORDERS = "AutoActivateFilterRepairedOrders";
    public final static String USE_REASONS_NOT_TAKE_ORDER = "UseReasonsNotTakeOrder";
    /**
     * The name ends in REPORT_ID, but the text is ShowButtonCustomerOverview;
     * INVENTORY_AUDIT_REPORT_ID further down, by contrast, holds InventoryAuditReportId.
     */
    public final static String CUSTOMER_OVERVIEW_REPORT_ID = "ShowButtonCustomerOverview";
    public final static String DRAFT_NOTIFICATION_ON_CLOSING_DAY = "DraftNotificationOnClosingDay";
    public final static String OUTLET_ADDRESS = "OutletAddress";
    public final static String OUTLET_NAME = "OutletName";
    public final static String SHOW_IS_VISIT_TYPE_REQUIRED_ON_SCREEN = "ShowIsVisitTypeRequiredOnScreen";
    public static final String SHOW_ESTIMATE_ORDER_CALC = "ShowEstimateOrderCalc";
    public static final String USE_COMPLETE_BUTTON_IN_SURVEY = "UseCompleteButtonInSurvey";
    public static final String USE_HOME_BUTTON_IN_SURVEY = "UseHomeButtonInSurvey";
    public static final String USE_PREVIOUS_OUTLET_ANSWERS_AS_TIP = "UsePreviousOutletAnswersAsTip";
    public static final String SORTING_ON_MERCHANDISING_PAGE = "SortingOnMerchandisingPage";
    public static final String REMOVE_PARTIALLY_VISIBLE_BOXES = "RemovePartiallyVisibleBoxes";
    public final static String SHOW_TAB_TODAY = "ShowTabToday";
    public final static String SHOW_GRID = "ShowGrid";
    public final static String ALLOW_VAN_QUICK_RETURN_ORDER = "AllowVanQuickReturnOrder";
    /**
     * The name says FINISH, while the text says Complete: AllowRequestsToCompleteOrders.
     */
    public final static String ALLOW_REQUESTS_TO_FINISH_ORDERS = "AllowRequestsToCompleteOrders";
    public final static String USE_CALENDAR_DELIVERY_DATES = "UseCalendarDeliveryDates";
    public final static String AUTO_ACTIVATE_FILTER_CONFIRMED_ORDERS = "AutoActivateFilterConfirmedOrders";
    public final static String CAMERA_RESOLUTION = "CameraResolution";
    public final static String USE_TODAYS_ROUTES = "UseTodaysRoutes";
    public final static String DENY_ACCESS_TO_EDIT_SAVED_VISITS = "DenyAccessToEditSavedVisits";
    public final static String CONFIRMATION_OF_VISIT_COMPLETING = "ConfirmationOfVisitCompleting";
    public final static String TAKE_INTO_ACCOUNT_THE_MANDATORY_CF = "TakeIntoAccountTheMandatoryCF";
    /**
     * PHOTO_TYPE_MULTIPLE_TYPING_MODE holds MultiplePhotoTypification, so search by that text.
     */
    public final static String PHOTO_TYPE_MULTIPLE_TYPING_MODE = "MultiplePhotoTypification";
    public final static String IS_VISIT_TYPE_REQUIRED = "IsVisitTypeRequired";
    public static final String DISABLE_AUTOMATIC_CAMERA_LAUNCH = "DisableAutomaticCameraLaunch";
    public static final String DISABLE_SENDING_AND_PRINTING_REPORTS = "DisableSendingAndPrintingReports";
    public static final String USE_STEP_COUNT_ON_VISIT = "UseStepCountOnVisit";
    /**
     * The text runs past the name as AllowOperationTypeAutosaveFromPreviousOrder.
     */
    public static final String ALLOW_OPERATION_TYPE_AUTOSAVE = "AllowOperationTypeAutosaveFromPreviousOrder";

    public static final String FACING_GLUED = "FacingGlued";
    public static final String SAME_LABEL_GLUED_ONLY = "SameLabelGluedOnly";

    /**
     * VAN stays upper case in the text; String.equals is case-sensitive, so VanStockAccounting
     * would be a different string.
     */
    public static final String VAN_STOCK_ACCOUNTING = "VANStockAccounting";
    /**
     * ACCOUNTING_FOR_RELOCATION holds AccountTradingEquipmentRelocations, with words the name
     * leaves out.
     */
    public static final String ACCOUNTING_FOR_RELOCATION = "AccountTradingEquipmentRelocations";
    public static final String ACCOUNTING_FOR_REPAIRS = "AccountingForRepairs";

    public static final String ALLOW_MULTI_SELECTION_ON_ORDER_FORM = "AllowMultiSelectionOnOrderForm";

    public static final String PHOTO_FOR_OUTLET = "PhotoForOutlet";
    /**
     * The name says FROM_DICTIONARY, while the text is AllowCreatingTasksBeyondVisit; go by the
     * text.
     */
    public static final String ALLOW_CREATION_TASKS_FROM_DICTIONARY = "AllowCreatingTasksBeyondVisit";

    /**
     * INVENTORY_SA_MODE holds just InventorySA, without the MODE part.
     */
    public static final String INVENTORY_SA_MODE = "InventorySA";

    public static final String POS_UNAVAILABLE_DURING_INVENTORY = "PosUnavailableDuringInventory";
    public static final String VIEW_EXECUTIVE_EVENTS = "ViewExecutiveEvents";
    public static final String RECOMMENDED_MAX_OUTLET_QTY_FOR_EVENT = "RecommendedMaxOutletQtyForEvent";
    public static final String ALLOW_CREGISTER = "AllowCRegister";

    /**
     * This holds InternalSystemImageRecognition, and USE_EXTERNAL_IMAGE_RECOGNITION further down
     * holds ExternalSystemImageRecognition; the two texts mirror each other, though the two
     * constant names do not.
     */
    public static final String IMAGE_RECOGNITION_INTEGRATION_TYPE = "InternalSystemImageRecognition";
    /**
     * MAPS_MODULE_ACCESS holds UseMapsModule, while the login and password constants after it hold
     * UserLogin and UserPasswd, with no Maps in their text.
     */
    public static final String MAPS_MODULE_ACCESS = "UseMapsModule";
    public static final String MAPS_MODULE_USER_LOGIN = "UserLogin";
    public static final String MAPS_MODULE_USER_PASSWORD = "UserPasswd";

    public static final String SHARPNESS_THRESHOLD = "SharpnessThreshold";

    /**
     * The text reorders the name into DenyEditVisitIfHasCoordinatesEndOfVisit.
     */
    public static final String DENY_VISIT_WITH_END_COORDINATES_EDITING = "DenyEditVisitIfHasCoordinatesEndOfVisit";
    public static final String IS_PHOTO_TYPE_REQUIRED = "IsPhotoTypeRequired";
    public static final String INVENTORY_AUDIT_REPORT_ID = "InventoryAuditReportId";
    public static final String USE_ORDERED_VISIT = "UseOrderedVisit";
    /**
     * The text shortens Number to Num: NumOfDaysInfoOnVisitAndOrders.
     */
    public static final String NUMBER_OF_DAYS_INFO_VISITS_AND_ORDERS = "NumOfDaysInfoOnVisitAndOrders";
    /**
     * ENFORCE_START_VISIT_COORDINATES holds EnforceVisitCoordinates with no Start, while
     * ENFORCE_END_VISIT_COORDINATES holds SaveCoordinatesEndOfVisit; the two texts follow no
     * common pattern, so match each one by its own text.
     */
    public static final String ENFORCE_START_VISIT_COORDINATES = "EnforceVisitCoordinates";
    public static final String ENFORCE_END_VISIT_COORDINATES = "SaveCoordinatesEndOfVisit";
    public static final String NEED_IMAGE_STITCHING = "NeedImageStitching";
    public static final String USE_RECOMMENDED_REQUEST = "UseRecommendedRequest";
    public static final String USE_COMBINED_ALTERNATE_ORDER_UNITS = "UseCombinedAlternateOrderUnits";
    public static final String SHOW_DEBTS_ONLY_BY_MERCH = "ShowDebtsOnlyByMerch";
    public static final String ENABLE_ESTIMATE_ORDER = "EnableEstimateOrder";
    public static final String USE_EXTERNAL_IMAGE_RECOGNITION = "ExternalSystemImageRecognition";
    public static final String USE_IR_CAMERA = "UseIRCamera";
    public static final String OVERLAP_KOEF = "OverlapKoef";
    public static final String OVERLAP_TRANSPARENCY = "OverlapTransparency";
    public static final String OVERLAPPING_TOP = "OverlappingTop";
    public static final String OVERLAPPING_LEFT = "OverlappingLeft";
    public static final String OVERLAPPING_RIGHT = "OverlappingRight";
    public static final String OVERLAPPING_BOTTOM = "OverlappingBottom";
    /**
     * The text puts For before Order: UseForOrderLegalEntityFromPreviousOrder.
     */
    public static final String USE_ORDER_LEGAL_ENTITY_FROM_PREVIOUS_ORDER = "UseForOrderLegalEntityFromPreviousOrder";
    public static final String JOB_LOGIC_INTEGRATION = "JobLogicIntegration";

    /**
     * TIMING_VISIT_ANALYSIS holds TimingVisit, and LIMIT_DURATION_ON_VISIT below holds
     * LimitingDurationVisit; neither text contains the constant's last word.
     */
    public static final String TIMING_VISIT_ANALYSIS = "TimingVisit";
    public static final String YEARLY_INVENTORY_BY_OUTLET = "YearlyInventoryByOutlet";
    public static final String TRUE_TIME_SERVICE = "TrueTimeService";
    /**
     * The text keeps a lower-case t in Additionaltimer; String.equals is case-sensitive, so
     * AdditionalTimer would be a different string.
     */
    public static final String ADDITIONAL_TIMER = "Additionaltimer";
    public static final String LIMIT_DURATION_ON_VISIT = "LimitingDurationVisit";
    public static final String LEGAL_ENTITY = "LegalEntity";
    public static final String DISPLAY_PROMO_EXTERNAL_CODE = "DisplayPromoExternalCode";
    /**
     * The name's TODAYS_ROUTELIST becomes TodayRouteList in the text, without the s.
     */
    public static final String SHOW_VISITED_POINTS_AT_THE_TOP_OF_TODAYS_ROUTELIST = "ShowVisitedPointsAtTheTopOfTodayRouteList";
    /**
     * PHOTO_MAX_ANGLES_INCLINATION holds MaxAnglesOfPhoto, a string separate from
     * PERSPECTIVE_ANGLES_THRESHOLD above.
     */
    public static final String PHOTO_MAX_ANGLES_INCLINATION = "MaxAnglesOfPhoto";

    public static final String USE_GAMIFICATION = "UseGamification";

}
