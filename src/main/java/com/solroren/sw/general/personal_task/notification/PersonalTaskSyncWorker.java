package com.solroren.sw.general.personal_task.notification;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.general.personal_task.db.DbPersonalTasksFastSync;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.content_task.ContentTask;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;

import java.io.File;
import java.util.List;

/**
 * Sends the newest unsent personal-task request (pTaskSync) over RPC syncPersonalTasks when the
 * network is up, loads the answer (tasks, completions, content, FCM tokens) into the main database
 * and then starts the content upload, or, with no content to upload, notifies the other side.
 */
public class PersonalTaskSyncWorker extends Worker {
    private static final String TAG = "PersonalTaskSync";
    private static final String WORK_NAME = "PersonalTaskSyncWorker";
    /** DbPersonalTasksFastSync.isResultTableExists looks into the schema attached under this name. */
    private static final String RPC_DB_ALIAS = "rpc";

    public PersonalTaskSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /** A request was just queued: (re)start sending it. */
    public static void startWorkRequest(Context context) {
        enqueue(context, ExistingWorkPolicy.REPLACE);
    }

    /** Sends whatever is still pending; a run that is already queued is kept. */
    public static void startPendingRequest(Context context) {
        enqueue(context, ExistingWorkPolicy.KEEP);
    }

    private static void enqueue(Context context, ExistingWorkPolicy policy) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PersonalTaskSyncWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, policy, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!MainDbProvider.isOpened())
            return Result.success();
        DbPersonalTasksFastSync.Request request = DbPersonalTasksFastSync.getRecentUnsentRequest();
        if (request == null)
            return Result.success();

        String token = SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", null);
        request.setRequestBody(request.getRequestBody().replace("[firebaseToken]",
                TextUtils.isEmpty(token) ? "" : "<firebaseToken>" + token + "</firebaseToken>"));

        String errorMsg;
        try {
            ISQLiteDatabase database = MainDbProvider.getDb();
            String dbName = SettingsDbProvider.getDbName(new File(database.getPath()));
            errorMsg = RPC.syncPersonalTasks(request.getRequestBody())
                    .execute(getApplicationContext(), dbName, (rpc, rpcFile) -> loadResult(database, rpc, rpcFile, request));
        } catch (Exception e) {
            Log.e(TAG, "personal task sync failed", e);
            errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
        }

        if (errorMsg != null) {
            DbPersonalTasksFastSync.increaseTryCount(errorMsg, request.getRequestId());
            return Result.failure();
        }

        Context context = getApplicationContext();
        if (DbPersonalTasksFastSync.hasContentToSync()) {
            // The push goes out once the content is uploaded (PersonalTaskNotifications).
            DbPersonalTasksFastSync.markContentAsSynced();
            ContentTask.startTask(context);
        } else {
            List<String> tokenList = DbPersonalTasksFastSync.getTokenToNotifyList(request.getRequestId());
            if (tokenList.isEmpty())
                DbPersonalTasksFastSync.markRequestAsNotified(request.getRequestId());
            else
                PersonalTaskPushNotificationSender.sendPushNotification(tokenList, request.getRequestId());
        }
        PersonalTaskNotifications.refreshNotification();
        return Result.success();
    }

    /** Returns null when the answer was loaded and the request marked as sent, else the error text. */
    private static String loadResult(ISQLiteDatabase database, RPC rpc, File rpcFile, DbPersonalTasksFastSync.Request request) {
        if (rpcFile == null)
            return "RPC server response file absent";
        String errorMsg = null;
        // SQLite refuses ATTACH and DETACH inside a transaction.
        database.execSQL("ATTACH DATABASE '" + rpcFile.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        database.beginTransaction();
        try {
            if (DbPersonalTasksFastSync.isResultTableExists(rpc.id.name())) {
                String exportTable = RPC_DB_ALIAS + "." + rpc.id.name();
                DbPersonalTasksFastSync.importData(exportTable);
                DbPersonalTasksFastSync.markRequestAsSent(exportTable, request.getRequestId());
                database.setTransactionSuccessful();
            } else {
                errorMsg = "RPC result database absent";
            }
        } catch (Exception e) {
            Log.e(TAG, "personal task sync result not loaded", e);
            errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            database.endTransaction();
            database.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
        return errorMsg;
    }
}
