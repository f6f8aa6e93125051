/*
 * Runs small one-off queries against the main database about a single merchandising standard. They
 * return its planned-evaluation display bits, the target-type pages it has for a facing place, and
 * the object type for a target type. Each method fills placeholder tokens in a SQL template, runs
 * it through MainDbProvider, and closes the cursor with try-with-resources.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;

import java.util.ArrayList;
import java.util.List;

public class MerchStandartInfo {
    /**
     * The target type id picks the column: 2 reads POSObjectType, 1 reads ProductObjectType, and
     * any other id yields -1.
     */
    private static final String sSqlCmdMerchObjectType = "SELECT "
            + "(CASE [TargetType] WHEN 2 THEN POSObjectType "
            + "WHEN 1 THEN ProductObjectType "
            + "ELSE -1 "
            + "END) MerhcObjectType "
            + "FROM tblMerchandisingStandards WHERE MS_Id=[MS_Id]";

    /**
     * Only links whose standard is active today are returned, one row per distinct target type, in
     * ascending id order.
     */
    private static final String sSqlCmdEnabledPagesForFP = "SELECT DISTINCT fpmeul.TargetType "
            + "FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul "
            + "INNER JOIN tblMerchandisingStandards ms "
            + "ON fpmeul.FP_Id='[FP_Id]' "
            + "AND fpmeul.MS_ID=ms.MS_ID "
            + "AND julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time "
            + "AND fpmeul.MS_ID = [MS_ID] "
            + "ORDER BY fpmeul.TargetType";

    /**
     * Packs three mode flags into bits. SQLite applies & and << left to right, so the face flag
     * lands in bit 1. Example: product 1, face 1, price 0 gives 1|2 = 3.
     */
    private static final String sSqlCmdPlannedEvaluationShowMode = "SELECT MS_Id,"
            + "(ProductObjectMode&1)|"
            + "(FaceObjectMode&1<<1)|"
            + "(PriceObjectMode&1<<2) PlannedEvaluationShowMode "
            + "FROM tblMerchandisingStandards WHERE MS_Id=[MS_Id]";

    /**
     * Reads column 1, the combined mask. Returns 0 when no standard has this id.
     */
    public static int getPlannedEvaluationShowMode(int id) {
        final String query = sSqlCmdPlannedEvaluationShowMode.replace("[MS_Id]",
                String.valueOf(id));
        int result = 0;
        try (Cursor ms = MainDbProvider.query(query)) {
            if (ms.moveToFirst()) {
                result = ms.getInt(1);
            }
        }
        return result;
    }

    /**
     * Returns an empty list when the facing place has no active links for this standard.
     */
    public static List<TargetType> getEnabledPagesForFP(String fpId, int msid) {
        List<TargetType> result = new ArrayList<>();

        // Single quotes in the facing-place id are doubled before it goes inside the quoted
        // literal.
        final String sQuery = sSqlCmdEnabledPagesForFP.replace("[FP_Id]", String.valueOf(fpId).replace("'", "''")).replace("[MS_ID]", Integer.toString(msid));

        try (Cursor cur = MainDbProvider.query(sQuery)) {
            while (cur.moveToNext()) {
                result.add(TargetType.fromId(cur.getInt(0)));
            }
        }

        return result;
    }

    /**
     * Returns ObjectType.Unknown when no standard matches msid. Otherwise the -1, or the selected
     * column value, is passed to ObjectType.fromId.
     */
    public static ObjectType getMerchObjectType(TargetType fpId, int msid) {
        ObjectType result = ObjectType.Unknown;

        final String query = sSqlCmdMerchObjectType.replace("[TargetType]", String.valueOf(fpId.getId())).replace("[MS_Id]", String.valueOf(msid));
        try (Cursor ms = MainDbProvider.query(query)) {
            if (ms.moveToFirst()) {
                result = ObjectType.fromId(ms.getInt(0));
            }
        }
        return result;
    }
}
