/*
 * Runs the remote calls for image-recognition sessions as a service: uploading local sessions,
 * downloading the results of processed sessions, and sending a stored push token. Each hook
 * receives the same action-type int, read from the intent by getActionType, and branches on it.
 * getXML builds the request payload, getRestSyncRequestParams wraps it in the matching RPC, and
 * exportData merges the response table into local tables through one of three export methods. The
 * S_FIREBASE_TOKEN_SYNCED preference is shared state: the upload and token exports write it, and
 * the upload payload reads it to decide whether to append the token.
 */
package com.solroren.sw.SWE.image_recognition.trax;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.image_recognition.IRSessionsService;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class TraxSessionsService extends IRSessionsService {

    /**
     * For each local session that has a row in the response table, the row is rewritten with the
     * response Message. SyncStatus becomes 8 only when both the response Message and the local
     * Failed are null; otherwise it keeps its old value. Sessions absent from the response are
     * left untouched because of the INNER JOIN. [export_table] is a placeholder that callers
     * replace with the attached table name.
     */
    private final static String SQL_TRAX_SESSIONS_UPLOAD_RESULT =
            "REPLACE INTO tblTraxSessions(" +
                    "SessionId, " +
                    "OlCard_id, " +
                    "Document_ID, " +
                    "Timestamp, " +
                    "Message, " +
                    "ProcessedState, " +
                    "Failed, " +
                    "SyncStatus, " +
                    "TraxType) " +
                    "SELECT " +
                    "ts.SessionId, " +
                    "ts.OlCard_id, " +
                    "ts.Document_ID, " +
                    "ts.Timestamp, " +
                    "ps.Message, " +
                    "ts.ProcessedState, " +
                    "ts.Failed, " +
                    "CASE WHEN (ps.Message ISNULL AND ts.Failed ISNULL) THEN 8 ELSE ts.SyncStatus END, " +
                    "ts.TraxType " +
                    "FROM tblTraxSessions ts " +
                    "INNER JOIN [export_table] ps ON ps.SessionId = ts.SessionId";

    /**
     * Schema name given to the attached response database file, so its tables are addressed as
     * RPC.<table>.
     */
    private static final String RPC_DB_ALIAS = "RPC";
    /**
     * Response rows with RecortType 0 become outlet facings. Edit is the highest Edit in
     * tblOutletCardH for the session's card, and IsSetup is always written as 0.
     */
    private static final String SQL_OUTLET_FACING_RESULTS = "REPLACE INTO tblOutletFacing(" +
            "OlCard_id, " +
            "Product_id, " +
            "Edit, " +
            "Price, " +
            "IsSetup, " +
            "IsPresent) " +
            "SELECT " +
            "ts.OlCard_id, " +
            "ps.Product_id, " +
            "(SELECT oh.Edit FROM tblOutletCardH oh WHERE oh.OLCard_Id = ts.OlCard_id ORDER BY oh.Edit DESC LIMIT 1), " +
            "ps.Price, " +
            "0, " +
            "ps.IsPresent " +
            "FROM [export_table] ps " +
            "INNER JOIN tblTraxSessions ts ON ps.SessionId = ts.SessionId " +
            "LEFT JOIN tblOutletCardH och ON och.OLCard_Id = ts.OlCard_id " +
            "WHERE ps.RecortType = 0";

    /**
     * Response rows with RecortType 1 form questionnaire response headers, stamped with the
     * session Timestamp and Status 2.
     */
    private static final String SQL_RESPONSES_H_RESULTS = "REPLACE INTO tblResponsesH(" +
            "Response_ID, " +
            "Document_ID, " +
            "Dlm, " +
            "Status) " +
            "SELECT DISTINCT " +
            "ps.Response_ID, " +
            "ps.Document_ID, " +
            "ts.Timestamp, " +
            "2 " +
            "FROM tblTraxSessions ts " +
            "INNER JOIN [export_table] ps ON ps.SessionId = ts.SessionId AND ps.RecortType = 1";

    /**
     * Visit_Id takes the session's OlCard_id and Ol_id comes from the card header. The INNER JOIN
     * drops responses whose card has no tblOutletCardH row.
     */
    private static final String SQL_QUEST_RESPONSES_RESULTS = "REPLACE INTO tblQuestionnaireResponse(" +
            "Response_Id, " +
            "Visit_Id, " +
            "Ol_id, " +
            "Dlm, " +
            "SyncStatus) " +
            "SELECT DISTINCT " +
            "ps.Response_ID, " +
            "ts.OlCard_id, " +
            "och.OL_Id, " +
            "ts.Timestamp, " +
            "0 " +
            "FROM tblTraxSessions ts " +
            "INNER JOIN [export_table] ps ON ps.SessionId = ts.SessionId AND ps.RecortType = 1 " +
            "INNER JOIN tblOutletCardH och ON och.OLCard_Id = ts.OlCard_id";

    /**
     * Detail values are copied only for sessions that exist in tblTraxSessions; rows for unknown
     * sessions are ignored.
     */
    private static final String SQL_RESPONSES_SINGLE_D_RESULTS = "REPLACE INTO tblResponsesSingleD(" +
            "Response_ID, " +
            "Item_ID, " +
            "ResponseValue, " +
            "ExternalCode, " +
            "ResponseValueId) " +
            "SELECT " +
            "ps.Response_ID, " +
            "ps.Item_ID, " +
            "ps.ResponseValue, " +
            "ps.ExternalCode, " +
            "ps.ResponseValueId " +
            "FROM [export_table] ps " +
            "WHERE ps.RecortType = 1 AND ps.SessionId IN (SELECT SessionId FROM tblTraxSessions)";

    /**
     * [state] is replaced with the new ProcessedState; exportResults uses 2.
     */
    private static final String SQL_MARK_SESSIONS_DATA_RECEIVED =
            "UPDATE tblTraxSessions SET ProcessedState = [state] WHERE SessionId IN (SELECT DISTINCT SessionId FROM [export_table])";
    /**
     * Yields 1 when any returned session belongs to an outlet card that is not fully synced,
     * meaning SyncStatus is not 0 or SyncSessNo is null.
     */
    private static final String SQL_HAS_NOT_SYNCED_VISITS =
            "SELECT 1 WHERE EXISTS ( SELECT och.OlCard_id FROM tblTraxSessions ts " +
                    "INNER JOIN [export_table] ps ON ps.SessionId = ts.SessionId " +
                    "INNER JOIN tblOutletCardH och ON och.OLCard_Id = ts.OlCard_id AND (och.SyncStatus != 0 OR och.SyncSessNo IS NULL))";

    /**
     * Values carried in the KEY_INTENT_ACTION_TYPE extra; they select the payload, the RPC and the
     * export method.
     */
    public static final int ACTION_TYPE_UPLOAD_SESSIONS = 0;
    public static final int ACTION_TYPE_DOWNLOAD_SESSIONS_RESULTS = 1;
    public static final int ACTION_TYPE_SEND_TOKEN = 2;

    public static final String KEY_INTENT_ACTION_TYPE = "intent_action_type";
    /**
     * Extra holding a JSON array string of session ids, read only for
     * ACTION_TYPE_DOWNLOAD_SESSIONS_RESULTS.
     */
    public static final String KEY_PROCESSED_SESSIONS = "trax_processed_sessions";

    /**
     * Read once at construction; when true, exportResults skips the three questionnaire tables.
     */
    private boolean isTestMode;

    public TraxSessionsService() {
        isTestMode = UserPrefs.getObj().USE_TRAX_TEST_MODE.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and later the service runs in the foreground under notification id 3, and the
        // summary notification is posted under the shared summary id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(3, CoreApplication.getApplication()
                    .getServiceNotification(getString(R.string.label_notification_trax_service_is_running)));
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    @Override
    protected int getActionType(Intent intent) {
        // An intent without the extra is treated as an upload.
        return intent.getIntExtra(KEY_INTENT_ACTION_TYPE, ACTION_TYPE_UPLOAD_SESSIONS);
    }

    @Override
    protected String getXML(Intent intent, int actionType) {
        String xmlString = null;
        switch (actionType) {
            case ACTION_TYPE_UPLOAD_SESSIONS:
                xmlString = DbTraxHelper.getSessionsXml();
                // The flag defaults to true, so the token is appended only when the flag was
                // explicitly stored as false. An empty stored token appends nothing.
                boolean wasTokenSend = SharedPrefsHlpr.getBoolean("S_FIREBASE_TOKEN_SYNCED", true);
                if (!wasTokenSend) {
                    String currentFbtoken = SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", null);
                    xmlString += TextUtils.isEmpty(currentFbtoken) ? "" :
                            String.format(Locale.UK, "<firebaseToken>%s</firebaseToken>", currentFbtoken);
                }
                break;
            case ACTION_TYPE_DOWNLOAD_SESSIONS_RESULTS:
                // Builds the XML list and a quoted SQL list in one loop. For ids ["a1","b'2"],
                // sessionIds grows to "'{A1}', '{B''2}', '{", and cutting the last four characters
                // leaves "'{A1}', '{B''2}'". Single quotes are doubled for SQL, and ids are
                // uppercased and wrapped in braces.
                try {
                    JSONArray jsonArray = new JSONArray(intent.getStringExtra(KEY_PROCESSED_SESSIONS));
                    String sessionIds = "'{";
                    xmlString = "<sessions>";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        xmlString += "<session>" + jsonArray.optString(i) + "</session>";
                        sessionIds += jsonArray.optString(i).toUpperCase().replace("'", "''") + "}', '{";
                    }
                    xmlString += "</sessions>";
                    // An empty array yields "<sessions></sessions>" and marks nothing; without
                    // this guard the substring would cut into the opening "'{".
                    if (jsonArray.length() > 0) {
                        sessionIds = sessionIds.substring(0, sessionIds.length() - 4);
                        DbTraxHelper.markSessionsPushReceived(sessionIds);
                    }
                } catch (JSONException e) {
                    // Only the JSONArray constructor can throw here, so xmlString is still null
                    // and null is returned.
                    e.printStackTrace();
                }
                break;
            case ACTION_TYPE_SEND_TOKEN:
                // A token passed in the intent wins over the stored one. With neither, the payload
                // is null.
                String token = intent.getStringExtra("S_FIREBASE_TOKEN");
                String currentFbtoken = TextUtils.isEmpty(token) ? SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", null) : token;
                xmlString = TextUtils.isEmpty(currentFbtoken) ? null :
                        String.format(Locale.UK, "<firebaseToken>%s</firebaseToken>", currentFbtoken);
                break;
        }
        return xmlString;
    }

    @Override
    protected void exportData(ISQLiteDatabase readOnlyDb, int actionType, RPC rpcRequest, File file) {
        // The temporary table read from the response file is named after the RPC id. Uploads and
        // any unknown action fall through to exportMessage.
        if (actionType == ACTION_TYPE_DOWNLOAD_SESSIONS_RESULTS)
            exportResults(file, readOnlyDb, rpcRequest.id.name());
        else if (actionType == ACTION_TYPE_SEND_TOKEN)
            exportToken(file, readOnlyDb, rpcRequest.id.name());
        else exportMessage(file, readOnlyDb, rpcRequest.id.name());
    }

    @Override
    protected RPC getRestSyncRequestParams(int actionType, String xmlString) throws Exception {
        switch (actionType) {
            case ACTION_TYPE_DOWNLOAD_SESSIONS_RESULTS:
                return RPC.dnloadTraxResults(xmlString);
            case ACTION_TYPE_SEND_TOKEN:
                return RPC.setupFirebaseToken(xmlString);
            // Unknown action types are sent as an upload, matching the default in getActionType.
            default: return RPC.uploadTraxSession(xmlString);
        }
    }

    /**
     * Attach, work in a transaction, then end the transaction before detaching: SQLite refuses
     * DETACH while a transaction is open. An exception skips setTransactionSuccessful, so the
     * session update and the flag write to the database are rolled back, while the preference
     * write is not.
     */
    private void exportMessage(File realDbFile, ISQLiteDatabase readOnlyDb, String tempTableName) {
        readOnlyDb.execSQL("ATTACH DATABASE '" + realDbFile.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "'  KEY '' ");
        readOnlyDb.beginTransaction();
        try {
            final String end_table = String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, tempTableName);
            readOnlyDb.execSQL(SQL_TRAX_SESSIONS_UPLOAD_RESULT.replace("[export_table]", end_table));
            // Starts from the stored flag. It becomes true if the response has any row with a null
            // Message; otherwise the stored value is written back unchanged.
            boolean wasSend = SharedPrefsHlpr.getBoolean("S_FIREBASE_TOKEN_SYNCED", false);
            String sql = String.format(Locale.UK, "SELECT 1 FROM  %s.%s WHERE Message ISNULL", RPC_DB_ALIAS, tempTableName);
            try (Cursor cursor = readOnlyDb.query(sql)) {
                if (cursor != null && cursor.moveToFirst()) {
                    wasSend = cursor.getInt(0) != 0;
                    cursor.close();
                }
            }
            SharedPrefsHlpr.putBoolean("S_FIREBASE_TOKEN_SYNCED", wasSend);
            readOnlyDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readOnlyDb.endTransaction();
            readOnlyDb.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
    }

    /**
     * All merges run in one transaction, so a failing statement rolls back every table. Sessions
     * are marked ProcessedState 2 only after their data has been copied.
     */
    private void exportResults(File realDbFile, ISQLiteDatabase readOnlyDb, String tempTableName) {
        readOnlyDb.execSQL("ATTACH DATABASE '" + realDbFile.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        readOnlyDb.beginTransaction();
        try {
            final String end_table = String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, tempTableName);
            readOnlyDb.execSQL(SQL_OUTLET_FACING_RESULTS.replace("[export_table]", end_table));
            if (!isTestMode) {
                readOnlyDb.execSQL(SQL_RESPONSES_H_RESULTS.replace("[export_table]", end_table));
                readOnlyDb.execSQL(SQL_QUEST_RESPONSES_RESULTS.replace("[export_table]", end_table));
                readOnlyDb.execSQL(SQL_RESPONSES_SINGLE_D_RESULTS.replace("[export_table]", end_table));
            }
            readOnlyDb.execSQL(SQL_MARK_SESSIONS_DATA_RECEIVED.replace("[export_table]", end_table).replace("[state]", String.valueOf(2)));
            // The toast is posted through mToastHandler rather than shown directly, because this
            // method runs on the service's work path. It appears only when some returned session's
            // visit is still unsynced.
            if (readOnlyDb.queryForLong(SQL_HAS_NOT_SYNCED_VISITS.replace("[export_table]", end_table)) > 0) {
                mToastHandler.post(() -> Toast.makeText(getApplicationContext(), R.string.label_daily_report_data_received, Toast.LENGTH_LONG).show());
            }
            readOnlyDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readOnlyDb.endTransaction();
            readOnlyDb.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
    }

    /**
     * The first row's result column decides the flag: any nonzero value marks the token as synced,
     * and 0 marks it unsent, so the next upload appends it again.
     */
    private void exportToken(File realDbFile, ISQLiteDatabase readOnlyDb, String tempTableName) {
        readOnlyDb.execSQL("ATTACH DATABASE '" + realDbFile.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "'  KEY '' ");
        readOnlyDb.beginTransaction();
        try {
            String sql = String.format(Locale.UK, "SELECT result FROM  %s.%s", RPC_DB_ALIAS, tempTableName);
            long res = readOnlyDb.queryForLong(sql);
            boolean wasSend = res != 0L;
            SharedPrefsHlpr.putBoolean("S_FIREBASE_TOKEN_SYNCED", wasSend);
            readOnlyDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readOnlyDb.endTransaction();
            readOnlyDb.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
    }
}
