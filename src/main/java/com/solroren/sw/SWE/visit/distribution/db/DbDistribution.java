/*
 * Builds and runs SQLite statements for the distribution and facing values entered during an
 * outlet visit, and builds the cursor queries that list products together with those values. Every
 * statement is a fixed SQL template whose bracketed placeholders are filled by String.replace, so
 * each placeholder must be replaced before the text reaches DbBase. Writes go through REPLACE INTO
 * on tblOutletDistribution or tblOutletFacing with Edit=1, and the cancel, reset and list queries
 * all select on that same Edit=1 marker. The list and single-item commands keep their SQL in the
 * inherited mSqlCmd, so a cursor is refreshed by rebuilding that text through update and then
 * calling DbBase.requery.
 */
package com.solroren.sw.SWE.visit.distribution.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.SWE.visit.distribution.DistributionListState;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * All members are static except the two private nested SqlCommand subclasses, which are reached
 * only through the create and update methods below.
 */
@Deprecated
public class DbDistribution {

    /**
     * Shared by distribution and facing writes. One row is written per matching product with
     * Edit=1 and IsSetup=0, the price rounded to 2 decimals and clamped to 0..9999999.99, and the
     * quantity clamped to 0..9999. A NULL price or presence falls back to the value already stored
     * for that visit and product, then to 0. The union branches choose how presence is converted:
     * whole units, weight rounded to 3 places, packages plus loose units, or weight times package
     * size. With IS_FACING set to 1, products with IsConcurrent=1 are skipped.
     */
    private static final String SET_VALUE_SQL =
            "REPLACE INTO [TABLE] (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent) " +
            "SELECT [OlCardId], p.Product_Id, 1, 0, max(min(round(COALESCE([PRICE], t.Price, 0.0),2),9999999.99),0.0), max(min(COALESCE(presence, t.IsPresent, 0.0), 9999), 0) " +
            "FROM (SELECT cast([PRESENCE] as int) presence, Product_Id FROM tblProducts WHERE NOT [USE_PACKAGES] AND (CASE WHEN 1 = [IS_FACING] THEN IsConcurrent != 1 ELSE 1 END) AND Product_Id IN([PRODUCT_ID]) AND IsProductWeight=0 " +
            "UNION ALL SELECT round([PRESENCE],3), Product_Id FROM tblProducts WHERE NOT [USE_PACKAGES] AND (CASE WHEN 1 = [IS_FACING] THEN IsConcurrent != 1 ELSE 1 END) AND Product_Id IN([PRODUCT_ID]) AND IsProductWeight!=0 " +
            "UNION ALL SELECT CAST([PRESENCE] AS int)*ifnull(LocalPackageQty, Package_qty)+substr('[PRESENCE]', length(CAST([PRESENCE] AS int))+2), Product_Id FROM tblProducts WHERE [USE_PACKAGES] AND (CASE WHEN 1 = [IS_FACING] THEN IsConcurrent != 1 ELSE 1 END) AND Product_Id IN([PRODUCT_ID]) " +
            "UNION ALL SELECT round([PRESENCE]*ifnull(LocalPackageQty,Package_qty),3), Product_Id FROM tblProducts WHERE [USE_PACKAGES] AND (CASE WHEN 1 = [IS_FACING] THEN IsConcurrent != 1 ELSE 1 END) AND Product_Id IN([PRODUCT_ID]) AND IsProductWeight!=0) p " +
            "LEFT JOIN [TABLE] t ON p.Product_Id=t.Product_Id AND t.OlCard_Id=[OlCardId] ";

    /**
     * Keeps every Edit=1 row of the visit and its price but rewrites IsSetup and IsPresent to 0,
     * so entered quantities are cleared without deleting the rows.
     */
    private static final String RESET_ENTERED_DISTRIBUTION_QUERY =
            "REPLACE INTO tblOutletDistribution (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent) " +
            "SELECT OLCard_Id, Product_Id, Edit, 0.0, Price, 0 FROM tblOutletDistribution WHERE OLCard_Id=[visitId] AND Edit=1";
    /**
     * For every product that the supplied distributionNecessary subquery flags and that shares a
     * non-empty HLCode with one of the given products, writes a zero-valued Edit=1 row. The given
     * products themselves are skipped, as is any product that already has an Edit=1 row for the
     * visit.
     */
    private static final String SET_FAKE_DISTRIBUTION_FOR_HLCODE_QUERY =
            "REPLACE INTO tblOutletDistribution (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent) " +
            "SELECT [OlCardId], p.Product_id, 1, 0, 0.0, 0 " +
            "FROM tblProducts p, ([distributionNecessarySubquery]) s, " +
            "(SELECT HLCode FROM tblProducts WHERE Product_id IN([PRODUCT_ID]) AND length(HLCode)>0) a " +
            "WHERE p.Product_id NOT IN([PRODUCT_ID]) " +
            "AND p.Product_id=s.Productid " +
            "AND s.distributionNecessary " +
            "AND p.HLCode=a.HLCode " +
            "AND NOT EXISTS(SELECT 1 FROM tblOutletDistribution WHERE OLCard_Id=[OlCardId] AND Product_id=p.Product_id AND Edit=1)";
    /**
     * Removes only the rows marked Edit=1 for the given card id; other rows for that card stay.
     */
    private static final String CANCEL_DISTRIBUTION_QUERY =
            "DELETE FROM tblOutletDistribution WHERE OLCard_Id=[visitId] AND Edit=1";
    private static final String CANCEL_FACING_QUERY =
            "DELETE FROM tblOutletFacing WHERE OLCard_Id=[visitId] AND Edit=1";
    /**
     * Has no OLCard_Id filter, so any Edit=1 row in the table, for any visit, makes the check
     * succeed.
     */
    private static final String DISTRIBUTION_HAS_DATA_QUERY =
            "SELECT 1 FROM tblOutletDistribution WHERE Edit=1 LIMIT 1";
    private static final String GET_DISTRIBUTION_MODE =
            "SELECT h.DistributionCaptureMode FROM tblOutletCardH h WHERE h.Edit <> 0 ";
    /**
     * Sorting IsReturn ascending and taking one row yields the smallest flag among edited order
     * headers, e.g. headers flagged 1, 0, 1 give 0.
     */
    private static final String HAS_ONLY_RETURN_DOCUMENTS =
            "SELECT h.IsReturn FROM tblOutletOrderH h WHERE h.Edit <> 0 ORDER BY h.IsReturn LIMIT 1 ";
    private static final String TABLE_DISTRIBUTION = "tblOutletDistribution";
    private static final String TABLE_FACING = "tblOutletFacing";
    /**
     * Begins with AND so it can be appended to the WHERE clause. A product matches when its id is
     * listed for objectType 1, or when it is a local product whose component, linked through
     * tblLocalProductDetails with the same Cust_Id, is listed. It also matches when its HLCode is
     * listed for objectType 3, or when its ProdGroup_Id is listed for objectType 4.
     */
    private static final String UPL_FILTER_CONDITION_SQL =
            " AND ( p.Product_Id IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui " +
            "WHERE up.upl_id IN([UPL_FILTER_ITEMS]) AND up.upl_id=ui.upl_id AND up.objectType=1 " +
            "UNION ALL " +
            "SELECT mixlp.Product_id FROM tblUplProperties up, tblUplPropertiesByItem ui, tblLocalProducts lp, tblLocalProductDetails lpd, tblLocalProducts mixlp " +
            "WHERE up.upl_id IN([UPL_FILTER_ITEMS]) AND up.upl_id=ui.upl_id AND up.objectType=1 AND ui.item_id=lp.Product_Id " +
            "AND lp.LocalProductCode=lpd.ComponentCode AND lp.Cust_Id=lpd.Cust_Id AND mixlp.Cust_id=lpd.Cust_Id AND lpd.LocalProductCode=mixlp.LocalProductCode ) " +
            "OR p.HLCode IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui " +
            "WHERE up.upl_id IN([UPL_FILTER_ITEMS]) AND up.upl_id=ui.upl_id AND up.objectType=3 ) " +
            "OR p.ProdGroup_Id IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui " +
            "WHERE up.upl_id IN([UPL_FILTER_ITEMS]) AND up.upl_id=ui.upl_id AND up.objectType=4 )) ";
    private static final String EMPTY_STRING = "";
    /**
     * Lists products with the visit's distribution, facing, estimate and expiration values; a
     * product with no distribution or facing row gets -1. The se subquery turns preferences into
     * flags: local names need both 52 and 53 enabled (sum equals 2), full names need 350, and
     * global mode holds when 52 is not enabled. Without global mode, only products with a local
     * code or concurrent products are listed. Any single-product filter must end in AND, and every
     * sort fragment ends in a comma so SortOrder stays the last key.
     */
    private static final String DISTRIBUTION_LIST_SQL =
            "SELECT d.Price Price, p.Product_Id Product_Id, " +
            "CASE WHEN useLocalNames THEN CASE WHEN useFullProductNames THEN p.LocalProductName ELSE p.LocalProductShortName END " +
                "ELSE CASE WHEN useFullProductNames THEN p.ProductName ELSE p.ProductShortName END END Name, " +
            "ifnull(d.IsPresent, -1) DistrValue, ifnull(f.IsPresent, -1) FacingValue, ifnull(p.IsConcurrent, 0) IsConcurrent, md.ExpirationDate ExpirationDate, e.Estimate_qty Estimate " +
            "FROM tblProducts p, " +
            "(SELECT sum(prefValue AND pref_id IN(52,53))=2 useLocalNames," +
            "sum(prefValue AND pref_id=350) useFullProductNames," +
            "sum(prefValue AND pref_id=52)=0 globalProductMode " +
            "FROM tblPreferences WHERE pref_id IN (52, 53, 350)) se [uplSortByPrioritySubquery]" +
            "LEFT JOIN tblOutletDistribution d ON d.OlCard_Id=[OlCardId] AND d.Product_id=p.Product_id AND d.Edit=1 " +
            "LEFT JOIN tblOutletFacing f ON f.OlCard_Id=[OlCardId] AND f.Product_id=p.Product_id AND f.Edit=1 " +
            "LEFT JOIN tblOutletEstimateOrder_E e ON e.OlCard_Id=[OlCardId] AND e.Product_Id=p.Product_Id " +
            "LEFT JOIN vwProductExpirationDate md ON md.OlCard_Id=[OlCardId] AND md.Product_Id=p.Product_Id " +
            "WHERE [SINGLE_PRODUCT_REQUEST_FILTER](se.globalProductMode OR p.LocalProductCode IS NOT NULL OR p.IsConcurrent) " +
            "AND p.IsBonuse=0 [CLASSIFIER] [SUBCATEGORY] [UNITS] " +
            "[UPL_FILTER] [customFilters] [SEARCH] " +
            "ORDER BY [SORT][UPL_SORT] SortOrder";
    /**
     * Columns handed to Utils.genSearchStr; ifnull maps NULL columns to an empty string before
     * they are searched.
     */
    private final static String[] SEARCH_CONDITION_SQL = {
            "ifnull(ProductCode, '')",
            "ifnull(LocalProductCode, '')",
            "ifnull(ProductName, '')",
            "ifnull(ProductShortName, '')",
            "ifnull(LocalProductName, '')",
            "ifnull(LocalProductShortName, '')",
            "ifnull(EANCode, '')"
    };

    /**
     * With usePackages, presence "2.5" and a package size of 12, the package branch adds 2*12 to
     * the text after "2.", i.e. "5", storing 29 units; without packages, a non-weight product
     * stores cast(2.5 as int) = 2. productId lands inside IN(), so it may hold a comma-separated
     * id list.
     */
    public static void setDistribution(long olCardId, String productId, String presence, String price, boolean usePackages) {
        // [TABLE] occurs twice in the template and replace changes every occurrence, so the LEFT
        // JOIN reads back the same table that is being written; an empty price becomes NULL so the
        // stored price is kept.
        String cmd =
                SET_VALUE_SQL.replace("[TABLE]", TABLE_DISTRIBUTION)
                        .replace("[OlCardId]", String.valueOf(olCardId))
                        .replace("[PRODUCT_ID]", productId)
                        .replace("[PRICE]", TextUtils.isEmpty(price) ? "null" : price)
                        .replace("[PRESENCE]", presence)
                        .replace("[USE_PACKAGES]", usePackages ? "1" : "0")
                        .replace("[IS_FACING]", "0");

        // Both statements are passed together to executeBlock. The companion statement's NOT IN
        // already excludes the products just entered.
        if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
            String cmd2 = SET_FAKE_DISTRIBUTION_FOR_HLCODE_QUERY
                    .replace("[OlCardId]", Long.toString(olCardId))
                    .replace("[PRODUCT_ID]", productId)
                    .replace("[distributionNecessarySubquery]", OrderRecommendedParamHolder.getSelectiveDistributionQuery());
            DbBase.executeBlock(new SqlCommand(new String[]{cmd, cmd2}, new String[]{TABLE_DISTRIBUTION}));
        } else {
            DbBase.execute(new SqlCommand(cmd, new String[]{TABLE_DISTRIBUTION}));
        }
    }

    /**
     * Same template as setDistribution but targeting tblOutletFacing with IS_FACING=1, so
     * concurrent products are left out and no HLCode companion rows are added.
     */
    public static void setFacing(long olCardId, String productId, String presence, String price, boolean usePackages) {
        String cmd =
                SET_VALUE_SQL.replace("[TABLE]", TABLE_FACING)
                        .replace("[OlCardId]", String.valueOf(olCardId))
                        .replace("[PRODUCT_ID]", productId)
                        .replace("[PRICE]", TextUtils.isEmpty(price) ? "null" : price)
                        .replace("[PRESENCE]", presence)
                        .replace("[USE_PACKAGES]", usePackages ? "1" : "0")
                        .replace("[IS_FACING]", "1");
        DbBase.execute(new SqlCommand(cmd, new String[]{TABLE_FACING}));
    }

    /**
     * Clears the entered quantities for one visit without removing its rows or prices.
     */
    public static void resetEnteredDistribution(long visitId) {
        String cmd = RESET_ENTERED_DISTRIBUTION_QUERY.replace("[visitId]", Long.toString(visitId));
        DbBase.execute(new SqlCommand(cmd, new String[]{TABLE_DISTRIBUTION}));
    }

    /**
     * Cancels distribution and facing for the visit with a single executeBlock call covering both
     * tables.
     */
    public static void cancelDistrNFacing(long visitId) {
        String cmd1 = CANCEL_DISTRIBUTION_QUERY.replace("[visitId]", Long.toString(visitId));
        String cmd2 = CANCEL_FACING_QUERY.replace("[visitId]", Long.toString(visitId));
        DbBase.executeBlock(new SqlCommand(new String[]{cmd1, cmd2}, new String[]{TABLE_DISTRIBUTION, TABLE_FACING}));
    }

    /**
     * Reports whether the query returned any row at all, across every visit.
     */
    public static boolean hasDistributionEntered() {
        Cursor cr = DbBase.open(new CursorOrder(new SqlCommand(DISTRIBUTION_HAS_DATA_QUERY)));
        return cr.moveToFirst();
    }

    /**
     * Defaults to true, so with no edited order headers the method reports only returns. Otherwise
     * the single row holds the smallest IsReturn, and the result is true only when that value
     * equals 1; e.g. flags 1 and 0 give false.
     */
    public static boolean hasOnlyReturnDocuments() {
        boolean isReturn = true;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(HAS_ONLY_RETURN_DOCUMENTS)));
        if (cursor.moveToFirst()) {
            isReturn = (cursor.getInt(0) == 1);
        }
        return isReturn;
    }

    /**
     * Falls back to mode id 0 when the cursor is null or empty, then maps the id through
     * CaptureModeEnum.getModeById; the cursor is closed once read.
     */
    public static CaptureModeEnum getCurrentDistributionMode() {
        int mode = 0;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(GET_DISTRIBUTION_MODE)));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mode = cursor.getInt(0);
            }
            cursor.close();
        }
        return CaptureModeEnum.getModeById(mode);
    }


    /**
     * Holds the card id for its lifetime and rewrites only the inherited mSqlCmd on each update,
     * so one instance can back a CursorOrder across filter changes.
     */
    private static class DbDistributionListCmd extends SqlCommand {
        // Main query to retrieve Products by ProdGroup/ProdType/SubCategory;

        private final long mOlCardId;

        public DbDistributionListCmd(long olCardId, DistributionListState listState) {
            mOlCardId = olCardId;
            update(listState);
        }

        /**
         * Replaces every placeholder in DISTRIBUTION_LIST_SQL, using empty text for each filter or
         * sort that is off, so no bracketed token reaches the database.
         */
        public void update(DistributionListState listState) {
            String classifierFilter = getClassifierFilter(listState.mInfo);
            String subcategoryFilter = getSubcategoryFilter(listState.mSubCategoryId);
            // Unit id 0 means no unit filter.
            String unitsFilter = listState.mUnitId == 0 ? EMPTY_STRING : " AND p.Unit_id=" + listState.mUnitId;
            String uplFilter = getUplFilter();
            String search = getSearchString(listState.mSearchText);

            // With sorting on, this yields "Name ", the sort type's SQL operator and a trailing
            // comma, so the fragment chains into the following ORDER BY keys.
            String sortSql = listState.mSortType.equals(eSortType.eOff) ? "" : "Name" + " " + listState.mSortType.getSqlOperator() + ",";
            String uplSort = "";
            String uplSortByPrioritySubquery = "";

            if (!listState.mUplSortType.equals(eSortType.eOff)) {
                // Products without a priority row sort as 255; ascending order places them after
                // products whose priorities are below 255.
                uplSort = "ifnull(upr.uplPriority, 255)" + "," ;
                // Ends with a space because the template inserts this text directly before its
                // first LEFT JOIN with no separator.
                uplSortByPrioritySubquery = "LEFT JOIN ("+ ProductCache.getUPLSortByPrioritySubquery() + ") upr ON upr.Product_id=p.Product_id ";
            }

            // The single-product slot is emptied, so the list is scoped only by the filters built
            // above.
            mSqlCmd = DISTRIBUTION_LIST_SQL.replace("[SINGLE_PRODUCT_REQUEST_FILTER]", "")
                         .replace("[OlCardId]", Long.toString(mOlCardId))
                         .replace("[CLASSIFIER]", classifierFilter)
                         .replace("[SUBCATEGORY]", subcategoryFilter)
                         .replace("[UNITS]", unitsFilter)
                         .replace("[UPL_FILTER]", uplFilter)
                         .replace("[SEARCH]", search)
                         .replace("[SORT]", sortSql)
                         .replace("[uplSortByPrioritySubquery]", uplSortByPrioritySubquery)
                         .replace("[UPL_SORT]", uplSort)
                         .replace("[customFilters]", EMPTY_STRING);
        }

        /**
         * Only the most specific level applies: a type id takes precedence over a group id, which
         * takes precedence over a category id. A category id of 0 adds no filter.
         */
        private static String getClassifierFilter(ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo prodInfo) {
            String res = "";
            if (prodInfo.getTypeIdN() != null) {
                res = " AND p.ProductType_Id=" + prodInfo.getTypeId();
            } else if (prodInfo.getGroupIdN() != null) {
                res = "AND p.ProdGroup_Id=" + prodInfo.getGroupId();
            } else if (prodInfo.getCategoryIdN() != null && prodInfo.getCategoryIdN() != 0) {
                res = "AND p.ProdCategory_Id=" + prodInfo.getCategoryId();
            }
            return res;
        }

        /**
         * A value of -1 selects products with no subcategory, 0 adds no filter, and any other
         * value matches that subcategory id exactly.
         */
        private static String getSubcategoryFilter(int subCategory) {
            String res = "";
            if (subCategory == -1) {    // without subcategory
                res = " AND p.ProdSubCategory_ID IS NULL";
            } else if (subCategory != 0) {
                res = " AND p.ProdSubCategory_ID=" + subCategory;
            }
            return res;
        }

        /**
         * An empty item string from DbUplFiltering leaves the list unfiltered. Otherwise the ids
         * are inserted into every IN() of UPL_FILTER_CONDITION_SQL.
         */
        private static String getUplFilter() {
            String res = EMPTY_STRING;
            String items = DbUplFiltering.getUplFilterItemString(1);
            if (!TextUtils.isEmpty(items)) {
                res = UPL_FILTER_CONDITION_SQL.replace("[UPL_FILTER_ITEMS]", items);
            }
            return res;
        }

        /**
         * Null or empty search text adds no condition; otherwise Utils.genSearchStr builds it from
         * the columns in SEARCH_CONDITION_SQL.
         */
        private static String getSearchString(String text) {
            String res = "";
            if (!TextUtils.isEmpty(text)) {
                res = Utils.genSearchStr(SEARCH_CONDITION_SQL, text);
            }
            return res;
        }
    }

    /**
     * Reuses DISTRIBUTION_LIST_SQL for one product with every list filter and sort emptied, so its
     * row carries the same columns as a list row.
     */
    private static class DbDistributionItemCmd extends SqlCommand {
        // Distribution Products query to fetch single item to calculate;

        public DbDistributionItemCmd(long visitId, int productId) {
            update(visitId, productId);
        }

        public void update(long visitId, int productId) {
            // The trailing AND joins this to the parenthesised mode condition that follows the
            // placeholder; e.g. product 42 gives "p.Product_id=42 AND (se.globalProductMode ...".
            String singleProductFilter = "p.Product_id=" + productId + " AND ";
            mSqlCmd = DISTRIBUTION_LIST_SQL.replace("[SINGLE_PRODUCT_REQUEST_FILTER]", singleProductFilter)
                         .replace("[OlCardId]", Long.toString(visitId))
                         .replace("[CLASSIFIER]", EMPTY_STRING)
                         .replace("[SUBCATEGORY]", EMPTY_STRING)
                         .replace("[UNITS]", EMPTY_STRING)
                         .replace("[UPL_FILTER]", EMPTY_STRING)
                         .replace("[SEARCH]", EMPTY_STRING)
                         .replace("[SORT]", EMPTY_STRING)
                         .replace("[uplSortByPrioritySubquery]", EMPTY_STRING)
                         .replace("[UPL_SORT]", EMPTY_STRING)
                         .replace("[customFilters]", EMPTY_STRING);
        }
    }

    /**
     * The returned CursorOrder carries a DbDistributionListCmd, which updateDistributionList later
     * recognises by type.
     */
    public static CursorOrder createDistributionList(long olCardId, DistributionListState listState) {
        return new CursorOrder(new DbDistributionListCmd(olCardId, listState));
    }

    /**
     * Does nothing unless the cursor was made by createDistributionList; otherwise it rebuilds the
     * SQL from the new state and then requeries.
     */
    public static void updateDistributionList(CursorOrder src, DistributionListState listState) {
        if (src.getCmdProvider() instanceof DbDistributionListCmd) {
            ((DbDistributionListCmd) src.getCmdProvider()).update(listState);
            DbBase.requery(src);
        }
    }

    public static CursorOrder createDistributionCalcModel(long visitId, int productId) {
        return new CursorOrder(new DbDistributionItemCmd(visitId, productId));
    }

    /**
     * Same pattern for the single-item model: only a cursor from createDistributionCalcModel is
     * rebuilt for the new visit and product, then requeried.
     */
    public static void updateDistributionCalcModel(CursorOrder src, long visitId, int productId) {
        if (src.getCmdProvider() instanceof DbDistributionItemCmd) {
            ((DbDistributionItemCmd) src.getCmdProvider()).update(visitId, productId);
            DbBase.requery(src);
        }
    }

    /**
     * Fills every placeholder with card id 0 and no filters, so the result shows whether
     * DbBase.validateSQL accepts the bare template, including its preference subquery and joined
     * tables.
     */
    public static boolean validateFilterQuery() {
        final String query =
                DISTRIBUTION_LIST_SQL.replace("[SINGLE_PRODUCT_REQUEST_FILTER]", "")
                    .replace("[OlCardId]", "0")
                    .replace("[CLASSIFIER]", EMPTY_STRING)
                    .replace("[SUBCATEGORY]", EMPTY_STRING)
                    .replace("[UNITS]", EMPTY_STRING)
                    .replace("[UPL_FILTER]", EMPTY_STRING)
                    .replace("[SEARCH]", EMPTY_STRING)
                    .replace("[SORT]", EMPTY_STRING)
                    .replace("[uplSortByPrioritySubquery]", EMPTY_STRING)
                    .replace("[UPL_SORT]", EMPTY_STRING)
                    .replace("[customFilters]", EMPTY_STRING);
                    return DbBase.validateSQL(query);
    }
}
