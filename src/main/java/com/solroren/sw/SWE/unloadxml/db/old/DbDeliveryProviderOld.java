/*
 * Fetches delivery data for one order: its execution date formatted as YYYY-MM-DD and the constant
 * priority 'Normal', each aliased by its UnloadXmlNamesOld XML name.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbDeliveryProviderOld {

    private static String DELIVERY_SQL =
        "SELECT " +
            "strftime('%Y-%m-%d', OrderExecutionDate) " + UnloadXmlNamesOld.PLAN_DATE.getXmlName() + "," +
            "'Normal' " + UnloadXmlNamesOld.PRIORITY.getXmlName() + " " +
        "FROM tblOutletOrderH WHERE OrderNo=[OrderNo] ";

    public static Cursor getDeliveryCursor(long orderNo) {
        return MainDbProvider.query(DELIVERY_SQL.replace("[OrderNo]", String.valueOf(orderNo)));
    }
}
