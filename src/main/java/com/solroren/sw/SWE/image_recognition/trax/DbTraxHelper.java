/*
 * Keeps the local database records of image-recognition sessions that are tied to outlet visits.
 * SQL decides whether a session may start, one session row is written per document, pending
 * sessions are reported as XML for upload, and their processed and failed state is updated
 * afterwards. Each query is a string template whose bracketed placeholders are filled by
 * String.replace before MainDbProvider runs it; text values get their single quotes doubled first,
 * and numbers go in through String.valueOf. A row written as new with sync status 9 is matched by
 * the upload XML query, and markSessionsPushReceived moves it out of that set by changing
 * ProcessedState.
 */
package com.solroren.sw.SWE.image_recognition.trax;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.corelib.CoreApplication;

import java.util.List;

/**
 * Only static members, so every call reads or writes the shared main database through
 * MainDbProvider and keeps no state of its own between calls.
 */
public class DbTraxHelper {

    /**
     * Values stored in tblTraxSessions.ProcessedState. Inserts use SESSION_STATE_NEW, which is the
     * value the upload query selects.
     */
    public static final int SESSION_STATE_DATA_RECEIVED = 2;
    public static final int SESSION_STATE_NEW = 0;
    public static final int SESSION_STATE_PUSH_RECEIVED = 1;

    /**
     * TraxType codes stored per session. The availability query checks type 0 on the survey path
     * and type 1 only through the live condition.
     */
    public static final int STANDART_TRAX_TYPE = 0;
    public static final int TRAX_LIVE = 1;

    /**
     * Yields a row only when the mobile user's org structure is linked to activity type 1 and
     * preference 415 exists with a value other than 0.
     */
    private static final String SQL_TRAX_AVAILABLE_FOR_ACTIVITY_TYPE =
            "SELECT 1 " +
            "FROM " +
                "tblMobileModuleUser mm " +
                "INNER JOIN tblOrganizationalStructureActivityTypes osat ON mm.OrgStructureID = osat.OrgStructureID " +
                "INNER JOIN tblActivityTypes at ON at.ActivityType = osat.ActivityType " +
            "WHERE " +
                "at.ActivityType = 1 " +
                "AND EXISTS (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue <> 0)";

    /**
     * CTE body for surveysAll; it has no WITH keyword and is prefixed by
     * SQL_TRAX_AVAILABLE_FOR_VISIT. For Cycle 2 the start is the Monday of the current week: on a
     * Wednesday, minus 7 days gives last Wednesday, 'weekday 0' moves on to the following Sunday,
     * and plus 1 day gives this Monday. The end is the coming Sunday. For Cycle 5 in August,
     * (8-1)/3*3 = 6, so the quarter runs from July 1 to the day before October 1. Cycle 9 allows
     * two uses per period, and Cycle 6 always passes the use check.
     */
    public static final String SQL_DAILY_REPORT_SURVEYS_SELECTION =
            "surveysAll(" +
            "   Document_id, IsMain, Destination, DateTo, DateFrom, Cycle, IsPetCare" +
            ") AS (" +
            "   SELECT " +
            "       h.Document_id Document_id, qv.IsMain IsMain, qv.Destination Destination, c.DateTo DateTo, c.DateFrom DateFrom, qv.Cycle Cycle, " +
            "       ifnull(dc.Parent = 5, 0) IsPetCare" +
            "   FROM" +
            "       tblDocuments h" +
            "       INNER JOIN tblQuestionnaireOnVisit qv ON h.Document_Id = qv.Document_Id" +
            "       LEFT JOIN tblDocumentClassification dc ON dc.DocumentClassificationId = h.DocumentClassificationId" +
            "       INNER JOIN (" +
            "           SELECT Document_Id, " +
            "               CASE Cycle " +
            "                   WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
            "                   WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " +
            "                   WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " +
            "                   WHEN 4 THEN julianday('now', 'localtime', 'start of month') " +
            "                   WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " +
            "                   WHEN 8 THEN rpd.DateFrom " +
            "                   WHEN 9 THEN rpd.DateFrom " +
            "                   WHEN 10 THEN twp.periodDateFrom " +
            "                   WHEN 11 THEN rp.ReportPeriodDateFrom " +
            "                   ELSE ValidFromDate " +
            "               END DateFrom," +
            "               CASE Cycle " +
            "                   WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
            "                   WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
            "                   WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
            "                   WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " +
            "                   WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
            "                   WHEN 8 THEN rpd.DateTo " +
            "                   WHEN 9 THEN rpd.DateTo " +
            "                   WHEN 10 THEN twp.periodDateTo " +
            "                   WHEN 11 THEN rp.ReportPeriodDateTo " +
            "                   ELSE ValidToDate" +
            "               END DateTo,Cycle, " +
            "               CASE Cycle " +
            "                   WHEN 9 THEN 2 " +
            "                   ELSE 1 " +
            "               END timesInPeriod " +
            "           FROM tblQuestionnaireOnVisit " +
            "               LEFT JOIN tblReportPeriods rp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo " +
            "               LEFT JOIN tblReportPeriodDetails rpd ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rpd.DateFrom AND rpd.DateTo " +
            "               LEFT JOIN twoWeeksPeriods twp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose " +
            "           WHERE date('now', 'localtime')BETWEEN date(ValidFromDate) AND date(ValidToDate)" +
            "       ) c ON c.Document_Id = h.Document_Id" +
            "   WHERE" +
            "       h.ActivityId IS NULL" +
            "       AND date('now', 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo)" +
            "       AND qv.Destination > 1" +
            "       AND EXISTS(" +
            "           SELECT 1" +
            "           FROM tblDocumentSubjects m, tblDocumentSubjects mc" +
            "           LEFT JOIN tblOutletOwners oo ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId" +
            "           WHERE h.Document_ID=m.Document_ID AND m.ItemTypeId=0 AND m.ItemId=[outletId]" +
            "           AND h.Document_ID=mc.Document_ID AND mc.ItemTypeId=4 AND mc.ItemId=[Cust_id]" +
            "           AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id)" +
            "           AND (" +
            "               NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1)" +
            "               OR cast(mc.ItemId as int) IN(" +
            "                   SELECT c.cust_id FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id" +
            "                   AND (c.WarehouseBaseID IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi WHERE owi.ol_id=[outletId] AND owi.W_id=wi.W_id))" +
            "                   UNION" +
            "                   SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id)" +
            "           )" +
            "       )" +
            "       AND(" +
                "           /*[VISIT_EDIT_CONDITION]*/" +
                "           (qv.Cycle == 6" +
            "               OR EXISTS(" +
            "                   SELECT 1" +
            "                   FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och" +
            "                   WHERE h.Document_id = rh.Document_id" +
            "                       AND rh.Response_id = rq.Response_id" +
            "                       AND rq.Visit_id = och.OLCard_id" +
            "                       AND rq.Visit_id = [olCardId]" +
            "                       AND och.Edit = 0" +
            "               )" +
            "               OR ((SELECT q.usedQuestTimes + t.usedTraxTimes < timesInPeriod" +
            "               FROM (" +
            "                   SELECT count(DISTINCT rq.Response_id) usedQuestTimes" +
            "                   FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblResponsesSingleD rsd" +
            "                   WHERE h.Document_id = rh.Document_id" +
            "                       AND rh.Response_id = rq.Response_id" +
            "                       AND rsd.Response_id = rh.Response_id" +
            "                       AND rq.Visit_id != [olCardId]" +
            "                       AND rq.Ol_id = [outletId]" +
            "                       AND date(rh.Dlm) BETWEEN date(c.DateFrom) AND date(c.DateTo)) q," +
            "                       (SELECT count(s.SessionId) usedTraxTimes " +
            "                       FROM tblTraxSessions s INNER JOIN tblOutletCardH och ON s.OlCard_id = och.OlCard_id" +
            "                       WHERE s.Document_ID = h.Document_id AND s.OlCard_id != [olCardId] AND och.OL_Id = [outletId] AND date(s.Timestamp) BETWEEN date(c.DateFrom) AND date(c.DateTo)) t" +
            "                       )" +
            "                   /*[HEADERS_CONDITION]*/" +
            "               )" +
            "           )" +
            "       )" +
            ")";


    /**
     * twoWeeksPeriods pairs each report period detail with the next one of the same
     * ReportPeriodID. Only odd row numbers are flagged toChoose, so details 1+2 and 3+4 form
     * periods and the overlapping 2+3 pair is ignored. With four details A..D this gives A-B and
     * C-D, and a fifth detail E would stand alone as E-E. In traxParams, the Cycle codes differ
     * from the survey ones: 0 is this week, 1 is two weeks, and 4 allows two sessions per period.
     * ValidFrom and ValidTo are used in the WHERE of the query that defines them, which SQLite
     * resolves as result-column aliases. Session Timestamps carry a time of day, so they are
     * compared by date with these bounds. Zero rows are seeded for both TraxType values, and everything is
     * sorted by count and cut to two rows. Grouped rows always have a count of at least 1, so they
     * sort ahead of the seeds.
     */
    public static final String SQL_TRAX_PARAMETERS_COUNT_SELECTION =
            "twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS (" +
            "   SELECT" +
            "       min(DateFrom) OVER w AS periodDateFrom, max(DateTo) OVER w AS periodDateTo, (row_number() OVER w) % 2 AS odd_row_number" +
            "   FROM tblReportPeriodDetails" +
            "   WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING)" +
            "   )," +
            "   traxParams(ParamsCount, TraxType) AS (" +
            "       SELECT * FROM (" +
            "           SELECT 0 count, 0 " +
            "           UNION ALL " +
            "           SELECT 0 count, 1" +
            "           UNION ALL " +
            "           SELECT count(tp.ParameterId),tp.TraxType FROM tblTraxParameters tp " +
            "           INNER JOIN(" +
            "               SELECT " +
            "                   ParameterId," +
            "                   CASE Cycle" +
            "                       WHEN 0 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day')" +
            "                       WHEN 1 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day')" +
            "                       WHEN 2 THEN rp.ReportPeriodDateFrom" +
            "                       WHEN 3 THEN rpd.DateFrom" +
            "                       WHEN 4 THEN rpd.DateFrom" +
            "                       WHEN 5 THEN twp.periodDateFrom" +
            "                       ELSE tp.DateFrom" +
            "                   END ValidFrom," +
            "                   CASE Cycle" +
            "                       WHEN 0 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +
            "                       WHEN 1 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +
            "                       WHEN 2 THEN rp.ReportPeriodDateTo" +
            "                       WHEN 3 THEN rpd.DateTo" +
            "                       WHEN 4 THEN rpd.DateTo" +
            "                       WHEN 5 THEN twp.periodDateTo" +
            "                       ELSE tp.DateTo" +
            "                   END ValidTo, Cycle, " +
            "                   CASE Cycle " +
            "                       WHEN 4 THEN 2" +
            "                       ELSE 1" +
            "                   END timesInPeriod" +
            "               FROM tblTraxParameters tp" +
            "                   LEFT JOIN tblReportPeriods rp ON julianday('now', 'localtime', 'start of day') BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo" +
            "                   LEFT JOIN tblReportPeriodDetails rpd ON julianday('now', 'localtime', 'start of day') BETWEEN rpd.DateFrom AND rpd.DateTo" +
            "                   LEFT JOIN twoWeeksPeriods twp ON julianday('now', 'localtime', 'start of day') BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose" +
            "               WHERE" +
            "                   julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo" +
            "                   AND julianday('now', 'localtime', 'start of day') BETWEEN ValidFrom AND ValidTo" +
            "           ) c ON c.ParameterId = tp.ParameterId " +
            "           WHERE" +
            "               julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo" +
            "               AND EXISTS(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue <> 0)" +
            "               AND EXISTS(" +
            "                   SELECT 1 FROM tblOutletOwners oo, tblOrganizationalStructureActivityTypes oa, tblTraxParameterSubjects so, tblTraxParameterSubjects su " +
            "                   WHERE oo.Ol_id=[outletId] AND oo.OrgStructureID=oa.OrgStructureID AND oa.ActivityType=1 AND tp.ParameterId=so.ParameterId " +
            "                       AND su.ParameterId=so.ParameterId AND oo.OrgStructureID=so.OrgStructureID AND so.ItemTypeId=0 AND so.ItemId='[outletId]' " +
            "                       AND oo.OrgStructureID=su.OrgStructureID AND su.ItemTypeId=1 AND su.ItemId=oo.OrgStructureID" +
            "               ) " +
            "               AND (" +
            "                   SELECT usedTimes < timesInPeriod" +
            "                   FROM (" +
            "                       SELECT count(DISTINCT ts.SessionId) usedTimes" +
            "                       FROM tblTraxSessions ts INNER JOIN tblOutletCardH och ON ts.OlCard_id=och.OLCard_Id AND och.OL_Id = [outletId]" +
            "                       WHERE date(ts.Timestamp) BETWEEN date(c.ValidFrom) AND date(c.ValidTo) AND ts.OlCard_id != [olCardId] AND ts.TraxType = tp.TraxType" +
            "                       AND och.OrgStructureID = (SELECT OrgStructureID FROM tblMobileModuleUser)" +
            "                   )" +
            "               )" +
            "           GROUP BY tp.TraxType ) " +
            "       ORDER BY count DESC LIMIT 2 " +
            "   )";

    /**
     * Placeholders [outletId], [Cust_id] and [olCardId] appear in both CTEs and must all be
     * replaced before running. The bracketed SQL comments inside surveysAll are left in place by
     * the shown methods. A row results when the live condition holds, or when three things are all
     * true: a main pet-care survey with Destination 2 exists, a type-0 parameter count above zero
     * exists, and no other visit to this outlet already has a type-0 session dated today.
     */
    private static final String SQL_TRAX_AVAILABLE_FOR_VISIT =
            "WITH "
            + SQL_DAILY_REPORT_SURVEYS_SELECTION
            + ", "
            + SQL_TRAX_PARAMETERS_COUNT_SELECTION
            + "SELECT 1 WHERE ([traxLiveCondition]) " +
                "OR (" +
                    "EXISTS (SELECT Document_id FROM surveysAll WHERE IsMain = 1 AND Destination = 2 AND IsPetCare = 1) " +
                    "AND (SELECT ParamsCount > 0 FROM traxParams WHERE TraxType = 0)" +
                    "AND NOT EXISTS(" +
                        "SELECT 1 FROM tblTraxSessions ts " +
                        "INNER JOIN tblOutletCardH och ON ts.OlCard_id=och.OLCard_Id AND och.OL_Id = [outletId] " +
                        "WHERE date(ts.Timestamp) = date('now', 'localtime') AND och.OLCard_Id != [olCardId] AND TraxType = 0" +
                    ")" +
                ")";

    /**
     * [SessionId] must already be an escaped list joined by "','", such as the output of
     * escapeIdList. The surrounding quotes turn a list like a','b into IN ('a','b').
     */
    private static final String SQL_SET_FAILED_STATE = "UPDATE tblTraxSessions SET Failed = 1, SyncStatus=" + SyncStatusFlag.qrySetNotSynced("SyncStatus")
            + " WHERE SessionId IN ('[SessionId]')";

    /**
     * Compares against the stored value exactly. writeTraxSessionInfo stores ids wrapped in
     * braces, so the caller must pass the braced form for a match.
     */
    private static final String SQL_GET_TRAX_TYPE_FOR_SESSION =
            "SELECT TraxType FROM tblTraxSessions WHERE SessionId = '[SessionId]'";

    /**
     * Anti-join. A session of the visit counts as unsaved when no row of the same visit has Edit 0
     * and an end time at or after the session Timestamp. The end time is EndTimeChange if set,
     * else EndTime. Example: a session stamped after the visit's recorded end gets no join match
     * and so yields a row.
     */
    private static final String SQL_EXISTS_UNSAVED_SESSION =
            "SELECT 1" +
            " FROM tblTraxSessions t" +
            " LEFT JOIN tblOutletCardH v ON v.OlCard_id=t.OlCard_id AND v.Edit=0 AND ifnull(v.EndTimeChange, v.EndTime)>=t.Timestamp" +
            " WHERE t.OlCard_id=[olCardId]" +
            " AND v.OlCard_id IS NULL LIMIT 1";

    /**
     * Builds one <session> fragment per row from the visit and session columns. Concatenating NULL
     * gives NULL, so each ifnull-wrapped element is dropped whole when its column is null.
     * Comments go inside CDATA. Only rows with ProcessedState 0 and SyncStatus 9 are selected,
     * which matches what writeTraxSessionInfo inserts.
     */
    private static final String SQL_UPLOAD_SESSIONS_XML =
        "SELECT " +
        " '<session>'" +
                "||'<OlCard_id>'||och.OLCard_Id||'</OlCard_id>'" +
                "||'<Ol_id>'||och.OL_Id||'</Ol_id>'" +
                "||'<OlCardDate>'||datetime(och.OLCardDate)||'</OlCardDate>'" +
                "||'<BeginTime>'||datetime(och.BeginTime)||'</BeginTime>'" +
                "||'<EndTime>'||datetime(och.EndTime)||'</EndTime>'" +
                "||'<Inaccessible>'||och.Inaccessible||'</Inaccessible>'" +
                "||ifnull('<Reason_id>'||och.Reason_Id||'</Reason_id>', '')" +
                "||'<DistributionCaptureMode>'||och.DistributionCaptureMode||'</DistributionCaptureMode>'" +
                "||ifnull('<Comments>'||'<![CDATA['||och.Comments||']]>'||'</Comments>', '')" +
                "||ifnull('<CommentsDestination>'||och.CommentsDestination||'</CommentsDestination>', '')" +
                "||ifnull('<Route_Id>'||och.Route_Id||'</Route_Id>', '')" +
                "||ifnull('<VisitTimeSec>'||och.VisitTimeSec||'</VisitTimeSec>', '')" +
                "|| '<FacingCaptureMode>'||och.FacingCaptureMode||'</FacingCaptureMode>'" +
                "||'<Cust_id>'||och.Cust_Id||'</Cust_id>'" +
                "||'<OlCardType>'||och.OLCardType||'</OlCardType>'" +
                "||'<QuickOrder>'||och.QuickOrder||'</QuickOrder>'" +
                "||ifnull('<OrgStructureID>'||och.OrgStructureID||'</OrgStructureID>', '')" +
                "||ifnull('<DelegatedOrgStructureID>'||och.DelegatedOrgStructureID||'</DelegatedOrgStructureID>', '')" +
                "||ifnull('<EndTimeChange>'||datetime(och.EndTimeChange)||'</EndTimeChange>', '')" +
                "||'<SessionId>'||ts.SessionId||'</SessionId>'" +
                "||'<Document_id>'||ts.Document_ID||'</Document_id>'" +
                "||ifnull('<Failed>'||ts.Failed||'</Failed>', '')" +
                "||'<Timestamp>'||datetime(ts.Timestamp)||'</Timestamp>'" +
                "||'<TraxType>'||ts.TraxType||'</TraxType>'" +
            "||'</session>' " +
        "FROM tblTraxSessions ts" +
            " INNER JOIN tblOutletCardH och ON ts.OlCard_id = och.OLCard_Id" +
            " WHERE ts.ProcessedState = 0 AND ts.SyncStatus = 9";

    /**
     * The braces around [session_id] are part of the stored id, which is why other queries strip
     * '{' and '}'. OlCard_id comes from the visit row whose Edit is 1.
     */
    private static final String SQL_WRITE_SESSION_INFO =
            "INSERT INTO tblTraxSessions(SessionId, OlCard_id, Document_ID, Timestamp, ProcessedState, SyncStatus, TraxType) " +
            "VALUES ('{[session_id]}', (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit == 1), '[document_id]', julianday('now', 'localtime'), [state], [sync_status], [traxType])";

    /**
     * group_concat without GROUP BY folds all matched sessions into one row, with their ids joined
     * by ", " and the braces removed. The other three columns are taken from one of the matched
     * rows. The join accepts either the visit's own or its delegated org structure.
     */
    private static final String SQL_SESSION_FAIL_INFO =
            "SELECT " +
            "   'TRAX sessionID = '||group_concat(replace(replace(SessionId, '{', ''), '}', ''),', ')," +
            "   os.OrgStructureOldId||'_7@company.example '||os.Name," +
            "   o.OL_Id||' '||o.OLName," +
            "   datetime(julianday('now', 'localtime'))" +
            " FROM tblTraxSessions ts" +
            "   INNER JOIN tblOutletCardH h ON ts.OlCard_id = h.OLCard_Id AND h.Edit <> 0" +
            "   INNER JOIN tblOutlets o ON o.OL_Id = h.OL_Id" +
            "   INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID = h.OrgStructureID OR os.OrgStructureID = h.DelegatedOrgStructureID";

    /**
     * Sessions of the visit being edited (Edit = 1) whose id does not equal the value of
     * preference -1200 or -1210. The result has the two columns that TraxSessionModel reads by
     * name.
     */
    private static final String SQL_SESSION_NOT_ENDED_FOR_CURRENT_VISIT =
            "SELECT SessionId, TraxType FROM tblTraxSessions" +
            " WHERE OlCard_id = (" +
            " SELECT OlCard_id FROM tblOutletCardH WHERE Edit = 1" +
            " ) AND SessionId NOT IN (" +
            " SELECT PrefValue FROM tblPreferences WHERE Pref_Id IN (-1200, -1210))";

    /**
     * Returns the id without braces for the edited visit and the given type, but only from rows
     * whose Message is null.
     */
    private static final String SQL_SESSION_ID_FOR_CURRENT_VISIT = "SELECT replace(replace(SessionId, '{', ''), '}', '') FROM tblTraxSessions " +
            "WHERE Message ISNULL AND TraxType = [TraxType] AND OlCard_id = (SELECT OlCard_id FROM tblOutletCardH WHERE Edit = 1)";

    /**
     * [sessions] must be a complete quoted list, as built by quoteIdList.
     */
    private static final String SQL_MARK_SESSIONS_INFO_STATE = "UPDATE tblTraxSessions SET ProcessedState = [state] WHERE SessionId IN ([sessions])";

    /**
     * True when the activity-type query yields at least one row.
     */
    public static boolean isMainBoardTraxEnabled() {
        return MainDbProvider.hasRows(SQL_TRAX_AVAILABLE_FOR_ACTIVITY_TYPE);
    }

    /**
     * documentsIdOfTraxItems is a list joined by "','". Each document gets its own row, all
     * sharing the same session id, state NEW, sync status 9 and the given type. Example: "d1','d2"
     * gives two rows.
     */
    static void writeTraxSessionInfo(String sessionId, String documentsIdOfTraxItems, int traxType) {
        String[] documentId = documentsIdOfTraxItems.split("','");

        // All inserts run in one transaction. If any insert throws, the exception is only printed
        // and the success mark is skipped, so endTransaction in finally closes the transaction
        // without it. The caller gets no signal of the failure.
        try {
            MainDbProvider.beginTransaction();
            for (String i : documentId) {
                // Quotes are doubled in both text values so that an apostrophe cannot end the SQL
                // literal early.
                MainDbProvider.execSQL(SQL_WRITE_SESSION_INFO
                        .replace("[session_id]", sessionId.replace("'", "''"))
                        .replace("[document_id]", i.replace("'", "''"))
                        .replace("[state]", String.valueOf(SESSION_STATE_NEW))
                        .replace("[sync_status]", String.valueOf(9))
                        .replace("[traxType]", String.valueOf(traxType)));
            }
            MainDbProvider.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MainDbProvider.endTransaction();
        }
    }

    /**
     * With allTraxTypes false the live condition becomes the literal 0, so only the survey and
     * parameter path can make this true. With true, a type-1 parameter count above zero is enough
     * on its own. All ids are numbers inserted as text.
     */
    public static boolean isTraxAvailableForVisit(long olCardId, long outletId, int custId, boolean allTraxTypes) {
        return MainDbProvider.hasRows(
                SQL_TRAX_AVAILABLE_FOR_VISIT
                        .replace("[outletId]", String.valueOf(outletId))
                        .replace("[Cust_id]", String.valueOf(custId))
                        .replace("[olCardId]", String.valueOf(olCardId))
                        .replace("[traxLiveCondition]", allTraxTypes ? "SELECT ParamsCount > 0 FROM traxParams WHERE TraxType = 1" : "0")
        );
    }

    /**
     * True when the visit has at least one session that no saved visit row covers by its end time.
     */
    public static boolean hasUnsavedTraxSession(long olCardId) {
        return MainDbProvider.hasRows(SQL_EXISTS_UNSAVED_SESSION.replace("[olCardId]", String.valueOf(olCardId)));
    }

    /**
     * Returns an empty string when there are no pending sessions. Otherwise it returns the row
     * fragments in cursor order inside one <sessions> element. The cursor is closed by
     * try-with-resources.
     */
    public static String getSessionsXml() {
        StringBuilder sb = new StringBuilder();
        try (Cursor cursor = MainDbProvider.query(SQL_UPLOAD_SESSIONS_XML)) {
            // The root element is written only when rows exist, so an empty result never yields an
            // empty <sessions/> wrapper.
            if (cursor != null && cursor.getCount() > 0) {
                sb.append("<sessions>");
                while (cursor.moveToNext()) {
                    sb.append(cursor.getString(0));
                }

                sb.append("</sessions>");
            }
        }

        return sb.toString();
    }

    /**
     * sessionIds may arrive with or without outer quotes. quoteIdList normalises both forms, so
     * "{a}','{b}" and "'{a}','{b}'" give the same IN list.
     */
    public static void markSessionsPushReceived(String sessionIds) {
        MainDbProvider.execSQL(SQL_MARK_SESSIONS_INFO_STATE
                .replace("[state]", String.valueOf(SESSION_STATE_PUSH_RECEIVED))
                .replace("[sessions]", quoteIdList(sessionIds)));
    }

    /**
     * Splits on the "','" separator, doubles any quote inside each part, and joins again with the
     * same separator. The limit -1 keeps trailing empty parts, so the number of separators stays
     * the same. Example: "a','b'c" becomes "a','b''c".
     */
    private static String escapeIdList(String ids) {
        String[] parts = ids.split("','", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append("','");
            }
            sb.append(parts[i].replace("'", "''"));
        }
        return sb.toString();
    }

    /**
     * Removes one pair of surrounding quotes if present, escapes the inside, and adds the outer
     * quotes back. The length check keeps a lone "'" from being treated as a quoted pair. Example:
     * "x'y" becomes "'x''y'".
     */
    private static String quoteIdList(String ids) {
        String inner = ids;
        if (inner.length() >= 2 && inner.startsWith("'") && inner.endsWith("'")) {
            inner = inner.substring(1, inner.length() - 1);
        }
        return "'" + escapeIdList(inner) + "'";
    }

    /**
     * One model per row, built by the constructor that reads columns by name.
     */
    public static List<TraxSessionModel> getSessionsNotCompleted() {
        return MainDbProvider.queryForList(TraxSessionModel::new, SQL_SESSION_NOT_ENDED_FOR_CURRENT_VISIT);
    }

    /**
     * The braces are already stripped by the query.
     */
    static String getSessionIdForCurrentVisit(int traxType) {
        return MainDbProvider.queryForString(SQL_SESSION_ID_FOR_CURRENT_VISIT.replace("[TraxType]", String.valueOf(traxType)));
    }

    /**
     * Collects device model, Android version, free internal storage, SalesWorks and TRAX versions
     * and the TRAX sessions of the current visit into one report string.
     *
     * @return info about the failed TRAX session
     */
    public static String getInfoForFailedTraxSession() {
        // The report has one "\r\n"-separated line for each of these, in order: device, free
        // space, app versions, then the four session columns.
        final StringBuilder info = new StringBuilder();

        info.append(Build.MODEL);
        info.append(" ");
        info.append("Android ").append(Build.VERSION.RELEASE);
        info.append("\r\n");

        long free;
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Before API 18 only the int getters exist. Both are cast to long before multiplying so
        // that large storage does not overflow int.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            free = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
        } else {
            free = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        }
        // Bytes to megabytes. Example: 4096-byte blocks times 262144 free blocks gives 1024.0.
        float availableSpace = (float) free / (1024 * 1024);
        info.append("Free space ");
        info.append(availableSpace);
        info.append("MB\r\n");

        PackageInfo pi; // take version of applications
        // Both lookups share one try block. If the second package is not installed, only its line
        // is missing, because the first line was already appended.
        try {
            pi = CoreApplication.getContext().getPackageManager().
                    getPackageInfo(CoreApplication.getContext().getPackageName(), 0);
            info.append("SalesWorks version ").append(pi.versionName).append("\r\n");

            pi = CoreApplication.getContext().getPackageManager().getPackageInfo("com.trax.retailexecution", 0);
            info.append("TRAX version ").append(pi.versionName).append("\r\n");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only the first row is read. The four columns are written in select order, and the last
        // one has no line break after it.
        try (Cursor cursor = MainDbProvider.query(SQL_SESSION_FAIL_INFO)) {
            if (cursor != null && cursor.moveToFirst()) {
                info.append(cursor.getString(0)).append("\r\n");
                info.append(cursor.getString(1)).append("\r\n");
                info.append(cursor.getString(2)).append("\r\n");
                info.append(cursor.getString(3));
            }
        }

        return info.toString();
    }

    /**
     * sessionId may hold several ids joined by "','". escapeIdList doubles quotes inside each
     * part, and the template supplies the outer quotes.
     */
    public static void writeFailedSession(String sessionId) {
        MainDbProvider.execSQL(SQL_SET_FAILED_STATE.replace("[SessionId]", escapeIdList(sessionId)));
    }

    /**
     * One row of the not-completed query. Both columns must be present in the cursor, since they
     * are looked up by name.
     */
    public static class TraxSessionModel {
        public String mSessionId;
        public int mTraxType;

        TraxSessionModel(Cursor c){
            mSessionId = c.getString(c.getColumnIndex("SessionId"));
            mTraxType = c.getInt(c.getColumnIndex("TraxType"));
        }
    }

    /**
     * Looks up the stored type for one session id, with quotes in the id doubled before it goes
     * into the SQL.
     */
    public static int getTraxType(String sessionId) {
        return MainDbProvider.queryForInt(SQL_GET_TRAX_TYPE_FOR_SESSION.replace("[SessionId]", sessionId.replace("'", "''")));
    }
}
