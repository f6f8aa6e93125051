/*
 * Builds the outlet-type query, optionally narrowed by an outlet group that setQueryParams stores
 * before getSqlCommand is called.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import ra.dbengine.SqlCommand;

public class OutletTypesSC extends SqlCommand {
    private static final String sSqlCmd  = "SELECT OLType_Id, OLType_Name FROM tblOutletTypes WHERE 1=1  [outletGroupClause]  ORDER BY OLType_Id";
    private static final String sOutletGroupClause = " [outletGroupClause] ";
    private static final String sOutletGroupReplaceClause = "AND OLType_Id=-1 OR OLGroup_Id=";
    private Integer mOutletGroup;

    public void setQueryParams(Integer outletGroup) {
        mOutletGroup = outletGroup;
    }

    @Override
    public String getSqlCommand() {
        // Null or -1 removes the placeholder, leaving only WHERE 1=1. Otherwise the group is
        // appended; for example, 5 gives "WHERE 1=1 AND OLType_Id=-1 OR OLGroup_Id=5".
        return sSqlCmd.replace(sOutletGroupClause,
                (mOutletGroup == null || mOutletGroup == -1)? "" : sOutletGroupReplaceClause + mOutletGroup);
    }
}
