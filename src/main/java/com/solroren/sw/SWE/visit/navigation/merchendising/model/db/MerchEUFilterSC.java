/*
 * Builds the query that lists the evaluation units linked to one facing place and standard for a
 * target type. Each row has a placeholder object id of -1 and a null result value. The constructor
 * fixes the three parameters, and getSqlCommand substitutes them into the template as plain text.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;

public class MerchEUFilterSC extends SqlCmd
{
    /**
     * AND binds tighter than OR, so target type id 1 admits object types 0, 2, 3, 4 and 5, and id
     * 2 admits 6, 8 and 9. Any other id matches no rows.
     */
    private static final String SQL_CMD = "" +
            "SELECT -1 Object_id, fpmeul.Eu_Id, eu.ShortName, eu.DataType, null ResultValue, fpmeul.Required " +
            " FROM tblFacingPlacesMSObjectLinks fpmol " +
            "INNER JOIN tblFacingPlacesMSEvaluationUnitLinks fpmeul ON " +
            "fpmeul.FP_Id = fpmol.FP_Id AND fpmeul.MS_Id = fpmol.MS_Id" +
            "  INNER JOIN tblEvaluationUnits eu ON eu.EU_Id = fpmeul.EU_Id" +
            " WHERE fpmol.FP_Id = '[fpId]' AND fpmol.MS_Id = [msId] AND " +
            "([TargetType] = 1 AND fpmol.ObjectType IN (0, 2, 3, 4, 5) OR [TargetType] = 2 AND fpmol.ObjectType IN (6, 8, 9)) AND " +
            "fpmeul.TargetType = [TargetType]" +
            " GROUP BY fpmeul.SortOrder,eu.ShortName";

    private TargetType mTargetType;
    private int mMsId;
    private String mFpId;

    public MerchEUFilterSC(TargetType targetType, String fpId, int msId)
    {
        this.mTargetType = targetType;
        this.mMsId = msId;
        this.mFpId = fpId;
    }

    @Override
    public String getSqlCommand()
    {
        // [TargetType] occurs three times and replace swaps every occurrence. A null fpId is
        // written as empty text rather than the word null.
        return SQL_CMD.replace("[TargetType]", String.valueOf(mTargetType.getId()))
                .replace("[msId]", String.valueOf(mMsId))
                .replace("[fpId]", mFpId == null ? "" : mFpId);
    }
}
