/*
 * Keeps recommended order quantities in a working copy, tblOutletRecommendData_E, while orders are
 * being edited, and merges them back into tblOutletRecommendData on save. init fills the copy from
 * rows whose order header has Edit <> 0, and setProductQty writes into it. save, or the returned
 * save queries, merge the copy back and empty it; cancel empties it without merging. Each method
 * that executes directly fires Notifier events for the tables it touched.
 */
package com.solroren.sw.SWE.biz.ordering;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

import java.util.ArrayList;
import java.util.Collections;

public class OutletRecommendWorksetOperations {
    /**
     * Refills the working copy from scratch: it clears the copy, then copies every stored row
     * whose order header is in edit.
     */
    private final static String[] sINIT_WS_QUERIES =
            new String[] {
                    "DELETE FROM tblOutletRecommendData_E",
                    "INSERT INTO tblOutletRecommendData_E (OlCard_id, OrderNo, Product_id, Recommend_qty, Dlm) "
                        + "SELECT r.OlCard_id, r.OrderNo, r.Product_id, r.Recommend_qty, r.Dlm "
                        + "FROM tblOutletOrderH o, tblOutletRecommendData r "
                        + "WHERE o.Edit <> 0 AND o.OrderNo=r.OrderNo"
            };

    /**
     * Runs in this order. First it drops stored rows for every card and order pair present in the
     * working copy, plus rows whose card no longer exists. Then it copies the working rows back,
     * keeping the order number only when that header is saved (Edit = 0) and writing 0 otherwise.
     * Finally it empties the working copy.
     */
    private final static String[] sSAVE_WS_QUERIES =
            new String[] {
                    "DELETE FROM tblOutletRecommendData "
                        + "WHERE EXISTS(SELECT 1 "
                        + "FROM tblOutletRecommendData_E "
                        + "WHERE OlCard_id=tblOutletRecommendData.OlCard_id AND OrderNo=tblOutletRecommendData.OrderNo) "
                        + "OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE OlCard_id=tblOutletRecommendData.OlCard_id)",
                    "REPLACE INTO tblOutletRecommendData (OlCard_id, OrderNo, Product_id, Recommend_qty, Dlm) "
                            + "SELECT r.OlCard_id, ifnull(o.OrderNo,0), r.Product_id, r.Recommend_qty, r.Dlm "
                            + "FROM tblOutletRecommendData_E r "
                            + "LEFT JOIN tblOutletOrderH o ON o.OrderNo=r.OrderNo AND o.Edit=0 "
                            + "WHERE EXISTS(SELECT 1 FROM tblOutletCardH WHERE OlCard_id=r.OlCard_id) [additionalCondition]",
                    "DELETE FROM tblOutletRecommendData_E"
            };

    /**
     * Takes the card id and order number from the edited header, so an order number that has no
     * header in edit inserts nothing. Dlm is stamped with the local Julian day.
     */
    private final static String sSET_ITEM_QUERY =
        "REPLACE INTO tblOutletRecommendData_E (OlCard_id, OrderNo, Product_id, Recommend_qty, Dlm) "
            + "SELECT "
            + "OlCard_id, "
            + "OrderNo, "
            + "[productId], "
            + "[recommendQty], "
            + "julianday('now','localtime') "
            + "FROM tblOutletOrderH o "
            + "WHERE o.OrderNo=[orderNo] AND o.Edit <> 0 ";

    private static final String sCANCEL_WS_QUERY =
            "DELETE FROM tblOutletRecommendData_E";

    /**
     * Rewrites each row of the order with OrderNo 0, taking quantity and Dlm from an existing
     * order-0 row for the same card and product only when that row is newer. It then deletes the
     * order's own rows.
     */
    private static final String[] sDELETE_ORDER_BINDING_QUERIES =
        new String[] {
            "REPLACE INTO tblOutletRecommendData (OlCard_id, OrderNo, Product_id, Recommend_qty, Dlm) "
                    + "SELECT r.OlCard_id,0,r.Product_id,ifnull(z.Recommend_qty,r.Recommend_qty),ifnull(z.Dlm,r.Dlm) "
                    + "FROM tblOutletRecommendData r "
                    + "LEFT JOIN tblOutletRecommendData z ON z.OlCard_id=r.OlCard_id AND z.OrderNo=0 AND z.Product_id=r.Product_id AND z.Dlm>r.Dlm "
                    + "WHERE r.OrderNo=[orderNo]",
            "DELETE FROM tblOutletRecommendData "
                    + "WHERE OrderNo=[orderNo]"
        };

    private OutletRecommendWorksetOperations() {
    }

    public static void init() {
        MainDbProvider.execBlock(sINIT_WS_QUERIES);
        Notifier.tblOutletRecommendData_E.fireEvent();
    }

    /**
     * An empty [additionalCondition] gives the unconditional merge.
     */
    public static ArrayList<String> getSaveQueries() {
        ArrayList<String> queries = new ArrayList<>();
        for (String query : sSAVE_WS_QUERIES) {
            query = query.replace("[additionalCondition]", "");
            queries.add(query);
        }
        return queries;
    }

    public static void save() {
        MainDbProvider.execBlock(getSaveQueries().toArray(new String[0]));
        Notifier.tblOutletRecommendData_E.fireEvent();
    }

    /**
     * Only rows whose saved order has a printed tax form or a payment are copied back. Rows with
     * no matching saved order leave o null, fail both tests and are dropped.
     */
    public static ArrayList<String> getCancelVisitSaveQueries(){
        ArrayList<String> queries = new ArrayList<>();
        for (String query : sSAVE_WS_QUERIES) {
            query = query.replace("[additionalCondition]", "AND (o.IsTaxFormPrinted = 1 OR EXISTS(SELECT 1 FROM tblOrderPayments WHERE OrderNo = o.OrderNo))" );
            queries.add(query);
        }
        return queries;
    }

    public static void cancel() {
        MainDbProvider.execSQL(sCANCEL_WS_QUERY);
        Notifier.tblOutletRecommendData_E.fireEvent();
    }

    public static ArrayList<String> getCancelQueries() {
        ArrayList<String> queries = new ArrayList<>();
        Collections.addAll(queries, sCANCEL_WS_QUERY);
        return queries;
    }

    /**
     * Events for both tables fire after each of the two queries, so listeners are notified twice.
     */
    public static void deleteOrderBinding(long orderNo) {
        for (String query : sDELETE_ORDER_BINDING_QUERIES) {
            query = query.replace("[orderNo]", Long.toString(orderNo));
            MainDbProvider.execSQL(query);
            Notifier.tblOutletRecommendData_E.fireEvent();
            Notifier.tblOutletRecommendData.fireEvent();
        }
    }

    public static void setProductQty(long orderNo, int productId, double qty) {
        String query = sSET_ITEM_QUERY.replace("[orderNo]", Long.toString(orderNo))
                .replace("[productId]", Integer.toString(productId))
                .replace("[recommendQty]", Double.toString(qty));
        MainDbProvider.execSQL(query);

        Notifier.tblOutletRecommendData_E.fireEvent();
    }
}
