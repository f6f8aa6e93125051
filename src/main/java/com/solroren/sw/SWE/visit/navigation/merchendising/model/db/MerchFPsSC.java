/*
 * Lists facing places of the outlet card open for editing that have evaluation-unit links under a
 * standard valid today, ordered by name. The list can be narrowed to one facing place type.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.mainDb.SqlCmd;

public class MerchFPsSC extends SqlCmd
{
    private static final String sSqlCmd = "" +
        "SELECT fp.FP_Id, fp.FP_ShortName, 0, fp.FPType_Id " +
        "FROM tblFacingPlaces fp " +
        "WHERE fp.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) [FPType_Id] " +
            "AND EXISTS(" +
                "SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
                "WHERE fpmeul.MS_ID IN(SELECT MS_ID FROM tblMerchandisingStandards WHERE date('now','localtime') BETWEEN date(Begin_Time) AND date(End_Time)) AND fp.FP_Id=fpmeul.FP_Id" +
            ") " +
        "ORDER BY fp.FP_ShortName";

    protected String mFPType_Id = null;

    @Override
    public String getSqlCommand()
    {
        String fpTypeId = mFPType_Id;

        return sSqlCmd
                .replace("[FPType_Id]", fpTypeId == null ? "" : String.format("AND fp.FPType_Id='%s'", fpTypeId));
    }

    public void setQueryParams(String filterFPType_Id)
    {
        // Null and "-1", which matches the id of the all row that MerchFPTypesSC produces, both
        // clear the filter, so the placeholder becomes empty text. Any other id adds AND
        // fp.FPType_Id='id'.
        mFPType_Id = filterFPType_Id == null || filterFPType_Id.equals("-1") ? null : filterFPType_Id;
    }
}
