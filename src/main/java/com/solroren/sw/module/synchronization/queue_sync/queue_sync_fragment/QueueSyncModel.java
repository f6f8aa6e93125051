/*
 * Backs the queue synchronization screen as a ViewModel that keeps the chosen database name,
 * server address, forced-sync flag and settings-panel state, and exposes LiveData for the warning
 * text, sync point list, last sync date, full-sync toggle and PIN data. The constructor registers
 * three broadcast receivers that turn sync task, database list and app update broadcasts into
 * LiveData updates, and onCleared unregisters them. initData must run before the lists are read,
 * because it picks the database that loadSyncPoint and resetErrorMsg query. Download and upload
 * flags are delegated to SyncSettingsUtils and preferences, and APK download and install to
 * AppUpdater.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.dbProviders.settings.lastSync.LastSyncItem;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.corelib.retrofit.config_service.ConfigModel;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.sync.AppUpdater;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.utils.Url;
import com.solroren.swe.sync.utils.Version;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the screen's model contract, and as an AndroidViewModel it outlives configuration
 * changes, so its fields carry state across activity recreation.
 */
public class QueueSyncModel extends AndroidViewModel implements QueueSyncFragmentContract.Model {

    private Context mContext;
    private String mDbName;
    private Url mAddr;
    private boolean mIsForcedSync;
    private boolean mNeedToRestoreData;
    /**
     * True when the screen was opened with the "start_from_database_manager" argument. It switches
     * loadSyncPoint to the full list, makes getCurrentMMode return null and makes
     * maxAllowedTimeWithoutFullSync return 0.
     */
    private boolean mStartFromDbManager;
    /**
     * Holds -1 until the view sets a state. After restoreState it holds whatever the bundle gave,
     * and Bundle.getInt yields 0 for a missing key.
     */
    private int mSyncSettingsViewState = -1;

    private MutableLiveData<String> mLastSyncDate;
    /**
     * Holds the observer last given to SyncSettingsUtils so it can be removed before a new one is
     * added and again in onCleared.
     */
    private Observer<String> mLastSyncDateObs = null;
    private ActionLiveData<String> mOnTaskStateChange;
    private QueueTaskStatusChangeReceiver mQueueTaskStatusChangeReviver;
    private DataBaseRegisteredReceiver mDataBaseRegisteredReceiver;
    private AppUpdater mAppUpdater;
    private ActionLiveData<String> mOnUpdateStateChange;
    private UpdateStateChangeRegisteredReceiver mUpdateStateChangeRegisteredReceiver;
    private MutableLiveData<String> mWarningMsg;
    private MutableLiveData<Boolean> mDoFullSync;
    private LastSyncItem mCurrentSyncPoint;
    private MutableLiveData<List<LastSyncItem>> mSyncPointList;
    //PIN CODE
    private MutableLiveData<ConfigModel> mPinData;
    private MutableLiveData<String> mPinError;
    /**
     * Persisted through saveState and restoreState, so the flag survives process recreation as
     * well as configuration changes.
     */
    private boolean mWasTryToSetIgnoringBatteryOptimizations = false;
    //bundle save keys
    private static final String KEY_SAVED_DB_NAME = "KEY_SAVED_DB_NAME";
    private static final String KEY_TYPED_HOST = "KEY_TYPED_HOST";
    private static final String KEY_TYPED_PORT = "KEY_TYPED_PORT";
    private static final String KEY_NAME_OF_SELECTED_PROTOCOL = "KEY_NAME_OF_SELECTED_PROTOCOL";
    private static final String KEY_SYNC_SETTING_STATE = "KEY_SYNC_SETTING_STATE";
    private static final String KEY_FORCED_FULL_SYNC = "KEY_FORCED_FULL_SYNC";
    private static final String KEY_WAS_TRY_TO_SET_IGNORE_POWER_OPTIMISTION = "KEY_WAS_TRY_TO_SET_IGNORE_POWER_OPTIMISTION";


    public QueueSyncModel(@NonNull Application application) {
        super(application);
        // The receivers are registered on this base context rather than on an activity, so they
        // stay active for the model's whole lifetime until onCleared.
        mContext = application.getBaseContext();
        mOnTaskStateChange = new ActionLiveData<>();
        mOnUpdateStateChange = new ActionLiveData<>();
        mLastSyncDate = new MutableLiveData<>();
        mWarningMsg = new MutableLiveData<>();
        mDoFullSync = new MutableLiveData<>();
        mSyncPointList = new MutableLiveData<>();
        mPinData = new MutableLiveData<>();
        mPinError = new MutableLiveData<>();
        // Lets only the first restoreState call after construction copy values from the bundle.
        mNeedToRestoreData = true;
        mAppUpdater = new AppUpdater(mContext);
        mQueueTaskStatusChangeReviver = new QueueTaskStatusChangeReceiver(this);
        mDataBaseRegisteredReceiver = new DataBaseRegisteredReceiver(this);
        mUpdateStateChangeRegisteredReceiver = new UpdateStateChangeRegisteredReceiver(this);

        // On API 33 and later, a runtime-registered receiver for non-system broadcasts must
        // declare whether it is exported. RECEIVER_NOT_EXPORTED keeps other apps from sending to
        // these three receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mQueueTaskStatusChangeReviver, mQueueTaskStatusChangeReviver.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            mContext.registerReceiver(mDataBaseRegisteredReceiver, mDataBaseRegisteredReceiver.intentFilter, Context.RECEIVER_NOT_EXPORTED);
            mContext.registerReceiver(mUpdateStateChangeRegisteredReceiver, mUpdateStateChangeRegisteredReceiver.intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mQueueTaskStatusChangeReviver, mQueueTaskStatusChangeReviver.getIntentFilter());
            mContext.registerReceiver(mDataBaseRegisteredReceiver, mDataBaseRegisteredReceiver.intentFilter);
            mContext.registerReceiver(mUpdateStateChangeRegisteredReceiver, mUpdateStateChangeRegisteredReceiver.intentFilter);
        }
        // Seeds the toggle so a new observer gets false instead of no value.
        mDoFullSync.setValue(false);
    }


    //region [QueueSyncFragmentContract.Model]
    @Override
    public void initData(Bundle bundle) {
        // The bundle must be non-null. The database is chosen first because loadSyncPoint and
        // resetErrorMsg both read getDb.
        mStartFromDbManager = bundle.getBoolean("start_from_database_manager", false);
        if (mStartFromDbManager) {
            initSyncFlags();
        } else {
            setDb(MainDbProvider.getActiveDbName());
        }
        loadSyncPoint();
        resetErrorMsg();
    }

    @Override
    public boolean startFromDbManager() {
        return mStartFromDbManager;
    }

    @Override
    public MobileModuleMode getCurrentMMode() {
        // Returns null when opened from the database manager, so callers must handle a missing
        // mode.
        if (mStartFromDbManager)
            return null;
        return Preferences.getObj().getMMMode();
    }

    @Override
    public void setDb(String dbName) {
        mDbName = dbName;
    }

    @Override
    public String getDb() {
        return mDbName;
    }

    @Override
    public String getDbAbsolutePath() {
        // Resolves the main database file of the current database through ClientDbParams.
        ClientDbParams clientDbParams = new ClientDbParams(mContext, getDb());
        File clientDb = clientDbParams.getMainDb();
        return clientDb.getAbsolutePath();
    }

    @Override
    public MutableLiveData<List<LastSyncItem>> getSyncPointListObs() {
        return mSyncPointList;
    }

    @Override
    public LastSyncItem getCurrentSyncPoint() {
        return mCurrentSyncPoint;
    }

    @Override
    public void setCurrentSyncPoint(LastSyncItem lsi) {
        mCurrentSyncPoint = lsi;
    }

    @Override
    public MutableLiveData<String> getWarningMsgObs() {
        return mWarningMsg;
    }

    @Override
    public void setCertificate(Url addr, Certificate cert) {
        try {
            // The certificate is stored under the address's string form. Both checked exceptions
            // are printed and not passed on, so the caller cannot tell whether the store
            // succeeded.
            SecureStorage.putTrustedCertificate(addr.toString(), cert);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPinCode(String pin1, String pin2) throws Exception {
        // Hands both PIN entries to SyncTask with the flag false, and any exception goes to the
        // caller.
        SyncTask.generateTempPassword(pin1, pin2, false);
    }

    @Override
    public boolean getFlagDownloadHistory() {
        return SyncSettingsUtils.getToDownloadHistory();
    }

    @Override
    public void setFlagDownloadHistory(boolean flagDownloadHistory) {
        SyncSettingsUtils.setToDownloadHistory(flagDownloadHistory);
    }

    @Override
    public boolean getFlagDownloadSalouts() {
        return SyncSettingsUtils.getToDownloadSalouts();
    }

    @Override
    public void setFlagDownloadSalouts(boolean toDownloadSalouts) {
        SyncSettingsUtils.setToDownloadSalouts(toDownloadSalouts);
    }

    @Override
    public boolean getFlagDownloadImage() {
        return SyncSettingsUtils.getToDownloadImages();
    }

    @Override
    public void setFlagDownloadImage(boolean toDownloadImages) {
        SyncSettingsUtils.setToDownloadImages(toDownloadImages);
    }

    @Override
    public boolean getFlagUploadImage() {
        // When automatic image sync is on, the result depends only on whether the active network
        // is Wi-Fi. Otherwise it is the forced-upload preference OR the download-images flag. For
        // example, with auto off, force off and download on, the result is true.
        return Preferences.getObj().AUTO_SYNCH_IMAGES.get()
                ? isCurrentNetworkTypeWiFi()
                : UserPrefs.getObj().FORCE_IMAGE_UPLOAD.get()
                || SyncSettingsUtils.getToDownloadImages();
    }

    @Override
    public void setFlagUploadImage(boolean toUploadImages) {
        SyncSettingsUtils.setToUploadImages(toUploadImages);
    }

    @Override
    public Url getAddr() {
        return mAddr;
    }

    @Override
    public void setAddr(Url addr) {
        mAddr = addr;
    }

    @Override
    public MutableLiveData<Boolean> getOnOffFullSyncObs() {
        return mDoFullSync;
    }

    @Override
    public void setOnOffFullSync(boolean onOffFullSync) {
        mDoFullSync.setValue(onOffFullSync);
    }

    @Override
    public boolean isWosForcedSync() {
        return mIsForcedSync;
    }

    @Override
    public void setForcedSync(boolean isForcedSync) {
        mIsForcedSync = isForcedSync;
    }

    @Override
    public int maxAllowedTimeWithoutFullSync() {
        // A database-manager session reports 0; otherwise the value comes from the stored
        // preference.
        return mStartFromDbManager
                ? 0
                : Preferences.getObj().I_MAX_ALLOWED_TIME_WITHOUT_FULL_SYNC.get();
    }

    @Override
    public MutableLiveData<String> getLastSyncDateObs(String currentDBName) {
        // Removes the previous registration so repeated calls, for example after switching
        // databases, never leave two observers writing into mLastSyncDate.
        if (mLastSyncDateObs != null)
            SyncSettingsUtils.removeObserverLastSyncData(mLastSyncDateObs);

        SyncSettingsUtils.observerLastSyncData(currentDBName, mLastSyncDateObs = dbPlusDate -> {
            // Each value is the database name followed by "%&%" and the date text. For "sales%&%X"
            // the second part "X" is published, and a value with no separator publishes "". The
            // same LiveData instance is returned each time.
            if (dbPlusDate.startsWith(currentDBName)) {
                String[] parts = dbPlusDate.split("%&%");
                mLastSyncDate.setValue(parts.length > 1 ? parts[1] : "");
            }
        });
        return mLastSyncDate;
    }

    @Override
    public MutableLiveData<ConfigModel> getPinData() {
        return mPinData;
    }

    @Override
    public MutableLiveData<String> getPinError() {
        return mPinError;
    }

    @Override
    public void downloadApk(Version version) {
        // The download is started only when AppUpdater accepts the version as the one to load.
        if (mAppUpdater.setVersionToLoad(version))
            AppUpdater.loadUpdate(mContext);
    }

    @Override
    public boolean needToDownloadNewApk() {
        return mAppUpdater.needToDownloadNewVersion();
    }

    @Override
    public Version[] getAvailableVersion() {
        return mAppUpdater.getAvailableVersions();
    }

    @Override
    public void installNewApk() {
        mAppUpdater.startUpdate();
    }

    @Override
    public boolean needToInstallNewApk() {
        return mAppUpdater.needToUpdate();
    }

    @Override
    public boolean isApkLoading() {
        // A load counts as in progress while AppUpdater holds a non-empty version to load.
        return !mAppUpdater.getVersionToLoad().isEmpty();
    }

    @Override
    public Version getLoadedVersion() {
        return mAppUpdater.getLoadedVersion();
    }

    @Override
    public int getProgress() {
        return mAppUpdater.getProgress();
    }

    @Override
    public String getAllowedVersion() {
        return DbQueueSync.getAllowedVersion();
    }

    @Override
    public DbQueueSync.SyncDataModel getSyncInfo(String dbName) {
        return DbQueueSync.getSyncData(mContext, mDbName);
    }

    @Override
    public void restoreState(Bundle bundle) {
        // A model kept across a configuration change ignores the bundle, so its in-memory values
        // win. Only a freshly built model takes the saved ones. Missing keys read as false, 0 or
        // null.
        if (mNeedToRestoreData) {
            mNeedToRestoreData = false;
            mStartFromDbManager = bundle.getBoolean("start_from_database_manager");
            mDbName = bundle.getString(KEY_SAVED_DB_NAME);
            mSyncSettingsViewState = bundle.getInt(KEY_SYNC_SETTING_STATE);
            mIsForcedSync = bundle.getBoolean(KEY_FORCED_FULL_SYNC);
            mWasTryToSetIgnoringBatteryOptimizations = bundle.getBoolean(KEY_WAS_TRY_TO_SET_IGNORE_POWER_OPTIMISTION);
        }
    }

    @Override
    public void saveState(Bundle bundle) {
        // Writes the same keys that restoreState reads. The database-manager flag uses the same
        // key that initData reads from the launch arguments.
        bundle.putInt(KEY_SYNC_SETTING_STATE, mSyncSettingsViewState);
        bundle.putBoolean("start_from_database_manager", mStartFromDbManager);
        bundle.putString(KEY_SAVED_DB_NAME, mDbName);
        bundle.putBoolean(KEY_FORCED_FULL_SYNC, mIsForcedSync);
        bundle.putBoolean(KEY_WAS_TRY_TO_SET_IGNORE_POWER_OPTIMISTION, mWasTryToSetIgnoringBatteryOptimizations);
    }

    @Override
    public void saveDbConnectionSettings(String dbName) {
        // Reuses the stored record for this database if there is one, otherwise starts a new one.
        // It then sets the name and current address and replaces the record.
        LastSync lastSync = SettingsDb.getLastSync().get(dbName);
        if (lastSync == null)
            lastSync = new LastSync();
        lastSync.name = dbName;
        lastSync.addr = getAddr();
        SettingsDb.getLastSync().replace(lastSync);
        // Reloads the list so observers of the sync point list see the saved address.
        loadSyncPoint();
    }

    @Override
    public void resetDbTask(String dbName) {
        // Loads the task stored under this fixed id for the current database and clears its error
        // if found. The error check and notification run even when no task exists.
        SyncTask task = (SyncTask) Task.load(mContext, "403D8CA9-506F-48B6-9C43-BD4CD26912A0", mDbName);
        if (task != null) {
            task.resetError(mContext);
        }
        Task.checkErrorsAndNotify(mContext);
    }

    @Override
    public void OnDbSyncTaskStateChangeAct(LifecycleOwner owner, Observer<String> observer) {
        // ActionLiveData delivers the database name of each task state broadcast to the given
        // observer.
        mOnTaskStateChange.observe(owner, observer);
    }

    @Override
    public void setConnectionSettingsViewState(int toggleState) {
        mSyncSettingsViewState = toggleState;
    }

    @Override
    public int getConnectionSettingsViewState() {
        return mSyncSettingsViewState;
    }

    @Override
    public SyncTask getTaskIfHaveError(String dbName) {
        return SyncTask.hasError(mContext, dbName);
    }

    @Override
    public String getStringById(int msgId) {
        return mContext.getString(msgId);
    }

    @Override
    public boolean isInIgnoringBatteryOptimizations() {
        String pkg = mContext.getPackageName();
        PowerManager mPm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // True when the system already exempts this package from battery optimization, or when the
        // stored "DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG" preference is set (false if absent).
        return mPm.isIgnoringBatteryOptimizations(pkg) || SharedPrefsHlpr.getBoolean("DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG", false);
    }

    @Override
    public boolean getWasTryToSetIgnoringBatteryOptimizations() {
        return mWasTryToSetIgnoringBatteryOptimizations;
    }

    @Override
    public void setWasTryToSetIgnoringBatteryOptimizations(boolean wasTryToSet) {
        mWasTryToSetIgnoringBatteryOptimizations = wasTryToSet;
    }

    @Override
    public void onUpdateStateChangeAct(LifecycleOwner owner, Observer<String> observer) {
        mOnUpdateStateChange.observe(owner, observer);
    }

    @Override
    public void resetSyncPause(String dbName) {
        // Clears the pause only when the task exists and is paused, and saves it only in that
        // case.
        SyncTask task = (SyncTask) Task.load(mContext, "403D8CA9-506F-48B6-9C43-BD4CD26912A0", dbName);
        if (task != null && task.isInPause()) {
            task.setInPause(false);
            task.save(mContext);
        }
    }

    @Override
    public boolean isUploadImageEnable() {
        // True only when automatic image sync and forced upload are both off. That is the case
        // where getFlagUploadImage falls back to the download-images flag.
        return !Preferences.getObj().AUTO_SYNCH_IMAGES.get() && !UserPrefs.getObj().FORCE_IMAGE_UPLOAD.get();
    }
    //endregion


    @Override
    protected void onCleared() {
        super.onCleared();
        // Detaches the last-sync observer and unregisters each receiver exactly once, matching the
        // three registrations made in the constructor.
        if (mLastSyncDateObs != null)
            SyncSettingsUtils.removeObserverLastSyncData(mLastSyncDateObs);
        mContext.unregisterReceiver(mQueueTaskStatusChangeReviver);
        mContext.unregisterReceiver(mDataBaseRegisteredReceiver);
        mContext.unregisterReceiver(mUpdateStateChangeRegisteredReceiver);
    }

    /**
     * Forwards queue task state broadcasts to the model. Like the other receivers, it holds the
     * model through a WeakReference so a registered receiver does not keep a cleared model
     * reachable.
     */
    private static class QueueTaskStatusChangeReceiver extends BroadcastReceiver {

        IntentFilter intentFilter = new IntentFilter(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE);
        private WeakReference<QueueSyncModel> weekFragment;

        private QueueTaskStatusChangeReceiver(QueueSyncModel model) {
            weekFragment = new WeakReference<>(model);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            QueueSyncModel model = weekFragment.get();
            // Does nothing once the model has been collected, or for any action other than the
            // task state change.
            if (model != null && intent.getAction().equals(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE)) {
                final String dbName = intent.getStringExtra(SyncTask.ACTION_EXTRA_DB_NAME);
                // Every change is passed to observers with its database name. The warning text is
                // recomputed only when the change concerns the database this screen shows.
                model.mOnTaskStateChange.doAction(dbName);
                if (dbName.equals(model.getDb()))
                    model.resetErrorMsg();
            }
        }

        public IntentFilter getIntentFilter() {
            return intentFilter;
        }
    }

    /**
     * Tells observers that the app update state changed. The payload is the constant "action", so
     * it carries no details and observers must query AppUpdater.
     */
    private static class UpdateStateChangeRegisteredReceiver extends BroadcastReceiver {
        IntentFilter intentFilter = new IntentFilter(AppUpdater.ACTION_CHANGE_UPDATE_STATE);
        private WeakReference<QueueSyncModel> weekFragment;

        private UpdateStateChangeRegisteredReceiver(QueueSyncModel model) {
            weekFragment = new WeakReference<>(model);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            QueueSyncModel model = weekFragment.get();
            if (model != null && intent.getAction().equals(AppUpdater.ACTION_CHANGE_UPDATE_STATE)) {
                model.mOnUpdateStateChange.doAction("action");
            }
        }
    }

    /**
     * Reacts to the database list broadcast by rebuilding the sync point list, so new or removed
     * databases appear without reopening the screen.
     */
    private static class DataBaseRegisteredReceiver extends BroadcastReceiver {
        IntentFilter intentFilter = new IntentFilter("com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER");
        private WeakReference<QueueSyncModel> weekFragment;

        private DataBaseRegisteredReceiver(QueueSyncModel model) {
            weekFragment = new WeakReference<>(model);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            QueueSyncModel model = weekFragment.get();
            if (model != null && intent.getAction().equals("com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER"))
                model.loadSyncPoint();
        }
    }

    //filling sync point list with values of connection settings
    private void loadSyncPoint() {
        // Publishes either every stored connection entry or only the latest one for the current
        // database.
        List<LastSyncItem> syncPoints;

        if (mStartFromDbManager || TextUtils.isEmpty(getDb())) {
            // The database-manager or no-database case lists all stored entries and passes the
            // localized "new" label to the lookup.
            syncPoints = SettingsDb.getLastSync().getList(CoreApplication.getContext().getString(R.string.label_sync_new), null);
        } else {
            syncPoints = new ArrayList<>();
            // With a fixed database, the list holds a single element, the latest stored entry for
            // that name.
            syncPoints.add(SettingsDb.getLastSync().getLast(getDb()));
        }
        mSyncPointList.setValue(syncPoints);
    }

    private void resetErrorMsg() {
        // Shows the error of the newest task only. For tasks [A without error, B with "failed"],
        // the warning is "failed". For [A with "failed", B without error], it is cleared to "".
        if (!TextUtils.isEmpty(getDb())) {
            DbQueueSync.SyncTaskModel lastTask = null;
            List<DbQueueSync.SyncTaskModel> taskInfoList = DbQueueSync.getSyncTasks(getDb());
            if (taskInfoList.size() > 0) {
                lastTask = taskInfoList.get(taskInfoList.size() - 1);
            }
            if (lastTask != null && !TextUtils.isEmpty(lastTask.getErrorMsg())) {
                mWarningMsg.setValue(lastTask.getErrorMsg());
            } else {
                mWarningMsg.setValue("");
            }
        } else {
            // No database selected means no task history to check, so the warning is cleared.
            mWarningMsg.setValue("");
        }
    }

    private boolean isCurrentNetworkTypeWiFi() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the type is taken as -1, which never equals TYPE_WIFI, so the
        // result is false.
        return (cm.getActiveNetworkInfo() == null ? -1 : cm.getActiveNetworkInfo().getType()) == ConnectivityManager.TYPE_WIFI;
    }

    private void initSyncFlags() {

    }
}
