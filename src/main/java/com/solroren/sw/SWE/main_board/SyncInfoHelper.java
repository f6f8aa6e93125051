/*
 * Works out one sync or app-update status for the main board from the local databases, the sync
 * queue and the update view model, and shows it in a SyncInfoView as a message, a progress value
 * and a button label. getSyncStatus checks the conditions in a fixed priority and stores the
 * result in currentSyncStatus, which setUpdateState, getProgress, getUpdateVersion and the button
 * handler all read. initSyncDashBoard works out the status and draws it, then registers a receiver
 * that repeats both steps on sync and update broadcasts; unRegisterReceiver must undo that
 * registration. A click acts on the stored status: export, import, task list, APK download or
 * install. The shared-preference flag "downloadingApkFile" keeps the download-in-progress state
 * across refreshes.
 */
package com.solroren.sw.SWE.main_board;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment.QueueSyncModel;
import com.solroren.sw.module.synchronization.queue_sync.sync.AppUpdater;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.utils.Version;

import java.util.Arrays;
import java.util.List;

/**
 * The helper is the click listener for the dashboard button, so a tap acts on the last computed
 * status.
 */
public class SyncInfoHelper implements View.OnClickListener {

    public static final String TAG = "SyncInfoHelper";

    /**
     * Counts sync-table rows whose Status is 0 to 3; isSynchronizing treats any nonzero count as a
     * sync that is still running.
     */
    private static final String SQL_SYNCING_TASK_COUNT = "SELECT count(*) FROM sync WHERE Status IN(0,1,2,3)";

    /**
     * Averages per-task progress: Status 2 or 3 counts 50, Status 4 counts 100, others 0, divided
     * by the number of rows with Status 0 to 4. Example: statuses 0, 2, 4, 4 give (0+50+100+100)/4
     * = 62, using integer division because every operand is an integer.
     */
    private static final String SQL_SYNCING_PROGRESS = "SELECT sum((Status IN(2,3))*50 + (Status=4)*100)/count(*) Progress FROM sync WHERE status IN(0,1,2,3,4)";

    SyncInfoView mView;

    /**
     * The receiver is created with the helper, so the same instance is registered and later
     * unregistered; Android throws if unregisterReceiver gets a receiver that is not registered.
     */
    SyncStatusChangeReceiver mBroadcastReceiver = new SyncStatusChangeReceiver();

    /**
     * Returns a row as soon as any listed table has a modified row that the SyncStatusFlag clause
     * marks as not synced, and LIMIT 1 stops the UNION ALL at the first hit. Outlet cards and
     * questionnaire responses also leave out drafts, and responses need an OrgStructureID.
     */
    private static final String SQL_IS_NOT_SYNCED_DATA = "SELECT 1 FROM tblDailyPlanForMerchandiser WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblOutletCardH WHERE isModified AND Draft=0 AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblOutletCreateRequest WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblOutletDeleteRequest WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblOutletEditRequest WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblOutletPOS WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblOutlets WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblOutletTaskCompletion WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblOutletTaskTemplates WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblPayments WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblPOSRequestForDeinstall WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblPOSRequestForInstall WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblPOSRequestForMovement WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblPOSRepairs WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblQuestionnaireResponse WHERE isModified AND OrgStructureID IS NOT NULL AND Draft=0 AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblWarehouseOrderRequestH WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " UNION ALL SELECT 1 FROM tblImgRecognitionSessions WHERE isModified AND "
                        + SyncStatusFlag.qryIsNotSynced("SyncStatus")
                        + " LIMIT 1";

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

    /**
     * Set by getSyncStatus or downloadNewApk; it starts as IDLE, so the button does nothing until
     * a status has been computed.
     */
    private SyncStatus currentSyncStatus;

    Context mContext;
    AppUpdater mAppUpdater;
    boolean isDashBoardVisible;
    /**
     * Holds the dashboard content from the last setUpdateState call.
     */
    String mMessage;
    int mPercent;
    String mButtonText;

    /**
     * The model comes from the view's ViewModelStoreOwner, so the helper shares one QueueSyncModel
     * instance with other code that uses that owner.
     */
    QueueSyncModel mModel;

    public SyncInfoHelper(final SyncInfoView view) {
        currentSyncStatus = SyncStatus.IDLE;
        mContext = SalesWorksApplication.getContext();
        mAppUpdater = new AppUpdater((SalesWorksApplication) mContext);
        mView = view;
        mModel = new ViewModelProvider(view.getViewModelStoreOwner()).get(QueueSyncModel.class);
    }

    /**
     * The first true check wins. Unsynced local data hides an error or a running sync, and a
     * downloaded APK that is ready hides a newer available version. needInstall runs before
     * isDownloading and clears the downloading flag when it returns true.
     */
    public SyncStatus getSyncStatus() {
        if (needSync())
            currentSyncStatus = SyncStatus.NEED_SYNC;
        else if (isSyncError())
            currentSyncStatus = SyncStatus.SYNC_ERROR;
        else if (isSynchronizing())
            currentSyncStatus = SyncStatus.SYNC_IN_PROGRESS;
        else if (needImport())
            currentSyncStatus = SyncStatus.NEED_IMPORT;
        else if ( needInstall() )
            currentSyncStatus = SyncStatus.UPDATE_INSTALL;
        else if (needUpdate())
            currentSyncStatus = SyncStatus.UPDATE_AVAILABLE;
        else if (isDownloading())
            currentSyncStatus = SyncStatus.UPDATE_DOWNLOADING;
        else
            currentSyncStatus = SyncStatus.IDLE;

        return currentSyncStatus;
    }

    public void initSyncDashBoard() {
        getSyncStatus();
        setUpdateState();

        // The receiver is registered after the first draw so later broadcasts refresh the status;
        // pair this call with unRegisterReceiver.
        mContext.registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getIntentFilter());
    }

    public void processSyncInfoButton() {
        // Acts on the stored status without recomputing it. IDLE, SYNC_IN_PROGRESS and
        // UPDATE_DOWNLOADING have no case, so a click does nothing in those states.
        switch (currentSyncStatus) {
            case NEED_SYNC:
                doExport();
                break;
            case NEED_IMPORT:
                doImport();
                break;
            case SYNC_ERROR:
                doShowSyncTaskList();
                break;
            case UPDATE_AVAILABLE:
                downloadNewApk();
                break;
            case UPDATE_INSTALL:
                installNewApk();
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

    private void doShowSyncTaskList(){
        mView.doShowSyncTaskList();
    }

    private void downloadNewApk() {
        // The flag is set before the download starts so that isDownloading reports it on later
        // refreshes, until needInstall clears it.
        SharedPrefsHlpr.putBoolean("downloadingApkFile", true);
        mModel.downloadApk(getAllowedVersionToDownload());
        // The status is set directly, without calling getSyncStatus, so the dashboard switches to
        // download progress at once.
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
        return SettingsDb.getDb().queryForLong(SQL_SYNCING_TASK_COUNT) != 0;
    }

    private boolean needImport() {
        final String activeDbName = MainDbProvider.getActiveDbName();
        // Any completed task in the active database's sync data means received data is waiting to
        // be imported.
        return (DbQueueSync.getSyncData(mContext, activeDbName).mDoneTask > 0);
    }

    private boolean isDownloading() {
        return SharedPrefsHlpr.getBoolean("downloadingApkFile", false);
    }

    private boolean isSyncError() {
        final String activeDbName = MainDbProvider.getActiveDbName();
        final List<DbQueueSync.SyncTaskModel> taskList = DbQueueSync.getSyncTasks(activeDbName);

        DbQueueSync.SyncTaskModel task = null;
        // Only the last task in the list decides; an empty list, or an empty error message on that
        // task, gives false.
        if (taskList.size() > 0) {
            task = taskList.get(taskList.size() - 1);
        }
        return !(task == null || TextUtils.isEmpty(task.getErrorMsg()));
    }

    private boolean needUpdate() {
        mModel.getAllowedVersion();
        final boolean startFromMMode = mModel.startFromDbManager();
        final Version availableVersion = getAllowedVersionToDownload();
        final boolean needToInstallNewApk = needInstall();

        // True only outside DB-manager start mode, with a downloadable version found, no
        // downloaded APK waiting to install, and no APK download running in the model.
        return (!startFromMMode && !availableVersion.isEmpty() && !needToInstallNewApk && !mModel.isApkLoading());
    }

    private boolean needInstall() {
        /** проверям скачен ли apk. если он скачан, то нет необходимости продолжать
         выяснять, начат ли процесс загрузки */
        final String allowedVersion = mModel.getAllowedVersion();
        boolean canInstallNewApk = false;
        boolean startFromMMode = mModel.startFromDbManager();

        // Install is offered only outside DB-manager start mode, when the model reports a
        // downloaded APK to install and AppUpdater.checkAllowedVersion accepts the loaded version
        // against the allowed one.
        if (!startFromMMode
                && mModel.needToInstallNewApk()
                && AppUpdater.checkAllowedVersion(allowedVersion, mModel.getLoadedVersion())
                ) {
            canInstallNewApk = true;
        }

        if (canInstallNewApk) {
            // Clearing the flag here ends the UPDATE_DOWNLOADING state once the APK is ready,
            // because isDownloading reads this flag.
            SharedPrefsHlpr.putBoolean("downloadingApkFile", false);
        }

        return canInstallNewApk;
    }

    private int getSyncProgress() {
        return (int) SettingsDb.getDb().queryForLong(SQL_SYNCING_PROGRESS);
    }

    public int getProgress() {
        // Sync progress comes from the sync table; every other status uses the model's progress,
        // which setUpdateState shows during an APK download.
        return currentSyncStatus == SyncStatus.SYNC_IN_PROGRESS ? getSyncProgress() : mModel.getProgress();
    }

    public String getUpdateVersion() {
        String version = "";
        // Only the two update states carry a version; any other status returns an empty string.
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

    private Version getAllowedVersionToDownload() {
        Version allowedVersion = new Version(mModel.getAllowedVersion());
        Version[] versions = mModel.getAvailableVersion();
        Version availableVersion;

        // With an allowed version set, only an exact match in the available list is returned;
        // otherwise the newest is returned. Example: available 1.2, 1.5, 1.3 with no allowed
        // version gives 1.5; allowed 1.3 gives 1.3; allowed 1.4 gives an empty Version, which
        // needUpdate treats as nothing to download.
        if (versions != null && versions.length > 0) {
            // newest version first
            Arrays.sort(versions, (v1,v2) -> v2.compareTo(v1));
            if (!allowedVersion.isEmpty()) {
                availableVersion = null;
                for (Version version : versions) {
                    if (allowedVersion.compareTo(version) == 0) {
                        availableVersion = version;
                        break;
                    }
                }
                if (availableVersion == null)
                     availableVersion = new Version();
            }else
                availableVersion = versions[0];
        } else
            availableVersion = new Version();

        return availableVersion;
    }

    private void setUpdateState() {
        // The dashboard is visible by default; only IDLE hides it.
        isDashBoardVisible = true;
        switch (currentSyncStatus) {
            case NEED_SYNC:
                mMessage = mContext.getResources().getString(R.string.sync_status_need_sync_info);
                // States with a button pass -1 as the percent. Only SYNC_IN_PROGRESS and
                // UPDATE_DOWNLOADING pass a real progress value, and they have an empty button
                // label.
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
            case IDLE:
                mMessage = "";
                mPercent = -1;
                mButtonText = "";
                isDashBoardVisible = false;
                break;
            case SYNC_IN_PROGRESS:
                mMessage = mContext.getResources().getString(R.string.sync_status_sync_in_progress_info);
                mPercent = getProgress();
                mButtonText = "";
                break;
            case UPDATE_DOWNLOADING:
                mMessage = mContext.getResources().getString(R.string.sync_status_updating_info);
                mPercent = getProgress();
                mButtonText = "";
                break;
        }
        mView.setSyncDashVisible(isDashBoardVisible);
        // Content is pushed only when the dashboard is visible, so the view is never sent the
        // empty IDLE content.
        if (isDashBoardVisible)
            mView.setSyncDashBoard(mMessage, mPercent, mButtonText);
    }

    public void unRegisterReceiver() {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Refreshes the status and the dashboard when an update-state, queue-sync, sync-ping or
     * FLAG_SYNC_MMODE broadcast arrives.
     */
    private class SyncStatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context,final Intent intent) {
            // The status checks query the main database, so a refresh is skipped while it is not
            // open.
            if (MainDbProvider.isOpened()) {
                getSyncStatus();
                setUpdateState();
            }
        }

        public IntentFilter getIntentFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppUpdater.ACTION_CHANGE_UPDATE_STATE);
            intentFilter.addAction(SyncTask.ACTION_QUEUE_SYNC_CHANGE_STATE);
            intentFilter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED");
            intentFilter.addAction("FLAG_SYNC_MMODE");

            return intentFilter;
        }
    }

}
