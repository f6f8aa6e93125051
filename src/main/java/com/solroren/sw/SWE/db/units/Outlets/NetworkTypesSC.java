/*
 * Builds a query that lists network types, with a synthetic "all" row first. That row has ID -1
 * and a localized label inserted at call time.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

import ra.dbengine.SqlCommand;

public class NetworkTypesSC extends SqlCommand {
    /**
     * The helper column __x is 0 for the synthetic row and 1 for table rows, so sorting by it
     * first keeps that row on top.
     */
    private static final String sSqlCmd = "SELECT -1 NetworkType_ID, "
            + "'[AllNetworkTypeName]' NetworkTypeName, 0 __x UNION ALL "
            + "SELECT NetworkType_ID, NetworkTypeName, 1 FROM tblNetworkTypes ORDER BY __x, NetworkTypeName COLLATE LOCALIZED";

    @Override
    public String getSqlCommand() {
        return sSqlCmd.replace("[AllNetworkTypeName]", SalesWorksApplication.getContext().getString(R.string.label_outlet_routes_all_network_type));
    }
}
