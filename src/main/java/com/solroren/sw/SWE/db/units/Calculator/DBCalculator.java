/*
 * Estimates how much of a product to order at an outlet, based on the outlet's earlier visits.
 * Each query finds the visit cards of the outlet whose card is being edited (Edit=1) that come
 * before that card and hold at least one non-return order. It then sums Product_Qty plus
 * IsReturnable for the product over those visits' non-return orders. getAverageQty averages the
 * sums of the last four such visits, and getLastQty returns the sum of the latest one.
 */
package com.solroren.sw.SWE.db.units.Calculator;

import com.solroren.dbProviders.MainDbProvider;

public class DBCalculator {

    /**
     * Sums are grouped per visit, and the LEFT JOIN makes a visit without the product count as
     * total() = 0.0. For example, visit sums 3, 0, 5 and 2 give an avg of 2.5, which round turns
     * into 3.0.
     */
    private static final String sGET_AVERAGE_VALUE_QUERY =
            "SELECT round(avg(qty)) avgQty " +
            "FROM ( " +
            "   SELECT total(d.Product_Qty+d.IsReturnable) qty " +
            "   FROM ( " +
            "           SELECT h.OlCard_id " +
            "           FROM   tblOutletCardH c, tblOutletCardH h " +
            "           WHERE  c.Edit=1 AND c.Ol_id=h.Ol_id " +
            "           AND  NOT h.Inaccessible " +
            "           AND  date(c.OlCardDate)||time(c.BeginTime) > date(h.OlCardDate)||time(h.BeginTime) " +
            "           AND  EXISTS(SELECT 1 FROM tblOutletOrderH WHERE OlCard_id=h.OlCard_id AND NOT IsReturn) " +
            "           ORDER BY date(h.OlCardDate)||time(h.BeginTime) DESC " +
            "           LIMIT 4 " +
            "   ) v, tblOutletOrderH h " +
            "   LEFT JOIN tblOutletOrderD d ON d.OrderNo=h.OrderNo AND d.Product_Id=[productId] " +
            "   WHERE v.OlCard_id=h.OlCard_id " +
            "   AND  NOT IsReturn " +
            "   GROUP BY v.OlCard_id " +
            ")";

    /**
     * With LIMIT 1 and no GROUP BY, this yields a single row. If there is no earlier visit,
     * total() over no rows still gives 0.0.
     */
    private static final String sGET_LAST_VALUE_QUERY =
            "SELECT total(d.Product_Qty+d.IsReturnable) lastQty " +
            "FROM ( " +
            "       SELECT h.OlCard_id " +
            "       FROM   tblOutletCardH c, tblOutletCardH h " +
            "       WHERE  c.Edit=1 AND c.Ol_id=h.Ol_id " +
            "       AND    NOT h.Inaccessible " +
            "       AND    date(c.OlCardDate)||time(c.BeginTime) > date(h.OlCardDate)||time(h.BeginTime) " +
            "       AND    EXISTS(SELECT 1 FROM tblOutletOrderH WHERE OlCard_id=h.OlCard_id AND NOT IsReturn) " +
            "       ORDER BY date(h.OlCardDate)||time(h.BeginTime) DESC " +
            "       LIMIT 1 " +
            ") v, tblOutletOrderH h " +
            "   LEFT JOIN tblOutletOrderD d ON d.OrderNo=h.OrderNo AND d.Product_Id=[productId] " +
            "WHERE v.OlCard_id=h.OlCard_id " +
            "AND   NOT IsReturn";

    /**
     * Holds only static queries and is never instantiated.
     */
    private DBCalculator() {
    }

    public static double getAverageQty(final int productId) {
        // [productId] is replaced textually with the decimal id before the query runs.
        return MainDbProvider.queryForDouble(sGET_AVERAGE_VALUE_QUERY.replace("[productId]",Integer.toString(productId)));
    }

    public static double getLastQty(final int productId) {
        return MainDbProvider.queryForDouble(sGET_LAST_VALUE_QUERY.replace("[productId]",Integer.toString(productId)));
    }
}
