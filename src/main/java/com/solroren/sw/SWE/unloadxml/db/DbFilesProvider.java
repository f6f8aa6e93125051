/*
 * Returns a cursor of customers that have orders, each with a generated XML file name, filtered by
 * a caller status expression and the shared order date condition.
 */
package com.solroren.sw.SWE.unloadxml.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbFilesProvider
{
    /**
     * The name joins OutletOrders_, the customer name (spaces to underscores, double quotes to
     * single quotes), Merch_Id, and the local date and time; [status] must be a full boolean
     * expression because [condition] is either empty or starts with AND.
     */
    private static final String FILES_SQL =
            "SELECT c.Cust_Id," +
                    " 'OutletOrders_' || REPLACE(REPLACE (c.Cust_Name, ' ', '_'),'\"','''') || '_' ||" +
                    " ch.Merch_Id || '_'|| strftime('%Y-%m-%d','now','localtime') ||" +
                    " '_' || strftime('%H%M%S', 'now', 'localtime') || '.xml' FileName" +
                    " FROM tblCustomers c" +
                    " INNER JOIN tblOutletCardH ch ON c.Cust_Id=ch.Cust_Id" +
                    " INNER JOIN tblOutletOrderH oh ON ch.OLCard_Id=oh.OLCard_Id" +
                    " WHERE [status] [condition]" +
                    " GROUP BY c.Cust_Id ";

    public static Cursor getFilesCursor(Double creationStartDate, Double creationEndDate, Double executionStartDate, Double executionEndDate, String status)
    {
        return MainDbProvider.query(FILES_SQL.replace("[condition]", DbOrdersProvider.getOrderConditionByDate(creationStartDate, creationEndDate, executionStartDate, executionEndDate)).replace("[status]", status));
    }
}
