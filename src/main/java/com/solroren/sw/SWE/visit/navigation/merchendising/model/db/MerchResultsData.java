/*
 * Stores merchandising evaluation results for the outlet card being edited, which is the
 * tblOutletCardH row with Edit=1. The results are kept in three layers: working-set tables with an
 * _E suffix, permanent tables written with Edit=0, and h-prefixed hibernation tables keyed by the
 * outlet id. setResultValue writes each entered value into the working set and also into any
 * existing hibernated row. Finishing a visit runs the getQueriesForSave statements, which copy the
 * working set into the permanent and photo tables and then empty it. Cancelling runs
 * sSAVE_HIBER_AND_CANCEL_VISIT_QUERIES, which parks the working set in the hibernation tables
 * instead, and the clean arrays drop rows last modified before today.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and find the edited card through an Edit=1 subquery; if no header has
 * Edit=1 that subquery yields NULL and the statements match no rows.
 */
public class MerchResultsData {
    /**
     * EXISTS yields 1 or 0, so hasData is true when the edited outlet has at least one
     * facing-place link to a standard whose Begin_Time to End_Time date range contains today's
     * local date; the comma joins with an ON clause act as inner joins.
     */
    private static final String sSqlCmdHasData = "SELECT EXISTS(" +
            "SELECT 1 " +
            "FROM tblMSFacingLinks fl, tblFacingPlaces fp, tblMerchandisingStandards ms " +
            "ON fl.FP_Id=fp.FP_Id " +
            "AND fl.OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)" +
            " AND fl.MS_ID=ms.MS_ID " +
            "AND date('now','localtime') BETWEEN date(ms.Begin_Time) AND date(ms.End_Time))";
    /**
     * Adds the counts of hibernated common-result, object-result and photo rows for the edited
     * card's outlet. The NOT EXISTS guard turns the outlet subquery into NULL, and so every count
     * into zero, when the same OLCard_Id also has an Edit=0 header. Example: 2 common rows, 0
     * object rows and 3 photos give 5, so hasHiberData returns true.
     */
    private static final String sSqlCmdHasHiberData =
                    "SELECT\t(" +
                             "SELECT COUNT(*) " +
                                    "FROM hMSCommonResult cr " +
                                    "WHERE cr.HiberId=(SELECT che.OL_Id FROM tblOutletCardH che WHERE che.Edit=1 " +
                                    "AND NOT EXISTS (SELECT 1 FROM tblOutletCardH ch WHERE ch.OLCard_Id=che.OLCard_Id AND ch.Edit=0))" +
                                    ") + (" +
                             "SELECT COUNT(*) " +
                                    "FROM hMSObjectResult objr " +
                                    "WHERE objr.HiberId=(SELECT che.OL_Id FROM tblOutletCardH che WHERE che.Edit=1 " +
                                    "AND NOT EXISTS (SELECT 1 FROM tblOutletCardH ch WHERE ch.OLCard_Id=che.OLCard_Id AND ch.Edit=0))" +
                                    ") +(" +
                             "SELECT COUNT(*) " +
                                    "FROM hMSPhotos p " +
                                    "WHERE p.HiberId=(SELECT che.OL_Id FROM tblOutletCardH che WHERE che.Edit=1 " +
                                    "AND NOT EXISTS (SELECT 1 FROM tblOutletCardH ch WHERE ch.OLCard_Id=che.OLCard_Id AND ch.Edit=0))" +
                                    ") count";
    /**
     * TargetValue comes from the TargetType=0 evaluation-unit link, and the row gets Status 2 and
     * the current local Julian day. If no link matches the given MS, FP and EU ids, nothing is
     * written. Parameters bind in order: result value, MS id, FP id, EU id.
     */
    private static final String sSqlCmdSetResultValueGeneral = "REPLACE INTO tblMSCommonResult_E(OLCard_Id, MS_ID, " +
            "FP_Id, Eu_Id, ResultValue, TargetValue, Status, DLM) " +
            "SELECT ch.OlCard_Id, fpmeul.MS_Id, fpmeul.FP_Id, fpmeul.EU_Id, ?, fpmeul.TargetValue, 2, " +
            "julianday('now', 'localtime') " +
            "FROM tblOutletCardH ch, tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
            "ON ch.Edit=1 AND fpmeul.MS_Id=? AND fpmeul.FP_id=? AND fpmeul.EU_Id=? AND fpmeul.TargetType=0";

    /**
     * Works like the general statement but also joins the object link for the given Object_Id,
     * copying its ObjectType, ProductQty, FaceQty and Price. The last condition admits only the
     * object types listed for target type 1 or 2, so any other pairing writes no row. Parameters
     * bind in order: result, MS id, FP id, EU id, target type id, object id.
     */
    private static final String sSqlCmdSetResultValueObject = "REPLACE INTO tblMSObjectResult_E(OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_Id, ResultValue, " +
            "TargetValue, ProductQty, FaceQty, Price, Status, DLM) " +
            "SELECT ch.OLCard_Id, fpmeul.MS_Id, fpmeul.FP_Id, fpmeul.EU_Id, fpmol.ObjectType, fpmol.Object_Id, ?, " +
            "fpmeul.TargetValue, fpmol.ProductQty, fpmol.FaceQty, fpmol.Price, 2, julianday('now', 'localtime') " +
            "FROM tblOutletCardH ch, tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblFacingPlacesMSObjectLinks fpmol " +
            "ON ch.Edit=1 AND " +
            "fpmeul.MS_Id=? AND fpmeul.FP_id=? AND fpmeul.EU_Id=? AND fpmeul.TargetType=? AND " +
            "fpmol.MS_Id=fpmeul.MS_Id AND fpmol.FP_Id=fpmeul.FP_id AND fpmol.Object_Id=? " +
            "AND (fpmeul.TargetType=1 AND fpmol.ObjectType IN(0,2,3,4,5,10) OR fpmeul.TargetType=2 AND fpmol.ObjectType IN (6,8,9))";

    /**
     * Reads the whole working set, not only the edited card's rows, and writes each row with
     * Edit=0 and a fresh DLM.
     */
    private static final String sSqlCmdSaveGeneral = "REPLACE INTO tblMSCommonResult" +
            "(OLCard_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, Status, DLM, Edit) " +
            "SELECT mcr_e.OLCard_Id, mcr_e.MS_ID, mcr_e.FP_Id, mcr_e.Eu_Id, mcr_e.ResultValue, " +
            "mcr_e.TargetValue, mcr_e.Status, julianday('now', 'localtime'), 0 " +
            "FROM tblMSCommonResult_E mcr_e";

    private static final String sSqlCmdSaveObject = "REPLACE INTO tblMSObjectResult" +
            "(OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_Id, ResultValue, " +
            "TargetValue, ProductQty, FaceQty, Price, Status, DLM, Edit) " +
            "SELECT mor_e.OLCard_Id, mor_e.MS_ID, mor_e.FP_Id, mor_e.Eu_Id, mor_e.ObjectType, mor_e.Object_Id, " +
            "mor_e.ResultValue, mor_e.TargetValue, mor_e.ProductQty, mor_e.FaceQty, mor_e.Price, " +
            "mor_e.Status, julianday('now', 'localtime'), 0 " +
            "FROM tblMSObjectResult_E mor_e";

    /**
     * Runs after the copies in getQueriesForSave and removes the edited card's permanent rows
     * whose result is blank; setResultValue stores blank input as NULL, so entries the user
     * cleared are deleted here.
     */
    private static final String sSqlCmdCleanDeleteResultsObject = "DELETE FROM tblMSObjectResult " +
            "WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND (ResultValue IS NULL OR ResultValue='')";

    private static final String sSqlCmdCleanDeleteResultsGeneral = "DELETE FROM tblMSCommonResult " +
            "WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND (ResultValue IS NULL OR ResultValue='')";

    private static final String sSqlCmdCleanWorkingSet_General =
            "DELETE FROM tblMSCommonResult_E";

    private static final String sSqlCmdDeleteWorkingSetObject =
            "DELETE FROM tblMSObjectResult_E";

    private static final String sSqlCmdDeletePhotosE =
            "DELETE FROM tblMSPhotos_E;";

    /**
     * This and the next two deletes resolve the edited card's OL_Id, which HiberID holds, and
     * remove its hibernated results and photos; getQueriesForSave adds them only when
     * addToHibernate is true.
     */
    private static final String sSqlCmdDeleteGeneral = "DELETE FROM hMSCommonResult " +
            "WHERE HiberID=(SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1))";

    private static final String sSqlCmdDeleteObject = "DELETE FROM hMSObjectResult " +
            "WHERE HiberID=(SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1))";

    private static final String sSqlCmdDeletePhotosH = "DELETE FROM hMSPhotos " +
            "WHERE HiberId = (SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1));";

    private static final String sSqlCmdReplace_FromEdtToHbrnGeneral = "REPLACE INTO hMSCommonResult(HiberID, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, Status, DLM) " +
            "SELECT ch.Ol_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, e.Status, e.DLM FROM tblMSCommonResult_E e, tblOutletCardH ch " +
            "ON e.OLCard_Id=ch.OlCard_Id AND ch.Edit=1 " +
            "WHERE NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE OLCard_Id=ch.OlCard_Id AND Edit=0)";

    private static final String sSqlCmdSaveHiberDataObject = "REPLACE INTO hMSObjectResult(HiberID, MS_ID, FP_Id, Eu_Id, ObjectType, Object_Id, ResultValue, " +
            "TargetValue, ProductQty, FaceQty, Price, Status, DLM) " +
            "SELECT ch_e.OL_Id, mor_e.MS_ID, mor_e.FP_Id, mor_e.Eu_Id, mor_e.ObjectType, mor_e.Object_Id, " +
            "mor_e.ResultValue, mor_e.TargetValue, mor_e.ProductQty, mor_e.FaceQty, mor_e.Price, " +
            "mor_e.Status, julianday('now', 'localtime') FROM tblMSObjectResult_E mor_e, tblOutletCardH ch_e " +
            "ON ch_e.Edit=1 AND mor_e.OLCard_Id=ch_e.OLCard_Id " +
            "AND NOT EXISTS(SELECT 1 FROM tblOutletCardH ch WHERE ch.OLCard_Id=ch_e.OLCard_Id AND ch.Edit=0)";

    /**
     * Copies working-set photos into hMSPhotos with SyncStatus 0 and the card's OL_Id as HiberId,
     * skipping cards that already have an Edit=0 header; unlike the result copies, it does not
     * require Edit=1 on the joined header.
     */
    private static final String sSqlCmdSaveOnCancelPhotosToH = " REPLACE INTO hMSPhotos  " +
            "(Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, DLM, Photo, HiberId, SyncStatus) " +
            "SELECT msp_E.Photo_id, ch_e.OLCard_Id, msp_E.FP_Id, msp_E.VisitPosition, msp_E.Status, " +
            "julianday('now', 'localtime'), msp_E.Photo, ch_e.OL_Id, 0  " +
            "FROM tblMSPhotos_E msp_E , tblOutletCardH ch_e ON ch_e.OLCard_Id=msp_E.OLCard_Id " +
            "AND NOT EXISTS(SELECT 1 FROM tblOutletCardH ch WHERE ch.OLCard_Id=ch_e.OLCard_Id AND ch.Edit=0)";

    /**
     * [NewVisit] is replaced by 1 or 0 before running. With 1, the first SELECT also pulls the
     * edited outlet's hibernated photos; with 0, its ON clause is false and only tblMSPhotos_E
     * rows are copied.
     */
    private static final String sSqlCmdSavePhotosToD = "REPLACE INTO tblMSPhotosD  " +
            "(Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, DLM, Photo) " +
            "SELECT Photo_id, ch.OLCard_Id, FP_Id, VisitPosition, Status, julianday('now', 'localtime'), Photo " +
            "FROM hMSPhotos, tblOutletCardH ch ON [NewVisit]=1 " +
            "AND ch.OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND HiberId = ch.OL_Id " +
            "UNION ALL " +
            "SELECT Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, julianday('now', 'localtime'), Photo FROM tblMSPhotos_E";

    /**
     * Hibernated photos keep their own SyncStatus, while working-set photos are given 1;
     * [NewVisit] is substituted as in sSqlCmdSavePhotosToD.
     */
    private static final String sSqlCmdSavePhotosToS = "REPLACE INTO tblMSPhotosS (Photo_id,SyncStatus) " +
            "SELECT Photo_id,msp_h.SyncStatus FROM hMSPhotos msp_h , tblOutletCardH ch ON [NewVisit]=1 " +
            "AND ch.OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND HiberId = ch.OL_Id " +
            "UNION ALL " +
            "SELECT Photo_id,1 FROM tblMSPhotos_E";

    /**
     * Rows whose DLM is earlier than the start of the local day are removed.
     */
    public final static String[] sCLEAN_WORKING_SET_QUERIES = {
            "DELETE FROM tblMSObjectResult_E WHERE DLM < julianday('now', 'localtime', 'start of day')" ,
            "DELETE FROM hMSCommonResult WHERE DLM < julianday('now', 'localtime', 'start of day')",
            "DELETE FROM hMSObjectResult WHERE DLM < julianday('now', 'localtime', 'start of day')",
            "DELETE FROM hMSPhotos WHERE DLM < julianday('now', 'localtime', 'start of day')"
    };

    /**
     * Touches only the two hibernated result tables; hibernated photos and the working-set tables
     * are left as they are.
     */
    public final static String[] sCLEAN_HIBER_MERCH_QUERIES = {
            "DELETE FROM hMSCommonResult WHERE DLM < julianday('now', 'localtime', 'start of day')",
            "DELETE FROM hMSObjectResult WHERE DLM < julianday('now', 'localtime', 'start of day')"
    };

    /**
     * When a visit is cancelled, each copy into a hibernation table runs just before the delete of
     * its source working table, so moving a delete ahead of its copy would lose the entered
     * values. Common rows keep their working-set DLM, while object rows and photos get the current
     * time, which decides when the start-of-day cleanup removes them.
     */
    public static final String[] sSAVE_HIBER_AND_CANCEL_VISIT_QUERIES = {
                /*1*/"REPLACE INTO hMSCommonResult(HiberID, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, Status, DLM) " +
                        "SELECT ch.Ol_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, e.Status, e.DLM FROM tblMSCommonResult_E e, tblOutletCardH ch " +
                        "ON e.OLCard_Id=ch.OlCard_Id AND ch.Edit=1 " +
                        "WHERE NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE OLCard_Id=ch.OlCard_Id AND Edit=0)",
                /*2*/sSqlCmdCleanWorkingSet_General,
                /*3*/"REPLACE INTO hMSObjectResult(HiberID, MS_ID, FP_Id, Eu_Id, ObjectType, Object_Id, ResultValue, " +
                        "TargetValue, ProductQty, FaceQty, Price, Status, DLM) " +
                        "SELECT ch_e.OL_Id, mor_e.MS_ID, mor_e.FP_Id, mor_e.Eu_Id, mor_e.ObjectType, mor_e.Object_Id, " +
                        "mor_e.ResultValue, mor_e.TargetValue, mor_e.ProductQty, mor_e.FaceQty, mor_e.Price, " +
                        "mor_e.Status, julianday('now', 'localtime') FROM tblMSObjectResult_E mor_e, tblOutletCardH ch_e " +
                        "ON ch_e.Edit=1 AND mor_e.OLCard_Id=ch_e.OLCard_Id " +
                        "AND NOT EXISTS(SELECT 1 FROM tblOutletCardH ch WHERE ch.OLCard_Id=ch_e.OLCard_Id AND ch.Edit=0)",
                /*4*/"DELETE FROM tblMSObjectResult_E",
                /*5*/sSqlCmdSaveOnCancelPhotosToH,
                /*6*/sSqlCmdDeletePhotosE
    };


    public static boolean hasData() {
        return MainDbProvider.queryForLong(sSqlCmdHasData) > 0;
    }

    public static boolean hasHiberData() {
        return MainDbProvider.queryForLong(sSqlCmdHasHiberData) > 0;
    }

    /**
     * objectId is used only for non-General target types; the general path ignores it.
     */
    public static void setResultValue(final String fpId, final int msId, final int euId,
                                      final String resultValue, final TargetType targetType, String objectId) {
        setResultValueNoRefresh(fpId, msId, euId, resultValue, targetType, objectId);
        // Listeners are notified only here, so batch updates through setResultValueNoRefresh can
        // defer this.
        Notifier.tblMSCommonResult_E.fireEvent();
        Notifier.RequiredEvaluationsRefresh.fireEvent();
    }

    public static void setResultValueNoRefresh(final String fpId, final int msId, final int euId,
                                               final String resultValue, final TargetType targetType, String objectId) {
        // General results go to the common tables; any other target type goes to the object
        // tables, where its id limits which object types match.
        if (targetType == TargetType.General) {
            setResultValueGeneral(fpId, msId, euId, resultValue);
        } else {
            setResultValueObject(fpId, msId, targetType, objectId, euId, resultValue);
        }
    }


    /**
     * The hibernated UPDATE changes a row only if one already exists and never inserts, while the
     * REPLACE that follows creates or overwrites the working-set row. Blank input becomes NULL in
     * both, matching the blank-result cleanup in getQueriesForSave.
     */
    private static void setResultValueGeneral(String fpId, int msId, int euId, String resultValue) {
        //update hibernated version
        MainDbProvider.execSQL("UPDATE hMSCommonResult SET ResultValue=? WHERE MS_ID=? AND FP_ID=? AND Eu_Id=? " +
                        "AND HiberID=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)",
                TextUtils.isEmpty(resultValue) ? null : resultValue, msId, fpId, euId);
        //update working set version
        MainDbProvider.execSQL(sSqlCmdSetResultValueGeneral, TextUtils.isEmpty(resultValue) ? null : resultValue,
                String.valueOf(msId), fpId, String.valueOf(euId));
    }

    /**
     * Works like setResultValueGeneral, with the object id also narrowing both the hibernated
     * UPDATE and the working-set REPLACE.
     */
    private static void setResultValueObject(String fpId, int msId, TargetType targetType, String objectId, int euId,
                                             String resultValue) {
        //update hibernated version
        MainDbProvider.execSQL("UPDATE hMSObjectResult SET ResultValue=? WHERE MS_ID=? AND FP_ID=? AND Eu_Id=? AND object_Id=? " +
                        "AND HiberID=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)",
                TextUtils.isEmpty(resultValue) ? null : resultValue, msId, fpId, euId, objectId);
        //update working set version
        MainDbProvider.execSQL(sSqlCmdSetResultValueObject, TextUtils.isEmpty(resultValue) ? null : resultValue,
                String.valueOf(msId), fpId, String.valueOf(euId), String.valueOf(targetType.getId()), String.valueOf(objectId));
    }

    /**
     * Builds the save statements and runs them in one execBlock call; the array keeps the list
     * order, which the statements depend on.
     */
    @Deprecated
    public static void saveWorkingSet(boolean addToHibernate) {
        List<String> list = getQueriesForSave(addToHibernate);
        MainDbProvider.execBlock(list.toArray(new String[list.size()]));
    }

    public static List<String> getQueriesForSave(boolean addToHibernate) {
        List<String> queries = new ArrayList<>();

        // Copies come first, then the blank-result deletes, then the working-set deletes, so no
        // table is read after it has been emptied.
        queries.add(sSqlCmdSaveGeneral);
        queries.add(sSqlCmdSaveObject);
        // Photos must be copied while tblMSPhotos_E and hMSPhotos still hold them; both tables are
        // cleared later in this list.
        queries.add(sSqlCmdSavePhotosToD.replace("[NewVisit]", addToHibernate ? "1" : "0"));
        queries.add(sSqlCmdSavePhotosToS.replace("[NewVisit]", addToHibernate ? "1" : "0"));
        queries.add(sSqlCmdCleanDeleteResultsGeneral);
        queries.add(sSqlCmdCleanDeleteResultsObject);
        queries.add(sSqlCmdDeleteWorkingSetObject);
        queries.add(sSqlCmdCleanWorkingSet_General);
        queries.add(sSqlCmdDeletePhotosE);

        // Hibernated rows of the edited card's outlet are dropped only in this case, after the
        // photo statements above have already read hMSPhotos.
        if (addToHibernate) {
            queries.add(sSqlCmdDeleteGeneral);
            queries.add(sSqlCmdDeleteObject);
            queries.add(sSqlCmdDeletePhotosH);
        }

        return queries;
    }

    /**
     * Deletes hibernated result rows whose DLM is before the start of the local day.
     */
    public static void cleanHibernateMerchData() {
        MainDbProvider.execBlock(sCLEAN_HIBER_MERCH_QUERIES);
    }

    @Deprecated
    public static void cleanWorkingSet() {
        // Clears pre-today rows from the object working set and all three hibernation tables;
        // tblMSCommonResult_E is not in that list.
        MainDbProvider.execBlock(sCLEAN_WORKING_SET_QUERIES);
    }

    @Deprecated
    public static void saveHiberData() {
        // Runs the cancel sequence in one execBlock call, keeping the copy-then-delete order of
        // the array.
        MainDbProvider.execBlock(sSAVE_HIBER_AND_CANCEL_VISIT_QUERIES);
    }
}
