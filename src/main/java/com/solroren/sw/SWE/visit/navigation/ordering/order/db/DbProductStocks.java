/*
 * Keeps the tblProductStocks warehouse stock table in step with outlet orders by filling SQL
 * templates through string replacement and running them with MainDbProvider. Quantities go back
 * into stock when an order is deleted, when its editing is cancelled or when products with no
 * price are dropped, and they are adjusted per product while a line is edited. The order queries
 * only touch warehouses whose StockAccounting is nonzero. Return lines of POSM products with a
 * write-off reason are kept out of van warehouse stock, so changing a return reason runs
 * getCorrectionStock and updateIfNeeded in an order that matches the stored reason.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbReturnReason;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;

public class DbProductStocks {
    /**
     * For each line of the order being edited whose product has no nonzero price in the pay form,
     * adds the line quantity back to Stock. REPLACE rewrites the whole row, so the other columns
     * are copied from the existing row. Lines with no stock row are dropped by the inner join.
     */
    private static final String sUPDATE_REDUCED_PRODUCT_LIST_QUERY =
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Required, Inistock, StartingStock, Stock)" +
                    " SELECT s.W_Id, s.Product_Id, s.Required, s.Inistock, s.StartingStock, s.Stock+od.Product_Qty" +
                    " FROM tblOutletOrderH oh, tblOutletOrderD od, tblProductStocks s" +
                    " WHERE oh.OrderNo=[orderNo] AND oh.Edit=1" +
                    " AND od.OrderNo=oh.OrderNo AND od.Edit=1" +
                    " AND s.W_Id=oh.W_Id AND s.Product_Id=od.Product_Id" +
                    " AND oh.W_Id IN (SELECT W_Id FROM tblWarehouses WHERE StockAccounting<>0)" +
                    " AND od.Product_Id NOT IN (SELECT Product_Id FROM tblPriceList WHERE Payform_Id=[payformId] AND Price<>0)";

    /**
     * Stock becomes the current value plus prevQty (negated for a return order) minus enteredQty,
     * and the LEFT JOIN gives 0 when no row exists yet. For stock 10, prevQty 2 and enteredQty 5
     * this gives 7 for a sale and 3 for a return. The placeholders sit in parentheses so negative
     * values such as -5.0 stay valid SQL. The row is skipped for a return in a van warehouse when
     * van accounting is on and the product is POSM with a write-off reason, read from the stored
     * detail line.
     */
    private static final String sUPDATE_IF_NEEDED_QUERY =
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Required, Inistock, StartingStock, Stock)" +
                    " SELECT w.W_Id, [productId], ifnull(s.Required,0), ifnull(s.Inistock,0), s.StartingStock," +
                    "ifnull(s.Stock, 0.0) + CASE WHEN oh.IsReturn THEN -([prevQty]) ELSE ([prevQty]) END - ([enteredQty])" +
                    " FROM tblOutletOrderH oh, tblWarehouses w LEFT JOIN tblProductStocks s ON w.W_Id=s.W_Id" +
                    " AND s.Product_Id=[productId]" +
                    " WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 AND oh.W_id=w.W_id" +
                    " AND w.StockAccounting<>0 AND (NOT oh.IsReturn OR NOT w.VAN" +
                    " OR [vanStockAccounting] = 0" +
                    " OR NOT (SELECT p.IsPosm AND ifnull(rrp.IsWriteOff, 0) writeOff FROM tblOutletOrderD od" +
                    " INNER JOIN tblProducts p ON p.Product_Id = [productId] LEFT JOIN tblReasonOfReturningProduct rrp ON od.ReturnReasonId = rrp.ReasonId" +
                    " WHERE od.OrderNo = [orderNo] AND od.Product_Id = [productId] AND od.Edit > 0" +
                    " ))";

    private static final String sINSERT_PRODUCTSTOCK_ITEM_QUERY =
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock)" +
                    " VALUES('[warehouseId]', [productId], [stock])";

    /**
     * Adds back the quantities of a saved order (header and lines with Edit 0) and sets SyncStatus
     * to 1 on each row it rewrites.
     */
    private static final String sDELETE_STOCK_EXISTING_ORDER_QUERY =
            "REPLACE INTO tblProductStocks (W_Id,Product_Id,Required,Inistock,StartingStock,Stock,SyncStatus)" +
                    " SELECT s.W_Id,s.Product_Id, s.Required,s.Inistock,s.StartingStock,(s.Stock+od.Product_Qty)Stock,1" +
                    " FROM tblOutletOrderH oh,tblOutletOrderD od,tblProductStocks s" +
                    " WHERE oh.OrderNo = [orderNo]" +
                    " AND od.Edit = 0" +
                    " AND oh.Edit = 0" +
                    " AND od.OrderNo=oh.OrderNo AND s.Product_Id=od.Product_Id" +
                    " AND s.W_Id=oh.W_Id AND oh.W_Id IN (SELECT W_Id FROM tblWarehouses WHERE StockAccounting<>0)";

    /**
     * Recomputes stock for one order, or for every order in edit when orderNo is -1. The first
     * branch adds each matching stock row once, because DISTINCT folds repeats across lines. The
     * second branch adds +qty for edited lines and -qty for saved lines (Edit 0) and skips POSM
     * write-off returns in van warehouses. For stock 7, an edited line of 5 and a saved line of 3
     * the sum is 9. max() keeps the real Required, Inistock and StartingStock, because the second
     * branch gives null.
     */
    private static final String sCANCEL_EDIT_ORDER_RECALCULATE_STOCKS_QUERY =
            "REPLACE into tblProductStocks(W_Id, Product_Id, Stock, Required, Inistock, StartingStock, SyncStatus) " +
                    "SELECT w_id, product_id, sum(stock), max(Required), max(Inistock), max(StartingStock), 1 " +
                    "FROM (" +
                    "SELECT distinct s.w_id, s.product_id, s.stock, s.Required, s.Inistock, s.StartingStock " +
                    "FROM tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d, tblProductStocks s " +
                    "WHERE ([orderNo]=-1 OR h.orderNo=[orderNo]) AND h.edit<>0 AND h.w_id=w.w_id AND w.stockAccounting!=0 AND h.orderNo=d.orderNo AND h.w_id=s.w_id AND d.product_id=s.product_id " +
                    "UNION ALL " +
                    "SELECT h.w_id, d.product_id, CASE WHEN d.edit=0 THEN -(d.product_qty) ELSE (d.product_qty) END, null, null, null " +
                    "FROM tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d, tblProducts p LEFT JOIN tblReasonOfReturningProduct rrp ON d.ReturnReasonId = rrp.ReasonId " +
                    "WHERE ([orderNo]=-1 OR h.orderNo=[orderNo]) AND h.edit<>0 AND h.w_id=w.w_id AND w.stockAccounting!=0 AND h.orderNo=d.orderNo" +
                    " AND d.Product_Id = p.Product_Id AND (NOT h.IsReturn OR NOT w.VAN OR NOT p.IsPosm OR NOT ifnull(rrp.IsWriteOff, 0))) x " +
                    "GROUP BY w_id, product_id";

    /**
     * Reason id 0 is added with IsWriteOff 0 so that a line with no return reason still resolves.
     * The result is 1 when a POSM product moves to a write-off reason, -1 when it moves away from
     * one, and 0 when the flag is unchanged or the product is not POSM.
     */
    private static final String sGET_STOCK_WRITE_OFF_CORRECTION =
            "WITH reasons AS (" +
                    " SELECT 0 ReasonId, 0 IsWriteOff" +
                    " UNION ALL " +
                    "SELECT ReasonId, IsWriteOff FROM tblReasonOfReturningProduct" +
                    " )," +
                    " oldValue AS ( SELECT IsWriteOff FROM reasons WHERE ReasonId = [OldReasonId] )," +
                    " newValue AS ( SELECT IsWriteOff FROM reasons WHERE ReasonId = [NewReasonId] )," +
                    " isPosm AS (SELECT IsPosm FROM tblProducts p WHERE Product_Id = [productId])" +
                    " SELECT (n.IsWriteOff - o.IsWriteOff) * isPosm.IsPosm correction" +
                    " FROM oldValue o, newValue n, isPosm";

    /**
     * With van stock accounting on, the order of steps matters, because updateIfNeeded only
     * changes a van return line while its stored reason is not a write-off. For correction 1 on a
     * return, stock drops by qty (prevQty qty, entered 0) before the write-off reason is saved.
     * For -1 the new reason is saved first, and then an entered value of -qty adds qty back.
     * Swapping either order would make the filter skip the row.
     */
    public static void correctStocksSaveReturnReason(long orderNo,
                                                     int productId,
                                                     int prevReturnReasonId,
                                                     int newReturnReasonId,
                                                     double qty) {
        if (UserPrefs.getObj().VAN_STOCK_ACCOUNTING.get()) {
            int correction = getCorrectionStock(prevReturnReasonId, newReturnReasonId, productId);
            if (correction == 1) {
                DbProductStocks.updateIfNeeded(orderNo, productId, qty, 0);
                DbReturnReason.saveReturnReason(orderNo, productId, newReturnReasonId);
            } else if (correction == -1) {
                DbReturnReason.saveReturnReason(orderNo, productId, newReturnReasonId);
                DbProductStocks.updateIfNeeded(orderNo, productId, 0, -qty);
            } else {
                DbReturnReason.saveReturnReason(orderNo, productId, newReturnReasonId);
            }
        } else {
            DbReturnReason.saveReturnReason(orderNo, productId, newReturnReasonId);
        }
        DbOrdering.markChangedOrder(orderNo);
    }


    /**
     * Fills the write-off correction template with both reason ids and the product and reads the
     * single result through queryForInt.
     */
    public static int getCorrectionStock(int prevReturnReasonId, int newReturnReasonId, int productId) {
        Log.d("DbProductStocks", "getCorrectionStock prevReturnReasonId = " + prevReturnReasonId + ", newReturnReasonId = " + newReturnReasonId);
        String query = sGET_STOCK_WRITE_OFF_CORRECTION
                .replace("[OldReasonId]", String.valueOf(prevReturnReasonId))
                .replace("[NewReasonId]", String.valueOf(newReturnReasonId))
                .replace("[productId]", String.valueOf(productId));
        return MainDbProvider.queryForInt(query);
    }

    /**
     * Fixing the stock file for warehouses after the sale has been cancelled
     *
     * @param orderNo - order number
     */
    public static void updateStockCancellingOrder(long orderNo) {
        String query = sCANCEL_EDIT_ORDER_RECALCULATE_STOCKS_QUERY.replace("[orderNo]", String.valueOf(orderNo));
        MainDbProvider.execSQL(query);
    }

    /**
     * Builds the same statement as updateStockCancellingOrder but returns it in a one-element list
     * without running it, so the caller decides when it runs.
     */
    public static ArrayList<String> updateStockCancellingOrderQueries(long orderNo) {
        ArrayList<String> requests = new ArrayList<>();
        String query = sCANCEL_EDIT_ORDER_RECALCULATE_STOCKS_QUERY.replace("[orderNo]", String.valueOf(orderNo));
        requests.add(query);

        return requests;
    }


    /**
     * Fix stock for deleting order in case it has been already saved
     *
     * @param orderNo - order number
     */
    public static void updateStockDeleteExistingOrder(long orderNo) {
        MainDbProvider.execSQL(sDELETE_STOCK_EXISTING_ORDER_QUERY.replace("[orderNo]", String.valueOf(orderNo)));
    }

    /**
     * Returns to stock the quantities of ordered products that have no price in the given pay form
     */
    public static void updateReducedProductList(long orderNo, int payformId) {
        String query = sUPDATE_REDUCED_PRODUCT_LIST_QUERY
                .replace("[orderNo]", String.valueOf(orderNo))
                .replace("[payformId]", String.valueOf(payformId));
        MainDbProvider.execSQL(query);
    }

    /**
     * Store actual stock in products file or decrease it if order quantity changed
     */
    public static void updateIfNeeded(long orderNo, int productId, double prevQty, double enteredQty) {
        // The preference goes into the SQL as 1 or 0, and with 0 the POSM write-off filter never
        // excludes a row.
        boolean vanStockAccounting = UserPrefs.getObj().VAN_STOCK_ACCOUNTING.get();
        MainDbProvider.execSQL(sUPDATE_IF_NEEDED_QUERY.replace("[productId]", Integer.toString(productId))
                .replace("[prevQty]", Double.toString(prevQty))
                .replace("[enteredQty]", Double.toString(enteredQty))
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[vanStockAccounting]", Integer.toString(vanStockAccounting ? 1 : 0)));
    }

    /**
     * REPLACE stores only warehouse, product and stock, so Required, Inistock and StartingStock
     * from a replaced row are not carried over.
     */
    public static void insertProductStock(double stock, int productId, String warehouseId) {
        // quotes are doubled so the id stays inside its SQL string literal
        String sql = sINSERT_PRODUCTSTOCK_ITEM_QUERY
                .replace("[warehouseId]", warehouseId.replace("'", "''"))
                .replace("[productId]", String.valueOf(productId))
                .replace("[stock]", String.valueOf(stock));
        MainDbProvider.execSQL(sql);
    }
}
