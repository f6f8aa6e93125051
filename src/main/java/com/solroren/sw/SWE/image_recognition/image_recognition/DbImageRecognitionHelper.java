/*
 * Builds XML fragments for image-recognition data exchange by running SQLite queries that already
 * concatenate each row into an XML element, then wrapping those rows in container tags. Query text
 * is kept in string templates with bracketed placeholders that String.replace fills before
 * MainDbProvider runs them. getSessionsXml gathers visits, responses, sessions, contents, files,
 * matrix and stitched rows into one string, and the other readers return session, section or
 * recalculation lists chosen by ProcessState. updateProcessStateAfterPush writes ProcessState 6
 * back, which hasProcessState6 can then detect. A query with no rows adds no wrapper tags, so a
 * reader may return an empty string.
 */
package com.solroren.sw.SWE.image_recognition.image_recognition;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentTypes;

/**
 * Stateless static helper; every value it reads or writes lives in database tables, so two calls
 * only share state through those tables.
 */
public class DbImageRecognitionHelper {
    private static final String TAG = "DbImageRecognitionH";
    /**
     * One distinct <section> element per visible-section row whose response has section-info
     * ProcessState 1 and a recognition session with SyncStatus 0. A response without a session row
     * gets a NULL SyncStatus, so the WHERE filter drops it even though the join is LEFT.
     */
    private static final String SQL_VISIBLE_SECTIONS =
            "SELECT DISTINCT \'<section>\'"
                    + " || \'<Response_Id>\' || vs.Response_Id || \'</Response_Id>\'"
                    + " || \'<Section_Id>\' || vs.Section_Id || \'</Section_Id>\'"
                    + " || \'<StepNumber>\' || vs.StepNumber || \'</StepNumber>\'"
                    + " || \'<IsVisible>\' || vs.IsVisible || \'</IsVisible>\'"
                    + " || \'</section>\'"
                    + " FROM tblQuestionnaireVisibleSections vs"
                    + " INNER JOIN tblResponseSectionsInfoState sis"
                    + "  ON vs.Response_Id = sis.Response_Id"
                    + " LEFT JOIN tblImgRecognitionSessions irs"
                    + "  ON irs.Response_Id = vs.Response_Id"
                    + " WHERE sis.ProcessState = 1"
                    + " AND irs.SyncStatus = 0 ";

    /**
     * In SQLite, concatenating NULL yields NULL, so ifnull removes the whole ErrorMessage element
     * when the column is NULL. [sessionStates] must be replaced with a comma list before running,
     * and qryIsNotSynced supplies the sync condition.
     */
    private static final String SQL_UPLOAD_SESSIONS_XML =
            "SELECT \'<session>\'"
            + " ||\'<SessionId>\'||SessionId||\'</SessionId>\'"
            + " ||\'<Response_Id>\'||Response_Id||\'</Response_Id>\'"
            + " ||\'<Section_Id>\'||Section_Id||\'</Section_Id>\'"
            + " ||\'<StepNumber>\'||StepNumber||\'</StepNumber>\'"
            + " ||ifnull(\'<ErrorMessage>\'||ErrorMessage||\'</ErrorMessage>\',\'\')"
            + " ||\'</session>\'"
            + " FROM tblImgRecognitionSessions WHERE "
                    + SyncStatusFlag.qryIsNotSynced("SyncStatus")
            + " AND ProcessState IN ( [sessionStates])";
    /**
     * The toSend subquery keeps a Response_Id when the smallest SyncStatus among its sessions is 9
     * and at least one session's ProcessState is in the list, since the IN test gives 1 or 0 and
     * max picks 1 if any match. Example: two sessions with SyncStatus 9 and 9 and ProcessState 2
     * and 5, with list "2", give min 9 and max(1,0)=1, so the response is included. The temporary
     * and permanent tables are unioned so a response in either is found, and Status is always
     * written as 2.
     */
    private static final String SQL_UPLOAD_RESPONSES_XML =
            "SELECT DISTINCT \'<response>\'"
            + " ||\'<Response_Id>\'||rh.Response_Id||\'</Response_Id>\'"
            + " ||\'<Visit_Id>\'||Visit_Id||\'</Visit_Id>\'"
            + " ||ifnull(\'<ActualScore>\'||ActualScore||\'</ActualScore>\',\'\')"
            + " ||\'<Document_Id>\'||Document_Id||\'</Document_Id>\'"
            + " ||ifnull(\'<SourceResponse_ID>\'||SourceResponse_ID||\'</SourceResponse_ID>\',\'\')"
            + " ||\'<Status>\'||2||\'</Status>\'"
            + " ||\'</response>\'"
            + " FROM"
            + "  ( SELECT ics.Response_Id FROM tblImgRecognitionSessions ics"
            + "    GROUP BY ics.Response_Id"
            + "    HAVING min(ics.SyncStatus) = 9"
                + " AND max(ics.ProcessState IN ( [sessionStates])) = 1 ) toSend"
            + " INNER JOIN ("
            + " SELECT Visit_Id, Response_Id, ActualScore FROM tmpQuestionnaireResponse"
            + " UNION ALL"
            + " SELECT Visit_Id, Response_Id, ActualScore FROM tblQuestionnaireResponse ) qr"
            + " ON qr.Response_Id = toSend.Response_Id"
            + " INNER JOIN ("
            + " SELECT Response_Id, Document_Id, SourceResponse_ID, Status FROM tmpResponsesH"
            + " UNION ALL"
            + " SELECT Response_Id, Document_Id, SourceResponse_ID, Status FROM tblResponsesH ) rh"
            + " ON toSend.Response_Id = rh.Response_Id";
    /**
     * Visits are chosen with the same HAVING test, applied to all sessions of all responses of
     * each visit. datetime() normalizes the stored dates, Comments are wrapped in CDATA, and the
     * outer GROUP BY leaves one row per OLCard_Id.
     */
    private static final String SQL_UPLOAD_VISITS_XML =
            " SELECT "
            + " \'<visit>\'"
            + " ||\'<OlCard_id>\'||och.OLCard_Id||\'</OlCard_id>\'"
            + " ||\'<Ol_id>\'||och.OL_Id||\'</Ol_id>\'"
            + " ||\'<OlCardDate>\'||datetime(och.OLCardDate)||\'</OlCardDate>\'"
            + " ||\'<BeginTime>\'||datetime(och.BeginTime)||\'</BeginTime>\'"
            + " ||\'<EndTime>\'||datetime(och.EndTime)||\'</EndTime>\'"
            + " ||\'<Inaccessible>\'||och.Inaccessible||\'</Inaccessible>\'"
            + " ||ifnull(\'<Reason_id>\'||och.Reason_Id||\'</Reason_id>\', \'\')"
            + " ||\'<DistributionCaptureMode>\'||och.DistributionCaptureMode||\'</DistributionCaptureMode>\'"
            + " ||ifnull(\'<Comments>\'||\'<![CDATA[\'||och.Comments||\']]>\'||\'</Comments>\', \'\')"
            + " ||ifnull(\'<CommentsDestination>\'||och.CommentsDestination||\'</CommentsDestination>\', \'\')"
            + " ||ifnull(\'<Route_Id>\'||och.Route_Id||\'</Route_Id>\', \'\')"
            + " ||ifnull(\'<VisitTimeSec>\'||och.VisitTimeSec||\'</VisitTimeSec>\', \'\')"
            + " ||\'<FacingCaptureMode>\'||och.FacingCaptureMode||\'</FacingCaptureMode>\'"
            + " ||\'<Cust_id>\'||och.Cust_Id||\'</Cust_id>\'"
            + " ||\'<OlCardType>\'||och.OLCardType||\'</OlCardType>\'"
            + " ||\'<QuickOrder>\'||och.QuickOrder||\'</QuickOrder>\'"
            + " ||ifnull(\'<OrgStructureID>\'||och.OrgStructureID||\'</OrgStructureID>\', \'\')"
            + " ||ifnull(\'<DelegatedOrgStructureID>\'||och.DelegatedOrgStructureID||\'</DelegatedOrgStructureID>\', \'\')"
            + " ||ifnull(\'<EndTimeChange>\'||datetime(och.EndTimeChange)||\'</EndTimeChange>\', \'\')"
            + " ||\'</visit>\'"
            + " FROM tblOutletCardH och"
            + " INNER JOIN ("
            + "  SELECT och.OLCard_Id FROM tblOutletCardH och"
            + "   INNER JOIN ("
            + "    SELECT Visit_Id, Response_Id FROM tmpQuestionnaireResponse"
            + "    UNION ALL"
            + "    SELECT Visit_Id, Response_Id FROM tblQuestionnaireResponse"
            + "   ) qr ON och.OLCard_Id = qr.Visit_Id"
            + "   INNER JOIN tblImgRecognitionSessions ics ON ics.Response_Id = qr.Response_Id"
            + "   GROUP BY och.OLCard_Id"
            + "   HAVING min(ics.SyncStatus) = 9"
                + " AND max(ics.ProcessState IN ([sessionStates])) = 1"
            + " ) toSend ON och.OLCard_Id = toSend.OLCard_Id"
            + " GROUP BY och.OLCard_Id";
    /**
     * [Document_Id] sits inside quotes, so the caller must escape any quote in the id.
     */
    private static final String SQL_GET_QUESTIONNAIRE_NAME =
            "SELECT Name FROM tblDocuments WHERE Document_Id = \'[Document_Id]\'";
    private static final String SQL_GET_QUESTIONNAIRE_DETAILS =
            "SELECT Details FROM tblDocuments WHERE Document_Id = \'[Document_Id]\'";
    /**
     * Only content linked as QuestionnairePhotoReport entities, whose ContentID equals a session's
     * SessionId, is selected. The content must also be unsynced by c.SyncStatus and belong to a
     * session with ProcessState 2.
     */
    private static final String SQL_UPLOAD_CONTENTS_XML =
            "SELECT '<content>'||"
                    + "'<ContentID>'||c.ContentID||'</ContentID>'||"
                    + "ifnull('<ContentName>'||ContentName||'</ContentName>',''"
                    + ")||ifnull('<Description>'||Description||'</Description>','')||"
                    + "'<EntityTypeId>'||EntityTypeId||'</EntityTypeId>'||"
                    + "'<EntityId>'||EntityId||'</EntityId>'||"
                    + "'<Status>'||c.Status||'</Status>'||"
                    + "'</content>' FROM tblContent c "
                    + "inner join tblContentByEntity cbe on c.ContentID = cbe.ContentID and "
                    + "cbe.EntityTypeId = " + ContentTypes.QuestionnairePhotoReport.getValue()
                    + " inner join tblImgRecognitionSessions ics on ics.SessionId = cbe.ContentID"
                    + " WHERE " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus")
            + " AND ics.ProcessState = 2";
    /**
     * One file element per content file, under the same unsynced-content and ProcessState 2
     * conditions as the contents query.
     */
    private static final String SQL_UPLOAD_CONTENT_FILES_XML =
            "SELECT '< file>'||" +
                    "'<ContentFileID>'||ContentFileID||'</ContentFileID>'||" +
                    "'<ContentID>'||cf.ContentID||'</ContentID>'||" +
                    "'<ContentFileName>'||ContentFileName||'</ContentFileName>'||" +
                    "'<ContentFileUniqueName>'||ContentFileUniqueName||'</ContentFileUniqueName>'||" +
                    "ifnull('<Hash>'||Hash||'</Hash>','')||" +
                    "ifnull('<Comment>'||Comment||'</Comment>','')||" +
                    "'<Status>'||cf.Status||'</Status>'||" +
                    "'< /file>' FROM tblContentFiles cf " +
                    "inner join tblImgRecognitionSessions ics on ics.SessionId = cf.ContentID " +
                    "inner join tblContent c on c.ContentID = cf.ContentID " +
                    "WHERE " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus")
             + " AND ics.ProcessState = 2";
    /**
     * Joins four tables by WHERE conditions to emit the puzzle-matrix cell of each file of
     * unsynced content whose session has ProcessState 2.
     */
    private static final String SQL_UPLOAD_CONTENT_FILES_MATRIX =
            "SELECT '<matrix>'||" +
                    "'<ContentFileID>'||cm.ContentFileID||'</ContentFileID>'||" +
                    "'<ContentRow>'||cm.ContentRow||'</ContentRow>'||" +
                    "'<ContentColumn>'||cm.ContentColumn||'</ContentColumn>'||" +
                    "'<StitchStatus>'||cm.StitchStatus||'</StitchStatus>'||" +
                    "'</matrix>'" +
                    "FROM tblContent c, tblImgRecognitionSessions ir, tblContentFiles cf, " +
                    "tblContentFilesPuzzleMatrix cm " +
                    "WHERE " +
                        SyncStatusFlag.qryIsNotSynced("c.SyncStatus")
                    + " AND c.ContentID=ir.SessionId" +
                    " AND ir.ProcessState=2" +
                    " AND c.ContentID=cf.ContentID " +
                    "AND cf.ContentFileID=cm.ContentFileID";
    /**
     * Emits each original-to-stitched file pair, keyed by the original file, for the same unsynced
     * content.
     */
    private static final String SQL_UPLOAD_CONTENT_FILES_STITCHED =
            "SELECT '<stitched>'||" +
                    "'<OriginalContentFileID>'||cs.OriginalContentFileID||'</OriginalContentFileID>'||" +
                    "'<StitchedContentFileID>'||cs.StitchedContentFileID||'</StitchedContentFileID>'||" +
                    "'</stitched>'" +
                    "FROM tblContent c, tblImgRecognitionSessions ir, tblContentFiles cf, " +
                    "tblContentFilesStitched cs " +
                    "WHERE " +
                        SyncStatusFlag.qryIsNotSynced("c.SyncStatus")
                    + " AND c.ContentID=ir.SessionId" +
                    " AND ir.ProcessState=2" +
                    " AND c.ContentID=cf.ContentID " +
                    "AND cf.ContentFileID=cs.OriginalContentFileID";
    /**
     * group_concat with an empty separator collapses every match into one row, and ifnull turns
     * the NULL from no matches into ''. [SyncStatus] is replaced by a whole SQL condition taken
     * verbatim from the caller.
     */
    private static final String SQL_SESSIONS_WITH_STATE_XML =
            "SELECT ifnull(group_concat(\'<session>\'||SessionId||\'</session>\', ''), '')"
                    + " FROM tblImgRecognitionSessions"
                    + " WHERE ProcessState = [ProcessState] AND [SyncStatus] ";

    /**
     * Emits every session with ProcessState 4, always tagged ProcessStatus 1.
     */
    private static final String SQL_SESSIONS_TO_UPDATE_STATUS_XML =
            "SELECT \'<session>\'||\'<SessionId>\'||SessionId||\'</SessionId>\'"
                    + "||\'<ProcessStatus>\'||1||\'</ProcessStatus>\'||\'</session>\'"
                    + " FROM tblImgRecognitionSessions"
                    + " WHERE ProcessState = 4";

    /**
     * Selects sessions with ProcessState from 2 to 7 inclusive whose response has section-info
     * ProcessState 2. This query has no ifnull, so with no matches it returns a single NULL value.
     */
    private static final String SQL_SESSIONS_FOR_CHANGED_CYCLES =
            "SELECT group_concat("
                    + " \'<session>\' || irs.SessionId || \'</session>\', ''"
                    + " )"
                    + " FROM tblResponseSectionsInfoState rsis"
                    + " INNER JOIN tblImgRecognitionSessions irs"
                    + " ON rsis.Response_Id = irs.Response_Id"
                    + " WHERE rsis.ProcessState = 2"
                    + " AND irs.ProcessState > 1 AND irs.ProcessState < 8";
    /**
     * Only sessions already past ProcessState 1 are changed. [SessionIds] is pasted as-is inside
     * IN ( ), so it must already be a valid SQL list.
     */
    private static final String SQL_UPDATE_PROCESS_STATE_PUSH =
            "UPDATE tblImgRecognitionSessions"
                    + " SET ProcessState =  [state6]"
                    + " WHERE ProcessState > 1 AND SessionId IN ( [SessionIds] )";
    /**
     * Lists responses that have section-info ProcessState 1 and at least one session beyond
     * ProcessState 3.
     */
    private static final String SQL_NEED_RECALCULATE =
            "SELECT DISTINCT \'<Response_Id>\' || vs.Response_Id || \'</Response_Id>\'"
                    + " FROM tblQuestionnaireVisibleSections vs"
                    + " INNER JOIN tblResponseSectionsInfoState sis"
                    + "  ON vs.Response_Id = sis.Response_Id"
                    + "   AND sis.ProcessState =  1"
                    + " INNER JOIN tblImgRecognitionSessions irs"
                    + "  ON irs.Response_Id = vs.Response_Id"
                    + " WHERE irs.ProcessState > 3";
    /**
     * Existence probe used by hasProcessState6; only whether a row exists matters.
     */
    private static final String SQL_HAS_SESSIONS_WITH6 =
            "SELECT 1 FROM tblImgRecognitionSessions"
                    + " WHERE ProcessState = 6";
    /**
     * [where_clause] is a complete condition supplied in code; the result is NULL when nothing
     * matches.
     */
    private static final String SQL_SESSION_ID_FOR_RESPONSES_XML =
            "SELECT group_concat(\'<session>\' || SessionId || \'</session>\', \'\') "
                    + "FROM tblImgRecognitionSessions "
                    + "WHERE [where_clause] ";

    /**
     * Doubling quotes keeps the id inside the literal; a null documentId throws
     * NullPointerException at replace.
     */
    public static String getQuestionnaireName(String documentId)
    {
        // quotes are doubled so the id stays inside the SQL string literal
        String qry =
                SQL_GET_QUESTIONNAIRE_NAME.replace("[Document_Id]", documentId.replace("'", "''"));

        return MainDbProvider.queryForString(qry);
    }

    /**
     * Same lookup as getQuestionnaireName, but reads the Details column.
     */
    public static String getQuestionnaireDetails(String documentId)
    {
        // quotes are doubled so the id stays inside the SQL string literal
        String qry =
                SQL_GET_QUESTIONNAIRE_DETAILS.replace("[Document_Id]", documentId.replace("'", "''"));

        return MainDbProvider.queryForString(qry);
    }

    /**
     * Appends the seven sections in a fixed order: visits, responses, sessions, contents, files,
     * filesMatrix, filesStitched. There is no root element, so the caller receives sibling blocks.
     * A section with no rows contributes nothing; for example, two visits and no responses give
     * "<visits>…</visits>" followed directly by any sessions block, and the result is "" when
     * every query is empty.
     */
    static String getSessionsXml() {
        StringBuilder query = new StringBuilder();

        // "2" is the only process state included in this upload, and the same value is substituted
        // into the responses and sessions queries below.
        String qry = SQL_UPLOAD_VISITS_XML.replace("[sessionStates]", "2");
        Log.d(TAG, " SQL_UPLOAD_VISITS_XML " + qry);
        // try-with-resources closes each cursor even if reading throws; cr is null-checked before
        // use.
        try (Cursor cr = MainDbProvider.query(qry)) {
            if (cr != null && cr.getCount() > 0) {
                query.append("<visits>");
                while (cr.moveToNext()) {
                    query.append(cr.getString(0));
                }
                query.append("</visits>");
            }
        }

        qry = SQL_UPLOAD_RESPONSES_XML.replace("[sessionStates]", "2");
        Log.d(TAG, " SQL_UPLOAD_RESPONSES_XML " + qry);
        try (Cursor cr = MainDbProvider.query(qry)) {
            if (cr != null && cr.getCount() > 0) {
                query.append("<responses>");
                while (cr.moveToNext()) {
                    query.append(cr.getString(0));
                }
                query.append("</responses>");
            }
        }

        qry = SQL_UPLOAD_SESSIONS_XML.replace("[sessionStates]", "2");
        Log.d(TAG, " SQL_UPLOAD_SESSIONS_XML " + qry);
        try (Cursor cr = MainDbProvider.query(qry)) {
            if (cr != null && cr.getCount() > 0) {
                query.append("<sessions>");
                while (cr.moveToNext()) {
                    query.append(cr.getString(0));
                }
                query.append("</sessions>");
            }
        }

        // The content, file, matrix and stitched queries have ProcessState 2 fixed in their SQL
        // and take no placeholder.
        qry = SQL_UPLOAD_CONTENTS_XML;
        Log.d(TAG, qry);
        try (Cursor cr = MainDbProvider.query(qry)) {
            if (cr != null && cr.getCount() > 0) {
                query.append("<contents>");
                while (cr.moveToNext()) {
                    query.append(cr.getString(0));
                }
                query.append("</contents>");
            }
        }

        qry = SQL_UPLOAD_CONTENT_FILES_XML;
        Log.d(TAG, qry);
        try (Cursor cr = MainDbProvider.query(qry)) {
            if (cr != null && cr.getCount() > 0) {
                query.append("<files>");
                while (cr.moveToNext()) {
                    query.append(cr.getString(0));
                }
                query.append("</files>");
            }
        }

        qry = SQL_UPLOAD_CONTENT_FILES_MATRIX;
        Log.d(TAG, qry);
        try (Cursor cr = MainDbProvider.query(qry)) {
            if (cr != null && cr.getCount() > 0) {
                query.append("<filesMatrix>");
                while (cr.moveToNext()) {
                    query.append(cr.getString(0));
                }
                query.append("</filesMatrix>");
            }
        }

        qry = SQL_UPLOAD_CONTENT_FILES_STITCHED;
        Log.d(TAG, qry);
        try (Cursor cr = MainDbProvider.query(qry)) {
            if (cr != null && cr.getCount() > 0) {
                query.append("<filesStitched>");
                while (cr.moveToNext()) {
                    query.append(cr.getString(0));
                }
                query.append("</filesStitched>");
            }
        }

        return query.toString();
    }

    /**
     * Requests sessions with ProcessState 5. Any exception is logged at debug level and swallowed,
     * so a failing query returns "". TextUtils.isEmpty also treats a null result as empty, so no
     * wrapper is added then.
     */
    static String getXmlIRSessionsToGetResponses() {
        String qry =
                SQL_SESSION_ID_FOR_RESPONSES_XML.replace("[where_clause]", "ProcessState = 5");
        String out = "";
        try {
            out = MainDbProvider.queryForString(qry);
            if (!TextUtils.isEmpty(out))
                out = "<sessions>" + out + "</sessions>";
        } catch (Exception e) {
            Log.d(TAG, "wrong query ", e);
        }
        return out;
    }
    /**
     * Example: "1,2" produces "WHERE ProcessState > 1 AND SessionId IN ( 1,2 )", moving matching
     * sessions to 6. Listed sessions at ProcessState 0 or 1 stay unchanged.
     */
    public static void updateProcessStateAfterPush(String sqlLiteralSessionsIds) {
        String qry =
                SQL_UPDATE_PROCESS_STATE_PUSH
                        .replace("[SessionIds]",sqlLiteralSessionsIds)
                        .replace("[state6]",String.valueOf(6));
        MainDbProvider.execSQL(qry);
    }
    /**
     * True when at least one session has ProcessState 6, for example one set by
     * updateProcessStateAfterPush.
     */
    static boolean hasProcessState6(){
        String qry = SQL_HAS_SESSIONS_WITH6;
        return MainDbProvider.hasRows(qry);
    }

    /**
     * Wraps the ProcessState 4 session rows in <sessions>, or returns "" when there are none.
     */
    static String getXmlIRSessionsToUpdateProcessStatus() {
        StringBuilder query = new StringBuilder();

        try (Cursor cr = MainDbProvider.query(SQL_SESSIONS_TO_UPDATE_STATUS_XML)) {
            if (cr != null && cr.getCount() > 0) {
                query.append("<sessions>");
                while (cr.moveToNext()) {
                    query.append(cr.getString(0));
                }
                query.append("</sessions>");
            }
        }

        return query.toString();
    }

    /**
     * syncStatus is inserted as raw SQL. Example: processState 3 with "SyncStatus = 0" gives
     * "WHERE ProcessState = 3 AND SyncStatus = 0".
     */
    static String getXmlIRSessionsForState(int processState, String syncStatus) {
        StringBuilder query = new StringBuilder();

        String qry = SQL_SESSIONS_WITH_STATE_XML
                .replace("[ProcessState]",String.valueOf(processState))
                .replace("[SyncStatus]",syncStatus);
        try (Cursor cr = MainDbProvider.query(qry)) {
            // The aggregate always yields one row, so moveToFirst is enough, and an empty
            // concatenation adds no wrapper.
            if (cr != null && cr.moveToFirst()) {

                if (!TextUtils.isEmpty(cr.getString(0))) {
                    query.append("<sessions>");
                    query.append(cr.getString(0));
                    query.append("</sessions>");
                }
            }
        }

        return query.toString();
    }

    /**
     * Returns the sections block, followed by a needRecalculate block of Response_Id elements when
     * that query has rows.
     */
    static String getXmlVisibleSections() {
        StringBuilder query = new StringBuilder();

        try (Cursor cr = MainDbProvider.query(SQL_VISIBLE_SECTIONS)) {
            if (cr != null && cr.getCount() > 0) {
                query.append("<sections>");
                while (cr.moveToNext()) {
                    query.append(cr.getString(0));
                }
                query.append("</sections>");
            }
        }
        // The recalculation list is only queried and appended when at least one visible section
        // was found, so without sections the result is "".
        if (query.length() > 0) {
            try (Cursor cr = MainDbProvider.query(SQL_NEED_RECALCULATE)) {
                if (cr != null && cr.getCount() > 0) {
                    query.append("<needRecalculate>");
                    while (cr.moveToNext()) {
                        query.append(cr.getString(0));
                    }
                    query.append("</needRecalculate>");
                }
            }
        }

        return query.toString();
    }

    /**
     * A NULL group_concat from no matches is caught by TextUtils.isEmpty, so the result is ""
     * rather than an empty <sessions> pair.
     */
    static String getXmlIRSessionsForChangedCycle() {
        StringBuilder query = new StringBuilder();

        try (Cursor cr = MainDbProvider.query(SQL_SESSIONS_FOR_CHANGED_CYCLES)) {
            if (cr != null && cr.moveToFirst() && !TextUtils.isEmpty(cr.getString(0))) {
                query.append("<sessions>");
                query.append(cr.getString(0));
                query.append("</sessions>");
            }
        }

        return query.toString();
    }
}
