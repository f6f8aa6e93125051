/*
 * Reads and updates image-recognition session rows in tblImgRecognitionSessions and the content
 * tables linked to them. Each query is built by filling bracketed placeholders in a SQL template
 * with String.replace and is run through MainDbProvider. Session ids are passed around as one
 * comma-separated string of single-quoted ids, the form the group_concat queries produce, and that
 * string is put back into the IN ([sessionIds]) placeholders of the update and delete templates. A
 * session is written at SESSION_STATE_NEW, later save-state calls move it to other ProcessState
 * values, and many queries split sessions into "still NEW" and "past NEW".
 * IrAppHelper.useIrMobileApp() and the USE_EXTERNAL_IMAGE_RECOGNITION preference choose between
 * templates, state lists and column values.
 */
package com.solroren.sw.module.content.photo_report;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.db.DbIrApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, so callers use the class directly without creating an instance.
 */
public class DbPhotoReportContentHelper {
    /**
     * Photo-level states numbered 0 to 4. They are a separate scale from the SESSION_STATE_ values
     * below, which reuse some of the same numbers (1 to 4).
     */
    public static final int PHOTO_STATE_NEW = 0;
    public static final int PHOTO_STATE_SENT = 1;
    public static final int PHOTO_STATE_IS_RECOGNIZING = 2;
    public static final int PHOTO_STATE_WAS_RECOGNIZED = 3;
    public static final int PHOTO_STATE_WAS_NOT_RECOGNIZED = 4;


    /**
     * Values stored in tblImgRecognitionSessions.ProcessState. Several queries test ProcessState >
     * SESSION_STATE_NEW, so every state other than NEW counts as "sending has begun". Any new
     * state must be above 1 to be treated that way.
     */
    public static final int SESSION_STATE_NEW = 1;
    public static final int SESSION_STATE_CLICKED_SEND_BUTTON = 2;
    public static final int SESSION_STATE_SENDING_CONTENT = 3;
    public static final int SESSION_STATE_CONTENT_UPLOADED = 4;
    public static final int SESSION_STATE_INFO_THAT_UPLOADED_SENDED = 5;
    public static final int SESSION_STATE_PUSH_RECEIVED = 6;
    public static final int SESSION_STATE_DOWNLOADED_RESPONCES = 7;
    public static final int SESSION_STATE_WITH_NO_RESULTS = 8;
    public static final int SESSION_STATE_DEACTIVATED = 9;
    public static final int SESSION_STATE_DEACTIVATE_INFO_SENDED = 10;
    public static final int SESSION_STATE_DEACTIVATE_RESPONSES_RECEIVED = 11;
    public static final int SESSION_STATE_WITH_NO_RESULTS_REASONS_RECEIVED = 12;
    /**
     * hasSummaryReport looks for sessions in exactly this state.
     */
    public static final int SESSION_STATE_PROCESSED_BY_EXTERNAL_APP = 20;
    /**
     * The IR-app states are not declared in numeric order. getRecognizedFiles treats 33 as the
     * recognized state in mobile mode, and getFilesToRecognize lists 2, 30, 31 and 32 as numbers
     * in a string, not through these constants.
     */
    public static final int SESSION_STATE_IR_APP_CALCULATE_RESPONSES_END = 33;
    public static final int SESSION_STATE_IR_APP_SEND_FOR_DEDUPLICATION = 30;
    public static final int SESSION_STATE_IR_APP_DEDUPLICATED = 31;

    /**
     * The camera-app states use the 40s range and are also declared out of numeric order.
     */
    public static final int SESSION_STATE_CALCULATE_RESPONSES_FOR_CAMERA_APP = 42;
    public static final int SESSION_STATE_PROCESSED_BY_CAMERA_APP = 40;
    public static final int SESSION_STATE_ONLY_DELETED_PHOTOES = 41;


    /**
     * Log tag used when a session's ProcessState is changed or a deactivation query is built.
     */
    private static final String TAG = "ProcessState";

    /**
     * Inserts one session row. Text values are already wrapped in quotes by the template but
     * numeric ones are not, so stepNumber, state and sync_status must be replaced with bare
     * numbers. CreationDate is computed by SQLite as a Julian day number in local time.
     * MobileRecognitionCompleted receives either 0 or the SQL keyword null.
     */
    private static final String SQL_WRITE_SESSION_INFO = "INSERT INTO tblImgRecognitionSessions ( SessionId, Response_Id, Section_Id, StepNumber, ProcessState, SyncStatus, CreationDate, MobileRecognitionCompleted) " +
            "VALUES ('[session_id]', '[responseId]', '[sectionId]', [stepNumber], [state], [sync_status], julianday('now', 'localtime'), [MobileRecognitionCompleted])";

    /**
     * Returns one string of quoted ids such as 'a','b', built by group_concat. SQLite gives NULL
     * when no row matches. The inner query takes min(Status) over each content's files, so a
     * session qualifies only when that minimum equals 9: every file has Status 9 or higher and at
     * least one has exactly 9. Only sessions that are still NEW and appear in the given id list
     * are considered.
     */
    private static final String SQL_GET_SESSIONS_ALL_FILES_DEACTIVATED = "SELECT group_concat('''' || SessionId || '''') " +
            "FROM tblImgRecognitionSessions irs " +
            "INNER JOIN ( " +
            "SELECT min(cf.Status) Status,  cf.ContentID " +
            "FROM tblContentFiles cf " +
            "GROUP BY cf.ContentID " +
            ") f " +
            "ON irs.SessionId = ContentID " +
            "WHERE irs.ProcessState = " + SESSION_STATE_NEW + " " +
            "AND f.Status = " + SESSION_STATE_DEACTIVATED + " " +
            "AND SessionId IN ([sessionIds])";


    private static final String SQL_IR_SESSION_IDS_CONDITION = "AND ContentID IN ([sessionIds])";
    /**
     * Deletes sessions that are still NEW and that no photo-report row in tblContentByEntity
     * points to. [SESSIONS_CONDITION] is either a clause limiting the delete to listed ids or an
     * empty string that applies it to every such session. That clause begins with AND because it
     * follows the NOT IN condition.
     */
    private static final String SQL_CLEAN_EMPTY_SESSIONS = "DELETE FROM tblImgRecognitionSessions " +
            "WHERE SessionId NOT IN (" +
            " SELECT ContentID " +
            " FROM tblContentByEntity " +
            " WHERE EntityTypeId = " + ContentTypes.QuestionnairePhotoReport.getValue() +
            " ) " +
            "[SESSIONS_CONDITION] " +
            "AND ProcessState = " + SESSION_STATE_NEW;

    /**
     * Deletes the logs of the sessions SQL_CLEAN_EMPTY_SESSIONS would remove. Its subquery reads
     * those session rows, so it must run before the session delete. Run afterwards, it would find
     * no sessions and leave their logs behind.
     */
    private static final String SQL_CLEAN_LOGS_FOR_EMPTY_SESSIONS = "DELETE FROM tblImgRecognitionLogs " +
            "WHERE SessionId IN (" +
            " SELECT SessionId " +
            " FROM tblImgRecognitionSessions " +
            " WHERE SessionId NOT IN (" +
            " SELECT ContentID " +
            " FROM tblContentByEntity " +
            " WHERE EntityTypeId = " + ContentTypes.QuestionnairePhotoReport.getValue() +
            " ) " +
            "AND ProcessState = " + SESSION_STATE_NEW +
            ")";

    /**
     * [RecognitionCompletedCondition] is either empty or ", MobileRecognitionCompleted = 0", which
     * adds a second assignment to the SET list. Sessions named in [deactivatedSessionIds] keep
     * their state even when they also appear in [sessionIds].
     */
    private static final String SQL_SAVE_PROCESS_STATE =
            "UPDATE tblImgRecognitionSessions " +
            "SET ProcessState = [processState] " +
                    "[RecognitionCompletedCondition] " +
            "WHERE SessionId IN ([sessionIds]) " +
            "AND SessionId NOT IN ([deactivatedSessionIds])";

    /**
     * Only sessions whose current state is in [stateCondition] change. For example, with
     * stateCondition "3" and newState 4, a listed session at 3 becomes 4, while a listed session
     * at 5 is written back as 5.
     */
    private static final String SQL_UPDATE_PROCESS_STATE_WITH_CONDITION =
            "UPDATE tblImgRecognitionSessions " +
            "SET ProcessState = ( " +
            "CASE WHEN ProcessState IN ([stateCondition]) " +
            "THEN [newState] " +
            "ELSE ProcessState " +
            "END ) " +
            "WHERE SessionId IN ( [sessionIds] )";

    /**
     * Only sessions at SESSION_STATE_CONTENT_UPLOADED (4) take the new state. VisitStats is copied
     * into CloneVisitStats for every listed session, whatever its state.
     */
    private static final String SQL_SAVE_PROCESS_STATE_VISIT_STATS =
            "UPDATE tblImgRecognitionSessions " +
            "SET ProcessState = (CASE WHEN ProcessState = " + SESSION_STATE_CONTENT_UPLOADED + " " +
            "THEN [processState] ELSE ProcessState END) , " +
            "CloneVisitStats = VisitStats " +
            "WHERE SessionId IN ([sessionIds])";

    /**
     * Storing a message also sets SyncStatus to 1. SQL_GET_SESSIONS_TO_NOTIFY_SERVICE selects on
     * the ErrorMessage column as well as SyncStatus.
     */
    private static final String SQL_SAVE_ERROR_MESSAGE = "UPDATE tblImgRecognitionSessions " +
            "SET ErrorMessage = '[errorMessage]', SyncStatus =  1 " +
            "WHERE SessionId IN ([sessionIds])";

    /**
     * These three statements delete staged (_E) rows for the given sessions.
     * dropEmptyContentMoveToPermanentTable runs them after the DbContentFiles statements.
     */
    private static final String SQL_CLEAN_TEMP_CONTENT_FILES = "DELETE FROM tblContentFiles_E WHERE ContentID IN ([sessionIds])";
    private static final String SQL_CLEAN_TEMP_CONTENT = "DELETE FROM tblContent_E WHERE ContentID IN ([sessionIds])";
    private static final String SQL_CLEAN_TEMP_CONTENT_BY_ENTITY = "DELETE FROM tblContentByEntity_E WHERE ContentID IN ([sessionIds])";

    /**
     * Selects sessions at CLICKED_SEND_BUTTON or SENDING_CONTENT whose content row has SyncStatus
     * 0 and a Status other than 9. Files with Status 9 are left out by the join. HAVING
     * max(cf.TransferDirection) = 0 keeps a session only if none of its remaining files has
     * TransferDirection above 0. A session with no remaining file drops out through the inner
     * join.
     */
    private static final String SQL_SGET_SESSIONS_ALL_CONTENT_UPLOADED = " SELECT group_concat('''' || Sessions.SessionId || '''')  " +
            "FROM ( " +
            "SELECT ics.SessionId " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentFiles cf ON cf.ContentID = ics.SessionId " +
            "AND cf.Status <> " + SESSION_STATE_DEACTIVATED + " " +
            "INNER JOIN tblContent c ON c.ContentID = ics.SessionId  " +
            "AND c.SyncStatus = 0 AND c.Status <> " + SESSION_STATE_DEACTIVATED + " " +
            "WHERE ics.ProcessState IN " + "(" +
            SESSION_STATE_SENDING_CONTENT + "," +
            SESSION_STATE_CLICKED_SEND_BUTTON +
            ") " +
            "GROUP BY ics.SessionId " +
            "HAVING max(cf.TransferDirection) = 0 " +
            ") Sessions ";

    /**
     * Selects sessions at CONTENT_UPLOADED that either still have SyncStatus 0 or have an
     * ErrorMessage. saveErrorMessage sets SyncStatus to 1 but also writes a non-null ErrorMessage,
     * so a session with a stored error is still selected here.
     */
    private static final String SQL_GET_SESSIONS_TO_NOTIFY_SERVICE = " SELECT group_concat('''' || SessionId || '''') " +
            "FROM tblImgRecognitionSessions ics " +
            "WHERE ics.ProcessState = " + SESSION_STATE_CONTENT_UPLOADED + " " +
            "AND (ics.SyncStatus = 0 OR ErrorMessage IS NOT NULL)";

    /**
     * [VisitStats] is replaced with a column name, not a value, so it must stay outside quotes.
     */
    private static final String SQL_GET_VISIT_STATS = "SELECT [VisitStats] FROM tblImgRecognitionSessions " +
            "WHERE Response_Id = '[responseId]' " +
            "AND StepNumber = [stepNumber] " +
            "AND Section_Id = '[sectionId]' ";

    /**
     * Matches rows at SESSION_STATE_PROCESSED_BY_EXTERNAL_APP for one page, identified by
     * response, step and section.
     */
    private static final String SQL_HAS_SUMMARY_REPORT = "SELECT SessionId FROM tblImgRecognitionSessions ics " +
            "WHERE Response_Id = '[responseId]' " +
            "AND StepNumber = [stepNumber] " +
            "AND Section_Id = '[sectionId]' " +
            "AND ProcessState = " + SESSION_STATE_PROCESSED_BY_EXTERNAL_APP;

    /**
     * Checks the staged (_E) tables and the permanent tables through UNION ALL, so a page counts
     * when the file is in either one. EntityId is compared with sectionId, responseId and
     * stepNumber joined with no separator. For example, section S1, response R9 and step 2 give
     * S1R92.
     */
    private static final String SQL_HAS_CONTENT_FILE_FOR_PAGE = "SELECT 1 FROM tblContentByEntity_E cbe " +
            "INNER JOIN tblContentFiles_E cf ON cf.ContentID = cbe.ContentID " +
            "AND cf.Status IN(2, " + SESSION_STATE_DEACTIVATED + ") " +
            "AND cbe.Status = 2 " +
            "WHERE EntityId = '[sectionId]'||'[responseId]'||[stepNumber] " +
            "UNION ALL SELECT 1 FROM tblContentByEntity cbe " +
            "INNER JOIN tblContentFiles cf ON cf.ContentID = cbe.ContentID " +
            "AND cf.Status IN(2, " + SESSION_STATE_DEACTIVATED + ") " +
            "AND cbe.Status = 2 " +
            "WHERE EntityId = '[sectionId]'||'[responseId]'||[stepNumber] ";

    /**
     * Returns the Response_Id of the session whose id is given.
     */
    private static final String SQL_GET_RESPONSE_FOR_SESSION = "SELECT Response_Id " +
            "FROM tblImgRecognitionSessions " +
            "WHERE SessionId = '[sessionId]'";

    /**
     * Unlike GET_IR_SESSION_FOR_SECTION, this query has no LIMIT, so a page with several sessions
     * returns several rows.
     */
    private static final String GET_PROCESS_STATE_FOR_IR_SESSION = "SELECT ProcessState " +
            "FROM tblImgRecognitionSessions " +
            "WHERE Response_Id = '[responseId]' " +
            "AND StepNumber = [stepNumber] " +
            "AND Section_Id = '[sectionId]' " ;

    /**
     * LIMIT 1 with no ORDER BY returns whichever matching row SQLite produces first.
     */
    private static final String GET_IR_SESSION_FOR_SECTION = "SELECT SessionId " +
            "FROM tblImgRecognitionSessions " +
            "WHERE Response_Id = '[responseId]' " +
            "AND StepNumber = [stepNumber] " +
            "AND Section_Id = '[sectionId]' " + "LIMIT 1" ;

    /**
     * IsPhotoReport is used directly as the condition. SQLite treats any non-zero value as true
     * and NULL or 0 as false.
     */
    private static final String HAS_PHOTO_REPORT_PAGE = "SELECT 1 FROM tblDocumentSections " +
            "WHERE Document_Id = '[Document_Id]' " +
            "AND IsPhotoReport";

    /**
     * A NULL ShootingAngle is read as 0.
     */
    private static final String GET_REPORT_PAGE_SHELF_VIEW_TYPE = "SELECT ifnull(ShootingAngle, 0) shelfViewType FROM tblDocumentSections " +
            "WHERE Document_Id = '[Document_Id]' " +
            "AND Section_Id = '[sectionId]' ";

    /**
     * Counts files in two places: staged files of NEW sessions (both staged tables at Status 2)
     * and permanent files of sessions at CLICKED_SEND_BUTTON or SENDING_CONTENT. [whereCondition]
     * appears twice. String.replace substitutes every occurrence, so one call fills both branches.
     */
    private static final String SQL_GET_TOTAL_PHOTO_COUNT_TO_UPLOAD = "SELECT count(*) FROM (" +
        "SELECT ContentFileID  FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity_E cbe ON ics.SessionId = cbe.ContentID " +
            "AND cbe.Status = 2 " +
            "INNER JOIN tblContentFiles_E cf ON cf.ContentID = cbe.ContentID " +
            "AND cf.Status = 2 " +
        "[whereCondition] " +
        "AND ProcessState = " + SESSION_STATE_NEW + " " +
        "UNION ALL " +
        "SELECT ContentFileID FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity cbe ON ics.SessionId = cbe.ContentID " +
            "INNER JOIN tblContentFiles cf ON cf.ContentID = cbe.ContentID " +
            "[whereCondition] " +
            "AND ProcessState IN (" + SESSION_STATE_CLICKED_SEND_BUTTON + ", " + SESSION_STATE_SENDING_CONTENT +") " +
            "AND cf.Status = 2" +
        ")";

    /**
     * LIMIT 1 reads the first row of tblMobileModuleUser.
     */
    private static final String SQL_GET_USER_ID = "SELECT MobileModuleUserID FROM tblMobileModuleUser LIMIT 1";

    /**
     * [whereCondition] must start with WHERE, because the template follows it directly with AND.
     * Only permanent files with TransferDirection 0 and Status 2 are counted.
     */
    private static final String SQL_GET_PHOTO_COUNT = "SELECT count(*) " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity cbe ON ics.SessionId = cbe.ContentID " +
            "INNER JOIN tblContentFiles cf ON cf.ContentID = cbe.ContentID " +
            "[whereCondition] " +
            "AND ProcessState IN ([ir_statuses]) " +
            "AND TransferDirection = 0 " +
            "AND cf.Status = 2";

    /**
     * Same count as SQL_GET_PHOTO_COUNT but without the TransferDirection filter. Used in mobile
     * IR mode.
     */
    private static final String SQL_GET_PHOTO_COUNT_MOBILE_IR = "SELECT count(*) " +
        "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity cbe ON ics.SessionId = cbe.ContentID " +
            "INNER JOIN tblContentFiles cf ON cf.ContentID = cbe.ContentID " +
        "[whereCondition] " +
        "AND ProcessState IN ([ir_statuses]) " +
            "AND cf.Status = 2";

    /**
     * Counts staged files of NEW sessions that have a tblContentFileImages row.
     * getTotalFilesCountToUpload leaves [fileCondition] empty, while getUploadedFiles adds "AND
     * cfi.Status > 1", so the second count is a subset of the first. This template has no
     * [ir_statuses] placeholder.
     */
    private static final String SQL_GET_PHOTO_COUNT_MOBILE_IR_UPLOADING = "SELECT count(*) FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity_E cbe ON ics.SessionId = cbe.ContentID " +
            "AND cbe.Status = 2 " +
            "INNER JOIN tblContentFiles_E cf ON cf.ContentID = cbe.ContentID " +
            "AND cf.Status = 2 " +
            "INNER JOIN tblContentFileImages cfi ON cfi.ContentFileId = cf.ContentFileID " +
            "[whereCondition] " +
            "[fileCondition] " +
            "AND ProcessState =  " + SESSION_STATE_NEW;


    /**
     * The first branch finds sessions past NEW for the visit. The second finds any session of the
     * visit that has a tblContent row, whatever its state. Callers only check whether any row
     * exists.
     */
    private static final String SQL_GET_SENT_PHOTO_REPORT_SESSIONS =
        "SELECT ics.SessionId " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tmpQuestionnaireResponse qr ON ics.Response_Id = qr.Response_Id " +
            "WHERE qr.Visit_Id = [olCardId] " +
            "AND ics.ProcessState > " + SESSION_STATE_NEW + " " +
        "UNION ALL " +
        "SELECT ics.SessionId " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tmpQuestionnaireResponse qr ON ics.Response_Id = qr.Response_Id " +
            "INNER JOIN tblContent c ON c.ContentID = ics.SessionId " +
            "WHERE qr.Visit_Id = [olCardId] ";

    /**
     * Returns quoted ids of NEW sessions for a response, from the staged tables and from permanent
     * photo-report links. [contentStatusCondition] appears in both branches, so one replace
     * filters both. [pageCondition] is followed directly by AND, so a non-empty value must end
     * with a space.
     */
    private static final String SQL_GET_PHOTO_REPORT_SESSION_IDS = "SELECT group_concat('''' || SessionId || '''') " +
        "FROM ( SELECT SessionId " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity_E cbe ON ics.SessionId = cbe.ContentID " +
            "[contentStatusCondition] " +
            "INNER JOIN tblContentFiles_E cf ON cf.ContentID = cbe.ContentID " +
            "[contentFilesStatusCondition] " +
            "WHERE Response_Id = '[responseId]' " +
            "[pageCondition]" +
            "AND ProcessState = " + SESSION_STATE_NEW + " " +
        "UNION ALL " +
        "SELECT SessionId " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN tblContentByEntity cbe ON ics.SessionId = cbe.ContentID " +
            "AND cbe.EntityTypeId = " + ContentTypes.QuestionnairePhotoReport.getValue() + " " +
            "[contentStatusCondition] " +
            "WHERE Response_Id = '[responseId]' " +
            "[pageCondition]" +
            "AND ProcessState = " + SESSION_STATE_NEW + ")";

    /**
     * [whereCondition] supplies the WHERE keyword, and [ir_statuses] is a comma-separated list of
     * state numbers.
     */
    private static final String SQL_HAS_SESSIONS_WITH_NO_RESULT = "SELECT 1 FROM tblImgRecognitionSessions ics " +
            "[whereCondition] " +
            "AND ProcessState IN ([ir_statuses]) ";

    /**
     * [whereCondition] comes after the join's ON clause. The values callers put there begin with
     * WHERE, so they become the query's WHERE clause.
     */
    private static final String SQL_HAS_NOT_SEND_CHANGES = "SELECT 1" +
            " FROM tblImgRecognitionSessions ics" +
            " INNER JOIN tblContentByEntity cbe ON ics.SessionId = cbe.ContentID" +
            " AND ics.ProcessState = " + SESSION_STATE_NEW + " [whereCondition] ";

    /**
     * Yields 1 when any session of the response is past NEW and 0 otherwise. With no sessions, max
     * is NULL and so is the comparison.
     */
    private static final String SQL_HAS_BEGUN_SEND_REPORT_FOR_DOCUMENT = "SELECT max(ProcessState) > " + SESSION_STATE_NEW +
            " FROM tblImgRecognitionSessions ics WHERE Response_Id = '[responseId]'";

    /**
     * Yields 0 or 1. It is 1 if the session has a staged file with Status 2, or if the session is
     * still NEW and linked to photo-report content.
     */
    private static final String SQL_HAS_SOMETHING_TO_SEND_FOR_SESSION = "SELECT EXISTS ( " +
            "SELECT ContentFileID FROM tblContentFiles_E WHERE ContentID = '[sessionId]' AND Status = " + SESSION_STATE_CLICKED_SEND_BUTTON + " " +
            ") OR EXISTS ( " +
            "SELECT irs.SessionId FROM tblImgRecognitionSessions irs " +
            "INNER JOIN tblContentByEntity cbe ON cbe.ContentID = irs.SessionId AND cbe.EntityTypeId = " + ContentTypes.QuestionnairePhotoReport.getValue() + " " +
            "WHERE irs.ProcessState = " + SESSION_STATE_NEW + " AND irs.SessionId = '[sessionId]' " +
            ") ";

    /**
     * qresp collects draft responses for the visit. It takes them from tmpQuestionnaireResponse,
     * plus those in tblQuestionnaireResponse that have no tmp row. A response present in the tmp
     * table is therefore judged only by its tmp Draft flag. The outer query then matches sessions
     * past NEW, or sessions with a tblContent row, against those drafts.
     */
    private static final String SQL_HAS_DRAFT_RESPONSES_WITH_SENT_PHOTO_REPORT_SESSIONS =
            "WITH qresp AS (SELECT Response_Id FROM tmpQuestionnaireResponse WHERE Visit_Id=[olCardId] AND Draft " +
            "UNION ALL " +
            "SELECT qr.Response_Id FROM tblQuestionnaireResponse qr LEFT JOIN tmpQuestionnaireResponse qt ON qt.Response_Id=qr.Response_Id " +
            "WHERE qr.Visit_Id=[olCardId] AND qr.Draft AND qt.Response_Id IS NULL) " +
            "SELECT ics.SessionId " +
            "FROM tblImgRecognitionSessions ics " +
            "INNER JOIN qresp qr ON ics.Response_Id = qr.Response_Id " +
            "WHERE ics.ProcessState > " + SESSION_STATE_NEW +
            " UNION ALL " +
            "SELECT ics.SessionId" +
            " FROM tblImgRecognitionSessions ics" +
            " INNER JOIN qresp qr ON ics.Response_Id = qr.Response_Id" +
            " INNER JOIN tblContent c ON c.ContentID = ics.SessionId";


    /**
     * The && short-circuits, so the database is not queried while external image recognition is
     * switched off.
     */
    public static boolean hasDraftResponsesWithPhotoReportSession(long olCardId){
        return UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() &&
                MainDbProvider.hasRows(
                        SQL_HAS_DRAFT_RESPONSES_WITH_SENT_PHOTO_REPORT_SESSIONS
                                .replace("[olCardId]", String.valueOf(olCardId))
                );
    }

    /**
     * Runs the same query as hasPhotoReportSessions but ignores
     * ContentFragment.useAiShelfRecognitionApp().
     */
    public static boolean hasPhotoReportSessionsToRecover(long olCardId){
        return UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() &&
                MainDbProvider.hasRows(
                        SQL_GET_SENT_PHOTO_REPORT_SESSIONS
                        .replace("[olCardId]", String.valueOf(olCardId))
                    );
    }

    /**
     * Defaults ignoreContentFragmentFlag to false, so the AI shelf app setting is checked.
     */
    public static boolean hasPhotoReportSessions(long olCardId){
        return hasPhotoReportSessions(olCardId, false);
    }

    /**
     * With ignoreContentFragmentFlag false, the result is false whenever
     * ContentFragment.useAiShelfRecognitionApp() returns true, before any preference or database
     * check.
     */
    public static boolean hasPhotoReportSessions(long olCardId, boolean ignoreContentFragmentFlag){
        return (ignoreContentFragmentFlag || !ContentFragment.useAiShelfRecognitionApp()) &&
                UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() &&
                MainDbProvider.hasRows(
                        SQL_GET_SENT_PHOTO_REPORT_SESSIONS
                                .replace("[olCardId]", String.valueOf(olCardId))
                );
    }

    /**
     * [pageCondition] is replaced before [sectionId] and [stepNumber] because it contains those
     * placeholders itself. Reversing the order would leave them unfilled. Both status filters
     * restrict the result to rows at Status 2.
     */
    static String getIrSessionsToSendForPage(String sectionId, int stepNumber, String responseId){
        return MainDbProvider.queryForString(SQL_GET_PHOTO_REPORT_SESSION_IDS
                .replace("[contentFilesStatusCondition]", "AND cf.Status = 2 ")
                .replace("[contentStatusCondition]", "AND cbe.Status = 2 ")
                .replace("[responseId]", responseId)
                .replace("[pageCondition]", "AND StepNumber = [stepNumber] AND Section_Id = '[sectionId]' ")
                .replace("[sectionId]", sectionId)
                .replace("[stepNumber]", String.valueOf(stepNumber)));
    }

    /**
     * Uses empty status conditions, so staged rows count at any status. This gives every NEW
     * session of the page, not only those ready to send.
     */
    static String getIrNotSendSessionsForPage(String sectionId, int stepNumber, String responseId){
        return MainDbProvider.queryForString(SQL_GET_PHOTO_REPORT_SESSION_IDS
                .replace("[contentFilesStatusCondition]", "")
                .replace("[contentStatusCondition]", "")
                .replace("[responseId]", responseId)
                .replace("[pageCondition]", "AND StepNumber = [stepNumber] AND Section_Id = '[sectionId]' ")
                .replace("[sectionId]", sectionId)
                .replace("[stepNumber]", String.valueOf(stepNumber)));
    }

    /**
     * An empty [pageCondition] widens the query to every page of the response.
     */
    public static String getSessionsToSendForDocument(String responseId){
        return MainDbProvider.queryForString(SQL_GET_PHOTO_REPORT_SESSION_IDS
                .replace("[contentFilesStatusCondition]", "AND cf.Status = 2 ")
                .replace("[contentStatusCondition]", "AND cbe.Status = 2 ")
                .replace("[responseId]", responseId)
                .replace("[pageCondition]", ""));
    }

    /**
     * Returns all NEW sessions of the response, with no page or status filter.
     */
    public static String getNotSendSessionsForDocument(String responseId) {
        return MainDbProvider.queryForString(SQL_GET_PHOTO_REPORT_SESSION_IDS
                .replace("[contentFilesStatusCondition]", "")
                .replace("[contentStatusCondition]", "")
                .replace("[responseId]", responseId)
                .replace("[pageCondition]", ""));
    }

    /**
     * True when SQL_HAS_SOMETHING_TO_SEND_FOR_SESSION yields 1 for this session.
     */
    static boolean canSendCurrentSession(String sessionId){
        return MainDbProvider.queryForInt(SQL_HAS_SOMETHING_TO_SEND_FOR_SESSION
                .replace("[sessionId]", sessionId))>0;
    }

    /**
     * True only when the preference is on and at least one session of the response is past NEW.
     */
    public static boolean hasBegunSendReport(String responseId){
        return UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() &&
                MainDbProvider.queryForInt(SQL_HAS_BEGUN_SEND_REPORT_FOR_DOCUMENT
                        .replace("[responseId]", responseId))>0;
    }

    static void savePhotoReportSession(String sectionId,
                                       int stepNumber,
                                       String responseId,
                                       String sessionId){
        // The new row starts at SESSION_STATE_NEW. Its sync_status is filled with the value of
        // SESSION_STATE_DEACTIVATED (9). MobileRecognitionCompleted is 0 in mobile IR mode and
        // NULL otherwise.
        String sql = SQL_WRITE_SESSION_INFO
                .replace("[session_id]", sessionId)
                .replace("[responseId]", responseId)
                .replace("[sectionId]", sectionId)
                .replace("[stepNumber]", String.valueOf(stepNumber))
                .replace("[state]", String.valueOf(SESSION_STATE_NEW))
                .replace("[sync_status]",String.valueOf(SESSION_STATE_DEACTIVATED))
                .replace("[MobileRecognitionCompleted]",  IrAppHelper.useIrMobileApp() ? "0" : "null");
        MainDbProvider.execSQL(sql);
    }

    /**
     * Puts a quoted literal into the NOT IN list, so the statement always has a value there. It
     * excludes only a session whose id equals that literal.
     */
    public static void saveProcessState(String sessionIds, int processState){
        saveProcessState(sessionIds, processState, "'fake'");
    }

    /**
     * deactivatedSessionIds must use the same quoted, comma-separated form as sessionIds. In
     * mobile IR mode, resetting a session to NEW also resets MobileRecognitionCompleted to 0.
     */
    public static void saveProcessState(String sessionIds, int processState, String deactivatedSessionIds){
        Log.d(TAG, "for sessions " + sessionIds + " changed ProcessState to " + processState);
        String sqlRecognitionCompletedCondition = IrAppHelper.useIrMobileApp() && processState == SESSION_STATE_NEW ? " , MobileRecognitionCompleted = 0 ": "";
        String sql = SQL_SAVE_PROCESS_STATE
                .replace("[processState]", String.valueOf(processState))
                .replace("[sessionIds]", sessionIds)
                .replace("[deactivatedSessionIds]", deactivatedSessionIds)
                .replace("[RecognitionCompletedCondition]", sqlRecognitionCompletedCondition);
        MainDbProvider.execSQL(sql);
    }

    /**
     * Wraps a single required state in a string for the list form.
     */
    public static void saveProcessStateWithCondition(String sessionIds, int processState, int stateCondition){
        saveProcessStateWithCondition(sessionIds, processState, String.valueOf(stateCondition));
    }

    /**
     * stateCondition may list several states, for example "2, 3". It is inserted unquoted into IN
     * (...).
     */
    public static void saveProcessStateWithCondition(String sessionIds, int processState, String stateCondition){
        Log.d(TAG, "for sessions " + sessionIds + " if stateCondition = " + stateCondition +  " changed ProcessState to " + processState);
        String sql = SQL_UPDATE_PROCESS_STATE_WITH_CONDITION
                    .replace("[stateCondition]", stateCondition)
                    .replace("[newState]", String.valueOf(processState))
                    .replace("[sessionIds]", sessionIds);

        MainDbProvider.execSQL(sql);
    }

    /**
     * Listed sessions that are not at CONTENT_UPLOADED keep their state but still get
     * CloneVisitStats overwritten.
     */
    public static void saveProcessStateVisitStats(String sessionIds, int processState){
        Log.d(TAG, "for sessions " + sessionIds + " changed ProcessState to " + processState);
        String sql = SQL_SAVE_PROCESS_STATE_VISIT_STATS
                    .replace("[processState]", String.valueOf(processState))
                    .replace("[sessionIds]", sessionIds);
        MainDbProvider.execSQL(sql);
    }

    /**
     * A message longer than 255 characters keeps its first 255, so a 300-character message is cut
     * to 255 before quoting. A null message is stored as an empty string, not NULL, so the
     * ErrorMessage IS NOT NULL check in SQL_GET_SESSIONS_TO_NOTIFY_SERVICE still matches it.
     */
    static void saveErrorMessage(String sessionIds, String errorMessage){
        int colLength = 255;
        if (errorMessage != null && errorMessage.length() > colLength) {
            errorMessage = errorMessage.substring(0, colLength);
        }
        // escape quotes so the message stays inside the SQL string literal
        errorMessage = errorMessage == null ? "" : errorMessage.replace("'", "''");
        String sql = SQL_SAVE_ERROR_MESSAGE
                .replace("[sessionIds]", sessionIds)
                .replace("[errorMessage]", errorMessage);
        // Logs the whole statement, including the message text.
        Log.d("SQL", sql);
        MainDbProvider.execSQL(sql);
    }

    /**
     * sessionIds must be a quoted, comma-separated list. The result is in the same form and can be
     * passed to saveProcessState as deactivatedSessionIds.
     */
    static String getSessionsAllFilesDeactivated(String sessionIds){

        String sql = SQL_GET_SESSIONS_ALL_FILES_DEACTIVATED.replace("[sessionIds]", sessionIds);
        Log.d(TAG, sql);
        return MainDbProvider.queryForString(sql);
    }

    /**
     * [SESSIONS_CONDITION] is replaced first because the clause inserted there contains
     * [sessionIds]. Only then can the ids be filled in.
     */
    static void cleanEmptySessions(String sessionIds){
        String sql = SQL_CLEAN_EMPTY_SESSIONS
                .replace("[SESSIONS_CONDITION]", "AND SessionId IN ([sessionIds]) ")
                .replace("[sessionIds]", sessionIds);
        MainDbProvider.execSQL(sql);
    }

    /**
     * Returns the log delete before the session delete. Callers must keep this order, because the
     * first statement's subquery reads the rows the second deletes.
     */
    public static String[] getCleanEmptySessionsQuery(){
        String[] list = {SQL_CLEAN_LOGS_FOR_EMPTY_SESSIONS,
                SQL_CLEAN_EMPTY_SESSIONS.replace("[SESSIONS_CONDITION]", "")};
        return list;
    }

    /**
     * Returns quoted ids of sessions whose files have all finished transfer, in the form
     * saveProcessState accepts.
     */
    static String getSessionsAllContentUploaded(){
        return MainDbProvider.queryForString(SQL_SGET_SESSIONS_ALL_CONTENT_UPLOADED);
    }

    /**
     * Returns quoted ids of uploaded sessions that still need the service notified.
     */
    static String getSessionsToNotifyService(){
        return MainDbProvider.queryForString(SQL_GET_SESSIONS_TO_NOTIFY_SERVICE);
    }

    /**
     * Reads VisitStats when useVisitStats is true and ResponcesReceivedVisitStats otherwise.
     */
    public static String getVisitStats(boolean useVisitStats, String sectionId, int stepNumber, String responseId){
        return MainDbProvider.queryForString(
                SQL_GET_VISIT_STATS
                        .replace("[VisitStats]", useVisitStats ? "VisitStats": "ResponcesReceivedVisitStats")
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber)));
    }

    /**
     * Passes 0 as the first argument to queryForInt. photoWasAddedToIrCamera compares the result
     * against SESSION_STATE_NEW.
     */
    public static int getProcessStateRorIrSession(String sectionId,
                                            int stepNumber,
                                            String responseId){
        return MainDbProvider.queryForInt(0,
                GET_PROCESS_STATE_FOR_IR_SESSION
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber)));
    }


    /**
     * Returns one session id for the page (the first row found) in plain form, not quoted.
     */
    public static String getIrSessionForSection(String sectionId,
                                                int stepNumber,
                                                String responseId){
        return MainDbProvider.queryForString(
                GET_IR_SESSION_FOR_SECTION
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber)));
    }

    /**
     * True for any state above NEW (1), such as 2 or 33.
     */
    public static boolean photoWasAddedToIrCamera(String sectionId,
                                                int stepNumber,
                                                String responseId){
        return getProcessStateRorIrSession(sectionId, stepNumber, responseId) > SESSION_STATE_NEW;
    }

    /**
     * True when the document has at least one section flagged IsPhotoReport.
     */
    public static boolean hasPhotoReportPage(String documentId){
        return MainDbProvider.hasRows(
                HAS_PHOTO_REPORT_PAGE
                        .replace("[Document_Id]", documentId));
    }

    /**
     * True when the page has a session at SESSION_STATE_PROCESSED_BY_EXTERNAL_APP.
     */
    public static boolean hasSummaryReport(String sectionId, int stepNumber, String responseId){
        return MainDbProvider.hasRows(
                SQL_HAS_SUMMARY_REPORT
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber)));
    }

    /**
     * Checks staged and permanent links for the page's combined EntityId.
     */
    public static boolean hasContentFileForPage(String sectionId, int stepNumber, String responseId){
        return MainDbProvider.hasRows(
                SQL_HAS_CONTENT_FILE_FOR_PAGE
                        .replace("[responseId]", responseId)
                        .replace("[sectionId]", sectionId)
                        .replace("[stepNumber]", String.valueOf(stepNumber)));
    }

    /**
     * Returns the Response_Id stored for this session.
     */
    public static String getResponseForSession(String sessionId){
        return MainDbProvider.queryForString(
                SQL_GET_RESPONSE_FOR_SESSION
        .replace("[sessionId]", sessionId));
    }

    /**
     * Returns the MobileModuleUserID from the first row of tblMobileModuleUser.
     */
    static String getMmuId(){
        return MainDbProvider.queryForString(SQL_GET_USER_ID);
    }

    static int getTotalFilesCountToUpload(String sectionId, int stepNumber, String responseId, String irSessionId){
        String sql = SQL_GET_TOTAL_PHOTO_COUNT_TO_UPLOAD;
        // In mobile IR mode, the count comes only from staged files of NEW sessions that have an
        // image row, with no image-status filter.
        if (IrAppHelper.useIrMobileApp()){
            sql = SQL_GET_PHOTO_COUNT_MOBILE_IR_UPLOADING.replace("[fileCondition]", "");
        }
        int skuFilesCount = 0;

        // A null irSessionId selects by page: response, step and section. Otherwise only the given
        // session is counted and the page arguments are ignored.
        if (irSessionId == null){
            skuFilesCount = MainDbProvider.queryForInt(sql
                    .replace("[whereCondition]", "WHERE Response_Id = '[responseId]' AND StepNumber = [stepNumber] AND Section_Id = '[sectionId]' ")
                    .replace("[responseId]", responseId)
                    .replace("[sectionId]", sectionId)
                    .replace("[stepNumber]", String.valueOf(stepNumber)));
        } else {
            skuFilesCount = MainDbProvider.queryForInt(sql
                    .replace("[whereCondition]", "WHERE ics.SessionId = '[irSessionId]' ")
                    .replace("[irSessionId]", irSessionId));
        }
        return skuFilesCount;
    }

    /**
     * Counts files of sessions that have reached the send stages. In mobile IR mode it counts
     * staged image rows with Status above 1 instead.
     */
    static int getUploadedFiles(String sectionId, int stepNumber, String responseId, String irSessionId){
        String sql = SQL_GET_PHOTO_COUNT;
        if (IrAppHelper.useIrMobileApp()){
            sql = SQL_GET_PHOTO_COUNT_MOBILE_IR_UPLOADING.replace("[fileCondition]", "AND cfi.Status > 1");
        }
        String query;
        if (irSessionId == null){
            query = sql
                    .replace("[whereCondition]", "WHERE Response_Id = '[responseId]' AND StepNumber = [stepNumber] AND Section_Id = '[sectionId]' ")
                    .replace("[responseId]", responseId)
                    .replace("[sectionId]", sectionId)
                    .replace("[stepNumber]", String.valueOf(stepNumber));
        } else {
            query = sql
                    .replace("[whereCondition]", "WHERE ics.SessionId = '[irSessionId]' ")
                    .replace("[irSessionId]", irSessionId);
        }
        // "2, 3" are SESSION_STATE_CLICKED_SEND_BUTTON and SESSION_STATE_SENDING_CONTENT. The
        // mobile template has no [ir_statuses], so this replace changes nothing in that mode.
        query = query.replace("[ir_statuses]", "2, 3");
        int skuFilesCount = 0;
        skuFilesCount = MainDbProvider.queryForInt(query);
        return skuFilesCount;
    }

    static int getFilesToRecognize(String sectionId, int stepNumber, String responseId, String irSessionId){
        String sql = SQL_GET_PHOTO_COUNT;
        if (IrAppHelper.useIrMobileApp()) {
            sql = SQL_GET_PHOTO_COUNT_MOBILE_IR;
        }
        String query;
        if (irSessionId == null){
            query = sql
                    .replace("[whereCondition]", "WHERE Response_Id = '[responseId]' AND StepNumber = [stepNumber] AND Section_Id = '[sectionId]' ")
                    .replace("[responseId]", responseId)
                    .replace("[sectionId]", sectionId)
                    .replace("[stepNumber]", String.valueOf(stepNumber));
        } else {
            query = sql
                    .replace("[whereCondition]", "WHERE ics.SessionId = '[irSessionId]' ")
                    .replace("[irSessionId]", irSessionId);
        }

        // Outside mobile mode, states 4 and 5 are CONTENT_UPLOADED and INFO_THAT_UPLOADED_SENDED.
        // In mobile mode the states are 2 and the IR-app values 30, 31 and 32.
        query = query.replace("[ir_statuses]", IrAppHelper.useIrMobileApp() ? "2,30,31,32" : "4, 5");

        int skuFilesCount = 0;

        skuFilesCount = MainDbProvider.queryForInt(query);
        return skuFilesCount;
    }

    static int getRecognizedFiles(String sectionId, int stepNumber, String responseId, String irSessionId){
        String sql = SQL_GET_PHOTO_COUNT;
        if (IrAppHelper.useIrMobileApp()) {
            sql = SQL_GET_PHOTO_COUNT_MOBILE_IR;
        }
        String query;
        if (irSessionId == null){
            query = sql
                    .replace("[whereCondition]", "WHERE Response_Id = '[responseId]' AND StepNumber = [stepNumber] AND Section_Id = '[sectionId]' ")
                    .replace("[responseId]", responseId)
                    .replace("[sectionId]", sectionId)
                    .replace("[stepNumber]", String.valueOf(stepNumber));
        } else {
            query = sql
                    .replace("[whereCondition]", "WHERE ics.SessionId = '[irSessionId]' ")
                    .replace("[irSessionId]", irSessionId);
        }

        // A session counts as recognized at SESSION_STATE_IR_APP_CALCULATE_RESPONSES_END (33) in
        // mobile mode and at SESSION_STATE_DOWNLOADED_RESPONCES (7) otherwise. Each is a single
        // state, not a range.
        query = query.replace("[ir_statuses]", IrAppHelper.useIrMobileApp() ? ""+SESSION_STATE_IR_APP_CALCULATE_RESPONSES_END : ""+SESSION_STATE_DOWNLOADED_RESPONCES);

        int skuFilesCount = 0;

        skuFilesCount = MainDbProvider.queryForInt(query);
        return skuFilesCount;
    }

    /**
     * Checks for sessions at SESSION_STATE_WITH_NO_RESULTS (8) or
     * SESSION_STATE_WITH_NO_RESULTS_REASONS_RECEIVED (12). The state list is filled before
     * [whereCondition], and the order between them does not matter.
     */
    static boolean getHasSessionsWithNoResult(String sectionId, int stepNumber, String responseId, String irSessionId){
        String sql = SQL_HAS_SESSIONS_WITH_NO_RESULT
                .replace("[ir_statuses]", "" + SESSION_STATE_WITH_NO_RESULTS + ", " + SESSION_STATE_WITH_NO_RESULTS_REASONS_RECEIVED);
        boolean hasImageWithoutResult = false;
        if (irSessionId == null){
            hasImageWithoutResult = MainDbProvider.hasRows(sql
                    .replace("[whereCondition]", "WHERE Response_Id = '[responseId]' AND StepNumber = [stepNumber] AND Section_Id = '[sectionId]' ")
                    .replace("[responseId]", responseId)
                    .replace("[sectionId]", sectionId)
                    .replace("[stepNumber]", String.valueOf(stepNumber)));
        } else {
            hasImageWithoutResult = MainDbProvider.hasRows(sql
                    .replace("[whereCondition]", "WHERE ics.SessionId = '[irSessionId]' ")
                    .replace("[irSessionId]", irSessionId));
        }
        return hasImageWithoutResult;
    }

    /**
     * True when the page, or the given session, is still NEW and has at least one permanent
     * content link.
     */
    static boolean getHasNotSendChanges(String sectionId, int stepNumber, String responseId, String irSessionId){
        String sql = SQL_HAS_NOT_SEND_CHANGES;
        if (irSessionId == null){
            sql = sql
                .replace("[whereCondition]", "WHERE Response_Id = '[responseId]' AND StepNumber = [stepNumber] AND Section_Id = '[sectionId]' ")
                .replace("[responseId]", responseId)
                .replace("[sectionId]", sectionId)
                .replace("[stepNumber]", String.valueOf(stepNumber));
        } else {
            sql = sql
                .replace("[whereCondition]", "WHERE ics.SessionId = '[irSessionId]' ")
                .replace("[irSessionId]", irSessionId);
        }
        return MainDbProvider.hasRows(sql);
    }

    /**
     * Builds every statement first, then runs them in list order inside one transaction. Selected
     * DbContentFiles templates get the session condition in place of their marker.
     * sDROP_EMPTY_CONTENT[2] instead gets a photo-report entity-type condition, so it is not
     * limited to the given sessions. After those come the staging deletes, and in mobile IR mode
     * the DbIrApp cleanup statements.
     */
    public static void dropEmptyContentMoveToPermanentTable(String sessionIds){
        List<String> sqlList = new ArrayList<>();
        // Computed once and reused for each template that takes the session condition.
        final String IR_SESSION_IDS_CONDITION = SQL_IR_SESSION_IDS_CONDITION.replace("[sessionIds]", sessionIds);
        sqlList.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[0]
                .replace("/*[irSessionsIdsCondition]*/", IR_SESSION_IDS_CONDITION));
        sqlList.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[1]
                .replace("/*[irSessionsIdsCondition]*/", IR_SESSION_IDS_CONDITION));
        sqlList.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[3]
                .replace("/*[irSessionsIdsCondition]*/", IR_SESSION_IDS_CONDITION));
        sqlList.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[4]
                .replace("/*[irSessionsIdsCondition]*/", IR_SESSION_IDS_CONDITION));
        sqlList.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[5]
                .replace("/*[irSessionsIdsCondition]*/", IR_SESSION_IDS_CONDITION));
        sqlList.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[7]
                .replace("/*[irSessionsIdsCondition]*/", IR_SESSION_IDS_CONDITION));
        sqlList.add(DbContentFiles.sSAVE_CONTENT_FILE_CHANGES[8]
                .replace("/*[irSessionsIdsCondition]*/", IR_SESSION_IDS_CONDITION));


        sqlList.add(DbContentFiles.sDROP_EMPTY_CONTENT[2]
                .replace("/*[irSessionsIdsCondition]*/", " AND EntityTypeId = " + ContentTypes.QuestionnairePhotoReport.getValue()));
        sqlList.add(DbContentFiles.sDROP_EMPTY_CONTENT[4]
                .replace("/*[irSessionsIdsCondition]*/", IR_SESSION_IDS_CONDITION));

        // These deletes come after the DbContentFiles statements in the list, so those statements
        // still see the staged rows for these sessions.
        sqlList.add(SQL_CLEAN_TEMP_CONTENT_FILES.replace("[sessionIds]", sessionIds));
        sqlList.add(SQL_CLEAN_TEMP_CONTENT.replace("[sessionIds]", sessionIds));
        sqlList.add(SQL_CLEAN_TEMP_CONTENT_BY_ENTITY.replace("[sessionIds]", sessionIds));
        // In mobile IR mode, the statements from
        // DbIrApp.getCleanImgRecognitionResultsWhenClickSend are added at the end of the list.
        if (IrAppHelper.useIrMobileApp()){
            sqlList.addAll(Arrays.asList(DbIrApp.getCleanImgRecognitionResultsWhenClickSend()));
        }
        // All statements execute inside one runInTransaction call, in the order they were added.
        MainDbProvider.runInTransaction(() -> {
            for (String sql : sqlList) {
                MainDbProvider.execSQL(sql);
            }
        });
    }

    /**
     * Returns statements that delete every session still at NEW, with their logs deleted first.
     * The log subquery selects those sessions, so it must run while they still exist.
     */
    public static String[] getSQLtoCancel(){
        String[] list = {"DELETE FROM tblImgRecognitionLogs "
                + "WHERE SessionId IN " +
                "( SELECT SessionId FROM tblImgRecognitionSessions WHERE ProcessState = " + SESSION_STATE_NEW +" ) ",
                "DELETE FROM tblImgRecognitionSessions WHERE ProcessState = " + SESSION_STATE_NEW};
        return list;
    }

}
