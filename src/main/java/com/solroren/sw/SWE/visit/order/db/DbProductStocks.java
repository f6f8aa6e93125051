/*
 * Keeps tblProductStocks in step with order edits through SQL templates. Bracketed placeholders
 * are substituted with String.replace, and the result runs through DbBase.execute. Every query
 * except insertProductStock touches only warehouses whose StockAccounting is non-zero. The update
 * methods recompute Stock from order lines in tblOutletOrderH and tblOutletOrderD.
 */
package com.solroren.sw.SWE.visit.order.db;

import com.solroren.sw.core.db.collection.DbBase;

import java.util.ArrayList;

import ra.dbengine.SqlCommand;

public class DbProductStocks {

    /**
     * The LEFT JOIN keeps the warehouse row when no stock row exists yet, so Required and Inistock
     * fall back to 0 instead of being lost. No row is written when the warehouse does not account
     * stock.
     */
    private static final String sUPDATE_IF_NEEDED_QUERY =
            "REPLACE INTO tblProductStocks (W_Id,Product_Id,Stock,Required,Inistock)" +
                    " SELECT w.W_Id, [productId], [newStockValue], IFNULL(s.Required,0), IFNULL(s.Inistock,0)" +
                    " FROM tblWarehouses w" +
                    " LEFT JOIN tblProductStocks s" +
                    " ON w.W_Id=s.W_Id AND s.Product_Id=[productId]" +
                    " WHERE w.StockAccounting<>0 AND w.W_Id='[warehouseId]'";

    /**
     * Adds each saved (Edit = 0) line's quantity back to stock for the order's warehouse and sets
     * SyncStatus to 1. For example, stock 7 plus a line of 3 gives 10.
     */
    private static final String sDELETE_STOCK_EXISTING_ORDER_QUERY =
            "REPLACE INTO tblProductStocks (W_Id,Product_Id,Required,Inistock,Stock,SyncStatus)" +
                    "SELECT s.W_Id,s.Product_Id,s.Required,s.Inistock,(s.Stock+od.Product_Qty)Stock,1 FROM " +
                    "tblOutletOrderH oh,tblOutletOrderD od,tblProductStocks s WHERE oh.OrderNo = [orderNo]" +
                    " AND od.Edit = 0 AND oh.Edit = 0 AND od.OrderNo=oh.OrderNo AND s.Product_Id=od.Product_Id AND s.W_Id=oh.W_Id" +
                    " AND oh.W_Id IN (SELECT W_Id FROM tblWarehouses WHERE StockAccounting<>0)";

    /**
     * Only Stock is given here, so an existing row's Required and Inistock are not carried into
     * the replacing row.
     */
    private static final String sINSERT_PRODUCTSTOCK_ITEM_QUERY =
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock) VALUES('[warehouseId]', [productId], [stock])";

    /**
     * For an order being edited, returns the quantity of edited lines to stock when the product
     * has no non-zero price in the given pay form.
     */
    private static final String sUPDATE_REDUCED_PRODUCT_LIST_QUERY =
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Required, Inistock, Stock)" +
                    " SELECT s.W_Id, s.Product_Id, s.Required, s.Inistock, s.Stock+od.Product_Qty" +
                    " FROM tblOutletOrderH oh," +
                    " tblOutletOrderD od," +
                    " tblProductStocks s" +
                    " WHERE oh.OrderNo=[orderNo] AND oh.Edit=1" +
                    " AND od.OrderNo=oh.OrderNo AND od.Edit=1" +
                    " AND s.W_Id=oh.W_Id AND s.Product_Id=od.Product_Id" +
                    " AND oh.W_Id IN" +
                    " (SELECT W_Id FROM tblWarehouses WHERE StockAccounting<>0)" +
                    " AND od.Product_Id NOT IN (SELECT Product_Id FROM tblPriceList WHERE Payform_Id=[payformId] AND Price<>0)";

    // For calculate in stock value by warehouse and product
    private static final String sCANCEL_EDIT_ORDER_RECALCULATE_STOCKS_QUERY =
            "REPLACE into tblProductStocks(W_Id, Product_Id, Stock, Required, Inistock, SyncStatus) " +
                    "SELECT w_id," +
                    " product_id," +
                    " sum(stock)," +
                    " max(Required)," +
                    " max(Inistock), 1" +
                    " FROM" +
                    " (SELECT distinct s.w_id," +
                    " s.product_id," +
                    " s.stock," +
                    " s.Required," +
                    " s.Inistock" +
                    " FROM tblOutletOrderH h," +
                    " tblWarehouses w," +
                    " tblOutletOrderD d," +
                    " tblProductStocks s" +
                    " WHERE" +
                    " ([orderNo]=-1 OR h.orderNo=[orderNo]) " +
                    "AND h.edit<>0 " +
                    "AND h.w_id=w.w_id " +
                    "AND w.stockAccounting!=0 " +
                    "AND h.orderNo=d.orderNo " +
                    "AND h.w_id=s.w_id " +
                    "AND d.product_id=s.product_id " +
                    "UNION ALL " +
                    "SELECT h.w_id, " +
                    "d.product_id, " +
                    "CASE " +
                    "WHEN d.edit=0 THEN -(d.product_qty) " +
                    "ELSE (d.product_qty) " +
                    "END, " +
                    "null, " +
                    "null " +
                    "FROM " +
                    "tblOutletOrderH h, " +
                    "tblWarehouses w, " +
                    "tblOutletOrderD d " +
                    "WHERE " +
                    "([orderNo]=-1 OR h.orderNo=[orderNo]) " +
                    "AND h.edit<>0 AND h.w_id=w.w_id " +
                    "AND w.stockAccounting!=0 " +
                    "AND h.orderNo=d.orderNo ) x " +
                    "GROUP BY w_id, product_id";

    /**
     * Single quotes in the warehouse id are doubled because the id sits inside a quoted literal in
     * the SQL.
     */
    public static void insertProductStock(double stock, int product_id, String warehouse_id) {
        SqlCommand sqlCommand = new SqlCommand(sINSERT_PRODUCTSTOCK_ITEM_QUERY
                .replace("[warehouseId]", warehouse_id.replace("'", "''"))
                .replace("[productId]", String.valueOf(product_id))
                .replace("[stock]", String.valueOf(stock))
        );
        DbBase.execute(sqlCommand);

    }

    /**
     * Passing orderNo -1 recalculates every order being edited. The inner UNION ALL gives each
     * existing stock row once, because DISTINCT removes repeats across order lines. It then adds a
     * delta per order line: minus the quantity for lines with edit = 0 and plus it otherwise. SUM
     * per warehouse and product combines them; for example, stock 10 with an edit = 0 line of 3
     * and an edited line of 5 gives 10 - 3 + 5 = 12. MAX ignores the nulls from the delta branch.
     * A product with no stock row gets only the deltas, with null Required and Inistock.
     */
    public static ArrayList<String> updateStockCancellingOrderQueries(long orderNo) {
        ArrayList<String> queries = new ArrayList<>();

        String SQL = sCANCEL_EDIT_ORDER_RECALCULATE_STOCKS_QUERY
                .replace("[orderNo]", String.valueOf(orderNo));
        queries.add(SQL);


        return queries;
    }

    /**
     * Runs the same recalculation that updateStockCancellingOrderQueries returns.
     */
    public static void updateStockCancellingOrder(long orderNo) {
        String sql = sCANCEL_EDIT_ORDER_RECALCULATE_STOCKS_QUERY
                .replace("[orderNo]", String.valueOf(orderNo));

        DbBase.execute(new SqlCommand(sql));
    }

    /**
     * Returns the saved lines of the order to stock, as in the query above.
     */
    public static void updateStockDeleteExistingOrder(long orderNo) {
        String SQL = sDELETE_STOCK_EXISTING_ORDER_QUERY
                .replace("[orderNo]", String.valueOf(orderNo));
        DbBase.execute(new SqlCommand(SQL));

    }

    /**
     * The product id is substituted both into the selected values and into the join condition.
     */
    public static void updateIfNeeded(double newStockValue, int productId, String warehouseId) {
        SqlCommand sqlCommand = new SqlCommand(sUPDATE_IF_NEEDED_QUERY
                .replace("[productId]", String.valueOf(productId))
                .replace("[newStockValue]", String.valueOf(newStockValue))
                .replace("[warehouseId]", warehouseId.replace("'", "''"))
        );
        DbBase.execute(sqlCommand);
    }

    /**
     * OrderId fills [orderNo] in the query.
     */
    public static void updateReducedProductList(long OrderId, int payFormId) {
        String SQL = sUPDATE_REDUCED_PRODUCT_LIST_QUERY
                .replace("[orderNo]", String.valueOf(OrderId))
                .replace("[payformId]", String.valueOf(payFormId));

        DbBase.execute(new SqlCommand(SQL));
    }
}
