/*
 * Splits a filtered, sorted product list into blocks of 200 rows so the list can be read one block
 * at a time. populateSortOrder fills the temporary table tmpProductsSortOrder with product ids in
 * display order, so each row's rowid is its rank. init then runs the filtered query over that
 * table ordered by rowid, stores the rowid of every 200th row in blocks, and works out where the
 * stored first-visible and selected products fall. getWhereCols turns a block index into a rowid
 * lower bound for later queries. All state is static and shared, so populateSortOrder must run
 * before init, and init before the getters.
 */
package com.solroren.sw.SWE.visit.order.db.block_reader;

import android.database.Cursor;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListFilters;
import com.solroren.sw.SWE.visit.order.OrderListState;
import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class BlockReader {

    /**
     * NOT_FOUND marks a product absent from the filtered list, and is what getBlocksCount returns
     * before init. UNKNOWN marks a position not yet resolved, which init retries at each block
     * start.
     */
    public static final int NOT_FOUND = -1;
    public static final int UNKNOWN = -2;
    /**
     * Rows per block; also the step init moves the cursor and the window calculatePosition scans.
     */
    public static final int ITEMS_PER_BLOCK = 200;

    /**
     * Rowid of the first row of each block, in ascending order; null until init runs and again
     * after reset.
     */
    private static int[] blocks = null;
    private static int firstVisiblePosition = NOT_FOUND;
    private static int selectedPosition = NOT_FOUND;
    /**
     * Row count of the last init query; reset leaves it unchanged.
     */
    private static int itemsCount = 0;

    /**
     * Removes the temporary table; the next populateSortOrder recreates it through CREATE TABLE IF
     * NOT EXISTS.
     */
    public static void dropTmpProducsSortOrderTable() {
        DbBase.execute(new SqlCommand(sqlProducsSortOrderDrop));
    }

    /**
     * Clears block data and marks both positions unresolved; getBlocksCount returns NOT_FOUND
     * until init runs again.
     */
    public static void reset() {
        blocks = null;
        firstVisiblePosition = UNKNOWN;
        selectedPosition = UNKNOWN;
    }

    public static int getBlocksCount() {
        return blocks == null ? NOT_FOUND : blocks.length;
    }

    public static int getSelectedPosition() {
        return selectedPosition;
    }

    public static int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    /**
     * The query aggregates with ifnull(min(rowid), -1), so it always yields exactly one row. That
     * row holds the sort-table rowid of the product whose id is stored under preference -1002, or
     * -1 when that product is not in the table.
     */
    private static int getFirstVisibleProductRowId() {
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(sqlFirstVisibleProductRowId)));
        cursor.moveToFirst();
        int rowId = cursor.getInt(0);
        cursor.close();
        return rowId;
    }

    /**
     * Works like getFirstVisibleProductRowId, but for the product id stored under preference
     * -1001.
     */
    private static int getSelectedProductRowId() {
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(sqlSelectedProductRowId)));
        cursor.moveToFirst();
        int rowId = cursor.getInt(0);
        cursor.close();
        return rowId;
    }

    /**
     * selection is pasted verbatim into the WHERE clause after the pricing condition, so it must
     * be empty or start with a connective such as AND. The row ids of the stored first-visible and
     * selected products are read before the query, and their positions are resolved while walking
     * the block starts.
     */
    public static void init(String selection) {
        final int firstRowId  = getFirstVisibleProductRowId();
        final int selectedRowId = getSelectedProductRowId();
        //a product without a stored row is NOT_FOUND, otherwise its position is calculated below
        firstVisiblePosition = firstRowId == -1 ? NOT_FOUND : UNKNOWN;
        selectedPosition = selectedRowId == -1 ? NOT_FOUND : UNKNOWN;

        String selectiveDistributionText = "";
        // The default "0" gives every row distributionNecessary 0, and "1" flags every row when
        // distribution is required without a selective query. In the selective case the flag comes
        // from the left-joined dn subquery, with 0 for products missing there.
        String sqlDistributionNecessaryExpression = "0";

        if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
            if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                sqlDistributionNecessaryExpression = "ifnull(dn.distributionNecessary!=0,0)";
                selectiveDistributionText = "LEFT JOIN ("
                        + OrderRecommendedParamHolder.getSelectiveDistributionQuery()
                        + ") dn ON pso.Product_id=dn.Productid ";
            }
            else {
                sqlDistributionNecessaryExpression = "1";
            }
        }
        String sqlLastSoldQuery = ProductCache.getLastSoldSubquery();
        // Fills each placeholder of sqlBlocks. The last-sold column is ls.ColorIDBits only when
        // ProductCache supplies the ls subquery; otherwise the constant 0 keeps the column list
        // valid.
        String query = sqlBlocks.replace("[pricingSubqueries]", Preferences.getObj().B_PRICING_ENABLED.get() ? sPRICING_SUBQUERIES : "")
                                .replace("[pricingCondition]", Preferences.getObj().B_PRICING_ENABLED.get() ? sPRICING_SHOW_PRODUCT_CONDITION_ENABLE : sPRICING_SHOW_PRODUCT_CONDITION_DISABLE)
                                .replace("[productFilter]", selection)
                                .replace("[distributionNecessaryQuery]", selectiveDistributionText)
                                .replace("[distributionNecessaryExpression]", sqlDistributionNecessaryExpression)
                                .replace("[lastSoldExpression]", sqlLastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                                .replace("[lastSoldQuery]", sqlLastSoldQuery == null ? "" : sqlLastSoldQuery);
        // Stays -1 when the query returns no rows; that value is then written under both stored
        // product keys below.
        int prodId = -1;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(query)));
        itemsCount = cursor.getCount();
        // Example: 450 rows give ceil(2.25) = 3 blocks. 0 rows give an empty array, so
        // getBlocksCount returns 0 rather than NOT_FOUND.
        int blocksCount = (int) Math.ceil((double) itemsCount / (double) ITEMS_PER_BLOCK);
        blocks = new int[blocksCount];
        if (blocksCount > 0) {
            int i = 0;
            cursor.moveToFirst();
            prodId = cursor.getInt(1);
            // Visits rows 0, 200, 400 and so on. The loop moves only while more than 200 rows
            // remain from the current position, so with 450 rows it stops at 400 after three
            // entries, matching blocksCount. Column 0 is the rowid, and rows arrive in ascending
            // rowid order.
            do {
                blocks[i++] = cursor.getInt(0);
                // Each unresolved position is retried at every block start until calculatePosition
                // returns a position or NOT_FOUND.
                if (firstVisiblePosition == UNKNOWN) {
                    firstVisiblePosition = calculatePosition(cursor, firstRowId);
                }
                if (selectedPosition == UNKNOWN) {
                    selectedPosition = calculatePosition(cursor, selectedRowId);
                }
            }  while ((cursor.getCount() - cursor.getPosition() > ITEMS_PER_BLOCK) && cursor.move(ITEMS_PER_BLOCK));
        }
        cursor.close();
        //if there is no selected product
        if(selectedPosition == UNKNOWN || selectedPosition == NOT_FOUND){
        	selectedPosition = 0;
        	firstVisiblePosition = 0;
        	
        	// set first product id as visible and selected in share preferences
        	SharedPrefsHlpr.putInt("FIRST_VISIBLE_PRODUCT_ID", prodId);
            SharedPrefsHlpr.putInt("CURRENT_SELECTED_PRODUCT_ID", prodId);
        }
        
        //if there is selected product, but no visible
        if(firstVisiblePosition == UNKNOWN || firstVisiblePosition == NOT_FOUND){
        	firstVisiblePosition = selectedPosition;
        	
        	SharedPrefsHlpr.putInt("FIRST_VISIBLE_PRODUCT_ID",
        			SharedPrefsHlpr.getInt("CURRENT_SELECTED_PRODUCT_ID", -1));
        }
    }

    /**
     * Callers pass a rowid in prodId, compared with column 0 while the cursor sits on a block
     * start. Rows are sorted by rowid, so a smaller target can only lie in the preceding block,
     * which is scanned. A larger or equal target is scanned forward only in the last block;
     * otherwise UNKNOWN is returned and the next block start retries. Example with 450 rows and
     * the target at row 250: starts 0 and 200 return UNKNOWN, and start 400 scans rows 200 to 399
     * and returns 250.
     */
    private static int calculatePosition(Cursor cursor, int prodId) {
        int savePosition = UNKNOWN;
        if (prodId < cursor.getInt(0)) {
            int pos = cursor.getPosition();
            // search up
            if (cursor.getPosition() >= ITEMS_PER_BLOCK) {
                if (cursor.move(-ITEMS_PER_BLOCK)) {
                    do {
                        if (prodId == cursor.getInt(0)) {
                            savePosition = cursor.getPosition();
                        }
                        cursor.move(1);
                    } while (savePosition == UNKNOWN && pos > cursor.getPosition());
                    // Moving the cursor back keeps init's 200-row steps aligned with block starts.
                    cursor.move(pos - cursor.getPosition());
                }
            }
            // Turns an unsuccessful search (UNKNOWN, -2) into NOT_FOUND (-1); a found position is
            // never negative and passes through unchanged.
            savePosition = Math.max(savePosition, NOT_FOUND);
        }
        // if search up was unsuccessful search down
        if (savePosition == UNKNOWN && cursor.getCount() <= cursor.getPosition() + ITEMS_PER_BLOCK) {
            int pos = cursor.getPosition();
            do {
                if (prodId == cursor.getInt(0)) {
                    savePosition = cursor.getPosition();
                }
            } while (savePosition == UNKNOWN && cursor.getPosition() < cursor.getCount() - 1 && cursor.move(1));
            cursor.move(pos - cursor.getPosition());
            savePosition = Math.max(savePosition, NOT_FOUND);
        }
        // in other cases position should be unknown
        return savePosition;
    }


    /**
     * Variant for OrderListState. It builds the same sort as the OrderListFilters overload, but
     * without the last-sold prefix or recommendation ordering, leaving those placeholders empty.
     */
    @Deprecated
    public static void populateSortOrder(OrderListState filters) {
        String sortOrder = "";
        if (!filters.productSortType.equals(eSortType.eOff)) {
            if (Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() == 1 && Preferences.getObj().B_LOCAL_PRODUCT_NAMES.get()) {
                if (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get()) {
                    sortOrder = "LocalProductName ";
                } else {
                    sortOrder = "LocalProductShortName ";
                }
            } else {
                if (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get()) {
                    sortOrder = "ProductName ";
                } else {
                    sortOrder = "ProductShortName ";
                }
            }
            // Each fragment ends with a comma because the template appends the SortOrder column as
            // the final sort key.
            sortOrder += filters.productSortType.getSqlOperator() + ",";
        }
        if (!filters.productCodeSortType.equals(eSortType.eOff)) {
            if (Preferences.getObj().B_SHOW_PRODUCT_CODE.get() && Preferences.getObj().B_LOCAL_PRODUCT_NAMES.get()) {
                sortOrder = "(length(LocalProductCode)=0)||LocalProductCode ";
            } else {
                sortOrder = "(length(ProductCode)=0)||ProductCode ";
            }
            sortOrder += filters.productCodeSortType.getSqlOperator() + ",";
        }
        String sqlUPLSortBySortorderQuery = "";
        String sqlUplSortBySortorderSubquery = ProductCache.getUPLSortBySortorderSubquery();
        if (sqlUplSortBySortorderSubquery != null && (ProductCache.hasUPLSortBySortOrder() || !filters.uplSortType.equals(eSortType.eOff))) {
            // Products without a sort-order value get Integer.MAX_VALUE, so they sort after every
            // product that has one.
            sortOrder += " ifnull(uplSortOrder, " + Integer.MAX_VALUE + "),";
            sqlUPLSortBySortorderQuery = "LEFT JOIN (" + sqlUplSortBySortorderSubquery + ") uso ON p.Product_Id=uso.Product_Id ";
        }

        String sqlUPLSortByPriorityQuery = "";
        String sqlUplSortByPrioritySubquery = ProductCache.getUPLSortByPrioritySubquery();
        if (sqlUplSortByPrioritySubquery != null) {
            // A missing priority counts as 255, placing such products after those with lower
            // priority values.
            sortOrder += " ifnull(uplPriority, 255),";
            sqlUPLSortByPriorityQuery = "LEFT JOIN (" + sqlUplSortByPrioritySubquery + ") usp ON p.Product_Id=usp.Product_Id ";
        }

        String sortOrderCommand = sqlProducsSortOrderInsert
                .replace("[sortOrder]", sortOrder)
                .replace("[uplSortBySortorderQuery]", sqlUPLSortBySortorderQuery)
                .replace("[uplSortByPriorityQuery]", sqlUPLSortByPriorityQuery)
                .replace("[lastSoldSortOrderQuery]", "")
                .replace("[optionalRecommendationForProductQuery]", "")
                .replace("[localProductsFilter]", Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0 ? LOCAL_CODING_FILTER : "");
        // Creates the table if needed, empties it and refills it in one block. init and the row-id
        // queries rely on rows taking rowids in this insertion order, so the rowid is the display
        // rank.
        DbBase.executeBlock(new SqlCommand(new String[]{sqlProducsSortOrderCreate, sqlProducsSortOrderClean, sortOrderCommand}));
    }

    /**
     * Builds the ORDER BY list from the filters and preferences, left-joins only the subqueries
     * whose sort keys are used, then rebuilds tmpProductsSortOrder. A null subquery from
     * ProductCache drops both its sort key and its join.
     */
    public static void populateSortOrder(OrderListFilters filters) {
        String sortOrder = "";
        String sqlLastSoldSortOrderQuery = "";
        String sqlLastSoldSortOrderSubquery = ProductCache.getLastSoldSortOrderSubquery();
        if(sqlLastSoldSortOrderSubquery != null) {
            // With a last-sold subquery present, products without a last-sold order get
            // Integer.MAX_VALUE and sort after those that have one.
            sortOrder += " ifnull(LastSoldSortOrder, "+ Integer.MAX_VALUE + "),";
            sqlLastSoldSortOrderQuery = "LEFT JOIN (" + sqlLastSoldSortOrderSubquery+")lastSold ON p.Product_Id=lastSold.Product_Id ";
        }
        if (!filters.getProductSortType().equals(eSortType.eOff)) {
            if (Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() == 1 && Preferences.getObj().B_LOCAL_PRODUCT_NAMES.get()) {
                if (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get()) {
                    sortOrder = "LocalProductName ";
                } else {
                    sortOrder = "LocalProductShortName ";
                }
            } else {
                if (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get()) {
                    sortOrder = "ProductName ";
                } else {
                    sortOrder = "ProductShortName ";
                }
            }
            sortOrder += filters.getProductSortType().getSqlOperator() + ",";
        }
        if (!filters.getProductCodeSortType().equals(eSortType.eOff)) {
            if (Preferences.getObj().B_SHOW_PRODUCT_CODE.get() && Preferences.getObj().B_LOCAL_PRODUCT_NAMES.get()) {
                sortOrder = "(length(LocalProductCode)=0)||LocalProductCode ";
            } else {
                sortOrder = "(length(ProductCode)=0)||ProductCode ";
            }
            sortOrder += filters.getProductCodeSortType().getSqlOperator() + ",";
        }
        String sqlUPLSortBySortorderQuery = "";
        String sqlUplSortBySortorderSubquery = ProductCache.getUPLSortBySortorderSubquery();
        if (sqlUplSortBySortorderSubquery != null && (ProductCache.hasUPLSortBySortOrder() || !filters.getUplSortType().equals(eSortType.eOff))) {
            sortOrder += " ifnull(uplSortOrder, " + Integer.MAX_VALUE + "),";
            sqlUPLSortBySortorderQuery = "LEFT JOIN (" + sqlUplSortBySortorderSubquery + ") uso ON p.Product_Id=uso.Product_Id ";
        }

        String sqlUPLSortByPriorityQuery = "";
        String sqlUplSortByPrioritySubquery = ProductCache.getUPLSortByPrioritySubquery();
        if (sqlUplSortByPrioritySubquery != null) {
            sortOrder += " ifnull(uplPriority, 255),";
            sqlUPLSortByPriorityQuery = "LEFT JOIN (" + sqlUplSortByPrioritySubquery + ") usp ON p.Product_Id=usp.Product_Id ";
        }

        String sqlRecommendationForProductQuery = "";
        if (filters.getRecommededOrderSortType() == eSortType.eDesc) {
            // Recommendation ordering is used only for a descending sort type; products without a
            // recommended quantity count as 0 and sort last.
            sortOrder += " ifnull(rec.Qty, 0) DESC, ";
            sqlRecommendationForProductQuery = OrderRecommendedEngine.getOptionalRecommendationForProduct();
        }
        String sortOrderCommand = sqlProducsSortOrderInsert
                .replace("[sortOrder]", sortOrder)
                .replace("[uplSortBySortorderQuery]", sqlUPLSortBySortorderQuery)
                .replace("[uplSortByPriorityQuery]", sqlUPLSortByPriorityQuery)
                .replace("[lastSoldSortOrderQuery]", sqlLastSoldSortOrderQuery)
                .replace("[optionalRecommendationForProductQuery]", sqlRecommendationForProductQuery)
                .replace("[localProductsFilter]", Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0 ? LOCAL_CODING_FILTER : "");
        DbBase.executeBlock(new SqlCommand(new String[]{sqlProducsSortOrderCreate, sqlProducsSortOrderClean, sortOrderCommand}));
    }


    /**
     * currentBlockPos must be NOT_FOUND or an index from 0 to getBlocksCount()-1. The result is
     * AND pso.rowid>= followed by that block's first rowid, or an empty string for NOT_FOUND or
     * when there are no blocks. getBlocksCount returns -1 while blocks is null, so the array is
     * not read then.
     */
    public static String getWhereCols(int currentBlockPos) {
        return currentBlockPos != NOT_FOUND && getBlocksCount() > 0 ? "AND pso.rowid>=" + blocks[currentBlockPos] : "";
    }

    /**
     * Counts every row of the last init query, not just the rows of one block.
     */
    public static int getProductsCount() {
        return itemsCount;
    }
	
    /**
     * Built once when the class loads, with the alias p that sqlBlocks uses for tblProducts.
     */
    private static final String sPRICING_SUBQUERIES = DbPricingJoinStatic.QUERY.getJoinPricing("p");

    private static final String sqlProducsSortOrderCreate = "CREATE TABLE IF NOT EXISTS tmpProductsSortOrder(Product_Id int NOT NULL primary key)";
    private static final String sqlProducsSortOrderDrop = "DROP TABLE IF EXISTS tmpProductsSortOrder";
    /**
     * Selects products with a non-zero price in the price list for the pay form of the order
     * header whose Edit matches preference -1000. populateSortOrder replaces the bracketed
     * placeholders, and the product's SortOrder column is the last ORDER BY key.
     */
    private static final String sqlProducsSortOrderInsert = "INSERT INTO tmpProductsSortOrder " +
            "SELECT p.Product_Id Product_Id " +
            "FROM tblProducts p, tblPriceList l, (SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)) pf " +
            "[uplSortBySortorderQuery]" +
            "[uplSortByPriorityQuery]" +
            "[lastSoldSortOrderQuery] " +
            "[optionalRecommendationForProductQuery] " +
            "WHERE l.Payform_Id=pf.Payform_Id AND l.Product_id=p.Product_id AND l.Price!=0 " +
            "[localProductsFilter]" +
            "ORDER BY [sortOrder] SortOrder";
    private static final String sqlProducsSortOrderClean = "DELETE FROM tmpProductsSortOrder";
    private static final String LOCAL_CODING_FILTER = "AND p.localProductCode IS NOT NULL ";
    /**
     * Both row-id queries return -1 through ifnull when the stored product id has no row in the
     * sort table.
     */
    private static final String sqlFirstVisibleProductRowId = "SELECT " +
            "ifnull(min(rowid), -1) " +
            "FROM tmpProductsSortOrder " +
            "WHERE Product_Id=(SELECT PrefValue " +
            "FROM tblPreferences " +
            "WHERE Pref_Id=-1002)";

    private static final String sqlSelectedProductRowId = "SELECT " +
            "ifnull(min(rowid), -1) " +
            "FROM tmpProductsSortOrder " +
            "WHERE Product_Id=(SELECT PrefValue " +
            "FROM tblPreferences " +
            "WHERE Pref_Id=-1001)";

    /**
     * init reads only column 0, the sort-table rowid, and column 1, the product id. Ordering by
     * pso.rowid keeps the display order. The oi subquery ties each row to the order header whose
     * Edit matches preference -1000 on an outlet card with Edit=1, so the order, distribution and
     * stock joins can match.
     */
    private static final String sqlBlocks = "SELECT " +
            "pso.rowid, " +
            "pso.Product_Id, " +
            "[distributionNecessaryExpression] distributionNecessary, " +
            "[lastSoldExpression] LastSold " +
            "FROM " +
            "tmpProductsSortOrder pso, " +
            "tblProducts p, " +
            "(SELECT h.OlCard_id, h.OrderNo, h.W_Id, h.IsReturn, c.Ol_id " +
                "FROM tblOutletOrderH h, tblOutletCardH c " +
                "WHERE c.Edit=1 AND h.OlCard_id=c.OlCard_id AND h.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)) oi " +
            "LEFT JOIN tblOutletOrderD o ON o.OrderNo=oi.OrderNo AND o.Product_Id=pso.Product_id AND o.Edit=1 " +
            "LEFT JOIN tblOutletDistribution d ON d.OlCard_id=oi.OlCard_id AND p.Product_Id=d.Product_Id AND d.Edit=1 " +
            "LEFT JOIN tblProductStocks s ON s.W_Id=oi.W_id AND s.Product_Id=pso.Product_Id " +
            "[distributionNecessaryQuery] " +
            "[pricingSubqueries] " +
            "[lastSoldQuery] " +
            "WHERE pso.Product_Id=p.Product_Id [pricingCondition] " +
            "[productFilter] " +
            "ORDER BY pso.rowid";

    /**
     * Without pricing, products with a non-zero IsBonuse flag are hidden.
     */
    private static final String sPRICING_SHOW_PRODUCT_CONDITION_DISABLE =
            " AND p.IsBonuse = 0 ";
    /**
     * With pricing, a return order hides bonus products and products whose HLCode appears in a
     * contract template for a zone linked to the outlet. Every product shown must also have a
     * non-zero ordered quantity in o or a non-zero result from the promo bonus clause.
     */
    private static final String sPRICING_SHOW_PRODUCT_CONDITION_ENABLE =
            " AND NOT ( oi.IsReturn " +
                    "AND (" +
                        "p.IsBonuse " +
                        "OR EXISTS(" +
                            "SELECT 1 " +
                                "FROM tblOutletAltClassificationLinks l, " +
                                    "tblPRContractZone z, " +
                                    "tblPRContractTemplate t " +
                                "WHERE " +
                                    "l.Ol_id=oi.Ol_id AND " +
                                    "l.OAType_id=z.OAType_id AND " +
                                    "z.prctId=t.prctId AND " +
                                    "t.HLCode=p.HLCode" +
                                ")" +
                    ")" +
            ") " +
            "AND (" +
                " ifnull(o.Product_QTY,0) <> 0 " +
                "OR (" + DbPricingJoinStatic.QUERY.getPricingShowPromoBonusClause("p", "o") + ") <> 0 " +
            ")";
}
