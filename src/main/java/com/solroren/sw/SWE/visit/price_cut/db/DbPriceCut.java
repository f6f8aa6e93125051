/*
 * Builds and runs the SQLite queries behind price-cut monitoring for one outlet: whether any
 * price-cut data exists, whether price types exist, the UPL header info, the list of items still
 * needing values, and one item's current values. Each query is assembled from a select prefix, the
 * shared FROM/JOIN body SQL_PRICE_CUT_LIST, and usually the filtering suffix, then String.format
 * fills in outlet ids, optional filters and the new-visit flag. Screens get a CursorOrder from a
 * create method, keep it, and pass it back to the matching update method, which rewrites the SQL
 * and requeries. Edits go to the working table tblCutPriceInfo_E, which the item queries read
 * ahead of saved rows. saveWorkingSet then moves them into tblCutPriceInfo, and deleteWorkingSet
 * discards them.
 */
package com.solroren.sw.SWE.visit.price_cut.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * db layer for price cut, takes care about all queries to DB
 */

@Deprecated
public class DbPriceCut {

    /**
     * Filled by getUPLInfo, with each field taken from the column alias of the same name in
     * SQL_PREFIX_UPL_INFO, so renaming an alias there breaks the mapping; the time fields hold
     * DATE() text and ObjectType is the outlet's highest object type.
     */
    public static class UPLInfoModel {
        @Column(name = "UPLName")
        public String uplName;
        @Column(name = "Begin_Time")
        public String beginTime;
        @Column(name = "End_Time")
        public String endTime;
        @Column(name = "ObjectType")
        public int objectType;
    }

    /**
     * Kept as the command provider of a CursorOrder so updatePriceCutItemCalcModel can swap its
     * SQL in place before requerying.
     */
    private static class DbPriceCutItemCmd extends SqlCommand {
        public DbPriceCutItemCmd(long outletId, String itemId, boolean isNewVisit) {
            update(outletId, itemId, isNewVisit);
        }

        public void update(long outletId, String itemId, boolean isNewVisit) {
            // Nine arguments in placeholder order: item-id filter (blank), outlet id twice (main
            // join and the highest-object-type subquery), four product filters (blank), then the
            // new-visit flag twice for the suffix's cycle checks. With [hasDataCheck] set to 0, a
            // product row joins only when global coding is on or the product has a local code.
            mSqlCmd = String.format(Locale.ENGLISH, SQL_PREFIX_PRICE_CUT_LIST + SQL_PRICE_CUT_LIST.replace("[hasDataCheck]", "0") + SQL_SUFIX_PRICE_CUT_LIST_GENEREAL, " ", Long.toString(outletId), Long.toString(outletId), "", "", "", " ", isNewVisit ? 1 : 0, (isNewVisit ? 1 : 0));
            // The outer query filters on the derived table's alias columns; a quote in the id is
            // doubled, so O'K becomes 'O''K'.
            mSqlCmd = "SELECT * FROM " + mSqlCmd + " WHERE Item_Id = '" + escapeSqlLiteral(itemId) + "'";
        }
    }

    private static class DbPriceCutItemsListCmd extends SqlCommand {
        /**
         * Position is upi.rowId, so items with equal SortOrder are ordered by that row id.
         */
        private static final String DEFAULT_SORT_ORDER = "SortOrder, Position";

        /**
         * Passes a null item set, no forced filter and a null sort order, giving the unfiltered
         * list in default order.
         */
        public DbPriceCutItemsListCmd(long outletId, boolean isNewVisit, ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo categories, int subCategory) {
            update(outletId, isNewVisit, categories, subCategory, null, false, null);
        }

        /**
         * categories is dereferenced without a check, so it must not be null.
         */
        public void update(long outletId, boolean isNewVisit, ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo categories, int subCategory,
                           HashSet<String> withoutAdditionalData, boolean forceSetFilterOn, String sortOrder) {
            String subCategorySubQuery = " ";
            String withoutAdditionalDataForItemSubQuery = " ";

            // Integer.MAX_VALUE selects items with no subcategory, 0 applies no filter, and any
            // other value matches exactly; for example, 5 gives " AND ProdSubCategory_ID=5 ".
            if (subCategory == Integer.MAX_VALUE) {
                subCategorySubQuery = " AND ProdSubCategory_ID IS NULL ";
            } else if (subCategory != 0) {
                subCategorySubQuery = String.format(Locale.ENGLISH, " AND ProdSubCategory_ID=%d ", subCategory);
            }

            // A null set never filters, even when forced; a non-empty set restricts to its ids; an
            // empty set filters only when forceSetFilterOn is true.
            if (withoutAdditionalData != null && (withoutAdditionalData.size() > 0 || forceSetFilterOn)) {
                if (withoutAdditionalData.size() > 0) {
                    Iterator<String> i = withoutAdditionalData.iterator();
                    // For {"12","7"} this builds " AND upi.Item_Id IN ('12', '7') " in HashSet
                    // iteration order; the fragment fills the first placeholder, inside the join
                    // condition just after up.UPL_Id=upi.UPL_Id.
                    withoutAdditionalDataForItemSubQuery += "AND upi.Item_Id IN ('" + escapeSqlLiteral(i.next());
                    while (i.hasNext())
                        withoutAdditionalDataForItemSubQuery += "', '" + escapeSqlLiteral(i.next());
                    withoutAdditionalDataForItemSubQuery += "') ";
                } else if (forceSetFilterOn) {
                    // Comparing with -1 keeps a forced filter over an empty set from falling back
                    // to the full list.
                    withoutAdditionalDataForItemSubQuery += "AND upi.Item_Id = " + -1 + " ";
                }
            }

            // Category 0 and group or type Long.MAX_VALUE mean any; these four fragments land only
            // in the tblProducts branch of the Items union, so they never narrow combine (type 3)
            // or product-type (type 0) rows.
            mSqlCmd = String.format(Locale.ENGLISH, SQL_PREFIX_PRICE_CUT_LIST + SQL_PRICE_CUT_LIST.replace("[hasDataCheck]", "0") + SQL_SUFIX_PRICE_CUT_LIST_GENEREAL, withoutAdditionalDataForItemSubQuery, Long.toString(outletId),
                    Long.toString(outletId),
                    (categories.getCategoryId() == 0) ? "" : String.format(Locale.ENGLISH, "AND ProdCategory_Id=%d", categories.getCategoryId()),
                    (categories.getGroupId() == Long.MAX_VALUE) ? "" : String.format(Locale.ENGLISH, "AND ProdGroup_Id=%d", categories.getGroupId()),
                    (categories.getTypeId() == Long.MAX_VALUE) ? "" : String.format(Locale.ENGLISH, "AND ProductType_Id=%d", categories.getTypeId()), subCategorySubQuery,
                    isNewVisit ? 1 : 0, (isNewVisit ? 1 : 0));

            // A null or empty sortOrder falls back to the default.
            String order = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;

            // sortOrder is inserted verbatim and must be a valid ORDER BY over the prefix's alias
            // columns.
            mSqlCmd = "SELECT * FROM " + mSqlCmd + " ORDER BY " + order;
        }
    }

/*** CONSTANTS ***/

    // [hasDataCheck] is replaced with 1 or 0 before formatting
    private static final String SQL_PRICE_CUT_LIST = "FROM tblUPLProperties up, tblUPLPropertiesByItem upi, " +
            "tblOutletUPLMap oum, tblUPLPropertiesByCustomer upc " +
            "ON up.UPL_Id=oum.UPL_Id " +
            " AND up.Type=1 AND up.UPL_Id=upi.UPL_Id " +
            "%s " +
            "AND DATE('now','localtime') BETWEEN DATE(up.begin_time) AND DATE(up.end_time) AND  " +
            "oum.OL_ID=%s AND up.UPL_Id=upc.UPL_Id " +
            "AND (upc.Cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1)) " +
            "INNER JOIN (SELECT max(up.ObjectType) ObjectType FROM tblUPLProperties up, tblOutletUPLMap oum, tblUPLPropertiesByCustomer upc " +
            "WHERE up.UPL_Id=oum.UPL_Id  " +
            "AND up.Type=1 " +
            "AND up.ObjectType IN (0,1,3) " +
            "AND DATE('now','localtime') BETWEEN DATE(up.begin_time) AND DATE(up.end_time) AND  " +
            "oum.OL_ID=%s AND up.UPL_Id=upc.UPL_Id " +
            "AND (upc.Cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1)) " +
            ") maxtype " +
            "ON up.ObjectType=maxtype.ObjectType " +
            "INNER JOIN " +
            "(SELECT " +
            "3 ObjectType, HLCode Item_Id, ProductCombineShortName ItemName, IsConcurrent, 0 AS IsProductWeight " +
            "FROM tblProductCombine " +
            "UNION ALL " +
            "SELECT " +
            "1, " +
            "CAST(Product_Id AS TEXT)," +
            "CASE WHEN useLocalNames THEN (CASE WHEN useFullProductNames THEN LocalProductName ELSE LocalProductShortName END) ELSE (CASE WHEN useFullProductNames THEN ProductName ELSE ProductShortName END) END," +
            "IsConcurrent,IsProductWeight " +
            "FROM " +
            "tblProducts," +
            "(SELECT sum(PrefValue)=2 useLocalNames, max(Pref_id=52 AND PrefValue='0') isGlobalCoding FROM tblPreferences WHERE Pref_id IN(52,53))," +
            "(SELECT (SELECT (PrefValue = 1) FROM tblPreferences WHERE Pref_id = 350 ) useFullProductNames) " +
            "WHERE ([hasDataCheck] OR isGlobalCoding OR localProductCode IS NOT NULL) %s %s %s %s " +
            "UNION ALL SELECT 0, CAST(ProductType_Id AS TEXT)," +
            "CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN ProdTypeName ELSE ProductTypeShortName END ProductTypeShortName," +
            "IsConcurrent,0 AS IsProductWeight FROM tblProductTypes) Items " +
            "ON Items.ObjectType=maxtype.ObjectType AND Items.Item_Id=upi.Item_Id ";

    /**
     * A saved row joins only if it is the item's latest and falls in the current cycle, which
     * starts at Begin plus floor((today-Begin)/cycle)*cycle. For example, Begin day 100, today 117
     * and cycle 7 give 17/7=2, so day 114; a row from day 112 is ignored and the item counts as
     * unfilled again. The WHERE keeps one UPL per item (lowest Cycle, then UPL_ID). Unless cycle
     * is 0 and the first flag is 0, it keeps only items whose saved cpi values are still empty
     * under the preference 107/167/108 rules, so unsaved working edits do not remove an item.
     */
    private static final String SQL_SUFIX_PRICE_CUT_LIST_GENEREAL =
            "LEFT JOIN tblCutPriceInfo cpi " +
                    "ON cpi.OL_Id=oum.OL_Id AND cpi.UPL_Id=up.UPL_Id AND cpi.Item_Id=upi.Item_Id " +
                    "AND ((cycle=0 AND %d=0) OR julianday(cpi.Date, 'start of day') >= (julianday(up.Begin_time, 'start of day')+CAST(julianday('now','localtime', 'start of day')-julianday(up.Begin_time, 'start of day') AS INTEGER)/cycle*cycle)) " +
                    "AND cpi.Date=(SELECT MAX(cpi1.Date) FROM tblCutPriceInfo cpi1 WHERE cpi1.OL_Id=oum.OL_Id AND cpi1.UPL_Id=up.UPL_Id AND cpi1.Item_Id=upi.Item_Id) " +
                    "LEFT JOIN tblCutPriceInfo_E cpie " +
                    "ON cpie.OL_Id=oum.OL_Id AND cpie.UPL_Id=up.UPL_Id AND cpie.Item_Id=upi.Item_Id " +
                    "LEFT JOIN tblPriceTypes pt ON pt.PriceTypeID= IFNULL(cpie.PriceTypeID, cpi.PriceTypeID) " +
                    "LEFT JOIN tblPreferences Pref107 ON Pref107.Pref_Id=107 " +
                    "LEFT JOIN tblPreferences Pref167 ON Pref167.Pref_Id=167 " +
                    "LEFT JOIN tblPreferences Pref108 ON Pref108.Pref_Id=108 " +
                    "WHERE up.UPL_Id=(SELECT up1.UPL_ID " +
                    "FROM tblUPLProperties up1, tblUPLPropertiesByItem upi1, tblOutletUPLMap oum1, tblUPLPropertiesByCustomer upc " +
                    "WHERE up1.UPL_ID=upi1.UPL_ID AND up1.UPL_ID=oum1.UPL_ID AND up1.Type=1 AND up1.ObjectType=maxtype.ObjectType AND oum1.OL_ID=oum.OL_ID AND upi1.Item_id=upi.Item_id " +
                    "AND up1.UPL_Id=upc.UPL_Id AND (upc.Cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1))ORDER BY up1.Cycle, up1.UPL_ID LIMIT 1) " +
                    "AND ((up.cycle=0 AND %d=0) OR ((IFNULL(cpi.PriceInit,.0)=.0 AND (Pref107.PrefValue=0 OR Pref107.PrefValue=1 AND (Items.IsConcurrent=1 OR Pref167.PrefValue=1) OR Pref107.PrefValue=2 AND (Items.IsConcurrent=0 OR Pref167.PrefValue=2))) " +
                    "OR (IFNULL(cpi.PriceOut,.0)=.0 AND (Pref167.PrefValue=0 OR Pref167.PrefValue=1 AND Items.IsConcurrent=1 OR Pref167.PrefValue=2 AND Items.IsConcurrent=0)) " +
                    "OR (Pref167.PrefValue = 3 AND Pref107.PrefValue = 3 AND Pref108.PrefValue !=3 AND IFNULL(cpi.SalOut_Qty,.0)=.0)))) ";

    /**
     * Run in order as one block: copy working rows into the main table stamped with the current
     * local julian time, storing a '-1' price type as null; delete unsynced main rows whose values
     * are all empty, which drops rows the user cleared; then empty the working table. Clearing
     * before copying would lose the edits.
     */
    private static final String[] SQL_SAVE_WORKING_SET = {
            "REPLACE INTO tblCutPriceInfo(OL_Id, UPL_ID, Item_Id, Date, PriceInit, PriceOut, SalOut_Qty, Dlm, PriceTypeID, Comment, SyncStatus) " +
                    "SELECT OL_Id, UPL_ID, Item_Id, julianday('now','localtime'), PriceInit, PriceOut, SalOut_Qty, Dlm, (CASE WHEN PriceTypeID = '-1' THEN null ELSE PriceTypeID END), Comment, SyncStatus " +
                    "FROM tblCutPriceInfo_E ",

            "DELETE FROM tblCutPriceInfo " +
                    "WHERE " +
                    "(IFNULL(PriceInit,.0)=.0) AND (IFNULL(PriceOut,.0)=.0) AND " +
                    "(IFNULL(SalOut_Qty,.0)=.0) AND " +
                    "(IFNULL(PriceTypeID,'-1')='-1') AND " +
                    "(IFNULL(Comment,'')='') AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus"),
            "DELETE FROM tblCutPriceInfo_E"
    };

    /**
     * Used by getHasPriceCutDataQuery, where the count over the full body and suffix yields one
     * row whose HasData is 0 or 1.
     */
    private static final String SQL_PREFIX_HAS_DATA = "(SELECT count(*) > 0 HasData ";
    /**
     * Working values (cpie) win over saved ones (cpi); -1 marks a number never entered and '-1' a
     * missing price type, the same markers priceCutItemChanged and the save statements turn back
     * into null. Priority is returned only when preference 109 equals 1. The opening parenthesis
     * is closed by the suffix's final extra one, making the whole text a derived table.
     */
    private static final String SQL_PREFIX_PRICE_CUT_LIST = "(SELECT " +
            "(up.UPL_Id) UPL_Id," +
            "(upi.Item_Id) Item_Id," +
            "(upi.SortOrder) SortOrder," +
            "(upi.rowId) Position," +
            "ItemName," +
            "IFNULL(MinPrice,.0) MinPrice," +
            "IFNULL(MaxPrice,.0) MaxPrice," +
            "IFNULL(cpie.PriceInit, IFNULL(cpi.PriceInit, -1)) PriceInit," +
            "IFNULL(cpie.PriceOut, IFNULL(cpi.PriceOut, -1)) PriceOut," +
            "IFNULL(cpie.SalOut_Qty,IFNULL(cpi.SalOut_Qty, -1)) SalOut_Qty," +
            "(Items.IsConcurrent) IsConcurrent," +
            "(Items.IsProductWeight) IsProductWeight," +
            "(maxtype.ObjectType) ObjectType," +
            "CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=109)=1 THEN upi.Priority ELSE '' END Priority," +
            "coalesce(cpie.PriceTypeID, cpi.PriceTypeID, '-1') PriceTypeID," +
            "IFNULL(pt.Name,'') PriceTypeName," +
            "coalesce(cpie.Comment, cpi.Comment,'') Comment ";

    /**
     * The UPL info query skips the suffix, so neither the cycle filter nor the per-item UPL choice
     * applies; DISTINCT folds the per-item join rows down to one row per name, dates and type.
     */
    private static final String SQL_PREFIX_UPL_INFO = "(SELECT DISTINCT (up.UPLName) UPLName, DATE(up.Begin_Time) Begin_Time, DATE(up.End_Time) End_Time, (maxtype.ObjectType) ObjectType ";

    /**
     * Closes the derived table opened by SQL_PREFIX_UPL_INFO.
     */
    private static final String SQL_SUFIX_UPL_INFO = ")";

    private static final String HAS_DATA = "HasData";

    private static final String SQL_HAS_PRICE_TYPES = "SELECT count(*) cntPriceTypes FROM tblPriceTypes";

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; null stays null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

/*** PUBLIC (STATIC) METHODS ***/

    /**
     * checks the availability of information for the visit to a client to conduct price monitoring
     *
     * @param outletId  - current selected outlet
     * @param isNewVisit
     * @return - true if data available for current outlet
     */
    public static boolean hasPriceCutData(long outletId, boolean isNewVisit) {
        // Stays false when the cursor is null or returns no row.
        boolean hasPriceCutData = false;

        // Uses [hasDataCheck]=1, so products count even without a local code; this check can
        // report data while the list, built with 0, shows fewer rows.
        Cursor cursorHasPriceCutData = DbBase.open(new CursorOrder(new SqlCommand(getHasPriceCutDataQuery(Long.toString(outletId),
                isNewVisit ? 1 : 0))));
        if (cursorHasPriceCutData != null) {
            if (cursorHasPriceCutData.moveToFirst()) {
                hasPriceCutData = (cursorHasPriceCutData.getInt(cursorHasPriceCutData.getColumnIndex(HAS_DATA)) > 0);
            }
            // Closed on every non-null path, whether or not a row was read.
            cursorHasPriceCutData.close();
        }

        return hasPriceCutData;
    }

    /**
     * checks the availability of data of type price type
     *
     * @return - true if data available
     */
    public static boolean hasPriceTypes() {
        boolean hasPriceTypes = false;

        // The count query always returns exactly one row, so true means at least one price type
        // exists.
        Cursor cursorHasPriceTypes = DbBase.open(new CursorOrder(new SqlCommand(SQL_HAS_PRICE_TYPES)));
        if (cursorHasPriceTypes != null) {
            if (cursorHasPriceTypes.moveToFirst()) {
                hasPriceTypes = (cursorHasPriceTypes.getInt(cursorHasPriceTypes.getColumnIndex("cntPriceTypes")) > 0);
            }
            cursorHasPriceTypes.close();
        }

        return hasPriceTypes;
    }

    /**
     * saves the working data set to the main table
     */
    public static void saveWorkingSet() {
        // The whole array goes to executeBlock, keeping the copy, cleanup and clear steps together
        // in their listed order.
        DbBase.executeBlock(new SqlCommand(SQL_SAVE_WORKING_SET));
    }

    public static void deleteWorkingSet() {
        // Drops all unsaved edits; this is the same as the last step of saveWorkingSet.
        DbBase.execute(new SqlCommand("DELETE FROM tblCutPriceInfo_E"));
    }

    /**
     * buffer for changing on price cut item screen (in working data set)
     *
     * @param outletId
     * @param itemId
     * @param priceInit
     * @param priceOut
     * @param solOutQty
     * @param priceTypeId
     * @param comment
     */
    public static void priceCutItemChanged(long outletId, String itemId,
                                           double priceInit, double priceOut, double solOutQty, String priceTypeId, String comment) {
        // Any numeric argument equal to -1 becomes SQL NULL; Date is the start of the local day,
        // while Dlm keeps the time, and SyncStatus is 1. Fifteen arguments: seven insert values,
        // then the body's seven (blank item filter, outlet twice, four blank product filters),
        // with the item id last, extending the final ON condition. Without the suffix, SELECT
        // DISTINCT writes one row for each distinct active UPL of the outlet's highest object type
        // that holds the item.
        String sql = String.format(Locale.ENGLISH, "REPLACE INTO tblCutPriceInfo_E(OL_Id, UPL_ID, Item_Id, Date, PriceInit, PriceOut, SalOut_Qty, PriceTypeID, Comment, Dlm, SyncStatus) " +
                        "SELECT DISTINCT %d, up.UPL_Id, '%s', julianday('now','localtime', 'start of day'), %s, %s, %s, %s, '%s', julianday('now','localtime'), 1 " +
                        SQL_PRICE_CUT_LIST.replace("[hasDataCheck]", "0") +
                        " AND upi.Item_Id='%s'",
                outletId, escapeSqlLiteral(itemId),
                priceInit == -1 ? "null" : Double.toString(priceInit),
                priceOut == -1 ? "null" : Double.toString(priceOut),
                solOutQty == -1 ? "null" : Double.toString(solOutQty),
                String.format(Locale.ENGLISH, "'%s'", escapeSqlLiteral(priceTypeId)),
                comment == null ? null : comment.replace("'", "''"),
                "", outletId,
                outletId,
                "", "", "", "", escapeSqlLiteral(itemId));

        // A REPLACE on the working table, so repeated edits overwrite the item's buffered values.
        DbBase.execute(new SqlCommand(sql));
    }

    /**
     * constructs the query for the selection of information
     *
     * @param outletId  - current selected outlet
     * @return - query to presence of data for price monitoring
     */
    private static String getHasPriceCutDataQuery(String outletId, int isNewVisit) {
        // uses shortened version of query (only HasData)
        String sql = "SELECT " + HAS_DATA + " FROM " + String.format(Locale.ENGLISH, SQL_PREFIX_HAS_DATA + SQL_PRICE_CUT_LIST.replace("[hasDataCheck]", "1") + SQL_SUFIX_PRICE_CUT_LIST_GENEREAL, "", outletId, outletId, "", "", "", "",
                isNewVisit, isNewVisit);
        // The result has the form SELECT HasData FROM (SELECT count(*) > 0 HasData FROM ... WHERE
        // ...), which always gives one row.
        return sql;
    }

    /**
     * constructs the query for the selection of UPL information for the outlet
     *
     * @param outletId  - current selected outlet
     * @return UPLInfoModel - list of upl information (name, date start, date finish, object type)
     */
    public static DbCollection<UPLInfoModel> getUPLInfo(long outletId) {
        // uses short version of query (only UPL Info's parts)
        String sql = "SELECT * FROM " + String.format(SQL_PREFIX_UPL_INFO + SQL_PRICE_CUT_LIST.replace("[hasDataCheck]", "0") + SQL_SUFIX_UPL_INFO, "", Long.toString(outletId),
                Long.toString(outletId),
                "", "", "", "");

        // Every placeholder here is %s and the outlet id is already text, so leaving out the
        // Locale does not change the output.
        final CursorOrder order = new CursorOrder(new SqlCommand(sql));

        // DbCollection maps each cursor row to a UPLInfoModel by its column annotations.
        return new DbCollection<>(UPLInfoModel.class, DbBase.open(order));
    }

    /**
     * Returns an order that has not run yet; the caller keeps it and later passes it to
     * updatePriceCutItemsList.
     */
    public static CursorOrder createPriceCutItemsList(long outletId, boolean isNewVisit, ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo categories, int subCategory) {
        return new CursorOrder(new DbPriceCutItemsListCmd(outletId, isNewVisit, categories, subCategory));
    }

    /**
     * The returned order must be kept and later passed to updatePriceCutItemCalcModel.
     */
    public static CursorOrder createPriceCutItemCalcModel(long outletId, String itemId, boolean isNewVisit) {
        return new CursorOrder(new DbPriceCutItemCmd(outletId, itemId, isNewVisit));
    }

    public static void updatePriceCutItemCalcModel(CursorOrder order, long outletId, String itemId, boolean isNewVisit) {
        // An order made by a different factory is silently ignored, with no SQL change and no
        // requery.
        if (order.getCmdProvider() instanceof DbPriceCutItemCmd) {
            ((DbPriceCutItemCmd) order.getCmdProvider()).update(outletId, itemId, isNewVisit);
            // Re-runs the order with the rebuilt SQL so its cursor reflects the new item and flag.
            DbBase.requery(order);
        }
    }

    public static void updatePriceCutItemsList(CursorOrder order, long outletId, boolean isNewVisit, ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo categories, int subCategory, HashSet<String> withoutAdditionalData, boolean forceSetFilterOn, String sortOrder) {
        // Only orders from createPriceCutItemsList are changed; any other order is left alone.
        if (order.getCmdProvider() instanceof DbPriceCutItemsListCmd) {
            ((DbPriceCutItemsListCmd) order.getCmdProvider()).update(outletId, isNewVisit, categories, subCategory, withoutAdditionalData, forceSetFilterOn, sortOrder);
            // Re-runs the list with the new filters and sort order.
            DbBase.requery(order);
        }
    }
}
