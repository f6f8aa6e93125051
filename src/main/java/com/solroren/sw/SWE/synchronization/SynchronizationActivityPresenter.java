/*
 * Drives one sync session from the screen. A start request first checks the tax numbers monitor
 * and the host preference, then splits orders, clears the sync log and binds to the sync service
 * with a listener. When the service connects, the listener builds the run parameters from
 * preferences and the state model, stops background services, locks the database and runs the sync
 * on a new thread while a cancellable progress dialog is shown. Service callbacks pass step
 * progress, error text, update decisions and server time back through the activity proxy. On
 * completion the listener unlocks the database, restarts services, refreshes the sync screen on
 * the UI thread, saves connection settings after a good run and sends a broadcast.
 */
package com.solroren.sw.SWE.synchronization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.InformationNotifications;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.SWE.db.units.Settings.DbSyncSettings;
import com.solroren.sw.SWE.synchronization.db.SyncLogProvider;
import com.solroren.sw.SWE.synchronization.model.SyncStateModel;
import com.solroren.sw.SWE.tax_monitor.TAXNumbersMonitor;
import com.solroren.sw.SWE.time_keeper.TimeKeeper;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderingSplitter;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OldSyncSyncDataProvider;
import com.solroren.sw.SWSync.FastSync;
import com.solroren.sw.SWSync.SWSyncListener;
import com.solroren.sw.SWSync.SyncService;
import com.solroren.sw.SWSync.SyncServiceProxy;
import com.solroren.sw.core.Synchronization;
import com.solroren.sw.core.SynchronizationActivityProxy;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.queue_sync.sync.AppUpdater;
import com.solroren.swe.sync.transport.enums.Protocols;
import com.solroren.swe.sync.utils.Version;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

import ra.dbengine.exceptions.DbEngineProviderException;

/**
 * Holds the host activity, state model and proxies for one screen. A single listener instance is
 * reused across runs, so its per-run fields are reset in serviceConnected.
 */
public class SynchronizationActivityPresenter {

    private static final Logger LOG = Logger.getLogger(SynchronizationActivityPresenter.class);

    /**
     * Used as the sync port when the I_SYNC_PORT preference is absent.
     */
    private static final int DEFAULT_PORT = 24986;

    private FragmentActivity mHostActivity;
    private SyncStateModel mStateModel;
    private SyncServiceProxy mSyncServiceProxy;
    private SyncListener mSyncListener;
    private SynchronizationActivityProxy mSyncActProxy;

    /**
     * Set by startSync on each call and read later by the listener: it adds the top bit to the run
     * mode, and it makes UpdateFound accept any update without asking.
     */
    private boolean mForceUpdate = false;

    /**
     * Display time in milliseconds passed with every message shown through the proxy.
     */
    private static final int MESSAGE_TIMEOUT = 3000;
    /**
     * %S upper-cases the formatted date, which leaves the digits and dots of DATE_FORMAT
     * unchanged. The name therefore gives one file per calendar day, and a second save on the same
     * day replaces the earlier file.
     */
    private static final String MOBILE_SYNC_FILE_FORMAT = "MobileSync %S.txt";
    private static final String DATE_FORMAT = "d.MM.yyyy";


    /**
     * The service proxy and listener are created here, so a run's error and update state lives as
     * long as this presenter.
     */
    public SynchronizationActivityPresenter(FragmentActivity hostActivity,
            SyncStateModel syncStateModel,
            SynchronizationActivityProxy syncActProxy) {
        this.mHostActivity = hostActivity;
        this.mStateModel = syncStateModel;
        this.mSyncServiceProxy = new SyncServiceProxy();
        this.mSyncListener = new SyncListener();
        this.mSyncActProxy = syncActProxy;
    }

    /**
     * autoUpdate is stored before the run starts because the listener reads it only after the
     * service connects.
     */
    public void startSync(boolean autoUpdate) {
        mForceUpdate = autoUpdate;
        _startSync();
    }

    /**
     * The checks run in order, and each failure shows a message for MESSAGE_TIMEOUT and returns
     * without binding. First the monitor must stop, then a sync host must be set; an empty
     * S_SYNC_HOST counts as missing.
     */
    private void _startSync() {
        // Stop the TAX numbers monitor during synchronization,
        // it is started again after a successful synchronization
        if (!TAXNumbersMonitor.stop())
            mSyncActProxy.showMessage(R.string.label_dialog_bg_sync_in_process,
                    MESSAGE_TIMEOUT);
        else if (TextUtils.isEmpty(SharedPrefsHlpr.getString("S_SYNC_HOST", "")))
            mSyncActProxy.showMessage(R.string.label_dialog_host_incorrect,
                    MESSAGE_TIMEOUT);
        else {
            // Orders are split and the previous log is cleared before binding, because binding
            // leads on to serviceConnected and the run itself.
            DbOrderingSplitter.splitBeforeSync();
            SyncLogProvider.cleanLog();
            // The run continues in the listener's serviceConnected callback once the proxy reports
            // a connection.
            mSyncServiceProxy.connect(mHostActivity, mSyncListener);
        }
    }

    /**
     * Needs writable external storage. A missing or read-only medium shows
     * msg_store_sync_log_error, and a null log cursor shows the save-protocol error instead.
     */
    public void storeSyncLog() {
        final String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState) &&
                !Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
            Cursor logCursor = SyncLogProvider.getSyncLogCursor();
            if (logCursor != null) {
                File sdCard = Environment.getExternalStorageDirectory();
                CharSequence currentDate = DateFormat.format(DATE_FORMAT,
                        Calendar.getInstance());
                File file = new File(sdCard, String.format(MOBILE_SYNC_FILE_FORMAT, currentDate));
                // Today's file is removed first so each save holds only the current log.
                if (file.exists())
                    file.delete();

                try {
                    BufferedWriter fileWriter = new BufferedWriter(new FileWriter(file));
                    // Each row becomes one line of time, level and message joined by a comma and a
                    // space. For example, a row with "T", "Error" and "M" is written as "T, Error,
                    // M".
                    while (logCursor.moveToNext()) {
                        String logEvent = logCursor.getString(logCursor.getColumnIndex(
                                "time"));
                        String logEventLevel = logCursor.getString(logCursor.getColumnIndex(
                                "level"));
                        String logEventMessage = logCursor.getString(logCursor.getColumnIndex(
                                "message"));

                        fileWriter.write(logEvent + ", " + logEventLevel + ", " + logEventMessage);
                        fileWriter.newLine();

                    }
                    fileWriter.flush();
                    fileWriter.close();
                    mSyncActProxy.showMessage(R.string.label_dialog_save_protocol_finish,
                            MESSAGE_TIMEOUT);
                } catch (IOException e) {
                    // Any write failure shows the error message instead of the finished message.
                    mSyncActProxy.showMessage(R.string.label_dialog_save_protocol_error,
                            MESSAGE_TIMEOUT);
                    e.printStackTrace();
                }
                // Reached on both the success and the IOException paths, so the cursor is closed
                // either way.
                logCursor.close();

            } else
                mSyncActProxy.showMessage(R.string.label_dialog_save_protocol_error,
                        MESSAGE_TIMEOUT);
        } else
            mSyncActProxy.showMessage(R.string.msg_store_sync_log_error,
                    MESSAGE_TIMEOUT);
    }

    /**
     * Delegates to the listener, which asks the proxy whether its progress dialog is showing.
     */
    public boolean isSyncProgressDialog() {
        return mSyncListener.isSyncProgressDialog();
    }

    public void refreshSyncProgressDialog() {
        mSyncListener.syncProgressDialogRefresh();
    }

    /**
     * Receives callbacks from the sync service proxy and keeps per-run state: the first error and
     * fatal messages, the parameters of the current run and the update decision. serviceConnected
     * resets the messages and onFinished reads them.
     */
    private class SyncListener implements SyncServiceProxy.ISyncListener {

        /**
         * Only the first fatal message and the first error message of a run are kept; later ones
         * are ignored in Write.
         */
        private String mFatalMessage = null;
        private String mErrorMessage = null;
        /**
         * Built in serviceConnected before the worker thread starts. onFinished reads its server
         * and port to store the settings.
         */
        SyncService.Params mSyncParams = null;
        /**
         * False while a run is active and set true in onFinished.
         */
        boolean mCanBeCanceled = false;
        /**
         * Holds the answer to the last update prompt, or false when the server offers an older
         * version; UpdateFound returns it.
         */
        boolean mUpdateFound = false;

        /**
         * Returns the index chosen in the dialog. -1 means nothing was chosen and leaves dbToSync
         * as it was; any other index records that database name in the state model.
         */
        @Override
        public int SelectDatabase(String[] databases) {
            LOG.debug("Select database");
            int result = mSyncActProxy.selectDatabaseDialog(databases);
            if (result != -1) {
                mStateModel.dbToSync = databases[result];
            }
            return result;
        }

        @Override
        public String GetPincode() {
            LOG.debug("get pin-code");
            return mSyncActProxy.getPincodeDialog();
        }

        @Override
        public boolean OverrideExistingDatabase(String dbFilePath) {
            // existing databases are never overridden
            return false;
        }

        /**
         * Decides whether to download the server's build. With mForceUpdate set, an empty Version
         * is stored and true is returned without a dialog. Otherwise the stored version is
         * compared with the server's: equal returns false at once, a lower or missing stored
         * version shows the dialog, and a higher stored version returns false.
         */
        @Override
        public boolean UpdateFound(String server_version) {
            boolean needsToUpdate = false;

            LOG.debug("update found\t: " + server_version);

            AppUpdater updater = new AppUpdater(mHostActivity);

            if (mForceUpdate) {
                LOG.debug("force update");
                updater.setLoadedVersion(new Version());
                needsToUpdate = true;
            } else {
                boolean showUpdateDialog = true;
                Version versionAvailable = updater.getLoadedVersion();
                Version versionFound = new Version(server_version);
                // An empty stored version skips the comparison, so the dialog is shown.
                if (!versionAvailable.isEmpty()) {
                    LOG.debug("versionAvailable: " + versionAvailable);
                    LOG.debug("versionFound: " + versionFound);

                    if (versionAvailable.compareTo(versionFound) == 0) {
                        LOG.debug("same version");
                        return false;
                    } else if (versionAvailable.compareTo(versionFound) < 0) {
                        LOG.debug("new version found");
                    } else {
                        LOG.debug("server has older version");
                        // Without a dialog, the older version is refused.
                        showUpdateDialog = false;
                        mUpdateFound = false;
                    }
                } else LOG.debug("previous version not available");

                if (showUpdateDialog) {
                    LOG.debug("showing update request dialog");
                    // Declining stores the found version. The next run with the same server
                    // version then hits the equal case and returns false without asking again.
                    // Accepting leaves the stored version unchanged.
                    mUpdateFound = mSyncActProxy.showUpdateRequestDialog();
                    if (!mUpdateFound)
                        updater.setLoadedVersion(versionFound);
                }
                // In the older-version case mUpdateFound was just set false, so false is returned;
                // otherwise this is the dialog answer.
                needsToUpdate = mUpdateFound;
            }

            return needsToUpdate;
        }

        /**
         * The service reports whole seconds, and multiplying by 1000 gives milliseconds: 1,700 s
         * becomes 1,700,000 ms. The Date is used only to log the time in the device's locale.
         */
        @Override
        public void ServerTime(final long dateInSeconds) {
            final long syncServerGmtTimeInMillis = 1000L * dateInSeconds;
            final Date dServerButZoneLocal = new Date(syncServerGmtTimeInMillis);

            LOG.info("Ping Server time: " + dServerButZoneLocal.toLocaleString());

            // update the TimeKeeper to sync time
            TimeKeeperConfig timeConfig = TimeKeeperConfig.getInstance();
            // The default time keeper type is selected before fetching it, and the cast below
            // relies on getSneak returning a TimeKeeper after this call.
            timeConfig.setSneakType(TimeKeeperConfig.DEFAULT_TIME_KEEPER, null);
            TimeKeeper tk = (TimeKeeper) timeConfig.getSneak();
            tk.setCorrectTime(syncServerGmtTimeInMillis);

            LOG.info("Server time method ENDS");
        }

        @Override
        public void SetStepsCount(int stepsCount) {
            LOG.debug("set step count: " + stepsCount);
            mSyncActProxy.setStepCount(stepsCount);
        }

        @Override
        public void SetStepsTitle(String title) {
            LOG.debug("set step title: " + title);
            mSyncActProxy.setStepsTitle(title);
        }

        @Override
        public void SetCurrentStep(int pos) {
            mSyncActProxy.setCurrentStep(pos);
        }

        /**
         * Only the Error and Fatal levels are acted on. Each Error notifies the proxy, but only
         * the first error text is kept. A fatal text is also kept only once, and it is the text
         * that finishFatal shows.
         */
        @Override
        public void Write(String message, SWSyncListener.EventLevel level) {
            if (level == SWSyncListener.EventLevel.Error) {
                mSyncActProxy.errorOccurred();
                if (mErrorMessage == null)
                    mErrorMessage = message;
            } else if (level == SWSyncListener.EventLevel.Fatal && mFatalMessage == null) {
                mFatalMessage = message;
            }
        }

        @Override
        public void Started() {
        }

        /**
         * Only logs. The end-of-run work is done by onFinished, which the worker thread calls
         * after startSync returns.
         */
        @Override
        public void Finish(final boolean OK, String dbName, String dbPath, int mode) {
            LOG.debug("Finish: " + OK);
        }

        /**
         * Runs on the worker thread after startSync returns; OK is also false when starting threw
         * RemoteException. It undoes the preparation from serviceConnected: it unlocks the
         * database, restarts the services for the sync mode, disconnects, and then reports on the
         * UI thread.
         */
        private void onFinished(final boolean OK) {
            LOG.debug("onFinished: " + OK);

            // A run started from the database manager locked no database and stopped no services,
            // so nothing is undone for it.
            if (!mStateModel.isStartFromDbManager) {
                try {
                    // A reconnect failure is only printed, and the remaining finish steps still
                    // run.
                    DbEngineProvider.connectAndUnlock();
                } catch (DbEngineProviderException e) {
                    e.printStackTrace();
                }

                Preferences.reset();

                // Mode 0 restarts the application's services and both visit-coordinate services.
                // Mode 1 restarts the content download and UPL services, and other modes restart
                // nothing. These match the services stopped in serviceConnected.
                if (mStateModel.syncMode == 0) {
                    ((SalesWorksApplication)mHostActivity.getApplication()).initializeServices();
                    mHostActivity.startService(new Intent(mHostActivity,
                            com.solroren.sw.SWE.services.gps.visit_cord.VisitCoordinatesService.class));
                    mHostActivity.startService(new Intent(mHostActivity,
                            com.solroren.sw.builders.services.gps.visit_coord.VisitCoordinatesService.class));
                } else if (mStateModel.syncMode == 1) {
                    mHostActivity.startService(new Intent(mHostActivity,
                            com.solroren.sw.SWE.services.ContentDownloadService.class));
                    mHostActivity.startService(new Intent(mHostActivity,
                            com.solroren.sw.SWE.services.UPLService.class));
                }
            }

            mSyncServiceProxy.disconnect(mHostActivity);
            // UI work is posted to the main thread because this method runs on the worker thread.
            mHostActivity.runOnUiThread(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // The sync screen is either the activity itself or a fragment tagged
                    // FRG_SYNC_TAG, and whichever implements Synchronization is refreshed.
                    if(mHostActivity instanceof Synchronization) {
                        ((Synchronization)mHostActivity).refresh();
                    } else if (mHostActivity instanceof FragmentActivity) {
                        Fragment frg = mHostActivity.getSupportFragmentManager()
                                .findFragmentByTag("FRG_SYNC_TAG");
                        if (frg instanceof Synchronization) {
                            ((Synchronization) frg).refresh();
                        }
                    } else if (mHostActivity instanceof Activity) {
                        Fragment frg = mHostActivity.getSupportFragmentManager()
                                .findFragmentByTag("FRG_SYNC_TAG");
                        if (frg instanceof Synchronization) {
                            ((Synchronization) frg).refresh();
                        }
                    }
                    // A successful run with any recorded error ends with finishError, and one
                    // without errors ends with finishSucceeded. A failed run shows the first fatal
                    // text, which may be null.
                    if (OK) {
                        if (mErrorMessage != null)
                            mSyncActProxy.finishError();
                        else
                            mSyncActProxy.finishSucceeded();

                        // Launch TAX numbers monitor
                        if (!mStateModel.isStartFromDbManager) {
                            // The monitor stopped in _startSync restarts only after a successful
                            // run that was not started from the database manager.
                            TAXNumbersMonitor.checkForNewNumbers(mHostActivity);
                            TAXNumbersMonitor.start(mHostActivity.getApplicationContext());
                        }
                    } else
                        mSyncActProxy.finishFatal(mFatalMessage);
                }
            });

            // Connection settings are saved only after success. The host is the server combined
            // with the TCP protocol, and the sync point and server name are copied only when
            // B_IS_SERVER_SYNC is true.
            if (OK) {
                DbSyncSettings syncSettings = new DbSyncSettings();
                syncSettings.dbName = mStateModel.dbToSync;
                syncSettings.host = Protocols.combine(mSyncParams.server, Protocols.TCP);
                syncSettings.port = mSyncParams.port;
                syncSettings.isSyncPointUsed = SharedPrefsHlpr.getBoolean("B_IS_SERVER_SYNC", false);
                if (syncSettings.isSyncPointUsed) {
                    syncSettings.syncPoint = SharedPrefsHlpr.getString("S_SYNC_POINT", "");
                    syncSettings.server = SharedPrefsHlpr.getString("S_SERVER_NAME", "");
                }
                syncSettings.save();
                syncSettings.close();
                // The app update starts only after the settings have been saved and closed.
                new AppUpdater(mHostActivity).startUpdate();
            }

            // Set on every finish, successful or not, before the broadcast.
            mCanBeCanceled = true;
            final Intent intent = new Intent();
            // The broadcast carries the notification filter action, so receivers registered for
            // that filter learn that the run has ended.
            intent.setAction(InformationNotifications.INF_SERVICE_BCAST_FILTER);
            mHostActivity.sendBroadcast(intent);

        }

        /**
         * If the service reports a run already in progress, this only disconnects. Otherwise it
         * resets the per-run messages, builds the parameters and starts the run.
         */
        @Override
        public void serviceConnected(boolean alreadyInProgress) {
            LOG.debug("Sync service connected: " + alreadyInProgress);

            if (alreadyInProgress) {
                mSyncServiceProxy.disconnect(mHostActivity);
            } else {
                mCanBeCanceled = false;
                mFatalMessage = null;
                mErrorMessage = null;
                boolean forceUploadImages = SharedPrefsHlpr.getBoolean("B_FORCE_SYNC_UPLOAD_IMAGES", false);
                // A true B_FORCE_SYNC_UPLOAD_IMAGES turns upload on regardless of
                // B_SYNC_UPLOAD_IMAGES.
                boolean uploadImages = forceUploadImages ? true : SharedPrefsHlpr.getBoolean("B_SYNC_UPLOAD_IMAGES", false);
                // Preference bits are ORed onto the model's flags, and bits already set in the
                // model stay set. For example, base 0 with history and image download on gives 32
                // | 256 = 288.
                int syncFlags = mStateModel.syncFlags;
                syncFlags |= SharedPrefsHlpr.getBoolean("B_SYNC_DOWLOAD_HISTORY", false)
                        ? 32 : 0;
                syncFlags |= SharedPrefsHlpr.getBoolean("B_SYNC_DOWLOAD_SALOUTS", false)
                        ? 64 : 0;
                syncFlags |= SharedPrefsHlpr.getBoolean("B_SYNC_DOWLOAD_IMAGES", false)
                        ? 256 : 0;
                syncFlags |= uploadImages
                        ? 128 : 0;
                mSyncParams = new SyncService.Params();
                mSyncParams.mode = syncFlags;
                // 0x80000000 is the int sign bit, so the mode value becomes negative when it is
                // set.
                if (mForceUpdate) {
                    // force update flag
                    mSyncParams.mode |= 0x80000000;
                }
                // The update file path comes from the updater, and any file already at that path
                // is deleted below before the run.
                mSyncParams.updatePath = new AppUpdater(mHostActivity).getUpdatePath()
                        .getAbsolutePath();
                mSyncParams.server = SharedPrefsHlpr.getString("S_SYNC_HOST", "");
                // The port falls back to DEFAULT_PORT when the preference is unset.
                mSyncParams.port = SharedPrefsHlpr.getInt("I_SYNC_PORT", DEFAULT_PORT);

                File file = new File(mSyncParams.updatePath);
                if (file.exists()) {
                    file.delete();
                }

                // Outside the database manager, services are stopped according to the mode and the
                // state model's database is synced. From the manager, an empty database name is
                // passed.
                if (!mStateModel.isStartFromDbManager) {
                    if (mStateModel.syncMode == 0) {
                        ((SalesWorksApplication)mHostActivity.getApplication()).shutdownServices();
                        mHostActivity.stopService(new Intent(mHostActivity,
                                com.solroren.sw.SWE.services.gps.visit_cord.VisitCoordinatesService.class));
                        mHostActivity.stopService(new Intent(mHostActivity,
                                com.solroren.sw.builders.services.gps.visit_coord.VisitCoordinatesService.class));
                    } else if (mStateModel.syncMode == 1) {
                        mHostActivity.stopService(new Intent(mHostActivity,
                                com.solroren.sw.SWE.services.ContentDownloadService.class));
                        mHostActivity.stopService(new Intent(mHostActivity,
                                com.solroren.sw.SWE.services.UPLService.class));
                    }
                    mSyncParams.dbName = mStateModel.dbToSync;
                } else {
                    mSyncParams.dbName = "";
                }

                // Visits and outlets are unmarked and the database is locked before the run;
                // onFinished unlocks it.
                if (!mStateModel.isStartFromDbManager) {
                    FastSync.unmarkVisitsAndOutlets();
                    DbEngineProvider.disconnectAndLock();
                }

                // startSync is called on a new thread, and its result, false on RemoteException,
                // goes to onFinished.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean OK = false;
                        try {
                            OK = mSyncServiceProxy.startSync(mSyncParams, R.string.msg_sync_in_progress);
                        } catch (RemoteException e) {
                            LOG.error("Error during starting sync: " + e.getMessage());
                            e.printStackTrace();
                        }
                        onFinished(OK);
                    }
                }).start();

                // Shown right after the thread starts. A click disables the cancel button, so it
                // fires only once, and then asks the service to cancel. A RemoteException is only
                // printed.
                mSyncActProxy.showProgressDialog(mStateModel.dbToSync, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            view.setEnabled(false);
                            mSyncServiceProxy.cancelSync();
                            LOG.debug("onCanceled");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        public boolean isSyncProgressDialog() {
            return mSyncActProxy.isProgressShowing();
        }

        public void syncProgressDialogRefresh() {
            mSyncActProxy.refreshProgressDialog();
        }

    }
}
