/*
 * Supplies a fixed, parameterless query returning each outlet group's ID and name, ordered by ID.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import ra.dbengine.SqlCommand;

public class OutletGroupsSC extends SqlCommand {
    private static final String sSqlCmd = "SELECT OLGroup_Id, OLGroup_Name FROM tblOutletGroups ORDER BY OLGroup_Id";

    @Override
    public String getSqlCommand() {
        return sSqlCmd;
    }
}
