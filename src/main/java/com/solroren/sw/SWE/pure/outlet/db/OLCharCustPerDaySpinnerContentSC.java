/*
 * Supplies the SQL for the outlet visit-rate spinner: a placeholder row with key -1, null value
 * and status 2, followed by every tblGlobalLookup row for tblOutlets.VisitRate_id.
 */
package com.solroren.sw.SWE.pure.outlet.db;

import ra.dbengine.SqlCommand;

public class OLCharCustPerDaySpinnerContentSC extends SqlCommand {
    private static final String sBaseQuery = "Select -1 LKey, NULL LValue, 2 Status " +
            " UNION ALL " +
            " SELECT" +
            " 	LKey,LValue,Status " +
            " FROM" +
            " 	tblGlobalLookup " +
            " WHERE" +
            " 	TableName LIKE 'tblOutlets' AND FieldName LIKE 'VisitRate_id';";

    @Override
    public String getSqlCommand() {
        return sBaseQuery;
    }
}
