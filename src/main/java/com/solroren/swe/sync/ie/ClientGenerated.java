package com.solroren.swe.sync.ie;
import com.solroren.swe.sync.utils.Version;

/**
 * Generated constants for the client: database and schema versions, the list of tables to export,
 * and per-language label tables. The suffix on each label table (uz, ru, uk, en and so on) names
 * its language.
 */
public class ClientGenerated {

    /**
     * This starts out null; nothing shown here assigns it. Code that reads it before one of the
     * language tables below is stored in it gets null, not an empty array.
     */
    private static String[] localeStrings;

    //Versions
    /** Client DB version */
    public static final int mClientDbVersion = 108;
    /** DB version required by the app */
    public static final int mRequiredDbVersion = 1008459753;
    /** Schema version */
    public static final String mSchemaVersion = "1155f.14713";
    /** Application version */
    public static final Version mAppVersion = new Version(2, 77, 7, 14713);
    /** Version of Builder part */
    public static final Version mBuilderVersion = new Version(1, 36);

    /** List of tables that should be exported */
    public static final String[] tablesToExport =
            {
                    "tblBuildingByOrganization",
                    "tblBuildingPhotos",
                    "tblBuildings",
                    "tblConcreteBuildingStages",
                    "tblConcreteBuildingStagesPhotos",
                    "tblContent",
                    "tblCutPriceInfo",
                    "tblDailyPlanForMerchandiser",
                    "tblDecisionMakers",
                    "tblDeliveryReports",
                    "tblEventExecutionSessionH",
                    "tblEventRecurrences",
                    "tblEvents",
                    "tblEventSessionGPS",
                    "tblImgRecognitionLogs",
                    "tblImgRecognitionSessions",
                    "tblInformationViewedHistory",
                    "tblMerchCoordinates",
                    "tblMobileDbManagerEvents",
                    "tblMobileModuleOrderFinishing",
                    "tblMobileModuleUser",
                    "tblMobileModuleUserDailyRoutes",
                    "tblMobileModuleUserTimeTrack",
                    "tblMobileSyncImportInfo",
                    "tblMSPhotosS",
                    "tblOrganizationDepartments",
                    "tblOrganizationEmployees",
                    "tblOrganizationEmployeesPhotos",
                    "tblOrganizations",
                    "tblOutletCardGPS",
                    "tblOutletCardH",
                    "tblOutletCardScanCode",
                    "tblOutletContacts",
                    "tblOutletCoordinates",
                    "tblOutletCreateEditRequest",
                    "tblOutletCreateRequest",
                    "tblOutletDeleteRequest",
                    "tblOutletEditRequest",
                    "tblOutletImagesS",
                    "tblOutletOrderHTmpl",
                    "tblOutletOrderPrintH",
                    "tblOutletOrdersDeleted",
                    "tblOutletOrderTAXNumber",
                    "tblOutletPOS",
                    "tblOutletRequestActivityTypeDeliveryTypeLinks",
                    "tblOutletRoutes",
                    "tblOutletRoutesSvm",
                    "tblOutlets",
                    "tblOutletTaskCompletion",
                    "tblOutletTaskTemplates",
                    "tblParentCompanyCreateEditRequest",
                    "tblPayments",
                    "tblPaymentsDeleted",
                    "tblPersonalTaskCompletion",
                    "tblPersonalTasks",
                    "tblPOS",
                    "tblPOSInventoryItems",
                    "tblPOSInventoryPeriodsByOutlets",
                    "tblPOSRepairs",
                    "tblPOSRequestForDeinstall",
                    "tblPOSRequestForInstall",
                    "tblPOSRequestForMovement",
                    "tblProductStocks",
                    "tblProjects",
                    "tblPROutletContracts",
                    "tblQuestionnaireResponse",
                    "tblTasks",
                    "tblTasksByDestination",
                    "tblTasksCompletion",
                    "tblTraxSessions",
                    "tblVisits",
                    "tblWarehouseOrderRequestH",
            };


    /**
     * Every language table holds exactly 15 entries in one shared order, so the same index gives
     * the same label in any language. Adding, removing or reordering an entry means doing the same
     * in every table; otherwise a lookup returns the wrong label or runs past the end of a shorter
     * table.
     */
    private static final String[] localeStrings_uz = {
            "Barcha kanallar tt",
            "TT ning barcha guruhlari",
            "Hammasi tt",
            "TTning barcha segmentlari",
            "Hamma",
            "Barcha turdagi tt",
            "Barcha markalar",
            "Barcha jihozlar",
            "Barcha mahsulotlar",
            "Barcha turdagi mahsulotlar",
            "Hamma",
            "Barcha omborxonalar",
            "Barcha turlar",
            "Boshqa tt",
            "TT mavjud",
    };

    /**
     * Positions 4 and 10 both hold the bare word for "All" here and in every other table. Keep
     * both entries: removing one as a duplicate would shift every later index by one.
     */
    private static final String[] localeStrings_ru = {
            "Все каналы ТТ",
            "Все группы ТТ",
            "Все ТТ",
            "Все сегменты ТТ",
            "Все",
            "Все типы ТТ",
            "Все бренды",
            "Все оборудование",
            "Вся продукция",
            "Все типы продукции",
            "Все",
            "Все склады",
            "Все типы",
            "Другие ТТ",
            "ТТ доступна",
    };

    private static final String[] localeStrings_uk = {
            "Всі канали ТТ",
            "Всі групи ТТ",
            "Всі ТТ",
            "Всі сегменти ТТ",
            "Всі",
            "Всі типи ТТ",
            "Всі бренди",
            "Все обладнання",
            "Вся продукція",
            "Всі типи продукції",
            "Всі",
            "Всі склади",
            "Всі типи",
            "Інші ТТ",
            "ТТ доступна",
    };

    /**
     * Index map, read from this English table: 0 outlet channels, 1 outlet groups, 2 outlets, 3
     * outlet segments, 4 "All", 5 outlet types, 6 brands, 7 equipment, 8 products, 9 product
     * types, 10 "All", 11 warehouses, 12 types, 13 other outlets, 14 outlet is accessible. Every
     * other language table is read by the same index.
     */
    private static final String[] localeStrings_en = {
            "All outlet channels",
            "All outlet groups",
            "All Outlets",
            "All outlet segments",
            "All",
            "All outlet types",
            "All brands",
            "All equipments",
            "All products",
            "All product types",
            "All",
            "All warehouses",
            "All types",
            "Other Outlets",
            "Outlet is accessible",
    };

    private static final String[] localeStrings_ka = {
            "ყველა საშუალების არხები",
            "ყველა წერტილების ჯგუფები",
            "ყველა კონტრაგენტი",
            "ყველა საშუალების სეგმენტების",
            "ყველა",
            "ყველა საშუალების ტიპის",
            "ყველა ბრენდები",
            "ყველა აღჭურვილობა",
            "ყველა ნომენკლატურა",
            "ყველა ტიპის ნომენკლატურა",
            "ყველა",
            "ყველა საწყობი",
            "ყველა ტიპი",
            "მარშრუტის გარეშე ობიექტები",
            "კონტრაგენტი ხელმისაწვდომია",
    };

    private static final String[] localeStrings_fr = {
            "Tous les canaux de PDV",
            "Tous les groupes de PDV",
            "Toutes les pharmacies",
            "Tous les segments de PDV",
            "Toute",
            "Tous les types de PDV",
            "All brands",
            "Tous les équipements",
            "Tous les produits",
            "Tous les types de produits",
            "Toute",
            "Tous les entrepôts",
            "Tous les types",
            "Autres pharmacies",
            "PDV est accessible",
    };

    private static final String[] localeStrings_ro = {
            "All outlet channels",
            "All outlet groups",
            "Toate farmaciile",
            "All outlet segments",
            "All",
            "All outlet types",
            "All brands",
            "All equipments",
            "All products",
            "All product types",
            "All",
            "All warehouses",
            "All types",
            "Alte farmacii",
            "Outlet is accessible",
    };

    private static final String[] localeStrings_cs = {
            "Všechny kanály provozoven",
            "Všechny skupiny provozoven",
            "Všechny obchody",
            "Všechny segmenty provozoven",
            "Vše",
            "Všechny typy provozoven",
            "Všechny značky",
            "Veškeré vybavení",
            "Všechny produkty",
            "Všechny typy produktů",
            "Vše",
            "Všechny sklady",
            "Všechny typy",
            "Ostatní provozovny",
            "Provozovna je dostupná",
    };

    /**
     * This table has the same text as the English one, entry for entry, but it is a separate
     * array. A change to the English wording does not reach it, so it has to be edited on its own.
     */
    private static final String[] localeStrings_sk = {
            "All outlet channels",
            "All outlet groups",
            "All Outlets",
            "All outlet segments",
            "All",
            "All outlet types",
            "All brands",
            "All equipments",
            "All products",
            "All product types",
            "All",
            "All warehouses",
            "All types",
            "Other Outlets",
            "Outlet is accessible",
    };

    /**
     * A mix of local and English text still takes the same 15 positions. Only the text of an entry
     * changes, never its index.
     */
    private static final String[] localeStrings_hu = {
            "All outlet channels",
            "All outlet groups",
            "Minden vevő",
            "All outlet segments",
            "All",
            "All outlet types",
            "All brands",
            "All equipments",
            "All products",
            "All product types",
            "All",
            "All warehouses",
            "All types",
            "Other vevők",
            "Outlet is accessible",
    };

    private static final String[] localeStrings_bg = {
            "Всички канали на търговските обекти",
            "Всички групи търговски обекти",
            "Всички търговски обекти",
            "Всички сегменти на търговските обекти",
            "Всички",
            "Всички типове търговски обекти",
            "Всички брандове",
            "Всички оборудвания",
            "Всички продукти",
            "Всички типове продукти",
            "Всички",
            "Всички складове",
            "Всички типове",
            "Други търговски обекти",
            "Обекта е достъпен",
    };

}
