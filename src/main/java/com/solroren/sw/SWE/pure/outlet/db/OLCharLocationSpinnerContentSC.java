/*
 * Supplies the SQL for the outlet location spinner: a placeholder row with key -1, null value and
 * null status, followed by every tblGlobalLookup row for tblOutlets.Location.
 */
package com.solroren.sw.SWE.pure.outlet.db;

import ra.dbengine.SqlCommand;

public class OLCharLocationSpinnerContentSC extends SqlCommand {

    private static final String sBaseQuery = "SELECT -1 LKey, NULL LValue, NULL Status " +
            " UNION ALL " +
            " SELECT" +
            " 	LKey,LValue,Status " +
            " FROM" +
            " 	tblGlobalLookup " +
            " WHERE" +
            " 	TableName LIKE 'tblOutlets' and FieldName LIKE 'Location';";

    @Override
    public String getSqlCommand() {
        return sBaseQuery;
    }
}
