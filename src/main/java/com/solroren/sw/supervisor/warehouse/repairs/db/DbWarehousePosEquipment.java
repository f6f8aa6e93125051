/*
 * Builds and runs SQL against the main database for the warehouse repair screens: it checks
 * whether a scan code is known, whether a repair event session exists, lists a warehouse's
 * equipment and seeds an edit session. Each query is a template whose bracketed placeholders are
 * replaced by plain string substitution, with string values quote-escaped before they are
 * embedded. getEquipmentList returns a DbPosListCmd. Its update call rebuilds the SQL text from a
 * warehouse, a category and optional list state, and getItems then runs that text through the
 * warehouse DAO. initEditSession reuses the shared working-set statements of the general equipment
 * code inside the provider's transaction helper.
 */
package com.solroren.sw.supervisor.warehouse.repairs.db;

import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.supervisor.warehouse.WarehouseDao;
import com.solroren.dbProviders.mainDb.supervisor.warehouse.WarehousePosEquipmentModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.inventorization.utils.ListStateHolder;

import java.util.List;

public class DbWarehousePosEquipment {
    /**
     * Matches either an edited record in tblPOS_E with that scan code, in any warehouse, or a base
     * tblPOS record with that code located in the given warehouse. UNION ALL yields one row per
     * match, so only whether any row comes back matters.
     */
    private static final String SQL_CHECK_SCANCODE_PRESENCE = "" +
            "SELECT 1 FROM tblPOS_E WHERE ScanCode='[SCAN_CODE]'" +
            " UNION ALL " +
            "SELECT 1 FROM tblPOS p, tblPOSLocation l WHERE p.ScanCode='[SCAN_CODE]' AND l.POS_ID=p.POS_ID AND l.POSW_ID ='[WAREHOUSE_ID]'";

    /**
     * Lays edited values from tblPOS_E over the base tblPOS rows with ifnull, so an edited column
     * wins and a missing edit row falls back to the base value; only rows with IsInvent set are
     * read. The result is joined to brand, type, group, technical condition and location, keeps
     * types with AutomaticRequestForRepair set, excludes condition IDs 6 and 7 and is limited to
     * one warehouse. FILTER and SEARCH are appended to the WHERE clause, so text put there must
     * continue the condition, as getFilterExpression does by starting each part with AND.
     */
    private static final String sGET_POS_LIST = "" +
            "SELECT  e.POS_ID POS_ID," +
            "e.ScanCode ScanCode," +
            "e.NFC_Code NFC_Code," +
            "e.YearProduction YearProduction," +
            "e.Serial_No Serial_No," +
            "e.Invent_No Invent_No," +
            "e.POS_Name POS_Name," +
            "g.POSGroup_Name POSGroup_Name," +
            "t.POSType_Name POSType_Name," +
            "b.POSBrand_Name POSBrand_Name," +
            "c.Name tCondition_Name," +
            "c.ID tCondition_ID," +
            "e.RecoveryDate RestorationDate " +
            "FROM ( SELECT p.POS_ID POS_ID, " +
                "ifnull(pe.ScanCode, p.ScanCode) ScanCode, " +
                "ifnull(pe.NFC_Code, p.NFC_Code) NFC_Code, " +
                "ifnull(pe.YearProduction, p.YearProduction) YearProduction, " +
                "ifnull(pe.Serial_No, p.Serial_No) Serial_No, " +
                "ifnull(pe.Invent_No, p.Invent_No) Invent_No, " +
                "ifnull(pe.POS_Name, p.POS_Name) POS_Name, " +
                "ifnull(pe.POSType_Id, p.POSType_Id) POSType_Id, " +
                "ifnull(pe.POSBrand_Id, p.POSBrand_Id) POSBrand_Id, " +
                "ifnull(pe.TechnicalCondition, p.TechnicalCondition) TechnicalCondition, " +
                "ifnull(pe.RecoveryDate, p.RecoveryDate) RecoveryDate " +
                "FROM tblPOS p " +
                "LEFT JOIN tblPOS_E pe ON p.POS_ID = pe.POS_ID WHERE p.IsInvent) e, " +
                "tblPOSBrands b, " +
                "tblPOSTypes t, " +
                "tblPOSGroups g, " +
                "tblPOSTechnicalConditions c " +
            "INNER JOIN tblPOSLocation l ON l.POS_ID = e.POS_ID " +
            "WHERE b.POSBrand_Id = e.POSBrand_Id " +
            "AND e.POSType_ID = t.POSType_ID " +
            "AND t.POSGroup_Id=g.POSGroup_Id " +
            "AND g.POSCategory_Id IN ([POS_CATEGORY_ID]) " +
            "AND c.ID = e.TechnicalCondition " +
            "AND c.ID NOT IN (6, 7) " +
            "AND t.AutomaticRequestForRepair = 1 " +
            "AND l.POSW_ID = [WAREHOUSE] " +
            "[FILTER] " +
            "[SEARCH] " +
            "[ORDER]";

    /**
     * Builds a command with no search, filter or custom order, sorted by POS_Name; a posCategoryId
     * of 100 expands to categories 1 and 2.
     */
    public static DbPosListCmd getEquipmentList(String warehouseId, int posCategoryId) {
        return new DbPosListCmd(warehouseId, posCategoryId);
    }

    public static boolean hasReviewDataForActivity(String activityId) {
        return DbInventorization.isInventorizationActive(activityId);
    }

    /**
     * Takes no activity id: the answer depends only on whether a repair event session row exists.
     */
    public static boolean hasDataForActivity() {
        return isRepairEventActive();
    }

    /**
     * EXISTS yields 1 or 0, which isRepairEventActive reads as a long; only rows with ItemTypeId 4
     * are counted.
     */
    private static final String CHECK_NEW_EVENT_AVAILABILITY_SQL =
            "SELECT EXISTS ( " +
                    "SELECT SessionId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 4 )";

    public static boolean isRepairEventActive() {
        return MainDbProvider.queryForLong(CHECK_NEW_EVENT_AVAILABILITY_SQL) != 0;
    }

    /**
     * Returns true when the filled-in template yields at least one row; both arguments must be
     * non-null because replace is called on each of them directly.
     */
    public static boolean isScanCodePresent(String scanCode, String warehouseId) {
        // values are embedded in quoted SQL literals, so single quotes are doubled
        final String query = SQL_CHECK_SCANCODE_PRESENCE
                .replace("[SCAN_CODE]", scanCode.replace("'", "''"))
                .replace("[WAREHOUSE_ID]", warehouseId.replace("'", "''"));
        return MainDbProvider.hasRows(query);
    }

    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. ab'c becomes
     * ab''c; null is returned as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Keeps the finished SQL in mSqlCmd, inherited from FilterSqlCommand; update can be called
     * again to rebuild it, and getItems runs whatever text the last update produced.
     */
    public static class DbPosListCmd extends FilterSqlCommand {

        private DbPosListCmd(String warehouseId, int posCategoryId) {
            update(warehouseId, posCategoryId, null);
        }

        /**
         * Passes category 0, so the category list becomes IN (0).
         */
        private DbPosListCmd(String warehouseId, ListStateHolder stateHolder) {
            update(warehouseId, 0, stateHolder);
        }

        /**
         * Starts with no search, no filter and an ascending localized order by POS_Name, and a
         * non-null state holder replaces each part it sets. The warehouse id is escaped and quoted
         * before substitution. Category 100 becomes the list 1, 2 and any other value is inserted
         * as a single number, e.g. 3 gives IN (3).
         */
        public void update(String warehouseId, int posCategoryId, ListStateHolder stateHolder) {
            String searchStr = "";
            String orderStr = " ORDER BY POS_Name COLLATE LOCALIZED ASC ";
            String filterStr = "";

            if (stateHolder != null) {

                // The search covers the name, group, brand, type, serial number and scan code
                // columns of the result.
                if (!TextUtils.isEmpty(stateHolder.mSearchQuery))
                    searchStr = Utils.genSearchStr(new String[]{"POS_Name", "POSGroup_Name", "POSBrand_Name", "POSType_Name", "Serial_No", "ScanCode"}, stateHolder.mSearchQuery);

                // The sort text is used verbatim after ORDER BY, so it must refer to columns of
                // the result, such as POS_Name.
                if (!TextUtils.isEmpty(stateHolder.mSortString))
                    orderStr = " ORDER BY " + stateHolder.mSortString;

                filterStr = getFilterExpression(stateHolder);
            }

            mSqlCmd = sGET_POS_LIST
                    .replace("[WAREHOUSE]", "'" + escapeLiteral(warehouseId) + "'")
                    .replace("[ORDER]", orderStr)
                    .replace("[FILTER]", filterStr)
                    .replace("[SEARCH]", searchStr)
                    .replace("[POS_CATEGORY_ID]",
                            posCategoryId != 100 ? String.valueOf(posCategoryId) : "1, 2");

            Log.d("WAREHOUSE", "sql = " + mSqlCmd);
        }

        /**
         * For each id, -1 means unset, and a model id takes precedence over a type id, which
         * filters on the group column. With model 12, type 3 and brand 5 the result is " AND
         * e.POSType_id=12 AND e.POSBrand_Id=5", and the type is ignored.
         */
        private String getFilterExpression(ListStateHolder mStateHolder) {

            String filterStr = "";

            if (mStateHolder.mModelId != -1) {
                filterStr += " AND e.POSType_id=" + mStateHolder.mModelId;
            } else if (mStateHolder.mTypeId != -1) {
                filterStr += " AND t.POSGroup_id=" + mStateHolder.mTypeId;
            }

            if (mStateHolder.mBrandId != -1) {
                filterStr += " AND e.POSBrand_Id=" + mStateHolder.mBrandId;
            }

            return filterStr;
        }

        /**
         * Runs the SQL built by the last update through the warehouse DAO.
         */
        public List<WarehousePosEquipmentModel> getItems() {
            return WarehouseDao.get().getWarehousePosEquipmentModels(mSqlCmd);
        }
    }

    /**
     * Builds the editable working set for the given warehouse, skipping outlet tables.
     */
    public static void initEditSession(final String warehouseId) {
        MainDbProvider.runInTransaction(() -> {
            for (String sql : DbPosEquipment.SQL_INIT_WORKING_SET_QUERIES) {
                // Statements that mention tblOutletPOS_E are skipped. Each remaining statement has
                // its [id] placeholder replaced with a warehouse condition, e.g. warehouse W1
                // gives POSW_ID ='W1'.
                if (!sql.contains("tblOutletPOS_E")) {
                    MainDbProvider.execSQL(sql.replace("[id]", "POSW_ID ='" + escapeLiteral(warehouseId) + "'"));
                    // Repairs-table listeners are notified after every executed statement, not
                    // once at the end.
                    Notifier.tblPOSRepairs_E.fireEvent();
                }
            }
        });
    }
}
