/*
 * Runs a queued sync job for one database. It uploads that database's exported packets to a sync
 * server as server tasks, then downloads the resulting import packets, tracking each packet in a
 * TaskStatus row of the settings database. Static factory methods build the export packet and its
 * row before constructing a SyncTask, and the task manager later calls onExecute. onExecute
 * connects and logs in, checks the license once, runs execSend for each pending upload and then
 * execLoad for each download, and registers the database after a first-sync download. Outcomes are
 * reported through notifications, a toast and an in-package broadcast carrying the database name
 * and Status.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sqlite.SQLiteDatabase;
import com.solroren.sw.SWE.time_keeper.TimeKeeper;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.logging.SyncLogHelper;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.retrofit.RetrofitProvider;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.BuildConfig;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SWSync.SyncArchHelper;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.networking.TaskMgr;
import com.solroren.swe.sync.exceptions.AuthenticationException;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.LicenseException;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.exceptions.SyncServerException;
import com.solroren.swe.sync.ie.Client;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.ie.HashedFile;
import com.solroren.swe.sync.ie.TaskStatus;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;
import com.solroren.swe.sync.transport.LicenseCert;
import com.solroren.swe.sync.transport.SyncServerSvc;
import com.solroren.swe.sync.transport.enums.ServerTaskName;
import com.solroren.swe.sync.transport.enums.ServerTaskStatus;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.DeviceSpecs;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.SLClient;
import com.solroren.swe.sync.utils.Url;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import javax.net.ssl.SSLException;

/**
 * The category given to the constructor is used throughout as the database name: rows, files,
 * connections and broadcasts are all looked up by getCategory().
 */
public class SyncTask extends Task {

    /**
     * Fixed id shared by every sync task; hasError loads a task by this id together with the
     * database name, so the category is what tells tasks for different databases apart.
     */
    public static final String TASK_ID = "403D8CA9-506F-48B6-9C43-BD4CD26912A0";
    /**
     * Receivers of this action read the database name from ACTION_EXTRA_DB_NAME and the Status as
     * its integer from ACTION_EXTRA_STATE, as written by sendBroadcast.
     */
    public static final String ACTION_QUEUE_SYNC_CHANGE_STATE =
            SyncTask.class.getName() + ".ACTION_QUEUE_SYNC_CHANGE_STATE";
    public static final String ACTION_EXTRA_DB_NAME = SyncTask.class.getName() + ".ACTION_EXTRA_DB_NAME";
    public static final String ACTION_EXTRA_STATE = SyncTask.class.getName() + ".ACTION_EXTRA_STATE";
    /**
     * Notification ids reuse two different drawable resource ids as numbers. Progress, upload and
     * warning notifications share the first id and replace one another, while the import-ready
     * notification keeps its own.
     */
    private static final int NOTIFICATION_SYNC_ID = R.drawable._ic_sync_progress;
    private static final int NOTIFICATION_IMP_ID = R.drawable._ic_sync_done;
    private static final String TAG = "SyncTask";

    /**
     * Only NotStarted and InProgress let onExecute do network work. The value survives between
     * runs through the parcel and the base class's save.
     */
    private Status status = Status.NotStarted;
    /**
     * Volatile so that a cancel or pause arriving while onExecute loops is seen by the loop
     * conditions and the final checks.
     */
    private volatile boolean canceled;
    private volatile boolean paused;

    /**
     * Byte counters that only appear in the end-of-run log lines; they are package-private.
     */
    long bytesLoaded;
    long bytesSent;

    /**
     * Reads the base state, then a version int, then the status, in the same order writeToParcel
     * writes them. A version outside BINARY_VERSION_MIN..BINARY_VERSION_MAX fails with
     * BadParcelableException.
     */
    private SyncTask(Parcel p) {
        super(p);
        int version = p.readInt();
        if (version < BINARY_VERSION_MIN || version > BINARY_VERSION_MAX) {
            throw new BadParcelableException("Incorrect version of " + getClass().getName() + ": " + version);
        }
        // writeValue stores the enum as a Serializable, so reading it back needs a class loader
        // that can resolve Status.
        status = (Status) p.readValue(getClassLoader(getClass().getClassLoader()));
    }

    /**
     * The factories below pass priority 3 for a first sync and 2 for the other sync tasks.
     */
    public SyncTask(String category, int priority) {
        super(TASK_ID, category, priority);
    }

    /**
     * Creates a service client for the address string; no login happens here.
     */
    public static SyncServerSvc connect(Url addr) throws GeneralSecurityException {
        return new SyncServerSvc(addr.toString(), null);
    }

    /**
     * Logs in with the app version and the stored session id. When the server returns a new id it
     * replaces the stored one for the next login. Being static synchronized, concurrent callers
     * read and replace the stored id one at a time.
     */
    public static synchronized SyncServerSvc connectAndLogin(String db) throws Exception {
        SyncServerSvc ss = connect(db);
        byte[] sesid = ss.login(ClientGenerated.mAppVersion, SecureStorage.getUserSID(db));
        if (sesid != null) {
            SecureStorage.putUserSID(db, sesid);
        }
        return ss;
    }

    /**
     * Reports whether connect plus login succeed for the named database; any exception, including
     * a failed lookup, yields false.
     */
    public static boolean checkConnection(String db) {
        try {
            connectAndLogin(db);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks the database that is currently open as the main database, deriving its name from the
     * file path; returns false when no main database is open.
     */
    public static boolean checkConnection() {
        Log.d(TAG, "in sync module");
        boolean res = false;
        if (MainDbProvider.isOpened()) {
            ISQLiteDatabase db = MainDbProvider.getDb();
            File dbFile = new File(db.getPath());
            String dbName = SettingsDbProvider.getDbName(dbFile);
            res = checkConnection(dbName);
        }
        return res;
    }

    /**
     * The server address comes from the last-sync record kept for this database in the settings.
     */
    public static SyncServerSvc connect(String db) throws GeneralSecurityException {
        return connect(SettingsDb.getLastSync().get(db).addr);
    }

    /**
     * Connects and logs in, then corrects the app clock with the server time. A failure in the
     * time step is logged and swallowed, so it never prevents the sync from using the connection.
     */
    private static SyncServerSvc connectInternal(String db) throws Exception {
        SyncServerSvc ss = connectAndLogin(db);
        try {
            Date serverTime = ss.getTime();
            // The time keeper type is reset to the default first, because the next line casts the
            // returned instance to TimeKeeper.
            TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.DEFAULT_TIME_KEEPER, null);
            ((TimeKeeper) TimeKeeperConfig.getInstance().getSneak()).setCorrectTime(serverTime.getTime());
        } catch (Exception e) {
            SyncLogHelper.addLog(TAG, "connectInternal", null, e.getMessage());
            e.printStackTrace();
        }
        return ss;
    }

    /**
     * Emulator builds skip the check. The server licence is fetched, and if that fails licSrv
     * stays null and SLClient decides without it. Any result whose id ranks below LastDay throws
     * LicenseException, which onExecute records as the run's error. Returning true lets the caller
     * skip later checks in the same run.
     */
    private boolean checkLicense(Context ctx, SyncServerSvc ss, boolean initialSync) throws LicenseException {
        if (BuildConfig.INSIDE_EMULATOR) {
            return true;
        }

        SLClient.init(ctx);
        LicenseCert licSrv = null;
        try {
            licSrv = ss.getLicense();
        } catch (Exception e) {
            SyncLogHelper.addLog(TAG, "checkLicense", null, e.getMessage());
            e.printStackTrace();
        }
        SLClient.Result res = SLClient.checkLicense(getCategory(), ClientGenerated.mAppVersion, new SecurityManager(), licSrv, initialSync);
        if (res.getId() < SLClient.Result.LastDay.getId()) {
            throw new LicenseException(res, ctx, null);
        }

        return true;
    }

    /**
     * One scheduler run. It sorts the database's TaskStatus rows into upload and download queues
     * and drains them while not paused. It then sets status to Finished only when nothing is left,
     * and returns false only while status stays InProgress.
     */
    @Override
    protected boolean onExecute(Context ctx) {
        Log.d(TAG, "onExecute: enter");
        Logger.log(Event.SyncSync, Activity.Start);
        SyncLogHelper.addLog(TAG, "onExecute", "enter");

        // Without loaded secure storage the run records NotAuthorizedToDb and does no network
        // work, so it ends in handleError. Otherwise any error stored by an earlier run is
        // cleared, so the final getError() check reflects this run only.
        boolean storageLoaded = SecureStorage.isLoaded();
        if (!storageLoaded) {
            SyncException e = new SyncException(ErrorCode.NotAuthorizedToDb, String.format(ctx.getString(ErrorCode.NotAuthorizedToDb.descId), getCategory()));
            setError(e.getClass().getName(), e);
            Logger.log(Event.SyncSync, Activity.Crash, e);
            SyncLogHelper.addLog(TAG, "onExecute", null, "SecureStorage not Loaded");
        } else {
            setError(null, null);
        }

        int toSend = 0;
        int toLoad = 0;
        int sent = 0;

        int loaded = 0;
        boolean wasFirstSync = false;
        boolean wasSync = false;
        boolean needImport = false;

        // Finished and the other statuses skip straight to the bookkeeping below; for example a
        // cancelled task only needs removing.
        if (storageLoaded && (status == Status.NotStarted || status == Status.InProgress)) {
            status = Status.InProgress;

            // set when some task is still pending on the server side
            boolean needDownloadNotif = false;
            Queue<TaskStatus> toSendList = new LinkedList<>();
            Queue<TaskStatus> toLoadList = new LinkedList<>();
            try {
                // Each row goes to the upload queue if its status id is below Sent, and to the
                // download queue otherwise. A row with an outdated version is deleted and the
                // method returns true at once, skipping the save, broadcast and logs at the end;
                // other rows stay for a later run.
                for (TaskStatus task: TaskStatus.getTasksToSync(SettingsDbProvider.get(), getCategory())) {
                    if (!task.getVersion().equals(TaskStatus.CURRENT_MDB_VERSION)) {
                        task.remove(SettingsDbProvider.get());
                        SyncLogHelper.addLog(TAG, "onExecute", "task Version = " + task.getVersion() + ", CURRENT_MDB_VERSION " + TaskStatus.CURRENT_MDB_VERSION);
                        return true;
                    }
                    if (task.status.getId() < SyncTaskStatus.Sent.getId())
                        toSendList.add(task);
                    else
                        toLoadList.add(task);
                }
                SyncLogHelper.addLog(TAG, "onExecute", "toSend.size() = " + toSendList.size() + ", toLoad.size() = " + toLoadList.size() + ", paused = " + paused);

                // When both queues are empty nothing is sent, and the completion check below marks
                // the task Finished unless an error or pause is set.
                if (!paused && (toSendList.size() > 0 || toLoadList.size() > 0))
                {
                    SyncServerSvc ss = null;

                    /** Uploading starts here */
                    if (toSendList.size() > 0 && !paused) {
                        toSend = toSendList.size();
                        // The upload notification goes up before connecting, so it is already
                        // visible while login and the time request run.
                        showUploadNotification(ctx, true);
                        ss = SyncTask.connectInternal(getCategory());
                        ProgressNotification progressNotification = new ProgressNotification(NOTIFICATION_SYNC_ID, getUploadNotificationBuilder(ctx), ctx, null);
                        boolean licenseIsChecked = false;
                        // peek before the work and poll after it: if execSend throws, the task
                        // stays in toSendList, so the completion check fails and the task remains
                        // InProgress for the next run.
                        while (toSendList.size() > 0 && !paused) {
                            progressNotification.publishProgress(0);
                            TaskStatus task = toSendList.peek();
                            // The licence is checked only once per run, using the first-sync flag
                            // of the first upload task.
                            if (!licenseIsChecked)  licenseIsChecked = checkLicense(ctx, ss, task.isFirstSync());

                            // execSend is called before the OR so it always runs. It returns true
                            // while the task is not yet Loaded, and any such task keeps
                            // needDownloadNotif set for the rest of the run.
                            needDownloadNotif = execSend(ctx, ss, task) || needDownloadNotif;
                            toSendList.poll();
                            sent++;
                            // A broadcast after each packet lets listening screens refresh their
                            // counts.
                            sendBroadcast(ctx, getCategory(), status);
                        }
                        showUploadNotification(ctx, false);
                    }

                    /** Downloading starts here */
                    if (toLoadList.size() > 0 && !paused) {
                        toLoad = toLoadList.size();
                        ProgressNotification progressNotification = new ProgressNotification(NOTIFICATION_SYNC_ID, getDownloadNotificationBuilder(ctx), ctx, null);

                        // Reuses the connection from the upload phase and connects only when there
                        // was nothing to upload.
                        if (ss == null) {
                            ss = SyncTask.connectInternal(getCategory());
                        }

                        while (toLoadList.size() > 0 && !paused) {
                            TaskStatus task = toLoadList.peek();
                            progressNotification.publishProgress(0);
                            // false means the packet is not Loaded yet, because the server is
                            // still working or the hash check deleted the file. Downloading stops
                            // here and the rest of the queue waits for a later run.
                            if (!execLoad(ctx, ss, task)) {
                                needDownloadNotif = true;
                                break;
                            }
                            // A first-sync packet is imported into the main database at once by
                            // registerDb, which also clears the database's rows. wasSync then
                            // drives the counters update and suppresses nothing else.
                            if (task.isFirstSync()) {
                                wasFirstSync = true;
                                wasSync = registerDb(ctx, getCategory(), task.getSessNo());
                                if (wasSync)
                                    sendBroadcast(ctx, getCategory(), status);
                            } else {
                                // The last loaded non-first-sync task decides. Flags 0x80000000
                                // give false, flags 0x00000001 give true. createSyncToServerTask
                                // sets that bit when saveFT is requested.
                                needImport = (task.getFlags() & 0x80000000) == 0;
                            }

                            toLoadList.poll();
                            loaded++;
                            sendBroadcast(ctx, getCategory(), status);
                        }
                    }
                }

            } catch (Exception e) {
                // While paused, the exception is not logged or stored as the task's error, so the
                // task is not sent to handleError.
                if (!paused) {
                    SyncLogHelper.addLog(TAG, "onExecute", null, e.getMessage());
                    e.printStackTrace();
                    setError(e.getClass().getName(), e);

                    Logger.log(Event.SyncSync, Activity.Crash, e);
                }
            }

            // The progress notification is always removed at the end of a run; handleError may
            // then post a warning under the same id.
            hideSyncNotification(ctx);
            if (needImport)
                showReadyToImportNotification(ctx);
            // Finished needs every condition: no pause, no error, nothing the server still has
            // pending, and both queues drained. For example, one Queued upload leaves
            // needDownloadNotif true and keeps the task InProgress.
            if (!isInPause() && getError() == null && !needDownloadNotif && toSendList.size() == 0 && toLoadList.size() == 0) {
                status = Status.Finished;
            }
        }

        // Cancel wins over every other outcome, so a cancelled task is always removed below.
        if (canceled) {
            status = Status.Finished;
        }

        // remove() drops the task from the task manager. The done toast is skipped after a first
        // sync, and counters are refreshed only when registerDb imported a database.
        if (status == Status.Finished) {
            remove();
            if (!wasFirstSync) {
                showToast(ctx, ctx.getString(R.string.label_sync_done));
            }
            if (wasSync) {
                new CountersHelper().updateCounters(ctx, getCategory());
            }
        } else if (getError() != null) {
            // handleError returns true for warnings, which leave the task active so it is retried.
            // Errors that need the user to act pause it until resetError.
            if (!handleError(ctx)) {
                SyncLogHelper.addLog(TAG, "onExecute", "setInPause(true)");
                setInPause(true);
            }
        }
        // An unfinished task keeps what this run set (status, error, pause) in its row: the
        // scheduler and the sync screen reload it from there.
        if (status != Status.Finished) {
            // super.save is used instead of this.save because the override also broadcasts, and
            // the broadcast is sent just below anyway.
            super.save(ctx);
        }

        sendBroadcast(ctx, getCategory(), status);
        Log.d(TAG, "onExecute: leave: " + status);
        // InProgress is logged as Paused; any other status is logged as Failed when an error is
        // stored and as Stop otherwise.
        Logger.log(Event.SyncSync, status != Status.InProgress ? getError() != null ? Activity.Failed : Activity.Stop : Activity.Paused,
                "toSend=" + toSend + "\ntoLoad=" + toLoad + "\nsent=" + sent + "\nloaded=" + loaded + "\nbytesSent=" + bytesSent + "\nbytesLoaded=" + bytesLoaded);
        SyncLogHelper.addLog(TAG, "onExecute", "toSend=" + toSend + " toLoad=" + toLoad + " sent=" + sent + " loaded=" + loaded + " bytesSent=" + bytesSent + " bytesLoaded=" + bytesLoaded);
        return status != Status.InProgress;
    }

    /**
     * Persists the task and then announces its current status, so screens see saved state.
     */
    @Override
    public void save(Context ctx) {
        super.save(ctx);
        sendBroadcast(ctx, getCategory(), status);
    }

    /**
     * Turns the stored error into a notification. An AuthenticationException is replaced by a
     * SyncException with code AuthenticationRequired, so later readers of getError() see that
     * code. Returns true only when a warning, not an error notification, was shown.
     */
    private boolean handleError(Context ctx) {

        boolean needWarning = false;
        Exception ex = getError();
        // Server exceptions other than authentication failures only produce a warning, using the
        // server's message.
        if (ex instanceof SyncServerException) {
            if (ex instanceof AuthenticationException) {
                SyncException e = new SyncException(ErrorCode.AuthenticationRequired,
                        ctx.getString(ErrorCode.AuthenticationRequired.descId));
                setError(e.getClass().getName(), e);

                showErrorNotification(ctx, this, true);

                SyncLogHelper.addLog(TAG, "handleError", "ErrorCode = " + ErrorCode.AuthenticationRequired, ex.getMessage());
            }
            else {
                showWarningNotification(ctx, ex.getLocalizedMessage());
                needWarning = true;
                SyncLogHelper.addLog(TAG, "handleError", null, ex.getMessage());
            }
        }
        else {
            // Other exceptions are mapped to a SyncException code. Credential, certificate,
            // authorization and licence codes show an error notification and pause the task;
            // server and size codes only warn.
            SyncException e = SyncException.fromException(ctx, ex);
            switch (e.code) {
                case AuthenticationRequired:
                case CertificateError:
                case NotAuthorizedToDb:
                case LicenseException:
                    showErrorNotification(ctx, this, true);
                    break;

                case SchemaNotFound:
                case ServerNotFound:
                case ServerError:
                case FileTooLong:
                    showWarningNotification(ctx, e.getLocalizedMessage());
                    needWarning = true;
                    break;

                default:
                    // For unmapped codes the original exception type decides. A malformed URL
                    // needs the user to fix the address; connection, host and SSL failures warn
                    // with a fixed message.
                    if (ex instanceof MalformedURLException) {
                        showErrorNotification(ctx, this, true);
                    }
                    else if (ex instanceof ConnectException || ex instanceof UnknownHostException) {
                        showWarningNotification(ctx, ctx.getString(R.string.label_sync_error_no_connection));
                        needWarning = true;
                    }
                    else if (ex instanceof SSLException) {
                        showWarningNotification(ctx, ctx.getString(R.string.label_sync_error_ssl_error));
                        needWarning = true;
                    }
                    else {
                        showWarningNotification(ctx, "Warning: " + e.getLocalizedMessage());
                        needWarning = true;
                    }
                    break;
            }

            SyncLogHelper.addLog(TAG, "handleError", "" + e.code, ex.getMessage());
        }

        return needWarning;
    }

    /**
     * setPackage limits delivery to receivers inside this app's own package. The status travels as
     * Status.toInt().
     */
    public static void sendBroadcast(Context ctx, String db, Status status) {
        Intent intent = new Intent(ACTION_QUEUE_SYNC_CHANGE_STATE);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(ACTION_EXTRA_DB_NAME, db);
        intent.putExtra(ACTION_EXTRA_STATE, status.toInt());
        ctx.sendBroadcast(intent);
    }

    /**
     * Imports the first-sync packet with session sessNo into the main database, archives the
     * import packet, registers the name with DbManager and deletes every TaskStatus row of the
     * database. It always returns true or throws.
     */
    private static boolean registerDb(Context ctx, String db, int sessNo) throws SyncException {
        ClientDbParams params = new ClientDbParams(ctx, db);
        final String dbPath = params.getMainDb().getAbsolutePath() + "?rowVersions=0";
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath)) {
            //open DB with rowVersion off
            Log.d(TAG, "getWritableDatabase: registerDb: dbPath: " + params.getMainDb());
            ISQLiteDatabase rdb = connection.getDb();

            Client cl = new Client(ctx, params, new MyDeviceInfo(ctx), rdb);
            // The listener never reports cancellation, so a pause cannot interrupt the import once
            // it starts.
            cl.execImport(sessNo, new IProgressListener() {
                @Override
                public boolean isCanceled() {
                    return false;
                }

                @Override
                public void onProgress(double value) {
                }
            });

            // Archived while the connection is still open, after execImport has returned.
            SyncArchHelper.storeImportPacket(params.getImpDb());
        }
        DbManager.addDbName(db);
        TaskStatus.removeAll(SettingsDbProvider.get(), db);

        return true;
    }

    /**
     * Shares the progress notification's id, so a warning replaces it. The warning is ongoing yet
     * auto-cancels when tapped.
     */
    private void showWarningNotification(Context context, String text) {
        showNotification(context, NOTIFICATION_SYNC_ID, com.solroren.sw.corelib.R.drawable._ic_notification_error,
                context.getResources().getString(R.string.label_sync_service_warning), text, null, true, true);
    }

    /**
     * Shows the import-ready notification when at least one row of the database is ready to
     * import.
     */
    public static void notifyIfReadyToImport(Context ctx, String db) {
        boolean needShow = TaskStatus.getReadyToImportCount(SettingsDbProvider.get(), db) > 0;
        if (needShow) {
            showReadyToImportNotification(ctx);
        }
    }

    /**
     * Skipped when automatic import is enabled in user preferences. Otherwise the toast is posted
     * through a Handler on the main looper, because Toast must be created on a looper thread and
     * onExecute gives no such guarantee.
     */
    private void showToast(Context context, String text) {
        if (UserPrefs.getObj().AUTOMATIC_IMPORT_OF_PACKAGES.get().intValue() > 0) {
            return;//do not show toast. There is separate toast for each import document
        }


        Handler handler = new Handler(Looper.getMainLooper()) {
            /*
             * handleMessage() defines the operations to perform when
             * the Handler receives a new Message to process.
             */
            @Override
            public void handleMessage(Message inputMessage) {
                super.handleMessage(inputMessage);
                // The context travels in Message.obj and the text in the bundle under "msg", as
                // set up below.
                final Toast toast = Toast.makeText((Context) inputMessage.obj, inputMessage.getData().getString("msg"), Toast.LENGTH_LONG);
                toast.show();
                // Created inside handleMessage, this Handler binds to the main looper. The same
                // toast is shown again after 3000 ms to lengthen the time the text stays visible.
                new Handler().postDelayed(() -> toast.show(), 3000);
            }
        };
        // Message object
        Message completeMessage =
                handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("msg", text);
        // Sets the Message
        completeMessage.setData(bundle);

        completeMessage.obj = context;
        completeMessage.sendToTarget();
    }

    /**
     * Ongoing and not auto-cancelling, with the default title, so it stays until
     * hideSyncNotification cancels its id.
     */
    private NotificationCompat.Builder getDownloadNotificationBuilder(Context ctx) {
        return getNotificationBuilder(ctx, R.drawable._ic_sync_progress, null,
                String.format(ctx.getString(R.string.label_sync_service_downloading), getCategory()), null, true, false);
    }

    /**
     * Suppressed when the shared preference SUPRESS_SYNC_IMPORT_NOTIFICATION is true. It uses its
     * own id, so hideSyncNotification leaves it in place and only hideImpNotification removes it.
     */
    private static void showReadyToImportNotification(Context ctx) {
        if (SharedPrefsHlpr.getBoolean("SUPRESS_SYNC_IMPORT_NOTIFICATION", false))
            return;

        showNotification(ctx,
                NOTIFICATION_IMP_ID,
                com.solroren.sw.corelib.R.drawable.ic_warning_1,
                ctx.getString(R.string.label_sync_service_warning),
                ctx.getString(R.string.label_sync_required_import),
                null,
                true,
                false);
    }

    private NotificationCompat.Builder getUploadNotificationBuilder(Context ctx) {
        return getNotificationBuilder(ctx, R.drawable._ic_sync_progress, null,
                String.format(ctx.getString(R.string.label_sync_service_uploading), getCategory()), null, true, false);
    }

    /**
     * Posting under the sync id replaces the current progress notification. The flag switches both
     * the icon and the text between uploading and upload complete.
     */
    private void showUploadNotification(Context context, boolean isSending) {
        showNotification(context, NOTIFICATION_SYNC_ID,
                isSending ? R.drawable._ic_sync_progress : R.drawable._ic_sync_done, null,
                String.format(context.getString(isSending ? R.string.label_sync_service_uploading
                        : R.string.label_sync_service_uploading_complete), getCategory()),
                null, true, false);
    }

    /**
     * A null intent becomes an immutable PendingIntent for an empty Intent, so tapping opens
     * nothing specific. A null title becomes the generic sync title. All notifications use one
     * fixed channel id.
     */
    private static NotificationCompat.Builder getNotificationBuilder(Context context,
                                                                     int iconResId,
                                                                     String title,
                                                                     String text,
                                                                     PendingIntent pendingIntent,
                                                                     boolean isOngoing,
                                                                     boolean isAutoCancel) {
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getActivity(context,
                    0,
                    new Intent(),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        if (title == null) {
            title = context.getString(R.string.label_sync_title);
        }

        return new NotificationCompat.Builder(context, "SYNC_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setOngoing(isOngoing)
                .setAutoCancel(isAutoCancel)
                .setContentIntent(pendingIntent);
    }

    /**
     * Posting with an id already shown replaces that notification instead of adding a new one.
     */
    private static void showNotification(Context context,
                                         int id,
                                         int icon,
                                         String title,
                                         String text,
                                         PendingIntent pendingIntent,
                                         boolean isOngoing,
                                         boolean isAutoCancel) {
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(context, icon, title, text, pendingIntent, isOngoing, isAutoCancel);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notificationBuilder.build());
    }

    private static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static void hideSyncNotification(Context context) {
        cancelNotification(context, NOTIFICATION_SYNC_ID);
    }

    public static void hideImpNotification(Context context) {
        cancelNotification(context, NOTIFICATION_IMP_ID);
    }

    /**
     * Marks the row Loading and saves it before asking the server. The server status then decides:
     * Done downloads and verifies the packet, Sent marks the row Loaded, Loading sends the row
     * back to Sending, and Error or Undefined throw. Returns true only when the row ends Loaded.
     */
    private boolean execLoad(Context ctx, SyncServerSvc ss, TaskStatus ts) throws IOException, SyncServerException, NoSuchAlgorithmException {
        ClientDbParams params = new ClientDbParams(ctx, getCategory());
        params.setSessNo(ts.getSessNo());

        ts.status = SyncTaskStatus.Loading;
        Log.d(TAG, "start loading file");
        ts.save(SettingsDbProvider.get());
        SyncServerSvc.TaskStatus tr = ss.tasks.getStatus(ts.taskNo);
        switch (tr.status) {
            case Error:
            case Undefined:
                throw new SyncServerException(200, "Error on server side: Db: " + getCategory() + ", taskNo: " + ts.taskNo + ", sessNo: " + ts.getSessNo());
            case Done: {
                // The export packet is archived once the server reports the task Done.
                SyncArchHelper.storeExportPacket(params.getExpDb());
                // The expected hash is attached to the import file before downloading so the check
                // below can compare against it.
                params.getImpDb().setHash(tr.hash);
                long size = params.getImpDb().length();
                // The download resumes from the bytes already on disk. With dataSize 1000 and 400
                // bytes present, the request starts at offset 400 and 600 bytes are appended. A
                // pause makes the copy's listener report cancellation.
                if (size < tr.dataSize) {
                    try (InputStream is = ss.tasks.getFile(ts.taskNo, size)) {
                        try (FileOutputStream os = new FileOutputStream(params.getImpDb(), size > 0)) {
                            BinaryReader.copyStream(is, os, tr.dataSize - size, new IProgressListener() {
                                @Override
                                public boolean isCanceled() {
                                    return paused;
                                }

                                @Override
                                public void onProgress(double value) {
                                }
                            });
                        }
                    }
                }
                // The file counts as complete when its length matches dataSize, or when dataSize
                // is negative, which also skips the hash check. On a hash mismatch the file is
                // deleted, so the next run downloads from offset 0.
                if (params.getImpDb().length() == tr.dataSize || tr.dataSize < 0) {
                    if (tr.dataSize >= 0 && !SyncServerSvc.checkFileHash(params.getImpDb(), params.getImpDb().getHash())) {
                        params.getImpDb().delete();
                        break;
                    }
                    else {
                        ts.status = SyncTaskStatus.Loaded;
                        ts.save(SettingsDbProvider.get());
                        // The row is saved as Loaded before the server is told. If that call
                        // fails, a later server status of Sent still ends in Loaded through the
                        // Sent case.
                        ss.tasks.markAsSent(ts.taskNo);
                    }
                }
                break;
            }
            case Sent: {
                params.getExpDb().delete();
                ts.status = SyncTaskStatus.Loaded;
                ts.save(SettingsDbProvider.get());
                break;
            }
            case Loading:
                // The server still expects the upload, so the row moves back below Sent and lands
                // in the upload queue on the next run.
                ts.status = SyncTaskStatus.Sending;
                break;
            default:
                break;
        }
        SyncLogHelper.addLog(TAG, "execLoad", "ts.status = " + ts.status + ", tr.status =" + tr.status);

        return ts.status == SyncTaskStatus.Loaded;
    }

    /**
     * taskNo 0 means no server task exists yet. One is created with the packet's flags, shard id
     * and hash, and a first sync uses session 0. Otherwise the existing task's status is fetched.
     * Returns true while the row is not Loaded.
     */
    private boolean execSend(Context ctx, SyncServerSvc ss, TaskStatus ts) throws Exception {
        ClientDbParams params = new ClientDbParams(ctx, getCategory());
        params.setSessNo(ts.getSessNo());

        Log.d(TAG, "start sending file: " + params.getExpDb() + "(" + params.getExpDb().length() + ")");
        SyncLogHelper.addLog(TAG, "execSend", "file " + params.getExpDb());
        SyncServerSvc.TaskStatus tr;
        if (ts.taskNo == 0) {
            ts.status = SyncTaskStatus.Sending;
            // Any flag bit inside 0x59519 makes this an upload-to-server task; the same mask is
            // what createSyncToServerTask keeps.
            ServerTaskName name =  (ts.getFlags() & 0x59519) != 0 ?
                    ServerTaskName.SyncToServer : ServerTaskName.SyncToClient;
            // Eight little-endian bytes: flags, then shard id. Flags 1 with shard 2 give 01 00 00
            // 00 02 00 00 00.
            ByteBuffer buf = ByteBuffer.allocate(8);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt(ts.getFlags());
            buf.putInt(ts.getShardId());
            byte[] param = buf.array();

            String[] hash = params.getExpDb().getHash();
            tr = ss.tasks.create(name, ts.isFirstSync() ? 0 : ts.getSessNo(), param, hash);
            ts.taskNo = tr.taskNo;
            // taskNo is saved right after creation, so a retry queries this server task instead of
            // creating a second one.
            ts.save(SettingsDbProvider.get());
            SyncLogHelper.addLog(TAG, "execSend", "status = " + ts.status);
        } else
            tr = ss.tasks.getStatus(ts.taskNo);

        // The server state Loading means it still waits for the file. A missing export file
        // removes the row and returns false, so that packet is dropped without a download notice.
        if (tr.status == ServerTaskStatus.Loading) {
            File file = params.getExpDb();
            if (!file.exists()) {
                Log.e(TAG, "file not found: " + file);
                SyncLogHelper.addLog(TAG, "execSend", null, "file not found: " + file);
                ts.remove(SettingsDbProvider.get());
                return false;
            }

            try (FileInputStream is = new FileInputStream(file)) {
                tr = ss.tasks.setFile(ts.taskNo, tr.dataSize, file.length(), is);
            }
        }

        // Undefined resets taskNo so the next run creates a new server task. Queued and Done move
        // the row to Sent, which is the download queue on the next run. Sent marks it Loaded and
        // archives the export. Any other state throws ServerError.
        switch (tr.status) {
            case Undefined:
                ts.taskNo = 0;
                break;
            case Queued:
                ts.status = SyncTaskStatus.Sent;
                break;
            case Sent:
                ts.status = SyncTaskStatus.Loaded;
                SyncArchHelper.storeExportPacket(params.getExpDb());
                break;
            case Done:
                ts.status = SyncTaskStatus.Sent;
                break;
            default:
                throw new SyncException(ErrorCode.ServerError, "Error on server side: Db: " + getCategory() + ", taskNo: " + ts.taskNo + ", sessNo: " + ts.getSessNo());
        }
        SyncLogHelper.addLog(TAG, "execSend", "ts.status = " + ts.status + ", tr.status =" + tr.status);
        ts.save(SettingsDbProvider.get());
        return ts.status != SyncTaskStatus.Loaded;
    }

    /**
     * Deletes the export, import and rpc files of the database.
     */
    public static void removeIeFiles(Context ctx, String db) {
        ClientDbParams params = new ClientDbParams(ctx, db);
        for (HashedFile f : params.getExpFiles())
            f.delete();
        for (HashedFile f : params.getImpFiles())
            f.delete();
        for (HashedFile f : params.getRpcFiles())
            f.delete();
    }

    @Override
    protected void onCancel(Context ctx) {
        canceled = true;
        onPause(ctx);
    }

    @Override
    protected void onPause(Context ctx) {
        paused = true;
    }

    /**
     * Does nothing without a stored error. Otherwise it makes the task runnable again (InProgress,
     * no error, not paused), saves and broadcasts that, and asks the task manager to resume.
     */
    public void resetError(Context ctx) {
        if (getError() != null) {
            SyncLogHelper.addLog(TAG, "resetError");
            this.status = Status.InProgress;
            setError(null, null);
            setInPause(false);
            save(ctx);
            TaskMgr.resume(ctx);
        }
    }

    /**
     * Returns the stored task for the database only when it carries an error, else null. The cast
     * relies on TASK_ID identifying sync tasks.
     */
    public static SyncTask hasError(Context ctx, String db) {
        SyncTask task = (SyncTask) Task.load(ctx, TASK_ID, db);
        if (task != null && task.getError() != null)
            return task;
        else
            return null;
    }

    /**
     * Creates a fresh main database with the base schema and an export packet for a first sync,
     * whose row is created with first-sync set and is marked Exported. Fails with
     * FirstSyncMainDbExists when the file exists and the database is already listed in the
     * settings. The result has priority 3.
     */
    public static SyncTask createFirstSyncTask(Context ctx, ClientDbParams params, int flags, IProgressListener listener) throws IOException, SyncException {
        Logger.log(Event.SyncExport, Activity.Start, TAG + " First sync");

        // Bits of 0x20a04 are forced on and everything outside 0x26ae6 is dropped. For example,
        // flags 0x1 give 0x20a05 & 0x26ae6 = 0x20a04.
        flags = (flags | 0x20a04) & 0x26ae6;
        File mainDb = params.getMainDb();
        if (mainDb.exists() && SettingsDb.getDbList().get(params.getDbName()) != null)
            throw new SyncException(ErrorCode.FirstSyncMainDbExists, ctx.getString(ErrorCode.FirstSyncMainDbExists.descId, params.getDbName()));

        // Only the immediate parent directory is created, and any old database file is deleted, so
        // the file created below starts empty.
        mainDb.getParentFile().mkdir();
        SQLiteDatabase.deleteDatabase(mainDb);
        final String dbPath = params.getMainDb().getAbsolutePath() + "?rowVersions=0";
        try (MainDbProvider.IConnection connection = MainDbProvider.createDb(dbPath)) {
            //open DB with rowVersion off
            Log.d(TAG, "getWritableDatabase: createFirstSyncTask: dbPath: " + params.getMainDb());

            ISQLiteDatabase db = connection.getDb();
            Client.createDb(ctx, db);
            // replace writes the device resolution id under preference -1008, so a repeated first
            // sync overwrites the value instead of failing on the key.
            db.execSQL("replace into tblPreferences (Pref_id,PrefValue,PrefDescription)values(?,?,?)",
                    Integer.valueOf(-1008), Integer.valueOf(DeviceSpecs.getDeviceResolutionId(ctx)), "");

            final ISQLiteDatabase rdb = SettingsDbProvider.get();
            TaskStatus ts = TaskStatus.create(rdb, params.getDbName(), flags, 0, true);

            // The row's session number selects the export file name, so any old export for that
            // session is deleted before the database is attached to it.
            params.setSessNo(ts.getSessNo());
            params.getExpDb().delete();

            Client cl = new Client(ctx, params, new MyDeviceInfo(ctx), db);
            cl.attachDb(params.getExpDb(), "exp");
            cl.addSyncMeta(flags, 0, params.getSessNo(), SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", ""), null);
            ts.status = SyncTaskStatus.Exported;
            ts.save(rdb);
            Log.d(TAG, "export db prepared");
            DbManager.addDbName(params.getDbName());
        }
        Logger.log(Event.SyncExport, Activity.Stop, TAG + " First sync SessNo: " + params.getSessNo());
        return new SyncTask(params.getDbName(), 3);
    }

    /**
     * Uses flags 1, which survives the 0x59519 mask, for a minimal upload.
     */
    public static SyncTask createFastSyncTask(Context ctx, ClientDbParams params, int shardMask, boolean saveFT, IProgressListener listener) throws Exception {
        return createSyncToServerTask(ctx, params, 1, shardMask, saveFT, listener);
    }

    /**
     * Keeps only the bits in 0x59519, and adds 0x80000000 when saveFT is true; onExecute later
     * reads that bit to skip the import notification. Flags 0x3 give 0x1.
     */
    public static SyncTask createSyncToServerTask(Context ctx, ClientDbParams params, int flags, int shardMask, boolean saveFT, IProgressListener listener) throws Exception {
        SyncLogHelper.addLog(TAG, "createSyncToServerTask");
        int toServer = flags & 0x59519;
        return createSyncTask(ctx, params, saveFT ? toServer | 0x80000000 : toServer, shardMask, listener);
    }

    /**
     * Keeps only the bits in 0x26ae6 before creating the task.
     */
    public static SyncTask createSyncToClientTask(Context ctx, ClientDbParams params, int flags, int shardMask, IProgressListener listener) throws Exception {
        SyncLogHelper.addLog(TAG, "createSyncToClientTask");
        return createSyncTask(ctx, params, flags & 0x26ae6, shardMask, listener);
    }

    /**
     * Creates the row, runs the export into a fresh packet file, then either stores the packet's
     * hash and returns a priority 2 task, or returns null when the export is blocked. On any
     * exception the export file and the row are removed and the error is rethrown wrapped.
     */
    private static SyncTask createSyncTask(Context ctx, ClientDbParams params, int flags, int shardMask, IProgressListener listener) throws Exception {
        final ISQLiteDatabase rdb = SettingsDbProvider.get();
        TaskStatus ts = TaskStatus.create(rdb, params.getDbName(), flags, shardMask, false);

        params.setSessNo(ts.getSessNo());
        params.getExpDb().delete();

        final String dbPath = params.getMainDb().getAbsolutePath() + "?rowVersions=0";
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath)) {
            //open DB with rowVersion off
            Client cl = new Client(ctx, params, new MyDeviceInfo(ctx), connection.getDb());
            Logger.log(Event.SyncExport, Activity.Start, TAG + " SessNo: " + params.getSessNo());
            SyncLogHelper.addLog(TAG, "createSyncTask", "started SessNo: " + params.getSessNo());
            ModuleManager.getInstance().notifyEvent(new ModuleEvent("Synchronization.CreateSyncTask"));
            String firebaseToken = SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", "");
            Client.IOnExportDone onExportDone = hasUploadedData -> {
                // Upload flags need exported data; download-only flags need no identical task
                // already pending. Otherwise the row is marked Blocked and deleted, which the
                // check after execExport reads to return null.
                boolean needCheckHasUploadData = ((flags & 0x59519) != 0);
                if ((needCheckHasUploadData && hasUploadedData)
                        || (!needCheckHasUploadData && allowExecuteTask(params.getDbName(), flags))) {
                    ts.status = SyncTaskStatus.Exported;
                    ts.save(rdb);
                } else {//when it's impossible to export something
                    ts.status = SyncTaskStatus.Blocked;
                    ts.remove(rdb);
                }
                return true;
            };
            cl.execExport(flags, shardMask, firebaseToken, onExportDone, listener);
            if (ts.status != SyncTaskStatus.Blocked) {
                SyncLogHelper.addLog(TAG, "createSyncTask", "export db formed, SessNo: " + params.getSessNo());
                Logger.log(Event.SyncExport, Activity.Stop, TAG + " SessNo: " + params.getSessNo());
                String[] hash;
                try (InputStream is = new FileInputStream(params.getExpDb())) {
                    hash = SyncServerSvc.calcHash(is);
                }
                params.getExpDb().setHash(hash);
                return new SyncTask(params.getDbName(), 2);
            }
            SyncLogHelper.addLog(TAG, "createSyncTask", "Task is blocked because it has empty data. SessNo: " + params.getSessNo());
            // A blocked export leaves no packet behind: its database file is deleted before null
            // is returned.
            SQLiteDatabase.deleteDatabase(cl.getExportDb());
            Logger.log(Event.SyncExport, Activity.Stop, TAG + " Task is blocked because it has empty data.");
        } catch (Exception e) {
            SyncLogHelper.addLog(TAG, "createSyncTask", "SessNo: " + params.getSessNo(), e.getMessage());
            params.getExpDb().delete();
            ts.remove(rdb);
            // The original exception becomes the cause of the wrapper, so callers reach it through
            // getCause.
            throw new Exception(e);
        }

        return null;
    }

    /**
     * Cancels the database's queued tasks first, then deletes its rows and exchange files, and
     * finally hides the import notification.
     */
    public static void cancelDbTasks(Context ctx, String Db) {
        SyncLogHelper.addLog(TAG, "cancelDbTasks");
        TaskMgr.cancelTasks(ctx, Db, true);
        TaskStatus.removeAll(SettingsDbProvider.get(), Db);
        removeIeFiles(ctx, Db);
        hideImpNotification(ctx);
    }

    /**
     * True when no row for this database with exactly these flags has a status between Exported
     * and Loading, that is, when no identical task is still pending.
     */
    private static boolean allowExecuteTask(String db, int flags) {
        // quotes in the db name are doubled to keep the literal intact
        return !(SettingsDbProvider.queryForLong("SELECT 1 FROM sync WHERE db = '" + db.replace("'", "''") + "' AND flags = " + flags +
                " AND status BETWEEN " + SyncTaskStatus.Exported + " AND " + SyncTaskStatus.Loading) > 0);
    }

    /**
     * Generates a temporary password for the user's email and, on request, also deactivates the
     * PIN for that email through the config repository.
     */
    public static void generateTempPassword(String Db, String email, boolean needDeactivatePin) throws IOException, SyncException {
        SecurityManager sm = new SecurityManager();
        sm.generateTempPassword(Db, email);

        if (needDeactivatePin)
            RetrofitProvider.ConfigRepository.deactivatePin(email);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(BINARY_VERSION_MAX);
        dest.writeValue(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds tasks through the private Parcel constructor, which checks the version.
     */
    public static final Parcelable.Creator<SyncTask> CREATOR = new Parcelable.Creator<SyncTask>() {
        @Override
        public SyncTask createFromParcel(Parcel p) {
            return new SyncTask(p);
        }

        @Override
        public SyncTask[] newArray(int size) {
            return new SyncTask[size];
        }
    };

    /**
     * The integer values match the declaration order, which valueOf(int) relies on: valueOf(2)
     * gives Finished, and a value outside 0..4 throws ArrayIndexOutOfBoundsException.
     */
    public enum Status {
        NotStarted(0),
        InProgress(1),
        Finished(2),
        Imported(3),
        Deleted(4);

        private int mValue;

        Status(int value) {
            mValue = value;
        }

        public static Status valueOf(int value) {
            return Status.values()[value];
        }

        public int toInt() {
            return mValue;
        }
    }

    /**
     * The Parcel constructor accepts versions from MIN to MAX inclusive, which is currently only
     * 1; writeToParcel always writes MAX.
     */
    private static final int BINARY_VERSION_MIN = 1;
    private static final int BINARY_VERSION_MAX = 1;
}
