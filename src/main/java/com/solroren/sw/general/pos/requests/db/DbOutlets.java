/*
 * Reads the name and the customer id of one outlet from tblOutlets by OL_Id, using bound query
 * parameters.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.MainDbProvider;

public class DbOutlets {
    private static final String GET_OL_NAME = "SELECT OLName FROM tblOutlets WHERE OL_Id = ?";
    private static final String GET_CUST_ID = "SELECT Cust_Id FROM tblOutlets WHERE OL_Id = ?";

    public static int getCustId(long olId) {
        // The long result is cast down to int.
        return (int) MainDbProvider.queryForLong(GET_CUST_ID, olId);
    }

    public static String getOlName(long olId) {
        return MainDbProvider.queryForString(GET_OL_NAME, olId);
    }
}
