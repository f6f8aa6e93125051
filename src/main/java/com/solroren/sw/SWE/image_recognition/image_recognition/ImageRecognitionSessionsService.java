/*
 * Runs image-recognition session exchanges with the server as an Android foreground service,
 * driven by an action code carried in each start intent. For that code, getXML builds the request
 * body from the local database, getRestSyncRequestParams picks the matching RPC, and exportData
 * sends the returned rows to a private merge handler. Each merge handler attaches the returned
 * database file under the alias RPC and fills placeholders such as [export_table] in the SQL
 * templates. It runs the statements in one transaction and detaches the file afterwards. The
 * handlers move sessions through numbered ProcessState values, and some restart this same service
 * with a follow-up action: a successful upload leads to visible sections, visible sections may
 * lead to fetching responses, and deactivation leads to fetching deactivated responses. Results
 * reach the user through toasts posted via mToastHandler and through broadcasts limited to this
 * package.
 */
package com.solroren.sw.SWE.image_recognition.image_recognition;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.DbLogHelper;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.image_recognition.IRSessionsService;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.notification.ServiceNotificationsIds;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.content_task.ContentTask;
import com.solroren.sw.module.content.photo_report.ImageRecognitionContentHelper;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;

import java.io.File;
import java.util.Locale;

public class ImageRecognitionSessionsService extends IRSessionsService
{
    /**
     * Intent extra holding the action code; getActionType falls back to ACTION_TYPE_UPLOAD_IC_DATA
     * (3) when the extra is absent.
     */
    public static final String KEY_INTENT_ACTION_TYPE = "intent_action_type";

    /**
     * Action codes 3 to 10, each chosen in getXML, getRestSyncRequestParams and exportData;
     * startIRService also passes them to chain one action after another.
     */
    public static final int ACTION_TYPE_UPLOAD_IC_DATA = 3;
    public static final int ACTION_TYPE_DOWNLOAD_IC_DATA = 4;
    public static final int ACTION_TYPE_UPDATE_PROCESS_STATUS = 5;
    public static final int ACTION_TYPE_DEACTIVATE_SCENES = 6;
    public static final int ACTION_TYPE_VISIBLE_SECTIONS = 7;
    public static final int ACTION_TYPE_VISIBLE_SECTIONS_GET_RESPONSES = 8;
    public static final int ACTION_TYPE_DEACTIVETED_GET_RESPONSES = 9;
    public static final int ACTION_TYPE_IR_REASONS_SESSION_NO_RESULT = 10;

    private static final String TAG = ImageRecognitionSessionsService.class.getSimpleName();
    /**
     * Alias of the attached result database; every attached table is addressed as
     * "RPC.<exportTableName>", built with String.format and Locale.UK.
     */
    private static final String RPC_DB_ALIAS = "RPC";

    /**
     * Import variants that decide which session state transition importResults applies after
     * copying responses.
     */
    private static final int IMPORT_RESULTS = 0;
    private static final int IMPORT_RESULTS_VISIBLE_SECTIONS = 1;
    private static final int IMPORT_RESULTS_DEACTIVETED = 2;

    /**
     * Copies single-value rows (RecordType 1) into the temporary table with Selected forced to 1,
     * but only for responses of visits whose outlet card has Edit = 1; REPLACE overwrites a row
     * that already has the same key.
     */
    private static final String SQL_COPY_RESPONSES_TO_SINGLE_TMP = "REPLACE INTO tmpResponsesSingleD" +
            "(Response_ID, Item_ID, StepNumber, ResponseValue, ExternalCode, ResponseValueId, Selected) " +
            "SELECT ps.Response_ID, ps.Item_ID, ps.StepNumber, ps.ResponseValue, ps.ExternalCode, ps.ResponseValueId, 1 " +
            "FROM [export_table] ps WHERE ps.RecordType = 1 AND ps.Response_Id IN " +
            "(SELECT qr.Response_Id FROM tmpQuestionnaireResponse qr INNER JOIN tblOutletCardH och " +
            "ON och.OLCard_Id = qr.Visit_Id AND och.Edit = 1 )";

    /**
     * Same as the single-value copy but for table rows (RecordType 2), which also carry
     * Reference_Id and have no Selected column.
     */
    private static final String SQL_COPY_RESPONSES_TO_TABLE_TMP = "REPLACE INTO tmpResponsesTableD" +
            "(Response_ID, Item_ID, Reference_Id, StepNumber, ResponseValue, ExternalCode, ResponseValueId) " +
            "SELECT ps.Response_ID, ps.Item_ID, ps.Reference_Id, ps.StepNumber, ps.ResponseValue, ps.ExternalCode, ps.ResponseValueId " +
            "FROM [export_table] ps WHERE ps.RecordType = 2 AND ps.Response_Id IN " +
            "(SELECT qr.Response_Id FROM tmpQuestionnaireResponse qr INNER JOIN tblOutletCardH och " +
            "ON och.OLCard_Id = qr.Visit_Id AND och.Edit = 1 )";

    /**
     * Copies single-value rows into the _E table only for edited-visit responses that have no row
     * yet in either temporary table. This filter is why copyResponsesToTmp runs this copy before
     * filling the temporary tables.
     */
    private static final String SQL_COPY_RESPONSES_TO_SINGLE_E = "REPLACE INTO tblResponsesSingleD_E" +
            "(Response_ID, Item_ID, StepNumber, ResponseValue, ExternalCode, ResponseValueId) " +
            "SELECT ps.Response_ID, ps.Item_ID, ps.StepNumber, ps.ResponseValue, ps.ExternalCode, ps.ResponseValueId " +
            "FROM [export_table] ps WHERE ps.RecordType = 1 AND ps.Response_Id IN " +
            "(SELECT qr.Response_Id FROM tmpQuestionnaireResponse qr INNER JOIN tblOutletCardH och " +
            "ON och.OLCard_Id = qr.Visit_Id AND och.Edit = 1 " +
            "LEFT JOIN tmpResponsesSingleD rsd ON rsd.Response_Id = qr.Response_Id " +
            "LEFT JOIN tmpResponsesTableD rtd ON rtd.Response_Id = qr.Response_Id " +
            "WHERE rsd.Response_Id IS NULL AND rtd.Response_Id IS NULL)";

    /**
     * Table-row twin of the single-value _E copy, using the same rule that neither temporary table
     * may already hold the response.
     */
    private static final String SQL_COPY_RESPONSES_TO_TABLE_E = "REPLACE INTO tblResponsesTableD_E" +
            "(Response_ID, Item_ID, Reference_Id, StepNumber, ResponseValue, ExternalCode, ResponseValueId) " +
            "SELECT ps.Response_ID, ps.Item_ID, ps.Reference_Id, ps.StepNumber, ps.ResponseValue, ps.ExternalCode, ps.ResponseValueId " +
            "FROM [export_table] ps WHERE ps.RecordType = 2 AND ps.Response_Id IN " +
            "(SELECT qr.Response_Id FROM tmpQuestionnaireResponse qr INNER JOIN tblOutletCardH och " +
            "ON och.OLCard_Id = qr.Visit_Id AND och.Edit = 1 " +
            "LEFT JOIN tmpResponsesSingleD rsd ON rsd.Response_Id = qr.Response_Id " +
            "LEFT JOIN tmpResponsesTableD rtd ON rtd.Response_Id = qr.Response_Id " +
            "WHERE rsd.Response_Id IS NULL AND rtd.Response_Id IS NULL)";

    /**
     * RecordType 3 rows carry a per-image Status and Reason for each content file.
     */
    private static final String SQL_CONTENT_FILES_IMAGES_RESULTS = "REPLACE INTO tblContentFileImages" +
            "(ContentFileId, ImageId, Status, Reason) SELECT ps.ContentFileId, ps.ImageId, ps.Status, ps.Reason " +
            "FROM [export_table] ps WHERE ps.RecordType = 3 ";

    /**
     * Copies every RecordType 1 row into the permanent single-value table, with no visit or edit
     * filter.
     */
    private static final String SQL_RESPONSES_SINGLE_D_RESULTS = "REPLACE INTO tblResponsesSingleD" +
            "(Response_ID, Item_ID, StepNumber, ResponseValue, ExternalCode, ResponseValueId) " +
            "SELECT ps.Response_ID, ps.Item_ID, ps.StepNumber, ps.ResponseValue, ps.ExternalCode, ps.ResponseValueId " +
            "FROM [export_table] ps WHERE ps.RecordType = 1";

    /**
     * The key columns are joined with '|' so that one IN can match a composite key; the separator
     * keeps keys apart, e.g. (1, 23) gives "1|23" and (12, 3) gives "12|3". Only rows for items
     * flagged IsReadOnly, in responses whose sessions appear in the result, are removed, so
     * editable answers survive.
     */
    private static final String SQL_DELETE_RESPONSES_SINGLE_D = "DELETE FROM [ResponsesTable] WHERE " +
            "Response_Id || '|' || Item_Id || '|' || StepNumber " +
            "IN ( " +
            "SELECT DISTINCT rsd.Response_Id || '|' || rsd.Item_Id || '|' || rsd.StepNumber " +
            "FROM [export_table] et INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = et.SessionId INNER JOIN [ResponsesTable] rsd " +
            "ON irs.Response_Id = rsd.Response_Id " +
            "INNER JOIN tblDocumentItems di ON di.Item_Id = rsd.Item_Id AND di.IsReadOnly " +
            ")";

    /**
     * Same read-only deletion as the single-value version, with Reference_Id added to the joined
     * key.
     */
    private static final String SQL_DELETE_RESPONSES_TABLE_D = "DELETE FROM [ResponsesTable] WHERE " +
            "Response_Id || '|' || Item_Id || '|' || Reference_Id || '|' || StepNumber " +
            "IN ( " +
            "SELECT DISTINCT rtd.Response_Id || '|' || rtd.Item_Id || '|' || rtd.Reference_Id || '|' || rtd.StepNumber " +
            "FROM [export_table] et INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = et.SessionId INNER JOIN [ResponsesTable] rtd " +
            "ON irs.Response_Id = rtd.Response_Id " +
            "INNER JOIN tblDocumentItems di ON di.Item_Id = rtd.Item_Id AND di.IsReadOnly " +
            ")";

    private static final String SQL_RESPONSES_TABLE_D_RESULTS = "REPLACE INTO tblResponsesTableD" +
            "(Response_ID, Item_ID, Reference_Id, StepNumber, ResponseValue, ExternalCode, ResponseValueId) " +
            "SELECT ps.Response_ID, ps.Item_ID, ps.Reference_Id, ps.StepNumber, ps.ResponseValue, ps.ExternalCode, ps.ResponseValueId " +
            "FROM [export_table] ps WHERE ps.RecordType = 2";

    /**
     * Rewrites each session present in the result. When the server row has no Message, the session
     * takes the caller's [ProcessState] and [SyncStatus]; otherwise it keeps its current values.
     * In both cases Message is stored as ErrorMessage, so a null message clears the old error.
     * Example: exportResults fills 3 and 0, so a session without a message becomes ProcessState 3,
     * SyncStatus 0.
     */
    private static final String SQL_IR_SESSIONS_UPLOAD_RESULT = "REPLACE INTO tblImgRecognitionSessions " +
            "(SessionId, Response_Id, Section_Id, StepNumber, ProcessState, ErrorMessage, SyncStatus, VisitStats, IRStatus, CloneVisitStats, ResponcesReceivedVisitStats, CreationDate, MobileRecognitionCompleted) " +
            "SELECT irs.SessionId, irs.Response_Id, irs.Section_Id, irs.StepNumber, " +
            "CASE WHEN ers.Message ISNULL THEN [ProcessState] ELSE irs.ProcessState END, ers.Message, " +
            "CASE WHEN ers.Message ISNULL THEN [SyncStatus] ELSE irs.SyncStatus END, " +
            "irs.VisitStats, irs.IRStatus, irs.CloneVisitStats, irs.ResponcesReceivedVisitStats, irs.CreationDate, irs.MobileRecognitionCompleted " +
            "FROM tblImgRecognitionSessions irs INNER JOIN [export_table] ers " +
            "ON irs.SessionId = ers.SessionId";

    /**
     * Moves section info from ProcessState 2 to 3 for responses in the result; rows in any other
     * state are left alone.
     */
    private static final String SQL_UPDATE_RESPONSE_SECTIONS_PROCESS_STATUS = "UPDATE tblResponseSectionsInfoState " +
            "SET ProcessState = 3 WHERE ProcessState = 2 AND " +
            "Response_ID " +
            "IN ( SELECT Response_ID FROM [export_table])";

    private static final String SQL_UPDATE_STATUS = "UPDATE tblImgRecognitionSessions " +
            "SET ProcessState = 4, IRStatus = 0, CloneVisitStats = VisitStats " +
            "WHERE IRStatus = 1 AND ProcessState = 3";

    /**
     * Rewrites tblContent rows whose ContentID equals a session's SessionId when that session has
     * SyncStatus 0, keeping their columns but setting SyncStatus to 0.
     */
    private static final String SQL_UPDATE_CONTENT_SYNC_STATUS = "REPLACE INTO tblContent " +
            "( ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus ) " +
            "SELECT c.ContentID, c.ContentName, c.Description, c.Status, c.ReadyToUse, 0 " +
            "FROM tblContent c INNER JOIN tblImgRecognitionSessions irs " +
            "ON irs.SessionId = c.ContentID WHERE irs.SyncStatus = 0";

    private static final String SQL_MARK_SESSIONS_DATA_RECEIVED = "UPDATE tblImgRecognitionSessions " +
            "SET ProcessState = " +
            "(CASE WHEN ProcessState IN ([state5], [state6]) THEN [state7] ELSE ProcessState END), " +
            "ResponcesReceivedVisitStats = CloneVisitStats /*[syncStatus]*/ " +
            "WHERE SessionId IN (SELECT DISTINCT SessionId FROM [export_table])";

    /**
     * Without a server message ProcessState advances by one (e.g. 1 becomes 2); with a message the
     * state is kept and the message stored as ErrorMessage.
     */
    private static final String SQL_IR_UPDATE_INFO_STATE = "REPLACE INTO tblResponseSectionsInfoState " +
            "( Response_Id, ProcessState, ErrorMessage ) " +
            "SELECT rsis.Response_Id, CASE WHEN et.Message ISNULL THEN (rsis.ProcessState + 1) ELSE rsis.ProcessState END, et.Message " +
            "FROM tblResponseSectionsInfoState rsis INNER JOIN [export_table] et " +
            "ON rsis.Response_Id = et.Response_Id";

    private static final String SQL_NOT_RECEIVED_RESPONSES_YET = "SELECT ifnull( " +
            "group_concat('''' || SessionId || '''', ', '), '' ) FROM tblImgRecognitionSessions " +
            "WHERE SessionId IN ([where] ) AND SessionId NOT IN ( SELECT SessionId FROM [export_table])";

    /**
     * Yields a row with 1 when any session in the result belongs, through permanent or temporary
     * questionnaire responses, to a visit whose SyncStatus is not 0 or whose SyncSessNo is null.
     */
    private static final String SQL_HAS_NOT_SYNCED_VISITS = "SELECT 1 WHERE EXISTS " +
            "( SELECT och.OlCard_id FROM tblImgRecognitionSessions irs " +
            "INNER JOIN [export_table] ps " +
            "ON ps.SessionId = irs.SessionId " +
            "INNER JOIN " +
            "( " +
            "SELECT tbl.Visit_Id, tbl.Response_Id FROM tblQuestionnaireResponse tbl " +
            "UNION ALL " +
            "SELECT tmp.Visit_Id, tmp.Response_Id FROM tmpQuestionnaireResponse tmp " +
            ") qr ON qr.Response_Id = irs.Response_Id " +
            "INNER JOIN tblOutletCardH och " +
            "ON och.OLCard_Id = qr.Visit_Id " +
            "AND (och.SyncStatus != 0 " +
            "OR och.SyncSessNo IS NULL))";

    /**
     * group_concat with DISTINCT uses its default comma separator, so the result is a list like
     * "k1,k2". Each key glues Response_Id, Section_Id and StepNumber together with no separator.
     * Only edited-visit responses with read-only items in the temporary tables count, and the
     * result is NULL when nothing matches.
     */
    private static final String SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS =
            "SELECT group_concat( " +
            "DISTINCT irs.Response_Id || di.Section_Id || irs.StepNumber ) " +
            "FROM [export_table] et " +
            "INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = et.SessionId " +
            "INNER JOIN ( " +
            "SELECT Response_Id, Item_Id FROM tmpResponsesSingleD " +
            "UNION ALL " +
            "SELECT Response_Id, Item_Id FROM tmpResponsesTableD ) rsd " +
            "ON irs.Response_Id = rsd.Response_Id " +
            "INNER JOIN tblDocumentItems di " +
            "ON di.Item_Id = rsd.Item_Id AND di.IsReadOnly " +
            "WHERE irs.Response_Id IN " +
            "( " +
            "SELECT qr.Response_Id FROM tmpQuestionnaireResponse qr " +
            "INNER JOIN tblOutletCardH och " +
            "ON och.OLCard_Id = qr.Visit_Id AND och.Edit = 1 )";

    @Override
    public void onCreate()
    {
        // Base setup runs before the service enters the foreground.
        super.onCreate();

        // startIRService starts this service with ContextCompat.startForegroundService, which
        // requires the service to call startForeground soon after it is created.
        startForeground(ServiceNotificationsIds.NOTIFICATION_ID_IMAGE_RECOGNITION,
                CoreApplication.getApplication()
                        .getServiceNotification(getString(R.string.label_notification_ir_service_is_running)));

        // Also posts the shared summary notification so it groups the running-service
        // notifications.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(
                CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID,
                CoreApplication.getApplication().getSummaryNotificationInstance());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // The service stops when the user removes the app's task.
        stopSelf();
    }

    @Override
    protected int getActionType(Intent intent)
    {
        return intent.getIntExtra(KEY_INTENT_ACTION_TYPE, ACTION_TYPE_UPLOAD_IC_DATA);
    }

    @Override
    protected String getXML(Intent intent, int actionType)
    {
        // An action code not matched below leaves the body null.
        String xml = null;
        switch ( actionType )
        {
            case ACTION_TYPE_UPLOAD_IC_DATA:
                xml = DbImageRecognitionHelper.getSessionsXml();
                Log.d(TAG, "ACTION_TYPE_UPLOAD_IC_DATA xml " + xml);
                break;
            case ACTION_TYPE_DOWNLOAD_IC_DATA:
                xml = DbImageRecognitionHelper.getXmlIRSessionsToGetResponses();
                break;
            case ACTION_TYPE_UPDATE_PROCESS_STATUS:
                xml = DbImageRecognitionHelper.getXmlIRSessionsToUpdateProcessStatus();
                break;
            case ACTION_TYPE_DEACTIVATE_SCENES:
                // Deactivation requests sessions in state 9 that match the not-synced SyncStatus
                // filter.
                xml = DbImageRecognitionHelper
                        .getXmlIRSessionsForState(9,
                                SyncStatusFlag.qryIsNotSynced("SyncStatus"));
                break;
            case ACTION_TYPE_VISIBLE_SECTIONS:
                xml = DbImageRecognitionHelper.getXmlVisibleSections();
                Log.d("CycleChange", "ACTION_TYPE_VISIBLE_SECTIONS xml " + xml);
                break;
            case ACTION_TYPE_VISIBLE_SECTIONS_GET_RESPONSES:
                xml = DbImageRecognitionHelper.getXmlIRSessionsForChangedCycle();
                Log.d("CycleChange", "ACTION_TYPE_VISIBLE_SECTIONS_GET_RESPONSES xml " + xml);
                break;
            case ACTION_TYPE_DEACTIVETED_GET_RESPONSES:
                // Deactivated-response requests use state 10 with the same not-synced filter.
                xml = DbImageRecognitionHelper
                        .getXmlIRSessionsForState(10,
                        SyncStatusFlag.qryIsNotSynced("SyncStatus"));
                Log.d(TAG, "ACTION_TYPE_DEACTIVETED_GET_RESPONSES xml " + xml);
                break;
            case ACTION_TYPE_IR_REASONS_SESSION_NO_RESULT:
                // Reason requests use state 8 but with the synced SyncStatus filter.
                xml = DbImageRecognitionHelper.getXmlIRSessionsForState(
                        8,
                        SyncStatusFlag.qryIsSynced("SyncStatus"));
                Log.d(TAG, "ACTION_TYPE_IR_REASONS_SESSION_NO_RESULT xml " + xml);
                break;
        }
        return xml;
    }

    @Override
    protected void exportData(ISQLiteDatabase db, int actionType, RPC rpc, File rpcDbFile)
    {
        // Codes 4, 7 and 9 share importResults with different import variants, 5 and 6 share
        // resultsUpdateStatus through the deactivation flag, and any other code does nothing here.
        if (actionType == ACTION_TYPE_UPLOAD_IC_DATA)
            exportResults(rpcDbFile, db, rpc.id.name());
        else if (actionType == ACTION_TYPE_DOWNLOAD_IC_DATA)
            importResults(rpcDbFile, db, rpc.id.name(), IMPORT_RESULTS);
        else if (actionType == ACTION_TYPE_UPDATE_PROCESS_STATUS)
            resultsUpdateStatus(rpcDbFile, db, rpc.id.name(), false);
        else if (actionType == ACTION_TYPE_VISIBLE_SECTIONS)
            updateResponseSectionsInfoState(rpcDbFile, db, rpc.id.name());
        else if (actionType == ACTION_TYPE_VISIBLE_SECTIONS_GET_RESPONSES)
            importResults(rpcDbFile, db, rpc.id.name(), IMPORT_RESULTS_VISIBLE_SECTIONS);
        else if (actionType == ACTION_TYPE_DEACTIVATE_SCENES)
            resultsUpdateStatus(rpcDbFile, db, rpc.id.name(), true);
        else if (actionType == ACTION_TYPE_DEACTIVETED_GET_RESPONSES)
            importResults(rpcDbFile, db, rpc.id.name(), IMPORT_RESULTS_DEACTIVETED);
        else if (actionType == ACTION_TYPE_IR_REASONS_SESSION_NO_RESULT)
            resultsReasonsNoResult(rpcDbFile, db, rpc.id.name());
    }

    @Override
    protected RPC getRestSyncRequestParams(int actionType, String exportTable)
            throws Exception
    {
        // The three download actions send the same RPC and differ only in how importResults merges
        // the answer; the default covers upload (3) and any unknown code.
        switch (actionType)
        {
            case ACTION_TYPE_DOWNLOAD_IC_DATA:
            case ACTION_TYPE_VISIBLE_SECTIONS_GET_RESPONSES:
            case ACTION_TYPE_DEACTIVETED_GET_RESPONSES:
                return RPC.downloadImageRecognitionResults(exportTable);
            case ACTION_TYPE_UPDATE_PROCESS_STATUS:
                return RPC.setImageRecognitionStatus(exportTable);
            case ACTION_TYPE_DEACTIVATE_SCENES:
                return RPC.deactivateImageRecognitionResults(exportTable);
            case ACTION_TYPE_VISIBLE_SECTIONS:
                return RPC.uploadVisibleSections(exportTable);
            case ACTION_TYPE_IR_REASONS_SESSION_NO_RESULT:
                return RPC.getImageRecognitionReasons(exportTable);
            default:
                return RPC.uploadImageRecognitionData(exportTable);
        }
    }

    private void exportResults(final File file, final ISQLiteDatabase db,
                               final String exportTableName)
    {
        // success turns true only when every step in the try block completes, and it gates both
        // follow-ups after the finally.
        boolean success = false;
        // SQLite refuses ATTACH inside an open transaction, so the file is attached before
        // beginTransaction.
        db.execSQL("ATTACH DATABASE '" + file.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        db.beginTransaction();
        try
        {
            // Upload fills ProcessState 3 and SyncStatus 0 for sessions the server accepted
            // without a message.
            String query = SQL_IR_SESSIONS_UPLOAD_RESULT
                    .replace("[export_table]", String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, exportTableName))
                    .replace("[ProcessState]", String.valueOf(3));
            query = query.replace("[SyncStatus]", "0");
            Log.d(TAG, "for sessions WHERE ers.Message ISNULL AND ProcessState = 2 changed ProcessState to 3");
            db.execSQL(query);

            // Runs after the session update so sessions just set to SyncStatus 0 also reset their
            // content rows.
            db.execSQL(SQL_UPDATE_CONTENT_SYNC_STATUS);

            // Any row with a non-null Message in the result counts as an error.
            final boolean hasErrors =
                    MainDbProvider.queryForLong(String.format(Locale.UK, "SELECT 1 FROM  %s.%s WHERE Message IS NOT NULL",
                            RPC_DB_ALIAS, exportTableName)) > 0;

            Log.d(TAG, "exportResults hasErrors " + hasErrors);

            db.setTransactionSuccessful();

            final Context context = this.getApplicationContext();
            // The Toast is posted through mToastHandler with the application context captured
            // beforehand.
            if ( hasErrors )
                mToastHandler.post(() ->
                        Toast.makeText(context, R.string.ir_recognition_error_message, Toast.LENGTH_LONG).show());

            ContentTask.startTask(context);
            success = true;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            DbLogHelper.addLog(TAG, "exportResults ", Log.getStackTraceString(ex));
        }
        finally
        {
            // endTransaction must come before DETACH, because SQLite refuses to detach inside an
            // open transaction.
            db.endTransaction();
            db.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }

        // Only after a successful merge does the service start itself again with the
        // visible-sections action.
        if ( success )
            startIRService( ACTION_TYPE_VISIBLE_SECTIONS);

        if ( success )
            ImageRecognitionContentHelper.updateAndSendSessionsAllContentUploaded();
    }

    private void resultsUpdateStatus(File file, ISQLiteDatabase db,
                                     String exportTableName, boolean isDeactivation)
    {
        db.execSQL("ATTACH DATABASE '" + file.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        db.beginTransaction();
        try
        {
            // Deactivation fills ProcessState 10 and SyncStatus 1; a status update fills 5 and 0.
            // Sessions with a server message keep their values in both cases.
            final String query = SQL_IR_SESSIONS_UPLOAD_RESULT.replace("[export_table]", String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, exportTableName))
                    .replace("[ProcessState]", String.valueOf(isDeactivation ? 10 : 5))
                    .replace("[SyncStatus]", isDeactivation ? "1" : "0");

            db.execSQL(query);
            if ( isDeactivation )
                Log.d(TAG, "for Deactivate sessions get RPC RESULT - WHERE ers.Message ISNULL AND ProcessState = 9 changed ProcessState to 10");
            else
                Log.d(TAG, "for sessions WHERE ers.Message ISNULL AND ProcessState = 4 changed ProcessState to 5");


            // Same error check as in exportResults: any non-null Message in the result.
            final boolean hasErrors =
                    MainDbProvider.queryForLong(String.format(Locale.UK, "SELECT 1 FROM  %s.%s WHERE Message IS NOT NULL",
                            RPC_DB_ALIAS, exportTableName)) > 0;

            db.setTransactionSuccessful();
            if ( hasErrors )
                mToastHandler.post(() ->
                        Toast.makeText(getApplicationContext(), R.string.ir_recognition_error_message, Toast.LENGTH_LONG).show());
        } catch (Exception ex)
        {
            ex.printStackTrace();
            DbLogHelper.addLog(TAG, "resultsUpdateStatus ", ex.getMessage());
        } finally
        {
            db.endTransaction();
            db.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }

        // The deactivated-responses follow-up starts whether or not the transaction succeeded.
        if ( isDeactivation )
            startIRService(ACTION_TYPE_DEACTIVETED_GET_RESPONSES);

    }

    private void importResults(File file, ISQLiteDatabase db, String exportTableName, int importType)
    {
        db.execSQL("ATTACH DATABASE '" + file.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        db.beginTransaction();
        try
        {
            // Fully qualified name of the attached table, e.g. "RPC.<name>", reused by most of the
            // statements below.
            String exportTable = String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, exportTableName);

            // Read-only rows are removed from all six response tables first, so stale values
            // cannot remain in the _E or temporary tables. copyResponsesToTmp later refills those
            // for edited visits.
            db.execSQL( SQL_DELETE_RESPONSES_SINGLE_D.replace("[export_table]", exportTable )
                    .replace("[ResponsesTable]", "tblResponsesSingleD"));

            db.execSQL( SQL_DELETE_RESPONSES_SINGLE_D.replace("[export_table]", exportTable )
                    .replace("[ResponsesTable]", "tblResponsesSingleD_E"));

            db.execSQL( SQL_DELETE_RESPONSES_SINGLE_D.replace("[export_table]", exportTable )
                    .replace("[ResponsesTable]", "tmpResponsesSingleD"));

            db.execSQL( SQL_DELETE_RESPONSES_TABLE_D.replace("[export_table]", exportTable )
                    .replace("[ResponsesTable]", "tblResponsesTableD"));

            db.execSQL( SQL_DELETE_RESPONSES_TABLE_D.replace("[export_table]", exportTable )
                    .replace("[ResponsesTable]", "tblResponsesTableD_E"));

            db.execSQL( SQL_DELETE_RESPONSES_TABLE_D.replace("[export_table]", exportTable )
                    .replace("[ResponsesTable]", "tmpResponsesTableD"));

            // Fresh server values go into the permanent tables after the deletes.
            db.execSQL(SQL_RESPONSES_SINGLE_D_RESULTS
                            .replace("[export_table]", String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, exportTableName)));

            db.execSQL(SQL_RESPONSES_TABLE_D_RESULTS
                            .replace("[export_table]", String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, exportTableName)));

            // The default import moves sessions in state 5 or 6 to 7.
            if ( importType == IMPORT_RESULTS )
                markSessionsDataReceived( db, false, exportTable);
            else if ( importType == IMPORT_RESULTS_VISIBLE_SECTIONS )
            {
                // The visible-sections import first advances section info from 2 to 3 and then
                // applies the same 5/6 to 7 transition.
                final String updateResponseSectionsInfoStateQuery = SQL_UPDATE_RESPONSE_SECTIONS_PROCESS_STATUS.replace("[export_table]", exportTable);
                Log.d("CycleChange", "SQL_UPDATE_RESPONSE_SECTIONS_PROCESS_STATUS ");
                db.execSQL(updateResponseSectionsInfoStateQuery);
                markSessionsDataReceived( db, false, exportTable);
            }
            else
            {
                Log.d(TAG, "importResults for deactivated ");
                // The deactivated import moves state 10 to 11 and also resets SyncStatus to 0
                // through the placeholder.
                final String updateVisitstatQuery = SQL_MARK_SESSIONS_DATA_RECEIVED
                        .replace("[state5]", String.valueOf(10))
                        .replace("[state6]", String.valueOf(10))
                        .replace("[state7]", String.valueOf(11))
                        .replace("[export_table]", exportTable)
                        .replace("/*[syncStatus]*/", ", SyncStatus = 0 ");

                db.execSQL(updateVisitstatQuery);
            }

            // Per-image statuses and reasons are stored for every variant.
            db.execSQL( SQL_CONTENT_FILES_IMAGES_RESULTS
                    .replace("[export_table]", String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, exportTableName)));

            // The remaining reads and copies still run before endTransaction, while RPC is
            // attached, because they read the export table.
            db.setTransactionSuccessful();

            // The toast appears only when some affected visit is not yet synced.
            String hasNotSyncedQuery = SQL_HAS_NOT_SYNCED_VISITS.replace("[export_table]", exportTable);
            long hasNotSynced = db.queryForLong(hasNotSyncedQuery);
            if ( hasNotSynced > 0 )
            {
                mToastHandler.post(() ->
                        Toast.makeText(getApplicationContext(), R.string.label_received_ir_responses, Toast.LENGTH_LONG).show());
            }

            // copyResponsesToTmp catches its own exceptions, so a failure there never reaches the
            // catch below.
            copyResponsesToTmp(db, exportTable);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            DbLogHelper.addLog(TAG, "importResults ", ex.getMessage());
        } finally
        {
            db.endTransaction();
            db.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
    }

    /**
     * fromRC only adds a Logger event, and both calls in this class pass false. The syncStatus
     * placeholder is left as a comment, so SyncStatus is untouched here.
     */
    private void markSessionsDataReceived(ISQLiteDatabase db,  boolean fromRC, String exportTable)
    {
        final String updateVisitstatQuery = SQL_MARK_SESSIONS_DATA_RECEIVED
                .replace("[state5]", String.valueOf(5))
                .replace("[state6]", String.valueOf(6))
                .replace("[state7]", String.valueOf(7))
                .replace("[export_table]", exportTable);

        db.execSQL(updateVisitstatQuery);
        Log.d(TAG, "for sessions WHERE ProcessState = 5 or 6 changed ProcessState to 7");

        if (fromRC)
        {
            Logger.log(Event.ImgSessionUpdateProcessState, Activity.Refresh,
                    "for sessions WHERE ProcessState = 5 or 6 or 7 changed ProcessState to 7");
        }
    }

    private void resultsReasonsNoResult(File file, ISQLiteDatabase db, String exportTableName)
    {
        db.execSQL("ATTACH DATABASE '" + file.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        db.beginTransaction();
        try
        {
            String exportTableNameWithPrefix = String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, exportTableName);

            // Image statuses are written before the session states change, all within one
            // transaction.
            db.execSQL(SQL_CONTENT_FILES_IMAGES_RESULTS
                    .replace("[export_table]", exportTableNameWithPrefix));

            // Sessions in state 8 move to 12 and get SyncStatus 0.
            final String updateVisitstatQuery = SQL_MARK_SESSIONS_DATA_RECEIVED
                    .replace("[state5]", String.valueOf(8))
                    .replace("[state6]", String.valueOf(8))
                    .replace("[state7]", String.valueOf(12))
                    .replace("[export_table]", exportTableNameWithPrefix)
                    .replace("/*[syncStatus]*/", ", SyncStatus = 0 " );

            db.execSQL(updateVisitstatQuery);

            Log.d(TAG, "for sessions WITH NO RESULTS - REASONS RECEIVED");

            db.setTransactionSuccessful();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            DbLogHelper.addLog(TAG, "resultsReasonsNoResult ", ex.getMessage());
            // On failure the return skips the broadcast below, while the finally block still ends
            // the transaction and detaches.
            return;
        } finally
        {
            db.endTransaction();
            db.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }

        // Broadcast limited to this package so only the app's own receivers learn that reasons
        // arrived.
        Intent intent = new Intent("UPDATE_IR_REASONS_SESSION_NO_RESULT");
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    private void copyResponsesToTmp(ISQLiteDatabase wdb, String exportTable)
    {
        try
        {
            // The _E copies must run before the temporary-table copies, because they only take
            // responses that have no temporary rows yet; reversing the order would skip every
            // response just copied.
            String query = SQL_COPY_RESPONSES_TO_SINGLE_E.replace("[export_table]", exportTable);
            wdb.execSQL(query);

            query = SQL_COPY_RESPONSES_TO_TABLE_E.replace("[export_table]", exportTable);
            wdb.execSQL(query);

            query = SQL_COPY_RESPONSES_TO_SINGLE_TMP.replace("[export_table]", exportTable);
            wdb.execSQL(query);

            query = SQL_COPY_RESPONSES_TO_TABLE_TMP.replace("[export_table]", exportTable);
            wdb.execSQL(query);

            final String qPagesToUpdate = SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS
                    .replace("[export_table]", exportTable);
            Log.d(TAG, "SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS " + qPagesToUpdate);
            // Collects the page keys touched by read-only server values in edited visits.
            String pagesToUpdate = wdb.queryForString(qPagesToUpdate);

            // isEmpty also covers the null returned when no page matches.
            if (!TextUtils.isEmpty(pagesToUpdate))
            {
                Log.d(TAG, "qPagesToUpdate " + pagesToUpdate);
                updateQuestionnaireViews(pagesToUpdate);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            DbLogHelper.addLog(TAG, "copyResponsesToTmp ", ex.getMessage());
        }
    }

    private void updateQuestionnaireViews(String pagesToUpdate)
    {
        // The broadcast extra holds only the new pages. The preference accumulates them: old "a"
        // plus new "b,c" is stored as "a,b,c", while the intent carries "b,c".
        Intent intent = new Intent("UPDATE_IR_RESPONSES");
        intent.setPackage(getPackageName());
        intent.putExtra("PAGES_TO_UPDATE", pagesToUpdate);

        String oldPages = SharedPrefsHlpr.getString("QUEST_PAGES_WITH_UPDATED_RESPONSES", "");
        if (!TextUtils.isEmpty(oldPages))
            pagesToUpdate = oldPages + "," + pagesToUpdate;
        SharedPrefsHlpr.putString("QUEST_PAGES_WITH_UPDATED_RESPONSES", pagesToUpdate);

        this.sendBroadcast(intent);
    }

    private void updateResponseSectionsInfoState(File file, ISQLiteDatabase db, String exportTableName)
    {
        Log.d("CycleChange", "updateResponseSectionsInfoState ");
        db.execSQL("ATTACH DATABASE '" + file.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        db.beginTransaction();
        // Starts false, so a failed merge never triggers the follow-up request.
        boolean needRecalculate = false;

        try
        {
            // Each section info row in the result advances one state or records the server
            // message.
            String query = SQL_IR_UPDATE_INFO_STATE.replace("[export_table]", String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, exportTableName));
            db.execSQL(query);

             db.setTransactionSuccessful();
             // needRecalculate is a column of the returned table used as a boolean; one truthy row
             // is enough.
             query = "SELECT Response_Id FROM [export_table] WHERE needRecalculate";
             needRecalculate =
                     MainDbProvider.hasRows(query.replace("[export_table]", String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, exportTableName)));
            Log.d("CycleChange", "updateResponseSectionsInfoState needRecalculate " + needRecalculate);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            DbLogHelper.addLog(TAG, "updateResponseSectionsInfoState ", ex.getMessage());
        } finally
        {
            db.endTransaction();
            db.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }

        // Recalculation fetches responses for the changed sections with action 8, whose import
        // later moves section info from 2 to 3.
        if ( needRecalculate )
            startIRService(ACTION_TYPE_VISIBLE_SECTIONS_GET_RESPONSES);
    }

    private void startIRService(int action)
    {
        // The action code goes into the extra that getActionType reads when the intent is handled.
        final Intent serviceIntent = new Intent(this, ImageRecognitionSessionsService.class);
        serviceIntent.putExtra(KEY_INTENT_ACTION_TYPE, action);
        ContextCompat.startForegroundService(this, serviceIntent);
    }
}
