/*
 * Drives the queue-sync screen: it copies model state and observables to the view, then turns user
 * actions into sync, import and app-update steps. A sync starts in doSync, which may first warn
 * about unsent packages, and then doRealSync. That method may ask once about battery
 * optimizations, may stop at the outlet limit, and then checks the typed address or PIN. An HTTPS
 * address leads to the database list dialog or to prepareToSync. A PIN is sent to the config
 * service, and its answer comes back through the PIN observers set up in initPinHandler, which
 * call setPinCode and then addSyncTask to open the export dialog. The presenter keeps no state of
 * its own beyond the view and model, so setView and setModel must be called before any other
 * method.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.dbProviders.settings.lastSync.LastSyncItem;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.logging.SyncLogHelper;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.retrofit.RetrofitProvider;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.sync.AppUpdater;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.Url;
import com.solroren.swe.sync.utils.Version;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.security.cert.Certificate;
import java.util.Arrays;

public class QueueSyncPresenter implements QueueSyncFragmentContract.Presenter {
    /**
     * Injected through setModel; every other method reads it, so it must be set first.
     */
    private QueueSyncFragmentContract.Model mModel;
    /**
     * Injected through setView; it also supplies the lifecycle owner for each observer registered
     * in initViewData.
     */
    private QueueSyncFragmentContract.View mView;

    /**
     * Tag passed with the "main database exists" error dialog; positiveChoseErrorDialog matches
     * the confirmation against it.
     */
    private static final String ERROR_TAG_ON_EXPORT_DB_EXISTS = "ERROR_TAG_ON_EXPORT_DB_EXISTS";

    @Override
    public void initData(Bundle arguments) {
        mModel.initData(arguments);
    }

    @Override
    public void initViewData() {
        // When opened from the database manager, most sync-only controls (image upload, outlet
        // limits, part sync, import) are hidden or locked below.
        boolean calledFromDbManager = mModel.startFromDbManager();

        mView.allowEditDbProfiler(calledFromDbManager);

        mModel.getWarningMsgObs().observe(mView.getLifecycleOwner(), value -> mView.showWarningMessage(value));

        // A saved state of -1 falls back to expanding the connection settings only when no
        // database is chosen yet; otherwise state 1 means expanded and any other value means
        // collapsed.
        if (mModel.getConnectionSettingsViewState() == -1)
            mView.showConnectionSettings(TextUtils.isEmpty(mModel.getDb()), false);
        else
            mView.showConnectionSettings(mModel.getConnectionSettingsViewState() == 1, false);

        // Each emission refreshes the list and selects the first point whose DbName equals the
        // current database; the return leaves only the lambda, and nothing is selected when no
        // database is set.
        mModel.getSyncPointListObs().observe(mView.getLifecycleOwner(), allSyncPoints -> {
            mView.setSyncPointsList(allSyncPoints);
            String curDb = mModel.getDb();
            if (!TextUtils.isEmpty(curDb))
                for (LastSyncItem syncItem : allSyncPoints) {
                    if (syncItem.DbName.equals(curDb)) {
                        mView.setSyncPoint(syncItem);
                        return;
                    }
                }
        });

        // Registers the PIN answer and error observers before any PIN request can be made from
        // doRealSync.
        initPinHandler();
        initSyncFlags();

        mView.allowChangeFlagUploadImage(!calledFromDbManager, mModel.isUploadImageEnable());

        // A progress value of zero or more means an APK download is in progress; setUpdateState
        // uses the same test.
        if (mModel.getProgress() >= 0 && !calledFromDbManager) {
            mView.showProgressBar();
        }
        setUpdateState();
        // Every update-state change reruns setUpdateState, so the install and download buttons
        // follow the model.
        mModel.onUpdateStateChangeAct(mView.getLifecycleOwner(), updateState -> setUpdateState());

        mView.allowLimitOutlets(!calledFromDbManager &&
                mModel.getCurrentMMode() == MobileModuleMode.Supervisor);

        // The part-sync toggle is offered only in SalesWorks mode outside the database manager,
        // and only when a maximum time without full sync is configured (greater than zero).
        boolean allowDownloadPartSync = !calledFromDbManager
                && mModel.maxAllowedTimeWithoutFullSync() > 0
                && mModel.getCurrentMMode() == MobileModuleMode.SalesWorks;
        mView.allowOnOffPartSync(allowDownloadPartSync);
        if (allowDownloadPartSync) {
            mModel.getOnOffFullSyncObs().observe(mView.getLifecycleOwner(), onSync -> mView.setOnOffPartSync(onSync));
            // Each change of the last sync date checks whether a full sync is now due. If it is,
            // the toggle is locked and both full and forced sync are turned on. If it is not, but
            // the previous forced state is still set, both are cleared so that part sync becomes
            // possible again.
            mModel.getLastSyncDateObs(mModel.getDb()).observe(mView.getLifecycleOwner(), lastSyncDate -> {
                boolean isFullSync = SyncSettingsUtils.doFullSync(mModel.getDb());
                mView.enabledOnOffPartSync(!isFullSync);
                if (isFullSync) {
                    mModel.setOnOffFullSync(true);
                    mModel.setForcedSync(true);
                } else if (mModel.isWosForcedSync()) {
                    mModel.setForcedSync(false);
                    mModel.setOnOffFullSync(false);
                }
                allowEditSyncOptions(mModel.getOnOffFullSyncObs().getValue());
            });
        } else {
            // Without the toggle, full sync is always on, so addSyncTask always builds flags that
            // include the download options.
            mModel.setOnOffFullSync(true);
        }

        if (calledFromDbManager) {
            mView.allowImport(false);
            mView.allowShowImport(false);
        } else {
            mView.allowShowImport(true);
            // Import is possible only once the current database has completed tasks; the observer
            // below rechecks this only for events about the current database.
            mView.allowImport(mModel.getSyncInfo(mModel.getDb()).mDoneTask > 0);
            mModel.OnDbSyncTaskStateChangeAct(mView.getLifecycleOwner(), db ->
            {
                if (mModel.getDb().equals(db))
                    mView.allowImport(mModel.getSyncInfo(mModel.getDb()).mDoneTask > 0);
            });
        }
    }

    private void initPinHandler() {
        mModel.getPinData().observe(mView.getLifecycleOwner(), configModel -> {
            try {
                // If the sync URL from the server config cannot be parsed, the sync button is
                // re-enabled (doRealSync disabled it), the failure is logged, and the config is
                // dropped without changing flags or the database.
                mModel.setAddr(new Url(configModel.getSyncUrl()));
            } catch (Exception e) {
                mView.allowSync(true);
                SyncLogHelper.addLog("QueueSyncPresenter", "initPinHandler$lambda",
                        "Incorrect sync url=[" + configModel.getSyncUrl() + "]", e.getMessage());
                e.printStackTrace();
                return;
            }
            // Each flag is written to both the model and the view, so the checkboxes show what the
            // server config set.
            mModel.setFlagDownloadHistory(configModel.isHistory());
            mView.setFlagDownloadHistory(configModel.isHistory());

            mModel.setFlagDownloadImage(configModel.isDownloadImages());
            mView.setFlagDownloadImage(configModel.isDownloadImages());

            mModel.setFlagDownloadSalouts(configModel.isInvoices());
            mView.setFlagDownloadSalouts(configModel.isInvoices());

            mModel.setFlagUploadImage(configModel.isUploadImages());

            String syncName = configModel.getCdbName();
            mModel.setDb(syncName);
            // The sync task starts only if a PIN is still typed; setPinCode with true goes on to
            // addSyncTask. Connection settings are saved only when the config names a database.
            if (!TextUtils.isEmpty(mView.getTypedPin())) {
                setPinCode(mView.getTypedPin(), true);
                if (!TextUtils.isEmpty(syncName))
                    mModel.saveDbConnectionSettings(configModel.getCdbName());
            }
        });
        // Maps the error code string to a message: "RESPONSE_ERROR" shows the wrong-PIN text,
        // "FAILURE" shows the no-network text, and any other code keeps the default message. The
        // sync button is re-enabled in every case.
        mModel.getPinError().observe(mView.getLifecycleOwner(), errorCode ->
        {
            int msg = R.string.label_default_error_message;
            mView.allowSync(true);
            switch (errorCode) {
                case "RESPONSE_ERROR":
                    msg = R.string.msg_sync_wrong_pin;
                    break;
                case "FAILURE":
                    msg = R.string.msg_sync_no_network_connection;
                    break;
            }
            mView.setPinError(msg);
        });
    }

    /**
     * Called after a database is picked; prepareToSync then either starts the task or asks for a
     * PIN.
     */
    @Override
    public void setDb(String db) {
        mModel.setDb(db);
        prepareToSync();
    }

    @Override
    public void setSyncPoint(LastSyncItem syncPoint) {
        // Choosing the point that is already current does nothing, so typed values are not
        // overwritten again.
        if (!syncPoint.equals(mModel.getCurrentSyncPoint())) {
            mModel.setCurrentSyncPoint(syncPoint);
            mModel.setDb(syncPoint.DbName);
            mView.setDbName(syncPoint.DbName);
            mView.setAddr(syncPoint.Addr);
            mModel.setAddr(syncPoint.Addr);
            mView.allowSync(allowSync());
        }
    }

    @Override
    public void showFullWarningMessage() {
        mView.showWarningDialog(mModel.getWarningMsgObs().getValue());
    }

    @Override
    public void showFullErrorMessage() {
        //not implemented for QueueSyncPresenter
    }

    /**
     * After a certificate is accepted, a missing database leads to the database list for that
     * address; otherwise the sync is prepared again.
     */
    @Override
    public void setCertificate(Url url, Certificate certificate) {
        mModel.setCertificate(url, certificate);
        if (TextUtils.isEmpty(mModel.getDb())) {
            mView.showDbListDialog(url);
        } else {
            prepareToSync();
        }
    }

    @Override
    public void needNewCertificate(CertificateException certEx) {
        mView.showCertificateDialog(certEx.serverAddr, certEx);
    }

    /**
     * The PIN is stored for the current database first. With repeatOnFailure a new task is queued
     * through addSyncTask; without it the existing task for that database is reset. Any failure is
     * logged and shown as a message.
     */
    @Override
    public void setPinCode(String pinCode, boolean repeatOnFailure) {
        try {
            mModel.setPinCode(mModel.getDb(), pinCode);
            if (repeatOnFailure)
                addSyncTask();
            else
                mModel.resetDbTask(mModel.getDb());
        } catch (Exception ex) {
            SyncLogHelper.addLog("QueueSyncPresenter", "setPinCode", null, ex.getMessage());
            ex.printStackTrace();
            mView.showMessage(ex.getLocalizedMessage());
        }
    }

    @Override
    public void doSync(boolean batteryOptimizationsIgnoringRequired) {
        // Counts packages not yet sent. For example, 2 new plus 1 waiting for upload gives 3,
        // which opens the warning dialog instead of syncing; dismissing that dialog calls
        // doRealSync.
        DbQueueSync.SyncDataModel syncData = mModel.getSyncInfo(mModel.getDb());
        int haveNotSent = syncData.mNewTask + syncData.mToUploadTask;
        if (haveNotSent > 0)
            mView.showWarningPackagesNotSentDialog(haveNotSent);
        else
            doRealSync(batteryOptimizationsIgnoringRequired, false);
    }

    /**
     * Skips the unsent-packages warning; skipOutletLimit also bypasses the outlet-limit check.
     */
    @Override
    public void doSync(boolean batteryOptimizationsIgnoringRequired, boolean skipOutletLimit) {
        doRealSync(batteryOptimizationsIgnoringRequired, skipOutletLimit);
    }

    private void doRealSync(boolean batteryOptimizationsIgnoringRequired, boolean skipOutletLimit) {
        // The battery prompt is shown at most once: the model flag is set before returning, so the
        // next attempt goes on even if the user declined.
        if (batteryOptimizationsIgnoringRequired && !mModel.getWasTryToSetIgnoringBatteryOptimizations() && !mModel.isInIgnoringBatteryOptimizations()) {
            mView.showActivityListIgnoringBatteryOptimizations();
            mModel.setWasTryToSetIgnoringBatteryOptimizations(true);
            return;
        }
        Logger.log(Event.SyncFormSync, Activity.Click);
        boolean calledFromDbManager = mModel.startFromDbManager();
        // In Supervisor mode outside the database manager, a sync over the outlet limit (for
        // example 120 outlets to sync with 100 allowed) opens the limit screen instead, unless
        // skipOutletLimit is true.
        if (!calledFromDbManager && mModel.getCurrentMMode() == MobileModuleMode.Supervisor &&
                Preferences.getObj().I_OUTLET_COUNT_TO_SYNC.get() > Preferences.getObj().I_MAX_AVAILABLE_OUTLET_COUNT.get()
                && !skipOutletLimit)
            mView.showLimitOutletsActivity(true);
        else if (validateTypedData()) {
            ConnectionType cType = mView.getConnectionType();

            if (cType == ConnectionType.HTTPS) {
                Url addr = null;
                try {
                    addr = new Url(mView.getTypedAddr());
                } catch (URISyntaxException | MalformedURLException e) {
                    // validateTypedData has already parsed this address, so an exception is not
                    // expected here; any failure is rethrown unchecked.
                    throw new RuntimeException(e);
                }
                mModel.setAddr(addr);
                // The database list is shown when no database is chosen, or when the database
                // manager names a database that has no stored user SID; otherwise the sync goes
                // ahead.
                if ((calledFromDbManager && !TextUtils.isEmpty(mModel.getDb())
                        && SecureStorage.getUserSID(mModel.getDb()) == null)
                        || TextUtils.isEmpty(mModel.getDb()))
                    mView.showDbListDialog(addr);
                else
                    prepareToSync();
            } else if (cType == ConnectionType.PIN) {
                // Sync stays disabled until the pin data observer or the pin error observer
                // answers the request below.
                mView.allowSync(false);
                RetrofitProvider.ConfigRepository.getConfModel(mView.getTypedPin(), mModel.getPinData(), mModel.getPinError());
            }
        }
    }

    @Override
    public void exportDone() {
        //delete PIN
        String pin = mView.getTypedPin();
        // The PIN is single use, so it is deactivated once the export succeeds.
        if (pin != null)
            RetrofitProvider.ConfigRepository.deactivatePin(pin);

        mView.allowSync(allowSync());
        // Completed tasks go straight to import.
        if (mModel.getSyncInfo(mModel.getDb()).mDoneTask > 0)
            doImport();
        if (mModel.startFromDbManager()) {
            // After a database-manager sync, history download is switched back on for the next
            // run.
            mModel.setFlagDownloadHistory(true);
            mView.setFlagDownloadHistory(true);
        }
    }

    @Override
    public void exportBlocked() {
        mView.showMessage(R.string.label_sync_data_blocked);
        mView.allowSync(allowSync());
    }

    @Override
    public void exportError(Throwable exc) {
        // Only the "main database already exists" error gets a dialog here; other errors are
        // ignored by this method.
        if (exc instanceof SyncException &&
                ((SyncException) exc).code == ErrorCode.FirstSyncMainDbExists) {
            String msg = mModel.getStringById(R.string.label_sync_delete_main_db);
            mView.showErrorDialog(msg, ERROR_TAG_ON_EXPORT_DB_EXISTS);
        }
    }

    @Override
    public void doImport() {
        mView.lockScreen();
        mView.showImportDialog(mModel.getDb());
    }

    @Override
    public void setLimitOutlets() {
        mView.showLimitOutletsActivity(false);
    }

    @Override
    public void downloadNewApk() {
        mModel.downloadApk(getAllowedVersionToDownload());
        mView.allowLoadNewApk(false, "");
    }

    @Override
    public Version getAllowedVersionToDownload() {
        // Sorts the available versions newest first. If the server names an allowed version, only
        // an exact match is returned. For example, with 1.2, 1.5 and 1.3 available, an empty
        // allowed version gives 1.5, "1.3" gives 1.3, and "1.4" gives an empty Version. A null or
        // empty list also gives an empty Version.
        Version currentVersion = new Version(mModel.getAllowedVersion());

        Version[] available = mModel.getAvailableVersion();
        if (available != null && available.length > 0) {
            Arrays.sort(available, (o1, o2) -> o2.compareTo(o1));
            Version allowed = null;
            if (!currentVersion.isEmpty())
                for (Version item : available) {
                    if (currentVersion.compareTo(item) == 0) {
                        allowed = item;
                        break;
                    }
                }
            else
                allowed = available[0];

            return allowed != null ? allowed : new Version();
        } else
            return new Version();
    }

    @Override
    public void installNewApk() {
        DbQueueSync.SyncDataModel syncData = mModel.getSyncInfo(mModel.getDb());
        // Install is stricter than sync: any task that is done, new, waiting for download or
        // waiting for upload blocks it.
        int haveNotSent = syncData.mDoneTask + syncData.mNewTask + syncData.mToDownloadTask + syncData.mToUploadTask;
        if (haveNotSent > 0) {
            mView.showMessage(R.string.msg_sync_update_necessity);
        } else {
            mModel.installNewApk();
            mView.allowInstallNewApk(false, "");
        }
    }

    @Override
    public void initSyncFlags() {
        // Pushes the four stored sync flags to the view; initViewData calls this after
        // initPinHandler.
        mView.setFlagDownloadHistory(mModel.getFlagDownloadHistory());
        mView.setFlagDownloadSalouts(mModel.getFlagDownloadSalouts());
        mView.setFlagDownloadImage(mModel.getFlagDownloadImage());
        mView.setFlagUploadImage(mModel.getFlagUploadImage());
    }

    @Override
    public void setFlagDownloadHistory(boolean allow) {
        mModel.setFlagDownloadHistory(allow);
    }

    @Override
    public void setFlagDownloadSalouts(boolean allow) {
        mModel.setFlagDownloadSalouts(allow);
    }

    @Override
    public void setFlagDownloadImage(boolean allow) {
        mModel.setFlagDownloadImage(allow);
    }

    @Override
    public void setFlagUploadImage(boolean allow) {
        mModel.setFlagUploadImage(allow);
    }

    @Override
    public void turnOnFullSync(boolean allow) {
        mModel.setOnOffFullSync(allow);
        allowEditSyncOptions(allow);
    }

    @Override
    public void setConnectionSettingsViewState(int state) {
        mModel.setConnectionSettingsViewState(state);
    }

    @Override
    public void positiveChoseErrorDialog(String dataTag) {
        // On confirmation, the active database is closed before a module request deletes its file
        // (without data); doSync(false) then starts the sync again, going through the
        // unsent-packages check.
        switch (dataTag) {
            case ERROR_TAG_ON_EXPORT_DB_EXISTS:
                MainDbProvider.closeActiveDb();
                ModuleRequest moduleRequest = new ModuleRequest("DeleteDbOnly", true);
                moduleRequest.put("PATH", mModel.getDbAbsolutePath());
                moduleRequest.put("dbName", mModel.getDb());
                moduleRequest.put("WITH_DATA", false);
                ModuleManager.getInstance().sendRequest(moduleRequest);
                doSync(false);
                break;
        }
    }

    @Override
    public void onWarningPackagesNotSentDialogDismiss() {
        // The user dismissed the warning, so the sync continues with the battery check enabled and
        // the outlet limit still applied.
        doRealSync(true, false);
    }

    @Override
    public void onImportEnd() {
        // Writing to the last-sync-date observable re-runs the full-sync check registered in
        // initViewData, if that observer was set up.
        mModel.getLastSyncDateObs(mModel.getDb()).setValue("");
        mView.unLockScreen();
    }

    @Override
    public void setSettings() {
        mView.showSettingsPage();
    }

    @Override
    public void ignoringBatteryOptimizationsResult() {
        // not implemented for QueueSyncPresenter
    }

    @Override
    public void setView(QueueSyncFragmentContract.View view) {
        mView = view;
    }

    @Override
    public void setModel(QueueSyncFragmentContract.Model model) {
        mModel = model;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        mModel.restoreState(savedInstanceState);
    }

    @Override
    public void saveState(Bundle outState) {
        mModel.saveState(outState);
    }

    private boolean validateTypedData() {
        // For HTTPS, a null address or one that cannot be parsed gets a field error. For PIN, only
        // a null PIN is rejected. Any other connection type passes.
        boolean isValid = true;
        if (mView.getConnectionType() == ConnectionType.HTTPS) {
            String typedAddr = mView.getTypedAddr();
            if (typedAddr == null) {
                isValid = false;
                mView.setUrlError(com.solroren.sw.corelib.R.string.svm_msg_event_required_field);
            } else {
                try {
                    new Url(typedAddr);
                } catch (Exception e) {
                    isValid = false;
                    e.printStackTrace();
                    mView.setUrlError(R.string.msg_sync_malformed_url);
                }
            }
        } else if (mView.getConnectionType() == ConnectionType.PIN && mView.getTypedPin() == null) {
            isValid = false;
            mView.setPinError(com.solroren.sw.corelib.R.string.svm_msg_event_required_field);
        }
        return isValid;
    }

    private void prepareToSync() {
        // Settings are saved before the check. A stored user SID means the database is already
        // authorized, so the task is queued; otherwise the PIN dialog opens.
        mModel.saveDbConnectionSettings(mModel.getDb());
        mView.setSyncPoint(mModel.getDb());
        if (SecureStorage.getUserSID(mModel.getDb()) != null)
            addSyncTask();
        else
            mView.showPinCodeDialog(true);
    }

    private void addSyncTask() {
        // A failed earlier task can block this and open its own dialog instead.
        if (canAddNewTask(mModel.getDb())) {
            DbDescr db = SettingsDb.getDbList().get(mModel.getDb());
            // The database counts as a network database when it comes from the database manager or
            // is not in the local list yet; such databases always use SalesWorks mode.
            boolean isNetDb = mModel.startFromDbManager() || db == null;

            // With full sync the user's download choices are used; with part sync history,
            // invoices and images are passed as false, and only the upload-image flag is kept.
            boolean onFullSync = (boolean) mModel.getOnOffFullSyncObs().getValue();
            int flags = onFullSync ? SyncSettingsUtils.getFlags(isNetDb,
                    isNetDb ? MobileModuleMode.SalesWorks : mModel.getCurrentMMode(), true, mModel.getFlagDownloadHistory(), mModel.getFlagDownloadSalouts(), mModel.getFlagDownloadImage(),
                    mModel.getFlagUploadImage()) :
                    SyncSettingsUtils.getFlags(isNetDb, isNetDb ? MobileModuleMode.SalesWorks : mModel.getCurrentMMode(), false,
                            false, false, false, mModel.getFlagUploadImage());

            mView.allowSync(false);
            // Any pause on this database is cleared before the export dialog runs the task.
            mModel.resetSyncPause(mModel.getDb());
            mView.showExportDialog(mModel.getDb(), false, isNetDb, flags);
        }
    }

    private boolean canAddNewTask(String pathDb) {
        // Looks at the last failed task for the database. A certificate error opens the
        // certificate dialog and an authentication error opens the PIN dialog, and both block the
        // new task; any other error does not block it.
        boolean runSync = true;
        SyncTask task = mModel.getTaskIfHaveError(pathDb);
        if (task != null) {
            SyncException sExc = SyncException.fromException(null, task.getError());
            switch (sExc.code) {
                case CertificateError:
                    mView.showCertificateDialog(((CertificateException) task.getError()).serverAddr,
                            (CertificateException) task.getError());
                    runSync = false;
                    break;
                case AuthenticationRequired:
                    mView.showPinCodeDialog(false);
                    runSync = false;
                    break;
                default:
                    break;
            }
        }
        return runSync;
    }

    private boolean allowSync() { //return an ability to run a sync on main screen
        // Outside the database manager, sync is always allowed; inside it, only when no database
        // is chosen or the chosen one is not in the local list.
        return !mModel.startFromDbManager() || TextUtils.isEmpty(mModel.getDb()) || SettingsDb.getDbList().get(mModel.getDb()) == null;
    }

    private void allowEditSyncOptions(boolean allow) {
        // The upload-image control is rechecked separately, since it depends on the manager mode
        // and the model's upload setting, not on this flag.
        mView.allowSetSyncFlags(allow);
        mView.allowChangeFlagUploadImage(!mModel.startFromDbManager(), mModel.isUploadImageEnable());
    }

    private void setUpdateState() {
        final String serverVersion = mModel.getAllowedVersion();
        final boolean isSyncMode = !mModel.startFromDbManager();
        // Install is offered only outside the database manager, when the model reports a new APK
        // is needed and the loaded version passes the allowed-version check.
        boolean allowNewApk = isSyncMode && mModel.needToInstallNewApk() &&
                AppUpdater.checkAllowedVersion(serverVersion, mModel.getLoadedVersion());
        mView.allowInstallNewApk(allowNewApk, allowNewApk ? mModel.getLoadedVersion().toString() : "");

        final int currentProgress = mModel.getProgress();
        if (currentProgress >= 0)
            mView.updateProgress(currentProgress);
        // The progress bar is hidden unless the "downloadingApkFile" preference says a download is
        // running.
        if (!SharedPrefsHlpr.getBoolean("downloadingApkFile", false))
            mView.hideProgressBar();

        Version allowed = getAllowedVersionToDownload();
        // Download is offered only when a matching version exists, install is not already offered,
        // and no APK is loading.
        allowNewApk = isSyncMode && !allowed.isEmpty() && !allowNewApk && !mModel.isApkLoading();
        mView.allowLoadNewApk(allowNewApk, allowNewApk ? getAllowedVersionToDownload().toString() : "");

    }
}
