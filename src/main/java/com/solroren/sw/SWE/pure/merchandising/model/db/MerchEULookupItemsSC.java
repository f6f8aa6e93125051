/*
 * Builds the query for one evaluation unit's lookup values sorted by caption with localized
 * collation; until setQueryParams is called the unit id stays -1.
 */
package com.solroren.sw.SWE.pure.merchandising.model.db;

import ra.dbengine.SqlCommand;

public class MerchEULookupItemsSC extends SqlCommand
{

    private static final String sSqlCmd = "SELECT Value_Id, ValueCaption" +
                                          " FROM tblEvaluationUnitLookupItems" +
                                          " WHERE EU_Id=[EU_Id] ORDER BY ValueCaption COLLATE LOCALIZED";
    protected int mEU_Id = -1;

    public void setQueryParams(int eu_id)
    {
        mEU_Id = eu_id;
    }

    @Override
    public String getSqlCommand()
    {
        return sSqlCmd.replace("[EU_Id]", String.valueOf(mEU_Id));
    }

}
