/*
 * Lists each customer whose orders match the status condition and the whole-day date range,
 * together with the XML file name built for that customer's unload.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbFilesProviderOld {

    /**
     * The file name joins the customer name (spaces turned into underscores, double quotes into
     * single quotes), today's local date, the local time as HHMMSS, the latest execution date
     * among the customer's orders and the order count, then ends in .xml.
     */
    private static String FILES_SQL =
            "SELECT " +
                    "c.Cust_Id " +
                    ",replace(replace(c.Cust_Name, ' ', '_'), '\"', '''') || '_' || strftime('%Y-%m-%d', 'now', 'localtime') " +
                    "|| '_' || strftime('%H%M%S', 'now', 'localtime') " +
                    "|| '_' || strftime('%Y-%m-%d', max(oh.OrderExecutionDate))" +
                    "|| '_' || count(oh.OrderNo) || '.xml' FileName " +
            "FROM tblCustomers c " +
            "INNER JOIN tblOutletCardH ch " +
                "ON c.Cust_Id=ch.Cust_Id " +
            "INNER JOIN tblOutletOrderH oh " +
                "ON ch.OLCard_Id=oh.OLCard_Id " +
            "WHERE " +
                "[status] AND " +
                "julianday(oh.OLOrderDate, 'start of day') BETWEEN julianday([StartDate], 'start of day') AND julianday([EndDate], 'start of day') " +
            "GROUP BY c.Cust_Id ";

    /**
     * status is inserted as raw SQL. The dates are Julian day numbers compared at start of day, so
     * both ends of the range are inclusive.
     */
    public static Cursor getFilesCursor(double startDate, double endDate, String status) {
        return MainDbProvider.query(FILES_SQL
                .replace("[StartDate]", String.valueOf(startDate))
                .replace("[EndDate]", String.valueOf(endDate))
                .replace("[status]", String.valueOf(status)));
    }
}
