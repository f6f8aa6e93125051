/*
 * Lists the order numbers of one customer whose orders match the raw SQL status condition and
 * whose order date falls, by whole days, between two Julian day numbers. Results are sorted oldest
 * first.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbOrdersProviderOld {

    private static String GET_ORDERS_SQL =
            "SELECT oh.OrderNo " +
            "FROM tblOutletOrderH oh " +
            "INNER JOIN tblOutletCardH ch " +
                "ON oh.OLCard_Id=ch.OLCard_Id " +
            "WHERE ch.Cust_Id=[Cust_Id] AND " +
                "+ [status] AND " +
                "julianday(oh.OLOrderDate, 'start of day') BETWEEN julianday([StartDate], 'start of day') AND julianday([EndDate], 'start of day') " +
            "ORDER BY oh.OLOrderDate";

    /**
     * Each argument is pasted into the SQL as text, so status must be a complete boolean SQL
     * expression.
     */
    public static Cursor getOrdersCursor(int custId, double startDate, double endDate, String status) {
        return MainDbProvider.query(GET_ORDERS_SQL
                .replace("[Cust_Id]", String.valueOf(custId))
                .replace("[StartDate]", String.valueOf(startDate))
                .replace("[EndDate]", String.valueOf(endDate))
                .replace("[status]", String.valueOf(status)));
    }
}
