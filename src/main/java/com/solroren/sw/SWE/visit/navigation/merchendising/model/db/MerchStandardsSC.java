/*
 * Builds the SQL that lists the merchandising standards active today for the outlet on the outlet
 * card row with Edit=1, each with its highest required flag. The list can be narrowed to one
 * facing place.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.mainDb.SqlCmd;

public class MerchStandardsSC extends SqlCmd {
    protected String mFP_Id = null;
    /**
     * GROUP BY gives one row per standard. The ordering puts standards that have any required link
     * first, then sorts by short name. The placeholder token is swapped in getSqlCommand.
     */
    private static final String sSqlCmd =
            /*[MS_Id]*/ "SELECT ms.MS_Id," +
            /*[MSShortName]*/ "ms.MSShortName," +
            //find highest required flag
            /*[Required]*/ "max(abs(el.Required)) Required" +
            " FROM tblMerchandisingStandards ms," +
            " tblFacingPlacesMSEvaluationUnitLinks el" +
            " WHERE ms.MS_Id=el.MS_Id" +
            " AND EXISTS(SELECT 1 FROM tblMSFacingLinks l" +
            " WHERE l.Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1)" +
            " AND l.Fp_id=el.Fp_id AND l.MS_id=el.MS_id)" +
            " [facingPlaceCondition]" +
            " AND julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time" +
            " GROUP BY ms.MS_Id" +
            " ORDER BY max(abs(el.Required)) DESC, ms.MSShortName";


    @Override
    public String getSqlCommand() {
        // With no facing place set, the token becomes empty, so every facing place counts.
        // Otherwise single quotes in the id are doubled so it fits inside the SQL literal, e.g.
        // O'K becomes O''K.
        return sSqlCmd.replace("[facingPlaceCondition]", mFP_Id == null ? "" : "AND FP_id='" + mFP_Id.replace("'", "''") + "'");
    }

    /**
     * Takes effect on the next getSqlCommand call; passing null removes the facing-place
     * condition.
     */
    public void setQueryParams(String facingPlaceId) {
        mFP_Id = facingPlaceId;
    }
}
