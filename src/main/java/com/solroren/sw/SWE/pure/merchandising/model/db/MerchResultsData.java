/*
 * Moves merchandising-standard results and photos for the outlet card being edited (the
 * tblOutletCardH row with Edit=1) through three sets of tables. The first set is the working-set
 * tables with an _E suffix, which setResultValue fills one evaluation at a time. The second is the
 * hibernation tables prefixed h, keyed by the outlet id in HiberId. The third is the final result
 * and photo tables. The public query arrays and getQueriesForSave return ordered SQL batches run
 * through DbBase.executeBlock, so each copy must precede the delete that empties its source, while
 * hasData and hasHiberData only read.
 */
package com.solroren.sw.SWE.pure.merchandising.model.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.db.DbEngineProvider;

import java.util.ArrayList;
import java.util.List;

import ra.dbengine.SqlCommand;

public class MerchResultsData {
    /**
     * Drops rows whose DLM falls before the start of the current local day.
     */
    public static final String[] sCLEAN_WORKING_SET_QUERIES = new String[] {
            "DELETE FROM tblMSObjectResult_E WHERE DLM < julianday('now', 'localtime', 'start of day')",
            "DELETE FROM hMSCommonResult WHERE DLM < julianday('now', 'localtime', 'start of day')",
            "DELETE FROM hMSObjectResult WHERE DLM < julianday('now', 'localtime', 'start of day')",
            "DELETE FROM hMSPhotos WHERE DLM < julianday('now', 'localtime', 'start of day')"
    };

    /**
     * Runs in this order: common results, then object results, then photos are each copied into
     * the hibernation tables before their working-set table is emptied, and moving a delete ahead
     * of its copy would lose that data. The referenced strings are declared further down but are
     * compile-time constants, so the array gets their values; making any of them non-constant
     * would leave null entries here.
     */
    public static final String[] sSAVE_HIBER_AND_CANCEL_VISIT_QUERIES = new String[]{
            MerchResultsData.sSqlCmdReplace_FromEdtToHbrnGeneral,
            MerchResultsData.sSqlCmdCleanWorkingSet_General,
            MerchResultsData.sSqlCmdSaveHiberDataObject,

            MerchResultsData.sSqlCmdDeleteWorkingSetObject,
            MerchResultsData.sSqlCmdSaveOnCancelPhotosToH,
            MerchResultsData.sSqlCmdDeletePhotosE,
    };

    /**
     * Hibernated photos get the current local time as DLM, the outlet id as HiberId and SyncStatus
     * 0; like the two result copies it skips cards that also have an Edit=0 row, but unlike them
     * it does not require Edit=1 on the matched card.
     */
    private static final String sSqlCmdSaveOnCancelPhotosToH =
            " REPLACE INTO hMSPhotos  " +
            "(Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, DLM, Photo, HiberId, SyncStatus) " +
            "SELECT msp_E.Photo_id, ch_e.OLCard_Id, msp_E.FP_Id, msp_E.VisitPosition, msp_E.Status, julianday('now', 'localtime'), msp_E.Photo, ch_e.OL_Id, 0  " +
            "FROM tblMSPhotos_E msp_E , tblOutletCardH ch_e ON ch_e.OLCard_Id=msp_E.OLCard_Id AND " +
            "NOT EXISTS(SELECT 1 FROM tblOutletCardH ch WHERE ch.OLCard_Id=ch_e.OLCard_Id AND ch.Edit=0)";

    /**
     * Keeps the working-set Status and DLM as they are, whereas the object copy below stamps a
     * fresh DLM.
     */
    private static final String sSqlCmdReplace_FromEdtToHbrnGeneral =
            "REPLACE INTO hMSCommonResult(HiberID, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, Status, DLM) " +
            "SELECT ch.Ol_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, e.Status, e.DLM FROM tblMSCommonResult_E e, " +
            "tblOutletCardH ch ON e.OLCard_Id=ch.OlCard_Id AND ch.Edit=1 " +
            "WHERE NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE OLCard_Id=ch.OlCard_Id AND Edit=0)";

    private static final String sSqlCmdSaveHiberDataObject =
            "REPLACE INTO hMSObjectResult(HiberID, MS_ID, FP_Id, Eu_Id, ObjectType, Object_Id, ResultValue, TargetValue, ProductQty, FaceQty, Price, Status, DLM) " +
            "SELECT ch_e.OL_Id, mor_e.MS_ID, mor_e.FP_Id, mor_e.Eu_Id, mor_e.ObjectType, mor_e.Object_Id, mor_e.ResultValue, mor_e.TargetValue, mor_e.ProductQty, mor_e.FaceQty, mor_e.Price, mor_e.Status, julianday('now', 'localtime') " +
            "FROM tblMSObjectResult_E mor_e, tblOutletCardH ch_e ON ch_e.Edit=1 AND mor_e.OLCard_Id=ch_e.OLCard_Id AND NOT EXISTS(" +
            "SELECT 1 FROM tblOutletCardH ch WHERE ch.OLCard_Id=ch_e.OLCard_Id AND ch.Edit=0)";

    private static final String sSqlCmdCleanWorkingSet_General =
            "DELETE FROM tblMSCommonResult_E";
    private static final String sSqlCmdDeleteWorkingSetObject =
            "DELETE FROM tblMSObjectResult_E";

    private static final String sSqlCmdDeletePhotosE =
            "DELETE FROM tblMSPhotos_E;";

    /**
     * Looks up the outlet of the Edit=1 card and checks for a facing link whose standard is active
     * today by local date, both ends inclusive.
     */
    private static final String sSqlCmdHasData =
            "SELECT EXISTS" +
            "(SELECT 1 FROM tblMSFacingLinks fl, tblFacingPlaces fp, tblMerchandisingStandards ms " +
            "ON fl.FP_Id=fp.FP_Id AND fl.OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1) " +
            "AND fl.MS_ID=ms.MS_ID AND date('now','localtime') BETWEEN date(ms.Begin_Time) AND date(ms.End_Time))";

    /**
     * Returns false when the cursor is null or has no row, and also when no card has Edit=1, since
     * the scalar subquery then yields NULL and no link matches.
     */
    public static boolean hasData() {
        boolean res = false;
        Cursor cursor = DbBase.open(sSqlCmdHasData);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                res = cursor.getInt(0) != 0;
            }
            cursor.close();
        }
        return res;
    }

    /**
     * Adds the row counts from the three hibernation tables for the outlet of the Edit=1 card,
     * counting only when that card has no Edit=0 row with the same OLCard_Id; otherwise the
     * subquery is NULL and each count is 0.
     */
    private static final String sSqlCmdHasHiberData =
            "SELECT" +
            "\t(SELECT COUNT(*) FROM hMSCommonResult cr WHERE " +
            "cr.HiberId=(SELECT che.OL_Id FROM tblOutletCardH che WHERE che.Edit=1 AND NOT EXISTS (SELECT 1 FROM tblOutletCardH ch WHERE ch.OLCard_Id=che.OLCard_Id AND ch.Edit=0))) + " +
            "(SELECT COUNT(*) FROM hMSObjectResult objr WHERE " +
            "objr.HiberId=(SELECT che.OL_Id FROM tblOutletCardH che WHERE che.Edit=1 AND NOT EXISTS (SELECT 1 FROM tblOutletCardH ch WHERE ch.OLCard_Id=che.OLCard_Id AND ch.Edit=0))) +" +
            "(SELECT COUNT(*) FROM hMSPhotos p WHERE p.HiberId=(SELECT che.OL_Id FROM tblOutletCardH che WHERE che.Edit=1 AND NOT EXISTS (SELECT 1 FROM tblOutletCardH ch WHERE ch.OLCard_Id=che.OLCard_Id AND ch.Edit=0)))" +
            " count";

    /**
     * True when any hibernated common result, object result or photo exists for that outlet; for
     * example counts 0, 3 and 1 sum to 4, giving true.
     */
    public static boolean hasHiberData() {
        boolean res = false;
        Cursor cursor = DbBase.open(sSqlCmdHasHiberData);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                res = cursor.getInt(0) != 0;
            }
            cursor.close();
        }
        return res;
    }

    /**
     * Routes TargetType.General to the common-result working set and every other target type to
     * the object working set, where object_Id and the type's id narrow the match.
     */
    public static void setResultValue(String FP_Id, int MS_Id, int Eu_Id, String resultValue, TargetType targetType, String object_Id) {
        if (targetType == TargetType.General) {
            setResultValueGeneral(FP_Id, MS_Id, Eu_Id, resultValue);
        } else {
            setResultValueObject(FP_Id, MS_Id, targetType, object_Id, Eu_Id, resultValue);
        }
    }

    /**
     * Builds a working-set row from the evaluation-unit link for the given standard, facing place
     * and unit with TargetType 0, stamping Status 2 and the current local time; if no such link
     * exists, or no card has Edit=1, the join is empty and nothing is written.
     */
    private static final String sSqlCmdSetResultValueGeneral =
            "REPLACE INTO tblMSCommonResult_E" +
                    "(OLCard_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, Status, DLM) " +
                    "SELECT ch.OlCard_Id, fpmeul.MS_Id, fpmeul.FP_Id, fpmeul.EU_Id, ?, fpmeul.TargetValue, 2, julianday('now', 'localtime') " +
                    "FROM tblOutletCardH ch, tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
                    "ON " +
                    "ch.Edit=1 AND " +
                    "fpmeul.MS_Id=? AND fpmeul.FP_id=? AND fpmeul.EU_Id=? AND " +
                    "fpmeul.TargetType=0";

    private static void setResultValueGeneral(String FP_Id, int MS_Id, int Eu_Id, String resultValue) {
        // Bound values follow the placeholders in order: the result first, then MS_Id, FP_Id and
        // Eu_Id. An empty or null result is stored as SQL NULL, and the save batch later deletes
        // such rows from the final table.
        DbEngineProvider.getDbEngine().execBind(new SqlCommand(sSqlCmdSetResultValueGeneral,
                new String[]{"tblMSCommonResult_E", "RequiredEvaluationsRefresh"}), new Object[]
                {
                        TextUtils.isEmpty(resultValue) ? null : resultValue,
                        String.valueOf(MS_Id),
                        FP_Id,
                        String.valueOf(Eu_Id)
                });
    }

    /**
     * Joins the object links for the same standard and facing place with the given Object_Id,
     * keeping a pair only if the link's TargetType and the object's ObjectType agree. TargetType 1
     * accepts ObjectType 0, 2, 3, 4, 5 or 10, TargetType 2 accepts 6, 8 or 9, and any other target
     * type writes nothing. ProductQty, FaceQty and Price come from the object link.
     */
    private static final String sSqlCmdSetResultValueObject =
            "REPLACE INTO tblMSObjectResult_E" +
                    "(OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_Id, ResultValue, TargetValue, ProductQty, FaceQty, Price, Status, DLM) " +
                    "SELECT ch.OLCard_Id, fpmeul.MS_Id, fpmeul.FP_Id, fpmeul.EU_Id, fpmol.ObjectType, fpmol.Object_Id, ?, fpmeul.TargetValue, fpmol.ProductQty, fpmol.FaceQty, fpmol.Price, 2, julianday('now', 'localtime') " +
                    "FROM tblOutletCardH ch, tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblFacingPlacesMSObjectLinks fpmol " +
                    "ON " +
                    "ch.Edit=1 AND " +
                    "fpmeul.MS_Id=? AND fpmeul.FP_id=? AND fpmeul.EU_Id=? AND fpmeul.TargetType=? AND " +
                    "fpmol.MS_Id=fpmeul.MS_Id AND fpmol.FP_Id=fpmeul.FP_id AND " +
                    "fpmol.Object_Id=? AND " +
                    "(fpmeul.TargetType=1 AND fpmol.ObjectType IN(0,2,3,4,5,10" +
                    ") OR fpmeul.TargetType=2 AND fpmol.ObjectType IN (6,8,9" +
                    "))";

    private static void setResultValueObject(String FP_Id, int MS_Id, TargetType targetType, String object_Id, int Eu_Id, String resultValue) {
        // Six bound values in placeholder order: result, MS_Id, FP_Id, Eu_Id, the target type's id
        // and object_Id, with the numeric ids passed as strings like the rest.
        DbEngineProvider.getDbEngine().execBind(new SqlCommand(sSqlCmdSetResultValueObject,
                new String[]{"tblMSObjectResult_E", "RequiredEvaluationsRefresh"}), new Object[]
                {
                        TextUtils.isEmpty(resultValue) ? null : resultValue,
                        String.valueOf(MS_Id),
                        FP_Id,
                        String.valueOf(Eu_Id),
                        String.valueOf(targetType.getId()),
                        String.valueOf(object_Id)
                });
    }

    /**
     * Lists the two result working-set tables, the same names passed with the result writes above.
     */
    public static final String[] TAG = new String[]{
            "tblMSObjectResult_E",
            "tblMSCommonResult_E"
    };

    /**
     * With [NewVisit] replaced by 1, hibernated common results for the edited card's outlet are
     * re-keyed to that card's OLCard_Id and written alongside the working-set rows; with 0 the
     * first half of the UNION matches nothing. Every written row gets a fresh DLM and Edit=0.
     */
    private static final String sSqlCmdSaveGeneral =
            "REPLACE INTO tblMSCommonResult(OLCard_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, Status, DLM, Edit) " +
                    "SELECT ch.OLCard_Id, mcr_h.MS_ID, mcr_h.FP_Id, mcr_h.Eu_Id, mcr_h.ResultValue, mcr_h.TargetValue, mcr_h.Status, julianday('now', 'localtime'), 0 " +
                    "FROM hMSCommonResult mcr_h, tblOutletCardH ch " +
                    "ON [NewVisit]=1 AND mcr_h.HiberId=ch.Ol_Id AND ch.OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) " +
                    "UNION ALL " +
                    "SELECT mcr_e.OLCard_Id, mcr_e.MS_ID, mcr_e.FP_Id, mcr_e.Eu_Id, mcr_e.ResultValue, mcr_e.TargetValue, mcr_e.Status, julianday('now', 'localtime'), 0 " +
                    "FROM tblMSCommonResult_E mcr_e";

    private static final String sSqlCmdSaveObject =
            "REPLACE INTO tblMSObjectResult(OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_Id, ResultValue, TargetValue, ProductQty, FaceQty, Price, Status, DLM, Edit) " +
                    "SELECT ch.OLCard_Id, mor_h.MS_ID, mor_h.FP_Id, mor_h.Eu_Id, mor_h.ObjectType, mor_h.Object_Id, mor_h.ResultValue, mor_h.TargetValue, mor_h.ProductQty, mor_h.FaceQty, mor_h.Price, mor_h.Status, julianday('now', 'localtime'), 0 " +
                    "FROM hMSObjectResult mor_h, tblOutletCardH ch " +
                    "ON [NewVisit]=1 AND ch.OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND mor_h.HiberId=ch.OL_Id " +
                    "UNION ALL " +
                    "SELECT mor_e.OLCard_Id, mor_e.MS_ID, mor_e.FP_Id, mor_e.Eu_Id, mor_e.ObjectType, mor_e.Object_Id, mor_e.ResultValue, mor_e.TargetValue, mor_e.ProductQty, mor_e.FaceQty, mor_e.Price, mor_e.Status, julianday('now', 'localtime'), 0 " +
                    "FROM tblMSObjectResult_E mor_e";

    /**
     * Writes the photo data to tblMSPhotosD, while the statement below records each photo id's
     * sync status separately in tblMSPhotosS.
     */
    private static final String sSqlCmdSavePhotosToD =
            "REPLACE INTO tblMSPhotosD  " +
                    "(Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, DLM, Photo) " +
                    "SELECT Photo_id, ch.OLCard_Id, FP_Id, VisitPosition, Status, julianday('now', 'localtime'), Photo " +
                    "FROM hMSPhotos, tblOutletCardH ch " +
                    "ON [NewVisit]=1 AND ch.OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND HiberId = ch.OL_Id " +
                    "UNION ALL " +
                    "SELECT Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, julianday('now', 'localtime'), Photo " +
                    "FROM tblMSPhotos_E";

    /**
     * Hibernated photos keep the SyncStatus saved with them, while working-set photos enter with
     * status 1.
     */
    private static final String sSqlCmdSavePhotosToS =
            "REPLACE INTO tblMSPhotosS (Photo_id,SyncStatus) " +
                    "SELECT Photo_id,msp_h.SyncStatus FROM hMSPhotos msp_h , tblOutletCardH ch " +
                    "ON [NewVisit]=1 AND ch.OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND HiberId = ch.OL_Id " +
                    "UNION ALL " +
                    "SELECT Photo_id,1 FROM tblMSPhotos_E";

    /**
     * Removes results left blank, either NULL or empty text, from the final table for the edited
     * card once the copies have run.
     */
    private static final String sSqlCmdCleanDeleteResultsGeneral =
            "DELETE FROM tblMSCommonResult " +
                    "WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND (ResultValue IS NULL OR ResultValue='')";

    private static final String sSqlCmdCleanDeleteResultsObject =
            "DELETE FROM tblMSObjectResult " +
                    "WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND (ResultValue IS NULL OR ResultValue='')";

    /**
     * Finds the outlet through the Edit=1 card's OLCard_Id and drops that outlet's hibernated
     * results; it is queued only for a new visit, after the copies that read them.
     */
    private static final String sSqlCmdDeleteGeneral =
            "DELETE FROM hMSCommonResult WHERE HiberID=(SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1))";
    private static final String sSqlCmdDeleteObject =
            "DELETE FROM hMSObjectResult WHERE HiberID=(SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1))";

    private static final String sSqlCmdDeletePhotosH =
            "DELETE FROM hMSPhotos WHERE HiberId = (SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1));";


    /**
     * Runs the batch from getQueriesForSave as one block through DbBase.executeBlock.
     */
    @Deprecated
    public static void saveWorkingSet(boolean isNewVisit) {
        List<String> q = getQueriesForSave(isNewVisit);
        String[] sql = q.toArray(new String[q.size()]);
        DbBase.executeBlock(sql);
    }

    /**
     * Returns nine statements for a continuing visit and twelve for a new one. The four copies
     * read the working-set and hibernation tables, so they come first; blank results are then
     * pruned, the working set emptied, and for a new visit the outlet's hibernated rows deleted
     * last.
     */
    public static List<String> getQueriesForSave(boolean isNewVisit) {
        List<String> queries = new ArrayList<>();
        String query;

        query = sSqlCmdSaveGeneral;
        // Plain text substitution: true turns "ON [NewVisit]=1" into "ON 1=1" and false into "ON
        // 0=1", which disables the hibernation half. All four templates need the same replacement,
        // or the bracketed token reaches SQLite unreplaced.
        query = query.replace("[NewVisit]", isNewVisit ? "1" : "0");
        queries.add(query);

        query = sSqlCmdSaveObject;
        query = query.replace("[NewVisit]", isNewVisit ? "1" : "0");
        queries.add(query);

        query = sSqlCmdSavePhotosToD;
        query = query.replace("[NewVisit]", isNewVisit ? "1" : "0");
        queries.add(query);

        query = sSqlCmdSavePhotosToS;
        query = query.replace("[NewVisit]", isNewVisit ? "1" : "0");
        queries.add(query);

        queries.add(sSqlCmdCleanDeleteResultsGeneral);
        queries.add(sSqlCmdCleanDeleteResultsObject);

        queries.add(sSqlCmdDeleteWorkingSetObject);
        queries.add(sSqlCmdCleanWorkingSet_General);
        queries.add(sSqlCmdDeletePhotosE);

        // Hibernated rows are removed only for a new visit, the same case in which the copies
        // above used them.
        if (isNewVisit) {
            queries.add(sSqlCmdDeleteGeneral);
            queries.add(sSqlCmdDeleteObject);
            queries.add(sSqlCmdDeletePhotosH);
        }
        return queries;
    }

    @Deprecated
    public static void cleanWorkingSet() {
        // Runs the four date-based deletes; the common-result and photo working-set tables are not
        // touched by it.
        DbBase.executeBlock(MerchResultsData.sCLEAN_WORKING_SET_QUERIES);
    }

    @Deprecated
    public static void saveHiberData() {
        // Moves the working set into the hibernation tables and empties it, in the order fixed by
        // the array.
        DbBase.executeBlock(sSAVE_HIBER_AND_CANCEL_VISIT_QUERIES);
    }
}
