/*
 * Prepares the local SQLite data for an upload and copies the rows that are due into tables of a
 * database attached as exp. execExport selects the label table, runs mobilePrepare to clean up,
 * purge drafts and stamp versions in main, then writes preference defaults. For each group bit in
 * its groups argument it flags main rows at version curVersion()+1, creates the matching exp
 * tables and fills them, dropping any table whose insert returns 0. A final pass over
 * tablesToExport re-flags modified rows, and modifiedTables decides which rows qualify.
 * cleanupTables deletes all rows of the synchronised tables, or only the SyncStatus 0 rows for
 * some of them; SyncFlags holds the group bits and their masks.
 */
package com.solroren.swe.sync.ie;

import android.content.Context;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.swe.sync.utils.ProgressTreeBase;
import com.solroren.swe.sync.utils.Version;

import java.util.HashSet;

/**
 * Generated constants for the client: database and schema versions, the list of tables to export,
 * and per-language label tables. The suffix on each label table (uz, ru, uk, en and so on) names
 * its language. Also the generated statements of an export (mobilePrepare, execExport), the
 * cleanup of the synced tables, the sync flags and the RPC names.
 */
public class ClientGenerated {

    /**
     * The label table currently selected, shared by all calls because it is static.
     * initLocaleStrings stores a reference to one of the arrays below, and each getter reads a
     * fixed index from it. It stays null until a call sees one of the listed language codes.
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
     * Uzbek labels, selected when the locale code is 'uz'. Every language array lists the same
     * fifteen labels in the same order, because the getters address them by position 0 to 14.
     * Inserting or removing an entry in any array shifts every later getter to the wrong text for
     * that language.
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
     * Russian labels for code 'ru'. In every table, positions 4 and 10 hold the same word. As a
     * result, getLocaleString_strAllOutletStatuses and getLocaleString_strAllUnits return
     * identical text in each language.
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

    /**
     * Ukrainian labels for code 'uk'. Position 14 reads exactly as in the Russian table, so
     * getLocaleString_strOutletAccessible gives the same text for 'ru' and 'uk'.
     */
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
     * English labels for code 'en'. The 'sk' table below repeats these fifteen strings unchanged.
     * The 'ro' and 'hu' tables use the same strings at every position except 2 and 13.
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

    /**
     * Georgian labels for code 'ka'. Like the Cyrillic tables, these are non-ASCII string
     * literals, so the source must be compiled with an encoding that keeps them intact, such as
     * UTF-8.
     */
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

    /**
     * French labels for code 'fr'. Position 6 holds English text. The getters index the chosen
     * array directly and never look in another table, so that entry is returned as written.
     */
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

    /**
     * Romanian table for code 'ro'. Positions 2 and 13 are Romanian, and the other thirteen
     * entries match the English table word for word.
     */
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

    /**
     * Czech labels for code 'cs'. The field is final, so initLocaleStrings can point localeStrings
     * at this array but cannot replace the array with another one.
     */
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
     * Slovak table for code 'sk'. Its fifteen entries are identical to the English table, so 'sk'
     * and 'en' produce the same labels.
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
     * Hungarian table for code 'hu'. Positions 2 and 13 contain Hungarian words, and the remaining
     * positions are the English strings.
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

    /**
     * Bulgarian labels for code 'bg'. The switch in initLocaleStrings has eleven cases, one for
     * each of the eleven arrays. Adding a language therefore needs both a new array and a new
     * case.
     */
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

    /**
     * Statements run strictly in the order written. Several later steps read rows that earlier steps
     * delete or flag, so reordering them changes what gets removed or stamped.
     */
    // Clears the export (_E) tables, fixes stocks and drafts and re-stamps versions, reporting progress per step.
    private static void mobilePrepare(ISQLiteDatabase tx, ProgressTreeBase node) {
        //region TEMP STOCK
        tx.execBatch(//fix tblProductStocks
                "" +
                        "replace into tblProductStocks(W_Id, Product_Id, Stock, Required, Inistock, StartingStock, SyncStatus) select" +
                        " w_id, product_id, sum(stock), max(Required), max(Inistock), max(StartingStock), 1 from" +
                        " (select distinct s.w_id, s.product_id, s.stock, s.Required, s.Inistock, s.StartingStock" +
                        " from tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d, tblProductStocks s" +
                        " where h.edit=1 and h.w_id=w.w_id and w.stockAccounting!=0 and h.orderNo=d.orderNo and h.w_id=s.w_id and d.product_id=s.product_id" +
                        " union all select h.w_id, d.product_id, case when d.edit=0 then -(d.product_qty+d.isReturnable) else (d.product_qty+d.isReturnable) end, null, null, null" +
                        " from tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d" +
                        " where h.edit=1 and h.w_id=w.w_id and w.stockAccounting!=0 and h.orderNo=d.orderNo" +
                        " ) x group by w_id, product_id");
        // The REPLACE above recomputes tblProductStocks for each (warehouse, product) that appears
        // in an edited order header (h.edit=1) whose warehouse has stockAccounting!=0. It unions
        // the current stock row with one delta per order line: minus product_qty+isReturnable when
        // the line's edit is 0, plus it otherwise. DISTINCT makes a stock row count once even when
        // several lines join it. It then sums per pair, keeps the max of Required, Inistock and
        // StartingStock, and sets SyncStatus 1. Example: stock 10, an edit=0 line of 3 and an
        // edit=1 line of 2 give 9.
        node.addProgress(0.7936507936507936);

        // Progress is added in steps of one fixed size, always outside the conditional blocks, so
        // the number of steps does not depend on the data. The warehouse request _E tables are
        // cleared detail first, then header. The other _E detail/header pairs below follow the
        // same D-before-H order.
        tx.execBatch("delete from tblWarehouseOrderRequestD_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblWarehouseOrderRequestH_E");
        node.addProgress(0.7936507936507936);

        // The next update runs inside an enableVersion(0, …) / enableVersion(1) bracket whose
        // argument is the negated value of curVersion()+1. Example: with curVersion() at 41 the
        // argument is -42. Any statement moved into or out of this bracket runs under a different
        // enableVersion setting.
        tx.execBatch("select enableVersion(0, -(curVersion()+1))");
        node.addProgress(0.7936507936507936);
        // Warehouse order requests with status 9 get syncStatus 0. The execExport final pass
        // touches only isModified rows, and cleanupTables deletes tblWarehouseOrderRequestH rows
        // with SyncStatus=0, so these rows become candidates for that cleanup.
        tx.execBatch("update tblWarehouseOrderRequestH set syncStatus=0 where status=9");
        node.addProgress(0.7936507936507936);
        tx.execBatch("select enableVersion(1)");
        node.addProgress(0.7936507936507936);

        // The analog-product _E rows are cleared before the main order rows are trimmed. The two
        // deletes that follow depend on each other and must stay in their current order.
        tx.execBatch("delete from tblOutletOrderDAnalog_E");
        node.addProgress(0.7936507936507936);
        // Edited order lines (edit=1) are removed first. This lets the header delete that follows
        // also catch headers that are left with no lines, because its subquery lists only OrderNo
        // values still present in tblOutletOrderD. Example: a header whose only line had edit=1
        // has no OrderNo left after this step, so it is removed next.
        tx.execBatch("delete from tblOutletOrderD where edit=1");
        node.addProgress(0.7936507936507936);

        // A header is deleted when its own edit is non-zero or when it has no remaining detail
        // line. GROUP BY in the subquery only lists each OrderNo once. If tblOutletOrderD is
        // empty, every header fails the NOT IN test and the table is emptied.
        tx.execBatch("delete from tblOutletOrderH where edit!=0 or OrderNo not in (select OrderNo from tblOutletOrderD group by OrderNo)");
        node.addProgress(0.7936507936507936);
        // Custom fields follow the header rule: any row with a non-zero edit is deleted.
        tx.execBatch("delete from tblOutletOrderHCustomField where edit!=0");
        node.addProgress(0.7936507936507936);

        // Edited distribution rows are dropped only when edit=1, like the order lines. Rows with
        // other non-zero edit values are kept, which differs from the header rule above that
        // removes any edit!=0.
        tx.execBatch("delete from tblOutletDistribution where edit=1");
        node.addProgress(0.7936507936507936);
        // The estimate-order _E table is cleared outright. It has no edit filter, unlike the main
        // tables around it.
        tx.execBatch("delete from tblOutletEstimateOrder_E");
        node.addProgress(0.7936507936507936);

        // Facing rows follow the distribution rule: only edit=1 rows are deleted.
        tx.execBatch("delete from tblOutletFacing where edit=1");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletRecommendData_E");
        node.addProgress(0.7936507936507936);
        // Only the scan-code _E table is cleared here. The scan-code rows themselves are
        // re-flagged near the end of this method.
        tx.execBatch("delete from tblOutletCardScanCode_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblProductExpirationDate_E");
        node.addProgress(0.7936507936507936);

        // Pre-order _E tables are cleared detail first, then header.
        tx.execBatch("delete from tblPreOrderD_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPreOrderH_E");
        node.addProgress(0.7936507936507936);

        // Before the edited copies (edit=1) of visit cards are deleted, each card with edit=0 that
        // shares an olcard_id with an edited copy is set to SyncStatus 1. If the two statements
        // were swapped, the subquery would find no edit=1 rows and no card would be flagged.
        tx.execBatch("update tblOutletCardH set SyncStatus=1 where olcard_id in(select olcard_id from tblOutletCardH where edit=1) and edit=0");
        node.addProgress(0.7936507936507936);
        // Only rows with edit=1 are removed. Cards with any other non-zero edit value stay in the
        // table.
        tx.execBatch("delete from tblOutletCardH where edit=1");
        node.addProgress(0.7936507936507936);
        // The KPI execution _E tables for cards and for supervisor sessions are cleared without a
        // condition.
        tx.execBatch("delete from tblPSKPIExecutionFact_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPSKPIExecutionSupervisorFact_E");
        node.addProgress(0.7936507936507936);
        //endregion

        //region TEMP QUESTIONNAIRE
        tx.execBatch("update tblQuestionnaireResponse set SyncStatus=1 where exists(select 1 from tmpQuestionnaireResponse where response_id=tblQuestionnaireResponse.response_id)");
        // Responses that have a row in tmpQuestionnaireResponse are flagged SyncStatus 1. The flag
        // is read from the tmp table's content, so the four deletes after this statement must not
        // move above it.
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tmpQuestionnaireResponse");
        node.addProgress(0.7936507936507936);
        // The other tmp response tables are cleared without a condition, whatever their rows refer
        // to.
        tx.execBatch("delete from tmpResponsesH");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tmpResponsesSingleD");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tmpResponsesTableD");
        node.addProgress(0.7936507936507936);

        // The response _E tables are emptied before the draft answers in the main tables are
        // purged below.
        tx.execBatch("delete from tblResponsesSingleD_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblResponsesTableD_E");
        node.addProgress(0.7936507936507936);

        // Single answers are deleted for draft responses (q.Draft non-zero) in two cases: the
        // visit card is synced and final (SyncStatus=1, Draft=0), or the event session has
        // SyncStatus=1. The same two-branch response list repeats in each statement down to the
        // update that clears Draft. That update must stay last, because once Draft is 0 these
        // subqueries select nothing.
        tx.execBatch("" +
                "\n" +
                "delete from tblResponsesSingleD \n" +
                "where response_id in(\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\tunion all\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        // Table-style answers follow the same rule. The list uses UNION ALL, so a response
        // reachable through both a visit and a session appears twice; IN treats the duplicate as a
        // single match.
        tx.execBatch("" +
                "\n" +
                "delete from tblResponsesTableD \n" +
                "where response_id in(\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\tunion all\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);

        // Content attached to those responses is found through tblContentByEntity. For entity
        // types 9 and 31, substr(EntityId,39,38) takes the 38 characters starting at position 39
        // and compares them with response_id. Example: for a 76-character EntityId, characters 39
        // to 76 are compared. tblContent goes first because the next statement deletes the link
        // rows this lookup reads.
        tx.execBatch("" +
                "\n" +
                "delete from tblContent \n" +
                "where ContentID in(\n" +
                "\tselect ContentID from tblContentByEntity where EntityTypeId=9\n" +
                "\t\tand substr(EntityId,39,38) in(\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\t\t\tunion all\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                "\t\t)\n" +
                "\tunion all\n" +
                "\tselect ContentID from tblContentByEntity where EntityTypeId=31\n" +
                "\t\tand substr(EntityId,39,38) in(\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\t\t\tunion all\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                "\t)\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        // The link rows are deleted by ContentID. Every link of an affected content item is
        // removed, including links of other entity types that point to the same content.
        tx.execBatch("" +
                "\n" +
                "delete from tblContentByEntity \n" +
                "where ContentID in(\n" +
                "\tselect ContentID from tblContentByEntity where EntityTypeId=9\n" +
                "\t\tand substr(EntityId,39,38) in(\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\t\t\tunion all\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                "\t\t)\n" +
                "\tunion all\n" +
                "\tselect ContentID from tblContentByEntity where EntityTypeId=31\n" +
                "\t\tand substr(EntityId,39,38) in(\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\t\t\tunion all\n" +
                "\t\t\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                "\t)\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);

        // Image recognition sessions of those responses are deleted by Response_Id while the
        // responses still carry their Draft flag.
        tx.execBatch("" +
                "\n" +
                "delete from tblImgRecognitionSessions where Response_Id in(\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\tunion all\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        // Email-service rows of the same responses are removed. This is the last cleanup that
        // depends on q.Draft.
        tx.execBatch("" +
                "\n" +
                "delete from tblResponsesEmailService \n" +
                "where response_id in(\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblOutletCardH v where q.Draft and v.OlCard_id=q.Visit_id and v.SyncStatus=1 and v.Draft=0\n" +
                "\tunion all\n" +
                "\tselect response_id from tblQuestionnaireResponse q, tblEventExecutionSessionH e where q.Draft and e.SessionId=q.SessionId and e.SyncStatus=1\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        // The same responses now become final: SyncStatus 1 and Draft 0. Visit_id must name a card
        // with SyncStatus=1 and Draft=0, or SessionId must name a session with SyncStatus=1.
        // Because Draft becomes 0 here, every cleanup above that filters on q.Draft has to run
        // earlier.
        tx.execBatch("" +
                "\n" +
                "update tblQuestionnaireResponse set SyncStatus=1, Draft=0\n" +
                "where Draft \n" +
                "\tand (Visit_id in(select OlCard_id from tblOutletCardH v where v.SyncStatus=1 and v.Draft=0)\n" +
                "\t\tor SessionId in(select SessionId from tblEventExecutionSessionH where SyncStatus=1)\n" +
                "\t)\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);

        // The check looks for one response flagged (SyncStatus&1)=1 whose BVisitId is missing from
        // tblVisits. Example: SyncStatus 3 gives 3&1=1 and qualifies; SyncStatus 2 gives 0 and
        // does not. Only the check uses the SyncStatus test. The four deletes inside remove every
        // response whose BVisitId has no visit, whatever its SyncStatus.
        if (ClientExtra.execScalarInt(tx, "select 1 cnt from tblQuestionnaireResponse where (SyncStatus&1)=1 and BVisitId is not null and not exists(select 1 from tblVisits where BVisitId=tblQuestionnaireResponse.BVisitId) limit 1") != 0) {
            // Answers are deleted before their headers and responses. Each subquery joins
            // tblQuestionnaireResponse, so deleting the responses first would empty the list these
            // deletes rely on. A LEFT JOIN with v.BVisitId is null selects responses whose
            // BVisitId finds no visit.
            tx.execBatch("" +
                    "\n" +
                    "delete from tblResponsesTableD \n" +
                    "where response_id in(\n" +
                    "\t\tselect q.response_id from tblQuestionnaireResponse q\n" +
                    "\t\tleft join tblVisits v on v.BVisitId=q.BVisitId\n" +
                    "\t\twhere q.BVisitId is not null and v.BVisitId is null\n" +
                    "\t)\n" +
                    "\t\t\t\t");
            // Single-value answers use the same orphan subquery as the table answers before them.
            tx.execBatch("" +
                    "\n" +
                    "delete from tblResponsesSingleD \n" +
                    "where response_id in(\n" +
                    "\t\tselect q.response_id from tblQuestionnaireResponse q\n" +
                    "\t\tleft join tblVisits v on v.BVisitId=q.BVisitId\n" +
                    "\t\twhere q.BVisitId is not null and v.BVisitId is null\n" +
                    "\t)\n" +
                    "\t\t\t\t");
            // tblResponsesH is deleted third, still before tblQuestionnaireResponse, for the same
            // reason.
            tx.execBatch("" +
                    "\n" +
                    "delete from tblResponsesH \n" +
                    "where response_id in(\n" +
                    "\t\tselect q.response_id from tblQuestionnaireResponse q\n" +
                    "\t\tleft join tblVisits v on v.BVisitId=q.BVisitId\n" +
                    "\t\twhere q.BVisitId is not null and v.BVisitId is null\n" +
                    "\t)\n" +
                    "\t\t\t\t");
            // The responses are deleted last. The subquery reads the table being deleted from and
            // gives the same set of ids that the three deletes above used.
            tx.execBatch("" +
                    "\n" +
                    "delete from tblQuestionnaireResponse \n" +
                    "where response_id in(\n" +
                    "\t\tselect q.response_id from tblQuestionnaireResponse q\n" +
                    "\t\tleft join tblVisits v on v.BVisitId=q.BVisitId\n" +
                    "\t\twhere q.BVisitId is not null and v.BVisitId is null\n" +
                    "\t)\n" +
                    "\t\t\t\t");
        }
        // Only one progress step is added for the whole orphan check, whether or not its deletes
        // ran.
        node.addProgress(0.7936507936507936);
        //endregion

        tx.execBatch("delete from tblPOS_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletPos_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletPosM_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblSessionOutletPOSM_E");
        node.addProgress(0.7936507936507936);
        // The POS repair _E table and its breakage-link _E table are cleared one after the other.
        // Neither statement reads the other table.
        tx.execBatch("delete from tblPOSRepairs_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPOSRepairsBreakagesLinks_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPOSInventoryItems_E");
        node.addProgress(0.7936507936507936);
        // Inventory results stored as -1 are rewritten as 255. exp.tblPOSInventoryItems declares
        // Result as tinyint, and 255 is the unsigned 8-bit value with the same bit pattern as -1.
        tx.execBatch("update tblPOSInventoryItems set Result=255 where Result=-1");
        node.addProgress(0.7936507936507936);
        // Warehouse inventory and POS request _E tables follow, again without conditions.
        tx.execBatch("delete from tblPOSWarehouseInventoryItems_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPOSRequestForDeinstall_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPOSRequestForInstall_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPOSRequestForMovement_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblLocalPOSOperations_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblCutPriceInfo_E");
        node.addProgress(0.7936507936507936);

        // The outlet, route, custom-field and outlet request _E tables are emptied next.
        tx.execBatch("delete from tblOutlets_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletRoutes_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletRoutesSVM_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletsCustomField_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletCreateRequest_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletDeleteRequest_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletEditRequest_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletRequestActivityTypeDeliveryTypeLinks_E");
        node.addProgress(0.7936507936507936);
        // For each of the six task-related tables, the _EE table is cleared right before the _E
        // table of the same name.
        tx.execBatch("delete from tblOutletTaskCompletion_EE");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskCompletion_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskMap_EE");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskMap_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplateBySubject_EE");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplateBySubject_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplates_EE");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplates_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplateSubjectTypes_EE");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplateSubjectTypes_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplateUserTypes_EE");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOutletTaskTemplateUserTypes_E");
        node.addProgress(0.7936507936507936);

        // The merchandiser daily plan _E table is cleared. Further down, the main
        // tblDailyPlanForMerchandiser rows get a missing OrgStructureID filled in.
        tx.execBatch("delete from tblDailyPlanForMerchandiser_E");
        node.addProgress(0.7936507936507936);

        tx.execBatch("delete from tblPROutletContracts_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblPRCancelInfo_E");
        node.addProgress(0.7936507936507936);
        // The content _E tables are emptied here. The main content tables are purged later, but
        // only when old drafts exist or preference -20000 calls for it.
        tx.execBatch("delete from tblContentByEntity_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblContentFilesByPhotoType_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblContentFiles_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblContent_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblContentFilesViewed_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblGenericFacingPlacesContentFile_E");
        node.addProgress(0.7936507936507936);
        // The building, organisation, project and task _E tables are cleared in sequence.
        tx.execBatch("delete from tblBuildingByOrganization_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblBuildings_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblConcreteBuildingStages_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDeliveryReports_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOrganizationDepartments_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOrganizationEmployees_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOrganizationNeeds_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblOrganizations_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblProjects_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblTasks_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblTasksByDestination_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblTasksCompletion_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblProductNeeds_E");
        node.addProgress(0.7936507936507936);
        // The visit, visit-employee and decision-maker _E tables are cleared.
        tx.execBatch("delete from tblVisits_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblVisitEmployees_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDecisionMakerByAltClassification_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDecisionMakerByOutlet_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDecisionMakers_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDecisionMakersCustomField_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDistributionD_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblDistributionH_E");
        node.addProgress(0.7936507936507936);
        // The event session detail _E table is cleared before its header _E table.
        // tblInvestmentBySession_E ends the list.
        tx.execBatch("delete from tblEventExecutionSessionD_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblEventExecutionSessionH_E");
        node.addProgress(0.7936507936507936);
        tx.execBatch("delete from tblInvestmentBySession_E");
        node.addProgress(0.7936507936507936);

        // Rows waiting to be sent (syncStatus&1 non-zero) that lack an OrgStructureID take the one
        // from tblMobileModuleUser. Example: syncStatus 9 gives 9&1 = 1 and qualifies; 2 gives 0
        // and is skipped. LIMIT 1 without ORDER BY picks any one row if there are several users.
        // With no user row, the subquery yields null and the column stays null.
        tx.execBatch("" +
                "update tblDailyPlanForMerchandiser " +
                "set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1) " +
                "where OrgStructureID is null and syncStatus&1");
        node.addProgress(0.7936507936507936);
        // The same fill is applied in turn to visit cards, order print headers, outlets and
        // payments. Each update stands alone and reads only tblMobileModuleUser.
        tx.execBatch("" +
                "update tblOutletCardH " +
                "set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1) " +
                "where OrgStructureID is null and syncStatus&1");
        node.addProgress(0.7936507936507936);
        tx.execBatch("" +
                "update tblOutletOrderPrintH " +
                "set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1) " +
                "where OrgStructureID is null and syncStatus&1");
        node.addProgress(0.7936507936507936);
        tx.execBatch("" +
                "update tblOutlets " +
                "set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1) " +
                "where OrgStructureID is null and syncStatus&1");
        node.addProgress(0.7936507936507936);
        tx.execBatch("" +
                "update tblPayments " +
                "set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1) " +
                "where OrgStructureID is null and syncStatus&1");
        node.addProgress(0.7936507936507936);
        // Responses get the fill only when Visit_Id, BVisitId and RequestID are all null. The
        // import-log trigger query further down counts only responses whose OrgStructureID is not
        // null, so this fill affects that check.
        tx.execBatch("" +
                "update tblQuestionnaireResponse " +
                "set OrgStructureID=(select OrgStructureID from tblMobileModuleUser limit 1) " +
                "where Visit_Id is null and BVisitId is null and RequestID is null and OrgStructureID is null and syncStatus&1");
        node.addProgress(0.7936507936507936);

        // Old drafts are purged only if at least one draft card is older than the retention
        // window. The window is the smaller of the SaveHistoryToMMDays and
        // NumberOfDaysTheDraftsAreStored options, with defaults of 14 and 40 when a row is
        // missing. Example: with neither option set, min(14,40) = 14, so a draft dated 15 days ago
        // qualifies and one dated 14 days ago does not. With options 30 and 20 the window is 20.
        // The expression is repeated verbatim in each delete below.
        if (ClientExtra.execScalarInt(tx, "" +
                "select 1 cnt from tblOutletCardH " +
                "where Draft " +
                "and date(OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day') limit 1") != 0) {
            // Measurement photos of those old drafts are deleted when syncStatus is non-zero; they
            // are found through tblMSPhotosD and the card. Photos with syncStatus 0 are left here.
            // cleanupTables is where tblMSPhotosS rows with SyncStatus=0 are deleted.
            tx.execBatch("" +
                    "delete from tblMSPhotosS " +
                    "where syncStatus!=0 " +
                    "and Photo_id in(select d.Photo_id from tblMSPhotosD d, tblOutletCardH c where d.OLCard_Id=c.OLCard_Id and c.Draft and date(c.OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day'))");
            // Recognition sessions are deleted before the responses, because they are found by
            // joining tblQuestionnaireResponse on Visit_Id. After the next statement removes those
            // responses, this join would match nothing.
            tx.execBatch("" +
                    "delete from tblImgRecognitionSessions " +
                    "where syncStatus!=0 " +
                    "and Response_Id in(select q.Response_Id from tblOutletCardH v, tblQuestionnaireResponse q where v.Draft and date(v.OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day') and v.OlCard_id=q.Visit_Id)");
            // Responses on old draft cards are deleted when their syncStatus is non-zero.
            tx.execBatch("" +
                    "delete from tblQuestionnaireResponse " +
                    "where syncStatus!=0 " +
                    "and Visit_Id in(select olCard_id from tblOutletCardH where Draft and date(OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day'))");
            // POS inventory items of old drafts are deleted without any syncStatus test, unlike
            // the statements around this one.
            tx.execBatch("" +
                    "delete from tblPOSInventoryItems " +
                    "where OlCard_id in(select olCard_id from tblOutletCardH where Draft and date(OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day'))");
            // Cut-price rows have no card id, so they are matched by a text key:
            // Ol_Id||'@'||date(Date) compared with ol_id||'@'||date(OLCardDate). Example: outlet
            // 17 with a cut-price row dated on the same day as an old draft card for outlet 17
            // produces the same text '17@' plus that day, so the row is deleted.
            tx.execBatch("" +
                    "delete from tblCutPriceInfo " +
                    "where syncStatus!=0 " +
                    "and Ol_Id||'@'||date(Date) in(select ol_id||'@'||date(OLCardDate) from tblOutletCardH where Draft and date(OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day'))");
            // Task templates are tied to old drafts through tblOutletTaskMap by outlet and day.
            // TaskTemplateId||'@'||date(CreationDate) must equal a mapped template id joined with
            // the card's day. A template created on a different day from the draft visit stays.
            tx.execBatch("" +
                    "delete from tblOutletTaskTemplates " +
                    "where syncStatus!=0 " +
                    "and TaskTemplateId||'@'||date(CreationDate) in(select m.TaskTemplateId||'@'||date(c.OLCardDate) from tblOutletTaskMap m, tblOutletCardH c where m.ol_id=c.ol_id and c.Draft and date(c.OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day'))");
            // Task completions are matched to old drafts by outlet and execution day, using the
            // same text key as the cut-price rows.
            tx.execBatch("" +
                    "delete from tblOutletTaskCompletion " +
                    "where syncStatus!=0 " +
                    "and ol_id||'@'||date(ExecutionDate) in(select ol_id||'@'||date(OLCardDate) from tblOutletCardH where Draft and date(OLCardDate)<date('now','localtime','-'||min(cast(ifnull((select Value from tblMobileModuleUserOptions where Code='SaveHistoryToMMDays'),14) as int),cast(ifnull((select Value from tblMobileModuleUserOptions where Code='NumberOfDaysTheDraftsAreStored'),40) as int))||' day'))");
            // Content is deleted when its link points to something already gone: type 9 to a
            // missing response, 10 to a missing template, 11 to a missing task, 12 to a missing
            // inventory item, and 19 or 20 to a card id absent from tblOutletCardH. Types 17 and
            // 18 are different: they are deleted when the card is any draft, not only an old one.
            // Every branch is limited to syncStatus!=0, and the statement depends on the deletes
            // above having run.
            tx.execBatch("" +
                    "\n" +
                    "delete from tblContent\n" +
                    "where syncStatus!=0 and ContentID in(\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=9 and substr(EntityId,39,38) not in(select Response_id from tblQuestionnaireResponse)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=10 and EntityId not in(select TaskTemplateId from tblOutletTaskTemplates)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=11 and EntityId not in(select TaskId from tblOutletTaskCompletion)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=12 and EntityId not in(select Inv_ID from tblPOSInventoryItems)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId in (17,18) and EntityId in (select OLCard_Id from tblOutletCardH where Draft)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId in (19,20) and substr(EntityId,0,instr(EntityId,'/')) not in (select OLCard_id from tblOutletCardH)\n" +
                    ")\n" +
                    "\t\t\t\t");
            // The link rows of deleted content are swept first, by the missing ContentID.
            tx.execBatch("delete from tblContentByEntity where not exists(select 1 from tblContent where ContentID=tblContentByEntity.ContentID)");
            // Files are removed when their ContentID no longer has a content row. This must follow
            // the content purge so that files of content removed just above are caught.
            tx.execBatch("delete from tblContentFiles where not exists(select 1 from tblContent where ContentID=tblContentFiles.ContentID)");
            // Photo-type rows are checked against tblContentFiles, so they depend on the file
            // sweep before them.
            tx.execBatch("delete from tblContentFilesByPhotoType where not exists(select 1 from tblContentFiles where ContentFileID=tblContentFilesByPhotoType.ContentFileID)");
            // Facing-place file rows are swept the same way. After this statement, none of these
            // four content tables holds a row whose parent was deleted in this block.
            tx.execBatch("delete from tblGenericFacingPlacesContentFile where not exists(select 1 from tblContentFiles where ContentFileID=tblGenericFacingPlacesContentFile.ContentFileID)");
        }
        node.addProgress(0.7936507936507936);

        // Version stamping starts here. enableVersion(0, curVersion()+2) is set once and closed by
        // enableVersion(1) after the three non-draft updates, so every version write between them
        // runs under that setting. Example: with curVersion() at 41 the argument is 43.
        tx.execBatch("select enableVersion(0, (curVersion()+2))");
        node.addProgress(0.7936507936507936);
        // Draft stamping runs only if some card is still a draft after the purge above.
        if (ClientExtra.execScalarInt(tx, "select 1 cnt from tblOutletCardH where Draft limit 1") != 0) {
            // Draft cards with syncStatus!=0 receive newVersion(). The related rows below are
            // chosen through the same draft cards.
            tx.execBatch("update tblOutletCardH set version=newVersion() where syncStatus!=0 and Draft");

            // Photos are found through tblMSPhotosD, whose OLCard_Id ties each photo to a card.
            tx.execBatch("update tblMSPhotosS set version=newVersion() where syncStatus!=0 and Photo_id in(select i.Photo_id from tblMSPhotosD i, tblOutletCardH c where i.OLCard_Id=c.OlCard_id and c.Draft)");
            // Responses on draft cards are stamped without a syncStatus test, unlike the card
            // itself.
            tx.execBatch("update tblQuestionnaireResponse set version=newVersion() where Visit_Id in(select OlCard_id from tblOutletCardH where Draft)");
            // Recognition sessions are found by Response_Id from responses on draft cards.
            tx.execBatch("update tblImgRecognitionSessions set version=newVersion() where Response_Id in(select Response_Id from tblOutletCardH v, tblQuestionnaireResponse r where v.Draft and v.OlCard_id=r.Visit_Id)");
            // GPS rows of draft cards are stamped only when their syncStatus is non-zero.
            tx.execBatch("update tblOutletCardGPS set version=newVersion() where syncStatus!=0 and OLCard_Id in(select OlCard_id from tblOutletCardH where Draft)");
            // POS inventory items of draft cards are stamped with the same syncStatus test.
            tx.execBatch("update tblPOSInventoryItems set version=newVersion() where syncStatus!=0 and OLCard_Id in(select OlCard_id from tblOutletCardH where Draft)");
            // Inventory periods of an outlet are stamped only if the outlet has a draft card and
            // no final card with syncStatus!=0. Example: outlet 5 with a draft card and a final
            // card of syncStatus 1 is skipped. If outlet 5 has only the draft card, its periods
            // are stamped.
            tx.execBatch("update tblPOSInventoryPeriodsByOutlets set version=newVersion() where syncStatus!=0 and Ol_id in(select Ol_id from tblOutletCardH v1 where Draft and not exists(select 1 from tblOutletCardH v2 where v2.syncStatus!=0 and v2.Draft=0 and v1.ol_id=v2.ol_id))");
            // Cut-price rows are matched to draft cards by the same outlet-and-day key that the
            // purge uses.
            tx.execBatch("update tblCutPriceInfo set version=newVersion() where syncStatus!=0 and Ol_Id||'@'||date(Date) in(select ol_id||'@'||date(OLCardDate) from tblOutletCardH where Draft)");
            // Templates are linked to draft cards through tblOutletTaskMap by outlet and creation
            // day.
            tx.execBatch("update tblOutletTaskTemplates set version=newVersion() where syncStatus!=0 and TaskTemplateId||'@'||date(CreationDate) in(select m.TaskTemplateId||'@'||date(c.OLCardDate) from tblOutletTaskMap m, tblOutletCardH c where m.ol_id=c.ol_id and c.Draft)");
            // Task completions match a draft card by outlet and execution day.
            tx.execBatch("update tblOutletTaskCompletion set version=newVersion() where syncStatus!=0 and ol_id||'@'||date(ExecutionDate) in(select ol_id||'@'||date(OLCardDate) from tblOutletCardH where Draft)");
            // Content stamping reads back the stamps just written: responses, templates and tasks
            // are found by version=newVersion(), so this statement must follow those updates.
            // Types 19 and 20 use substr(EntityId,0,instr(EntityId,'/')). In SQLite, a start of 0
            // makes this the text before the first '/'. Example: 'ABC/2' has '/' at position 4 and
            // yields 'ABC'. Without a '/', instr is 0 and the result is empty.
            tx.execBatch("" +
                    "\n" +
                    "update tblContent set version=newVersion()\n" +
                    "where syncStatus!=0 and ContentID in(\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=9 and substr(EntityId,39,38) in(select Response_id from tblQuestionnaireResponse where version=newVersion())\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=10 and EntityId in(select TaskTemplateId from tblOutletTaskTemplates where version=newVersion())\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=11 and EntityId in(select TaskId from tblOutletTaskCompletion where version=newVersion())\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=12 and EntityId in(select i.Inv_ID from tblOutletCardH c, tblPOSInventoryItems i where i.OlCard_id=c.OlCard_id and c.Draft)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId in (17,18) and EntityId in (select OLCard_Id from tblOutletCardH where Draft)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId in (19,20) and substr(EntityId,0,instr(EntityId,'/')) in (select c.OLCard_Id from tblOutletCardH c where c.Draft)\n" +
                    ")\n" +
                    "\t\t\t\t");
        }
        node.addProgress(0.7936507936507936);

        // Responses on final cards (Draft=0) take the card's version whenever the two differ. The
        // IN list collects card ids with such a mismatch, and the SET subquery copies the version
        // of the card named by Visit_Id. Example: card version 57 and response version 52 make the
        // response 57.
        tx.execBatch("" +
                "\n" +
                "update tblQuestionnaireResponse \n" +
                "set version=(select version from tblOutletCardH v where v.OlCard_id=tblQuestionnaireResponse.Visit_Id) \n" +
                "where syncStatus!=0 and Visit_Id in(select OlCard_id from tblOutletCardH v, tblQuestionnaireResponse q where v.Draft=0 and v.OlCard_id=q.Visit_Id and v.version!=q.version)\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        // GPS rows are aligned the same way, but only when their version is lower than the card's.
        // A GPS row at 60 under a card at 57 keeps 60.
        tx.execBatch("" +
                "\n" +
                "update tblOutletCardGPS \n" +
                "set version=(select version from tblOutletCardH v where v.OlCard_id=tblOutletCardGPS.OlCard_id) \n" +
                "where syncStatus!=0 and OLCard_Id in(select v.OlCard_id from tblOutletCardH v, tblOutletCardGPS q where v.Draft=0 and v.OlCard_id=q.OlCard_id and q.version<v.version)\t\t\t\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        // Inventory items use the inequality test, like the responses, so a higher item version is
        // lowered to the card's version.
        tx.execBatch("" +
                "\n" +
                "update tblPOSInventoryItems \n" +
                "set version=(select version from tblOutletCardH v where v.OlCard_id=tblPOSInventoryItems.OlCard_id) \n" +
                "where syncStatus!=0 and OLCard_Id in(select v.OlCard_id from tblOutletCardH v, tblPOSInventoryItems q where v.Draft=0 and v.OlCard_id=q.OlCard_id and v.version!=q.version)\t\t\t\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);
        // This closes the stamping bracket opened before the draft check. The request stamping
        // below opens and closes its own bracket.
        tx.execBatch("select enableVersion(1)");

        node.addProgress(0.7936507936507936);
        // A second stamping bracket runs only when pending requests exist (Status=0) in either
        // request table. The UNION ALL returns one row per pending request.
        if (ClientExtra.execScalarInt(tx, "" +
                "select 1 cnt from tblParentCompanyCreateEditRequest where Status=0 " +
                "union all select 1 cnt from tblOutletCreateEditRequest where Status=0") != 0) {
            // This bracket uses the same enableVersion(0, curVersion()+2) argument as the draft
            // stamping and closes before the method continues.
            tx.execBatch("select enableVersion(0, (curVersion()+2))");
            // An outlet request is stamped when it is pending and unsynced, or when its
            // CARequestID names a pending, unsynced parent-company request. In the second case the
            // outlet request is stamped even if it is not pending itself.
            tx.execBatch("update tblOutletCreateEditRequest set version=newVersion() where (syncStatus!=0 and Status=0) or CARequestID in(select RequestID from tblParentCompanyCreateEditRequest where syncStatus!=0 and Status=0)");
            // Parent-company requests are stamped after the outlet requests. The outlet update
            // reads their Status and syncStatus, and this update does not change either column.
            tx.execBatch("update tblParentCompanyCreateEditRequest set version=newVersion() where syncStatus!=0 and Status=0");
            // Content attached to pending requests is stamped too. Entity type 32 matches outlet
            // requests and type 33 matches parent-company requests, both on the first 38
            // characters of EntityId.
            tx.execBatch("" +
                    "\n" +
                    "update tblContent set version=newVersion()\n" +
                    "where syncStatus!=0 and ContentID in(\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=32 and substr(EntityId,1,38) in (select RequestID from tblOutletCreateEditRequest where syncStatus!=0 and Status=0)\n" +
                    "\tunion all\n" +
                    "\tselect ContentID from tblContentByEntity where EntityTypeId=33 and substr(EntityId,1,38) in (select RequestID from tblParentCompanyCreateEditRequest where syncStatus!=0 and Status=0)\n" +
                    ")\n" +
                    "\t\t\t\t");
            tx.execBatch("select enableVersion(1)");
        }
        node.addProgress(0.7936507936507936);
        // Preference -20000 acts as a one-shot switch. When its value is anything other than '0',
        // it is reset to '0' and a purge of content with SyncStatus 0 runs once. A null value does
        // not pass the != '0' test, so no purge runs in that case.
        if (ClientExtra.execScalarInt(tx, "select 1 from tblPreferences where pref_id=-20000 and prefValue!='0'") != 0) {
            tx.execBatch("update tblPreferences set prefValue='0' where pref_id=-20000");
            // Content with SyncStatus 0 is dropped unless at least one of its files has
            // TransferDirection!=0.
            tx.execBatch("delete from tblContent where SyncStatus=0 and ContentID not in(select ContentID from tblContentFiles where TransferDirection!=0)");
            // Files, then links, are removed where their ContentID no longer exists in tblContent.
            tx.execBatch("delete from tblContentFiles where not exists(select 1 from tblContent c where c.ContentID=tblContentFiles.ContentID)");
            tx.execBatch("delete from tblContentByEntity where not exists(select 1 from tblContent c where c.ContentID=tblContentByEntity.ContentID)");
        }
        node.addProgress(0.7936507936507936);


        // Scan codes are set to SyncStatus 1 when they belong to a visit card or event session
        // with bit 1 set. Example: a card with SyncStatus 9 gives 9&1 = 1, so its scan codes are
        // flagged. A card with SyncStatus 2 gives 0, so its scan codes are not.
        tx.execBatch("update tblOutletCardScanCode set SyncStatus=1 where (olcard_id is not null and olcard_id in(select olcard_id from tblOutletCardH where SyncStatus&1)) or (SessionId is not null and SessionId in(select SessionId from tblEventExecutionSessionH where SyncStatus&1))");
        node.addProgress(0.7936507936507936);

        // Import log rows are added from [#rowversions] for rowids above the highest stored
        // RR_RowId, or above -1 when the table is empty. Only type 'imp' rows with a smiId are
        // taken, stored as upper('{'||smiId||'}') with julianday(dlm) and SyncStatus 1. The EXISTS
        // test needs at least one modified row with (SyncStatus&19)=1. Since 19 is 16|2|1, bit 1
        // must be set and bits 2 and 16 clear. Example: 9 passes (9&19=1), while 3 and 17 fail.
        tx.execBatch("" +
                "\n" +
                "insert into tblMobileSyncImportInfo(RR_RowId, SMI_ID, ImportDate, SyncStatus) \n" +
                "select\n" +
                "\trowid, upper('{'||smiId||'}'), julianday(dlm), 1 \n" +
                "from [#rowversions] r \n" +
                "left join tblMobileSyncImportInfo i on i.RR_RowId=r.rowid\n" +
                "where r.rowid>ifnull((select max(RR_RowId) from tblMobileSyncImportInfo), -1) and r.type='imp' and r.smiId is not null\n" +
                "\tand exists(\n" +
                "\t\tselect 1 from tblDailyPlanForMerchandiser where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletCardH where isModified and Draft=0 and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletCreateRequest where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletDeleteRequest where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletEditRequest where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletPOS where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutlets where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletTaskCompletion where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblOutletTaskTemplates where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPayments where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPOSRequestForDeinstall where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPOSRequestForInstall where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPOSRequestForMovement where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblPOSRepairs where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblQuestionnaireResponse where isModified and OrgStructureID is not null and Draft=0 and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblWarehouseOrderRequestH where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblImgRecognitionSessions where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblEventExecutionSessionH where isModified and (SyncStatus&19)=1\n" +
                "\t\tunion all select 1 from tblEvents where isModified and (SyncStatus&19)=1\n" +
                "\t)\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);

        // Today's route entries are marked visited, with SyncStatus 1, once a visit card dated
        // today exists for the same outlet. Both sides are compared as date(...) in local time, so
        // the time of day does not matter. Entries already visited, or dated another day, are left
        // unchanged.
        tx.execBatch("" +
                "update tblMobileModuleUserDailyRoutes set Visited=1, SyncStatus=1 " +
                "where Visited=0 and date(Date)=date('now','localtime') and exists(select 1 from tblOutletCardH v where date(v.OlCardDate)=date('now','localtime') and v.Ol_id=tblMobileModuleUserDailyRoutes.Ol_id)");
        node.addProgress(0.7936507936507936);

        // Preference -661 records the local time at which this method reached this point. REPLACE
        // overwrites the previous value.
        tx.execBatch("replace into tblPreferences(Pref_Id,PrefValue,PrefDescription) select -661, datetime('now','localtime'),'Last mobile prepare run'");
        node.addProgress(0.7936507936507936);

        // Preference -1216 holds a comma-separated list of response ids. The recursive CTE splits
        // it: each step takes the text before the first comma and keeps the rest, with a comma
        // appended to the initial remainder. Example: 'A,B,C' yields A with 'B,C,', then B with
        // 'C,', then C with '', where instr finds no comma and the recursion stops. Only ids whose
        // response sits on a draft card are kept and written back, joined by group_concat.
        tx.execBatch("" +
                "\n" +
                "with responseIds as (\n" +
                "\tselect \n" +
                "\t\tsubstr(PrefValue, 1, instr(PrefValue,',')-1) Response_Id,\n" +
                "\t\tsubstr(PrefValue, instr(PrefValue,',')+1)||',' tokens \n" +
                "\tfrom tblPreferences where Pref_id=-1216\n" +
                "\tunion all\n" +
                "\tselect\n" +
                "\t\tsubstr(tokens, 1, instr(tokens,',')-1),\n" +
                "\t\tsubstr(tokens, instr(tokens,',')+1)\n" +
                "\tfrom responseIds where instr(tokens,',')\n" +
                ")\n" +
                "replace into tblPreferences (Pref_Id,PrefValue,PrefDescription) values (\n" +
                "\t-1216, \n" +
                "\t(select group_concat(r.Response_Id) from responseIds r, tblQuestionnaireResponse q, tblOutletCardH v where r.Response_Id=q.Response_Id and q.Visit_Id=v.OlCard_id and v.Draft),\n" +
                "\t'S_RESPONSES_TO_RESET_PREFILLED'\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);

        // Preference -1217 is filtered the same way. A value without any comma first yields an
        // empty id, then the whole value as the next id. When no id survives, or the preference
        // row is missing, group_concat returns null and REPLACE stores a null PrefValue.
        tx.execBatch("" +
                "\n" +
                "with responseIds as (\n" +
                "\tselect \n" +
                "\t\tsubstr(PrefValue, 1, instr(PrefValue,',')-1) Response_Id,\n" +
                "\t\tsubstr(PrefValue, instr(PrefValue,',')+1)||',' tokens \n" +
                "\tfrom tblPreferences where Pref_id=-1217\n" +
                "\tunion all\n" +
                "\tselect\n" +
                "\t\tsubstr(tokens, 1, instr(tokens,',')-1),\n" +
                "\t\tsubstr(tokens, instr(tokens,',')+1)\n" +
                "\tfrom responseIds where instr(tokens,',')\n" +
                ")\n" +
                "replace into tblPreferences (Pref_Id,PrefValue,PrefDescription) values (\n" +
                "\t-1217, \n" +
                "\t(select group_concat(r.Response_Id) from responseIds r, tblQuestionnaireResponse q, tblOutletCardH v where r.Response_Id=q.Response_Id and q.Visit_Id=v.OlCard_id and v.Draft),\n" +
                "\t'S_RESPONSES_TO_RESET_PREFILLED'\n" +
                ")\n" +
                "\t\t\t");
        node.addProgress(0.7936507936507936);

        // Preference -1221 receives every Document_Id of tblDocuments joined by commas, or null
        // when that table is empty. Preference -1222 receives a fresh newid() on each run.
        // execExport copies both values into exp.[#prefs] in the same call.
        tx.execBatch("" +
                "replace into tblPreferences (Pref_Id,PrefValue,PrefDescription) " +
                "values (-1221, (select group_concat(Document_Id) from tblDocuments), 'S_MDB_SURVEY_LIST'),(-1222, newid(), 'S_SYNC_PACKAGE_ID')");
        node.addProgress(0.7936507936507936);

        // Finishing with setProgress(100.0) puts the node at 100 regardless of what the fixed
        // steps before it added up to.
        node.setProgress(100.0);
    }

	/**
	 * Export common data to exp(temp) database
	 * @param groups group (table) flags
	 * @param progress progress tree object
	 */
	public static void execExport(Context context, int groups, int targetColumns, ISQLiteDatabase db, ProgressTreeBase progress)
	{
		// The label language is chosen before anything else. localeStrings is static, so this
		// choice remains in effect after the call until the next export replaces it.
		initLocaleStrings(context);
		// mobilePrepare cleans and re-versions the main tables before any row is selected. The
		// selections below filter on version=curVersion()+1 and on SyncStatus bits that
		// mobilePrepare writes, so it has to come first.
		mobilePrepare(db, progress.getSubProgress(0.2));

		// exp.[#prefs] gets one row per preference. The exp schema must already be attached to
		// this connection, otherwise the create fails.
		db.execBatch("create table exp.[#prefs](pref_id int, prefValue char)");
		// Each insert copies one preference through ifnull. The stored prefValue is used when
		// present; a missing row or a null value gives the literal default. Example: with no row
		// for pref_id 6 the exported value is '14', and with a stored '30' it is '30'.
		db.execBatch("insert into exp.[#prefs] values(6,ifnull((select prefValue from tblPreferences where pref_id=6), '14'))");
		db.execBatch("insert into exp.[#prefs] values(52,ifnull((select prefValue from tblPreferences where pref_id=52), '0'))");
		db.execBatch("insert into exp.[#prefs] values(-19,ifnull((select prefValue from tblPreferences where pref_id=-19), '7'))");
		// Date-like defaults such as '1900-01-01' are stored as text. Unlike the datetime columns
		// of the exported tables, they are not converted with julianday().
		db.execBatch("insert into exp.[#prefs] values(-20,ifnull((select prefValue from tblPreferences where pref_id=-20), '1900-01-01'))");
		db.execBatch("insert into exp.[#prefs] values(111,ifnull((select prefValue from tblPreferences where pref_id=111), '2'))");
		db.execBatch("insert into exp.[#prefs] values(17,ifnull((select prefValue from tblPreferences where pref_id=17), '14'))");
		db.execBatch("insert into exp.[#prefs] values(48,ifnull((select prefValue from tblPreferences where pref_id=48), '14'))");
		db.execBatch("insert into exp.[#prefs] values(646,ifnull((select prefValue from tblPreferences where pref_id=646), '0'))");
		// Preference -17 falls back to '2100-01-01' when absent, while -20 above falls back to
		// '1900-01-01'.
		db.execBatch("insert into exp.[#prefs] values(-17,ifnull((select prefValue from tblPreferences where pref_id=-17), '2100-01-01'))");
		db.execBatch("insert into exp.[#prefs] values(-656,ifnull((select prefValue from tblPreferences where pref_id=-656), '0'))");
		db.execBatch("insert into exp.[#prefs] values(-657,ifnull((select prefValue from tblPreferences where pref_id=-657), '-1'))");
		// The default for -655 is an empty string, so the exp row never holds null for it.
		db.execBatch("insert into exp.[#prefs] values(-655,ifnull((select prefValue from tblPreferences where pref_id=-655), ''))");
		db.execBatch("insert into exp.[#prefs] values(-1008,ifnull((select prefValue from tblPreferences where pref_id=-1008), '0'))");
		// -20000 defaults to '1' here. mobilePrepare has already reset an existing non-null -20000
		// value to '0', so '1' appears only when the row is missing or its value is null.
		db.execBatch("insert into exp.[#prefs] values(-20000,ifnull((select prefValue from tblPreferences where pref_id=-20000), '1'))");
		// -1221 and -1222 were written by mobilePrepare earlier in this same call.
		db.execBatch("insert into exp.[#prefs] values(-1221,ifnull((select prefValue from tblPreferences where pref_id=-1221), ''))");
		db.execBatch("insert into exp.[#prefs] values(-1222,ifnull((select prefValue from tblPreferences where pref_id=-1222), ''))");
		// tables whose rows were marked for export (SyncStatus 2) in this run
		HashSet<String> modifiedTables = new HashSet<String>();
		// Bit 0x1 of groups, which equals SyncFlags.FastSync_toServer, selects the visit-card
		// export. Example: groups 0x11 gives 1 and runs this block; groups 0x10 gives 0 and goes
		// straight to the common stage.
		int outletGroup = groups & 1;
		if (outletGroup != 0) {
			if (outletGroup != 0) {
				// Each flag update rewrites rows at version curVersion()+1 whose bit 4 is clear to
				// (SyncStatus&8)|2, which keeps only bit 8 and sets bit 2. Example: 9 becomes 10,
				// 1 becomes 2, and 5 is skipped because 5&4 is 4. The table name then goes into
				// modifiedTables, which later restricts the final re-flag of that table to rows
				// with bit 4 set.
				db.execBatch("update main.tblOutlets set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutlets");
				// Dependent outlet tables are flagged only for rows whose OL_Id belongs to an
				// outlet that is itself at curVersion()+1 with bit 4 clear. The rowid IN list ties
				// each row to such an outlet.
				db.execBatch("update main.tblOutletCoordinates set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblOutletCoordinates s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
				modifiedTables.add("tblOutletCoordinates");
				db.execBatch("update main.tblOutletOrderHTmpl set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblOutletOrderHTmpl s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
				modifiedTables.add("tblOutletOrderHTmpl");
				db.execBatch("update main.tblOutletPOS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblOutletPOS s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
				modifiedTables.add("tblOutletPOS");
				db.execBatch("update main.tblPOSRepairs set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblPOSRepairs s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
				modifiedTables.add("tblPOSRepairs");
				// Deinstall and install requests join outlets through a column spelled Ol_Id.
				// SQLite column names are case-insensitive, so Ol_Id and OL_Id name the same
				// column.
				db.execBatch("update main.tblPOSRequestForDeinstall set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblPOSRequestForDeinstall s  inner join main.tblOutlets m on(m.OL_Id=s.Ol_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
				modifiedTables.add("tblPOSRequestForDeinstall");
				db.execBatch("update main.tblPOSRequestForInstall set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblPOSRequestForInstall s  inner join main.tblOutlets m on(m.OL_Id=s.Ol_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
				modifiedTables.add("tblPOSRequestForInstall");
				// Movement requests are tied to the outlet they leave: the join uses Ol_IdFrom,
				// not Ol_IdTo.
				db.execBatch("update main.tblPOSRequestForMovement set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblPOSRequestForMovement s  inner join main.tblOutlets m on(m.OL_Id=s.Ol_IdFrom) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
				modifiedTables.add("tblPOSRequestForMovement");
				db.execBatch("update main.tblOutletContacts set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0 and rowid in(select s.rowId from main.tblOutletContacts s  inner join main.tblOutlets m on(m.OL_Id=s.OL_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0)");
				modifiedTables.add("tblOutletContacts");
				// Every export table follows one pattern. It is created in exp with its columns
				// and primary key, filled with INSERT … SELECT from main, and dropped when execute
				// returns 0. As a result, exp keeps only tables whose insert reported a non-zero
				// result. Each table is filled independently of its siblings.
				db.execBatch("create table exp.[tblOutletsCustomField](CustomKey bigint not null,FName nvarchar(50) not null,FValue nvarchar(255) null, primary key(CustomKey,FName))");
				// Custom fields have no version test of their own. A field is copied when its
				// CustomKey equals the OL_Id of an outlet at curVersion()+1 with bit 4 clear.
				if (db.execute("insert into exp.tblOutletsCustomField select s.CustomKey,s.FName,s.FValue from main.tblOutletsCustomField s inner join main.tblOutlets m on(m.OL_Id=s.CustomKey) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletsCustomField");
				db.execBatch("create table exp.[tblOutlets](OL_Id bigint not null,OLSubType_Id int not null,Area_Id int not null,OLName nvarchar(255) not null,OLTradingName nvarchar(255) not null,OLDirector nvarchar(50) not null,OLAddress nvarchar(255) not null,OLDeliveryAddress nvarchar(255) not null,OLTelephone nvarchar(20) not null,OLFax nvarchar(20) not null,OLEmail nvarchar(50) not null,OLAccountant nvarchar(50) not null,OLAccountantPhone nvarchar(20) not null,OLMarkManager nvarchar(50) not null,OLMarkManagerPhone nvarchar(20) not null,OLPurchManager nvarchar(50) not null,OLOpenTime datetime not null,OLCloseTime datetime not null,OLBreakTimeFrom datetime not null,OLBreakTimeTo datetime not null,OLCode nvarchar(17) null,ZKPO nvarchar(20) not null,IPN nvarchar(20) not null,VATN nvarchar(20) not null,RR nvarchar(34) not null,Network_Id int null,OLSize float null,OLWHSize float null,VisitRate_Id tinyint null,OLStockCoverDays tinyint null,CashFloW_Id tinyint null,Dlm datetime not null,Status tinyint not null,Ol_Code nvarchar(50) null,Proximity int null,Location int null,VisitFrequency int not null,BankCode nvarchar(20) not null,BankName nvarchar(50) not null,BankAddress nvarchar(50) not null,Owner_Id int null,ContractNumber nvarchar(50) null,ContractDate datetime null,ParentComp_Id guidchar null,CreationDate datetime not null,CPCode nvarchar(25) null,DC_Allow tinyint not null,OLDistributionCentre bigint null,OlDistributionShare float null,DC_Delivery bit not null,DC_Payer bit not null,LicenseUsage tinyint not null,ContractDateFinish datetime null,AT_ID int null,Cust_Id int not null,DeliveryDelay int not null,OrgstructureId guidchar null,GeographyId guidchar null,ExternalFormat_ID int null,Appartments nvarchar(25) null,KLADR_ID int null,Block nvarchar(25) null,BlockLetter nvarchar(25) null,HouseLetter nvarchar(25) null,Place nvarchar(25) null,Comment nvarchar(4000) null,CloseReason tinyint null,SaleType int not null,ReturnOrderOnly bit not null,VisitCycle nvarchar(200) null,VisitingDay nvarchar(200) null,VisitFrequencyText nvarchar(200) null,NextDayVisitUser1 datetime null,NextDayVisitUser2 datetime null,TelesellerCallDate datetime null, primary key(OL_Id))");
				// Datetime columns pass through julianday(), which turns text dates into Julian
				// day numbers. julianday(NULL) is NULL, so nullable dates such as ContractDate
				// stay null. INSERT without a column list relies on the SELECT order matching the
				// CREATE list above.
				if (db.execute("insert into exp.tblOutlets select m.OL_Id,m.OLSubType_Id,m.Area_Id,m.OLName,m.OLTradingName,m.OLDirector,m.OLAddress,m.OLDeliveryAddress,m.OLTelephone,m.OLFax,m.OLEmail,m.OLAccountant,m.OLAccountantPhone,m.OLMarkManager,m.OLMarkManagerPhone,m.OLPurchManager,julianday(m.OLOpenTime),julianday(m.OLCloseTime),julianday(m.OLBreakTimeFrom),julianday(m.OLBreakTimeTo),m.OLCode,m.ZKPO,m.IPN,m.VATN,m.RR,m.Network_Id,m.OLSize,m.OLWHSize,m.VisitRate_Id,m.OLStockCoverDays,m.CashFloW_Id,julianday(m.Dlm),m.Status,m.Ol_Code,m.Proximity,m.Location,m.VisitFrequency,m.BankCode,m.BankName,m.BankAddress,m.Owner_Id,m.ContractNumber,julianday(m.ContractDate),m.ParentComp_Id,julianday(m.CreationDate),m.CPCode,m.DC_Allow,m.OLDistributionCentre,m.OlDistributionShare,m.DC_Delivery,m.DC_Payer,m.LicenseUsage,julianday(m.ContractDateFinish),m.AT_ID,m.Cust_Id,m.DeliveryDelay,m.OrgstructureId,m.GeographyId,m.ExternalFormat_ID,m.Appartments,m.KLADR_ID,m.Block,m.BlockLetter,m.HouseLetter,m.Place,m.Comment,m.CloseReason,m.SaleType,m.ReturnOrderOnly,m.VisitCycle,m.VisitingDay,m.VisitFrequencyText,julianday(m.NextDayVisitUser1),julianday(m.NextDayVisitUser2),julianday(m.TelesellerCallDate) from main.tblOutlets m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutlets");
				db.execBatch("create table exp.[tblOutletCoordinates](OL_Id bigint not null,Latitude float not null,Longitude float not null,Precision int not null,Dlm datetime not null, primary key(OL_Id))");
				// Coordinates give one row per OL_Id with latitude, longitude, precision and a
				// Julian-day Dlm.
				if (db.execute("insert into exp.tblOutletCoordinates select m.OL_Id,m.Latitude,m.Longitude,m.Precision,julianday(m.Dlm) from main.tblOutletCoordinates m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCoordinates");
				// Order template lines are selected through their template header, matched on
				// Template_Id.
				db.execBatch("create table exp.[tblOutletOrderDTmpl](Template_Id guidchar not null,Product_Id int not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null, primary key(Template_Id,Product_Id))");
				if (db.execute("insert into exp.tblOutletOrderDTmpl select s.Template_Id,s.Product_Id,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT from main.tblOutletOrderDTmpl s inner join main.tblOutletOrderHTmpl m on(m.Template_Id=s.Template_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderDTmpl");
				// Template headers copy Signature as an image blob, while their dates go through
				// julianday().
				db.execBatch("create table exp.[tblOutletOrderHTmpl](Template_Id guidchar not null,OL_Id bigint not null,Name nvarchar(50) not null,OrderExecutionDate datetime not null,PayForm_Id int not null,ResponsiblePerson nvarchar(50) not null,OLOrderAmount float not null,Discount float not null,ConsumerUnit tinyint not null,OLDeliveryAddress nvarchar(255) null,ProxySeries nvarchar(10) null,ProxyNumber nvarchar(20) null,ProxyDate datetime null,VatCalcMode tinyint not null,VAT_Sum float not null,TransportCost float not null,W_Id guidchar not null,Operation_Id guidchar null,Comments nvarchar(255) null,IsReturn bit not null,IsLocalProducts bit not null,Signature image null,PayDate datetime null,Dlm datetime not null,Status tinyint not null, primary key(Template_Id))");
				if (db.execute("insert into exp.tblOutletOrderHTmpl select m.Template_Id,m.OL_Id,m.Name,julianday(m.OrderExecutionDate),m.PayForm_Id,m.ResponsiblePerson,m.OLOrderAmount,m.Discount,m.ConsumerUnit,m.OLDeliveryAddress,m.ProxySeries,m.ProxyNumber,julianday(m.ProxyDate),m.VatCalcMode,m.VAT_Sum,m.TransportCost,m.W_Id,m.Operation_Id,m.Comments,m.IsReturn,m.IsLocalProducts,m.Signature,julianday(m.PayDate),julianday(m.Dlm),m.Status from main.tblOutletOrderHTmpl m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderHTmpl");
				// Outlet POS rows are keyed by (OL_Id, POS_Id) and carry setup and order
				// quantities with their last dates.
				db.execBatch("create table exp.[tblOutletPOS](OL_Id bigint not null,POS_Id int not null,Dlm datetime not null,Status tinyint not null,SetupQty int not null,LastSetupDate datetime null,OrderQty int not null,LastOrderDate datetime null, primary key(OL_Id,POS_Id))");
				if (db.execute("insert into exp.tblOutletPOS select m.OL_Id,m.POS_Id,julianday(m.Dlm),m.Status,m.SetupQty,julianday(m.LastSetupDate),m.OrderQty,julianday(m.LastOrderDate) from main.tblOutletPOS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletPOS");
				// Breakage links are taken for repairs at curVersion()+1. The link table itself
				// has no version test.
				db.execBatch("create table exp.[tblPOSRepairsBreakagesLinks](POSRepairs_Id bigint not null,POSBreakage_Id int not null,Status tinyint not null,Dlm datetime not null, primary key(POSRepairs_Id,POSBreakage_Id))");
				if (db.execute("insert into exp.tblPOSRepairsBreakagesLinks select s.POSRepairs_Id,s.POSBreakage_Id,s.Status,julianday(s.Dlm) from main.tblPOSRepairsBreakagesLinks s inner join main.tblPOSRepairs m on(m.POSRepairs_Id=s.POSRepairs_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRepairsBreakagesLinks");
				// Repair rows are copied from their own columns. OL_Id and POSW_ID are both
				// nullable in exp.
				db.execBatch("create table exp.[tblPOSRepairs](POSRepairs_Id bigint not null,POSRepairsDate datetime not null,OL_Id bigint null,POSW_ID guidchar null,POS_Id int not null,DateRepairEnd datetime null,Comment nvarchar(250) null,DateConfirm datetime null,Status tinyint not null,Dlm datetime not null,IsRepeated int not null,IsFalseAlarm bit null,NeedM2Approve bit null,ModelCorrection nvarchar(50) null,SerialNumberCorrection nvarchar(50) null,ReleaseDateCorrection datetime null,RepairStatus tinyint not null,SPComment nvarchar(256) null,Cust_id int null,OrgStructureID guidchar null,POSSC_ID int null,FBG1 bigint null,FD4 datetime null,FB1 bit null,IsDiagnostic bit not null,NonCompletionReason tinyint null,AdditionalComment nvarchar(500) null,IsGuarantee bit not null, primary key(POSRepairs_Id))");
				if (db.execute("insert into exp.tblPOSRepairs select m.POSRepairs_Id,julianday(m.POSRepairsDate),m.OL_Id,m.POSW_ID,m.POS_Id,julianday(m.DateRepairEnd),m.Comment,julianday(m.DateConfirm),m.Status,julianday(m.Dlm),m.IsRepeated,m.IsFalseAlarm,m.NeedM2Approve,m.ModelCorrection,m.SerialNumberCorrection,julianday(m.ReleaseDateCorrection),m.RepairStatus,m.SPComment,m.Cust_id,m.OrgStructureID,m.POSSC_ID,m.FBG1,julianday(m.FD4),m.FB1,m.IsDiagnostic,m.NonCompletionReason,m.AdditionalComment,m.IsGuarantee from main.tblPOSRepairs m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRepairs");
				// Deinstall requests keep RequestId as key. IsExported and IsRepeated are copied
				// unchanged.
				db.execBatch("create table exp.[tblPOSRequestForDeinstall](RequestId guidchar not null,Date datetime not null,Ol_Id bigint not null,OrgstructureId guidchar not null,POS_Id int not null,POSW_ID guidchar not null,ExpectedDate datetime not null,Reason tinyint not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,FailureReason tinyint null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null,IsRepeated int not null,AdditionalComment nvarchar(500) null, primary key(RequestId))");
				if (db.execute("insert into exp.tblPOSRequestForDeinstall select m.RequestId,julianday(m.Date),m.Ol_Id,m.OrgstructureId,m.POS_Id,m.POSW_ID,julianday(m.ExpectedDate),m.Reason,m.Comment,m.RequestStatus,julianday(m.Dlm),m.FailureReason,julianday(m.FactDeliveryDate),m.Status,m.IsExported,m.IsRepeated,m.AdditionalComment from main.tblPOSRequestForDeinstall m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForDeinstall");
				db.execBatch("create table exp.[tblPOSRequestForInstall](RequestId guidchar not null,Date datetime not null,OrgstructureId guidchar not null,Ol_Id bigint not null,POSW_ID guidchar not null,POSType_Id int null,POS_Id int null,ExpectedDate datetime not null,OutOfStock bit not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,Reason tinyint null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null,IsRepeated int not null,AdditionalComment nvarchar(500) null, primary key(RequestId))");
				if (db.execute("insert into exp.tblPOSRequestForInstall select m.RequestId,julianday(m.Date),m.OrgstructureId,m.Ol_Id,m.POSW_ID,m.POSType_Id,m.POS_Id,julianday(m.ExpectedDate),m.OutOfStock,m.Comment,m.RequestStatus,julianday(m.Dlm),m.Reason,julianday(m.FactDeliveryDate),m.Status,m.IsExported,m.IsRepeated,m.AdditionalComment from main.tblPOSRequestForInstall m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForInstall");
				// Movement requests carry Ol_IdFrom together with the nullable Ol_IdTo and
				// OL_CodeTo.
				db.execBatch("create table exp.[tblPOSRequestForMovement](RequestId guidchar not null,Date datetime not null,OrgstructureId guidchar not null,Ol_IdFrom bigint not null,Ol_IdTo bigint null,OL_CodeTo nvarchar(25) null,POS_Id int not null,POSW_ID guidchar not null,ExpectedDate datetime not null,Reason tinyint not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null,IsRepeated int not null,AdditionalComment nvarchar(500) null, primary key(RequestId))");
				if (db.execute("insert into exp.tblPOSRequestForMovement select m.RequestId,julianday(m.Date),m.OrgstructureId,m.Ol_IdFrom,m.Ol_IdTo,m.OL_CodeTo,m.POS_Id,m.POSW_ID,julianday(m.ExpectedDate),m.Reason,m.Comment,m.RequestStatus,julianday(m.Dlm),julianday(m.FactDeliveryDate),m.Status,m.IsExported,m.IsRepeated,m.AdditionalComment from main.tblPOSRequestForMovement m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForMovement");
				// Contacts are keyed by Contact_ID, with OL_Id linking each contact to its outlet.
				db.execBatch("create table exp.[tblOutletContacts](Contact_ID guidchar not null,OL_Id bigint not null,FullName nvarchar(250) not null,Position_ID int not null,PhoneNumber nvarchar(20) null,Email nvarchar(250) null,Status tinyint not null, primary key(Contact_ID))");
				if (db.execute("insert into exp.tblOutletContacts select m.Contact_ID,m.OL_Id,m.FullName,m.Position_ID,m.PhoneNumber,m.Email,m.Status from main.tblOutletContacts m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletContacts");
			}
			// The second part of the FastSync block covers visit cards and the rows attached to
			// them.
			if (outletGroup != 0) {
				// The flag updates only touch rows whose bit 4 is clear, and they leave it clear.
				// The inserts below filter on the same version and bit-4 test, so they select the
				// same rows whether they run before or after the flags.
				db.execBatch("update main.tblOutletOrdersDeleted set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletOrdersDeleted");
				db.execBatch("update main.tblOutletCardGPS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletCardGPS");
				db.execBatch("update main.tblOutletCardScanCode set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletCardScanCode");
				db.execBatch("update main.tblPOSInventoryItems set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPOSInventoryItems");
				db.execBatch("update main.tblPOSInventoryPeriodsByOutlets set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPOSInventoryPeriodsByOutlets");
				// Questionnaire responses, Trax sessions, and recognition logs and sessions are
				// flagged in this same list.
				db.execBatch("update main.tblQuestionnaireResponse set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblQuestionnaireResponse");
				db.execBatch("update main.tblTraxSessions set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblTraxSessions");
				db.execBatch("update main.tblImgRecognitionLogs set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblImgRecognitionLogs");
				db.execBatch("update main.tblImgRecognitionSessions set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblImgRecognitionSessions");
				db.execBatch("update main.tblOutletOrderPrintH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletOrderPrintH");
				// tblOutletCardH is flagged last in this list. It is the parent that most of the
				// inserts below join to.
				db.execBatch("update main.tblOutletCardH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletCardH");
				// Promo lines reach the visit card through two joins: line to order header on
				// (OrderNo, Edit), then header to card on (OLCard_Id, Edit). A line with Edit 1 is
				// therefore copied only together with a card row whose Edit is also 1.
				db.execBatch("create table exp.[tblOutletOrderDPromo](OrderNo bigint not null,ActivationOrder smallint not null,Product_Id int not null,ActionType tinyint not null,PromoActivities_ID bigint null,ContractTerm_ID bigint null,Price float null,Discount float null,OrderedQty float null, primary key(OrderNo,ActivationOrder,Product_Id))");
				if (db.execute("insert into exp.tblOutletOrderDPromo select s.OrderNo,s.ActivationOrder,s.Product_Id,s.ActionType,s.PromoActivities_ID,s.ContractTerm_ID,s.Price,s.Discount,s.OrderedQty from main.tblOutletOrderDPromo s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderDPromo");
				// Order lines keep Edit in their primary key (OrderNo, Product_Id, Edit), so
				// different Edit values of the same line do not collide in exp.
				db.execBatch("create table exp.[tblOutletOrderD](OrderNo bigint not null,Product_Id int not null,Edit int not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null,Recommend_qty float null,LocalProductCode nvarchar(20) null,PromotionPeriodId int null,ConsumerUnitId int null,PromoActivities_ID bigint null,ReturnReasonId int null, primary key(OrderNo,Product_Id,Edit))");
				if (db.execute("insert into exp.tblOutletOrderD select s.OrderNo,s.Product_Id,s.Edit,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT,s.Recommend_qty,s.LocalProductCode,s.PromotionPeriodId,s.ConsumerUnitId,s.PromoActivities_ID,s.ReturnReasonId from main.tblOutletOrderD s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderD");
				// Analog rows join through the header on (OrderNo, Edit) but do not export Edit
				// themselves.
				db.execBatch("create table exp.[tblOutletOrderDAnalog](OrderNo bigint not null,Product_Id int not null,AnalogProduct_Id int not null,Product_qty float not null,Stock float not null, primary key(OrderNo,Product_Id,AnalogProduct_Id))");
				if (db.execute("insert into exp.tblOutletOrderDAnalog select s.OrderNo,s.Product_Id,s.AnalogProduct_Id,s.Product_qty,s.Stock from main.tblOutletOrderDAnalog s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderDAnalog");
				// Deleted orders export only the OrderNo, selected by their own version.
				db.execBatch("create table exp.[tblOutletOrdersDeleted](OrderNo bigint not null, primary key(OrderNo))");
				if (db.execute("insert into exp.tblOutletOrdersDeleted select m.OrderNo from main.tblOutletOrdersDeleted m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrdersDeleted");
				// Order custom fields use CustomKey as the OrderNo when joining to the header, and
				// they also match Edit.
				db.execBatch("create table exp.[tblOutletOrderHCustomField](CustomKey bigint not null,FName nvarchar(50) not null,FValue nvarchar(255) null, primary key(CustomKey,FName))");
				if (db.execute("insert into exp.tblOutletOrderHCustomField select s.CustomKey,s.FName,s.FValue from main.tblOutletOrderHCustomField s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.CustomKey)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderHCustomField");
				// Header promos are keyed by (OrderNo, ActivationOrder) and reach the card through
				// the order header.
				db.execBatch("create table exp.[tblOutletOrderHPromo](OrderNo bigint not null,ActivationOrder smallint not null,ActionType tinyint not null,PromoActivities_ID bigint null,ContractTerm_ID bigint null,Discount float not null, primary key(OrderNo,ActivationOrder))");
				if (db.execute("insert into exp.tblOutletOrderHPromo select s.OrderNo,s.ActivationOrder,s.ActionType,s.PromoActivities_ID,s.ContractTerm_ID,s.Discount from main.tblOutletOrderHPromo s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderHPromo");
				// Promo trace messages are keyed by (OrderNo, RecNo), and the ntext Message is
				// copied as it is.
				db.execBatch("create table exp.[tblOutletOrderPromoTrace](OrderNo bigint not null,RecNo int not null,Product_Id int null,Message ntext not null, primary key(OrderNo,RecNo))");
				if (db.execute("insert into exp.tblOutletOrderPromoTrace select s.OrderNo,s.RecNo,s.Product_Id,s.Message from main.tblOutletOrderPromoTrace s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderPromoTrace");
				// Delivery details of an order follow the same header-and-card path as the other
				// order children.
				db.execBatch("create table exp.[tblOutletOrdersNovaPoshta](OrderNo bigint not null,DeliveryType nvarchar(25) not null,RegionGuid nvarchar(36) not null,RegionName nvarchar(50) not null,RecipientCity nvarchar(36) not null,CityName nvarchar(50) not null,GeographyId guidchar not null,RecipientWarehouse nvarchar(36) not null,DepartmentName nvarchar(99) not null,Recipient nvarchar(99) not null,RecipientMobileNo nvarchar(99) not null, primary key(OrderNo))");
				if (db.execute("insert into exp.tblOutletOrdersNovaPoshta select s.OrderNo,s.DeliveryType,s.RegionGuid,s.RegionName,s.RecipientCity,s.CityName,s.GeographyId,s.RecipientWarehouse,s.DepartmentName,s.Recipient,s.RecipientMobileNo from main.tblOutletOrdersNovaPoshta s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrdersNovaPoshta");
				// Order headers join the card directly on (OLCard_Id, Edit). Their date columns go
				// through julianday(), while OrderingTime is copied as an integer.
				db.execBatch("create table exp.[tblOutletOrderH](OrderNo bigint not null,Edit int not null,OLCard_Id bigint not null,OLOrderDate datetime not null,OrderExecutionDate datetime not null,PayForm_Id int not null,ResponsiblePerson nvarchar(50) not null,OLOrderAmount float not null,Discount float not null,ConsumerUnit int not null,OLDeliveryAddress nvarchar(255) null,ProxySeries nvarchar(10) null,ProxyNumber nvarchar(20) null,ProxyDate datetime null,VatCalcMode tinyint not null,VAT_Sum float not null,TransportCost float not null,W_Id guidchar not null,Operation_Id guidchar null,Comments nvarchar(255) null,IsReturn bit not null,TaxFactureNo bigint null,IsLocalProducts bit not null,HasUnboundPayments bit not null,IsCompleted tinyint not null,Signature image null,PayDate datetime null,OrderingTime int null,PComp_id guidchar null,CustNumber nvarchar(35) null,PayFormType int null,InvestmentId guidchar null,NextVisitDate datetime null,Postpay bit not null,PCDistr_id guidchar null,IsPromoActivity int null,PromoActivities_ID bigint null,BaseOrderNo bigint null,AgreementId bigint null,DeliveryType tinyint null, primary key(OrderNo,Edit))");
				if (db.execute("insert into exp.tblOutletOrderH select s.OrderNo,s.Edit,s.OLCard_Id,julianday(s.OLOrderDate),julianday(s.OrderExecutionDate),s.PayForm_Id,s.ResponsiblePerson,s.OLOrderAmount,s.Discount,s.ConsumerUnit,s.OLDeliveryAddress,s.ProxySeries,s.ProxyNumber,julianday(s.ProxyDate),s.VatCalcMode,s.VAT_Sum,s.TransportCost,s.W_Id,s.Operation_Id,s.Comments,s.IsReturn,s.TaxFactureNo,s.IsLocalProducts,s.HasUnboundPayments,s.IsCompleted,s.Signature,julianday(s.PayDate),s.OrderingTime,s.PComp_id,s.CustNumber,s.PayFormType,s.InvestmentId,julianday(s.NextVisitDate),s.Postpay,s.PCDistr_id,s.IsPromoActivity,s.PromoActivities_ID,s.BaseOrderNo,s.AgreementId,s.DeliveryType from main.tblOutletOrderH s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderH");
				// Distribution rows join the card on (OLCard_Id, Edit) and keep Edit in their key.
				db.execBatch("create table exp.[tblOutletDistribution](OLCard_Id bigint not null,Product_Id int not null,Edit int not null,Price float null,IsSetup tinyint not null,IsPresent float not null,OutOfStockReason tinyint null, primary key(OLCard_Id,Product_Id,Edit))");
				if (db.execute("insert into exp.tblOutletDistribution select s.OLCard_Id,s.Product_Id,s.Edit,s.Price,s.IsSetup,s.IsPresent,s.OutOfStockReason from main.tblOutletDistribution s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletDistribution");
				// Estimate orders also match the card on Edit, but Edit is not among the exported
				// columns, so the exp rows carry no Edit value.
				db.execBatch("create table exp.[tblOutletEstimateOrder](OLCard_Id bigint not null,Product_Id int not null,Estimate_qty float not null, primary key(OLCard_Id,Product_Id))");
				if (db.execute("insert into exp.tblOutletEstimateOrder select s.OLCard_Id,s.Product_Id,s.Estimate_qty from main.tblOutletEstimateOrder s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletEstimateOrder");
				// Facing rows have the distribution layout without OutOfStockReason.
				db.execBatch("create table exp.[tblOutletFacing](OLCard_Id bigint not null,Product_Id int not null,Edit int not null,Price float null,IsSetup tinyint not null,IsPresent float not null, primary key(OLCard_Id,Product_Id,Edit))");
				if (db.execute("insert into exp.tblOutletFacing select s.OLCard_Id,s.Product_Id,s.Edit,s.Price,s.IsSetup,s.IsPresent from main.tblOutletFacing s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletFacing");
				// Recommendation data is keyed by card, order and product. Its OrderNo comes from
				// the row itself, not from a join with the order header.
				db.execBatch("create table exp.[tblOutletRecommendData](OlCard_id bigint not null,OrderNo bigint not null,Product_id int not null,Recommend_qty float not null,Dlm datetime not null, primary key(OlCard_id,OrderNo,Product_id))");
				if (db.execute("insert into exp.tblOutletRecommendData select s.OlCard_id,s.OrderNo,s.Product_id,s.Recommend_qty,julianday(s.Dlm) from main.tblOutletRecommendData s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletRecommendData");
				// GPS rows are selected by their own version and bit 4, not through a card join.
				db.execBatch("create table exp.[tblOutletCardGPS](OLCard_Id bigint not null,Edit int not null,Latitude float null,Longitude float null,IsFake bit not null,Dlm datetime not null,FinishLatitude float null,FinishLongitude float null, primary key(OLCard_Id,Edit))");
				if (db.execute("insert into exp.tblOutletCardGPS select m.OLCard_Id,m.Edit,m.Latitude,m.Longitude,m.IsFake,julianday(m.Dlm),m.FinishLatitude,m.FinishLongitude from main.tblOutletCardGPS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCardGPS");
				// Scan codes are selected by their own version. mobilePrepare set the scan codes
				// of flagged cards and sessions to SyncStatus 1 before this point.
				db.execBatch("create table exp.[tblOutletCardScanCode](Scan_ID guidchar not null,OLCard_id bigint null,SessionId guidchar null,Activity_Id int not null,ScanCodeType int not null,ScanCode ntext not null,Edit int not null,Distance numeric(18, 2) null,OrderNo bigint null,Document_ID guidchar null, primary key(Scan_ID))");
				if (db.execute("insert into exp.tblOutletCardScanCode select m.Scan_ID,m.OLCard_id,m.SessionId,m.Activity_Id,m.ScanCodeType,m.ScanCode,m.Edit,m.Distance,m.OrderNo,m.Document_ID from main.tblOutletCardScanCode m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCardScanCode");
				// Expiration dates are stored per card and product, joined on Edit, with
				// ExpirationDate converted by julianday().
				db.execBatch("create table exp.[tblProductExpirationDate](OLCard_id bigint not null,Product_Id int not null,ExpirationDate datetime not null, primary key(OLCard_id,Product_Id))");
				if (db.execute("insert into exp.tblProductExpirationDate select s.OLCard_id,s.Product_Id,julianday(s.ExpirationDate) from main.tblProductExpirationDate s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblProductExpirationDate");
				// tblWatchTower has one row per card. Delta and TimeZoneOffset are bigint values
				// copied without date conversion.
				db.execBatch("create table exp.[tblWatchTower](OLCard_Id bigint not null,Delta bigint not null,Details nvarchar(255) not null,TimeZoneName nvarchar(255) not null,TimeZoneOffset bigint not null, primary key(OLCard_Id))");
				if (db.execute("insert into exp.tblWatchTower select s.OLCard_Id,s.Delta,s.Details,s.TimeZoneName,s.TimeZoneOffset from main.tblWatchTower s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblWatchTower");
				// Common merchandising results are keyed by card, MS_ID, FP_Id and Eu_Id, and DLM
				// becomes a Julian day.
				db.execBatch("create table exp.[tblMSCommonResult](OLCard_Id bigint not null,MS_ID integer not null,FP_Id guidchar not null,Eu_Id integer not null,ResultValue nvarchar(255) null,TargetValue nvarchar(255) null,Status tinyint not null,DLM datetime not null, primary key(OLCard_Id,MS_ID,FP_Id,Eu_Id))");
				if (db.execute("insert into exp.tblMSCommonResult select s.OLCard_Id,s.MS_ID,s.FP_Id,s.Eu_Id,s.ResultValue,s.TargetValue,s.Status,julianday(s.DLM) from main.tblMSCommonResult s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMSCommonResult");
				// Object results add ObjectType and Object_id to that key.
				db.execBatch("create table exp.[tblMSObjectResult](OLCard_Id bigint not null,MS_ID integer not null,FP_Id guidchar not null,Eu_Id integer not null,ObjectType tinyint not null,Object_id nvarchar(20) not null,ResultValue nvarchar(255) null,TargetValue nvarchar(255) null,ProductQty int null,FaceQty int null,Price float null,Status tinyint not null,DLM datetime not null, primary key(OLCard_Id,MS_ID,FP_Id,Eu_Id,ObjectType,Object_id))");
				if (db.execute("insert into exp.tblMSObjectResult select s.OLCard_Id,s.MS_ID,s.FP_Id,s.Eu_Id,s.ObjectType,s.Object_id,s.ResultValue,s.TargetValue,s.ProductQty,s.FaceQty,s.Price,s.Status,julianday(s.DLM) from main.tblMSObjectResult s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMSObjectResult");
				// POSM rows are stored per card and POS, with setup, remove, order and confirmed
				// quantities.
				db.execBatch("create table exp.[tblOutletPOSM](OLCard_Id bigint not null,POS_Id int not null,SetupQty int null,RemoveQty int not null,OrderQty int not null,ConfirmedQty int not null,Comment nvarchar(50) null,UnconfirmedReason_Id int null, primary key(OLCard_Id,POS_Id))");
				if (db.execute("insert into exp.tblOutletPOSM select s.OLCard_Id,s.POS_Id,s.SetupQty,s.RemoveQty,s.OrderQty,s.ConfirmedQty,s.Comment,s.UnconfirmedReason_Id from main.tblOutletPOSM s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletPOSM");
				// Inventory items are selected by their own version. Their Result values were
				// already moved from -1 to 255 by mobilePrepare.
				db.execBatch("create table exp.[tblPOSInventoryItems](Inv_ID guidchar not null,OlCard_id bigint null,SessionId guidchar null,Ol_Id bigint not null,OrgstructureId guidchar not null,InvDate datetime not null,InvPeriodId guidchar not null,POS_ID int null,POSType_ID int null,POSBrand_ID int null,Serial_No nvarchar(50) null,YearProduction datetime null,Result tinyint not null,ShieldPresent tinyint null,DLM datetime not null,Status tinyint not null,AbsentReason tinyint null,ScanCode ntext null,Diamond tinyint null,CategoryRE tinyint null,NeedForOutlets tinyint null, primary key(Inv_ID))");
				if (db.execute("insert into exp.tblPOSInventoryItems select m.Inv_ID,m.OlCard_id,m.SessionId,m.Ol_Id,m.OrgstructureId,julianday(m.InvDate),m.InvPeriodId,m.POS_ID,m.POSType_ID,m.POSBrand_ID,m.Serial_No,julianday(m.YearProduction),m.Result,m.ShieldPresent,julianday(m.DLM),m.Status,m.AbsentReason,m.ScanCode,m.Diamond,m.CategoryRE,m.NeedForOutlets from main.tblPOSInventoryItems m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSInventoryItems");
				// Inventory periods are keyed by (Ol_id, InvPeriodId, StartDate, EndDate), and all
				// three dates are converted.
				db.execBatch("create table exp.[tblPOSInventoryPeriodsByOutlets](Ol_id bigint not null,InvPeriodId guidchar not null,StartDate datetime not null,EndDate datetime not null,ClosedDate datetime null, primary key(Ol_id,InvPeriodId,StartDate,EndDate))");
				if (db.execute("insert into exp.tblPOSInventoryPeriodsByOutlets select m.Ol_id,m.InvPeriodId,julianday(m.StartDate),julianday(m.EndDate),julianday(m.ClosedDate) from main.tblPOSInventoryPeriodsByOutlets m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSInventoryPeriodsByOutlets");
				// Local POS operations join the card on OlCard_id and Edit.
				db.execBatch("create table exp.[tblLocalPOSOperations](OlCard_id bigint not null,LocalPOS_ID guidchar not null,EquipmentExists tinyint null,EquipmentCondition tinyint null,Comments nvarchar(255) null, primary key(OlCard_id,LocalPOS_ID))");
				if (db.execute("insert into exp.tblLocalPOSOperations select s.OlCard_id,s.LocalPOS_ID,s.EquipmentExists,s.EquipmentCondition,s.Comments from main.tblLocalPOSOperations s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblLocalPOSOperations");
				// Email-service rows reach the response through tblResponsesH. Each needs a header
				// with the same Response_Id, and that header needs a response at curVersion()+1.
				db.execBatch("create table exp.[tblResponsesEmailService](Id guidchar not null,Response_Id guidchar not null,Item_Id guidchar not null,StepNumber int not null,ResponseStatus tinyint not null,Date datetime not null,ErrorMessage nvarchar(200) null,Email nvarchar(100) not null,IsCurrent bit not null, primary key(Id))");
				if (db.execute("insert into exp.tblResponsesEmailService select s.Id,s.Response_Id,s.Item_Id,s.StepNumber,s.ResponseStatus,julianday(s.Date),s.ErrorMessage,s.Email,s.IsCurrent from main.tblResponsesEmailService s inner join main.tblResponsesH s1 on(s1.Response_Id=s.Response_Id) inner join main.tblQuestionnaireResponse m on(m.Response_Id=s1.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblResponsesEmailService");
				// Single answers join tblResponsesH and then tblQuestionnaireResponse, both on
				// Response_Id, so an answer without a header row is not copied.
				db.execBatch("create table exp.[tblResponsesSingleD](Response_Id guidchar not null,Item_Id guidchar not null,StepNumber int not null,ResponseValue ntext null,ExternalCode ntext null,ResponseValueId ntext null,ScanMethod tinyint null, primary key(Response_Id,Item_Id,StepNumber))");
				if (db.execute("insert into exp.tblResponsesSingleD select s.Response_Id,s.Item_Id,s.StepNumber,s.ResponseValue,s.ExternalCode,s.ResponseValueId,s.ScanMethod from main.tblResponsesSingleD s inner join main.tblResponsesH s1 on(s1.Response_Id=s.Response_Id) inner join main.tblQuestionnaireResponse m on(m.Response_Id=s1.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblResponsesSingleD");
				// Table answers add Reference_Id to the key and take the same two-join path.
				db.execBatch("create table exp.[tblResponsesTableD](Response_Id guidchar not null,Item_Id guidchar not null,Reference_Id nvarchar(255) not null,StepNumber int not null,ResponseValue ntext null,ExternalCode ntext null,ResponseValueId ntext null,ScanMethod tinyint null, primary key(Response_Id,Item_Id,Reference_Id,StepNumber))");
				if (db.execute("insert into exp.tblResponsesTableD select s.Response_Id,s.Item_Id,s.Reference_Id,s.StepNumber,s.ResponseValue,s.ExternalCode,s.ResponseValueId,s.ScanMethod from main.tblResponsesTableD s inner join main.tblResponsesH s1 on(s1.Response_Id=s.Response_Id) inner join main.tblQuestionnaireResponse m on(m.Response_Id=s1.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblResponsesTableD");
				// Response headers join the response directly by Response_Id.
				db.execBatch("create table exp.[tblResponsesH](Response_Id guidchar not null,Document_Id guidchar not null,Dlm datetime not null,SourceResponse_ID guidchar null,Status tinyint not null, primary key(Response_Id))");
				if (db.execute("insert into exp.tblResponsesH select s.Response_Id,s.Document_Id,julianday(s.Dlm),s.SourceResponse_ID,s.Status from main.tblResponsesH s inner join main.tblQuestionnaireResponse m on(m.Response_Id=s.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblResponsesH");
				// Visible-section rows skip tblResponsesH and join the response directly.
				db.execBatch("create table exp.[tblQuestionnaireVisibleSections](Response_Id guidchar not null,Section_Id guidchar not null,StepNumber int not null,IsVisible bit not null, primary key(Response_Id,Section_Id,StepNumber))");
				if (db.execute("insert into exp.tblQuestionnaireVisibleSections select s.Response_Id,s.Section_Id,s.StepNumber,s.IsVisible from main.tblQuestionnaireVisibleSections s inner join main.tblQuestionnaireResponse m on(m.Response_Id=s.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblQuestionnaireVisibleSections");
				// Responses are selected by their own version. Visit_Id, BVisitId, SessionId and
				// RequestID are all nullable in exp.
				db.execBatch("create table exp.[tblQuestionnaireResponse](Response_Id guidchar not null,Visit_Id bigint null,BVisitId guidchar null,SessionId guidchar null,Merch_id int null,OrgStructureID guidchar null,Date datetime null,ActualScore float null,RequestID guidchar null,Dlm datetime not null, primary key(Response_Id))");
				if (db.execute("insert into exp.tblQuestionnaireResponse select m.Response_Id,m.Visit_Id,m.BVisitId,m.SessionId,m.Merch_id,m.OrgStructureID,julianday(m.Date),m.ActualScore,m.RequestID,julianday(m.Dlm) from main.tblQuestionnaireResponse m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblQuestionnaireResponse");
				// Trax sessions are keyed by (SessionId, Document_ID), and Timestamp becomes a
				// Julian day.
				db.execBatch("create table exp.[tblTraxSessions](SessionId guidchar not null,Document_ID guidchar not null,OlCard_id bigint not null,Timestamp datetime not null,Message nvarchar(255) null,Failed bit null,TraxType tinyint not null, primary key(SessionId,Document_ID))");
				if (db.execute("insert into exp.tblTraxSessions select m.SessionId,m.Document_ID,m.OlCard_id,julianday(m.Timestamp),m.Message,m.Failed,m.TraxType from main.tblTraxSessions m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblTraxSessions");
				// Recommendation executions reach a recognition session by SessionId, and their
				// eight-column key covers both planogram and real shelf positions.
				db.execBatch("create table exp.[tblImgRecognitionRecommendationExecutions](ResponseId guidchar not null,SessionId guidchar not null,Product_ID int not null,ContentFileId guidchar not null,PlanogramaShelfIndex int not null,PlanogramaShelfPlaceIndex int not null,PlanogramaFacingLevel int null,RealShelfIndex int not null,RealPlaceIndex int not null,RowStatus tinyint not null,IsChecked bit not null,ProductPriority int not null, primary key(ResponseId,SessionId,Product_ID,ContentFileId,RealShelfIndex,RealPlaceIndex,PlanogramaShelfIndex,PlanogramaShelfPlaceIndex))");
				if (db.execute("insert into exp.tblImgRecognitionRecommendationExecutions select s.ResponseId,s.SessionId,s.Product_ID,s.ContentFileId,s.PlanogramaShelfIndex,s.PlanogramaShelfPlaceIndex,s.PlanogramaFacingLevel,s.RealShelfIndex,s.RealPlaceIndex,s.RowStatus,s.IsChecked,s.ProductPriority from main.tblImgRecognitionRecommendationExecutions s inner join main.tblImgRecognitionSessions m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblImgRecognitionRecommendationExecutions");
				// Recognition logs are selected by their own version, independent of the session
				// flag.
				db.execBatch("create table exp.[tblImgRecognitionLogs](LogId guidchar not null,SessionId guidchar not null,VisitStats nvarchar(500) not null,PhotoCount int not null,SessionDate datetime null,LogDate datetime not null, primary key(LogId))");
				if (db.execute("insert into exp.tblImgRecognitionLogs select m.LogId,m.SessionId,m.VisitStats,m.PhotoCount,julianday(m.SessionDate),julianday(m.LogDate) from main.tblImgRecognitionLogs m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblImgRecognitionLogs");
				// Result positions are two joins away from the session: position to result by
				// ResultId, then result to session by SessionId.
				db.execBatch("create table exp.[tblImgRecognitionResultPositions](PositionId guidchar not null,ResultId guidchar not null,X1 int null,Y1 int null,X2 int null,Y2 int null,Type nvarchar(50) null,ShelfIndex int null,ShelfPlaceIndex int null,FacingLevel int null,IsRetracted int null,Width float null,Height float null,IsDuplicate bit not null, primary key(PositionId))");
				if (db.execute("insert into exp.tblImgRecognitionResultPositions select s.PositionId,s.ResultId,s.X1,s.Y1,s.X2,s.Y2,s.Type,s.ShelfIndex,s.ShelfPlaceIndex,s.FacingLevel,s.IsRetracted,s.Width,s.Height,s.IsDuplicate from main.tblImgRecognitionResultPositions s inner join main.tblImgRecognitionResults s1 on(s1.ResultId=s.ResultId) inner join main.tblImgRecognitionSessions m on(m.SessionId=s1.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblImgRecognitionResultPositions");
				// Recognition results reach the session directly by SessionId.
				db.execBatch("create table exp.[tblImgRecognitionResults](ResultId guidchar not null,SessionId guidchar not null,ContentFileId guidchar not null,ProductId nvarchar(50) null,Name nvarchar(250) null,CategoryId nvarchar(50) null,CategoryName nvarchar(250) null,Facing int null,FacingGroup int null,GroupId int null,Price nvarchar(30) null,PriceType int null,Width float null, primary key(ResultId))");
				if (db.execute("insert into exp.tblImgRecognitionResults select s.ResultId,s.SessionId,s.ContentFileId,s.ProductId,s.Name,s.CategoryId,s.CategoryName,s.Facing,s.FacingGroup,s.GroupId,s.Price,s.PriceType,s.Width from main.tblImgRecognitionResults s inner join main.tblImgRecognitionSessions m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblImgRecognitionResults");
				// tblResponses rows are selected through the recognition session with the same
				// SessionId.
				db.execBatch("create table exp.[tblResponses](SessionId guidchar not null,ScriptId int not null,ReferenceId nvarchar(255) not null,VisitId bigint null,ResponseValue ntext null, primary key(SessionId,ScriptId,ReferenceId))");
				if (db.execute("insert into exp.tblResponses select s.SessionId,s.ScriptId,s.ReferenceId,s.VisitId,s.ResponseValue from main.tblResponses s inner join main.tblImgRecognitionSessions m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblResponses");
				// Recognition sessions are copied after their children, and CreationDate is
				// converted.
				db.execBatch("create table exp.[tblImgRecognitionSessions](SessionId guidchar not null,Response_Id guidchar not null,Section_Id guidchar not null,StepNumber int not null,ErrorMessage ntext null,ProcessState int not null,CreationDate datetime null,MobileRecognitionCompleted bit null, primary key(SessionId))");
				if (db.execute("insert into exp.tblImgRecognitionSessions select m.SessionId,m.Response_Id,m.Section_Id,m.StepNumber,m.ErrorMessage,m.ProcessState,julianday(m.CreationDate),m.MobileRecognitionCompleted from main.tblImgRecognitionSessions m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblImgRecognitionSessions");
				// Pre-order lines go through tblPreOrderH to the card, and the card join uses the
				// header's Edit.
				db.execBatch("create table exp.[tblPreOrderD](PreOrder_Id guidchar not null,Product_Id int not null,PreQty float not null,Price float not null, primary key(PreOrder_Id,Product_Id))");
				if (db.execute("insert into exp.tblPreOrderD select s.PreOrder_Id,s.Product_Id,s.PreQty,s.Price from main.tblPreOrderD s inner join main.tblPreOrderH s1 on(s1.PreOrder_Id=s.PreOrder_Id) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPreOrderD");
				// Pre-order headers join the card on (OLCard_Id, Edit).
				db.execBatch("create table exp.[tblPreOrderH](PreOrder_Id guidchar not null,OLCard_Id bigint not null,PayForm_id int not null,Comments nvarchar(255) null,Date datetime not null, primary key(PreOrder_Id))");
				if (db.execute("insert into exp.tblPreOrderH select s.PreOrder_Id,s.OLCard_Id,s.PayForm_id,s.Comments,julianday(s.Date) from main.tblPreOrderH s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPreOrderH");
				// Card additions are keyed by card, activity and Edit.
				db.execBatch("create table exp.[tblOutletCardHAdd](OLCard_Id bigint not null,Activity_Id int not null,Edit int not null,Comment nvarchar(255) null, primary key(OLCard_Id,Activity_Id,Edit))");
				if (db.execute("insert into exp.tblOutletCardHAdd select s.OLCard_Id,s.Activity_Id,s.Edit,s.Comment from main.tblOutletCardHAdd s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCardHAdd");
				// Activities are stored per card with their name and sort order.
				db.execBatch("create table exp.[tblOutletCardActivities](OlCard_id bigint not null,Activity_ID int not null,ActivityName nvarchar(50) not null,SortOrder int not null, primary key(OlCard_id,Activity_ID))");
				if (db.execute("insert into exp.tblOutletCardActivities select s.OlCard_id,s.Activity_ID,s.ActivityName,s.SortOrder from main.tblOutletCardActivities s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCardActivities");
				// Step_Begin_DateTime is part of the step key. As a Julian day number it still
				// distinguishes steps by their start time.
				db.execBatch("create table exp.[tblOutletCardSteps](OLCard_Id bigint not null,Step_No int not null,Step_ID smallint not null,Step_Begin_DateTime datetime not null,Step_Detail nvarchar(255) null,Step_End_DateTime datetime null, primary key(OLCard_Id,Step_No,Step_ID,Step_Begin_DateTime))");
				if (db.execute("insert into exp.tblOutletCardSteps select s.OLCard_Id,s.Step_No,s.Step_ID,julianday(s.Step_Begin_DateTime),s.Step_Detail,julianday(s.Step_End_DateTime) from main.tblOutletCardSteps s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCardSteps");
				// KPI facts join the card, and Fact is numeric(19,4) in exp.
				db.execBatch("create table exp.[tblPSKPIExecutionFact](KpiId guidchar not null,VersionId guidchar not null,OlCard_id bigint not null,Date datetime not null,OL_ID bigint not null,OrgStructureID guidchar not null,Fact numeric(19,4) not null, primary key(KpiId,VersionId,OlCard_id))");
				if (db.execute("insert into exp.tblPSKPIExecutionFact select s.KpiId,s.VersionId,s.OlCard_id,julianday(s.Date),s.OL_ID,s.OrgStructureID,s.Fact from main.tblPSKPIExecutionFact s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPSKPIExecutionFact");
				// Print lines reach their print header by PrintId. The header, not the card,
				// decides which lines are copied.
				db.execBatch("create table exp.[tblOutletOrderPrintD](PrintId guidchar not null,Product_Id int not null,OrderNo bigint not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null,Recommend_qty float null,LocalProductCode nvarchar(20) null,PromotionPeriodId int null,ConsumerUnitId int null,PromoActivities_ID bigint null, primary key(PrintId,Product_Id))");
				if (db.execute("insert into exp.tblOutletOrderPrintD select s.PrintId,s.Product_Id,s.OrderNo,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT,s.Recommend_qty,s.LocalProductCode,s.PromotionPeriodId,s.ConsumerUnitId,s.PromoActivities_ID from main.tblOutletOrderPrintD s inner join main.tblOutletOrderPrintH m on(m.PrintId=s.PrintId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderPrintD");
				// Print headers are selected by their own version. Their OrgStructureID may have
				// been filled in by mobilePrepare.
				db.execBatch("create table exp.[tblOutletOrderPrintH](PrintId guidchar not null,OrderNo bigint not null,OLCard_Id bigint not null,PrintDate datetime not null,Cust_Id int not null,OrgStructureID guidchar null,OL_Id bigint not null, primary key(PrintId))");
				if (db.execute("insert into exp.tblOutletOrderPrintH select m.PrintId,m.OrderNo,m.OLCard_Id,julianday(m.PrintDate),m.Cust_Id,m.OrgStructureID,m.OL_Id from main.tblOutletOrderPrintH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderPrintH");
				// Promo agreement status links to the card through VisitID = OLCard_Id, plus Edit.
				db.execBatch("create table exp.[tblPromoAgreementStatus](Ol_id bigint not null,PromoActivities_ID bigint not null,AgreementStatus tinyint not null,AgreementDate datetime not null,OrgStructureId guidchar not null,VisitID bigint not null, primary key(PromoActivities_ID,Ol_id,AgreementStatus))");
				if (db.execute("insert into exp.tblPromoAgreementStatus select s.Ol_id,s.PromoActivities_ID,s.AgreementStatus,julianday(s.AgreementDate),s.OrgStructureId,s.VisitID from main.tblPromoAgreementStatus s inner join main.tblOutletCardH m on(m.OLCard_Id=s.VisitID)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPromoAgreementStatus");
				// The visit-card table is copied last in this block. Its rows are the parents that
				// the joins above used.
				db.execBatch("create table exp.[tblOutletCardH](OLCard_Id bigint not null,Edit int not null,OL_Id bigint not null,Merch_Id int not null,OLCardDate datetime not null,BeginTime datetime not null,EndTime datetime not null,Inaccessible bit not null,Reason_Id int null,DistributionCaptureMode tinyint not null,Comments nvarchar(2000) null,CommentsDestination tinyint null,Route_Id bigint null,VisitTimeSec int null,FacingCaptureMode tinyint not null,Cust_Id int not null,OLCardType tinyint not null,QuickOrder bit not null,OrgStructureID guidchar null,DelegatedOrgStructureID nvarchar(255) null,EndTimeChange datetime null,UserStepCount int null,CompletionReasonTS nvarchar(150) null,VisitTypeID int null, primary key(OLCard_Id,Edit))");
				if (db.execute("insert into exp.tblOutletCardH select m.OLCard_Id,m.Edit,m.OL_Id,m.Merch_Id,julianday(m.OLCardDate),julianday(m.BeginTime),julianday(m.EndTime),m.Inaccessible,m.Reason_Id,m.DistributionCaptureMode,m.Comments,m.CommentsDestination,m.Route_Id,m.VisitTimeSec,m.FacingCaptureMode,m.Cust_Id,m.OLCardType,m.QuickOrder,m.OrgStructureID,m.DelegatedOrgStructureID,julianday(m.EndTimeChange),m.UserStepCount,m.CompletionReasonTS,m.VisitTypeID from main.tblOutletCardH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCardH");
			}
		}
		// A fixed 20.0 is added after each of the three export stages.
		progress.addProgress(20.0);

		// 0x51418 equals the OR of the SyncFlags Updating_toServer, Regular_toServer,
		// BBUpdating_toServer, BBRegular_toServer, SMUpdating_toServer and SMRegular_toServer. Any
		// one of them enters this stage.
		if ((groups & 0x51418) != 0) {
			// commonGroups keeps 0x41018, that is Updating_toServer, Regular_toServer,
			// BBRegular_toServer and SMRegular_toServer. Example: groups 0x400
			// (BBUpdating_toServer alone) enters the stage but gives commonGroups 0, so only the
			// building block below runs.
			int commonGroups = groups & 0x41018;
			if (commonGroups != 0) {
				// Outlet-level tables are flagged here for every row at curVersion()+1, without
				// the outlet join used in the FastSync block.
				db.execBatch("update main.tblOutletRoutes set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletRoutes");
				// tblOutlets may already be in modifiedTables from the FastSync block; HashSet.add
				// ignores the duplicate.
				db.execBatch("update main.tblOutlets set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutlets");
				db.execBatch("update main.tblOutletCoordinates set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletCoordinates");
				// Outlet requests and their activity-type links are flagged together with the
				// outlets.
				db.execBatch("update main.tblOutletRequestActivityTypeDeliveryTypeLinks set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletRequestActivityTypeDeliveryTypeLinks");
				db.execBatch("update main.tblOutletCreateRequest set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletCreateRequest");
				db.execBatch("update main.tblOutletDeleteRequest set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletDeleteRequest");
				db.execBatch("update main.tblOutletEditRequest set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletEditRequest");
				db.execBatch("update main.tblOutletOrderHTmpl set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletOrderHTmpl");
				db.execBatch("update main.tblOutletPOS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletPOS");
				db.execBatch("update main.tblPOSRepairs set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPOSRepairs");
				db.execBatch("update main.tblPOSRequestForDeinstall set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPOSRequestForDeinstall");
				db.execBatch("update main.tblPOSRequestForInstall set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPOSRequestForInstall");
				db.execBatch("update main.tblPOSRequestForMovement set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPOSRequestForMovement");
				// tblPOS is flagged only in this block, never in the FastSync one.
				db.execBatch("update main.tblPOS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPOS");
				// Create/edit and parent-company requests are flagged here. mobilePrepare gives
				// pending ones a new version in its second bracket.
				db.execBatch("update main.tblOutletCreateEditRequest set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletCreateEditRequest");
				db.execBatch("update main.tblParentCompanyCreateEditRequest set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblParentCompanyCreateEditRequest");
				db.execBatch("update main.tblOutletContacts set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletContacts");
				// Routes are keyed by (OL_Id, Route_Id), and VisitingTime and
				// VisitingTimeCompletion become Julian days.
				db.execBatch("create table exp.[tblOutletRoutes](OL_Id bigint not null,Route_Id bigint not null,OL_Number smallint not null,Dlm datetime not null,VisitingTime datetime null,VisitingTimeCompletion datetime null,Status tinyint not null, primary key(OL_Id,Route_Id))");
				if (db.execute("insert into exp.tblOutletRoutes select m.OL_Id,m.Route_Id,m.OL_Number,julianday(m.Dlm),julianday(m.VisitingTime),julianday(m.VisitingTimeCompletion),m.Status from main.tblOutletRoutes m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletRoutes");
				// Outlet custom fields join outlets on CustomKey = OL_Id, as in the FastSync
				// block.
				db.execBatch("create table exp.[tblOutletsCustomField](CustomKey bigint not null,FName nvarchar(50) not null,FValue nvarchar(255) null, primary key(CustomKey,FName))");
				if (db.execute("insert into exp.tblOutletsCustomField select s.CustomKey,s.FName,s.FValue from main.tblOutletsCustomField s inner join main.tblOutlets m on(m.OL_Id=s.CustomKey) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletsCustomField");
				db.execBatch("create table exp.[tblOutlets](OL_Id bigint not null,OLSubType_Id int not null,Area_Id int not null,OLName nvarchar(255) not null,OLTradingName nvarchar(255) not null,OLDirector nvarchar(50) not null,OLAddress nvarchar(255) not null,OLDeliveryAddress nvarchar(255) not null,OLTelephone nvarchar(20) not null,OLFax nvarchar(20) not null,OLEmail nvarchar(50) not null,OLAccountant nvarchar(50) not null,OLAccountantPhone nvarchar(20) not null,OLMarkManager nvarchar(50) not null,OLMarkManagerPhone nvarchar(20) not null,OLPurchManager nvarchar(50) not null,OLOpenTime datetime not null,OLCloseTime datetime not null,OLBreakTimeFrom datetime not null,OLBreakTimeTo datetime not null,OLCode nvarchar(17) null,ZKPO nvarchar(20) not null,IPN nvarchar(20) not null,VATN nvarchar(20) not null,RR nvarchar(34) not null,Network_Id int null,OLSize float null,OLWHSize float null,VisitRate_Id tinyint null,OLStockCoverDays tinyint null,CashFloW_Id tinyint null,Dlm datetime not null,Status tinyint not null,Ol_Code nvarchar(50) null,Proximity int null,Location int null,VisitFrequency int not null,BankCode nvarchar(20) not null,BankName nvarchar(50) not null,BankAddress nvarchar(50) not null,Owner_Id int null,ContractNumber nvarchar(50) null,ContractDate datetime null,ParentComp_Id guidchar null,CreationDate datetime not null,CPCode nvarchar(25) null,DC_Allow tinyint not null,OLDistributionCentre bigint null,OlDistributionShare float null,DC_Delivery bit not null,DC_Payer bit not null,LicenseUsage tinyint not null,ContractDateFinish datetime null,AT_ID int null,Cust_Id int not null,DeliveryDelay int not null,OrgstructureId guidchar null,GeographyId guidchar null,ExternalFormat_ID int null,Appartments nvarchar(25) null,KLADR_ID int null,Block nvarchar(25) null,BlockLetter nvarchar(25) null,HouseLetter nvarchar(25) null,Place nvarchar(25) null,Comment nvarchar(4000) null,CloseReason tinyint null,SaleType int not null,ReturnOrderOnly bit not null,VisitCycle nvarchar(200) null,VisitingDay nvarchar(200) null,VisitFrequencyText nvarchar(200) null,NextDayVisitUser1 datetime null,NextDayVisitUser2 datetime null,TelesellerCallDate datetime null, primary key(OL_Id))");
				if (db.execute("insert into exp.tblOutlets select m.OL_Id,m.OLSubType_Id,m.Area_Id,m.OLName,m.OLTradingName,m.OLDirector,m.OLAddress,m.OLDeliveryAddress,m.OLTelephone,m.OLFax,m.OLEmail,m.OLAccountant,m.OLAccountantPhone,m.OLMarkManager,m.OLMarkManagerPhone,m.OLPurchManager,julianday(m.OLOpenTime),julianday(m.OLCloseTime),julianday(m.OLBreakTimeFrom),julianday(m.OLBreakTimeTo),m.OLCode,m.ZKPO,m.IPN,m.VATN,m.RR,m.Network_Id,m.OLSize,m.OLWHSize,m.VisitRate_Id,m.OLStockCoverDays,m.CashFloW_Id,julianday(m.Dlm),m.Status,m.Ol_Code,m.Proximity,m.Location,m.VisitFrequency,m.BankCode,m.BankName,m.BankAddress,m.Owner_Id,m.ContractNumber,julianday(m.ContractDate),m.ParentComp_Id,julianday(m.CreationDate),m.CPCode,m.DC_Allow,m.OLDistributionCentre,m.OlDistributionShare,m.DC_Delivery,m.DC_Payer,m.LicenseUsage,julianday(m.ContractDateFinish),m.AT_ID,m.Cust_Id,m.DeliveryDelay,m.OrgstructureId,m.GeographyId,m.ExternalFormat_ID,m.Appartments,m.KLADR_ID,m.Block,m.BlockLetter,m.HouseLetter,m.Place,m.Comment,m.CloseReason,m.SaleType,m.ReturnOrderOnly,m.VisitCycle,m.VisitingDay,m.VisitFrequencyText,julianday(m.NextDayVisitUser1),julianday(m.NextDayVisitUser2),julianday(m.TelesellerCallDate) from main.tblOutlets m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutlets");
				db.execBatch("create table exp.[tblOutletCoordinates](OL_Id bigint not null,Latitude float not null,Longitude float not null,Precision int not null,Dlm datetime not null, primary key(OL_Id))");
				if (db.execute("insert into exp.tblOutletCoordinates select m.OL_Id,m.Latitude,m.Longitude,m.Precision,julianday(m.Dlm) from main.tblOutletCoordinates m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCoordinates");
				// Activity/delivery type links are keyed by request, activity type and delivery
				// type.
				db.execBatch("create table exp.[tblOutletRequestActivityTypeDeliveryTypeLinks](RequestID guidchar not null,ActivityType int not null,DeliveryType_ID int not null,DLM datetime not null,Status tinyint not null, primary key(RequestID,ActivityType,DeliveryType_ID))");
				if (db.execute("insert into exp.tblOutletRequestActivityTypeDeliveryTypeLinks select m.RequestID,m.ActivityType,m.DeliveryType_ID,julianday(m.DLM),m.Status from main.tblOutletRequestActivityTypeDeliveryTypeLinks m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletRequestActivityTypeDeliveryTypeLinks");
				// Create requests copy their address fields and validation bits unchanged, and
				// convert the opening and break times.
				db.execBatch("create table exp.[tblOutletCreateRequest](RequestID guidchar not null,CreationDate datetime not null,OrgStructureID guidchar null,Cust_id int not null,OL_id bigint null,OL_Code nvarchar(50) null,OLTradingName nvarchar(255) not null,OLDeliveryAddress nvarchar(255) not null,KLADR_ID int null,House nvarchar(25) null,HouseLetter nvarchar(25) null,Block nvarchar(25) null,BlockLetter nvarchar(25) null,Flat nvarchar(25) null,Place nvarchar(25) null,OLOpenTime datetime not null,OLCloseTime datetime not null,OLBreakTimeFrom datetime not null,OLBreakTimeTo datetime not null,Network_ID int not null,ExternalFormat_ID int null,Comment nvarchar(4000) null,CommentCanceling nvarchar(4000) null,Latitude float null,Longitude float null,NeedFirstLevelValidation bit not null,NeedSecondLevelValidation bit not null,IncompleteInformation bit not null,StatusResult tinyint null,ReasonsCanceling tinyint null,RequestSource tinyint not null,HasDuplicates bit null,DLM datetime not null,AdditionalInfo nvarchar(4000) null,Status tinyint not null,IsNationalAccount bit null, primary key(RequestID))");
				if (db.execute("insert into exp.tblOutletCreateRequest select m.RequestID,julianday(m.CreationDate),m.OrgStructureID,m.Cust_id,m.OL_id,m.OL_Code,m.OLTradingName,m.OLDeliveryAddress,m.KLADR_ID,m.House,m.HouseLetter,m.Block,m.BlockLetter,m.Flat,m.Place,julianday(m.OLOpenTime),julianday(m.OLCloseTime),julianday(m.OLBreakTimeFrom),julianday(m.OLBreakTimeTo),m.Network_ID,m.ExternalFormat_ID,m.Comment,m.CommentCanceling,m.Latitude,m.Longitude,m.NeedFirstLevelValidation,m.NeedSecondLevelValidation,m.IncompleteInformation,m.StatusResult,m.ReasonsCanceling,m.RequestSource,m.HasDuplicates,julianday(m.DLM),m.AdditionalInfo,m.Status,m.IsNationalAccount from main.tblOutletCreateRequest m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCreateRequest");
				// Delete requests carry CloseReason and the validation flags.
				db.execBatch("create table exp.[tblOutletDeleteRequest](RequestID guidchar not null,CreationDate datetime not null,OrgStructureID guidchar null,OL_id bigint not null,CloseReason tinyint not null,CloseReasonComment nvarchar(4000) null,NeedFirstLevelValidation bit not null,NeedSecondLevelValidation bit not null,RequestSource tinyint not null,HasDuplicates bit null,ReasonsCanceling tinyint null,CommentCanceling nvarchar(4000) null,Latitude float null,Longitude float null,StatusResult tinyint not null,DLM datetime not null,AdditionalInfo nvarchar(4000) null,IncompleteInformation bit null,Status tinyint not null,IsNationalAccount bit null, primary key(RequestID))");
				if (db.execute("insert into exp.tblOutletDeleteRequest select m.RequestID,julianday(m.CreationDate),m.OrgStructureID,m.OL_id,m.CloseReason,m.CloseReasonComment,m.NeedFirstLevelValidation,m.NeedSecondLevelValidation,m.RequestSource,m.HasDuplicates,m.ReasonsCanceling,m.CommentCanceling,m.Latitude,m.Longitude,m.StatusResult,julianday(m.DLM),m.AdditionalInfo,m.IncompleteInformation,m.Status,m.IsNationalAccount from main.tblOutletDeleteRequest m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletDeleteRequest");
				// Edit requests have the create-request layout but require OL_id.
				db.execBatch("create table exp.[tblOutletEditRequest](RequestID guidchar not null,CreationDate datetime not null,OrgStructureID guidchar null,Cust_id int not null,OL_id bigint not null,OLTradingName nvarchar(255) not null,OLDeliveryAddress nvarchar(255) not null,KLADR_ID int null,House nvarchar(25) null,HouseLetter nvarchar(25) null,Block nvarchar(25) null,BlockLetter nvarchar(25) null,Flat nvarchar(25) null,Place nvarchar(25) null,OLOpenTime datetime not null,OLCloseTime datetime not null,OLBreakTimeFrom datetime not null,OLBreakTimeTo datetime not null,Network_ID int not null,ExternalFormat_ID int null,Comment nvarchar(4000) null,CommentCanceling nvarchar(4000) null,Latitude float null,Longitude float null,NeedFirstLevelValidation bit not null,NeedSecondLevelValidation bit not null,IncompleteInformation bit not null,StatusResult tinyint null,ReasonsCanceling tinyint null,RequestSource tinyint not null,HasDuplicates bit null,DLM datetime not null,AdditionalInfo nvarchar(4000) null,OL_Code nvarchar(50) null,Status tinyint not null,IsNationalAccount bit null, primary key(RequestID))");
				if (db.execute("insert into exp.tblOutletEditRequest select m.RequestID,julianday(m.CreationDate),m.OrgStructureID,m.Cust_id,m.OL_id,m.OLTradingName,m.OLDeliveryAddress,m.KLADR_ID,m.House,m.HouseLetter,m.Block,m.BlockLetter,m.Flat,m.Place,julianday(m.OLOpenTime),julianday(m.OLCloseTime),julianday(m.OLBreakTimeFrom),julianday(m.OLBreakTimeTo),m.Network_ID,m.ExternalFormat_ID,m.Comment,m.CommentCanceling,m.Latitude,m.Longitude,m.NeedFirstLevelValidation,m.NeedSecondLevelValidation,m.IncompleteInformation,m.StatusResult,m.ReasonsCanceling,m.RequestSource,m.HasDuplicates,julianday(m.DLM),m.AdditionalInfo,m.OL_Code,m.Status,m.IsNationalAccount from main.tblOutletEditRequest m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletEditRequest");
				db.execBatch("create table exp.[tblOutletOrderDTmpl](Template_Id guidchar not null,Product_Id int not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null, primary key(Template_Id,Product_Id))");
				// Template lines again reach their header by Template_Id.
				if (db.execute("insert into exp.tblOutletOrderDTmpl select s.Template_Id,s.Product_Id,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT from main.tblOutletOrderDTmpl s inner join main.tblOutletOrderHTmpl m on(m.Template_Id=s.Template_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderDTmpl");
				db.execBatch("create table exp.[tblOutletOrderHTmpl](Template_Id guidchar not null,OL_Id bigint not null,Name nvarchar(50) not null,OrderExecutionDate datetime not null,PayForm_Id int not null,ResponsiblePerson nvarchar(50) not null,OLOrderAmount float not null,Discount float not null,ConsumerUnit tinyint not null,OLDeliveryAddress nvarchar(255) null,ProxySeries nvarchar(10) null,ProxyNumber nvarchar(20) null,ProxyDate datetime null,VatCalcMode tinyint not null,VAT_Sum float not null,TransportCost float not null,W_Id guidchar not null,Operation_Id guidchar null,Comments nvarchar(255) null,IsReturn bit not null,IsLocalProducts bit not null,Signature image null,PayDate datetime null,Dlm datetime not null,Status tinyint not null, primary key(Template_Id))");
				if (db.execute("insert into exp.tblOutletOrderHTmpl select m.Template_Id,m.OL_Id,m.Name,julianday(m.OrderExecutionDate),m.PayForm_Id,m.ResponsiblePerson,m.OLOrderAmount,m.Discount,m.ConsumerUnit,m.OLDeliveryAddress,m.ProxySeries,m.ProxyNumber,julianday(m.ProxyDate),m.VatCalcMode,m.VAT_Sum,m.TransportCost,m.W_Id,m.Operation_Id,m.Comments,m.IsReturn,m.IsLocalProducts,m.Signature,julianday(m.PayDate),julianday(m.Dlm),m.Status from main.tblOutletOrderHTmpl m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderHTmpl");
				db.execBatch("create table exp.[tblOutletPOS](OL_Id bigint not null,POS_Id int not null,Dlm datetime not null,Status tinyint not null,SetupQty int not null,LastSetupDate datetime null,OrderQty int not null,LastOrderDate datetime null, primary key(OL_Id,POS_Id))");
				if (db.execute("insert into exp.tblOutletPOS select m.OL_Id,m.POS_Id,julianday(m.Dlm),m.Status,m.SetupQty,julianday(m.LastSetupDate),m.OrderQty,julianday(m.LastOrderDate) from main.tblOutletPOS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletPOS");
				db.execBatch("create table exp.[tblPOSRepairsBreakagesLinks](POSRepairs_Id bigint not null,POSBreakage_Id int not null,Status tinyint not null,Dlm datetime not null, primary key(POSRepairs_Id,POSBreakage_Id))");
				if (db.execute("insert into exp.tblPOSRepairsBreakagesLinks select s.POSRepairs_Id,s.POSBreakage_Id,s.Status,julianday(s.Dlm) from main.tblPOSRepairsBreakagesLinks s inner join main.tblPOSRepairs m on(m.POSRepairs_Id=s.POSRepairs_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRepairsBreakagesLinks");
				// Repair history rows are copied with their repair. Like the other history and
				// spare-part tables below, they have no version test of their own.
				db.execBatch("create table exp.[tblPOSRepairsHistory](Id guidchar not null,POSRepairs_Id bigint not null,Comment nvarchar(1000) null,Date datetime not null,StatusPrevious tinyint null,StatusCurrent tinyint not null,OrgstructureId guidchar null,UserId int null, primary key(Id))");
				if (db.execute("insert into exp.tblPOSRepairsHistory select s.Id,s.POSRepairs_Id,s.Comment,julianday(s.Date),s.StatusPrevious,s.StatusCurrent,s.OrgstructureId,s.UserId from main.tblPOSRepairsHistory s inner join main.tblPOSRepairs m on(m.POSRepairs_Id=s.POSRepairs_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRepairsHistory");
				// Spare-part links of repairs store Price as nvarchar(50), so it is copied as
				// text.
				db.execBatch("create table exp.[tblPOSRepairsSparePartsLinks](POSRepairs_Id bigint not null,SparePart_Id int not null,Quantity int not null,Price nvarchar(50) not null,Current_ nvarchar(50) null,Voltage nvarchar(50) null,Power nvarchar(50) null,Status tinyint not null, primary key(POSRepairs_Id,SparePart_Id))");
				if (db.execute("insert into exp.tblPOSRepairsSparePartsLinks select s.POSRepairs_Id,s.SparePart_Id,s.Quantity,s.Price,s.Current_,s.Voltage,s.Power,s.Status from main.tblPOSRepairsSparePartsLinks s inner join main.tblPOSRepairs m on(m.POSRepairs_Id=s.POSRepairs_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRepairsSparePartsLinks");
				db.execBatch("create table exp.[tblPOSRepairs](POSRepairs_Id bigint not null,POSRepairsDate datetime not null,OL_Id bigint null,POSW_ID guidchar null,POS_Id int not null,DateRepairEnd datetime null,Comment nvarchar(250) null,DateConfirm datetime null,Status tinyint not null,Dlm datetime not null,IsRepeated int not null,IsFalseAlarm bit null,NeedM2Approve bit null,ModelCorrection nvarchar(50) null,SerialNumberCorrection nvarchar(50) null,ReleaseDateCorrection datetime null,RepairStatus tinyint not null,SPComment nvarchar(256) null,Cust_id int null,OrgStructureID guidchar null,POSSC_ID int null,FBG1 bigint null,FD4 datetime null,FB1 bit null,IsDiagnostic bit not null,NonCompletionReason tinyint null,AdditionalComment nvarchar(500) null,IsGuarantee bit not null, primary key(POSRepairs_Id))");
				if (db.execute("insert into exp.tblPOSRepairs select m.POSRepairs_Id,julianday(m.POSRepairsDate),m.OL_Id,m.POSW_ID,m.POS_Id,julianday(m.DateRepairEnd),m.Comment,julianday(m.DateConfirm),m.Status,julianday(m.Dlm),m.IsRepeated,m.IsFalseAlarm,m.NeedM2Approve,m.ModelCorrection,m.SerialNumberCorrection,julianday(m.ReleaseDateCorrection),m.RepairStatus,m.SPComment,m.Cust_id,m.OrgStructureID,m.POSSC_ID,m.FBG1,julianday(m.FD4),m.FB1,m.IsDiagnostic,m.NonCompletionReason,m.AdditionalComment,m.IsGuarantee from main.tblPOSRepairs m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRepairs");
				// Deinstall breakage links join the request on RequestId.
				db.execBatch("create table exp.[tblPOSRequestForDeinstallBreakagesLinks](RequestId guidchar not null,POSBreakage_Id int not null,Status tinyint not null, primary key(RequestId,POSBreakage_Id))");
				if (db.execute("insert into exp.tblPOSRequestForDeinstallBreakagesLinks select s.RequestId,s.POSBreakage_Id,s.Status from main.tblPOSRequestForDeinstallBreakagesLinks s inner join main.tblPOSRequestForDeinstall m on(m.RequestId=s.RequestId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForDeinstallBreakagesLinks");
				// History rows carry previous and current status, and Date is converted.
				db.execBatch("create table exp.[tblPOSRequestForDeinstallHistory](Id guidchar not null,RequestId guidchar not null,Comment nvarchar(1000) null,Date datetime not null,RequestStatusPrevious tinyint null,RequestStatusCurrent tinyint not null,OrgstructureId guidchar null,UserId int null, primary key(Id))");
				if (db.execute("insert into exp.tblPOSRequestForDeinstallHistory select s.Id,s.RequestId,s.Comment,julianday(s.Date),s.RequestStatusPrevious,s.RequestStatusCurrent,s.OrgstructureId,s.UserId from main.tblPOSRequestForDeinstallHistory s inner join main.tblPOSRequestForDeinstall m on(m.RequestId=s.RequestId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForDeinstallHistory");
				db.execBatch("create table exp.[tblPOSRequestForDeinstall](RequestId guidchar not null,Date datetime not null,Ol_Id bigint not null,OrgstructureId guidchar not null,POS_Id int not null,POSW_ID guidchar not null,ExpectedDate datetime not null,Reason tinyint not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,FailureReason tinyint null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null,IsRepeated int not null,AdditionalComment nvarchar(500) null, primary key(RequestId))");
				if (db.execute("insert into exp.tblPOSRequestForDeinstall select m.RequestId,julianday(m.Date),m.Ol_Id,m.OrgstructureId,m.POS_Id,m.POSW_ID,julianday(m.ExpectedDate),m.Reason,m.Comment,m.RequestStatus,julianday(m.Dlm),m.FailureReason,julianday(m.FactDeliveryDate),m.Status,m.IsExported,m.IsRepeated,m.AdditionalComment from main.tblPOSRequestForDeinstall m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForDeinstall");
				db.execBatch("create table exp.[tblPOSRequestForInstallBreakagesLinks](RequestId guidchar not null,POSBreakage_Id int not null,Status tinyint not null, primary key(RequestId,POSBreakage_Id))");
				if (db.execute("insert into exp.tblPOSRequestForInstallBreakagesLinks select s.RequestId,s.POSBreakage_Id,s.Status from main.tblPOSRequestForInstallBreakagesLinks s inner join main.tblPOSRequestForInstall m on(m.RequestId=s.RequestId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForInstallBreakagesLinks");
				db.execBatch("create table exp.[tblPOSRequestForInstallHistory](Id guidchar not null,RequestId guidchar not null,Comment nvarchar(1000) null,Date datetime not null,RequestStatusPrevious tinyint null,RequestStatusCurrent tinyint not null,OrgstructureId guidchar null,UserId int null, primary key(Id))");
				if (db.execute("insert into exp.tblPOSRequestForInstallHistory select s.Id,s.RequestId,s.Comment,julianday(s.Date),s.RequestStatusPrevious,s.RequestStatusCurrent,s.OrgstructureId,s.UserId from main.tblPOSRequestForInstallHistory s inner join main.tblPOSRequestForInstall m on(m.RequestId=s.RequestId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForInstallHistory");
				// Install spare parts follow the repair spare-part layout, with RequestId as the
				// parent key.
				db.execBatch("create table exp.[tblPOSRequestForInstallSparePartsLinks](RequestId guidchar not null,SparePart_Id int not null,Quantity int not null,Price nvarchar(50) not null,Current_ nvarchar(50) null,Voltage nvarchar(50) null,Power nvarchar(50) null,Status tinyint not null, primary key(RequestId,SparePart_Id))");
				if (db.execute("insert into exp.tblPOSRequestForInstallSparePartsLinks select s.RequestId,s.SparePart_Id,s.Quantity,s.Price,s.Current_,s.Voltage,s.Power,s.Status from main.tblPOSRequestForInstallSparePartsLinks s inner join main.tblPOSRequestForInstall m on(m.RequestId=s.RequestId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForInstallSparePartsLinks");
				db.execBatch("create table exp.[tblPOSRequestForInstall](RequestId guidchar not null,Date datetime not null,OrgstructureId guidchar not null,Ol_Id bigint not null,POSW_ID guidchar not null,POSType_Id int null,POS_Id int null,ExpectedDate datetime not null,OutOfStock bit not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,Reason tinyint null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null,IsRepeated int not null,AdditionalComment nvarchar(500) null, primary key(RequestId))");
				if (db.execute("insert into exp.tblPOSRequestForInstall select m.RequestId,julianday(m.Date),m.OrgstructureId,m.Ol_Id,m.POSW_ID,m.POSType_Id,m.POS_Id,julianday(m.ExpectedDate),m.OutOfStock,m.Comment,m.RequestStatus,julianday(m.Dlm),m.Reason,julianday(m.FactDeliveryDate),m.Status,m.IsExported,m.IsRepeated,m.AdditionalComment from main.tblPOSRequestForInstall m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForInstall");
				db.execBatch("create table exp.[tblPOSRequestForMovementBreakagesLinks](RequestId guidchar not null,POSBreakage_Id int not null,Status tinyint not null, primary key(RequestId,POSBreakage_Id))");
				if (db.execute("insert into exp.tblPOSRequestForMovementBreakagesLinks select s.RequestId,s.POSBreakage_Id,s.Status from main.tblPOSRequestForMovementBreakagesLinks s inner join main.tblPOSRequestForMovement m on(m.RequestId=s.RequestId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForMovementBreakagesLinks");
				db.execBatch("create table exp.[tblPOSRequestForMovementHistory](Id guidchar not null,RequestId guidchar not null,Comment nvarchar(1000) null,Date datetime not null,RequestStatusPrevious tinyint null,RequestStatusCurrent tinyint not null,OrgstructureId guidchar null,UserId int null, primary key(Id))");
				if (db.execute("insert into exp.tblPOSRequestForMovementHistory select s.Id,s.RequestId,s.Comment,julianday(s.Date),s.RequestStatusPrevious,s.RequestStatusCurrent,s.OrgstructureId,s.UserId from main.tblPOSRequestForMovementHistory s inner join main.tblPOSRequestForMovement m on(m.RequestId=s.RequestId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForMovementHistory");
				db.execBatch("create table exp.[tblPOSRequestForMovementSparePartsLinks](RequestId guidchar not null,SparePart_Id int not null,Quantity int not null,Price nvarchar(50) not null,Current_ nvarchar(50) null,Voltage nvarchar(50) null,Power nvarchar(50) null,Status tinyint not null, primary key(RequestId,SparePart_Id))");
				if (db.execute("insert into exp.tblPOSRequestForMovementSparePartsLinks select s.RequestId,s.SparePart_Id,s.Quantity,s.Price,s.Current_,s.Voltage,s.Power,s.Status from main.tblPOSRequestForMovementSparePartsLinks s inner join main.tblPOSRequestForMovement m on(m.RequestId=s.RequestId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForMovementSparePartsLinks");
				db.execBatch("create table exp.[tblPOSRequestForMovement](RequestId guidchar not null,Date datetime not null,OrgstructureId guidchar not null,Ol_IdFrom bigint not null,Ol_IdTo bigint null,OL_CodeTo nvarchar(25) null,POS_Id int not null,POSW_ID guidchar not null,ExpectedDate datetime not null,Reason tinyint not null,Comment nvarchar(250) null,RequestStatus tinyint not null,Dlm datetime not null,FactDeliveryDate datetime null,Status tinyint not null,IsExported bit not null,IsRepeated int not null,AdditionalComment nvarchar(500) null, primary key(RequestId))");
				if (db.execute("insert into exp.tblPOSRequestForMovement select m.RequestId,julianday(m.Date),m.OrgstructureId,m.Ol_IdFrom,m.Ol_IdTo,m.OL_CodeTo,m.POS_Id,m.POSW_ID,julianday(m.ExpectedDate),m.Reason,m.Comment,m.RequestStatus,julianday(m.Dlm),julianday(m.FactDeliveryDate),m.Status,m.IsExported,m.IsRepeated,m.AdditionalComment from main.tblPOSRequestForMovement m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSRequestForMovement");
				// Besides POS_Id, tblPOS exports only ScanCode and LastDateOfConfirmation.
				db.execBatch("create table exp.[tblPOS](POS_Id int not null,ScanCode ntext null,LastDateOfConfirmation datetime null, primary key(POS_Id))");
				if (db.execute("insert into exp.tblPOS select m.POS_Id,m.ScanCode,julianday(m.LastDateOfConfirmation) from main.tblPOS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOS");
				// Licenses are copied through their create/edit request, matched on RequestID.
				db.execBatch("create table exp.[tblOutletCreateEditRequestLicenses](RequestID guidchar not null,LicenseType_ID int not null,LicenseKind_ID tinyint not null,LicenseNumber nvarchar(50) not null,LicenseDateFrom datetime not null,LicenseDateTo datetime not null, primary key(RequestID,LicenseType_ID))");
				if (db.execute("insert into exp.tblOutletCreateEditRequestLicenses select s.RequestID,s.LicenseType_ID,s.LicenseKind_ID,s.LicenseNumber,julianday(s.LicenseDateFrom),julianday(s.LicenseDateTo) from main.tblOutletCreateEditRequestLicenses s inner join main.tblOutletCreateEditRequest m on(m.RequestID=s.RequestID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCreateEditRequestLicenses");
				// In create/edit requests, Ol_Id is nullable and CreationDate is converted.
				db.execBatch("create table exp.[tblOutletCreateEditRequest](RequestID guidchar not null,IsCreateRequest bit not null,PComp_ZKPO nvarchar(20) not null,OLTradingName nvarchar(35) not null,NeedSecondLevelValidation bit not null,OLD_CODE nvarchar(10) null,OLDeliveryAddress nvarchar(70) not null,SalesType int not null,DeliveryType int not null,SalesChannel_ID int null,OLSubType_id int not null,SeasonProjectCode int not null,PurchaseVolume nvarchar(255) null,Dimension nvarchar(255) null,KLADR_ID int not null,House nvarchar(10) null,Place nvarchar(10) null,Block nvarchar(5) null,OLAddress nvarchar(255) not null,GeographyID guidchar not null,NewGeographyID guidchar null,Longitude float null,Latitude float null,LPRSurname nvarchar(50) not null,LPRName nvarchar(50) not null,LPRPatronymic nvarchar(50) null,LPRPhone nvarchar(13) not null,OrgStructureID guidchar not null,CreationDate datetime not null,Ol_Id bigint null, primary key(RequestID))");
				if (db.execute("insert into exp.tblOutletCreateEditRequest select m.RequestID,m.IsCreateRequest,m.PComp_ZKPO,m.OLTradingName,m.NeedSecondLevelValidation,m.OLD_CODE,m.OLDeliveryAddress,m.SalesType,m.DeliveryType,m.SalesChannel_ID,m.OLSubType_id,m.SeasonProjectCode,m.PurchaseVolume,m.Dimension,m.KLADR_ID,m.House,m.Place,m.Block,m.OLAddress,m.GeographyID,m.NewGeographyID,m.Longitude,m.Latitude,m.LPRSurname,m.LPRName,m.LPRPatronymic,m.LPRPhone,m.OrgStructureID,julianday(m.CreationDate),m.Ol_Id from main.tblOutletCreateEditRequest m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCreateEditRequest");
				// In parent-company requests, PComp_Id is nullable and CreationDate is converted.
				db.execBatch("create table exp.[tblParentCompanyCreateEditRequest](RequestID guidchar not null,IsCreateRequest bit not null,ContractorTypeCode tinyint not null,ZKPO nvarchar(10) not null,IPN nvarchar(12) null,ShortName nvarchar(70) not null,FullName nvarchar(250) not null,NeedSecondLevelValidation bit not null,Old_ZKPO nvarchar(10) null,IsKA bit not null,SalesChannel_ID int not null,Network_ID nvarchar(50) null,NetworkType_Id int null,NetworkType2_Id int null,AdditionalInfo nvarchar(250) not null,Phone nvarchar(10) null,Email nvarchar(50) null,KLADR_ID int null,House nvarchar(10) null,Place nvarchar(10) null,Block nvarchar(5) null,IBAN nvarchar(29) null,Assignment bit not null,GeographyID guidchar not null,OrgStructureID guidchar not null,CreationDate datetime not null,PComp_Id guidchar null, primary key(RequestID))");
				if (db.execute("insert into exp.tblParentCompanyCreateEditRequest select m.RequestID,m.IsCreateRequest,m.ContractorTypeCode,m.ZKPO,m.IPN,m.ShortName,m.FullName,m.NeedSecondLevelValidation,m.Old_ZKPO,m.IsKA,m.SalesChannel_ID,m.Network_ID,m.NetworkType_Id,m.NetworkType2_Id,m.AdditionalInfo,m.Phone,m.Email,m.KLADR_ID,m.House,m.Place,m.Block,m.IBAN,m.Assignment,m.GeographyID,m.OrgStructureID,julianday(m.CreationDate),m.PComp_Id from main.tblParentCompanyCreateEditRequest m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblParentCompanyCreateEditRequest");
				db.execBatch("create table exp.[tblOutletContacts](Contact_ID guidchar not null,OL_Id bigint not null,FullName nvarchar(250) not null,Position_ID int not null,PhoneNumber nvarchar(20) null,Email nvarchar(250) null,Status tinyint not null, primary key(Contact_ID))");
				if (db.execute("insert into exp.tblOutletContacts select m.Contact_ID,m.OL_Id,m.FullName,m.Position_ID,m.PhoneNumber,m.Email,m.Status from main.tblOutletContacts m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletContacts");
			}
			// User-level tables follow: device data, coordinates, time track, viewed information,
			// DB manager events, the import log, order finishing and daily routes.
			if (commonGroups != 0) {
				db.execBatch("update main.tblMobileModuleUser set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblMobileModuleUser");
				db.execBatch("update main.tblMerchCoordinates set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblMerchCoordinates");
				db.execBatch("update main.tblMobileModuleUserTimeTrack set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblMobileModuleUserTimeTrack");
				db.execBatch("update main.tblInformationViewedHistory set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblInformationViewedHistory");
				db.execBatch("update main.tblMobileDbManagerEvents set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblMobileDbManagerEvents");
				// Import log rows that mobilePrepare inserted are flagged here whenever their
				// version is curVersion()+1.
				db.execBatch("update main.tblMobileSyncImportInfo set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblMobileSyncImportInfo");
				db.execBatch("update main.tblMobileModuleOrderFinishing set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblMobileModuleOrderFinishing");
				db.execBatch("update main.tblMobileModuleUserDailyRoutes set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblMobileModuleUserDailyRoutes");
				// The user row is keyed by OrgStructureID, and its device and memory details are
				// copied unchanged.
				db.execBatch("create table exp.[tblMobileModuleUser](OrgStructureID guidchar not null,MobileModuleUserID guidchar not null,Merch_id int not null,MobileVersion nvarchar(50) null,DevOsVersion nvarchar(50) null,DevModelName nvarchar(250) null,OSVersion nvarchar(50) null,FreeMemory int null,RAMFreeMemory int null,BatChargeLevel int null,IsRootDevice int not null,CPU_Info nvarchar(128) null,Camera nvarchar(128) null,GPS_Type nvarchar(50) null,RAM nvarchar(50) null,ROM nvarchar(50) null,TypeDevice nvarchar(100) null,DisplaySize nvarchar(50) null,DLM datetime not null,MobileModuleUserProfileID guidchar not null,StartCustNumber int not null,LastFivePasswordsHistory nvarchar(4000) null,ShardId int null, primary key(OrgStructureID))");
				if (db.execute("insert into exp.tblMobileModuleUser select m.OrgStructureID,m.MobileModuleUserID,m.Merch_id,m.MobileVersion,m.DevOsVersion,m.DevModelName,m.OSVersion,m.FreeMemory,m.RAMFreeMemory,m.BatChargeLevel,m.IsRootDevice,m.CPU_Info,m.Camera,m.GPS_Type,m.RAM,m.ROM,m.TypeDevice,m.DisplaySize,julianday(m.DLM),m.MobileModuleUserProfileID,m.StartCustNumber,m.LastFivePasswordsHistory,m.ShardId from main.tblMobileModuleUser m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMobileModuleUser");
				// Merchandiser coordinates are keyed by Id, with Atime as a Julian day.
				db.execBatch("create table exp.[tblMerchCoordinates](Id bigint not null,Atime datetime null,Latitude float null,Longitude float null, primary key(Id))");
				if (db.execute("insert into exp.tblMerchCoordinates select m.Id,julianday(m.Atime),m.Latitude,m.Longitude from main.tblMerchCoordinates m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMerchCoordinates");
				// The time track has one row per user and date.
				db.execBatch("create table exp.[tblMobileModuleUserTimeTrack](MobileModuleUserID guidchar not null,Date datetime not null,StartTime datetime null,StartLatitude float null,StartLongitude float null,EndTime datetime null,EndLatitude float null,EndLongitude float null, primary key(MobileModuleUserID,Date))");
				if (db.execute("insert into exp.tblMobileModuleUserTimeTrack select m.MobileModuleUserID,julianday(m.Date),julianday(m.StartTime),m.StartLatitude,m.StartLongitude,julianday(m.EndTime),m.EndLatitude,m.EndLongitude from main.tblMobileModuleUserTimeTrack m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMobileModuleUserTimeTrack");
				// Viewed information has one row per Info_Id and OrgStructureID.
				db.execBatch("create table exp.[tblInformationViewedHistory](Info_Id guidchar not null,OrgStructureID guidchar not null,ViewedDate datetime not null, primary key(Info_Id,OrgStructureID))");
				if (db.execute("insert into exp.tblInformationViewedHistory select m.Info_Id,m.OrgStructureID,julianday(m.ViewedDate) from main.tblInformationViewedHistory m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblInformationViewedHistory");
				// DB manager events are keyed by EventTime alone, which is turned into a Julian
				// day number here.
				db.execBatch("create table exp.[tblMobileDbManagerEvents](EventTime datetime not null,EventTypeId int not null, primary key(EventTime))");
				if (db.execute("insert into exp.tblMobileDbManagerEvents select julianday(m.EventTime),m.EventTypeId from main.tblMobileDbManagerEvents m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMobileDbManagerEvents");
				// ImportDate was stored as julianday(dlm) by mobilePrepare. julianday() of a
				// numeric Julian day returns the same number, so the value is unchanged.
				db.execBatch("create table exp.[tblMobileSyncImportInfo](RR_RowId int not null,SMI_ID guidchar not null,ImportDate datetime null, primary key(RR_RowId))");
				if (db.execute("insert into exp.tblMobileSyncImportInfo select m.RR_RowId,m.SMI_ID,julianday(m.ImportDate) from main.tblMobileSyncImportInfo m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMobileSyncImportInfo");
				// DateLastOrder is a varchar(11) key copied as text, while TimeLastOrder goes
				// through julianday().
				db.execBatch("create table exp.[tblMobileModuleOrderFinishing](DateLastOrder varchar(11) not null,TimeLastOrder datetime not null,OrderingFinished bit not null,OrderingRequest bit not null, primary key(DateLastOrder))");
				if (db.execute("insert into exp.tblMobileModuleOrderFinishing select m.DateLastOrder,julianday(m.TimeLastOrder),m.OrderingFinished,m.OrderingRequest from main.tblMobileModuleOrderFinishing m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMobileModuleOrderFinishing");
				// Daily routes include the Visited=1 entries that mobilePrepare set for today's
				// visits.
				db.execBatch("create table exp.[tblMobileModuleUserDailyRoutes](MobileModuleUserID guidchar not null,Date datetime not null,Ol_id bigint not null,Visited bit not null,Deleted bit not null, primary key(MobileModuleUserID,Date,Ol_id))");
				if (db.execute("insert into exp.tblMobileModuleUserDailyRoutes select m.MobileModuleUserID,julianday(m.Date),m.Ol_id,m.Visited,m.Deleted from main.tblMobileModuleUserDailyRoutes m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMobileModuleUserDailyRoutes");
			}
			// 0x1400 equals BBUpdating_toServer | BBRegular_toServer and gates the building and
			// organisation tables.
			if ((groups & 0x1400) != 0) {
				db.execBatch("update main.tblBuildingByOrganization set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblBuildingByOrganization");
				db.execBatch("update main.tblConcreteBuildingStages set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblConcreteBuildingStages");
				db.execBatch("update main.tblBuildings set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblBuildings");
				db.execBatch("update main.tblOrganizationDepartments set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOrganizationDepartments");
				db.execBatch("update main.tblOrganizationEmployees set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOrganizationEmployees");
				db.execBatch("update main.tblTasks set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblTasks");
				db.execBatch("update main.tblTasksByDestination set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblTasksByDestination");
				db.execBatch("update main.tblTasksCompletion set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblTasksCompletion");
				db.execBatch("update main.tblOrganizations set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOrganizations");
				db.execBatch("update main.tblProjects set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblProjects");
				db.execBatch("update main.tblVisits set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblVisits");
				db.execBatch("update main.tblDeliveryReports set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblDeliveryReports");
				// Building-organisation links are keyed by building, organisation, role and
				// ActiveFrom.
				db.execBatch("create table exp.[tblBuildingByOrganization](buildingId guidchar not null,OrganizationID guidchar not null,OrganizationRoleID guidchar not null,ActiveFrom datetime not null,Status tinyint not null,DLM datetime not null, primary key(buildingId,OrganizationID,OrganizationRoleID,ActiveFrom))");
				if (db.execute("insert into exp.tblBuildingByOrganization select m.buildingId,m.OrganizationID,m.OrganizationRoleID,julianday(m.ActiveFrom),m.Status,julianday(m.DLM) from main.tblBuildingByOrganization m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblBuildingByOrganization");
				// Building stages are stored per building, with Start and Finish converted.
				db.execBatch("create table exp.[tblConcreteBuildingStages](BuildingStageID guidchar not null,BuildingID guidchar not null,ActiveFrom datetime not null,Start datetime not null,Finish datetime not null,Status tinyint not null,DLM datetime not null, primary key(BuildingStageID,BuildingID,ActiveFrom))");
				if (db.execute("insert into exp.tblConcreteBuildingStages select m.BuildingStageID,m.BuildingID,julianday(m.ActiveFrom),julianday(m.Start),julianday(m.Finish),m.Status,julianday(m.DLM) from main.tblConcreteBuildingStages m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblConcreteBuildingStages");
				// Buildings are keyed by (BuildingID, ActiveFrom), so several dated rows of one
				// building can be exported.
				db.execBatch("create table exp.[tblBuildings](BuildingID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar null,ProjectID guidchar not null,Name nvarchar(255) not null,Code nvarchar(50) null,ShortName nvarchar(150) not null,Address nvarchar(500) null,BuildingStageID guidchar not null,Status tinyint not null,Information nvarchar(4000) null,DLM datetime not null,AmountBuildings int not null,Area_id int not null,GeographyId guidchar null, primary key(BuildingID,ActiveFrom))");
				if (db.execute("insert into exp.tblBuildings select m.BuildingID,julianday(m.ActiveFrom),m.BVisitID,m.ProjectID,m.Name,m.Code,m.ShortName,m.Address,m.BuildingStageID,m.Status,m.Information,julianday(m.DLM),m.AmountBuildings,m.Area_id,m.GeographyId from main.tblBuildings m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblBuildings");
				db.execBatch("create table exp.[tblOrganizationDepartments](OrganizationDepartmentID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar null,Name nvarchar(255) not null,Code nvarchar(50) null,Status tinyint not null,DLM datetime not null, primary key(OrganizationDepartmentID,ActiveFrom))");
				if (db.execute("insert into exp.tblOrganizationDepartments select m.OrganizationDepartmentID,julianday(m.ActiveFrom),m.BVisitID,m.Name,m.Code,m.Status,julianday(m.DLM) from main.tblOrganizationDepartments m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOrganizationDepartments");
				// Employees are keyed by (OrganizationEmployeeID, ActiveFrom), and BirthDate may
				// be null.
				db.execBatch("create table exp.[tblOrganizationEmployees](OrganizationEmployeeID guidchar not null,ActiveFrom datetime not null,OrganizationID guidchar not null,BVisitID guidchar null,Name nvarchar(500) not null,Code nvarchar(50) null,BirthDate datetime null,EmployeePositionID guidchar not null,OrganizationDepartmentID guidchar not null,Address nvarchar(500) null,WorkPhone nvarchar(50) null,CellPhone nvarchar(50) null,Email nvarchar(100) null,Comment nvarchar(4000) null,MakeDecisions bit not null,Status tinyint not null,DLM datetime not null, primary key(OrganizationEmployeeID,ActiveFrom))");
				if (db.execute("insert into exp.tblOrganizationEmployees select m.OrganizationEmployeeID,julianday(m.ActiveFrom),m.OrganizationID,m.BVisitID,m.Name,m.Code,julianday(m.BirthDate),m.EmployeePositionID,m.OrganizationDepartmentID,m.Address,m.WorkPhone,m.CellPhone,m.Email,m.Comment,m.MakeDecisions,m.Status,julianday(m.DLM) from main.tblOrganizationEmployees m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOrganizationEmployees");
				// Organisation needs are tied to a tblVisits row by BVisitID, not to the
				// organisation.
				db.execBatch("create table exp.[tblOrganizationNeeds](OrganizationID guidchar not null,NeedID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar not null,Qty numeric(15,2) not null,DLM datetime not null, primary key(OrganizationID,NeedID,ActiveFrom))");
				if (db.execute("insert into exp.tblOrganizationNeeds select s.OrganizationID,s.NeedID,julianday(s.ActiveFrom),s.BVisitID,s.Qty,julianday(s.DLM) from main.tblOrganizationNeeds s inner join main.tblVisits m on(m.BVisitID=s.BVisitID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOrganizationNeeds");
				// Tasks are selected by their own version, and EndDate is nullable.
				db.execBatch("create table exp.[tblTasks](TaskID guidchar not null,Name nvarchar(255) not null,Comment nvarchar(4000) null,StartDate datetime not null,EndDate datetime null,Period tinyint not null,Status tinyint not null,DLM datetime not null, primary key(TaskID))");
				if (db.execute("insert into exp.tblTasks select m.TaskID,m.Name,m.Comment,julianday(m.StartDate),julianday(m.EndDate),m.Period,m.Status,julianday(m.DLM) from main.tblTasks m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblTasks");
				// Task destinations are keyed by task, destination type and destination id.
				db.execBatch("create table exp.[tblTasksByDestination](TaskID guidchar not null,DestinationType int not null,DestinationID guidchar not null,Status tinyint not null,DLM datetime not null, primary key(TaskID,DestinationType,DestinationID))");
				if (db.execute("insert into exp.tblTasksByDestination select m.TaskID,m.DestinationType,m.DestinationID,m.Status,julianday(m.DLM) from main.tblTasksByDestination m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblTasksByDestination");
				// Task completions add BVisitID to that key.
				db.execBatch("create table exp.[tblTasksCompletion](TaskID guidchar not null,DestinationType int not null,DestinationID guidchar not null,BVisitID guidchar not null,Comment nvarchar(4000) null,CompletionDate datetime not null,Status tinyint not null,DLM datetime not null, primary key(TaskID,DestinationType,DestinationID,BVisitID))");
				if (db.execute("insert into exp.tblTasksCompletion select m.TaskID,m.DestinationType,m.DestinationID,m.BVisitID,m.Comment,julianday(m.CompletionDate),m.Status,julianday(m.DLM) from main.tblTasksCompletion m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblTasksCompletion");
				db.execBatch("create table exp.[tblOrganizations](OrganizationID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar null,Code nvarchar(50) null,Name nvarchar(255) not null,ShortName nvarchar(150) not null,OrganizationTypeID guidchar not null,HoldingID guidchar not null,URL nvarchar(4000) null,Information nvarchar(4000) null,Profile int null,IsOther int null,OrganizationRoleID guidchar null,Status tinyint not null,DLM datetime not null, primary key(OrganizationID,ActiveFrom))");
				if (db.execute("insert into exp.tblOrganizations select m.OrganizationID,julianday(m.ActiveFrom),m.BVisitID,m.Code,m.Name,m.ShortName,m.OrganizationTypeID,m.HoldingID,m.URL,m.Information,m.Profile,m.IsOther,m.OrganizationRoleID,m.Status,julianday(m.DLM) from main.tblOrganizations m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOrganizations");
				db.execBatch("create table exp.[tblProjects](ProjectID guidchar not null,ActiveFrom datetime not null,BVisitID guidchar null,Code nvarchar(50) null,Name nvarchar(255) not null,ShortName nvarchar(150) not null,Stage tinyint not null,ProjectTypeID guidchar not null,NetworkProgramID guidchar not null,Information nvarchar(4000) null,URL nvarchar(4000) null,DLM datetime not null,Status tinyint not null, primary key(ProjectID,ActiveFrom))");
				if (db.execute("insert into exp.tblProjects select m.ProjectID,julianday(m.ActiveFrom),m.BVisitID,m.Code,m.Name,m.ShortName,m.Stage,m.ProjectTypeID,m.NetworkProgramID,m.Information,m.URL,julianday(m.DLM),m.Status from main.tblProjects m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblProjects");
				// Product needs join the visit on BVisitID.
				db.execBatch("create table exp.[tblProductNeeds](BVisitID guidchar not null,BuildingID guidchar not null,Product_Id int not null,Qty int not null,DLM datetime not null, primary key(BVisitID,BuildingID,Product_Id))");
				if (db.execute("insert into exp.tblProductNeeds select s.BVisitID,s.BuildingID,s.Product_Id,s.Qty,julianday(s.DLM) from main.tblProductNeeds s inner join main.tblVisits m on(m.BVisitID=s.BVisitID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblProductNeeds");
				// Visit employees join the visit on BVisitID.
				db.execBatch("create table exp.[tblVisitEmployees](BVisitID guidchar not null,OrganizationEmployeeID guidchar not null,Status tinyint not null,DLM datetime not null, primary key(BVisitID,OrganizationEmployeeID))");
				if (db.execute("insert into exp.tblVisitEmployees select s.BVisitID,s.OrganizationEmployeeID,s.Status,julianday(s.DLM) from main.tblVisitEmployees s inner join main.tblVisits m on(m.BVisitID=s.BVisitID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblVisitEmployees");
				// Visits are keyed by BVisitID and act as the parent of the needs and visit
				// employees above.
				db.execBatch("create table exp.[tblVisits](BVisitID guidchar not null,BVisitTypeID guidchar not null,ProjectID guidchar null,OrganizationID guidchar null,ContactType tinyint null,StartTime datetime not null,EndTime datetime not null,DurationMS int not null,Latitude float null,Longitude float null,Status tinyint not null,DLM datetime not null, primary key(BVisitID))");
				if (db.execute("insert into exp.tblVisits select m.BVisitID,m.BVisitTypeID,m.ProjectID,m.OrganizationID,m.ContactType,julianday(m.StartTime),julianday(m.EndTime),m.DurationMS,m.Latitude,m.Longitude,m.Status,julianday(m.DLM) from main.tblVisits m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblVisits");
				// DeliveryPeriod is char(7) and is copied without conversion.
				db.execBatch("create table exp.[tblDeliveryReports](DeliveryPeriod char(7) not null,CustomerOrganizationID guidchar not null,BuildingID guidchar not null,BuyerOrganizationID guidchar not null,ProductID int not null,Qty int not null,DiscountProvided float not null,DLM datetime not null,Status tinyint not null, primary key(DeliveryPeriod,CustomerOrganizationID,BuildingID,BuyerOrganizationID,ProductID))");
				if (db.execute("insert into exp.tblDeliveryReports select m.DeliveryPeriod,m.CustomerOrganizationID,m.BuildingID,m.BuyerOrganizationID,m.ProductID,m.Qty,m.DiscountProvided,julianday(m.DLM),m.Status from main.tblDeliveryReports m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblDeliveryReports");
			}
			// 0x50000 equals SMUpdating_toServer | SMRegular_toServer. Example: groups 0x10000
			// alone reaches this block while commonGroups stays 0.
			if ((0x50000 & groups) != 0) {
				db.execBatch("update main.tblEventExecutionSessionH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblEventExecutionSessionH");
				db.execBatch("update main.tblEventRecurrences set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblEventRecurrences");
				db.execBatch("update main.tblEvents set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblEvents");
				db.execBatch("update main.tblEventSessionGPS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblEventSessionGPS");
				// SVM routes are flagged only in this event block.
				db.execBatch("update main.tblOutletRoutesSvm set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletRoutesSvm");
				// Distribution details reach the session through tblDistributionH.
				db.execBatch("create table exp.[tblDistributionD](SessionId guidchar not null,Product_Id int not null,Distribution int null,Price float null,Facing int null,OutOfStockReason tinyint null, primary key(SessionId,Product_Id))");
				if (db.execute("insert into exp.tblDistributionD select s.SessionId,s.Product_Id,s.Distribution,s.Price,s.Facing,s.OutOfStockReason from main.tblDistributionD s inner join main.tblDistributionH s1 on(s1.SessionId=s.SessionId) inner join main.tblEventExecutionSessionH m on(m.SessionId=s1.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblDistributionD");
				// Distribution headers join the session directly.
				db.execBatch("create table exp.[tblDistributionH](SessionId guidchar not null,DistributionCaptureMode tinyint null,FacingCaptureMode tinyint null,PriceCaptureMode tinyint null,Status tinyint not null, primary key(SessionId))");
				if (db.execute("insert into exp.tblDistributionH select s.SessionId,s.DistributionCaptureMode,s.FacingCaptureMode,s.PriceCaptureMode,s.Status from main.tblDistributionH s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblDistributionH");
				// Investments are stored per session, and Price is decimal(18,5).
				db.execBatch("create table exp.[tblInvestmentBySession](SessionId guidchar not null,InvestmentId guidchar not null,InvestmentQty int not null,Price decimal(18,5) not null,Status tinyint not null,DLM datetime not null, primary key(SessionId,InvestmentId))");
				if (db.execute("insert into exp.tblInvestmentBySession select s.SessionId,s.InvestmentId,s.InvestmentQty,s.Price,s.Status,julianday(s.DLM) from main.tblInvestmentBySession s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblInvestmentBySession");
				// Warehouse inventory items join the session by SessionId, and their checklist
				// columns are copied unchanged.
				db.execBatch("create table exp.[tblPOSWarehouseInventoryItems](WI_ID guidchar not null,InventoryDate datetime not null,POS_ID int null,POSType_ID int null,POSBrand_ID int null,POSW_ID guidchar not null,InvPeriodId guidchar not null,OrgStructureID guidchar not null,SessionId guidchar null,TechnicalConditionID tinyint null,Result tinyint not null,AbsentReason tinyint null,Serial_No nvarchar(50) null,YearProduction datetime null,ScanCode ntext null,BT_Code ntext null,Status tinyint not null,DLM datetime not null,Comment nvarchar(100) null,IsSidesOK bit null,AreScreenAndBrandOK bit null,IsBottomGridOnFront bit null,AreDoorsOK bit null,ShelvesAmmount int null,AreShelvesOK bit null,ShelveHoldersAmmount int null,IsClean bit null,IsPackedIsMarked bit null,IsCasingOK bit null,HasPump bit null,HasBeerContour bit null,NoBathDefects bit null,HasCompressor bit null, primary key(WI_ID))");
				if (db.execute("insert into exp.tblPOSWarehouseInventoryItems select s.WI_ID,julianday(s.InventoryDate),s.POS_ID,s.POSType_ID,s.POSBrand_ID,s.POSW_ID,s.InvPeriodId,s.OrgStructureID,s.SessionId,s.TechnicalConditionID,s.Result,s.AbsentReason,s.Serial_No,julianday(s.YearProduction),s.ScanCode,s.BT_Code,s.Status,julianday(s.DLM),s.Comment,s.IsSidesOK,s.AreScreenAndBrandOK,s.IsBottomGridOnFront,s.AreDoorsOK,s.ShelvesAmmount,s.AreShelvesOK,s.ShelveHoldersAmmount,s.IsClean,s.IsPackedIsMarked,s.IsCasingOK,s.HasPump,s.HasBeerContour,s.NoBathDefects,s.HasCompressor from main.tblPOSWarehouseInventoryItems s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSWarehouseInventoryItems");
				db.execBatch("create table exp.[tblSessionOutletPOSM](SessionId guidchar not null,POS_Id int not null,ConfirmedQty int not null,UnconfirmedReason_Id int null, primary key(SessionId,POS_Id))");
				if (db.execute("insert into exp.tblSessionOutletPOSM select s.SessionId,s.POS_Id,s.ConfirmedQty,s.UnconfirmedReason_Id from main.tblSessionOutletPOSM s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblSessionOutletPOSM");
				// Session sneak times are bigint columns copied as they are, not through
				// julianday().
				db.execBatch("create table exp.[tblSessionSneak](SessionId guidchar not null,EventId guidchar not null,StartTime bigint not null,StartDetails nvarchar(255) not null,StartTimeZoneName nvarchar(255) null,StartTimeZoneOffset bigint null,EndTime bigint null,EndDetails nvarchar(255) null,EndTimeZoneName nvarchar(255) null,EndTimeZoneOffset bigint null, primary key(SessionId))");
				if (db.execute("insert into exp.tblSessionSneak select s.SessionId,s.EventId,s.StartTime,s.StartDetails,s.StartTimeZoneName,s.StartTimeZoneOffset,s.EndTime,s.EndDetails,s.EndTimeZoneName,s.EndTimeZoneOffset from main.tblSessionSneak s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblSessionSneak");
				// Session details are keyed by session, item type and item id.
				db.execBatch("create table exp.[tblEventExecutionSessionD](SessionId guidchar not null,ItemTypeId tinyint not null,ItemId nvarchar(100) not null, primary key(SessionId,ItemTypeId,ItemId))");
				if (db.execute("insert into exp.tblEventExecutionSessionD select s.SessionId,s.ItemTypeId,s.ItemId from main.tblEventExecutionSessionD s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblEventExecutionSessionD");
				db.execBatch("create table exp.[tblEventExecutionSessionH](SessionId guidchar not null,EventId guidchar not null,OrgStructureID guidchar not null,BeginDate datetime not null,Duration int not null,Comment nvarchar(4000) null,Inaccessible bit not null,ReasonId int null,DelegatedOrgStructureID nvarchar(255) null,POSCategoryMode int null,Status tinyint not null, primary key(SessionId))");
				if (db.execute("insert into exp.tblEventExecutionSessionH select m.SessionId,m.EventId,m.OrgStructureID,julianday(m.BeginDate),m.Duration,m.Comment,m.Inaccessible,m.ReasonId,m.DelegatedOrgStructureID,m.POSCategoryMode,m.Status from main.tblEventExecutionSessionH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblEventExecutionSessionH");
				// Event items, links, org-structure rows and reminders all reach the event by
				// EventId.
				db.execBatch("create table exp.[tblEventItems](EventId guidchar not null,ItemTypeId tinyint not null,ItemId nvarchar(100) not null,Status tinyint not null, primary key(EventId,ItemTypeId,ItemId))");
				if (db.execute("insert into exp.tblEventItems select s.EventId,s.ItemTypeId,s.ItemId,s.Status from main.tblEventItems s inner join main.tblEvents m on(m.EventId=s.EventId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblEventItems");
				db.execBatch("create table exp.[tblEventLinks](EventId guidchar not null,OwnerOrgStructureID guidchar not null,LinkedToEventId guidchar null,OrgStructureID guidchar null,Date datetime null,Status tinyint not null, primary key(EventId))");
				if (db.execute("insert into exp.tblEventLinks select s.EventId,s.OwnerOrgStructureID,s.LinkedToEventId,s.OrgStructureID,julianday(s.Date),s.Status from main.tblEventLinks s inner join main.tblEvents m on(m.EventId=s.EventId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblEventLinks");
				db.execBatch("create table exp.[tblEventByOrgStructure](EventId guidchar not null,OrgStructureID guidchar not null,State tinyint not null,Status tinyint not null, primary key(EventId,OrgStructureID))");
				if (db.execute("insert into exp.tblEventByOrgStructure select s.EventId,s.OrgStructureID,s.State,s.Status from main.tblEventByOrgStructure s inner join main.tblEvents m on(m.EventId=s.EventId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblEventByOrgStructure");
				db.execBatch("create table exp.[tblEventReminders](ReminderId guidchar not null,EventId guidchar not null,Minutes int not null,ReminderStatus tinyint not null,Status tinyint not null, primary key(ReminderId))");
				if (db.execute("insert into exp.tblEventReminders select s.ReminderId,s.EventId,s.Minutes,s.ReminderStatus,s.Status from main.tblEventReminders s inner join main.tblEvents m on(m.EventId=s.EventId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblEventReminders");
				// Recurrences are selected by their own version.
				db.execBatch("create table exp.[tblEventRecurrences](Recurrence_ID guidchar not null,NumberOfOccurences int null,StartDate datetime not null,EndDate datetime null,RecurrenceType int not null,Month tinyint null,Interval int null,IndexOfWeek tinyint null,DaysOfWeek nvarchar(20) null,DayOfMonth tinyint null,Status tinyint not null, primary key(Recurrence_ID))");
				if (db.execute("insert into exp.tblEventRecurrences select m.Recurrence_ID,m.NumberOfOccurences,julianday(m.StartDate),julianday(m.EndDate),m.RecurrenceType,m.Month,m.Interval,m.IndexOfWeek,m.DaysOfWeek,m.DayOfMonth,m.Status from main.tblEventRecurrences m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblEventRecurrences");
				// Events are selected by their own version, and Recurrence_ID is nullable.
				db.execBatch("create table exp.[tblEvents](EventId guidchar not null,EventTypeId guidchar not null,Name nvarchar(100) not null,Description nvarchar(4000) not null,DateStart datetime not null,DateEnd datetime not null,CreationDate datetime null,EventStatus tinyint not null,OrgStructureID guidchar not null,Color int not null,Location nvarchar(100) not null,Mode int not null,StaffGroupID guidchar null,PlannedDay int null,Recurrence_ID guidchar null, primary key(EventId))");
				if (db.execute("insert into exp.tblEvents select m.EventId,m.EventTypeId,m.Name,m.Description,julianday(m.DateStart),julianday(m.DateEnd),julianday(m.CreationDate),m.EventStatus,m.OrgStructureID,m.Color,m.Location,m.Mode,m.StaffGroupID,m.PlannedDay,m.Recurrence_ID from main.tblEvents m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblEvents");
				db.execBatch("create table exp.[tblEventSessionGPS](SessionId guidchar not null,Latitude float null,Longitude float null,IsFake bit not null,DLM datetime not null,FinishLatitude float null,FinishLongitude float null, primary key(SessionId))");
				if (db.execute("insert into exp.tblEventSessionGPS select m.SessionId,m.Latitude,m.Longitude,m.IsFake,julianday(m.DLM),m.FinishLatitude,m.FinishLongitude from main.tblEventSessionGPS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblEventSessionGPS");
				// Supervisor KPI facts join the session. Their Fact is float, unlike the
				// numeric(19,4) of the card KPI table.
				db.execBatch("create table exp.[tblPSKPIExecutionSupervisorFact](KpiId guidchar not null,VersionId guidchar not null,SessionId guidchar not null,Date datetime not null,OL_ID bigint not null,OrgStructureID guidchar not null,Fact float not null, primary key(KpiId,VersionId,SessionId))");
				if (db.execute("insert into exp.tblPSKPIExecutionSupervisorFact select s.KpiId,s.VersionId,s.SessionId,julianday(s.Date),s.OL_ID,s.OrgStructureID,s.Fact from main.tblPSKPIExecutionSupervisorFact s inner join main.tblEventExecutionSessionH m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPSKPIExecutionSupervisorFact");
				// SVM routes are selected by their own version.
				db.execBatch("create table exp.[tblOutletRoutesSvm](OL_Id bigint not null,Route_Id bigint not null,OL_Number smallint not null,VisitingTime datetime null,VisitingTimeCompletion datetime null, primary key(OL_Id,Route_Id))");
				if (db.execute("insert into exp.tblOutletRoutesSvm select m.OL_Id,m.Route_Id,m.OL_Number,julianday(m.VisitingTime),julianday(m.VisitingTimeCompletion) from main.tblOutletRoutesSvm m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletRoutesSvm");
			}
			// Under commonGroups, this block repeats the statements of the FastSync visit-card
			// block.
			if (commonGroups != 0) {
				db.execBatch("update main.tblOutletOrdersDeleted set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletOrdersDeleted");
				db.execBatch("update main.tblOutletCardGPS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletCardGPS");
				db.execBatch("update main.tblOutletCardScanCode set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletCardScanCode");
				db.execBatch("update main.tblPOSInventoryItems set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPOSInventoryItems");
				db.execBatch("update main.tblPOSInventoryPeriodsByOutlets set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPOSInventoryPeriodsByOutlets");
				db.execBatch("update main.tblQuestionnaireResponse set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblQuestionnaireResponse");
				db.execBatch("update main.tblTraxSessions set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblTraxSessions");
				db.execBatch("update main.tblImgRecognitionLogs set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblImgRecognitionLogs");
				db.execBatch("update main.tblImgRecognitionSessions set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblImgRecognitionSessions");
				db.execBatch("update main.tblOutletOrderPrintH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletOrderPrintH");
				db.execBatch("update main.tblOutletCardH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletCardH");
				db.execBatch("create table exp.[tblOutletOrderDPromo](OrderNo bigint not null,ActivationOrder smallint not null,Product_Id int not null,ActionType tinyint not null,PromoActivities_ID bigint null,ContractTerm_ID bigint null,Price float null,Discount float null,OrderedQty float null, primary key(OrderNo,ActivationOrder,Product_Id))");
				if (db.execute("insert into exp.tblOutletOrderDPromo select s.OrderNo,s.ActivationOrder,s.Product_Id,s.ActionType,s.PromoActivities_ID,s.ContractTerm_ID,s.Price,s.Discount,s.OrderedQty from main.tblOutletOrderDPromo s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderDPromo");
				db.execBatch("create table exp.[tblOutletOrderD](OrderNo bigint not null,Product_Id int not null,Edit int not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null,Recommend_qty float null,LocalProductCode nvarchar(20) null,PromotionPeriodId int null,ConsumerUnitId int null,PromoActivities_ID bigint null,ReturnReasonId int null, primary key(OrderNo,Product_Id,Edit))");
				if (db.execute("insert into exp.tblOutletOrderD select s.OrderNo,s.Product_Id,s.Edit,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT,s.Recommend_qty,s.LocalProductCode,s.PromotionPeriodId,s.ConsumerUnitId,s.PromoActivities_ID,s.ReturnReasonId from main.tblOutletOrderD s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderD");
				db.execBatch("create table exp.[tblOutletOrderDAnalog](OrderNo bigint not null,Product_Id int not null,AnalogProduct_Id int not null,Product_qty float not null,Stock float not null, primary key(OrderNo,Product_Id,AnalogProduct_Id))");
				if (db.execute("insert into exp.tblOutletOrderDAnalog select s.OrderNo,s.Product_Id,s.AnalogProduct_Id,s.Product_qty,s.Stock from main.tblOutletOrderDAnalog s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderDAnalog");
				db.execBatch("create table exp.[tblOutletOrdersDeleted](OrderNo bigint not null, primary key(OrderNo))");
				if (db.execute("insert into exp.tblOutletOrdersDeleted select m.OrderNo from main.tblOutletOrdersDeleted m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrdersDeleted");
				db.execBatch("create table exp.[tblOutletOrderHCustomField](CustomKey bigint not null,FName nvarchar(50) not null,FValue nvarchar(255) null, primary key(CustomKey,FName))");
				if (db.execute("insert into exp.tblOutletOrderHCustomField select s.CustomKey,s.FName,s.FValue from main.tblOutletOrderHCustomField s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.CustomKey)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderHCustomField");
				db.execBatch("create table exp.[tblOutletOrderHPromo](OrderNo bigint not null,ActivationOrder smallint not null,ActionType tinyint not null,PromoActivities_ID bigint null,ContractTerm_ID bigint null,Discount float not null, primary key(OrderNo,ActivationOrder))");
				if (db.execute("insert into exp.tblOutletOrderHPromo select s.OrderNo,s.ActivationOrder,s.ActionType,s.PromoActivities_ID,s.ContractTerm_ID,s.Discount from main.tblOutletOrderHPromo s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderHPromo");
				db.execBatch("create table exp.[tblOutletOrderPromoTrace](OrderNo bigint not null,RecNo int not null,Product_Id int null,Message ntext not null, primary key(OrderNo,RecNo))");
				if (db.execute("insert into exp.tblOutletOrderPromoTrace select s.OrderNo,s.RecNo,s.Product_Id,s.Message from main.tblOutletOrderPromoTrace s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderPromoTrace");
				db.execBatch("create table exp.[tblOutletOrdersNovaPoshta](OrderNo bigint not null,DeliveryType nvarchar(25) not null,RegionGuid nvarchar(36) not null,RegionName nvarchar(50) not null,RecipientCity nvarchar(36) not null,CityName nvarchar(50) not null,GeographyId guidchar not null,RecipientWarehouse nvarchar(36) not null,DepartmentName nvarchar(99) not null,Recipient nvarchar(99) not null,RecipientMobileNo nvarchar(99) not null, primary key(OrderNo))");
				if (db.execute("insert into exp.tblOutletOrdersNovaPoshta select s.OrderNo,s.DeliveryType,s.RegionGuid,s.RegionName,s.RecipientCity,s.CityName,s.GeographyId,s.RecipientWarehouse,s.DepartmentName,s.Recipient,s.RecipientMobileNo from main.tblOutletOrdersNovaPoshta s inner join main.tblOutletOrderH s1 on(s1.OrderNo=s.OrderNo)and(s1.Edit=s.Edit) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrdersNovaPoshta");
				db.execBatch("create table exp.[tblOutletOrderH](OrderNo bigint not null,Edit int not null,OLCard_Id bigint not null,OLOrderDate datetime not null,OrderExecutionDate datetime not null,PayForm_Id int not null,ResponsiblePerson nvarchar(50) not null,OLOrderAmount float not null,Discount float not null,ConsumerUnit int not null,OLDeliveryAddress nvarchar(255) null,ProxySeries nvarchar(10) null,ProxyNumber nvarchar(20) null,ProxyDate datetime null,VatCalcMode tinyint not null,VAT_Sum float not null,TransportCost float not null,W_Id guidchar not null,Operation_Id guidchar null,Comments nvarchar(255) null,IsReturn bit not null,TaxFactureNo bigint null,IsLocalProducts bit not null,HasUnboundPayments bit not null,IsCompleted tinyint not null,Signature image null,PayDate datetime null,OrderingTime int null,PComp_id guidchar null,CustNumber nvarchar(35) null,PayFormType int null,InvestmentId guidchar null,NextVisitDate datetime null,Postpay bit not null,PCDistr_id guidchar null,IsPromoActivity int null,PromoActivities_ID bigint null,BaseOrderNo bigint null,AgreementId bigint null,DeliveryType tinyint null, primary key(OrderNo,Edit))");
				if (db.execute("insert into exp.tblOutletOrderH select s.OrderNo,s.Edit,s.OLCard_Id,julianday(s.OLOrderDate),julianday(s.OrderExecutionDate),s.PayForm_Id,s.ResponsiblePerson,s.OLOrderAmount,s.Discount,s.ConsumerUnit,s.OLDeliveryAddress,s.ProxySeries,s.ProxyNumber,julianday(s.ProxyDate),s.VatCalcMode,s.VAT_Sum,s.TransportCost,s.W_Id,s.Operation_Id,s.Comments,s.IsReturn,s.TaxFactureNo,s.IsLocalProducts,s.HasUnboundPayments,s.IsCompleted,s.Signature,julianday(s.PayDate),s.OrderingTime,s.PComp_id,s.CustNumber,s.PayFormType,s.InvestmentId,julianday(s.NextVisitDate),s.Postpay,s.PCDistr_id,s.IsPromoActivity,s.PromoActivities_ID,s.BaseOrderNo,s.AgreementId,s.DeliveryType from main.tblOutletOrderH s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderH");
				db.execBatch("create table exp.[tblOutletDistribution](OLCard_Id bigint not null,Product_Id int not null,Edit int not null,Price float null,IsSetup tinyint not null,IsPresent float not null,OutOfStockReason tinyint null, primary key(OLCard_Id,Product_Id,Edit))");
				if (db.execute("insert into exp.tblOutletDistribution select s.OLCard_Id,s.Product_Id,s.Edit,s.Price,s.IsSetup,s.IsPresent,s.OutOfStockReason from main.tblOutletDistribution s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletDistribution");
				db.execBatch("create table exp.[tblOutletEstimateOrder](OLCard_Id bigint not null,Product_Id int not null,Estimate_qty float not null, primary key(OLCard_Id,Product_Id))");
				if (db.execute("insert into exp.tblOutletEstimateOrder select s.OLCard_Id,s.Product_Id,s.Estimate_qty from main.tblOutletEstimateOrder s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletEstimateOrder");
				db.execBatch("create table exp.[tblOutletFacing](OLCard_Id bigint not null,Product_Id int not null,Edit int not null,Price float null,IsSetup tinyint not null,IsPresent float not null, primary key(OLCard_Id,Product_Id,Edit))");
				if (db.execute("insert into exp.tblOutletFacing select s.OLCard_Id,s.Product_Id,s.Edit,s.Price,s.IsSetup,s.IsPresent from main.tblOutletFacing s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletFacing");
				db.execBatch("create table exp.[tblOutletRecommendData](OlCard_id bigint not null,OrderNo bigint not null,Product_id int not null,Recommend_qty float not null,Dlm datetime not null, primary key(OlCard_id,OrderNo,Product_id))");
				if (db.execute("insert into exp.tblOutletRecommendData select s.OlCard_id,s.OrderNo,s.Product_id,s.Recommend_qty,julianday(s.Dlm) from main.tblOutletRecommendData s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletRecommendData");
				db.execBatch("create table exp.[tblOutletCardGPS](OLCard_Id bigint not null,Edit int not null,Latitude float null,Longitude float null,IsFake bit not null,Dlm datetime not null,FinishLatitude float null,FinishLongitude float null, primary key(OLCard_Id,Edit))");
				if (db.execute("insert into exp.tblOutletCardGPS select m.OLCard_Id,m.Edit,m.Latitude,m.Longitude,m.IsFake,julianday(m.Dlm),m.FinishLatitude,m.FinishLongitude from main.tblOutletCardGPS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCardGPS");
				db.execBatch("create table exp.[tblOutletCardScanCode](Scan_ID guidchar not null,OLCard_id bigint null,SessionId guidchar null,Activity_Id int not null,ScanCodeType int not null,ScanCode ntext not null,Edit int not null,Distance numeric(18, 2) null,OrderNo bigint null,Document_ID guidchar null, primary key(Scan_ID))");
				if (db.execute("insert into exp.tblOutletCardScanCode select m.Scan_ID,m.OLCard_id,m.SessionId,m.Activity_Id,m.ScanCodeType,m.ScanCode,m.Edit,m.Distance,m.OrderNo,m.Document_ID from main.tblOutletCardScanCode m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCardScanCode");
				db.execBatch("create table exp.[tblProductExpirationDate](OLCard_id bigint not null,Product_Id int not null,ExpirationDate datetime not null, primary key(OLCard_id,Product_Id))");
				if (db.execute("insert into exp.tblProductExpirationDate select s.OLCard_id,s.Product_Id,julianday(s.ExpirationDate) from main.tblProductExpirationDate s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblProductExpirationDate");
				db.execBatch("create table exp.[tblWatchTower](OLCard_Id bigint not null,Delta bigint not null,Details nvarchar(255) not null,TimeZoneName nvarchar(255) not null,TimeZoneOffset bigint not null, primary key(OLCard_Id))");
				if (db.execute("insert into exp.tblWatchTower select s.OLCard_Id,s.Delta,s.Details,s.TimeZoneName,s.TimeZoneOffset from main.tblWatchTower s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblWatchTower");
				db.execBatch("create table exp.[tblMSCommonResult](OLCard_Id bigint not null,MS_ID integer not null,FP_Id guidchar not null,Eu_Id integer not null,ResultValue nvarchar(255) null,TargetValue nvarchar(255) null,Status tinyint not null,DLM datetime not null, primary key(OLCard_Id,MS_ID,FP_Id,Eu_Id))");
				if (db.execute("insert into exp.tblMSCommonResult select s.OLCard_Id,s.MS_ID,s.FP_Id,s.Eu_Id,s.ResultValue,s.TargetValue,s.Status,julianday(s.DLM) from main.tblMSCommonResult s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMSCommonResult");
				db.execBatch("create table exp.[tblMSObjectResult](OLCard_Id bigint not null,MS_ID integer not null,FP_Id guidchar not null,Eu_Id integer not null,ObjectType tinyint not null,Object_id nvarchar(20) not null,ResultValue nvarchar(255) null,TargetValue nvarchar(255) null,ProductQty int null,FaceQty int null,Price float null,Status tinyint not null,DLM datetime not null, primary key(OLCard_Id,MS_ID,FP_Id,Eu_Id,ObjectType,Object_id))");
				if (db.execute("insert into exp.tblMSObjectResult select s.OLCard_Id,s.MS_ID,s.FP_Id,s.Eu_Id,s.ObjectType,s.Object_id,s.ResultValue,s.TargetValue,s.ProductQty,s.FaceQty,s.Price,s.Status,julianday(s.DLM) from main.tblMSObjectResult s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMSObjectResult");
				db.execBatch("create table exp.[tblOutletPOSM](OLCard_Id bigint not null,POS_Id int not null,SetupQty int null,RemoveQty int not null,OrderQty int not null,ConfirmedQty int not null,Comment nvarchar(50) null,UnconfirmedReason_Id int null, primary key(OLCard_Id,POS_Id))");
				if (db.execute("insert into exp.tblOutletPOSM select s.OLCard_Id,s.POS_Id,s.SetupQty,s.RemoveQty,s.OrderQty,s.ConfirmedQty,s.Comment,s.UnconfirmedReason_Id from main.tblOutletPOSM s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletPOSM");
				db.execBatch("create table exp.[tblPOSInventoryItems](Inv_ID guidchar not null,OlCard_id bigint null,SessionId guidchar null,Ol_Id bigint not null,OrgstructureId guidchar not null,InvDate datetime not null,InvPeriodId guidchar not null,POS_ID int null,POSType_ID int null,POSBrand_ID int null,Serial_No nvarchar(50) null,YearProduction datetime null,Result tinyint not null,ShieldPresent tinyint null,DLM datetime not null,Status tinyint not null,AbsentReason tinyint null,ScanCode ntext null,Diamond tinyint null,CategoryRE tinyint null,NeedForOutlets tinyint null, primary key(Inv_ID))");
				if (db.execute("insert into exp.tblPOSInventoryItems select m.Inv_ID,m.OlCard_id,m.SessionId,m.Ol_Id,m.OrgstructureId,julianday(m.InvDate),m.InvPeriodId,m.POS_ID,m.POSType_ID,m.POSBrand_ID,m.Serial_No,julianday(m.YearProduction),m.Result,m.ShieldPresent,julianday(m.DLM),m.Status,m.AbsentReason,m.ScanCode,m.Diamond,m.CategoryRE,m.NeedForOutlets from main.tblPOSInventoryItems m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSInventoryItems");
				db.execBatch("create table exp.[tblPOSInventoryPeriodsByOutlets](Ol_id bigint not null,InvPeriodId guidchar not null,StartDate datetime not null,EndDate datetime not null,ClosedDate datetime null, primary key(Ol_id,InvPeriodId,StartDate,EndDate))");
				if (db.execute("insert into exp.tblPOSInventoryPeriodsByOutlets select m.Ol_id,m.InvPeriodId,julianday(m.StartDate),julianday(m.EndDate),julianday(m.ClosedDate) from main.tblPOSInventoryPeriodsByOutlets m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPOSInventoryPeriodsByOutlets");
				db.execBatch("create table exp.[tblLocalPOSOperations](OlCard_id bigint not null,LocalPOS_ID guidchar not null,EquipmentExists tinyint null,EquipmentCondition tinyint null,Comments nvarchar(255) null, primary key(OlCard_id,LocalPOS_ID))");
				if (db.execute("insert into exp.tblLocalPOSOperations select s.OlCard_id,s.LocalPOS_ID,s.EquipmentExists,s.EquipmentCondition,s.Comments from main.tblLocalPOSOperations s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblLocalPOSOperations");
				db.execBatch("create table exp.[tblResponsesEmailService](Id guidchar not null,Response_Id guidchar not null,Item_Id guidchar not null,StepNumber int not null,ResponseStatus tinyint not null,Date datetime not null,ErrorMessage nvarchar(200) null,Email nvarchar(100) not null,IsCurrent bit not null, primary key(Id))");
				if (db.execute("insert into exp.tblResponsesEmailService select s.Id,s.Response_Id,s.Item_Id,s.StepNumber,s.ResponseStatus,julianday(s.Date),s.ErrorMessage,s.Email,s.IsCurrent from main.tblResponsesEmailService s inner join main.tblResponsesH s1 on(s1.Response_Id=s.Response_Id) inner join main.tblQuestionnaireResponse m on(m.Response_Id=s1.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblResponsesEmailService");
				db.execBatch("create table exp.[tblResponsesSingleD](Response_Id guidchar not null,Item_Id guidchar not null,StepNumber int not null,ResponseValue ntext null,ExternalCode ntext null,ResponseValueId ntext null,ScanMethod tinyint null, primary key(Response_Id,Item_Id,StepNumber))");
				if (db.execute("insert into exp.tblResponsesSingleD select s.Response_Id,s.Item_Id,s.StepNumber,s.ResponseValue,s.ExternalCode,s.ResponseValueId,s.ScanMethod from main.tblResponsesSingleD s inner join main.tblResponsesH s1 on(s1.Response_Id=s.Response_Id) inner join main.tblQuestionnaireResponse m on(m.Response_Id=s1.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblResponsesSingleD");
				db.execBatch("create table exp.[tblResponsesTableD](Response_Id guidchar not null,Item_Id guidchar not null,Reference_Id nvarchar(255) not null,StepNumber int not null,ResponseValue ntext null,ExternalCode ntext null,ResponseValueId ntext null,ScanMethod tinyint null, primary key(Response_Id,Item_Id,Reference_Id,StepNumber))");
				if (db.execute("insert into exp.tblResponsesTableD select s.Response_Id,s.Item_Id,s.Reference_Id,s.StepNumber,s.ResponseValue,s.ExternalCode,s.ResponseValueId,s.ScanMethod from main.tblResponsesTableD s inner join main.tblResponsesH s1 on(s1.Response_Id=s.Response_Id) inner join main.tblQuestionnaireResponse m on(m.Response_Id=s1.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblResponsesTableD");
				db.execBatch("create table exp.[tblResponsesH](Response_Id guidchar not null,Document_Id guidchar not null,Dlm datetime not null,SourceResponse_ID guidchar null,Status tinyint not null, primary key(Response_Id))");
				if (db.execute("insert into exp.tblResponsesH select s.Response_Id,s.Document_Id,julianday(s.Dlm),s.SourceResponse_ID,s.Status from main.tblResponsesH s inner join main.tblQuestionnaireResponse m on(m.Response_Id=s.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblResponsesH");
				db.execBatch("create table exp.[tblQuestionnaireVisibleSections](Response_Id guidchar not null,Section_Id guidchar not null,StepNumber int not null,IsVisible bit not null, primary key(Response_Id,Section_Id,StepNumber))");
				if (db.execute("insert into exp.tblQuestionnaireVisibleSections select s.Response_Id,s.Section_Id,s.StepNumber,s.IsVisible from main.tblQuestionnaireVisibleSections s inner join main.tblQuestionnaireResponse m on(m.Response_Id=s.Response_Id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblQuestionnaireVisibleSections");
				db.execBatch("create table exp.[tblQuestionnaireResponse](Response_Id guidchar not null,Visit_Id bigint null,BVisitId guidchar null,SessionId guidchar null,Merch_id int null,OrgStructureID guidchar null,Date datetime null,ActualScore float null,RequestID guidchar null,Dlm datetime not null, primary key(Response_Id))");
				if (db.execute("insert into exp.tblQuestionnaireResponse select m.Response_Id,m.Visit_Id,m.BVisitId,m.SessionId,m.Merch_id,m.OrgStructureID,julianday(m.Date),m.ActualScore,m.RequestID,julianday(m.Dlm) from main.tblQuestionnaireResponse m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblQuestionnaireResponse");
				db.execBatch("create table exp.[tblTraxSessions](SessionId guidchar not null,Document_ID guidchar not null,OlCard_id bigint not null,Timestamp datetime not null,Message nvarchar(255) null,Failed bit null,TraxType tinyint not null, primary key(SessionId,Document_ID))");
				if (db.execute("insert into exp.tblTraxSessions select m.SessionId,m.Document_ID,m.OlCard_id,julianday(m.Timestamp),m.Message,m.Failed,m.TraxType from main.tblTraxSessions m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblTraxSessions");
				db.execBatch("create table exp.[tblImgRecognitionRecommendationExecutions](ResponseId guidchar not null,SessionId guidchar not null,Product_ID int not null,ContentFileId guidchar not null,PlanogramaShelfIndex int not null,PlanogramaShelfPlaceIndex int not null,PlanogramaFacingLevel int null,RealShelfIndex int not null,RealPlaceIndex int not null,RowStatus tinyint not null,IsChecked bit not null,ProductPriority int not null, primary key(ResponseId,SessionId,Product_ID,ContentFileId,RealShelfIndex,RealPlaceIndex,PlanogramaShelfIndex,PlanogramaShelfPlaceIndex))");
				if (db.execute("insert into exp.tblImgRecognitionRecommendationExecutions select s.ResponseId,s.SessionId,s.Product_ID,s.ContentFileId,s.PlanogramaShelfIndex,s.PlanogramaShelfPlaceIndex,s.PlanogramaFacingLevel,s.RealShelfIndex,s.RealPlaceIndex,s.RowStatus,s.IsChecked,s.ProductPriority from main.tblImgRecognitionRecommendationExecutions s inner join main.tblImgRecognitionSessions m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblImgRecognitionRecommendationExecutions");
				db.execBatch("create table exp.[tblImgRecognitionLogs](LogId guidchar not null,SessionId guidchar not null,VisitStats nvarchar(500) not null,PhotoCount int not null,SessionDate datetime null,LogDate datetime not null, primary key(LogId))");
				if (db.execute("insert into exp.tblImgRecognitionLogs select m.LogId,m.SessionId,m.VisitStats,m.PhotoCount,julianday(m.SessionDate),julianday(m.LogDate) from main.tblImgRecognitionLogs m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblImgRecognitionLogs");
				db.execBatch("create table exp.[tblImgRecognitionResultPositions](PositionId guidchar not null,ResultId guidchar not null,X1 int null,Y1 int null,X2 int null,Y2 int null,Type nvarchar(50) null,ShelfIndex int null,ShelfPlaceIndex int null,FacingLevel int null,IsRetracted int null,Width float null,Height float null,IsDuplicate bit not null, primary key(PositionId))");
				if (db.execute("insert into exp.tblImgRecognitionResultPositions select s.PositionId,s.ResultId,s.X1,s.Y1,s.X2,s.Y2,s.Type,s.ShelfIndex,s.ShelfPlaceIndex,s.FacingLevel,s.IsRetracted,s.Width,s.Height,s.IsDuplicate from main.tblImgRecognitionResultPositions s inner join main.tblImgRecognitionResults s1 on(s1.ResultId=s.ResultId) inner join main.tblImgRecognitionSessions m on(m.SessionId=s1.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblImgRecognitionResultPositions");
				db.execBatch("create table exp.[tblImgRecognitionResults](ResultId guidchar not null,SessionId guidchar not null,ContentFileId guidchar not null,ProductId nvarchar(50) null,Name nvarchar(250) null,CategoryId nvarchar(50) null,CategoryName nvarchar(250) null,Facing int null,FacingGroup int null,GroupId int null,Price nvarchar(30) null,PriceType int null,Width float null, primary key(ResultId))");
				if (db.execute("insert into exp.tblImgRecognitionResults select s.ResultId,s.SessionId,s.ContentFileId,s.ProductId,s.Name,s.CategoryId,s.CategoryName,s.Facing,s.FacingGroup,s.GroupId,s.Price,s.PriceType,s.Width from main.tblImgRecognitionResults s inner join main.tblImgRecognitionSessions m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblImgRecognitionResults");
				db.execBatch("create table exp.[tblResponses](SessionId guidchar not null,ScriptId int not null,ReferenceId nvarchar(255) not null,VisitId bigint null,ResponseValue ntext null, primary key(SessionId,ScriptId,ReferenceId))");
				if (db.execute("insert into exp.tblResponses select s.SessionId,s.ScriptId,s.ReferenceId,s.VisitId,s.ResponseValue from main.tblResponses s inner join main.tblImgRecognitionSessions m on(m.SessionId=s.SessionId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblResponses");
				db.execBatch("create table exp.[tblImgRecognitionSessions](SessionId guidchar not null,Response_Id guidchar not null,Section_Id guidchar not null,StepNumber int not null,ErrorMessage ntext null,ProcessState int not null,CreationDate datetime null,MobileRecognitionCompleted bit null, primary key(SessionId))");
				if (db.execute("insert into exp.tblImgRecognitionSessions select m.SessionId,m.Response_Id,m.Section_Id,m.StepNumber,m.ErrorMessage,m.ProcessState,julianday(m.CreationDate),m.MobileRecognitionCompleted from main.tblImgRecognitionSessions m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblImgRecognitionSessions");
				db.execBatch("create table exp.[tblPreOrderD](PreOrder_Id guidchar not null,Product_Id int not null,PreQty float not null,Price float not null, primary key(PreOrder_Id,Product_Id))");
				if (db.execute("insert into exp.tblPreOrderD select s.PreOrder_Id,s.Product_Id,s.PreQty,s.Price from main.tblPreOrderD s inner join main.tblPreOrderH s1 on(s1.PreOrder_Id=s.PreOrder_Id) inner join main.tblOutletCardH m on(m.OLCard_Id=s1.OLCard_Id)and(m.Edit=s1.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPreOrderD");
				db.execBatch("create table exp.[tblPreOrderH](PreOrder_Id guidchar not null,OLCard_Id bigint not null,PayForm_id int not null,Comments nvarchar(255) null,Date datetime not null, primary key(PreOrder_Id))");
				if (db.execute("insert into exp.tblPreOrderH select s.PreOrder_Id,s.OLCard_Id,s.PayForm_id,s.Comments,julianday(s.Date) from main.tblPreOrderH s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPreOrderH");
				db.execBatch("create table exp.[tblOutletCardHAdd](OLCard_Id bigint not null,Activity_Id int not null,Edit int not null,Comment nvarchar(255) null, primary key(OLCard_Id,Activity_Id,Edit))");
				if (db.execute("insert into exp.tblOutletCardHAdd select s.OLCard_Id,s.Activity_Id,s.Edit,s.Comment from main.tblOutletCardHAdd s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCardHAdd");
				db.execBatch("create table exp.[tblOutletCardActivities](OlCard_id bigint not null,Activity_ID int not null,ActivityName nvarchar(50) not null,SortOrder int not null, primary key(OlCard_id,Activity_ID))");
				if (db.execute("insert into exp.tblOutletCardActivities select s.OlCard_id,s.Activity_ID,s.ActivityName,s.SortOrder from main.tblOutletCardActivities s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCardActivities");
				db.execBatch("create table exp.[tblOutletCardSteps](OLCard_Id bigint not null,Step_No int not null,Step_ID smallint not null,Step_Begin_DateTime datetime not null,Step_Detail nvarchar(255) null,Step_End_DateTime datetime null, primary key(OLCard_Id,Step_No,Step_ID,Step_Begin_DateTime))");
				if (db.execute("insert into exp.tblOutletCardSteps select s.OLCard_Id,s.Step_No,s.Step_ID,julianday(s.Step_Begin_DateTime),s.Step_Detail,julianday(s.Step_End_DateTime) from main.tblOutletCardSteps s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OLCard_Id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCardSteps");
				db.execBatch("create table exp.[tblPSKPIExecutionFact](KpiId guidchar not null,VersionId guidchar not null,OlCard_id bigint not null,Date datetime not null,OL_ID bigint not null,OrgStructureID guidchar not null,Fact numeric(19,4) not null, primary key(KpiId,VersionId,OlCard_id))");
				if (db.execute("insert into exp.tblPSKPIExecutionFact select s.KpiId,s.VersionId,s.OlCard_id,julianday(s.Date),s.OL_ID,s.OrgStructureID,s.Fact from main.tblPSKPIExecutionFact s inner join main.tblOutletCardH m on(m.OLCard_Id=s.OlCard_id)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPSKPIExecutionFact");
				db.execBatch("create table exp.[tblOutletOrderPrintD](PrintId guidchar not null,Product_Id int not null,OrderNo bigint not null,Price float not null,Discount float not null,BasePrice float not null,IsReturnable int not null,Product_qty float not null,VAT float not null,Recommend_qty float null,LocalProductCode nvarchar(20) null,PromotionPeriodId int null,ConsumerUnitId int null,PromoActivities_ID bigint null, primary key(PrintId,Product_Id))");
				if (db.execute("insert into exp.tblOutletOrderPrintD select s.PrintId,s.Product_Id,s.OrderNo,s.Price,s.Discount,s.BasePrice,s.IsReturnable,s.Product_qty,s.VAT,s.Recommend_qty,s.LocalProductCode,s.PromotionPeriodId,s.ConsumerUnitId,s.PromoActivities_ID from main.tblOutletOrderPrintD s inner join main.tblOutletOrderPrintH m on(m.PrintId=s.PrintId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderPrintD");
				db.execBatch("create table exp.[tblOutletOrderPrintH](PrintId guidchar not null,OrderNo bigint not null,OLCard_Id bigint not null,PrintDate datetime not null,Cust_Id int not null,OrgStructureID guidchar null,OL_Id bigint not null, primary key(PrintId))");
				if (db.execute("insert into exp.tblOutletOrderPrintH select m.PrintId,m.OrderNo,m.OLCard_Id,julianday(m.PrintDate),m.Cust_Id,m.OrgStructureID,m.OL_Id from main.tblOutletOrderPrintH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderPrintH");
				db.execBatch("create table exp.[tblPromoAgreementStatus](Ol_id bigint not null,PromoActivities_ID bigint not null,AgreementStatus tinyint not null,AgreementDate datetime not null,OrgStructureId guidchar not null,VisitID bigint not null, primary key(PromoActivities_ID,Ol_id,AgreementStatus))");
				if (db.execute("insert into exp.tblPromoAgreementStatus select s.Ol_id,s.PromoActivities_ID,s.AgreementStatus,julianday(s.AgreementDate),s.OrgStructureId,s.VisitID from main.tblPromoAgreementStatus s inner join main.tblOutletCardH m on(m.OLCard_Id=s.VisitID)and(m.Edit=s.Edit) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPromoAgreementStatus");
				db.execBatch("create table exp.[tblOutletCardH](OLCard_Id bigint not null,Edit int not null,OL_Id bigint not null,Merch_Id int not null,OLCardDate datetime not null,BeginTime datetime not null,EndTime datetime not null,Inaccessible bit not null,Reason_Id int null,DistributionCaptureMode tinyint not null,Comments nvarchar(2000) null,CommentsDestination tinyint null,Route_Id bigint null,VisitTimeSec int null,FacingCaptureMode tinyint not null,Cust_Id int not null,OLCardType tinyint not null,QuickOrder bit not null,OrgStructureID guidchar null,DelegatedOrgStructureID nvarchar(255) null,EndTimeChange datetime null,UserStepCount int null,CompletionReasonTS nvarchar(150) null,VisitTypeID int null, primary key(OLCard_Id,Edit))");
				// As in the FastSync block, the visit-card table is copied last.
				if (db.execute("insert into exp.tblOutletCardH select m.OLCard_Id,m.Edit,m.OL_Id,m.Merch_Id,julianday(m.OLCardDate),julianday(m.BeginTime),julianday(m.EndTime),m.Inaccessible,m.Reason_Id,m.DistributionCaptureMode,m.Comments,m.CommentsDestination,m.Route_Id,m.VisitTimeSec,m.FacingCaptureMode,m.Cust_Id,m.OLCardType,m.QuickOrder,m.OrgStructureID,m.DelegatedOrgStructureID,julianday(m.EndTimeChange),m.UserStepCount,m.CompletionReasonTS,m.VisitTypeID from main.tblOutletCardH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletCardH");
			}
			// Tax numbers are flagged and exported under commonGroups.
			if (commonGroups != 0) {
				db.execBatch("update main.tblOutletOrderTAXNumber set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletOrderTAXNumber");
				// tblOutletOrderTAXNumber is keyed by rowid. The SELECT copies m.rowid into an
				// explicit rowid column, so exp keeps the same key values.
				db.execBatch("create table exp.[tblOutletOrderTAXNumber](rowid integer not null,OrderNo bigint not null,TAXNumber nvarchar(20) not null,Status tinyint not null, primary key(rowid))");
				if (db.execute("insert into exp.tblOutletOrderTAXNumber select m.rowid,m.OrderNo,m.TAXNumber,m.Status from main.tblOutletOrderTAXNumber m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletOrderTAXNumber");
			}
			// Deleted payments and payments are flagged before their tables are copied.
			if (commonGroups != 0) {
				db.execBatch("update main.tblPaymentsDeleted set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPaymentsDeleted");
				db.execBatch("update main.tblPayments set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPayments");
				// Payment detail tables reach tblPayments through tblOrderPayments or
				// tblInvoicePayments, matching PaymentID at each step.
				db.execBatch("create table exp.[tblOrderPaymentsDetails](PaymentID guidchar not null,Product_Id int not null,Price float not null,Product_qty float not null,VAT float not null, primary key(PaymentID,Product_Id))");
				if (db.execute("insert into exp.tblOrderPaymentsDetails select s.PaymentID,s.Product_Id,s.Price,s.Product_qty,s.VAT from main.tblOrderPaymentsDetails s inner join main.tblOrderPayments s1 on(s1.PaymentID=s.PaymentID) inner join main.tblPayments m on(m.PaymentID=s1.PaymentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOrderPaymentsDetails");
				// Order payments link each payment to an OrderNo.
				db.execBatch("create table exp.[tblOrderPayments](PaymentID guidchar not null,OrderNo bigint not null, primary key(PaymentID))");
				if (db.execute("insert into exp.tblOrderPayments select s.PaymentID,s.OrderNo from main.tblOrderPayments s inner join main.tblPayments m on(m.PaymentID=s.PaymentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOrderPayments");
				db.execBatch("create table exp.[tblInvoicePaymentsDetails](PaymentID guidchar not null,Product_Id int not null,Price float not null,Product_qty float not null,VAT float not null, primary key(PaymentID,Product_Id))");
				if (db.execute("insert into exp.tblInvoicePaymentsDetails select s.PaymentID,s.Product_Id,s.Price,s.Product_qty,s.VAT from main.tblInvoicePaymentsDetails s inner join main.tblInvoicePayments s1 on(s1.PaymentID=s.PaymentID) inner join main.tblPayments m on(m.PaymentID=s1.PaymentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblInvoicePaymentsDetails");
				db.execBatch("create table exp.[tblInvoicePayments](PaymentID guidchar not null,Invoice_Id guidchar not null, primary key(PaymentID))");
				if (db.execute("insert into exp.tblInvoicePayments select s.PaymentID,s.Invoice_Id from main.tblInvoicePayments s inner join main.tblPayments m on(m.PaymentID=s.PaymentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblInvoicePayments");
				// Deleted payments export only PaymentID.
				db.execBatch("create table exp.[tblPaymentsDeleted](PaymentID guidchar not null, primary key(PaymentID))");
				if (db.execute("insert into exp.tblPaymentsDeleted select m.PaymentID from main.tblPaymentsDeleted m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPaymentsDeleted");
				// Payments are selected by their own version, and PaymentDate and
				// PaymentReceivedDate are converted.
				db.execBatch("create table exp.[tblPayments](PaymentID guidchar not null,Merch_Id int not null,OrgStructureID guidchar null,Ol_Id bigint not null,PaymentDate datetime not null,TotalSum float not null,Reason nvarchar(50) null,VatCalcMode tinyint not null,PaymentType tinyint not null,VAT_Sum float not null,Pcomp_id guidchar null,ActivityType int null,PaymentReceivedDate datetime null,PlannedPayment bit not null,EncashmentCompleted bit not null, primary key(PaymentID))");
				if (db.execute("insert into exp.tblPayments select m.PaymentID,m.Merch_Id,m.OrgStructureID,m.Ol_Id,julianday(m.PaymentDate),m.TotalSum,m.Reason,m.VatCalcMode,m.PaymentType,m.VAT_Sum,m.Pcomp_id,m.ActivityType,julianday(m.PaymentReceivedDate),m.PlannedPayment,m.EncashmentCompleted from main.tblPayments m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPayments");
			}
			// 0x41010 equals Regular_toServer | BBRegular_toServer | SMRegular_toServer. Unlike
			// commonGroups it leaves out Updating_toServer, so groups 0x8 alone skips the task
			// export.
			if ((0x41010 & groups) != 0) {
				db.execBatch("update main.tblOutletTaskTemplates set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletTaskTemplates");
				db.execBatch("update main.tblOutletTaskCompletion set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletTaskCompletion");
				db.execBatch("update main.tblPersonalTasks set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPersonalTasks");
				db.execBatch("update main.tblPersonalTaskCompletion set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPersonalTaskCompletion");
				// Templates are selected by their own version; mobilePrepare may have stamped them
				// for draft cards.
				db.execBatch("create table exp.[tblOutletTaskTemplates](TaskTemplateId guidchar not null,TaskTemplateCode nvarchar(50) null,Name nvarchar(200) not null,Description ntext null,CreationDate datetime not null,TaskType_ID int null,PlannedAmount float null,UseUserTypeForExecution int not null,UseUserTypeForConfirmation int not null,TaskSource tinyint not null,CurrentDayTask int not null,StartDate datetime not null,EndDate datetime not null,OrgStructureID guidchar null,ExecutionObligation tinyint not null,PromoActivities_ID bigint null,Status tinyint not null, primary key(TaskTemplateId))");
				if (db.execute("insert into exp.tblOutletTaskTemplates select m.TaskTemplateId,m.TaskTemplateCode,m.Name,m.Description,julianday(m.CreationDate),m.TaskType_ID,m.PlannedAmount,m.UseUserTypeForExecution,m.UseUserTypeForConfirmation,m.TaskSource,m.CurrentDayTask,julianday(m.StartDate),julianday(m.EndDate),m.OrgStructureID,m.ExecutionObligation,m.PromoActivities_ID,m.Status from main.tblOutletTaskTemplates m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletTaskTemplates");
				// Template subjects join the template by TaskTemplateId.
				db.execBatch("create table exp.[tblOutletTaskTemplateBySubject](TaskTemplateId guidchar not null,SubjectTypeId tinyint not null,SubjectId nvarchar(50) not null,Status tinyint not null, primary key(TaskTemplateId,SubjectTypeId,SubjectId))");
				if (db.execute("insert into exp.tblOutletTaskTemplateBySubject select s.TaskTemplateId,s.SubjectTypeId,s.SubjectId,s.Status from main.tblOutletTaskTemplateBySubject s inner join main.tblOutletTaskTemplates m on(m.TaskTemplateId=s.TaskTemplateId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletTaskTemplateBySubject");
				db.execBatch("create table exp.[tblOutletTaskTemplateSubjectTypes](TaskTemplateId guidchar not null,SubjectTypeId tinyint not null,Usage int not null,TableName nvarchar(50) null,FieldName nvarchar(50) null, primary key(TaskTemplateId,SubjectTypeId))");
				if (db.execute("insert into exp.tblOutletTaskTemplateSubjectTypes select s.TaskTemplateId,s.SubjectTypeId,s.Usage,s.TableName,s.FieldName from main.tblOutletTaskTemplateSubjectTypes s inner join main.tblOutletTaskTemplates m on(m.TaskTemplateId=s.TaskTemplateId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletTaskTemplateSubjectTypes");
				db.execBatch("create table exp.[tblOutletTaskTemplateUserTypes](TaskTemplateId guidchar not null,UserType_id int not null,Execution int not null,Confirmation int not null,Status tinyint not null, primary key(TaskTemplateId,UserType_id))");
				if (db.execute("insert into exp.tblOutletTaskTemplateUserTypes select s.TaskTemplateId,s.UserType_id,s.Execution,s.Confirmation,s.Status from main.tblOutletTaskTemplateUserTypes s inner join main.tblOutletTaskTemplates m on(m.TaskTemplateId=s.TaskTemplateId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletTaskTemplateUserTypes");
				// Task completions are selected by their own version, and OlCard_id is nullable.
				db.execBatch("create table exp.[tblOutletTaskCompletion](TaskId guidchar not null,TaskTemplateId guidchar not null,Ol_id bigint not null,ExecutionDate datetime not null,ExecutorId guidchar not null,Executed tinyint not null,ExecutionComment nvarchar(200) null,ConfirmatorId guidchar null,ConfirmationDate datetime null,ConfirmationComment nvarchar(200) null,Confirmed tinyint not null,ActualAmount float null,ExecutedSynced tinyint null,IncompleteReason int not null,ExecutionStatus tinyint not null,Repeated bit not null,OlCard_id bigint null, primary key(TaskId))");
				if (db.execute("insert into exp.tblOutletTaskCompletion select m.TaskId,m.TaskTemplateId,m.Ol_id,julianday(m.ExecutionDate),m.ExecutorId,m.Executed,m.ExecutionComment,m.ConfirmatorId,julianday(m.ConfirmationDate),m.ConfirmationComment,m.Confirmed,m.ActualAmount,m.ExecutedSynced,m.IncompleteReason,m.ExecutionStatus,m.Repeated,m.OlCard_id from main.tblOutletTaskCompletion m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletTaskCompletion");
				// Personal tasks are selected by their own version.
				db.execBatch("create table exp.[tblPersonalTasks](PersonalTaskId guidchar not null,TaskType_ID int not null,TaskName nvarchar(200) not null,Description nvarchar(2000) not null,TaskSource tinyint not null,CreatorId guidchar not null,OrgStructureID guidchar not null,CreationDate datetime not null,StartDate datetime not null,EndDate datetime not null,IsRequired bit not null,IsRepeated bit not null,InstantNotificationEnabled bit not null,ConfirmationRequired bit not null,Status tinyint not null, primary key(PersonalTaskId))");
				if (db.execute("insert into exp.tblPersonalTasks select m.PersonalTaskId,m.TaskType_ID,m.TaskName,m.Description,m.TaskSource,m.CreatorId,m.OrgStructureID,julianday(m.CreationDate),julianday(m.StartDate),julianday(m.EndDate),m.IsRequired,m.IsRepeated,m.InstantNotificationEnabled,m.ConfirmationRequired,m.Status from main.tblPersonalTasks m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPersonalTasks");
				// Personal task completions are flagged and copied separately from their tasks.
				db.execBatch("create table exp.[tblPersonalTaskCompletion](TaskId guidchar not null,PersonalTaskId guidchar not null,ExecutionStatus tinyint not null,ExecutionDate datetime not null,ExecutionComment nvarchar(2000) null,ExecutorId guidchar null,Confirmed bit not null,ConfirmationStatus tinyint not null,ConfirmationDate datetime null,ConfirmationComment nvarchar(2000) null,ConfirmatorId guidchar null,IsViewed bit not null, primary key(TaskId))");
				if (db.execute("insert into exp.tblPersonalTaskCompletion select m.TaskId,m.PersonalTaskId,m.ExecutionStatus,julianday(m.ExecutionDate),m.ExecutionComment,m.ExecutorId,m.Confirmed,m.ConfirmationStatus,julianday(m.ConfirmationDate),m.ConfirmationComment,m.ConfirmatorId,m.IsViewed from main.tblPersonalTaskCompletion m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPersonalTaskCompletion");
			}
			// Stock rows are flagged here. mobilePrepare's first statement recomputes some of them
			// beforehand.
			if (commonGroups != 0) {
				db.execBatch("update main.tblProductStocks set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblProductStocks");
				db.execBatch("update main.tblWarehouseOrderRequestH set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblWarehouseOrderRequestH");
				// Only W_Id, Product_Id, Stock and Required go to exp; Inistock and StartingStock
				// are not copied.
				db.execBatch("create table exp.[tblProductStocks](W_Id guidchar not null,Product_Id int not null,Stock float not null,Required float not null, primary key(W_Id,Product_Id))");
				if (db.execute("insert into exp.tblProductStocks select m.W_Id,m.Product_Id,m.Stock,m.Required from main.tblProductStocks m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblProductStocks");
				// Warehouse request lines reach their header by WRequestId.
				db.execBatch("create table exp.[tblWarehouseOrderRequestD](WRequestId guidchar not null,Product_Id int not null,Qty float not null, primary key(WRequestId,Product_Id))");
				if (db.execute("insert into exp.tblWarehouseOrderRequestD select s.WRequestId,s.Product_Id,s.Qty from main.tblWarehouseOrderRequestD s inner join main.tblWarehouseOrderRequestH m on(m.WRequestId=s.WRequestId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblWarehouseOrderRequestD");
				// In warehouse request headers, W_id is nullable and W_id_VAN is required.
				db.execBatch("create table exp.[tblWarehouseOrderRequestH](WRequestId guidchar not null,RequestType tinyint not null,RequestNo bigint not null,RequestDate datetime not null,W_id guidchar null,W_id_VAN guidchar not null,OrgStructureID guidchar not null,Comment nvarchar(4000) null,PlannedPerformanceDate datetime null,Status tinyint not null, primary key(WRequestId))");
				if (db.execute("insert into exp.tblWarehouseOrderRequestH select m.WRequestId,m.RequestType,m.RequestNo,julianday(m.RequestDate),m.W_id,m.W_id_VAN,m.OrgStructureID,m.Comment,julianday(m.PlannedPerformanceDate),m.Status from main.tblWarehouseOrderRequestH m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblWarehouseOrderRequestH");
			}
			if (commonGroups != 0) {
				// Cut-price rows are flagged after mobilePrepare's purge of old drafts, which may
				// have deleted some of them.
				db.execBatch("update main.tblCutPriceInfo set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblCutPriceInfo");
				// Cut-price rows are keyed by outlet, UPL_Id, Item_Id and Date.
				db.execBatch("create table exp.[tblCutPriceInfo](Ol_Id bigint not null,UPL_Id int not null,Item_Id nvarchar(20) not null,Date datetime not null,PriceInit float null,PriceOut float null,SalOut_Qty float null,Dlm datetime not null,PriceTypeID guidchar null,Comment nvarchar(500) null, primary key(Ol_Id,UPL_Id,Item_Id,Date))");
				if (db.execute("insert into exp.tblCutPriceInfo select m.Ol_Id,m.UPL_Id,m.Item_Id,julianday(m.Date),m.PriceInit,m.PriceOut,m.SalOut_Qty,julianday(m.Dlm),m.PriceTypeID,m.Comment from main.tblCutPriceInfo m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblCutPriceInfo");
			}
			// In this block the contract row decides which lifelines, cancel info and
			// reactivations are copied.
			if (commonGroups != 0) {
				db.execBatch("update main.tblPROutletContracts set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblPROutletContracts");
				// Lifelines join the contract on OlContractId.
				db.execBatch("create table exp.[tblOutletLifeLine](OlContractId bigint not null,StartVisitOLCard_Id bigint not null,StartVisitDate datetime not null,LastVisitOLCard_Id bigint not null,LastVisitDate datetime not null,StartVisitOk bit not null,Dlm datetime not null,Status tinyint not null, primary key(OlContractId,StartVisitOLCard_Id))");
				if (db.execute("insert into exp.tblOutletLifeLine select s.OlContractId,s.StartVisitOLCard_Id,julianday(s.StartVisitDate),s.LastVisitOLCard_Id,julianday(s.LastVisitDate),s.StartVisitOk,julianday(s.Dlm),s.Status from main.tblOutletLifeLine s inner join main.tblPROutletContracts m on(m.OlContractId=s.OlContractId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletLifeLine");
				db.execBatch("create table exp.[tblPRCancelInfo](OlContractId bigint not null,Reason_Id int not null,Status tinyint not null,Dlm datetime not null, primary key(OlContractId,Reason_Id))");
				if (db.execute("insert into exp.tblPRCancelInfo select s.OlContractId,s.Reason_Id,s.Status,julianday(s.Dlm) from main.tblPRCancelInfo s inner join main.tblPROutletContracts m on(m.OlContractId=s.OlContractId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPRCancelInfo");
				db.execBatch("create table exp.[tblPROutletContractsReactivated](PrctId int not null,Ol_Id bigint not null,OLContractId bigint null,Status tinyint not null,Dlm datetime not null, primary key(PrctId,Ol_Id))");
				// Reactivations match on OLContractId, which is nullable in exp. A row with a null
				// OLContractId cannot join and is not copied.
				if (db.execute("insert into exp.tblPROutletContractsReactivated select s.PrctId,s.Ol_Id,s.OLContractId,s.Status,julianday(s.Dlm) from main.tblPROutletContractsReactivated s inner join main.tblPROutletContracts m on(m.OlContractId=s.OLContractId) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPROutletContractsReactivated");
				// Contracts are selected by their own version.
				db.execBatch("create table exp.[tblPROutletContracts](OlContractId bigint not null,prctId int not null,OL_Id bigint not null,OLCard_Id bigint not null,ActivationDate datetime not null,CustomCancelReason nvarchar(200) null,ConcPriceCalcValue float not null,Stock float null,PriceOutTarget float not null,PriceOutConc float null,Discount float null,Violation tinyint not null,State tinyint not null,Status tinyint not null,Dlm datetime not null, primary key(OlContractId))");
				if (db.execute("insert into exp.tblPROutletContracts select m.OlContractId,m.prctId,m.OL_Id,m.OLCard_Id,julianday(m.ActivationDate),m.CustomCancelReason,m.ConcPriceCalcValue,m.Stock,m.PriceOutTarget,m.PriceOutConc,m.Discount,m.Violation,m.State,m.Status,julianday(m.Dlm) from main.tblPROutletContracts m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblPROutletContracts");
			}
			if (commonGroups != 0) {
				db.execBatch("update main.tblDailyPlanForMerchandiser set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblDailyPlanForMerchandiser");
				// The daily plan is keyed by merchandiser, plan type, object and date.
				db.execBatch("create table exp.[tblDailyPlanForMerchandiser](Merch_Id int not null,PlanType tinyint not null,Object_Id nvarchar(50) not null,PlanDate datetime not null,SalesVolume float not null,OrgStructureID guidchar null,Status tinyint not null, primary key(Merch_Id,PlanType,Object_Id,PlanDate))");
				if (db.execute("insert into exp.tblDailyPlanForMerchandiser select m.Merch_Id,m.PlanType,m.Object_Id,julianday(m.PlanDate),m.SalesVolume,m.OrgStructureID,m.Status from main.tblDailyPlanForMerchandiser m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblDailyPlanForMerchandiser");
			}
			// Content is flagged by its own version. Links, files and the tables that depend on
			// files are selected through the content row.
			if (commonGroups != 0) {
				db.execBatch("update main.tblContent set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblContent");
				// Content links copy every EntityTypeId of a content item at curVersion()+1.
				db.execBatch("create table exp.[tblContentByEntity](ContentID guidchar not null,EntityTypeId int not null,EntityId nvarchar(250) not null,Status tinyint not null, primary key(ContentID,EntityTypeId,EntityId))");
				if (db.execute("insert into exp.tblContentByEntity select s.ContentID,s.EntityTypeId,s.EntityId,s.Status from main.tblContentByEntity s inner join main.tblContent m on(m.ContentID=s.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblContentByEntity");
				// File images reach tblContent through tblContentFiles, going from ContentFileId
				// to ContentID.
				db.execBatch("create table exp.[tblContentFileImages](ContentFileId guidchar not null,ImageId nvarchar(50) null,Status tinyint not null,Reason ntext null,CreationDate datetime null, primary key(ContentFileId))");
				if (db.execute("insert into exp.tblContentFileImages select s.ContentFileId,s.ImageId,s.Status,s.Reason,julianday(s.CreationDate) from main.tblContentFileImages s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.ContentFileId) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblContentFileImages");
				db.execBatch("create table exp.[tblContentFilesByPhotoType](ContentFileID guidchar not null,PhotoTypeId int not null,Status tinyint not null, primary key(ContentFileID,PhotoTypeId))");
				if (db.execute("insert into exp.tblContentFilesByPhotoType select s.ContentFileID,s.PhotoTypeId,s.Status from main.tblContentFilesByPhotoType s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.ContentFileID) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblContentFilesByPhotoType");
				// ContentFileUniqueName and Hash of each file are copied as text.
				db.execBatch("create table exp.[tblContentFiles](ContentFileID guidchar not null,ContentID guidchar not null,ContentFileName nvarchar(250) not null,ContentFileUniqueName nvarchar(500) not null,Hash nvarchar(32) null,Status tinyint not null,Comment nvarchar(250) null,Activity_ID int null, primary key(ContentFileID))");
				if (db.execute("insert into exp.tblContentFiles select s.ContentFileID,s.ContentID,s.ContentFileName,s.ContentFileUniqueName,s.Hash,s.Status,s.Comment,s.Activity_ID from main.tblContentFiles s inner join main.tblContent m on(m.ContentID=s.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblContentFiles");
				// Puzzle matrix rows are stored one per file.
				db.execBatch("create table exp.[tblContentFilesPuzzleMatrix](ContentFileID guidchar not null,ContentRow int not null,ContentColumn int not null,StitchStatus int not null, primary key(ContentFileID))");
				if (db.execute("insert into exp.tblContentFilesPuzzleMatrix select s.ContentFileID,s.ContentRow,s.ContentColumn,s.StitchStatus from main.tblContentFilesPuzzleMatrix s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.ContentFileID) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblContentFilesPuzzleMatrix");
				// Stitched pairs are matched through the original file, so a pair whose original
				// is not exported is not copied.
				db.execBatch("create table exp.[tblContentFilesStitched](OriginalContentFileID guidchar not null,StitchedContentFileID guidchar not null, primary key(OriginalContentFileID,StitchedContentFileID))");
				if (db.execute("insert into exp.tblContentFilesStitched select s.OriginalContentFileID,s.StitchedContentFileID from main.tblContentFilesStitched s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.OriginalContentFileID) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblContentFilesStitched");
				// Content rows carry id, name, description and status.
				db.execBatch("create table exp.[tblContent](ContentID guidchar not null,ContentName nvarchar(255) null,Description nvarchar(255) null,Status tinyint not null, primary key(ContentID))");
				if (db.execute("insert into exp.tblContent select m.ContentID,m.ContentName,m.Description,m.Status from main.tblContent m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblContent");
				// Facing-place content files are keyed by ContentFileID.
				db.execBatch("create table exp.[tblGenericFacingPlacesContentFile](ContentFileID guidchar not null,MetaInfo ntext null,Glued tinyint not null,Status tinyint not null, primary key(ContentFileID))");
				if (db.execute("insert into exp.tblGenericFacingPlacesContentFile select s.ContentFileID,s.MetaInfo,s.Glued,s.Status from main.tblGenericFacingPlacesContentFile s inner join main.tblContentFiles s1 on(s1.ContentFileID=s.ContentFileID) inner join main.tblContent m on(m.ContentID=s1.ContentID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblGenericFacingPlacesContentFile");
			}
		}
		progress.addProgress(20.0);

		// 0x8508 equals Updating_toServer | Images_toServer | BBUpdating_toServer |
		// BBImages_toServer and opens the photo stage.
		if ((0x8508 & groups) != 0) {
			// photoGroups keeps 0x108, that is Updating_toServer and Images_toServer. Example:
			// groups 0x8000 (BBImages_toServer) enters the stage, but only the building-photo
			// block runs.
			int photoGroups = groups & 0x108;
			if (photoGroups != 0) {
				db.execBatch("update main.tblOutletImagesS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOutletImagesS");
				// Outlet image data in tblOutletImagesD is copied with the S row of the same
				// ImageID.
				db.execBatch("create table exp.[tblOutletImagesD](ImageID guidchar not null,ImageName nvarchar(50) not null,OL_Id bigint not null,Status tinyint not null,Dlm datetime not null,OL_Image image null, primary key(ImageID))");
				if (db.execute("insert into exp.tblOutletImagesD select s.ImageID,s.ImageName,s.OL_Id,s.Status,julianday(s.Dlm),s.OL_Image from main.tblOutletImagesD s inner join main.tblOutletImagesS m on(m.ImageID=s.ImageID) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletImagesD");
				// The exported S table holds only the image id.
				db.execBatch("create table exp.[tblOutletImagesS](ImageID guidchar not null, primary key(ImageID))");
				if (db.execute("insert into exp.tblOutletImagesS select m.ImageID from main.tblOutletImagesS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOutletImagesS");
			}
			if (photoGroups != 0) {
				db.execBatch("update main.tblMSPhotosS set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblMSPhotosS");
				// In MS photo data, Photo is an image column declared not null in exp.
				db.execBatch("create table exp.[tblMSPhotosD](Photo_id guidchar not null,OLCard_Id bigint not null,FP_Id guidchar not null,VisitPosition tinyint not null,Status tinyint not null,DLM datetime not null,Photo image not null, primary key(Photo_id))");
				if (db.execute("insert into exp.tblMSPhotosD select s.Photo_id,s.OLCard_Id,s.FP_Id,s.VisitPosition,s.Status,julianday(s.DLM),s.Photo from main.tblMSPhotosD s inner join main.tblMSPhotosS m on(m.Photo_id=s.Photo_id) where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMSPhotosD");
				db.execBatch("create table exp.[tblMSPhotosS](Photo_id guidchar not null, primary key(Photo_id))");
				if (db.execute("insert into exp.tblMSPhotosS select m.Photo_id from main.tblMSPhotosS m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblMSPhotosS");
			}
			// 0x8400 equals BBUpdating_toServer | BBImages_toServer.
			if ((0x8400 & groups) != 0) {
				db.execBatch("update main.tblBuildingPhotos set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblBuildingPhotos");
				db.execBatch("update main.tblOrganizationEmployeesPhotos set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblOrganizationEmployeesPhotos");
				db.execBatch("update main.tblConcreteBuildingStagesPhotos set SyncStatus=(SyncStatus&8)|2 where version=curVersion()+1 and (SyncStatus&4)=0");
				modifiedTables.add("tblConcreteBuildingStagesPhotos");
				// Building photos have one Photo blob per BuildingID.
				db.execBatch("create table exp.[tblBuildingPhotos](BuildingID guidchar not null,Photo image null, primary key(BuildingID))");
				if (db.execute("insert into exp.tblBuildingPhotos select m.BuildingID,m.Photo from main.tblBuildingPhotos m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblBuildingPhotos");
				db.execBatch("create table exp.[tblOrganizationEmployeesPhotos](OrganizationEmployeeID guidchar not null,Photo image null, primary key(OrganizationEmployeeID))");
				if (db.execute("insert into exp.tblOrganizationEmployeesPhotos select m.OrganizationEmployeeID,m.Photo from main.tblOrganizationEmployeesPhotos m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblOrganizationEmployeesPhotos");
				// Stage photos are keyed by (BuildingStageID, BuildingID).
				db.execBatch("create table exp.[tblConcreteBuildingStagesPhotos](BuildingStageID guidchar not null,BuildingID guidchar not null,Photo image null, primary key(BuildingStageID,BuildingID))");
				if (db.execute("insert into exp.tblConcreteBuildingStagesPhotos select m.BuildingStageID,m.BuildingID,m.Photo from main.tblConcreteBuildingStagesPhotos m where m.version=curVersion()+1 and (m.SyncStatus&4)=0") == 0)
					db.execBatch("drop table exp.tblConcreteBuildingStagesPhotos");
			}
		}
		progress.addProgress(20.0);

		// 0x59519 equals SyncFlags.ToServerMask, so the closing pass runs for any to-server group.
		// It walks every name in tablesToExport, not only the tables flagged in this call.
		if ((0x59519 & groups) != 0) {
			// The closing pass runs between enableVersion(0, curVersion()+2) and enableVersion(1).
			db.execBatch("select enableVersion(0, curVersion()+2)");
			for (String tableName : tablesToExport) {
				// Tables flagged in this call are rewritten only on modified rows with bit 4 set;
				// other tables are rewritten on all modified rows. (SyncStatus & 11) | 1 keeps
				// bits 8, 2 and 1, clears bit 4 and sets bit 1. Example: 6 becomes 3, 12 becomes
				// 9, and 10 becomes 11.
				if (modifiedTables.contains(tableName)) {
					// tableName is concatenated into the SQL. Every name in tablesToExport must be
					// a table with isModified and SyncStatus columns, or the statement fails.
					db.execBatch("update " + tableName + " set SyncStatus = (SyncStatus & 11) | 1 where isModified and (SyncStatus & 4)");
				}
				else {
					// Example: in a call without building groups, a tblVisits row with isModified
					// set and SyncStatus 0 becomes 1.
					db.execBatch("update " + tableName + " set SyncStatus = (SyncStatus & 11) | 1 where isModified");
				}
			}
			// This closes the bracket opened before the loop.
			db.execBatch("select enableVersion(1)");
		}
		// Progress is set to 100 whether or not any stage ran. A call with groups 0 runs only
		// locale selection, mobilePrepare and the preference copy.
		progress.setProgress(100.0);
	}

    // Deletes the rows of the synchronised tables from the local database.
    public static void cleanupTables(ISQLiteDatabase db) {
/* tblActivities                                 */     db.execute("delete from [tblActivities]");
/* tblActivityCheckRules                         */     db.execute("delete from [tblActivityCheckRules]");
/* tblActivityCheckRuleSubjects                  */     db.execute("delete from [tblActivityCheckRuleSubjects]");
/* tblActivityPropertyListItems                  */     db.execute("delete from [tblActivityPropertyListItems]");
/* tblActivityPropertyListSubjects               */     db.execute("delete from [tblActivityPropertyListSubjects]");
/* tblActivityPropertyLists                      */     db.execute("delete from [tblActivityPropertyLists]");
/* tblActivityTemplateDetail                     */     db.execute("delete from [tblActivityTemplateDetail]");
/* tblActivityTemplates                          */     db.execute("delete from [tblActivityTemplates]");
/* tblAgreements                                 */     db.execute("delete from [tblAgreements]");
/* tblAlternativeUI                              */     db.execute("delete from [tblAlternativeUI]");
/* tblCharacterOfSales                           */     db.execute("delete from [tblCharacterOfSales]");
/* tblCommentTemplates                           */     db.execute("delete from [tblCommentTemplates]");
/* tblConsumerUnits                              */     db.execute("delete from [tblConsumerUnits]");
/* tblContentByEntityType                        */     db.execute("delete from [tblContentByEntityType]");
/* tblContractTerms                              */     db.execute("delete from [tblContractTerms]");
/* tblContractTermByItem                         */     db.execute("delete from [tblContractTermByItem]");
/* tblContractTermByExcludedItem                 */     db.execute("delete from [tblContractTermByExcludedItem]");
/* tblCoveringPoints                             */     db.execute("delete from [tblCoveringPoints]");
/* tblCoveringPointsByOLGroupsAndActTypes        */     db.execute("delete from [tblCoveringPointsByOLGroupsAndActTypes]");
/* tblCurrencies                                 */     db.execute("delete from [tblCurrencies]");
/* tblCustNumField                               */     db.execute("delete from [tblCustNumField]");
/* tblCustomCaptionsDetails                      */     db.execute("delete from [tblCustomCaptionsDetails]");
/* tblCustomers                                  */     db.execute("delete from [tblCustomers]");
/* tblCustomersActTypesLinks                     */     db.execute("delete from [tblCustomersActTypesLinks]");
/* tblCustomersByOrgStructure                    */     db.execute("delete from [tblCustomersByOrgStructure]");
/* tblCustomFilterParams                         */     db.execute("delete from [tblCustomFilterParams]");
/* tblCustomFilters                              */     db.execute("delete from [tblCustomFilters]");
/* tblCustomFiltersLocale                        */     db.execute("delete from [tblCustomFiltersLocale]");
/* tblCutPriceInfo                               */     db.execute("delete from [tblCutPriceInfo] where SyncStatus=0");
/* tblDailyPlanForMerchandiser                   */     db.execute("delete from [tblDailyPlanForMerchandiser] where SyncStatus=0");
/* tblDiscounts                                  */     db.execute("delete from [tblDiscounts]");
/* tblDebtTypes                                  */     db.execute("delete from [tblDebtTypes]");
/* tblDistributors                               */     db.execute("delete from [tblDistributors]");
/* tblDelegatedTerritories                       */     db.execute("delete from [tblDelegatedTerritories]");
/* tblDelegatedTerritoryDetails                  */     db.execute("delete from [tblDelegatedTerritoryDetails]");
/* tblDeliveryTypes                              */     db.execute("delete from [tblDeliveryTypes]");
/* tblDenials                                    */     db.execute("delete from [tblDenials]");
/* tblDocumentBO                                 */     db.execute("delete from [tblDocumentBO]");
/* tblDocumentBOData                             */     db.execute("delete from [tblDocumentBOData]");
/* tblDocumentBOFields                           */     db.execute("delete from [tblDocumentBOFields]");
/* tblDocumentClassification                     */     db.execute("delete from [tblDocumentClassification]");
/* tblDocumentItems                              */     db.execute("delete from [tblDocumentItems]");
/* tblDocumentLastResponseDates                  */     db.execute("delete from [tblDocumentLastResponseDates]");
/* tblDocumentRuleParams                         */     db.execute("delete from [tblDocumentRuleParams]");
/* tblDocumentRules                              */     db.execute("delete from [tblDocumentRules]");
/* tblDocuments                                  */     db.execute("delete from [tblDocuments]");
/* tblDocumentSubjects                           */     db.execute("delete from [tblDocumentSubjects]");
/* tblDocumentSummaryRuleBind                    */     db.execute("delete from [tblDocumentSummaryRuleBind]");
/* tblDocumentSummaryRules                       */     db.execute("delete from [tblDocumentSummaryRules]");
/* tblDocumentSummaryParams                      */     db.execute("delete from [tblDocumentSummaryParams]");
/* tblEvaluationUnitLookupItems                  */     db.execute("delete from [tblEvaluationUnitLookupItems]");
/* tblEvaluationUnits                            */     db.execute("delete from [tblEvaluationUnits]");
/* tblFacingPlaces                               */     db.execute("delete from [tblFacingPlaces]");
/* tblFacingPlacesImages                         */     db.execute("delete from [tblFacingPlacesImages]");
/* tblFacingPlacesMSEvaluationUnitLinks          */     db.execute("delete from [tblFacingPlacesMSEvaluationUnitLinks]");
/* tblFacingPlacesMSObjectLinks                  */     db.execute("delete from [tblFacingPlacesMSObjectLinks]");
/* tblFacingPlaceTypes                           */     db.execute("delete from [tblFacingPlaceTypes]");
/* tblFavoriteFilters                            */     db.execute("delete from [tblFavoriteFilters]");
/* tblFileManagerItems                           */     db.execute("delete from [tblFileManagerItems]");
/* tblFileManagerItemTags                        */     db.execute("delete from [tblFileManagerItemTags]");
/* tblFileManagerItemActivityTypeLinks           */     db.execute("delete from [tblFileManagerItemActivityTypeLinks]");
/* tblFileManagerItemGeographyLinks              */     db.execute("delete from [tblFileManagerItemGeographyLinks]");
/* tblFileManagerItemOutletGroupLinks            */     db.execute("delete from [tblFileManagerItemOutletGroupLinks]");
/* tblFileManagerItemUserTypeLinks               */     db.execute("delete from [tblFileManagerItemUserTypeLinks]");
/* tblFormats                                    */     db.execute("delete from [tblFormats]");
/* tblGeography                                  */     db.execute("delete from [tblGeography]");
/* tblGeographyTerritories                       */     db.execute("delete from [tblGeographyTerritories]");
/* tblGeographyType                              */     db.execute("delete from [tblGeographyType]");
/* tblGlobalLookup                               */     db.execute("delete from [tblGlobalLookup]");
/* tblHolidays                                   */     db.execute("delete from [tblHolidays]");
/* tblHReportContent                             */     db.execute("delete from [tblHReportContent]");
/* tblHReportContentData                         */     db.execute("delete from [tblHReportContentData]");
/* tblHReports                                   */     db.execute("delete from [tblHReports]");
/* tblHReportsActivities                         */     db.execute("delete from [tblHReportsActivities]");
/* tblHReportsPayForms                           */     db.execute("delete from [tblHReportsPayForms]");
/* tblInaccessibilityReasons                     */     db.execute("delete from [tblInaccessibilityReasons]");
/* tblInformation                                */     db.execute("delete from [tblInformation]");
/* tblInformationTypes                           */     db.execute("delete from [tblInformationTypes]");
/* tblInformationViewedHistory                   */     db.execute("delete from [tblInformationViewedHistory] where SyncStatus=0");
/* tblImgRecognitionLogs                         */     db.execute("delete from [tblImgRecognitionLogs] where SyncStatus=0");
/* tblImgRecognitionSessions                     */     db.execute("delete from [tblImgRecognitionSessions] where SyncStatus=0");
/* tblIrScripts                                  */     db.execute("delete from [tblIrScripts]");
/* tblJointVisits                                */     db.execute("delete from [tblJointVisits]");
/* tblJointVisitOutlets                          */     db.execute("delete from [tblJointVisitOutlets]");
/* tblKLADR                                      */     db.execute("delete from [tblKLADR]");
/* tblKPISettingsForEmployees                    */     db.execute("delete from [tblKPISettingsForEmployees]");
/* tblKPISettingsForEmployeesMMUProfiles         */     db.execute("delete from [tblKPISettingsForEmployeesMMUProfiles]");
/* tblKPISettingsForEmployeesParams              */     db.execute("delete from [tblKPISettingsForEmployeesParams]");
/* tblKPISettingsForEmployeesScripts             */     db.execute("delete from [tblKPISettingsForEmployeesScripts]");
/* tblKPISettingsForEmployeesWidgetTypes         */     db.execute("delete from [tblKPISettingsForEmployeesWidgetTypes]");
/* tblKPITypesForEmployees                       */     db.execute("delete from [tblKPITypesForEmployees]");
/* tblWidgetTypes                                */     db.execute("delete from [tblWidgetTypes]");
/* tblLastSalOutPrice                            */     db.execute("delete from [tblLastSalOutPrice]");
/* tblLastSoldProducts                           */     db.execute("delete from [tblLastSoldProducts]");
/* tblLastSoldProductTypes                       */     db.execute("delete from [tblLastSoldProductTypes]");
/* tblLicenseType                                */     db.execute("delete from [tblLicenseType]");
/* tblLocalOutletByParentCompanies               */     db.execute("delete from [tblLocalOutletByParentCompanies]");
/* tblLocalOutlets                               */     db.execute("delete from [tblLocalOutlets]");
/* tblLocalPOS                                   */     db.execute("delete from [tblLocalPOS]");
/* tblLocalPOSCustomField                        */     db.execute("delete from [tblLocalPOSCustomField]");
/* tblLocalProductDetails                        */     db.execute("delete from [tblLocalProductDetails]");
/* tblLocalProducts                              */     db.execute("delete from [tblLocalProducts]");
/* tblMerchCoordinates                           */     db.execute("delete from [tblMerchCoordinates] where SyncStatus=0");
/* tblOrganizationalStructureUserTypes           */     db.execute("delete from [tblOrganizationalStructureUserTypes]");
/* tblMerchandisingStandards                     */     db.execute("delete from [tblMerchandisingStandards]");
/* tblMerchandisingStandardsImages               */     db.execute("delete from [tblMerchandisingStandardsImages]");
/* tblMMUProfilesOutletEditDetails               */     db.execute("delete from [tblMMUProfilesOutletEditDetails]");
/* tblMMUProfilesTabVisibility                   */     db.execute("delete from [tblMMUProfilesTabVisibility]");
/* tblMMVisitTypes                               */     db.execute("delete from [tblMMVisitTypes]");
/* tblMobileDatabaseInfo                         */     db.execute("delete from [tblMobileDatabaseInfo]");
/* tblMobileModuleOrderFinishing                 */     db.execute("delete from [tblMobileModuleOrderFinishing] where SyncStatus=0");
/* tblMobileModuleUserDailyRoutes                */     db.execute("delete from [tblMobileModuleUserDailyRoutes] where SyncStatus=0");
/* tblMobileModuleImages                         */     db.execute("delete from [tblMobileModuleImages]");
/* tblMobileModuleUserOptions                    */     db.execute("delete from [tblMobileModuleUserOptions]");
/* tblMobileModuleUserOutletDetails              */     db.execute("delete from [tblMobileModuleUserOutletDetails]");
/* tblMobileModuleUserProfilesScreenDetails      */     db.execute("delete from [tblMobileModuleUserProfilesScreenDetails]");
/* tblMobileModuleUserTimeTrack                  */     db.execute("delete from [tblMobileModuleUserTimeTrack] where SyncStatus=0");
/* tblMobileReport                               */     db.execute("delete from [tblMobileReport]");
/* tblMobileReportsD                             */     db.execute("delete from [tblMobileReportsD]");
/* tblMobileReportsH                             */     db.execute("delete from [tblMobileReportsH]");
/* tblMSFacingLinks                              */     db.execute("delete from [tblMSFacingLinks]");
/* tblMSPhotosS                                  */     db.execute("delete from [tblMSPhotosS] where SyncStatus=0");
/* tblNetworkAltClassification                   */     db.execute("delete from [tblNetworkAltClassification]");
/* tblNetworkByAltClassification                 */     db.execute("delete from [tblNetworkByAltClassification]");
/* tblNetworkByNetworkTiers                      */     db.execute("delete from [tblNetworkByNetworkTiers]");
/* tblNetworkByNetworkTypes                      */     db.execute("delete from [tblNetworkByNetworkTypes]");
/* tblNetworkByPriceSegment                      */     db.execute("delete from [tblNetworkByPriceSegment]");
/* tblNetworkDeliveryTypeLinks                   */     db.execute("delete from [tblNetworkDeliveryTypeLinks]");
/* tblNetworkExternalFormats                     */     db.execute("delete from [tblNetworkExternalFormats]");
/* tblNetworkProductCodes                        */     db.execute("delete from [tblNetworkProductCodes]");
/* tblNetworks                                   */     db.execute("delete from [tblNetworks]");
/* tblNetworksCustomField                        */     db.execute("delete from [tblNetworksCustomField]");
/* tblNetworkTiers                               */     db.execute("delete from [tblNetworkTiers]");
/* tblNetworkTypes                               */     db.execute("delete from [tblNetworkTypes]");
/* tblOperations                                 */     db.execute("delete from [tblOperations]");
/* tblOrderRecommendData                         */     db.execute("delete from [tblOrderRecommendData]");
/* tblOrderRecommendTD                           */     db.execute("delete from [tblOrderRecommendTD]");
/* tblOrderTypes                                 */     db.execute("delete from [tblOrderTypes]");
/* tblOrganizationalStructure                    */     db.execute("delete from [tblOrganizationalStructure]");
/* tblOrganizationalStructureActivityTypes       */     db.execute("delete from [tblOrganizationalStructureActivityTypes]");
/* tblOrgStructureQuant                          */     db.execute("delete from [tblOrgStructureQuant]");
/* tblOutletActivityTypeDeliveryTypeLinks        */     db.execute("delete from [tblOutletActivityTypeDeliveryTypeLinks]");
/* tblOutletAgreements                           */     db.execute("delete from [tblOutletAgreements]");
/* tblOutletAltClassificationLinks               */     db.execute("delete from [tblOutletAltClassificationLinks]");
/* tblOutletAltGroups                            */     db.execute("delete from [tblOutletAltGroups]");
/* tblOutletAltTypes                             */     db.execute("delete from [tblOutletAltTypes]");
/* tblOutletBonuses                              */     db.execute("delete from [tblOutletBonuses]");
/* tblOutletCardGPS                              */     db.execute("delete from [tblOutletCardGPS] where SyncStatus=0");
/* tblOutletCardH                                */     db.execute("delete from [tblOutletCardH] where SyncStatus=0");
/* tblOutletCardScanCode                         */     db.execute("delete from [tblOutletCardScanCode] where SyncStatus=0");
/* tblOutletsCharacterOfSales                    */     db.execute("delete from [tblOutletsCharacterOfSales]");
/* tblOutletClassification                       */     db.execute("delete from [tblOutletClassification]");
/* tblOutletClassificationLinks                  */     db.execute("delete from [tblOutletClassificationLinks]");
/* tblOutletContactPositions                     */     db.execute("delete from [tblOutletContactPositions]");
/* tblOutletContacts                             */     db.execute("delete from [tblOutletContacts] where SyncStatus=0");
/* tblOutletCoordinates                          */     db.execute("delete from [tblOutletCoordinates] where SyncStatus=0");
/* tblOutletCreateEditRequest                    */     db.execute("delete from [tblOutletCreateEditRequest] where SyncStatus=0");
/* tblOutletCreateRequest                        */     db.execute("delete from [tblOutletCreateRequest] where SyncStatus=0");
/* tblOutletDeleteRequest                        */     db.execute("delete from [tblOutletDeleteRequest] where SyncStatus=0");
/* tblOutletEditRequest                          */     db.execute("delete from [tblOutletEditRequest] where SyncStatus=0");
/* tblOutletFormats                              */     db.execute("delete from [tblOutletFormats]");
/* tblOutletGroupByActivityType                  */     db.execute("delete from [tblOutletGroupByActivityType]");
/* tblOutletGroups                               */     db.execute("delete from [tblOutletGroups]");
/* tblOutletImagesS                              */     db.execute("delete from [tblOutletImagesS] where SyncStatus=0");
/* tblOutletLicenses                             */     db.execute("delete from [tblOutletLicenses]");
/* tblOutletOrderHTmpl                           */     db.execute("delete from [tblOutletOrderHTmpl] where SyncStatus=0");
/* tblOutletOrderHDenial                         */     db.execute("delete from [tblOutletOrderHDenial]");
/* tblOutletOrderPrintH                          */     db.execute("delete from [tblOutletOrderPrintH] where SyncStatus=0");
/* tblOutletOrderPromoTrace_E                    */     db.execute("delete from [tblOutletOrderPromoTrace_E]");
/* tblOutletOrdersDeleted                        */     db.execute("delete from [tblOutletOrdersDeleted] where SyncStatus=0");
/* tblOutletOrderTAXNumber                       */     db.execute("delete from [tblOutletOrderTAXNumber] where SyncStatus=0");
/* tblOutletOwners                               */     db.execute("delete from [tblOutletOwners]");
/* tblOutletPayForms                             */     db.execute("delete from [tblOutletPayForms]");
/* tblOutletPOS                                  */     db.execute("delete from [tblOutletPOS] where SyncStatus=0");
/* tblOutletProductMovements                     */     db.execute("delete from [tblOutletProductMovements]");
/* tblOutletProductMovementsDetails              */     db.execute("delete from [tblOutletProductMovementsDetails]");
/* tblOutletRequestActivityTypeDeliveryTypeLinks */     db.execute("delete from [tblOutletRequestActivityTypeDeliveryTypeLinks] where SyncStatus=0");
/* tblOutletRoutesSvm                            */     db.execute("delete from [tblOutletRoutesSvm] where SyncStatus=0");
/* tblOutlets                                    */     db.execute("delete from [tblOutlets] where SyncStatus=0");
/* tblOutletSegmentByActivityType                */     db.execute("delete from [tblOutletSegmentByActivityType]");
/* tblOutletSegmentLinks                         */     db.execute("delete from [tblOutletSegmentLinks]");
/* tblOutletSegments                             */     db.execute("delete from [tblOutletSegments]");
/* tblOutletSubTypeLinks                         */     db.execute("delete from [tblOutletSubTypeLinks]");
/* tblOutletSubTypes                             */     db.execute("delete from [tblOutletSubTypes]");
/* tblOutletsUncut                               */     db.execute("delete from [tblOutletsUncut]");
/* tblOutletTaskCompletion                       */     db.execute("delete from [tblOutletTaskCompletion] where SyncStatus=0");
/* tblOutletTaskMap                              */     db.execute("delete from [tblOutletTaskMap]");
/* tblOutletTaskTemplates                        */     db.execute("delete from [tblOutletTaskTemplates] where SyncStatus=0");
/* tblOutletTypes                                */     db.execute("delete from [tblOutletTypes]");
/* tblOutletUPLMap                               */     db.execute("delete from [tblOutletUPLMap]");
/* tblOutletWarehouses                           */     db.execute("delete from [tblOutletWarehouses]");
/* tblParentCompanies                            */     db.execute("delete from [tblParentCompanies]");
/* tblParentCompaniesCustomField                 */     db.execute("delete from [tblParentCompaniesCustomField]");
/* tblParentCompaniesDistributor                 */     db.execute("delete from [tblParentCompaniesDistributor]");
/* tblParentCompaniesDistributorCustomField      */     db.execute("delete from [tblParentCompaniesDistributorCustomField]");
/* tblParentCompanyCreateEditRequest             */     db.execute("delete from [tblParentCompanyCreateEditRequest] where SyncStatus=0");
/* tblPayFormCustInfo                            */     db.execute("delete from [tblPayFormCustInfo]");
/* tblPayformReports                             */     db.execute("delete from [tblPayformReports]");
/* tblPayForms                                   */     db.execute("delete from [tblPayForms]");
/* tblPayFormsByTypes                            */     db.execute("delete from [tblPayFormsByTypes]");
/* tblPayFormTypes                               */     db.execute("delete from [tblPayFormTypes]");
/* tblPayFormUPLMap                              */     db.execute("delete from [tblPayFormUPLMap]");
/* tblPayments                                   */     db.execute("delete from [tblPayments] where SyncStatus=0");
/* tblPaymentsDeleted                            */     db.execute("delete from [tblPaymentsDeleted] where SyncStatus=0");
/* tblPersonalTasks                              */     db.execute("delete from [tblPersonalTasks] where SyncStatus=0");
/* tblPersonalTaskCompletion                     */     db.execute("delete from [tblPersonalTaskCompletion] where SyncStatus=0");
/* tblPersonalTaskTypes                          */     db.execute("delete from [tblPersonalTaskTypes]");
/* tblPhotographyOptions                         */     db.execute("delete from [tblPhotographyOptions]");
/* tblPhotosGroups                               */     db.execute("delete from [tblPhotosGroups]");
/* tblPhotosTypes                                */     db.execute("delete from [tblPhotosTypes]");
/* tblPOS                                        */     db.execute("delete from [tblPOS] where SyncStatus=0");
/* tblPOSBrands                                  */     db.execute("delete from [tblPOSBrands]");
/* tblPOSBreakage                                */     db.execute("delete from [tblPOSBreakage]");
/* tblPOSBreakageBySubject                       */     db.execute("delete from [tblPOSBreakageBySubject]");
/* tblPOSBreakageSubjectTypes                    */     db.execute("delete from [tblPOSBreakageSubjectTypes]");
/* tblPOSBreakagePOSTypesLinks                   */     db.execute("delete from [tblPOSBreakagePOSTypesLinks]");
/* tblPOSCategories                              */     db.execute("delete from [tblPOSCategories]");
/* tblPOSCustomField                             */     db.execute("delete from [tblPOSCustomField]");
/* tblPOSGroups                                  */     db.execute("delete from [tblPOSGroups]");
/* tblPOSGroupsCustomField                       */     db.execute("delete from [tblPOSGroupsCustomField]");
/* tblPOSImages                                  */     db.execute("delete from [tblPOSImages]");
/* tblPOSInventoryItems                          */     db.execute("delete from [tblPOSInventoryItems] where SyncStatus=0");
/* tblPOSInventoryPeriodByCustomer               */     db.execute("delete from [tblPOSInventoryPeriodByCustomer]");
/* tblPOSInventoryPeriodByGroup                  */     db.execute("delete from [tblPOSInventoryPeriodByGroup]");
/* tblPOSInventoryPeriodByWarehouse              */     db.execute("delete from [tblPOSInventoryPeriodByWarehouse]");
/* tblPOSInventoryPeriods                        */     db.execute("delete from [tblPOSInventoryPeriods]");
/* tblPOSInventoryPeriodsByOutlets               */     db.execute("delete from [tblPOSInventoryPeriodsByOutlets] where SyncStatus=0");
/* tblPOSInventoryPeriodsByOutlets_E             */     db.execute("delete from [tblPOSInventoryPeriodsByOutlets_E]");
/* tblPOSInventoryPeriodsByTechnicalCondition    */     db.execute("delete from [tblPOSInventoryPeriodsByTechnicalCondition]");
/* tblPOSLocation                                */     db.execute("delete from [tblPOSLocation]");
/* tblPOSManufacturers                           */     db.execute("delete from [tblPOSManufacturers]");
/* tblPOSOutletContracts                         */     db.execute("delete from [tblPOSOutletContracts]");
/* tblPOSRequestForDeinstall                     */     db.execute("delete from [tblPOSRequestForDeinstall] where SyncStatus=0");
/* tblPOSRequestForDeinstallBreakagesLinks_E     */     db.execute("delete from [tblPOSRequestForDeinstallBreakagesLinks_E]");
/* tblPOSRequestForDeinstallHistory_E            */     db.execute("delete from [tblPOSRequestForDeinstallHistory_E]");
/* tblPOSRequestForInstall                       */     db.execute("delete from [tblPOSRequestForInstall] where SyncStatus=0");
/* tblPOSRequestForInstallBreakagesLinks_E       */     db.execute("delete from [tblPOSRequestForInstallBreakagesLinks_E]");
/* tblPOSRequestForInstallHistory_E              */     db.execute("delete from [tblPOSRequestForInstallHistory_E]");
/* tblPOSRequestForInstallSparePartsLinks_E      */     db.execute("delete from [tblPOSRequestForInstallSparePartsLinks_E]");
/* tblPOSRequestForMovement                      */     db.execute("delete from [tblPOSRequestForMovement] where SyncStatus=0");
/* tblPOSRequestForMovementBreakagesLinks_E      */     db.execute("delete from [tblPOSRequestForMovementBreakagesLinks_E]");
/* tblPOSRequestForMovementHistory_E             */     db.execute("delete from [tblPOSRequestForMovementHistory_E]");
/* tblPOSRequestForMovementSparePartsLinks_E     */     db.execute("delete from [tblPOSRequestForMovementSparePartsLinks_E]");
/* tblPOSRepairs                                 */     db.execute("delete from [tblPOSRepairs] where SyncStatus=0");
/* tblPOSRepairsSparePartsLinks_E                */     db.execute("delete from [tblPOSRepairsSparePartsLinks_E]");
/* tblPOSServiceCentres                          */     db.execute("delete from [tblPOSServiceCentres]");
/* tblPOSSpareParts                              */     db.execute("delete from [tblPOSSpareParts]");
/* tblPOSSparePartTypes                          */     db.execute("delete from [tblPOSSparePartTypes]");
/* tblPOSTechnicalConditions                     */     db.execute("delete from [tblPOSTechnicalConditions]");
/* tblPOSTypes                                   */     db.execute("delete from [tblPOSTypes]");
/* tblPOSTypesCustomField                        */     db.execute("delete from [tblPOSTypesCustomField]");
/* tblPOSWarehouseByCustomer                     */     db.execute("delete from [tblPOSWarehouseByCustomer]");
/* tblPOSWarehouses                              */     db.execute("delete from [tblPOSWarehouses]");
/* tblPOSWarehousesCustomField                   */     db.execute("delete from [tblPOSWarehousesCustomField]");
/* tblPOSWarehousesByOrganizationalStructure     */     db.execute("delete from [tblPOSWarehousesByOrganizationalStructure]");
/* tblPOSWarehouseTypes                          */     db.execute("delete from [tblPOSWarehouseTypes]");
/* tblPRCancelReasons                            */     db.execute("delete from [tblPRCancelReasons]");
/* tblPRContractTemplate                         */     db.execute("delete from [tblPRContractTemplate]");
/* tblPRContractZone                             */     db.execute("delete from [tblPRContractZone]");
/* tblPresentation                               */     db.execute("delete from [tblPresentation]");
/* tblPresentationBySubject                      */     db.execute("delete from [tblPresentationBySubject]");
/* tblPresentationSubjects                       */     db.execute("delete from [tblPresentationSubjects]");
/* tblPriceSegments                              */     db.execute("delete from [tblPriceSegments]");
/* tblPriceTypes                                 */     db.execute("delete from [tblPriceTypes]");
/* tblPrintTemplateByPayForm                     */     db.execute("delete from [tblPrintTemplateByPayForm]");
/* tblPrintTemplates                             */     db.execute("delete from [tblPrintTemplates]");
/* tblProductAltClassification                   */     db.execute("delete from [tblProductAltClassification]");
/* tblProductAltClassificationLinks              */     db.execute("delete from [tblProductAltClassificationLinks]");
/* tblProductAnalogs                             */     db.execute("delete from [tblProductAnalogs]");
/* tblProductAvailabilityReason                  */     db.execute("delete from [tblProductAvailabilityReason]");
/* tblProductAvailabilityTarget                  */     db.execute("delete from [tblProductAvailabilityTarget]");
/* tblProductBrands                              */     db.execute("delete from [tblProductBrands]");
/* tblProductCategory                            */     db.execute("delete from [tblProductCategory]");
/* tblProductCombine                             */     db.execute("delete from [tblProductCombine]");
/* tblProductCombineCustomField                  */     db.execute("delete from [tblProductCombineCustomField]");
/* tblProductDetails                             */     db.execute("delete from [tblProductDetails]");
/* tblProductGroups                              */     db.execute("delete from [tblProductGroups]");
/* tblProductOutletStartingStocks                */     db.execute("delete from [tblProductOutletStartingStocks]");
/* tblProductPrices                              */     db.execute("delete from [tblProductPrices]");
/* tblProductPromotion                           */     db.execute("delete from [tblProductPromotion]");
/* tblProductQuant                               */     db.execute("delete from [tblProductQuant]");
/* tblProducts                                   */     db.execute("delete from [tblProducts]");
/* tblProductsActTypesLinks                      */     db.execute("delete from [tblProductsActTypesLinks]");
/* tblProductsByAltConsumerUnits                 */     db.execute("delete from [tblProductsByAltConsumerUnits]");
/* tblProductsCustomField                        */     db.execute("delete from [tblProductsCustomField]");
/* tblProductStocks                              */     db.execute("delete from [tblProductStocks] where SyncStatus=0");
/* tblProductSubCategory                         */     db.execute("delete from [tblProductSubCategory]");
/* tblProductTypes                               */     db.execute("delete from [tblProductTypes]");
/* tblPromoActivities                            */     db.execute("delete from [tblPromoActivities]");
/* tblPromoActivitiesBonusProductLink            */     db.execute("delete from [tblPromoActivitiesBonusProductLink]");
/* tblPromoActivitiesByActivityType              */     db.execute("delete from [tblPromoActivitiesByActivityType]");
/* tblPromoActivitiesByItem                      */     db.execute("delete from [tblPromoActivitiesByItem]");
/* tblPromoActivitiesByProductCustomerLink       */     db.execute("delete from [tblPromoActivitiesByProductCustomerLink]");
/* tblPromoActivitiesByOutlet                    */     db.execute("delete from [tblPromoActivitiesByOutlet]");
/* tblPromoActivitiesSupport                     */     db.execute("delete from [tblPromoActivitiesSupport]");
/* tblPromoActivityOutletMap                     */     db.execute("delete from [tblPromoActivityOutletMap]");
/* tblPromoBrands                                */     db.execute("delete from [tblPromoBrands]");
/* tblPromoClients                               */     db.execute("delete from [tblPromoClients]");
/* tblPromoFocuses                               */     db.execute("delete from [tblPromoFocuses]");
/* tblPromoMechanics                             */     db.execute("delete from [tblPromoMechanics]");
/* tblPromoMechanicsByActivityType               */     db.execute("delete from [tblPromoMechanicsByActivityType]");
/* tblPromoSupports                              */     db.execute("delete from [tblPromoSupports]");
/* tblPromoSupportsByActivityType                */     db.execute("delete from [tblPromoSupportsByActivityType]");
/* tblPromoTypes                                 */     db.execute("delete from [tblPromoTypes]");
/* tblPROutletContracts                          */     db.execute("delete from [tblPROutletContracts] where SyncStatus=0");
/* tblProximityFactors                           */     db.execute("delete from [tblProximityFactors]");
/* tblProximityFactorTypes                       */     db.execute("delete from [tblProximityFactorTypes]");
/* tblPSAlgorithms                               */     db.execute("delete from [tblPSAlgorithms]");
/* tblPSAlgorithmTypes                           */     db.execute("delete from [tblPSAlgorithmTypes]");
/* tblPSCalcData                                 */     db.execute("delete from [tblPSCalcData]");
/* tblPSCalcVersionsObjects                      */     db.execute("delete from [tblPSCalcVersionsObjects]");
/* tblPSCalcVersionsOutlets                      */     db.execute("delete from [tblPSCalcVersionsOutlets]");
/* tblPSCalcVersionsSubjects                     */     db.execute("delete from [tblPSCalcVersionsSubjects]");
/* tblPSKPI                                      */     db.execute("delete from [tblPSKPI]");
/* tblPSKPIExecutionFact_E                       */     db.execute("delete from [tblPSKPIExecutionFact_E]");
/* tblPSKPIExecutionScope                        */     db.execute("delete from [tblPSKPIExecutionScope]");
/* tblPSKPIExecutionSupervisorFact_E             */     db.execute("delete from [tblPSKPIExecutionSupervisorFact_E]");
/* tblPSKPISettings                              */     db.execute("delete from [tblPSKPISettings]");
/* tblPSKPISubjectDetails                        */     db.execute("delete from [tblPSKPISubjectDetails]");
/* tblPSKPISubjectMatrix                         */     db.execute("delete from [tblPSKPISubjectMatrix]");
/* tblPSKPISubjectMatrixDetails                  */     db.execute("delete from [tblPSKPISubjectMatrixDetails]");
/* tblPSKPISubjects                              */     db.execute("delete from [tblPSKPISubjects]");
/* tblPSKPISubjectTypes                          */     db.execute("delete from [tblPSKPISubjectTypes]");
/* tblPSKpiVersions                              */     db.execute("delete from [tblPSKpiVersions]");
/* tblPSPriorityKPI                              */     db.execute("delete from [tblPSPriorityKPI]");
/* tblPSPriorityKPIByKPI                         */     db.execute("delete from [tblPSPriorityKPIByKPI]");
/* tblQuantOutletProduct                         */     db.execute("delete from [tblQuantOutletProduct]");
/* tblQuestionnaireOnVisit                       */     db.execute("delete from [tblQuestionnaireOnVisit]");
/* tblQuestionnaireResponse                      */     db.execute("delete from [tblQuestionnaireResponse] where SyncStatus=0");
/* tblReasonOfReturningProduct                   */     db.execute("delete from [tblReasonOfReturningProduct]");
/* tblRequestDocumentDefinition                  */     db.execute("delete from [tblRequestDocumentDefinition]");
/* tblResponsesSingleD_E                         */     db.execute("delete from [tblResponsesSingleD_E]");
/* tblResponsesTableD_E                          */     db.execute("delete from [tblResponsesTableD_E]");
/* tblRoutes                                     */     db.execute("delete from [tblRoutes]");
/* tblRoutesSvm                                  */     db.execute("delete from [tblRoutesSvm]");
/* tblRoutesCustomField                          */     db.execute("delete from [tblRoutesCustomField]");
/* tblSalePlanPropertiesCustomField              */     db.execute("delete from [tblSalePlanPropertiesCustomField]");
/* tblSalePlanPropertiesN                        */     db.execute("delete from [tblSalePlanPropertiesN]");
/* tblSalePlanUnits                              */     db.execute("delete from [tblSalePlanUnits]");
/* tblSalePlanUnitsNames                         */     db.execute("delete from [tblSalePlanUnitsNames]");
/* tblSalePlanUnitsUses                          */     db.execute("delete from [tblSalePlanUnitsUses]");
/* tblSalOutD                                    */     db.execute("delete from [tblSalOutD]");
/* tblSalOutH                                    */     db.execute("delete from [tblSalOutH]");
/* tblSalOutLocalD                               */     db.execute("delete from [tblSalOutLocalD]");
/* tblScreenKPISettings                          */     db.execute("delete from [tblScreenKPISettings]");
/* tblSettingUpFormOnScreen                      */     db.execute("delete from [tblSettingUpFormOnScreen]");
/* tblSettingUpFormOnScreenByKPI                 */     db.execute("delete from [tblSettingUpFormOnScreenByKPI]");
/* tblSharedData                                 */     db.execute("delete from [tblSharedData]");
/* tblShelfStandardDetails                       */     db.execute("delete from [tblShelfStandardDetails]");
/* tblShelfStandardsPhoto                        */     db.execute("delete from [tblShelfStandardsPhoto]");
/* tblShelfStandardTimeIntervals                 */     db.execute("delete from [tblShelfStandardTimeIntervals]");
/* tblSLPSalePlanByCustomer                      */     db.execute("delete from [tblSLPSalePlanByCustomer]");
/* tblSLPSalePlanByObject                        */     db.execute("delete from [tblSLPSalePlanByObject]");
/* tblSLPSalePlanBySubject                       */     db.execute("delete from [tblSLPSalePlanBySubject]");
/* tblSLPSalePlans                               */     db.execute("delete from [tblSLPSalePlans]");
/* tblSLPSalePlansCustomField                    */     db.execute("delete from [tblSLPSalePlansCustomField]");
/* tblSLPSalePlanSubjectGroups                   */     db.execute("delete from [tblSLPSalePlanSubjectGroups]");
/* tblSLPSalePlanSubjectTypes                    */     db.execute("delete from [tblSLPSalePlanSubjectTypes]");
/* tblSLPSalePlanUnitNames                       */     db.execute("delete from [tblSLPSalePlanUnitNames]");
/* tblSLPSalePlanUnits                           */     db.execute("delete from [tblSLPSalePlanUnits]");
/* tblSLPSalePlanUnitsUses                       */     db.execute("delete from [tblSLPSalePlanUnitsUses]");
/* tblSLPSalePlanUnitsFacts                      */     db.execute("delete from [tblSLPSalePlanUnitsFacts]");
/* tblStaff                                      */     db.execute("delete from [tblStaff]");
/* tblStaffOrganizationalStructureLinks          */     db.execute("delete from [tblStaffOrganizationalStructureLinks]");
/* tblStandartDocumentItems                      */     db.execute("delete from [tblStandartDocumentItems]");
/* tblTaskTypes                                  */     db.execute("delete from [tblTaskTypes]");
/* tblTraxParameters                             */     db.execute("delete from [tblTraxParameters]");
/* tblTraxParameterSubjects                      */     db.execute("delete from [tblTraxParameterSubjects]");
/* tblTraxSessions                               */     db.execute("delete from [tblTraxSessions] where SyncStatus=0");
/* tblUnits                                      */     db.execute("delete from [tblUnits]");
/* tblUPLPriorityHilightSettings                 */     db.execute("delete from [tblUPLPriorityHilightSettings]");
/* tblUPLProperties                              */     db.execute("delete from [tblUPLProperties]");
/* tblUPLPropertiesByCustomer                    */     db.execute("delete from [tblUPLPropertiesByCustomer]");
/* tblUPLPropertiesByItem                        */     db.execute("delete from [tblUPLPropertiesByItem]");
/* tblUseGoogleAnalytics                         */     db.execute("delete from [tblUseGoogleAnalytics]");
/* tblUserTypes                                  */     db.execute("delete from [tblUserTypes]");
/* tblVisitSteps                                 */     db.execute("delete from [tblVisitSteps]");
/* tblWarehouseOrderD                            */     db.execute("delete from [tblWarehouseOrderD]");
/* tblWarehouseOrderH                            */     db.execute("delete from [tblWarehouseOrderH]");
/* tblWarehouseOrderRequestH                     */     db.execute("delete from [tblWarehouseOrderRequestH] where SyncStatus=0");
/* tblWarehouses                                 */     db.execute("delete from [tblWarehouses]");
/* tblWarehousesCustomField                      */     db.execute("delete from [tblWarehousesCustomField]");
/* tblWarehouseTypes                             */     db.execute("delete from [tblWarehouseTypes]");
/* tblWarehousePromoMap                          */     db.execute("delete from [tblWarehousePromoMap]");
/* tblWarehouseUPLMap                            */     db.execute("delete from [tblWarehouseUPLMap]");
/* tmplOutletCardH                               */     db.execute("delete from [tmplOutletCardH]");
/* tmplOutletDistribution                        */     db.execute("delete from [tmplOutletDistribution]");
/* tmplOutletFacing                              */     db.execute("delete from [tmplOutletFacing]");
/* tmplOutletOrderD                              */     db.execute("delete from [tmplOutletOrderD]");
/* tmplOutletOrderH                              */     db.execute("delete from [tmplOutletOrderH]");
/* tmpManualPayments                             */     db.execute("delete from [tmpManualPayments]");

        {
/* tblBuildingByOrganization                          */ db.execute("delete from [tblBuildingByOrganization] where SyncStatus=0");
/* tblBuildings                                       */ db.execute("delete from [tblBuildings] where SyncStatus=0");
/* tblBuildingPhotos                                  */ db.execute("delete from [tblBuildingPhotos] where SyncStatus=0");
/* tblBuildingStages                                  */ db.execute("delete from [tblBuildingStages]");
/* tblConcreteBuildingStages                          */ db.execute("delete from [tblConcreteBuildingStages] where SyncStatus=0");
/* tblConcreteBuildingStagesPhotos                    */ db.execute("delete from [tblConcreteBuildingStagesPhotos] where SyncStatus=0");
/* tblDeliveryReports                                 */ db.execute("delete from [tblDeliveryReports] where SyncStatus=0");
/* tblDeliveryReports_E                               */ db.execute("delete from [tblDeliveryReports_E]");
/* tblEmployeePositions                               */ db.execute("delete from [tblEmployeePositions]");
/* tblHoldings                                        */ db.execute("delete from [tblHoldings]");
/* tblNeeds                                           */ db.execute("delete from [tblNeeds]");
/* tblNetworkPrograms                                 */ db.execute("delete from [tblNetworkPrograms]");
/* tblNovaPoshta                                      */ db.execute("delete from [tblNovaPoshta]");
/* tblOrganizationDepartments                         */ db.execute("delete from [tblOrganizationDepartments] where SyncStatus=0");
/* tblOrganizationEmployees                           */ db.execute("delete from [tblOrganizationEmployees] where SyncStatus=0");
/* tblOrganizationEmployeesPhotos                     */ db.execute("delete from [tblOrganizationEmployeesPhotos] where SyncStatus=0");
/* tblOrganizationRoles                               */ db.execute("delete from [tblOrganizationRoles]");
/* tblOrganizations                                   */ db.execute("delete from [tblOrganizations] where SyncStatus=0");
/* tblTags                                            */ db.execute("delete from [tblTags]");
/* tblTasks                                           */ db.execute("delete from [tblTasks] where SyncStatus=0");
/* tblTasksByDestination                              */ db.execute("delete from [tblTasksByDestination] where SyncStatus=0");
/* tblTasksCompletion                                 */ db.execute("delete from [tblTasksCompletion] where SyncStatus=0");
/* tblOrganizationTypes                               */ db.execute("delete from [tblOrganizationTypes]");
        }

/* tblProductNeeds_E                                  */ db.execute("delete from [tblProductNeeds_E]");

        {
/* tblProjects                                        */ db.execute("delete from [tblProjects] where SyncStatus=0");
/* tblProjectTypes                                    */ db.execute("delete from [tblProjectTypes]");
/* tblVisits                                          */ db.execute("delete from [tblVisits] where SyncStatus=0");
/* tblVisitTypes                                      */ db.execute("delete from [tblVisitTypes]");
        }

/* tblDecisionMakers                                  */ db.execute("delete from [tblDecisionMakers] where SyncStatus=0");
/* tblDMAltClassification                             */ db.execute("delete from [tblDMAltClassification]");
/* tblDMCategories                                    */ db.execute("delete from [tblDMCategories]");
/* tblDMClassification                                */ db.execute("delete from [tblDMClassification]");
/* tblDMPositions                                     */ db.execute("delete from [tblDMPositions]");
/* tblDMRoles                                         */ db.execute("delete from [tblDMRoles]");
/* tblDMSegments                                      */ db.execute("delete from [tblDMSegments]");
/* tblDMSpecialities                                  */ db.execute("delete from [tblDMSpecialities]");
/* tblDMStereotypes                                   */ db.execute("delete from [tblDMStereotypes]");
/* tblEventCategories                                 */ db.execute("delete from [tblEventCategories]");
/* tblEventCategoryItems                              */ db.execute("delete from [tblEventCategoryItems]");
/* tblEventExecutionSessionH                          */ db.execute("delete from [tblEventExecutionSessionH] where SyncStatus=0");
/* tblEventRecurrences                                */ db.execute("delete from [tblEventRecurrences] where SyncStatus=0");
/* tblEventPlan                                       */ db.execute("delete from [tblEventPlan]");
/* tblEvents                                          */ db.execute("delete from [tblEvents] where SyncStatus=0");
/* tblEventSessionGPS                                 */ db.execute("delete from [tblEventSessionGPS] where SyncStatus=0");
/* tblEventTypes                                      */ db.execute("delete from [tblEventTypes]");
/* tblEventTypeUPLMap                                 */ db.execute("delete from [tblEventTypeUPLMap]");
/* tblInvestmentClassification                        */ db.execute("delete from [tblInvestmentClassification]");
/* tblInvestments                                     */ db.execute("delete from [tblInvestments]");
/* tblInvestmentsActTypesLinks                        */ db.execute("delete from [tblInvestmentsActTypesLinks]");
/* tblFocusListsLocale                                */ db.execute("delete from [tblFocusListsLocale]");
/* tblLastSoldOutlets                                 */ db.execute("delete from [tblLastSoldOutlets]");
/* tblLastSoldOutletTypes                             */ db.execute("delete from [tblLastSoldOutletTypes]");
    }

  /**
   * Group bits combined with | into the groups value. The single flags take bits 0 through 18 with
   * no gaps, and Hidden takes bit 31.
   */
  public class SyncFlags
  {
    /**
     * Unknown is 0, meaning no group bit is set.
     */
    public static final int Unknown = 0;
    /**
     * FirstSync equals Regular_toClient | Info_toClient | BBRegular_toClient | SMRegular_toClient.
     */
    public static final int FirstSync = 0x00020A04;
    /**
     * ToServerMask is the OR of all nine _toServer flags. execExport tests the same value
     * (0x59519) before its closing pass.
     */
    public static final int ToServerMask = 0x00059519;
    /**
     * ToClientMask is the OR of all ten _toClient flags, so it shares no bit with ToServerMask.
     */
    public static final int ToClientMask = 0x00026AE6;

    /**
     * Each flag is a single bit, so membership is tested with (groups & flag) != 0.
     */
    public static final int FastSync_toServer = 0x00000001;
    public static final int FastSync_toClient = 0x00000002;
    public static final int Regular_toClient = 0x00000004;
    public static final int Updating_toServer = 0x00000008;
    public static final int Regular_toServer = 0x00000010;
    public static final int History_toClient = 0x00000020;
    public static final int Salouts_toClient = 0x00000040;
    public static final int Images_toClient = 0x00000080;
    /**
     * Images_toServer (0x100) is kept by photoGroups in execExport, while BBImages_toServer
     * (0x8000) is reached only through the 0x8400 test.
     */
    public static final int Images_toServer = 0x00000100;
    public static final int Info_toClient = 0x00000200;
    public static final int BBUpdating_toServer = 0x00000400;
    public static final int BBRegular_toClient = 0x00000800;
    public static final int BBRegular_toServer = 0x00001000;
    public static final int BBHistory_toClient = 0x00002000;
    public static final int BBImages_toClient = 0x00004000;
    public static final int BBImages_toServer = 0x00008000;
    public static final int SMUpdating_toServer = 0x00010000;
    public static final int SMRegular_toClient = 0x00020000;
    public static final int SMRegular_toServer = 0x00040000;
    /**
     * 0x80000000 is bit 31, the sign bit of a Java int, so Hidden alone is negative
     * (Integer.MIN_VALUE). Test it with a bit mask rather than a sign comparison.
     */
    public static final int Hidden = 0x80000000;
  }

    /**
     * Enum ordinals follow declaration order from 0, so inserting a constant shifts the ordinal of
     * every later one. name() stays tied to the identifier.
     */
    public static enum Notifications
    {
        /**
         * checkOutletCount has ordinal 0, and syncPersonalTasks, the last of nineteen constants,
         * has ordinal 18.
         */
        checkOutletCount,
        checkOutletCountForQueueSync,
        putTelemetry,
        putTelemetry2,
        getTaxNumbersForOrders,
        sendTaxNumbersInfo,
        uploadTraxSession,
        dnloadTraxResults,
        setupFirebaseToken,
        getVisitCounter,
        getUserCounters,
        uploadImageRecognitionData,
        uploadVisibleSections,
        setImageRecognitionStatus,
        downloadImageRecognitionResults,
        getImageRecognitionReasons,
        deactivateImageRecognitionResults,
        tikkurilaRefreshData,
        syncPersonalTasks
    }

    /**
     * Points localeStrings at the array for the resource language code. String switch matching
     * uses equals and is case-sensitive. Example: 'ru' selects localeStrings_ru, while 'RU' or
     * 'de' matches no case and leaves localeStrings as it was.
     */
    private static void initLocaleStrings(Context context) {
        // getString reads the const_locale_lang string resource for the context's current
        // configuration.
        String lang = context.getString(R.string.const_locale_lang);
        // A null value here would make the switch throw NullPointerException.
        switch (lang){
            case "uz":
                localeStrings = localeStrings_uz;
                break;
            case "ru":
                localeStrings = localeStrings_ru;
                break;
            case "uk":
                localeStrings = localeStrings_uk;
                break;
            case "ka":
                localeStrings = localeStrings_ka;
                break;
            case "fr":
                localeStrings = localeStrings_fr;
                break;
            case "cs":
                localeStrings = localeStrings_cs;
                break;
            case "bg":
                localeStrings = localeStrings_bg;
                break;
            case "en":
                localeStrings = localeStrings_en;
                break;
            case "ro":
                localeStrings = localeStrings_ro;
                break;
            case "hu":
                localeStrings = localeStrings_hu;
                break;
            case "sk":
                localeStrings = localeStrings_sk;
                break;
        }
    }

    /**
     * Returns index 0 of the chosen table. The getters read fixed positions 0 to 14, so every
     * language array must keep the same order and at least fifteen entries. If localeStrings is
     * still null because no matching initLocaleStrings call has happened, any getter throws
     * NullPointerException.
     */
    private static String getLocaleString_strAllOutletChannels() {
        return localeStrings[0];
    }

    /**
     * Returns index 1; the English table gives 'All outlet groups'.
     */
    private static String getLocaleString_strAllOutletGroups() {
        return localeStrings[1];
    }

    /**
     * Returns index 2; the English table gives 'All Outlets' and the Romanian table 'Toate
     * farmaciile'.
     */
    private static String getLocaleString_strAllOutlets(){
        return localeStrings[2];
    }

    /**
     * Returns index 3; the English table gives 'All outlet segments'.
     */
    private static String getLocaleString_strAllOutletSegments() {
        return localeStrings[3];
    }

    /**
     * Returns index 4, the short word that index 10 repeats in every table.
     */
    private static String getLocaleString_strAllOutletStatuses() {
        return localeStrings[4];
    }

    /**
     * Returns index 5; the English table gives 'All outlet types'.
     */
    private static String getLocaleString_strAllOutletTypes() {
        return localeStrings[5];
    }

    /**
     * Returns index 6; the English text 'All brands' appears at this position in the French table
     * as well.
     */
    private static String getLocaleString_strAllPosBrands() {
        return localeStrings[6];
    }

    /**
     * Returns index 7; the English table gives 'All equipments'.
     */
    private static String getLocaleString_strAllPosEquipment() {
        return localeStrings[7];
    }

    /**
     * Returns index 8; the English table gives 'All products'.
     */
    private static String getLocaleString_strAllProducts() {
        return localeStrings[8];
    }

    /**
     * Returns index 9; the English table gives 'All product types'.
     */
    private static String getLocaleString_strAllProductTypes() {
        return localeStrings[9];
    }

    /**
     * Returns index 10, which is the same string as index 4 in each table.
     */
    private static String getLocaleString_strAllUnits() {
        return localeStrings[10];
    }

    /**
     * Returns index 11; the English table gives 'All warehouses'.
     */
    private static String getLocaleString_strAllWarehouses() {
        return localeStrings[11];
    }

    /**
     * Returns index 12; the English table gives 'All types'.
     */
    private static String getLocaleString_strAllWarehouseTypes() {
        return localeStrings[12];
    }

    /**
     * Returns index 13; the English table gives 'Other Outlets' and the Hungarian table 'Other
     * vevők'.
     */
    private static String getLocaleString_strOtherOutlets() {
        return localeStrings[13];
    }

    /**
     * Returns index 14, the last position; a table with fewer than fifteen entries would make this
     * getter throw ArrayIndexOutOfBoundsException.
     */
    private static String getLocaleString_strOutletAccessible() {
        return localeStrings[14];
    }
}
