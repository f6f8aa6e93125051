/*
 * Defines the model-view-presenter contract for the queue synchronization screen: Model holds the
 * screen's state and data access, View renders it and reads user input, and Presenter links the
 * two through BasePresenter's View and Model type parameters. Model exposes several values as
 * MutableLiveData (sync points, last sync dates, warnings, PIN data and errors, the full-sync
 * switch) so observers receive changes. Two of its methods attach observers to a LifecycleOwner,
 * which View supplies through getLifecycleOwner. Many setters appear on all three interfaces,
 * setFlagDownloadHistory for example, so one change can be carried from input to stored state and
 * back to the display.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solroren.dbProviders.settings.lastSync.LastSyncItem;
import com.solroren.sw.corelib.retrofit.config_service.ConfigModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BasePresenter;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseView;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.utils.Url;
import com.solroren.swe.sync.utils.Version;

import java.security.cert.Certificate;
import java.util.List;

public interface QueueSyncFragmentContract {

    /**
     * Holds connection, database and sync-option state; the Bundle methods let it survive
     * recreation of the screen, so saveState and restoreState must agree on the keys they use.
     */
    interface Model extends BaseModel {

        void setAddr(Url addr);

        Url getAddr();

        void initData(Bundle savedInstanceState);

        void restoreState(Bundle savedInstanceState);

        void saveState(Bundle outState);

        /**
         * Pairs the certificate with its address; Presenter.setCertificate has the same shape, and
         * View.showCertificateDialog receives the address together with the CertificateException
         * that prompted it.
         */
        void setCertificate(Url addr, Certificate cert);

        void setOnOffFullSync(boolean flag);

        int getProgress();

        String getStringById(int resId);

        String getDb();

        String getDbAbsolutePath();

        void setDb(String db);

        LastSyncItem getCurrentSyncPoint();

        /**
         * Returns the holder itself, so whoever gets it can both observe the list and post a new
         * one; observers see the latest value.
         */
        MutableLiveData<List<LastSyncItem>> getSyncPointListObs();

        void setCurrentSyncPoint(LastSyncItem syncPoint);

        boolean getFlagDownloadSalouts();

        boolean getFlagDownloadHistory();

        boolean getFlagDownloadImage();

        boolean getFlagUploadImage();

        void setFlagDownloadSalouts(boolean flag);

        void setFlagDownloadHistory(boolean flag);

        void setFlagDownloadImage(boolean flag);

        boolean isInIgnoringBatteryOptimizations();

        boolean needToDownloadNewApk();

        boolean needToInstallNewApk();

        Version[] getAvailableVersion();

        Version getLoadedVersion();

        String getAllowedVersion();

        boolean isApkLoading();

        void downloadApk(Version version);

        void installNewApk();

        SyncTask getTaskIfHaveError(String dbName);

        void resetSyncPause(String dbName);

        void setForcedSync(boolean isForcedSync);

        void resetDbTask(String dbName);

        void setWasTryToSetIgnoringBatteryOptimizations(boolean flag);

        /**
         * Registers the observer under the given LifecycleOwner, so LiveData delivers database
         * names only while that owner is started and removes the observer once the owner is
         * destroyed.
         */
        void OnDbSyncTaskStateChangeAct(LifecycleOwner activity, Observer<String> dbNameObserver);

        void onUpdateStateChangeAct(LifecycleOwner activity, Observer<String> dbNameObserver);

        /**
         * Takes a database name, so the last sync date is requested per database rather than as
         * one shared value.
         */
        MutableLiveData<String> getLastSyncDateObs(String dbName);

        MutableLiveData<String> getWarningMsgObs();

        boolean getWasTryToSetIgnoringBatteryOptimizations();

        boolean isWosForcedSync();

        DbQueueSync.SyncDataModel getSyncInfo(String dbName);

        boolean isUploadImageEnable();

        MobileModuleMode getCurrentMMode();

        int getConnectionSettingsViewState();

        void setConnectionSettingsViewState(int state);

        /**
         * Declared to throw any Exception, while Presenter.setPinCode has no throws clause, so the
         * presenter's implementation must catch whatever this raises and report it, for instance
         * through getPinError or View.setPinError.
         */
        void setPinCode(String pin, String typedPinCode) throws Exception;

        MutableLiveData<ConfigModel> getPinData();

        void saveDbConnectionSettings(String db);

        void setFlagUploadImage(boolean flag);
        int maxAllowedTimeWithoutFullSync();

        MutableLiveData<Boolean> getOnOffFullSyncObs();

        MutableLiveData<String> getPinError();

        boolean startFromDbManager();
    }

    /**
     * PIN errors, URL errors and messages each have an int overload and a String overload, so
     * callers can pass either an int or ready-made text.
     */
    interface View extends BaseView {
        void showCertificateDialog(Url addr, CertificateException e);

        void showWarningMessage(String msg);

        void showPinCodeDialog(boolean enable);

        void showWarningDialog(String msg);

        void setPinError(int res);

        void setPinError(String error);

        String getTypedAddr();

        String getTypedPin();

        void showConnectionSettings(boolean flag, boolean isPinConnectionWasEnabled);

        /**
         * Returns a ConnectionType, so callers can branch on HTTPS versus PIN.
         */
        ConnectionType getConnectionType();

        void lockScreen();

        void unLockScreen();

        void allowChangeFlagUploadImage(boolean flag, boolean isAllowed);

        void setFlagUploadImage(boolean flag);

        void setFlagDownloadSalouts(boolean flag);

        void setFlagDownloadHistory(boolean flag);

        void setFlagDownloadImage(boolean flag);

        void showImportDialog(String dbName);

        /**
         * Besides the database name, takes whether export is allowed, whether to show extra info,
         * and the count of packages not yet sent.
         */
        void showExportDialog(String dbName, boolean allowExport, boolean showInfo, int pkgsNotSent);

        void showProgressBar();

        void setOnOffPartSync(boolean flag);

        void allowOnOffPartSync(boolean allow);

        void enabledOnOffPartSync(boolean allow);

        void hideProgressBar();

        void allowEditDbProfiler(boolean flag);

        void allowImport(boolean flag);

        void allowShowImport(boolean flag);

        void updateProgress(int progress);

        void allowSync(boolean isSyncAllowed);

        void allowSetSyncFlags(boolean isSyncAllowed);

        void showActivityListIgnoringBatteryOptimizations();

        void showDbListDialog(Url addr);

        void showErrorDialog(String dbName, String lastErrorMsg);

        void setSyncPoint(String syncPoint);

        void setAddr(Url addr);

        void setDbName(String dbName);

        void showMessage(int msg);

        void showMessage(String msg);

        void setSyncPointsList(List<LastSyncItem> syncList);

        void setSyncPoint(LastSyncItem currentSyncPoint);

        void setUrlError(int res);

        void setUrlError(String error);

        void showSettingsPage();

        void allowLimitOutlets(boolean isLimitOutletsAllowed);

        void showWarningPackagesNotSentDialog(int pkgsNotSent);

        void allowLoadNewApk(boolean needToDownloadNewApk, String newApkVersion);

        void allowInstallNewApk(boolean needToInstallNewApk, String loadedApkVersion);

        void showLimitOutletsActivity(boolean isCanSkip);

        /**
         * Supplies the owner that Model's OnDbSyncTaskStateChangeAct and onUpdateStateChangeAct
         * need for lifecycle-bound observers.
         */
        LifecycleOwner getLifecycleOwner();
    }

    /**
     * Typed on this contract's View and Model, so implementations work against these interfaces
     * rather than against concrete classes.
     */
    interface Presenter extends BasePresenter<View, Model> {

        void setCertificate(Url addr, Certificate convertCert);

        void needNewCertificate(CertificateException e);

        void initViewData();

        void doSync(boolean changeDbState);

        /**
         * The one-argument doSync leaves out the history-repair flag; both overloads take
         * changeDbState.
         */
        void doSync(boolean changeDbState, boolean needToRepairHistory);

        void setSyncPoint(LastSyncItem syncPoint);

        void turnOnFullSync(boolean flag);

        void setFlagDownloadHistory(boolean flag);

        void setFlagDownloadSalouts(boolean flag);

        void setFlagDownloadImage(boolean flag);

        void showFullWarningMessage();

        void doImport();

        void showFullErrorMessage();

        void setLimitOutlets();

        void onImportEnd();

        void ignoringBatteryOptimizationsResult();

        void downloadNewApk();

        void installNewApk();

        void onWarningPackagesNotSentDialogDismiss();

        void initData(Bundle savedInstanceState);

        void setSettings();

        void setConnectionSettingsViewState(int state);

        /**
         * Its argument order differs from Model.setPinCode(pin, typedPinCode): here the typed code
         * comes first, followed by whether the call comes from settings.
         */
        void setPinCode(String typedPinCode, boolean isFromSettings);

        void exportBlocked();

        void exportDone();

        void exportError(Throwable err);

        void setFlagUploadImage(boolean flag);

        Version getAllowedVersionToDownload();

        void setDb(String selectedDb);

        void initSyncFlags();

        void positiveChoseErrorDialog(String dbName);
    }
}
