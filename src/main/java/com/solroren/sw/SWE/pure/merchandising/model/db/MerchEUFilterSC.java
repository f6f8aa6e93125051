/*
 * Builds the query listing the evaluation units linked to one facing place and MS for a target
 * type, each row with Object_id fixed at -1 and a null ResultValue. getSqlCommand puts the
 * constructor's values into the template, doubling single quotes in the facing place id and using
 * an empty string when it is null.
 */
package com.solroren.sw.SWE.pure.merchandising.model.db;

import com.solroren.sw.SWE.pure.merchandising.general.TargetType;

import ra.dbengine.SqlCommand;

public class MerchEUFilterSC extends SqlCommand {

    /**
     * Target type 1 keeps object types 0, 2, 3, 4, 5 and type 2 keeps 6, 8, 9; for any other id
     * the condition matches no row.
     */
    private static final String SQL_CMD = "" +
            "SELECT -1 Object_id, fpmeul.Eu_Id, eu.ShortName, eu.DataType, null ResultValue, fpmeul.Required " +
            " FROM tblFacingPlacesMSObjectLinks fpmol" +
            " INNER JOIN tblFacingPlacesMSEvaluationUnitLinks fpmeul ON fpmeul.FP_Id = fpmol.FP_Id AND fpmeul.MS_Id = fpmol.MS_Id " +
            " INNER JOIN tblEvaluationUnits eu ON eu.EU_Id = fpmeul.EU_Id " +
            "WHERE fpmol.FP_Id = '[fpId]' AND fpmol.MS_Id = [msId]" +
            " AND ([TargetType] = 1 AND fpmol.ObjectType IN (0, 2, 3, 4, 5) OR [TargetType] = 2 AND fpmol.ObjectType IN (6, 8, 9))" +
            " AND fpmeul.TargetType = [TargetType]" +
            " GROUP BY fpmeul.SortOrder,eu.ShortName";

    private TargetType mTargetType;
    private int mMsId;
    private String mFpId;

    public MerchEUFilterSC(TargetType targetType, String fp_Id, int ms_Id) {
        mTargetType = targetType;
        mMsId = ms_Id;
        mFpId = fp_Id;
    }

    @Override
    public String getSqlCommand() {
        // String.replace changes every occurrence, so the three [TargetType] markers all get the
        // same id.
        String stmt = SQL_CMD.replace("[TargetType]", String.valueOf(mTargetType.getId()))
                .replace("[msId]", String.valueOf(mMsId))
                .replace("[fpId]", mFpId == null ? "" : mFpId.replace("'", "''"));

        return stmt;
    }

}
