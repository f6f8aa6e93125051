/*
 * Builds the query for one evaluation unit's lookup items, sorted by caption with localized
 * collation. setQueryParams must be called first, or the query uses id -1.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.mainDb.SqlCmd;

public class MerchEULookupItemsSC extends SqlCmd
{
    private static final String sSqlCmd =
            "SELECT Value_Id, ValueCaption FROM tblEvaluationUnitLookupItems WHERE EU_Id=[EU_Id] ORDER BY ValueCaption COLLATE LOCALIZED";

    protected int mEU_Id = -1;

    @Override
    public String getSqlCommand()
    {
        return sSqlCmd.replace("[EU_Id]", String.valueOf(mEU_Id));
    }

    public void setQueryParams(int eu_id)
    {
        mEU_Id = eu_id;
    }
}
