/*
 * Returns every parent company, preceded by a placeholder row with ID '-1' and a null name,
 * combined with UNION ALL.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import ra.dbengine.SqlCommand;

public class ParentCompaniesSC extends SqlCommand {
    private static final String sSqlCmd = "SELECT '-1' PComp_Id, NULL PComp_Name UNION ALL "
            + "SELECT PComp_Id, PComp_Name FROM tblParentCompanies";

    @Override
    public String getSqlCommand() {
        return sSqlCmd;
    }
}
