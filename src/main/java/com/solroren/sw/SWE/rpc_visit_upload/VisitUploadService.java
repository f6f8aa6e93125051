/*
 * Sends the newest unsent visitSync request to the server and loads the reply into the mobile
 * reports tables, one request per handled intent on the IntentService worker thread. A request is
 * read only if the main database is open, and it is sent only if a network is connected. The RPC
 * call writes its reply to a file, which is attached as rpc_ti; in one transaction the header rows
 * (RecordType=1) and detail rows (RecordType=2) replace the stored rows for the same reports, and
 * the request is marked sent. An error text from either step is written back to the request with
 * its try count raised, and a success shows a toast on the main thread.
 */
package com.solroren.sw.SWE.rpc_visit_upload;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.content_task.ContentTask;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;

import java.io.File;

/**
 * Sends the most recent unsent visitSync request over RPC
 * and loads the returned result into the mobile reports tables.
 */

public class VisitUploadService extends IntentService {

    /**
     * Bound to the main looper because onHandleIntent runs on a worker thread, so the toasts are
     * posted here to be shown on the main thread.
     */
    private final Handler mToastHandler = new Handler(Looper.getMainLooper());

    public VisitUploadService() {
        super("VisitUploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes foreground under id 3 and then re-posts the summary notification under id 100, the
        // same id the other services use for it.
        startForeground(3, CoreApplication.getApplication()
                .getServiceNotification(getString(R.string.label_notification_visit_send_service_is_running)));
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(100, CoreApplication.getApplication().getSummaryNotificationInstance());
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d("VisitUpload", "onHandleIntent() called with: intent = [" + intent + "]");
        // The request stays null while the main database is closed, and the check below then skips
        // sending.
        DbVisitUpload.Request request = null;
        if (MainDbProvider.isOpened()) {
            request = DbVisitUpload.getRecentUnsentRequest();
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Without a connected network or an unsent request nothing is written, so the request's
        // try count is left unchanged.
        if (activeNetwork != null && activeNetwork.isConnected() && request != null) {
            String errorMsg;
            try {
                ISQLiteDatabase database = MainDbProvider.getDb();
                String localPath = SettingsDbProvider.getDbName(new File(database.getPath()));
                errorMsg = sendRPC(localPath, database, request);
            } catch (Exception e) {
                e.printStackTrace();
                // Failures from getting the database or from the call become the error text; an
                // exception with no message leaves errorMsg null, so no try update is written.
                errorMsg = e.getMessage();
            }

            //update send try status of the request in visitSync
            if (errorMsg != null) {
                try {
                    // Binds the error text and then the rowid, raises sendTryCount and stamps
                    // lastSendTry as a local Julian day; a failure here is only logged, so the
                    // handler still finishes.
                    MainDbProvider.execSQL(SQL_INCREASE_REQUEST_TRY_COUNT, errorMsg, request.getRequestId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("VisitUpload", "onHandleIntent() finish");
    }

    /**
     * The callback returns null when the reply was loaded, or an error text otherwise; sendRPC
     * returns whatever execute returns.
     */
    private String sendRPC(String dbPath, ISQLiteDatabase database, DbVisitUpload.Request request) throws Exception {
        return RPC.tikkurilaRefreshData(request.getRequestBody()).execute(this, dbPath, (rpc, rpcFile) -> {
            String errorMsg = null;

            if (rpcFile != null) {
                // Attaching must happen before beginTransaction, because SQLite refuses ATTACH and
                // DETACH while a transaction is open. The reply's tables can then be read as
                // rpc_ti.<name>.
                database.execSQL("ATTACH DATABASE '" + rpcFile.getAbsolutePath() + "' as 'rpc_ti' KEY '' ");
                database.beginTransaction();
                try {
                    // The table name is the name of rpc.id; for an id named Result it becomes
                    // "rpc_ti.Result".
                    String resultTableName = "rpc_ti." + rpc.id.name();

                    boolean tableResultExists;
                    // moveToFirst is true only if the attached schema lists a table with that
                    // name; try-with-resources closes the cursor either way.
                    try (Cursor cursor = database.query(SQL_HAS_RPC_RESULT_TABLE.replace("[resultTableName]", rpc.id.name()))){
                        tableResultExists = cursor.moveToFirst();
                    }
                    if (tableResultExists) {
                        // Header and detail rows are both deleted for every Report_Id among the
                        // reply's header rows before inserting, so loading the same reports again
                        // replaces them rather than adding duplicates.
                        database.execSQL(SQL_CLEAR_MOBILE_REPORTS_H
                                .replace("[exportTable]", resultTableName));
                        database.execSQL(SQL_CLEAR_MOBILE_REPORTS_D
                                .replace("[exportTable]", resultTableName));
                        /*
                         * Header rows and their detail rows from the RPC result table
                         * are loaded into tblMobileReportsH and tblMobileReportsD.
                         */
                        database.execSQL(SQL_LOAD_MOBILE_REPORTS_H
                                .replace("[exportTable]", resultTableName));
                        // Details take the RecordType=2 rows and copy all listed columns one to
                        // one.
                        database.execSQL(SQL_LOAD_MOBILE_REPORTS_D
                                .replace("[exportTable]", resultTableName));
                        // Sets status 1, takes errorMessage from the reply's RecordType=0 row
                        // (NULL if there is none), and stamps sent on the row of this request.
                        database.execSQL(SQL_MARK_REQUEST_AS_SENT
                                .replace("[exportTable]", resultTableName)
                                .replace("[requestId]", Long.toString(request.getRequestId())));
                    } else {
                        //response obtained, but expected rpc result table absent
                        errorMsg = "RPC result database absent";
                    }
                    // Reached in both branches; when the table is absent nothing was written, so
                    // the commit changes nothing.
                    database.setTransactionSuccessful();

                    // setTransactionSuccessful has already run, so an exception from here on still
                    // lets endTransaction keep the loaded rows, while the catch sets errorMsg.
                    if (errorMsg == null) {
                        //toast main success message
                        Context appCtx = getApplicationContext();

                        //if database does not have content to sync -> don't run ContentTask
                        boolean hasContentToSync = DbVisitUpload.hasContentToSync();
                        // ContentTask is started only when there is content to sync, after that
                        // content is flagged as synced.
                        if (hasContentToSync) {
                            //after success send data -> set flag successfully send and run ContentTask
                            DbVisitUpload.markContentAsSynced();
                            ContentTask.startTask(appCtx);
                        }
                        mToastHandler.post(()
                                -> Toast.makeText(appCtx, R.string.target_activity_vs_data_sent, Toast.LENGTH_LONG)
                                .show());

                        mToastHandler.post(()
                                -> Toast.makeText(appCtx, R.string.target_activity_vs_data_sent, Toast.LENGTH_LONG)
                                .show());
                    }
                } catch (Exception e) {
                    //response obtained, but was not possible to load
                    //response file into tblMobileReportsH and tblMobileReportsD
                    e.printStackTrace();
                    // A failed load leaves the transaction without its success mark, so none of
                    // the deletes or inserts are kept.
                    errorMsg = e.getMessage();
                } finally {
                    // The transaction must end before DETACH, which SQLite rejects while a
                    // transaction is active.
                    database.endTransaction();
                    database.execSQL("DETACH DATABASE 'rpc_ti'");

                }
            } else {
                //no success upon request to http-server
                errorMsg = "RPC server response file absent";
            }

            // null tells onHandleIntent that no try count update is needed.
            return errorMsg;
        });
    }

    /**
     * Placeholders are replaced as plain text: [exportTable] with the qualified table name and
     * [requestId] with the decimal request id.
     */
    private static final String SQL_MARK_REQUEST_AS_SENT =
            "UPDATE visitSync SET status=1,errorMessage=(SELECT ErrorMessage FROM [exportTable] WHERE RecordType=0),sent=julianday('now','localtime') WHERE rowid=[requestId]";

    private static final String SQL_INCREASE_REQUEST_TRY_COUNT =
            "UPDATE visitSync SET errorMessage=?,sendTryCount=sendTryCount+1,lastSendTry=julianday('now','localtime') WHERE rowid=?";

    /**
     * [resultTableName] gets the bare name, because sqlite_master stores names without a schema
     * prefix; rpc_ti.sqlite_master lists only the attached file's tables.
     */
    private static final String SQL_HAS_RPC_RESULT_TABLE =
            "SELECT 1 FROM rpc_ti.sqlite_master WHERE type='table' AND name='[resultTableName]'";

    private static final String SQL_CLEAR_MOBILE_REPORTS_H =
            "DELETE FROM tblMobileReportsH WHERE Report_Id IN(SELECT Report_Id FROM [exportTable] WHERE RecordType=1)";

    /**
     * Detail rows are also matched by the header rows' Report_Id, so stored details of a reloaded
     * report are removed even when the reply has no detail rows for it.
     */
    private static final String SQL_CLEAR_MOBILE_REPORTS_D =
            "DELETE FROM tblMobileReportsD WHERE Report_Id IN(SELECT Report_Id FROM [exportTable] WHERE RecordType=1)";

    private static final String SQL_LOAD_MOBILE_REPORTS_H =
            "INSERT INTO tblMobileReportsH (OrgStructureID, Report_Id, Merch_Id, Status) " +
                    "SELECT OrgStructureID, Report_Id, Merch_Id, Status FROM [exportTable] WHERE RecordType=1";

    private static final String SQL_LOAD_MOBILE_REPORTS_D =
            "INSERT INTO tblMobileReportsD (OrgStructureID, Report_Id, Merch_Id, Row_No, Bigint1, Bigint2, Bigint3," +
                    " Bigint4, Bigint5, Date1, Date2, Date3, Date4, Date5, Num1, Num2," +
                    " Num3, Num4, Num5, Char1, Char2, Char3, Char4, Char5)" +
                    " SELECT OrgStructureID, Report_Id, Merch_Id, Row_No, Bigint1, Bigint2, Bigint3," +
                    " Bigint4, Bigint5, Date1, Date2, Date3, Date4, Date5, Num1, Num2," +
                    " Num3, Num4, Num5, Char1, Char2, Char3, Char4, Char5" +
                    " FROM [exportTable] WHERE RecordType=2";
}
