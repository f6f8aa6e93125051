/*
 * Builds the sales-order header for one customer: today's local date as the delivery date, and the
 * number of that customer's orders as text. The count uses the same customer, status and whole-day
 * date filters as DbOrdersProviderOld.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbSOHeaderProviderOld {

    /**
     * An aggregate with no GROUP BY always returns exactly one row, so a customer with no matching
     * orders still gets SO_QUAN '0'.
     */
    private static String SO_HEADER_SQL =
            "SELECT " +
                    "strftime('%Y-%m-%d', 'now', 'localtime') " + UnloadXmlNamesOld.DELIVDATE.getXmlName() + "," +
                    "cast(count(OrderNo) as text) " + UnloadXmlNamesOld.SO_QUAN.getXmlName() + " " +
            "FROM tblOutletOrderH oh " +
            "INNER JOIN tblOutletCardH ch " +
                "ON oh.OLCard_Id=ch.OLCard_Id " +
            "WHERE ch.Cust_Id=[Cust_Id] AND [status] AND " +
                "julianday(OLOrderDate, 'start of day') BETWEEN julianday([StartDate], 'start of day') AND julianday([EndDate], 'start of day') ";

    public static Cursor getSOHeaderCursor(int custId, double startDate, double endDate, String status) {
        return MainDbProvider.query(SO_HEADER_SQL
                .replace("[Cust_Id]", String.valueOf(custId))
                .replace("[StartDate]", String.valueOf(startDate))
                .replace("[EndDate]", String.valueOf(endDate))
                .replace("[status]", String.valueOf(status)));
    }
}
