/*
 * Supplies the SQL for the outlet cash-flow spinner: a placeholder row with key -1, null value and
 * status 2, followed by every tblGlobalLookup row for tblOutlets.CashFlow_id. ITEM_KEY and
 * ITEM_VALUE name its key and label columns.
 */
package com.solroren.sw.SWE.pure.outlet.db;

import ra.dbengine.SqlCommand;

public class OLCharCashFlowSpinnerContentSC extends SqlCommand {
    private static final String sBaseQuery = "SELECT -1 LKey, NULL LValue, 2 Status " +
            " UNION ALL " +
            " SELECT " +
            " 	LKey,LValue,Status " +
            " FROM " +
            " 	tblGlobalLookup " +
            " WHERE " +
            " 	TableName LIKE 'tblOutlets' AND FieldName LIKE 'CashFlow_id';";
    public static final String ITEM_KEY = "LKey";
    public static final String ITEM_VALUE = "LValue";

    @Override
    public String getSqlCommand() {
        return sBaseQuery;
    }
}
