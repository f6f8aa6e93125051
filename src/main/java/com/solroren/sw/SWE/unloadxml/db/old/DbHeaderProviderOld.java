/*
 * Returns one header row for a customer: the current local date and time, plus the customer's name
 * as creator. Each value is aliased by its UnloadXmlNamesOld XML name, and an unknown id gives no
 * row.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbHeaderProviderOld {

    private static String HEADER_SQL =
            "SELECT strftime('%Y-%m-%d', 'now', 'localtime') " + UnloadXmlNamesOld.DATE.getXmlName() + "," +
                    "strftime('%H:%M:%S', 'now', 'localtime') " + UnloadXmlNamesOld.TIME.getXmlName() + "," +
                    "Cust_Name " + UnloadXmlNamesOld.CREATOR.getXmlName() + " " +
            "FROM tblCustomers WHERE Cust_Id=[Cust_Id] ";

    public static Cursor getHeaderCursor(int custId) {
        return MainDbProvider.query(HEADER_SQL.replace("[Cust_Id]", String.valueOf(custId)));
    }
}
