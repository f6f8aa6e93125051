/*
 * Works out one dashboard state from unsynced local data, the sync queue and app update state,
 * then pushes a message, a percent and a button caption to a SyncInfoView. getSyncStatus tests the
 * conditions in a fixed priority order and stores the result in currentSyncStatus. setUpdateState,
 * getProgress, getUpdateVersion and the click handler all read that stored state, so it must be
 * computed before they run. initSyncDashBoard does the first pass and registers a receiver that
 * repeats it on each matching broadcast, and unRegisterReceiver must be paired with it. A click
 * dispatches on the stored state to export, import, the task list, APK download or install.
 */
package com.solroren.sw.module.synchronization.sync_info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment.QueueSyncModel;
import com.solroren.sw.module.synchronization.queue_sync.sync.AppUpdater;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.utils.Version;

import java.util.Arrays;
import java.util.List;

public class SyncInfoHelper implements View.OnClickListener {
    public static final String TAG = SyncInfoHelper.class.getSimpleName();
    /**
     * Yields a row if any listed table has a modified row whose SyncStatus is not yet synced. Only
     * existence matters, so LIMIT 1 stops at the first hit. Rows tied to outlet cards that are
     * still drafts (by outlet and date, visit id, or response id) are excluded, so an unfinished
     * visit does not demand an export.
     */
    private static final String SQL_IS_NOT_SYNCED_DATA =
            "SELECT 1 FROM tblDailyPlanForMerchandiser\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblOutletCardH\n" +
                    "WHERE isModified AND Draft=0 AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblOutletCreateRequest\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblOutletDeleteRequest\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblOutletEditRequest\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblOutletPOS\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblOutlets\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblOutletTaskCompletion\n" +
                    "WHERE isModified AND ol_id||'@'||date(ExecutionDate) NOT IN" +
                    "(SELECT ol_id||'@'||date(OLCardDate) FROM tblOutletCardH WHERE Draft) " +
                    "AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblOutletTaskTemplates\n" +
                    "WHERE isModified AND " +
                    "TaskTemplateId||'@'||date(CreationDate) NOT IN" +
                    "(SELECT m.TaskTemplateId||'@'||date(c.OLCardDate) " +
                    "FROM tblOutletTaskMap m, tblOutletCardH c " +
                    "WHERE m.ol_id=c.ol_id AND c.Draft) " +
                    "AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblPayments\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblPOSRequestForDeinstall\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblPOSRequestForInstall\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblPOSRequestForMovement\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblPOSRepairs\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblQuestionnaireResponse\n" +
                    "WHERE isModified AND OrgStructureID IS NOT NULL AND Draft=0 AND " +
                    "Visit_Id NOT IN(SELECT OlCard_id FROM tblOutletCardH WHERE Draft) " +
                    "AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblWarehouseOrderRequestH\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "UNION ALL SELECT 1 FROM tblImgRecognitionSessions\n" +
                    "WHERE isModified AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + "\n" +
                    "AND Response_Id NOT IN(SELECT Response_Id FROM tblOutletCardH v, " +
                    "tblQuestionnaireResponse r WHERE v.Draft and v.OlCard_id=r.Visit_Id)" +
                    "\n" +
                    " LIMIT 1";
    /**
     * Last values sent to the view by setUpdateState.
     */
    String mMessage,
            mButtonText;
    int mPercent;
    boolean isDashBoardVisible;
    QueueSyncModel mModel;
    SyncInfoView mView;
    Context mContext;
    AppUpdater mAppUpdater;
    /**
     * A nonzero count of queue rows in statuses 0 to 3 means a sync is running.
     */
    private static final String SQL_SYNCING_TASK_COUNT = "SELECT count(*) FROM sync WHERE Status IN(0,1,2,3)";
    /**
     * Status 2 or 3 adds 50, status 4 adds 100, and the sum is divided by the row count to give a
     * percent. Example: one row in status 2 and one in status 4 give (50+100)/2 = 75. It is only
     * read while SQL_SYNCING_TASK_COUNT is nonzero, so count(*) is at least 1.
     */
    private static final String SQL_SYNCING_PROGRESS = "SELECT sum((Status IN(2,3))*50 + (Status=4)*100)/count(*) Progress FROM sync WHERE status IN(0,1,2,3,4)";
    /**
     * Starts as IDLE, so a click before the first getSyncStatus does nothing.
     */
    private SyncStatus currentSyncStatus = SyncStatus.IDLE;
    SyncStatusChangeReceiver mBroadcastReceiver = new SyncStatusChangeReceiver();

    public SyncInfoHelper(Context context, SyncInfoView view) {
        mContext = context;
        mAppUpdater = new AppUpdater(mContext);
        mView = view;
        // The model is scoped to the view's ViewModelStoreOwner, so other users of that owner get
        // the same QueueSyncModel instance.
        mModel = new ViewModelProvider(mView.getViewModelStoreOwner()).get(QueueSyncModel.class);
    }

    /**
     * The first true check wins, so the order sets priority. For example, unsynced data shows
     * NEED_SYNC even when an update is available. needInstall runs before isDownloading and clears
     * the download flag once an APK is ready, so a finished download moves on to UPDATE_INSTALL.
     */
    public SyncStatus getSyncStatus() {
        if (needSync()) {
            currentSyncStatus = SyncStatus.NEED_SYNC;
        } else if (isSyncError()){
            currentSyncStatus = SyncStatus.SYNC_ERROR;
        } else if (isSynchronizing()) {
            currentSyncStatus = SyncStatus.SYNC_IN_PROGRESS;
        } else if (needImport()){
            currentSyncStatus = SyncStatus.NEED_IMPORT;
        } else if (needInstall()){
            currentSyncStatus =  SyncStatus.UPDATE_INSTALL;
        } else if (needUpdate()){
            currentSyncStatus =  SyncStatus.UPDATE_AVAILABLE;
        } else if (isDownloading()) {
            currentSyncStatus = SyncStatus.UPDATE_DOWNLOADING;
        } else {
            currentSyncStatus = SyncStatus.IDLE;
        }
        return currentSyncStatus;
    }

    public void initSyncDashBoard() {
        getSyncStatus();
        setUpdateState();

        // From Android 13, registering for non-system actions needs an explicit export flag.
        // RECEIVER_EXPORTED lets broadcasts from outside this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getIntentFilter());
        }
    }

    /**
     * IDLE, SYNC_IN_PROGRESS and UPDATE_DOWNLOADING have no case, so a click does nothing in those
     * states. setUpdateState gives them an empty button caption.
     */
    public void processSyncInfoButton() {
        switch (currentSyncStatus) {
            case UPDATE_AVAILABLE:
                downloadNewApk();
                break;
            case UPDATE_INSTALL:
                installNewApk();
                break;
            case NEED_SYNC:
                doExport();
                break;
            case NEED_IMPORT:
                doImport();
                break;
            case SYNC_ERROR:
                doShowSyncTaskList();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        processSyncInfoButton();
    }

    private void doExport() {
        mView.doExport();
    }

    private void doImport() {
        mView.doImport();
    }

    private void doShowSyncTaskList() {
        mView.doShowSyncTaskList();
    }

    private void downloadNewApk() {
        // The persisted flag makes isDownloading report UPDATE_DOWNLOADING on later
        // recomputations, including after a restart, until needInstall clears it.
        SharedPrefsHlpr.putBoolean("downloadingApkFile", true);
        mModel.downloadApk(getAllowedVersionToDownload());
        // The state is set directly instead of re-queried, so the dashboard switches to the
        // download message and progress at once.
        currentSyncStatus = SyncStatus.UPDATE_DOWNLOADING;
        setUpdateState();
    }

    private void installNewApk() {
        mAppUpdater.startUpdate();
    }

    private boolean needSync() {
        return MainDbProvider.hasRows(SQL_IS_NOT_SYNCED_DATA);
    }

    private boolean isSynchronizing() {
        return (SettingsDb.getDb().queryForLong(SQL_SYNCING_TASK_COUNT) != 0);
    }

    private boolean needImport() {
        // проверяем если внутри выполненые задачи то и возвращаем значение
        String activeDbName = MainDbProvider.getActiveDbName();
        // Any task already done in the active database's queue counts as data waiting to be
        // imported.
        int mDoneTask = DbQueueSync.getSyncData(mContext, activeDbName).mDoneTask;
        return mDoneTask > 0;
    }

    private boolean isDownloading() {
        return SharedPrefsHlpr.getBoolean("downloadingApkFile", false);
    }

    private boolean isSyncError() {
        String dbName = MainDbProvider.getActiveDbName();
        List<DbQueueSync.SyncTaskModel> syncTasks = DbQueueSync.getSyncTasks(dbName);
        // Only the last task in the list is checked. An empty list means no error, and an error is
        // a non-empty message on that task.
        DbQueueSync.SyncTaskModel lastTask = syncTasks.size() > 0 ?  syncTasks.get(syncTasks.size() - 1) : null;
        return lastTask != null && !TextUtils.isEmpty(lastTask.getErrorMsg());
    }

    private boolean needUpdate() {
        mModel.getAllowedVersion();
        boolean isFromUpdater = mModel.startFromDbManager();
        Version allowedVersion = getAllowedVersionToDownload();
        // This call may also reset the download flag as a side effect.
        boolean notLoadedYet = !this.needInstall();
        boolean notDownloadingNow = !mModel.isApkLoading();
        // An update is offered only when not started from the DB manager, a download version was
        // resolved, no downloaded APK awaits install, and no download is running.
        return  !isFromUpdater && !allowedVersion.isEmpty() && notLoadedYet && notDownloadingNow;
    }

    private boolean needInstall() {
        String allowedVersion = mModel.getAllowedVersion();
        boolean isFromUpdater = mModel.startFromDbManager();
        boolean isLoaded = mModel.needToInstallNewApk();
        // A downloaded APK is offered for install only when its version passes
        // AppUpdater.checkAllowedVersion against the allowed version.
        boolean isAllowedLoadedApp = AppUpdater.checkAllowedVersion(allowedVersion, mModel.getLoadedVersion());
        boolean ret = !isFromUpdater && isLoaded && isAllowedLoadedApp;
        // если докачан,сбрасываем дополнительно флаг докачки
        if (ret) {
            // Clearing the flag stops isDownloading from reporting UPDATE_DOWNLOADING for a file
            // that is already complete.
            SharedPrefsHlpr.putBoolean("downloadingApkFile", false);
        }
        return ret;
    }

    private int getSyncProgress() {
        // The query yields a whole percent from 0 to 100, so the int cast loses nothing.
        return (int) SettingsDb.getDb().queryForLong(SQL_SYNCING_PROGRESS);
    }

    public int getProgress() {
        // Queue progress is used while syncing; any other state uses the model's progress, which
        // is what the download display reads.
        return currentSyncStatus == SyncStatus.SYNC_IN_PROGRESS ? getSyncProgress() : mModel.getProgress();
    }

    /**
     * Returns an empty string for every state except UPDATE_AVAILABLE and UPDATE_INSTALL.
     */
    public String getUpdateVersion() {
        String version = "";
        switch (currentSyncStatus) {
            case UPDATE_AVAILABLE:
                version = getAllowedVersionToDownload().toString();
                break;
            case UPDATE_INSTALL:
                version = mModel.getLoadedVersion().toString();
                break;
        }
        return version;
    }

    /**
     * Available versions are sorted newest first. If an allowed version is set, only an exact
     * match is returned, else an empty Version. If none is set, the newest is returned. Example:
     * available 1.2, 1.5 and 1.3 give 1.5 with no allowed version, 1.3 with allowed 1.3, and an
     * empty Version with allowed 1.4. A null or empty list also gives an empty Version.
     */
    private Version getAllowedVersionToDownload() {
        Version allowedVersion = new Version(mModel.getAllowedVersion());
        Version[] versions = mModel.getAvailableVersion();
        Version newApkVersion;
        if (versions != null && versions.length > 0) {
            Arrays.sort(versions, (lhs, rhs) -> rhs.compareTo(lhs));
            if (!allowedVersion.isEmpty()) {
                newApkVersion = null;
                for (Version version : versions) {
                    if (allowedVersion.compareTo(version) == 0) {
                        newApkVersion = version;
                        break;
                    }
                }
                if (newApkVersion == null) {
                    newApkVersion = new Version();
                }
            } else {
                newApkVersion = versions[0];
            }
        } else {
            newApkVersion = new Version();
        }
        return newApkVersion;
    }

    /**
     * A value of -1 marks the states without a progress figure. IDLE hides the dashboard, and
     * setSyncDashBoard is only called while it is visible.
     */
    private void setUpdateState() {
        isDashBoardVisible = true;
        switch (currentSyncStatus) {
            case UPDATE_AVAILABLE:
                mMessage = mContext.getResources().getString(R.string.sync_status_update_download_info, getUpdateVersion());
                mPercent = -1;
                mButtonText = mContext.getResources().getString(R.string.sync_status_update_download_btn);
                break;
            case UPDATE_INSTALL:
                mMessage = mContext.getResources().getString(R.string.sync_status_update_download_info, getUpdateVersion());
                mPercent = -1;
                mButtonText = mContext.getResources().getString(R.string.sync_status_update_install_btn);
                break;
            case NEED_SYNC:
                mMessage = mContext.getResources().getString(R.string.sync_status_need_sync_info);
                mPercent = -1;
                mButtonText = mContext.getResources().getString(R.string.sync_status_need_sync_btn);
                break;
            case NEED_IMPORT:
                mMessage = mContext.getResources().getString(R.string.sync_status_need_import_info);
                mPercent = -1;
                mButtonText = mContext.getResources().getString(R.string.sync_status_need_import_btn);
                break;
            case SYNC_ERROR:
                mMessage = mContext.getResources().getString(R.string.sync_status_error_info);
                mPercent = -1;
                mButtonText = mContext.getResources().getString(R.string.sync_status_error_btn);
                break;
            case UPDATE_DOWNLOADING:
                mMessage = mContext.getResources().getString(R.string.sync_status_updating_info);
                mPercent = getProgress();
                mButtonText = "";
                break;
            case SYNC_IN_PROGRESS:
                mMessage = mContext.getResources().getString(R.string.sync_status_sync_in_progress_info);
                mPercent = getProgress();
                mButtonText = "";
                break;
            case IDLE:
                mMessage = "";
                mPercent = -1;
                mButtonText = "";
                isDashBoardVisible = false;
                break;
        }
        mView.setSyncDashVisible(isDashBoardVisible);
        if (isDashBoardVisible) {
            mView.setSyncDashBoard(mMessage, mPercent, mButtonText);
        }
    }

    /**
     * Undoes the registration from initSyncDashBoard. Android throws IllegalArgumentException if
     * the receiver is not currently registered, so call this once per initSyncDashBoard.
     */
    public void unRegisterReceiver() {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    private class SyncStatusChangeReceiver extends BroadcastReceiver {
        public SyncStatusChangeReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The status checks query the main database, so broadcasts arriving while it is closed
            // are ignored.
            if (!MainDbProvider.isOpened()) {
               return;
            }
            getSyncStatus();
            setUpdateState();
        }

        /**
         * Listens for update-state and queue-sync changes, the ping-finished action and the
         * FLAG_SYNC_MMODE action. Each one triggers a full recomputation.
         */
        public IntentFilter getIntentFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppUpdater.ACTION_CHANGE_UPDATE_STATE);
            intentFilter.addAction(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE);
            intentFilter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED");
            intentFilter.addAction("FLAG_SYNC_MMODE");
            return intentFilter;
        }
    }

    /**
     * The order of the constants has no effect; priority comes only from the order of checks in
     * getSyncStatus.
     */
    public enum SyncStatus {
        IDLE,
        NEED_SYNC,
        SYNC_IN_PROGRESS,
        NEED_IMPORT,
        SYNC_ERROR,
        UPDATE_AVAILABLE,
        UPDATE_DOWNLOADING,
        UPDATE_INSTALL
        }
}
