/*
 * Enum of loggable screens and operations, each constant carrying a fixed name string that
 * getEventName returns. Most strings are dotted paths where each later segment names a part of the
 * earlier one, such as "visit.formOutletInfo.debts.detail". The first segment does not always
 * match the constant's name or the // heading above it. Headings group constants only loosely, and
 * several constants under a heading carry unrelated prefixes.
 */
package com.solroren.sw.corelib.logging;

public enum Event {
    //login form Events
    Login("login.loginForm"),
    /**
     * Like Login above, this and the next four use the "login." prefix plus one more segment.
     */
    LoginSavePassword("login.savePassword"),
    LoginDeleteDB("login.deleteDB"),
    LoginChangePassword("login.changePassword"),
    LoginSuccess("login.success"),
    LoginError("login.error"),

    //main form Events
    Mainboard("mainboard.mainForm"),

    //main form: visit group
    MainboardFormReports("formReports"),
    /**
     * Unlike Mainboard's "mainboard.mainForm", this string and its neighbours have no "mainboard."
     * prefix, so the group cannot be found by string prefix.
     */
    MainboardReport("report"),
    MainboardMapsModule("mapsModule"),
    /**
     * Route and outlet list entries under the main-form heading log under the "visit." prefix.
     */
    MainboardRouteList("visit.routeList"),
    MainboardRoute("visit.route"),
    MainboardOutletList("visit.outletsList"),
    /**
     * Outlet list filter strings start with "outletsList." rather than "visit.outletsList". All
     * but the form-level one end in ".filters".
     */
    MainboardOutletListFormFilters("outletsList.formFilters"),
    MainboardOutletListFavoriteFilters("outletsList.favorites.filters"),
    MainboardOutletListCustomFilters("outletsList.custom.filters"),
    MainboardOutletListStatusFilters("outletsList.status.filters"),
    MainboardOutletListOutletsWithRequestsFilters("outletsList.outlets_with_requests.filters"),
    MainboardOutlet("visit.outlet"),

    //main form: documents group
    MainboardSync("mainboard.sync"),

    //visit form events
    VisitFormParams("visit.formParameters"),
    VisitFormPhotos("visit.formPhotos"),
    VisitFormActivities("visit.formActivities"),
    DailyReport("visit.formDailyReport"),
    OrderDocParams("order.formDocParameters"),
    /**
     * Uses a plain single-segment string, although it sits among the visit form events.
     */
    TaxNumbersNotification("taxNumbersNotification"),
    /**
     * The OrderFormOL* constants log under "visit.formOutletInfo" or "visit.formOutletContacts",
     * not under an "order." prefix.
     */
    OrderFormOLInfo("visit.formOutletInfo"),
    OrderFormOLContacts("visit.formOutletContacts"),
    OrderFormOLInfoInfo("visit.formOutletInfo.info"),
    OrderFormOLInfoDocuments("visit.formOutletInfo.documents"),
    OrderFormOLInfoQuestionnaire("visit.formOutletInfo.questionnaire"),
    OrderFormOLInfoDebts("visit.formOutletInfo.debts"),
    /**
     * This string is four segments deep: the detail view nests under the debts tab of the outlet
     * info form.
     */
    OrderFormOLInfoDebtsDetails("visit.formOutletInfo.debts.detail"),
    OrderFormOLInfoInvoices("visit.formOutletInfo.invoices"),
    OrderFormOLInfoPayments("visit.formOutletInfo.payments"),
    OrderFormOLInfoVisitComments("visit.formOutletInfo.visitComments"),
    OrderFormOLInfoOutletContacts("visit.formOutletInfo.outletContacts"),
    /**
     * Payment and its partial-payment child extend the same outlet info path.
     */
    OLInfoPayment("visit.formOutletInfo.payment"),
    OLInfoPaymentPartialPayment("visit.formOutletInfo.payment.partialPayment"),
    PrintForm("printForm"),
    /**
     * Parent of the next six constants, whose strings each add one segment to "editCreateOutlet".
     */
    EditCreateOutlet("editCreateOutlet"),
    EditCreateOutletGeneral("editCreateOutlet.general"),
    EditCreateOutletContact("editCreateOutlet.contact"),
    EditCreateOutletRoutes("editCreateOutlet.routes"),
    EditCreateOutletCustomFields("editCreateOutlet.customFields"),
    EditCreateOutletRequisites("editCreateOutlet.requisites"),
    EditCreateOutletCharacteristics("editCreateOutlet.characteristics"),
    //Order module
    OrderProduct("assortment.product"),
    /**
     * Order-module strings use the "assortment." prefix, and calculator events end in
     * ".calculator".
     */
    OrderDistributionCalc("assortment.distribution.calculator"),
    OrderCalc("assortment.ordered.calculator"),
    OrderDistributionQty("assortment.distributionQty"),
    OrderDistributionCheckbox("assortment.distribution.checkbox"),
    OrderProdQty("assortment.productQty"),
    /**
     * Order filter events run from here through the favorites filter. Every one except this
     * form-level one ends in ".filters".
     */
    OrderFormFilters("assortment.formFilters"),
    OrderProductFilter("assortment.product.filters"),
    OrderSubCategoryFilter("assortment.subcategory.filters"),
    OrderAltClassificationFilter("assortment.altClassification.filters"),
    OrderBrandFilter("assortment.brand.filters"),
    OrderUnitFilter("assortment.unit.filters"),
    OrderUPLFilters("assortment.UPL.filters"),
    OrderNonZeroStockFilter("assortment.nonZeroStock.filters"),
    OrderOrderedProductsFilter("assortment.orderedProducts.filters"),
    OrderFocusProductsFilters("assortment.focusProduct.filters"),
    OrderDiscountOverusedFilter("assortment.discountOverused.filters"),
    OrderUnmarkedDistributionFilter("assortment.unmarkedDistribution.filters"),
    OrderCustomFilterFilter("assortment.customFilter.filters"),
    OrderRulesFilter("assortment.rules.filters"),
    OrderNegativeStockFilter("assortment.negativeStock.filters"),
    OrderFavoritesFilter("assortment.favorites.filters"),

    //Distribution module
    Distribution("distribution.formDistribution"),
    /**
     * The first and second segments are both "distribution", as in DistributionDist and
     * DistributionDistCheckbox below. The facing and price constants put their own word in the
     * second segment instead.
     */
    DistributionDistCalc("distribution.distribution.calculator"),
    DistributionFacingCalc("distribution.facing.calculator"),
    DistributionPriceCalc("distribution.price.calculator"),
    DistributionDist("distribution.distribution"),
    DistributionFacing("distribution.facing"),
    DistributionProdQty("distribution.productQty"),
    DistributionDistCheckbox("distribution.distribution.checkbox"),
    DistributionFacingCheckbox("distribution.facing.checkbox"),
    /**
     * Distr* constants use a shorter Java prefix but keep the same "distribution." string prefix
     * and the ".filters" suffix.
     */
    DistrProductFilter("distribution.product.filters"),
    DistrAltClassificationFilter("distribution.altClassification.filters"),
    DistrSubCategoryFilter("distribution.subcategory.filters"),
    DistrBrandFilter("distribution.brand.filters"),
    DistrBaseUnitsFilter("distribution.baseUnits.filters"),
    DistrUPLFilter("distribution.UPL.filters"),
    DistrCustomFilter("distribution.custom.filters"),
    DistrFavoritesFilter("distribution.favorites.filters"),
    DistrLastSoldFilter("distribution.lastSold.filters"),
    DistributionDetails("distribution.details"),

    //Sync module
    SyncFormSync("sync.syncForm"),
    /**
     * Although listed under the sync heading, this constant and those down to
     * QuestionnairePagerPageSelected carry visit, content, inventorization, pos, assortment and
     * other prefixes.
     */
    Visit("visit"),
    QuickOrder("quickOrder"),
    Comment("visit.comment"),
    /**
     * This is the only constant whose Java name starts with a lowercase letter. valueOf is case
     * sensitive, so a lookup by name must use this exact spelling.
     */
    visitTimeSec("visit.time.sec"),
    Content("formContent"),
    ContentPage("content.page"),
    Inventorization("inventorization.formInventorization"),
    InventorizationScan("inventorization.scan"),
    InventorizationEdit("inventorization.edit"),
    QrScannedCodes("formQrScannedCodes"),
    BluetoothLEScanCodes("formBluetoothScanCodes"),
    NFCScannedCodes("formNfcScanedCodes"),
    LocalPos("localPos.formLocalPos"),
    Merchendising("merchendising"),
    MerchendisingSpinner("merchendisingSpinner"),
    MerchendisingPager("merchendisingPager"),
    MerchendisingPage("merchendisingPage"),
    FacingPlacePhoto("facingPlacePhotos"),
    /**
     * POS strings all begin with "pos.". List tabs nest under "pos.formPosList", while requests
     * sit directly under "pos.".
     */
    PosList("pos.formPosList"),
    PosListEquipment("pos.formPosList.posEquipment"),
    PosListMaterials("pos.formPosList.posMaterials"),
    PosDetails("pos.formPosDetails"),
    PosRequestMove("pos.moveRequest"),
    PosRequestMoveOutletList("pos.moveRequest.outletList"),
    PosRequestUninstall("pos.uninstallRequest"),
    PosRequestInstall("pos.installRequest"),
    PosRelocationList("pos.relocationList"),
    PosSparePartsList("pos.sparePartsList"),
    PosRepairList("pos.repairList"),
    PosRequestRepair("pos.repairRequest"),
    PriceCut("priceCut"),
    Pricing("pricing"),
    /**
     * Logs under "assortment." even though the constant name begins with Pricing.
     */
    PricingBonusOrdering("assortment.bonusProductionOrdering"),
    PreOrder("assortment.preOrder"),
    ProductFilterFragment("assortment.productFilterPage"),
    ProductFilterLevelSettings("assortment.productFilter.levelSettingsFragment"),
    OrderProductDetails("assortment.product.details"),
    OrderTotal("assortment.orderTotal"),
    OrderTotalSignature("assortment.orderTotal.orderSignature"),
    OrderTotalJournalTemplates("assortment.orderTotal.journalTemplates"),
    PreOrderTotal("assortment.preOrderTotal"),
    OrderingPager("assortment.pager"),
    Questionnaire("questionnaireList"),
    QuestionnairePager("questionnairePager"),
    /**
     * Extends the pager's string with ".page" for page selection.
     */
    QuestionnairePagerPageSelected("questionnairePager.page"),


    TasksForOutlet("tasksForOutlet"),

    // Task
    OutletTaskCreate("outletCreateTask"),
    /**
     * Outlet task constants use single camelCase strings with no dotted path.
     */
    OutletTaskEdit("outletEditTask"),
    OutletTaskView("outletViewTask"),
    OutletTaskRecovery("outletRecoveryTask"),
    /**
     * Task create, edit and view pages share the "taskCreateEditView." prefix. Nesting reaches
     * four segments at the objects selection page two lines down.
     */
    TaskCreateEditViewPageRequisite("taskCreateEditView.pageRequisite"),
    TaskCreateEditViewPageRequisiteObjectsGroups("taskCreateEditView.pageRequisite.objectsGroups"),
    TaskCreateEditViewPageRequisiteObjectsGroupsObjectsSelection("taskCreateEditView.pageRequisite.objectsGroups.objectsSelection"),
    TaskCreateEditViewPageSubjectsTypes("taskCreateEditView.pageSubjectsTypes"),
    TaskCreateEditViewPageSubjectsTypesGeography("taskCreateEditView.pageSubjectsTypes.geography"),
    TaskCreateEditViewPageSubjectsTypesOrgStructure("taskCreateEditView.pageSubjectsTypes.orgStructure"),
    TaskCreateEditViewPageSubjectsTypesSubjects("taskCreateEditView.pageSubjectsTypes.subjects"),
    TaskCreateEditViewPageUserTypes("taskCreateEditView.pageUserTypes"),
    TaskCreateEditViewPageActivityTypes("taskCreateEditView.pageActivityTypes"),

    DebtsMLList("debtsMLList"),
    Presentation("presentation"),
    AltClassification("altClassification"),

    AltClassificationDetails("altClassificationDetails"),
    PromoActivityList("promoActivityList"),
    /**
     * Logs under "sync.", while ContentManager below logs under "content.".
     */
    ContentTask("sync.content"),
    ContentManager("content.manager"),
    /**
     * Bare "sync" is the parent of the sync.* strings that follow, through SyncUpdateChecker.
     * SyncFormSync and MainboardSync use "sync.syncForm" and "mainboard.sync" elsewhere in the
     * enum.
     */
    Sync("sync"),
    SyncScheduler("sync.scheduler"),
    SyncTask("sync.task"),
    SyncManager("sync.manager"),
    SyncExport("sync.export"),
    SyncImport("sync.import"),
    SyncSync("sync.sync"),
    SyncTelemetry("sync.telemetry"),
    SyncUpdateLoader("sync.updateLoader"),
    SyncUpdateChecker("sync.updateChecker"),
    /**
     * Database manager strings use the all-lowercase "dbmanager", with one action segment per
     * operation in the constants below.
     */
    DbManager("dbmanager"),
    DbManagerAdd("dbmanager.add"),
    DbManagerDelete("dbmanager.delete"),
    DbManagerCompact("dbmanager.compact"),
    DbManagerCopy("dbmanager.copy"),
    DbManagerShare("dbmanager.share"),
    DbManagerRefresh("dbmanager.refresh"),
    DbManagerUpload("dbmanager.upload"),
    DbManagerLoad("dbmanager.load"),

    //settings module
    SettingsBoard("settingsBoard"),
    /**
     * Carries the bare "settings" that the following settings.* strings extend, while
     * SettingsBoard uses "settingsBoard".
     */
    SettingsSwitchActivity("settings"),
    SettingsOutlets("settings.outlets"),
    SettingsVisits("settings.visits"),
    SettingsDocuments("settings.documents"),
    SettingsProduction("settings.production"),
    SettingsSynchronization("settings.synchronization"),
    SettingsGPS("settings.gps"),
    SettingsCamera("settings.camera"),
    SettingsPrint("settings.print"),
    SettingsCashReg("settings.cashreg"),
    SettingsGoogleAnalitics("settings.googleAnalitics"),
    SettingsOutletRequisites("settings.outletRequisites"),
    SettingsScanning("settings.scanning"),
    //Directories module
    Directories("formDirectories"),
    /**
     * Directory screens log under "directories." with a "form" prefix on the screen segment.
     * Directories itself uses "formDirectories".
     */
    PriceList("directories.formPriceList"),
    Upl("directories.formUPL"),
    DirectoriesRouteList("directories.formRouteList"),
    DirectoriesOutletMapSelector("directories.formOutletMapSelector"),
    DirectoriesOutlets("directories.formOutlets"),
    DailyPlansTypes("directories.formDailyPlans"),
    DailyPlansTypesOutlets("directories.formDailyPlans.outlets"),
    /**
     * The string segment is "topProducts", not "UPL" as in the constant name.
     */
    DailyPlansTypesUPL("directories.formDailyPlans.topProducts"),
    SalesPlansList("directories.formSalesPlans"),
    Warehouse("directories.formWarehouse"),
    DebtsList("directories.formDebtsList"),
    //my route form events
    TodaysRoute("todaysRoute"),
    /**
     * These route filters mirror the territory filters below, but under the "todaysRoute." prefix.
     */
    TodaysRouteFormFilters("todaysRoute.formFilters"),
    TodaysRouteClassificationFilters("todaysRoute.classification.filters"),
    TodaysRouteTerritoriesFilters("todaysRoute.territories.filters"),
    TodaysRouteCustomFilters("todaysRoute.custom.filters"),
    TodaysRouteFavoriteFilters("todaysRoute.favorites.filters"),
    TodaysRouteNetworksFilters("todaysRoute.networks.filters"),
    TodaysRouteSegmentsFilters("todaysRoute.segments.filters"),

    //territory form events
    Territory("formTerritory"),
    /**
     * Has no "territory." prefix, unlike the other constants under the territory heading.
     */
    SupervisorTerritory("supervisorTerritory"),
    TerritoryFormFilters("territory.formFilters"),
    TerritoryGeographyFilters("territory.geography.filters"),
    TerritoryClassificationFilters("territory.classification.filters"),
    TerritoryTerritoriesFilters("territory.territories.filters"),
    TerritoryCustomFilters("territory.custom.filters"),
    TerritoryFavoriteFilters("territory.favorites.filters"),
    TerritorySubordinatesTerritoriesFilters("territory.subordinatesTerritories.filters"),
    TerritorySubordinatesRoutesFilters("territory.subordinatesRoutes.filters"),
    TerritoryNetworkTypesFilters("territory.networkTypes.filters"),
    TerritoryNetworksFilters("territory.networks.filters"),
    TerritorySegmentsFilters("territory.segments.filters"),
    TerritoryFormatsFilters("territory.formats.filters"),
    TerritoryStatusFilters("territory.status.filters"),
    TerritoryExternalFormatsFilters("territory.externalFormats.filters"),
    TerritoryMapFilters("territory.map.filters"),
    TerritoryCustomFieldFilters("territory.customField.filters"),

    //Edit outlet from Requests
    RequestsListEditOutlet("registerOfRequests"),
    /**
     * Synced and unsynced request registers get separate single-segment strings.
     */
    SynchRequestsListEditOutlet("synchRegisterOfRequests"),
    UnsynchRequestsListEditOutlet("unsynchRegisterOfRequests"),
    RequestCreateOutlet("requestCreateOutlet"),
    RequestEditOutlet("requestEditOutlet"),
    RequestCreateContragent("requestCreateContragent"),
    RequestEditContragent("requestEditContragent"),
    RequestDeleteOutlet("requestDeleteOutlet"),
    RequestQuestioraireList("requestQuestionnaireList"),
    CustomFields("customFields"),

    // task dictionary
    TaskDictionary("taskDictionary"),
    TaskDictionaryTasks("taskDictionary.tasks"),
    TaskDictionaryOutlets("taskDictionary.outlets"),
    /**
     * Task dictionary details log under "task." rather than "taskDictionary.".
     */
    TaskDictionaryDetails("task.details"),
    TaskDictionaryDetailsBoundUserTypes("task.details.boundUserTypes"),
    TaskJournal("taskJournal"),

    QuestionnairesForMerch("questionnairesForMerchList"),
    InformationCatalogs("informationCatalogs"),
    Information("information"),
    InformationDetail("information.detail"),

    UploadOrders("uploadOrders"),
    CashRegister("cashRegister"),
    VanSelling("vanSelling"),
    VanSellingRequests("vanSelling.requests"),
    VanSellingDocuments("vanSelling.documents"),
    VanSellingRemainder("vanSelling.remainder"),
    /**
     * The request creation form nests under "vanSelling.requests".
     */
    VanSellingCreateRequest("vanSelling.requests.createForm"),
    VanSellingDocumentsDetail("vanSelling.documents.detail"),

    GoogleMap("formGoogleMap"),

    CameraScreen("camera"),
    WebMapsModule("webMapsModule"),
    Calendar("calendar"),
    WebReports("webReports"),

    //repair events
    RequestRepairsList("requestRepairsList"),
    /**
     * Repair detail tabs each add one segment to "requestRepairDetails".
     */
    RequestRepairDetails("requestRepairDetails"),
    RequestRepairDetailsDocument("requestRepairDetails.document"),
    RequestRepairDetailsEquipment("requestRepairDetails.equipment"),
    RequestRepairDetailsPlacing("requestRepairDetails.placing"),

    //supervisor Events
    EditEvent("createEditEvent"),
    /**
     * Employee selection logs under the create/edit event path, although the constant name
     * mentions OrgStructure.
     */
    EventByOrgStructure("createEditEvent.selectEmployees"),
    EditEventItems("createEditEvent.eventItems"),
    EditEventItemsAddOutlets("createEditEvent.eventItems.addOutlets"),
    EditEventItemsAddAttendees("createEditEvent.eventItems.addAttendees"),
    /**
     * Event item lists log under "eventItems." without the "createEditEvent." prefix that the add
     * actions above use.
     */
    EditEventItemsOutletsList("eventItems.outletsList"),
    EditEventItemsAttendeesList("eventItems.attendeesList"),
    Attendees("eventItems.attendeesList.viewAttendee"),
    OutletsForVisit("outletsForVisit"),
    EditEventItemsWarehouses("eventItems.warehouses"),

    /**
     * The three audit editors use separate single-segment strings.
     */
    EditEventAuditTA("editEventAuditTA"),
    EditEventAuditTerritory("editEventAuditTerritory"),
    EditEventAuditAnother("editEventAuditAnother"),

    EventInfo("eventInfo"),
    /**
     * The copy, edit, delete and execution actions each add one segment to "eventInfo".
     */
    EventInfoCopy("eventInfo.copy"),
    EventInfoEdit("eventInfo.edit"),
    EventInfoDelete("eventInfo.delete"),
    EventInfoExecution("eventInfo.execution"),
    EventExecute("eventExecute"),
    /**
     * Event execution sections run from here through EventVisitPhoto, all prefixed
     * "eventExecute.".
     */
    Investment("eventExecute.investment"),
    DistributionSupervisor("eventExecute.distribution"),
    EventTasksList("eventExecute.eventTasksList"),
    PresentationSupervisor("eventExecute.presentation"),
    PresentationContent("eventExecute.presentation.content"),
    QuestionnaireList("eventExecute.questionnaireList"),
    InventorizationWarehouse("eventExecute.warehouseInventorization"),
    /**
     * This is the deepest execution string. Its last segment equals BluetoothLEScanCodes's whole
     * string.
     */
    InventoriWarehouseBluetoothLEScanCodes("eventExecute.warehouseInventorization.formBluetoothScanCodes"),
    InventorizationWarehouseDetails("eventExecute.warehouseInventorization.details"),
    InventorizationWarehouseDetailsDelete("eventExecute.warehouseInventorization.details.deleteEquipment"),
    /**
     * The Edit constant logs the ".create" segment.
     */
    InventorizationWarehouseEdit("eventExecute.warehouseInventorization.create"),
    OutletInventorization("eventExecute.outletInventorization"),
    PosListSupervisor("eventExecute.posList"),
    WarehousePosRepairs("eventExecute.warehousePosRepairs"),
    EventVisitPhoto("eventExecute.photo"),

    SupervisorVisit("supervisorVisit"),
    SupervisorMerchAudit("supervisorMerchAudit"),
    SupervisorTerritoryAudit("supervisorTerritoryAudit"),
    SupervisorAnotherEvents("supervisorAnotherEvents"),
    SupervisorVisitFormParams("supervisorVisit.formParameters"),

    //gps tracker
    GPS("gps"),

    /**
     * Shares its constant name with Activity.Crash, so code that statically imports both enums
     * must qualify this name.
     */
    Crash("issue.crash"),

    /**
     * No other constant in this enum uses the "filters." prefix.
     */
    FiltersReset("filters.filterReset"),

    TimeInfo("time.info"),

    //Image Recognition Module
    ImgSessionUpdateProcessState("ImgSession.updateProcessState"),
    /**
     * Both image recognition service events log under "FastSync." rather than under a name tied to
     * the constant.
     */
    ImageRecognitionSessionsServiceSendData("FastSync.sendData"),
    ImageRecognitionSessionsServiceGetResponse("FastSync.getResponses"),
    ImageRecognitionApiCall("ImageRecognitionApiCall.processPackage"),
    ImageRecognitionPushReceived("ImageRecognition.pushReceived"),
    /**
     * Logs under "content.", although it is listed in the image recognition block.
     */
    EditPhotoTypesAndComment("content.editPhotoTypesAndComment"),

    //image recognition sdk
    CheckQuality("CheckQuality"),
    /**
     * These SDK strings equal their constant names exactly, as CheckQuality's does.
     */
    ProcessImageQualityResult("ProcessImageQualityResult"),
    ProcessRecognitionResult("ProcessRecognitionResult"),
    SendSessionsForDeduplication("SendSessionsForDeduplication"),
    ProcessDeduplicationResult("ProcessDeduplicationResult"),

    // events for IR debug. 'IrApp' prefix is an abbreviation from 'Image recognition application'
    IrAppLoadModels("IrApp.LoadModels"),
    /**
     * IrApp debug strings keep the IrApp prefix and use a capitalised second segment.
     */
    IrAppCheckQuality("IrApp.CheckQuality"),
    IrAppRecognition("IrApp.Recognition"),
    IrAppDeduplication("IrApp.Deduplication"),
    IrAppLogAnother("IrApp.LogAnother"),
    IrAppResponsesScripts("IrApp.ResponsesScripts"),
    IrAppCopyResponsesToTmp("IrApp.CopyResponsesToTmp"),

    /**
     * Promo strings start with a capital letter, unlike most strings in this enum.
     */
    PromoEasyPricing("Promo.EasyPricing"),
    PromoOrdering("Promo.Ordering"),

    /**
     * The last constant ends with the semicolon. A new constant must go before it with a trailing
     * comma, or the semicolon must move to the new last constant.
     */
    AiSrCameraAppResults("AiSrCameraAppResults");

    /**
     * Assigned only in the constructor and never reassigned in this enum.
     */
    private String mEventName;

    /**
     * Runs once per constant when the enum class is initialised.
     */
    private Event(String aEventName) {
        mEventName = aEventName;
    }

    /**
     * Returns the logged string. name() would give the Java identifier instead, such as "Login"
     * rather than "login.loginForm".
     */
    public String getEventName() {
        return mEventName;
    }
}
