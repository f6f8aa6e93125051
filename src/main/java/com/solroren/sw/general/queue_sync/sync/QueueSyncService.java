/*
 * Runs a repeating background loop that gathers pending sync, update-check and update-download
 * tasks, hands them to Sync, and reports each result as a notification, a broadcast or an error
 * row in the database. startService delivers the password, onStartCommand loads secure storage
 * with it, and tryStartCommand then either runs doSync or schedules a retry. A pass ends by arming
 * a repeating alarm whose broadcast reaches ServiceBroadcastReceiver, which cancels that alarm and
 * starts the service again with the same password, so the cycle keeps going. mInProgress is shared
 * between the start path and the Sync callbacks so that a new pass does not begin while one is
 * still running.
 */
package com.solroren.sw.general.queue_sync.sync;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.login.SyncActivity;
import com.solroren.sw.corelib.utils.SWEConfigUtil;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.ie.Client;
import com.solroren.swe.sync.utils.IProgressListener;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLException;


/**
 * Queue sync service handler
 */
public class QueueSyncService extends Service {
    /**
     * Broadcast action sent after a newly received database has been imported; its extras use the
     * ACTION_FLAG_* keys below.
     */
    public static final  String ACTION_QUEUE_SYNC_TASK_DONE        = "com.solroren.sw.general.queue_sync.sync.QueueSyncService.ACTION_QUEUE_SYNC_TASK_DONE";
    public static final  String ACTION_FLAG_DB_NAME                = "com.solroren.sw.general.queue_sync.sync.QueueSyncService.ACTION_FLAG_DB_NAME";
    public static final  String ACTION_FLAG_SESSION_NUMBER         = "com.solroren.sw.general.queue_sync.sync.QueueSyncService.ACTION_FLAG_SESSION_NUMBER";
    public static final  String ACTION_FLAG_SYNC_REQUEST_TYPE      = "com.solroren.sw.general.queue_sync.sync.QueueSyncService.ACTION_FLAG_SYNC_REQUEST_TYPE";
    public static final  String ACTION_FLAG_SYNC_CURRENT_TASK_STATUS = "com.solroren.sw.general.queue_sync.sync.QueueSyncService.ACTION_FLAG_SYNC_CURRENT_TASK_STATUS";
    private static final String ALARM_ACTION                       = "com.solroren.sw.general.queue_sync.sync.QueueSyncService.ALARM_ACTION";

    /**
     * Extra key that carries the password through startService, the alarm intent and
     * ServiceBroadcastReceiver back into the service.
     */
    private static final String EXTRA_DATA_DB_NAME_PASSWORD        = "com.solroren.sw.general.queue_sync.sync.QueueSyncService.EXTRA_DATA_DB_NAME_PASSWORD";

    /**
     * Extras put on the SyncActivity intent opened from an error notification: the database name
     * and the numeric ErrorCode id.
     */
    public static final String EXTRA_DB_NAME = "com.solroren.sw.general.queue_sync.QueueSyncFragment.EXTRA_DB_NAME";
    public static final String EXTRAS_ERROR_CODE = "com.solroren.sw.general.queue_sync.QueueSyncFragment.EXTRAS_ERROR_CODE";

    /**
     * Both IDs hold the same value, so each new notification, including the import warning,
     * replaces the one shown before.
     */
    private static final int NOTIFICATION_ID          = QueueSyncService.class.hashCode();
    private static final int NOTIFICATION_IMPORT_ID   = QueueSyncService.class.hashCode();

    private static final int ALARM_MANAGER_REQUEST_CODE = 10012;
    /**
     * Delay before the first alarm fire in turnOnAfter: 20 seconds when the config says release,
     * otherwise 3.
     */
    private static final int TASK_CHECK_TIMEOUT = SWEConfigUtil.instance().getBoolean("release") ? 20 : 3;   // in seconds, затримка між циклами запуску

    /**
     * Kept across starts so that a start intent without a password reuses the last one, and so
     * that turnOnAfter can put it on the alarm intent.
     */
    private String mPassword = null;
    /**
     * True from the launch of a Sync run until its onEndWork callback; while it is true,
     * tryStartCommand only reschedules.
     */
    private boolean mInProgress = false;

    public static void startService(Context context, String password) {
        Intent serviceIntent = new Intent(context, QueueSyncService.class);
        serviceIntent.putExtra(EXTRA_DATA_DB_NAME_PASSWORD, password);
        context.startService(serviceIntent);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        //NOP
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the password cannot load secure storage, the service stops and asks not to be
        // restarted; otherwise START_REDELIVER_INTENT makes the system redeliver the last intent,
        // with its password, if the process is killed.
        if (initServiceData(intent)) {
            tryStartCommand();
        } else {
            stopSelf();
            return START_NOT_STICKY;
        }

        return START_REDELIVER_INTENT;
    }

    /**
     * Synchronized on the service so that two overlapping starts cannot both see mInProgress as
     * false and launch two passes at once.
     */
    private synchronized void tryStartCommand() {
        if (!hasConnection() || mInProgress)
            turnOnAfter(TASK_CHECK_TIMEOUT);
        else {
            if (SyncTask.isImportRequired()) {
                showWarningNotification(getString(R.string.label_sync_required_import), NOTIFICATION_IMPORT_ID);
            }
            doSync();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // AlarmManager очищаемо в Service Broadcast Receiver, так что тут просто таймер повторно запускаем.
        turnOnAfter(TASK_CHECK_TIMEOUT);
    }

    /**
     * Returns false only when the intent has extras and SecureStorage.load fails; a null intent or
     * an intent with no extras returns true without loading anything.
     */
    private boolean initServiceData(Intent intent) {
        if (intent != null) {
            Bundle paramBundle = intent.getExtras();
            if (paramBundle != null) {
                String password = paramBundle.getString(EXTRA_DATA_DB_NAME_PASSWORD, null);
                // With no password in the extras, the one saved from an earlier start is used; if
                // there was none, null is passed to SecureStorage.load.
                if (password == null)
                    paramBundle.putString(EXTRA_DATA_DB_NAME_PASSWORD, mPassword);
                else
                    mPassword = password;

                if (!SecureStorage.load(this, mPassword)) {
                    // notification that password is wrong
                    showWarningNotification("Wrong password");
                    return false;
                }
            }
        }
        return true;
    }

    private void doSync() {

        // Each collector below adds its tasks into this shared map, keyed by a string, and the
        // whole map is handed to one Sync run.
        HashMap<String, List<Sync.ServerTask>> allTasks = new HashMap<String, List<Sync.ServerTask>>();

        // get local tasks
        SyncTask.getTask(allTasks);

        // get update tasks
        AppUpdater.getLookForUpdateTasks(this, allTasks);
        AppUpdater.getLoadUpdateTasks(this, allTasks);

        // Nothing to do: clear the flag and check again after TASK_CHECK_TIMEOUT.
        if (allTasks.size() <= 0) {
            mInProgress = false;
            turnOnAfter(TASK_CHECK_TIMEOUT);
        } else{

            Sync sync = new Sync(QueueSyncService.this);
            // setup callback
            sync.setTaskListener(new Sync.IProgressListener() {
                @Override
                public void onEndTask(Sync.ServerTask task, boolean success, boolean send, String message, Exception e) {

                    // Exceptions from notifications, the import or the broadcast are caught and
                    // printed so that one task's failure does not escape the callback.
                    try {
                        if (!TextUtils.isEmpty(message)) {
                            showWarningNotification(message);
                        }

                        // On success, send chooses the completed-upload or completed-download
                        // notification.
                        if (success) {
                            if (send) {
                                showUploadNotification(false, task.getDbName());
                            } else {
                                showDownloadNotification(false, task.getDbName());
                            }

                            // import the newly received db
                            if (task instanceof SyncTask.Task
                                    && ((SyncTask.Task) task).mSessNo == 0
                                    && ((SyncTask.Task) task).mTaskStatus == 3) {
                                // The broadcast is sent even when the import fails, because
                                // registrationDb reports its own errors by notification and
                                // returns normally.
                                registrationDb(task.getDbName());
                                sendBroadcast((SyncTask.Task) task);
                            }
                        } else if (e != null) {
                            exceptionHandler(task, e);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onEndWork() {
                    // Clears the flag and re-arms the alarm so the next pass can start.
                    mInProgress = false;
                    turnOnAfter(TASK_CHECK_TIMEOUT);
                }

                @Override
                public void onBeginUploadTask(String name) {
                    showUploadNotification(true, name);
                }

                @Override
                public void onBeginDownloadTask(String name) {
                    showDownloadNotification(true, name);
                }
            });

            // run tasks
            mInProgress = true;
            // mInProgress is set before execute, so a start that arrives while the tasks run only
            // reschedules.
            sync.execute(allTasks);
        }
    }

    private void sendBroadcast(SyncTask.Task task) {
        Intent intent = new Intent(ACTION_QUEUE_SYNC_TASK_DONE);
        intent.putExtra(ACTION_FLAG_DB_NAME, task.mDbName);
        intent.putExtra(ACTION_FLAG_SESSION_NUMBER, task.mSessNo);
        intent.putExtra(ACTION_FLAG_SYNC_REQUEST_TYPE, task.mRequestType);
        intent.putExtra(ACTION_FLAG_SYNC_CURRENT_TASK_STATUS, task.mTaskStatus);
        sendBroadcast(intent);
    }

    /**
     * Maps the exception to a notification and then records it. Example: a SyncException coded
     * AuthenticationRequired gives an error notification that opens SyncActivity, while a plain
     * ConnectException is not a SyncException, stays ErrorCode.Other, reaches the default branch
     * and shows the no-connection warning.
     */
    private void exceptionHandler(Sync.ServerTask task, Exception e) {
        ErrorCode errorCode = ErrorCode.Other;
        if (e instanceof SyncException)
            errorCode = ((SyncException) e).code;
        switch (errorCode) {
            case AuthenticationRequired:
                showErrorNotification(e.getLocalizedMessage(), task.getDbName(), ErrorCode.AuthenticationRequired);
                break;
            // The certificate is kept in SecurityManager's static in-memory store under the server
            // host name, so it can be found again later by that host.
            case CertificateError:
                // kept for CertificateDialogFragment, which looks it up by host
                if (e instanceof com.solroren.swe.sync.exceptions.CertificateException)
                    new SecurityManager(this, false).addUnconfirmedCertificate(((com.solroren.swe.sync.exceptions.CertificateException) e).serverAddr.getHost(),
                            ((com.solroren.swe.sync.exceptions.CertificateException) e).certificate);
                showErrorNotification(e.getLocalizedMessage(), task.getDbName(), ErrorCode.CertificateError);
                break;
            case SchemaNotFound:
            case ServerError:
            case NotAuthorizedToDb:
            case LicenseException:
            case FileTooLong:
                showWarningNotification(e.getLocalizedMessage());
                break;
            default:
                if (e instanceof ConnectException || e instanceof UnknownHostException)
                    showWarningNotification(getString(R.string.label_sync_error_no_connection));
                else if (e instanceof SSLException)
                    showWarningNotification(getString(R.string.label_sync_error_ssl_error));
                else
                    showWarningNotification("Error for db: " + task.getDbName() + " Error text: " + e.getLocalizedMessage());
                break;
        }

        // Only SyncTask.Task failures are written to the database; other ServerTask types are only
        // shown as notifications.
        if (task instanceof SyncTask.Task)
            writeException((SyncTask.Task) task, e);
    }

    private void writeException(SyncTask.Task task, Exception e) {
        // Any exception that is not a SyncException is stored with ErrorCode.Other's id.
        int errCode = ErrorCode.Other.id;
        if (e instanceof SyncException)
            errCode = ((SyncException) e).code.id;

        final ClientDbParams dbParams = new ClientDbParams(this, task.mDbName);
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbParams.getMainDb().getAbsolutePath() + "?rowVersions=0")) {
            // The date column is filled by SQLite with julianday('now', 'localtime'), so it is not
            // passed as a parameter.
            String query = "INSERT INTO syncErrors (sessNo, errorCode, errorMessage, stackTrace, date) VALUES (?,?,?,?, julianday('now', 'localtime'))";
            connection.getDb().execSQL(query,
                            task.mSessNo,
                            errCode,
                            e.getMessage(),
                            Log.getStackTraceString(e));
        } catch (Exception e1) {
            // A failure to record the error is printed and dropped; it does not affect the rest of
            // the pass.
            e1.printStackTrace();
        }
    }

    /**
     * Imports a newly downloaded database into its main database through Client.execImport, then
     * removes the import file and the session-0 task. The name is added to DbList only after all
     * of these steps succeed.
     */
    private void registrationDb(String dbName) {
        final ClientDbParams dbParams = new ClientDbParams(QueueSyncService.this, dbName);
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbParams.getMainDb().getAbsolutePath() + "?rowVersions=0")) {
            Client client = new Client(QueueSyncService.this, dbParams, new MyDeviceInfo(QueueSyncService.this), connection.getDb());
            // The listener never reports a cancel and ignores progress, so the import runs to the
            // end.
            client.execImport(0, new IProgressListener() { //todo We don't handle this data. So, do we need to pass this Listener into the method?

                @Override
                public boolean isCanceled() {
                    return false;
                }

                @Override
                public void onProgress(double dbl) {
                }

            });

            // Cleanup happens only after a successful import; if execImport throws, the import
            // file and the task stay in place.
            dbParams.getImpDb().delete();
            SyncTask.deleteFromTaskList(dbName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorNotification(e.getMessage(), dbName, ErrorCode.Other);
            // Returning here skips the DbList registration below.
            return;
        }

        (new DbList(QueueSyncService.this)).addDbName(dbName, 1);
    }

    /**
     * Example: with sec = 20 the alarm first fires 20000 ms from now and then every 6000 ms until
     * ServiceBroadcastReceiver cancels it. Because the same request code and action are reused
     * with FLAG_UPDATE_CURRENT, the new alarm replaces any pending one and refreshes the password
     * extra.
     */
    private void turnOnAfter(int sec) {
        long time = SystemClock.elapsedRealtime() + sec * 1000;   // try again after sec seconds
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, ServiceBroadcastReceiver.class);
        intent.putExtra(EXTRA_DATA_DB_NAME_PASSWORD, mPassword);
        intent.setAction(ALARM_ACTION);
        PendingIntent pi = PendingIntent.getBroadcast(this,
                ALARM_MANAGER_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                time,
                6000L,
                pi);
    }

    private boolean hasConnection() {
        // TODO тут должен быть код, который определяет что есть коннект. Но это не реализовано. Желательно реализовать.
        return true;
    }


    /**
     * Uses the shared NOTIFICATION_ID, so it replaces whatever sync notification is currently
     * shown.
     */
    private void showWarningNotification(String message) {
        NotificationCompat.Builder builder = getDefaultBuilder(this);
        builder.setSmallIcon(R.drawable._ic_notification_error);
        builder.setContentTitle(getResources().getString(R.string.label_sync_service_warning));
        builder.setContentText(message);
        builder.setTicker(message);
        showNotification(builder);
    }

    private void showWarningNotification(String message, int notificationId) {
        NotificationCompat.Builder builder = getDefaultBuilder(this);
        builder.setSmallIcon(R.drawable._ic_notification_error);
        builder.setContentTitle(getResources().getString(R.string.label_sync_service_warning));
        builder.setContentText(message);
        builder.setTicker(message);
        showNotification(builder, notificationId);
    }

    /**
     * Unlike the warning, tapping this notification opens SyncActivity with the database name and
     * error code id.
     */
    private void showErrorNotification(String message, String dbName, ErrorCode errCode) {
        NotificationCompat.Builder builder = getDefaultBuilder(this);
        builder.setSmallIcon(R.drawable._ic_notification_error);
        builder.setContentTitle(getResources().getString(R.string.label_sync_service_error));
        builder.setContentText(message);
        builder.setTicker(message);
        Intent intent = new Intent(this, SyncActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_DB_NAME, dbName);
        intent.putExtra(EXTRAS_ERROR_CODE, errCode.id);
        PendingIntent p = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(p);
        showNotification(builder);
    }

    /**
     * begin picks the in-progress text and icon; otherwise the completed text and icon are used,
     * with dbName filled into the string format.
     */
    private void showDownloadNotification(boolean begin, String dbName) {
        NotificationCompat.Builder builder = getDefaultBuilder(this);
        builder.setContentTitle(getResources().getString(R.string.label_sync_title));

        String message;

        if (begin) {
            message = String.format(getString(R.string.label_sync_service_downloading), dbName);
            builder.setSmallIcon(R.drawable._ic_sync_progress);
        } else {
            message = String.format(getString(R.string.label_sync_service_downloading_complete), dbName);
            builder.setSmallIcon(R.drawable._ic_sync_done);
        }

        builder.setContentText(message);
        builder.setTicker(message);
        showNotification(builder);
    }

    private void showUploadNotification(boolean begin, String dbName) {
        NotificationCompat.Builder builder = getDefaultBuilder(this);
        builder.setContentTitle(getResources().getString(R.string.label_sync_title));

        String message;

        if (begin) {
            message = String.format(getString(R.string.label_sync_service_uploading), dbName);
            builder.setSmallIcon(R.drawable._ic_sync_progress);
        } else {
            message = String.format(getString(R.string.label_sync_service_uploading_complete), dbName);
            builder.setSmallIcon(R.drawable._ic_sync_done);
        }

        builder.setContentText(message);
        builder.setTicker(message);
        showNotification(builder);
    }

    /**
     * Shared defaults: an ongoing notification whose content intent is an empty Intent. Callers
     * then override the small icon and usually the title.
     */
    private NotificationCompat.Builder getDefaultBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        PendingIntent p = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(context.getString(R.string.label_sync_title))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(p);
        return builder;
    }

    private void showNotification(NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void showNotification(NotificationCompat.Builder builder, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Alarm target: cancels the repeating alarm and starts the service again for the next pass.
     */
    static public class ServiceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // FLAG_NO_CREATE returns only an already existing matching PendingIntent, or null.
            // Cancelling it stops the repeating alarm, so it does not keep firing every 6 seconds
            // while the new pass runs.
            PendingIntent pi = PendingIntent.getBroadcast(context, ALARM_MANAGER_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
            if (pi != null)
                pi.cancel();

            Intent serviceIntent = new Intent(context, QueueSyncService.class);
            // The password travels from the alarm intent to the service intent so that
            // initServiceData can load secure storage again.
            if (intent.getExtras() != null)
                serviceIntent.putExtra(EXTRA_DATA_DB_NAME_PASSWORD, intent.getExtras().getString(EXTRA_DATA_DB_NAME_PASSWORD));
            context.startService(serviceIntent);
        }
    }
}
