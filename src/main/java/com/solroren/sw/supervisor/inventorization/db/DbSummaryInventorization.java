/*
 * Counts inventory positions for a warehouse's current inventory period by filling placeholders in
 * one SQL template and running it through MainDbProvider. getSummary stores the warehouse,
 * session, category mode and review flag in static fields and creates a SummaryData whose entries
 * are null. Each later addDataToSummary call picks a Result filter for its key, runs the count and
 * stores the text result under that key. All state is static and shared, so getSummary must run
 * before addDataToSummary or getQueryString, and each new getSummary call resets the parameters
 * and the summary for every caller.
 */
package com.solroren.sw.supervisor.inventorization.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.summary.SummaryData;

public class DbSummaryInventorization {
    /**
     * Substituted, with single quotes doubled, for both [WAREHOUSE] placeholders in the template.
     */
    private static String mWarehouseId;

    private static String mSessionId;

    /**
     * Category id for the POSCategory_Id IN clause; the value 100 selects categories 1 and 2
     * together.
     */
    private static int mPOSCategoryMode;

    /**
     * Chooses the item table: true reads tblPOSWarehouseInventoryItems, false reads
     * tblPOSWarehouseInventoryItems_E.
     */
    private static boolean mIsReviewMode;

    /**
     * inventoryPeriod takes the most recently modified period with Destination 1 whose date range
     * covers today's local date. typeScope and techConditions narrow positions to that period's
     * groups and technical conditions. When the period lists no conditions, every condition is
     * allowed, and an empty typeScope allows every type. The count covers three sets: rows of
     * tblPOS_E, in-scope positions at the warehouse that have no matching item row, and item rows
     * that have no position or have Result 3 or 5. Only rows in the chosen categories and in this
     * session or with no session are counted.
     */
    private static final String sGET_POS_LIST_FOR_SUMMARY =
            "WITH inventoryPeriod AS " +
                    "(SELECT ip.InvPeriodId FROM tblPOSInventoryPeriodByWarehouse iw, tblPOSInventoryPeriods ip " +
                    "WHERE iw.POSW_ID='[WAREHOUSE]' AND iw.InvPeriodId=ip.InvPeriodId AND ip.Destination=1 " +
                    "AND date('now', 'localtime') BETWEEN date(ip.StartInventPeriod) AND date(ip.EndInventPeriod) " +
                    "ORDER BY ip.dlm DESC LIMIT 1)," +

                    "typeScope AS " +
                    "(SELECT t.POSType_Id FROM inventoryPeriod p, tblPOSInventoryPeriodByGroup ig, tblPOSTypes t " +
                    "WHERE p.InvPeriodId=ig.InvPeriodId AND ig.POSGroup_Id=t.POSGroup_Id)," +

                    "techConditions AS " +
                    "(SELECT c.TechnicalConditionID TechnicalCondition FROM tblPOSInventoryPeriodsByTechnicalCondition c, inventoryPeriod p " +
                    "WHERE c.InvPeriodId=p.InvPeriodId " +

                    "UNION ALL " +

                    "SELECT id FROM tblPOSTechnicalConditions " +
                    "WHERE NOT EXISTS" +
                    "(SELECT 1 FROM tblPOSInventoryPeriodsByTechnicalCondition c, inventoryPeriod p WHERE c.InvPeriodId=p.InvPeriodId))," +

                    "pos AS " +
                    "(SELECT CAST (p.POS_id AS text), p.POS_id, p.POSType_Id FROM tblPOSLocation l " +
                    "INNER JOIN tblPOS p ON p.POS_id = l.POS_id AND p.IsInvent " +
                    "INNER JOIN techConditions tc ON p.TechnicalCondition = tc.TechnicalCondition " +
                    "LEFT JOIN tblPOS_E e ON e.POS_id = l.POS_id " +
                    "LEFT JOIN typeScope ts ON ts.POSType_ID = p.POSType_ID " +
                    "WHERE l.POSW_ID = '[WAREHOUSE]' AND e.POS_id IS NULL AND (SELECT NOT EXISTS(SELECT 1 FROM typeScope)" +
                    "OR p.POSType_ID = ts.POSType_ID ) ), " +
                    "posInventoryItemsE AS ( " +
                    "SELECT WI_ID, POS_id, POSType_Id " +
                    "FROM [POS_WAREHOUSE_INV_ITEMS] " +
                    "WHERE POS_id IS NULL OR Result = 3 OR Result = 5 " +
                    ") " +
                    "SELECT count(*) FROM " +
                    "(SELECT CAST (POS_id AS text) fakeId, POS_id, POSType_Id " +
                    "FROM tblPOS_E " +
                    "UNION " +
                    "SELECT pos.POS_id, pos.POS_id, pos.POSType_Id " +
                    "FROM pos " +
                    "WHERE pos.POS_id NOT IN (SELECT POS_id FROM posInventoryItemsE WHERE POS_id NOTNULL) " +
                    "UNION " +
                    "SELECT WI_ID, NULL POS_id, POSType_Id " +
                    "FROM posInventoryItemsE " +
                    ") p, tblPOSTypes t, tblPOSGroups g " +
                    "LEFT JOIN [POS_WAREHOUSE_INV_ITEMS] i ON p.fakeId = i.pos_id OR p.fakeId = i.WI_ID " +
                    "LEFT JOIN tblPOSInventoryPeriods ip ON i.InvPeriodId = ip.InvPeriodId " +
                    "WHERE p.POSType_ID = t.POSType_ID /*[singleProductFilter]*/ " +
                    "AND t.POSGroup_Id = g.POSGroup_Id " +
                    "AND g.POSCategory_Id IN ([POS_CATEGORY_MODE]) " +
                    "AND (SessionId = '[SESSION_ID]' OR SessionId IS NULL) [FILTER]";

    /**
     * Created by getSummary and filled in place by addDataToSummary, which returns this same
     * instance.
     */
    private static SummaryData summaryData;

    /**
     * The parameter mIsReviewMode shadows the field of the same name. The assignments therefore
     * name the class; without that, the flag would be assigned to itself.
     */
    public static SummaryData getSummary(String warehouseId, String sessionId, boolean mIsReviewMode, int posCategoryMode) {
        mWarehouseId = warehouseId;
        DbSummaryInventorization.mSessionId = sessionId;
        DbSummaryInventorization.mPOSCategoryMode = posCategoryMode;
        DbSummaryInventorization.mIsReviewMode = mIsReviewMode;

        // Keys start with null values, and each addDataToSummary call later puts the counted value
        // under its key.
        summaryData = new SummaryData(7);
        // total, counted, not counted, scrapped, on hold
        summaryData.putEntry(32, null);
        summaryData.putEntry(33, null);
        summaryData.putEntry(34, null);
        summaryData.putEntry(36, null);
        summaryData.putEntry(35, null);

        return summaryData;
    }

    public static SummaryData addDataToSummary(Integer itemId) {
        String value;
        String filter = "";
        // Key 32 falls to default and keeps the filter empty, so it counts every row. Key 36, for
        // example, appends AND (Result = 3 OR Result = 5) after the session condition.
        switch (itemId) {
            case 33:
                filter = "AND (Result = 1 OR Result = 4) ";
                break;
            case 34:
                filter = "AND Result = 0 ";
                break;
            case 35:
                filter = "AND Result ISNULL ";
                break;
            case 36:
                filter = "AND (Result = 3 OR Result = 5) ";
                break;
            default:
                break;
        }
        // The count(*) comes back as text and replaces the null placeholder for this key.
        value = MainDbProvider.queryForString(getQueryString(filter));
        summaryData.putEntry(itemId, value);
        return summaryData;
    }

    /**
     * String.replace swaps every occurrence, which matters because [WAREHOUSE] and
     * [POS_WAREHOUSE_INV_ITEMS] each appear twice. For example, mode 100 gives IN (1, 2) and mode
     * 2 gives IN (2).
     */
    public static String getQueryString(String filter) {
        // quotes in ids are doubled so they stay inside the SQL string literals
        return sGET_POS_LIST_FOR_SUMMARY
                .replace("[WAREHOUSE]", mWarehouseId.replace("'", "''"))
                .replace("[FILTER]", filter)
                .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != 100 ? String.valueOf(mPOSCategoryMode) : "1, 2")
                .replace("[SESSION_ID]", mSessionId.replace("'", "''"))
                .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");
    }

}
