/*
 * Runs a quiet, dialog-driven sync of the last-used database through a fixed chain of steps that
 * observers follow via LiveData. doSync starts a background check that the server still lists the
 * database; the result is posted back through mThreadReceiver, and its observer either starts the
 * export (prepareDataToSync) or records the error. Export callbacks move the step to STEP_SYNC,
 * and queue-state broadcasts then move it to STEP_DONE once the database's task is finished or
 * gone. Two broadcast receivers, registered in the constructor and unregistered in onCleared, keep
 * the network flag and the task-change stream current. saveState and restoreState carry progress,
 * step and error across a recreated Bundle.
 */
package com.solroren.sw.module.synchronization.quite_sync;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.sw.corelib.logging.SyncLogHelper;
import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.StateQuietSync;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExport;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.Url;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class QuiteSyncModel extends AndroidViewModel implements QuiteSyncDialogContract.Model {

    /**
     * Step values published on mStepObs. The normal order is STEP_ONE, then CHECKING_DATA,
     * PREPARE_DATA_TO_SYNC, SYNC and DONE, and any failure jumps to STEP_ERROR.
     */
    static final int STEP_ONE = -1;
    static final int STEP_CHECKING_DATA = 0;
    static final int STEP_PREPARE_DATA_TO_SYNC = 1;
    static final int STEP_SYNC = 2;
    static final int STEP_ERROR = 3;
    static final int STEP_DONE = 4;

    private MutableLiveData<Integer> mProgressObs;
    private MutableLiveData<Integer> mStepObs;
    private MutableLiveData<Boolean> mNetworkConnectionObs;
    /**
     * Emits the database name from every queue-state broadcast, whatever the current step.
     */
    private MutableLiveData<String> mOnTaskStateChangeObs;
    private Context mContext;
    private QueueTaskStatusChangeReceiver mQueueTaskStatusChangeReceiver;

    /**
     * Hands the result of the background check in checkData to mThreadReceiverObs, which acts on
     * it in place of the worker thread.
     */
    private ActionLiveData<StructThreadReceiver> mThreadReceiver;

    /**
     * A CODE_DONE result starts the export, and any exception thrown while preparing it becomes
     * STEP_ERROR. A CODE_ERROR result carries the worker's exception into initError.
     */
    private Observer<StructThreadReceiver> mThreadReceiverObs = receiver -> {
        switch (receiver.code) {
            case StructThreadReceiver.CODE_DONE:
                try {
                    prepareDataToSync();
                } catch (Exception e) {
                    initError(e);
                }
                break;

            case StructThreadReceiver.CODE_ERROR:
                initError(receiver.error);
                break;
        }
    };

    /**
     * Result message posted by the checkData thread: a code plus the exception when the code is
     * CODE_ERROR.
     */
    private static class StructThreadReceiver {
        static final int CODE_DONE = 0;
        static final int CODE_ERROR = 1;

        int code;
        Throwable error;
    }
    /**
     * Starts true, so restoreState acts only on its first call for this model instance.
     */
    private boolean mNeedToRestoreData;

    private Throwable mError;
    private NetworkChangeReceiver mNetworkChangeReceiver;

    public QuiteSyncModel(Application application) {
        super(application);
        mContext = application.getApplicationContext();
        mStepObs = new MutableLiveData<>();
        mStepObs.setValue(STEP_ONE);
        mProgressObs = new MutableLiveData<>();
        mOnTaskStateChangeObs = new MutableLiveData<>();
        mProgressObs.setValue(0);
        mNetworkConnectionObs = new MutableLiveData<>();
        mNetworkChangeReceiver = new NetworkChangeReceiver(this);
        // Seeds the network flag at creation, so observers have a value before any connectivity
        // broadcast arrives.
        mNetworkConnectionObs.setValue(mNetworkChangeReceiver.haveConnection(mContext));
        mQueueTaskStatusChangeReceiver = new QueueTaskStatusChangeReceiver(this);
        // From API 33 an export flag is required. The network receiver is exported because it
        // listens for system broadcasts, while the queue receiver is not exported because its
        // action is this app's own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mNetworkChangeReceiver, mNetworkChangeReceiver.intentFilter, Context.RECEIVER_EXPORTED);
            mContext.registerReceiver(mQueueTaskStatusChangeReceiver, mQueueTaskStatusChangeReceiver.intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mNetworkChangeReceiver, mNetworkChangeReceiver.intentFilter);
            mContext.registerReceiver(mQueueTaskStatusChangeReceiver, mQueueTaskStatusChangeReceiver.intentFilter);
        }
        SecureStorage.load(mContext);
        mNeedToRestoreData = true;

        mThreadReceiver = new ActionLiveData<>();
        // Observed forever, with no lifecycle owner, so the observer must be removed in onCleared.
        mThreadReceiver.observeForever(mThreadReceiverObs);
    }

    /**
     * Stores the error for getError before publishing STEP_ERROR, so an observer reacting to the
     * step can already read it.
     */
    private void initError(Throwable error) {
        mError = error;
        mStepObs.setValue(STEP_ERROR);
    }

    /**
     * Entry point of the chain. Only exceptions thrown while starting checkData are caught here,
     * and failures on the worker thread arrive later through mThreadReceiver.
     */
    @Override
    public void doSync() {
        try {
            checkData();
        } catch (Exception e) {
            initError(e);
        }
    }

    @Override
    public MutableLiveData<Integer> getProgressObs() {
        return mProgressObs;
    }

    @Override
    public void setStepObs(LifecycleOwner owner, Observer<Integer> observer) {
        mStepObs.observe(owner, observer);
    }

    @Override
    public Throwable getError() {
        return mError;
    }

    @Override
    public MutableLiveData<Boolean> getNetworkConnectionObs() {
        return mNetworkConnectionObs;
    }

    @Override
    public void onTaskStateChangeObs(LifecycleOwner owner, Observer<String> observer) {
        mOnTaskStateChangeObs.observe(owner, observer);
    }

    /**
     * A blocking network call. checkData runs it on its own thread.
     */
    @Override
    public String[] getServerDbList(Url url) throws Exception {
        return SyncTask.connect(url).getDbList();
    }

    @Override
    public void setCertificate(String hostName, Certificate certificate) {
        try {
            SecureStorage.putTrustedCertificate(hostName, certificate);
        } catch (Exception ex) {
            initError(ex);
        }
    }

    @Override
    public DbQueueSync.SyncTaskModel getSyncInfo(String dbName) {
        return DbQueueSync.getSyncTask(dbName);
    }

    @Override
    public void saveSyncDate() {
        // Saves the current time as a 24-hour "yyyy-MM-dd HH:mm:ss" string. Locale.US keeps the
        // digits ASCII whatever the device locale.
        SyncSettingsUtils.setLastSyncTryDate(SettingsDb.getLastSync().getLast().name, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
    }

    @Override
    public void setQuiteSyncState(StateQuietSync state) {
        SyncSettingsUtils.setQuiteSyncState(state);
    }

    @Override
    public void restoreState(Bundle bundle) {
        if (mNeedToRestoreData) {
            mNeedToRestoreData = false;
            mThreadReceiver.observeForever(mThreadReceiverObs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mNetworkChangeReceiver, mNetworkChangeReceiver.intentFilter, Context.RECEIVER_EXPORTED);
                mContext.registerReceiver(mQueueTaskStatusChangeReceiver, mQueueTaskStatusChangeReceiver.intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mNetworkChangeReceiver, mNetworkChangeReceiver.intentFilter);
                mContext.registerReceiver(mQueueTaskStatusChangeReceiver, mQueueTaskStatusChangeReceiver.intentFilter);
            }

            // Progress falls back to 0 when the Bundle has no saved value, while step and error
            // are changed only when their keys are present.
            mProgressObs.setValue(bundle.getInt(KEY_PROGRESS, 0));
            if (bundle.containsKey(KEY_STEP)) {
                mStepObs.setValue(bundle.getInt(KEY_STEP));
            }
            if (bundle.containsKey(KEY_ERROR)) {
                mError = (Throwable) bundle.getSerializable(KEY_ERROR);
            }
        }
    }

    private static final String KEY_PROGRESS = "KEY_PROGRESS";
    private static final String KEY_STEP = "KEY_STEP";
    private static final String KEY_ERROR = "KEY_ERROR";

    @Override
    public void saveState(Bundle bundle) {
        // The value is unboxed here. It cannot be null because the constructor sets it to 0.
        bundle.putInt(KEY_PROGRESS, mProgressObs.getValue());
        if (mError != null) {
            bundle.putSerializable(KEY_ERROR, mError);
        }
        if (mStepObs.getValue() != null) {
            bundle.putSerializable(KEY_STEP, mStepObs.getValue());
        }
    }

    @Override
    protected void onCleared() {
        // Undoes the observeForever and both registrations from the constructor, otherwise the
        // context would keep references to this model after it is cleared.
        mThreadReceiver.removeObserver(mThreadReceiverObs);
        mContext.unregisterReceiver(mNetworkChangeReceiver);
        mContext.unregisterReceiver(mQueueTaskStatusChangeReceiver);
        super.onCleared();
    }

    /**
     * Publishes STEP_CHECKING_DATA at once, then does the server query off the calling thread,
     * because getServerDbList blocks on the network.
     */
    private void checkData() {
        mStepObs.setValue(STEP_CHECKING_DATA);
        new Thread(() -> {
            StructThreadReceiver lithareceiver = new StructThreadReceiver();
            try {
                LastSync lastSync = SettingsDb.getLastSync().getLast();
                // When no last sync is stored, an empty LastSync stands in, so the server lookup
                // still runs and fails or passes on its default fields.
                if (lastSync == null) {
                    lastSync = new LastSync();
                }
                String[] servers = getServerDbList(lastSync.addr);
                // Example: the server returns ["a", "b"] and the last sync name is "c", so
                // QuiteSyncDbNotFoundException is thrown and caught below as CODE_ERROR.
                if (!Arrays.asList(servers).contains(lastSync.name)) {
                    throw new QuiteSyncDbNotFoundException("Db: " + lastSync.name + " not found");
                }
                lithareceiver.code = StructThreadReceiver.CODE_DONE;
                lithareceiver.error = null;
            } catch (Exception e) {
                lithareceiver.code = StructThreadReceiver.CODE_ERROR;
                lithareceiver.error = e;
            }
            // Posting the result, not acting here, keeps the step and prepare logic off this
            // worker thread.
            mThreadReceiver.postAction(lithareceiver);
        }).start();
    }

    /**
     * Second step, run from mThreadReceiverObs after a successful check. It builds a
     * QueueSyncExport for the last database and starts it, and the export's callbacks drive the
     * next step change or the error.
     */
    private void prepareDataToSync() throws IOException, SyncException {
        mStepObs.setValue(STEP_PREPARE_DATA_TO_SYNC);
        LastSync lastSync = SettingsDb.getLastSync().getLast();
        if (lastSync == null) {
            lastSync = new LastSync();
        }
        ClientDbParams clientDbParams = new ClientDbParams(mContext, lastSync.name);
        // Called before the export object is built.
        SyncTask.generateTempPassword(lastSync.name, SyncSettingsUtils.getPinCode(), true);
        int flagsDont = SyncSettingsUtils.getFlags(
                true,
                SyncSettingsUtils.getToDownloadHistory(),
                SyncSettingsUtils.getToDownloadSalouts(),
                SyncSettingsUtils.getToDownloadImages(),
                SyncSettingsUtils.getToUploadImages());
        QueueSyncExport syncExport = new QueueSyncExport(clientDbParams, false, true, flagsDont);

        syncExport.setOnError((throwable, dbParams) -> initError(throwable));
        // A finished export only advances to STEP_SYNC. STEP_DONE is set later by
        // QueueTaskStatusChangeReceiver.
        syncExport.setOnDone(() -> mStepObs.setValue(STEP_SYNC));
        syncExport.setOnProgressListener(new IProgressListener() {
            @Override
            public boolean isCanceled() {
                // Always false, so this export cannot be cancelled from the model.
                return false;
            }

            @Override
            public void onProgress(double value) {
                // The cast truncates: 57.9 becomes 57.
                mProgressObs.setValue((int) value);
            }
        });
        syncExport.startExport();
    }

    /**
     * Despite its name, this sets STEP_SYNC, the same step the export's done callback sets.
     */
    public void initStepDone() {
        mStepObs.setValue(STEP_SYNC);
    }

    /**
     * Listens for the queue's state-change action and uses the database name from each broadcast
     * to decide whether the sync step has ended.
     */
    private static class QueueTaskStatusChangeReceiver extends BroadcastReceiver {

        private IntentFilter intentFilter;
        /**
         * Weakly held, so a registered receiver does not by itself keep a cleared model alive, and
         * a collected model makes onReceive do nothing.
         */
        private WeakReference<QuiteSyncModel> weekRef;

        private QueueTaskStatusChangeReceiver(QuiteSyncModel quiteSyncModel) {
            intentFilter = new IntentFilter(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE);
            weekRef = new WeakReference<>(quiteSyncModel);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            QuiteSyncModel quiteSyncModel = weekRef.get();
            if (quiteSyncModel != null) {
                if (intent.getAction().equals(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE)) {
                    String dbName = intent.getStringExtra(SyncTask.ACTION_EXTRA_DB_NAME);
                    DbQueueSync.SyncTaskModel task = quiteSyncModel.getSyncInfo(dbName);
                    // Completion is checked only while the step is STEP_SYNC. A missing task
                    // counts as finished too: a null task or a Done status both move to STEP_DONE.
                    if (quiteSyncModel.mStepObs.getValue() == STEP_SYNC) {
                        if (task == null || task.getSyncStatus() == SyncTaskStatus.Done) {
                            quiteSyncModel.mStepObs.setValue(STEP_DONE);
                        }
                    }
                    // Sent after the step update, so observers of the task change see the new
                    // step.
                    quiteSyncModel.mOnTaskStateChangeObs.setValue(dbName);
                }
            }
        }
    }

    /**
     * Refreshes mNetworkConnectionObs on connectivity, captive-portal, background-restriction and
     * Wi-Fi state broadcasts.
     */
    private static class NetworkChangeReceiver extends BroadcastReceiver {

        private IntentFilter intentFilter;
        private WeakReference<QuiteSyncModel> weekRef;

        NetworkChangeReceiver(QuiteSyncModel quiteSyncModel) {
            weekRef = new WeakReference<>(quiteSyncModel);
            intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction("android.net.conn.CAPTIVE_PORTAL");
            intentFilter.addAction(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        }

        /**
         * Treats the device as online only when an active network exists and reports connected.
         * Each check is also written to the sync log.
         */
        private boolean haveConnection(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean haveConnection = (activeNetwork != null && activeNetwork.isConnected());
            SyncLogHelper.addLog("QuiteSyncModel", "NetworkChangeReceiver", "haveConnection = " + haveConnection);
            return haveConnection;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            QuiteSyncModel quiteSyncModel = weekRef.get();
            if (quiteSyncModel != null) {
                // Ignores the broadcast's contents and re-reads the current network state, using
                // the model's application context.
                quiteSyncModel.mNetworkConnectionObs.setValue(haveConnection(quiteSyncModel.mContext));
            }
        }
    }
}
