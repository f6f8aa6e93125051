/*
 * Application subclass that sets up the app on process start and plugs into the base application's
 * lifecycle hooks. onCreate sets up analytics keyed by a device id, crash reporting (ACRA wrapped
 * by a custom handler, plus Crashlytics), broadcast receivers for connectivity changes and camera
 * session results, and a security provider update. The overridden hooks configure the older data
 * layer's main database connection, load the module tree, list the services to run, and upgrade
 * databases. startServices and stopServices take a MobileModuleMode ordinal, start or stop a
 * different set of services for each mode, and are synchronized on the application instance so
 * they never interleave.
 */
package com.solroren.sw.SWE;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solroren.dbProviders.DbLogHelper;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.SWE.crash_handler.SWECrashHandler;
import com.solroren.sw.SWE.image_recognition.image_recognition.ImageRecognitionHelper;
import com.solroren.sw.SWE.information.InformationEndSyncReceiver;
import com.solroren.sw.SWE.module.SalesWorksModule;
import com.solroren.sw.SWE.plugin.PluginManager;
import com.solroren.sw.SWE.rpc_visit_upload.VisitUploadHelper;
import com.solroren.sw.SWE.services.InformationNotificationsService;
import com.solroren.sw.SWE.services.PersonalTaskNotificationsService;
import com.solroren.sw.SWE.services.ReportsService;
import com.solroren.sw.SWE.services.UPLService;
import com.solroren.sw.SWE.services.gps.merch_tracking.MerchTrackingService;
import com.solroren.sw.SWE.services.gps.visit_cord.MDBWriter;
import com.solroren.sw.SWE.tax_monitor.TAXNumbersMonitor;
import com.solroren.sw.SWSync.DevUtil;
import com.solroren.sw.core.util.LoggerReportSenderFactory;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.db.WorkDbConfig;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.DbDispatcher;
import com.solroren.sw.corelib.db.DbEngineConfig;
import com.solroren.sw.corelib.db.DbEngineConfigFactory;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.logging.SyncLogHelper;
import com.solroren.sw.corelib.module.AtomModule;
import com.solroren.sw.corelib.module.ModuleBootstrapper;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.service.InternetCheckService;
import com.solroren.sw.corelib.service.TrueTimeBroadcastReceiver;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.corelib.utils.SWEConfigUtil;
import com.solroren.sw.general.firebase.FirebaseTokenUpdateWorker;
import com.solroren.sw.general.personal_task.notification.PersonalTaskSyncWorker;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.content_task.ClearSyncTasksAfterImport;
import com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app.AiSrCameraAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.ImageRecognitionAppService;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.content.services.RestartFileContentManagerServiceAfterImport;
import com.solroren.sw.module.login.Foreground;
import com.solroren.sw.module.login.LoginModule;
import com.solroren.sw.module.questionnaire.QuestionnaireModule;
import com.solroren.sw.module.synchronization.SWSync.TelemetryAmazonService;
import com.solroren.sw.module.synchronization.module.SynchronizationModule;
import com.solroren.sw.module.synchronization.queue_sync.sync.CountersHelper;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.event.reminder.service.ReminderService;
import com.solroren.swe.sync.ie.Client;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.AcraCore;

import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;

/**
 * ACRA reads this annotation when ACRA.init runs in setupCrashHandler; each report holds only the
 * seven listed fields and is sent through LoggerReportSenderFactory.
 */
@AcraCore(reportSenderFactoryClasses = {
        LoggerReportSenderFactory.class
},
        alsoReportToAndroidFramework = true, // Pass Exception to default ACRA handler
        reportContent = {
                ReportField.USER_CRASH_DATE,
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.BRAND,
                ReportField.PHONE_MODEL,
                ReportField.STACK_TRACE
        })
public class SalesWorksApplication extends CoreApplication implements Configuration.Provider {
    private static final String TAG = SalesWorksApplication.class.getCanonicalName();
    // Holds the default handler as it stands right after ACRA.init, and getHandler wraps it again;
    // it stays null until setupCrashHandler has run.
    Thread.UncaughtExceptionHandler mACRAExceptionHandler;

    // The cast assumes the base class registered this subclass as the application; any other
    // CoreApplication subclass would throw ClassCastException here.
    public static synchronized SalesWorksApplication getContext() {
        return (SalesWorksApplication) CoreApplication.getApplication();
    }

    private void setupCrashHandler() {
        // Runs first because ACRA installs its own default handler, so the handler read on the
        // next line is ACRA's and gets passed into SWECrashHandler.
        ACRA.init(this);

        mACRAExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new SWECrashHandler(mACRAExceptionHandler));
        // Firebase is initialized explicitly before Crashlytics is used on the next line.
        FirebaseApp.initializeApp(getContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // The client name comes from the main database provider and is attached to crash reports
        // only when it is not null.
        String lastClient = MainDbProvider.getClientName();
        if (lastClient != null) { // При первой загрузке клиента не знаем
            FirebaseCrashlytics.getInstance().setCustomKey("client_name", lastClient);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android 10 on, the id is derived from the advertising id on a background task, so
        // analytics is set up only after that task finishes, later than onCreate; older versions
        // compute it at once through DevUtil.GetDeviceId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new DeviceIdGetter().execute();
        } else
            setUpFirebaseAnalitics(DevUtil.GetDeviceId(0, getContext()));

        SalesWorksTracker.getInstance(this).initialize();


        // The rest of startup runs in this order: strict mode config, foreground tracking, crash
        // handlers, receivers, then the asynchronous provider update.
        enableStrictMode();
        Foreground.init(this);
        setupCrashHandler();
        registerBroadcastReceivers();
        upgradeSecurityProvider();
    }

    private void upgradeSecurityProvider() {
        final Context context = this;
        // The asynchronous call updates the security provider through Google Play services without
        // blocking startup.
        ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                // nop
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                // On failure the user sees a system notification for the error code, and startup
                // goes on.
                GoogleApiAvailability.getInstance().showErrorNotification(context, errorCode);
            }
        });
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager uses this configuration when it initializes on demand through
        // Configuration.Provider, so it logs only INFO and above.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.INFO)
                .build();
    }

    /**
     * Held here: the notifier keeps its observers only weakly.
     */
    private final Runnable mMainDbConnected = () -> {
        // A wrong version or open error is logged and not rethrown, so the notifier's callback
        // returns normally and the main database stays open without the old data layer.
        try {
            DbEngineProvider.connectAndUnlock();
        } catch (DbIncorrectVersionException | DbOpenErrorException e) {
            Log.e(TAG, "old data layer not connected to the main database", e);
        }
    };

    /**
     * The old data layer's main connection follows the active main database: its manager and a
     * factory of its configuration, connected whenever the main database is opened.
     */
    @Override
    protected void startDbService() {
        // The base database service is set up first, before the old data layer's manager and
        // factory are registered with DbDispatcher.
        super.startDbService();
        DbDispatcher.configureDbManager(new DbManager());
        // getConfig builds a new WorkDbConfig on each call and reads the dispatcher's current
        // providers each time, so the config matches whichever main database is active then.
        DbDispatcher.configMainProvider(new DbEngineConfigFactory() {
            @Override
            public DbEngineConfig getConfig() {
                return new WorkDbConfig(DbDispatcher.getDbProvider(), DbDispatcher.getProcessorProvider(), SalesWorksApplication.this, null);
            }
        });
        // The field itself is passed, not a new lambda, so the strong reference the notifier needs
        // stays alive as long as the application.
        Notifier.mainDbConnected.observe(mMainDbConnected);
    }

    @Override
    protected void bootstrapModules(ModuleManager manager) {
        // Only SalesWorksModule is loaded directly; SwBootstrap adds the login, synchronization
        // and questionnaire modules under it, in that order, when the manager bootstraps it.
        SalesWorksModule salesWorksModule = new SalesWorksModule(false);
        salesWorksModule.setBootstrap(new SwBootstrap());
        manager.loadModule(salesWorksModule);
    }

    private class SwBootstrap extends ModuleBootstrapper {
        @Override
        public void bootstrap(AtomModule module, ModuleManager manager) {
            module.appendModule(new LoginModule(module));
            module.appendModule(new SynchronizationModule(false));
            module.appendModule(new QuestionnaireModule(false));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex must be installed right after the base context is attached and before other
        // classes are loaded; on API 21 and later it does nothing.
        MultiDex.install(this);
    }

    @Override
    protected Thread.UncaughtExceptionHandler getHandler() {
        // Returns a new wrapper on each call; if called before setupCrashHandler, the wrapped
        // handler is null.
        return new SWECrashHandler(mACRAExceptionHandler);
    }

    @Override
    protected void prepareServiceBatch(List<Class<? extends Service>> running) {
        // The base class adds its services first, and these six are appended after them.
        super.prepareServiceBatch(running);

        running.add(UPLService.class);
        running.add(MDBWriter.class);
        running.add(InformationNotificationsService.class);
        running.add(PersonalTaskNotificationsService.class);
        running.add(ReportsService.class);
        running.add(TelemetryAmazonService.class);
    }

    /**
     * Start services (if its not running)
     */
    @Override
    public synchronized void startServices(int logicalPosition) {
        // The one-argument form counts as a background start, so CoordinatesService is not
        // started.
        startServices(logicalPosition, true);
    }

    /**
     * Start services (if its not running)
     */
    @Override
    public synchronized void startServices(int logicalPosition, boolean isBackgroundProcess) {
        // The base class's one-argument startServices runs first, before the state below is reset.
        super.startServices(logicalPosition);
        Log.d(TAG, "startServices(" + logicalPosition + ")");

        // logicalPosition is a MobileModuleMode ordinal, so 0 picks the first constant and a value
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        MobileModuleMode mode = MobileModuleMode.values()[logicalPosition];

        // ensure that we start process with clean data
        Preferences.reset();
        UserPrefs.reset();
        UserProfilesScreenDetails.reset();
        Context applicationContext = getContext();

        // The database and sync log tables are set up before any service starts.
        DbLogHelper.initLogTable();
        SyncLogHelper.initLogTable();

        // Location tracking starts only for a foreground start, whatever the mode.
        if(!isBackgroundProcess){
            ContextCompat.startForegroundService(getContext(), new Intent(getContext(), CoordinatesService.class));
        }

        // The internet check service starts in every mode whenever it is enabled.
        if (InternetCheckService.useInternetCheck()) {
            ContextCompat.startForegroundService(getContext(), new Intent(getContext(), InternetCheckService.class));
        }

        // SalesWorks and Supervisor modes each start their own set; any other mode gets only the
        // shared services above and the workers below.
        if (mode == MobileModuleMode.SalesWorks) {
            ((SalesWorksApplication) applicationContext.getApplicationContext()).initializeServices();

            PluginManager.update(this);

            if (IrAppHelper.useIrMobileApp()) {
                ContextCompat.startForegroundService(applicationContext, new Intent(applicationContext, ImageRecognitionAppService.class));
            }

            // The preference is unboxed to boolean, so a null value would throw
            // NullPointerException.
            if ((boolean) UserPrefs.getObj().TRACK_MOVEMENT.get()) {
                ContextCompat.startForegroundService(applicationContext, new Intent(applicationContext, MerchTrackingService.class));
            }

            ImageRecognitionHelper irHelper = new ImageRecognitionHelper();
            irHelper.syncIrData(this);
        } else if (mode == MobileModuleMode.Supervisor) {
            // Supervisor mode starts its own MDBWriter from the supervisor package, not the one in
            // the service batch.
            applicationContext.startForegroundService(new Intent(applicationContext, UPLService.class));
            applicationContext.startForegroundService(new Intent(applicationContext, ReminderService.class));
            applicationContext.startForegroundService(new Intent(applicationContext, com.solroren.sw.supervisor.services.gps.event.MDBWriter.class));
            applicationContext.startForegroundService(new Intent(applicationContext, PersonalTaskNotificationsService.class));
        }

        // Both workers are scheduled in every mode, and again on each connectivity change.
        PersonalTaskSyncWorker.startPendingRequest(this);
        FirebaseTokenUpdateWorker.startWorkRequest(this);
    }

    /**
     * Stop services (if its running)
     */
    @Override
    public synchronized void stopServices(int logicalPosition) {
        // Like the matching startServices overload, this counts as a background stop, so
        // CoordinatesService keeps running.
        stopServices(logicalPosition, true);
    }

    /**
     * Stop services (if its running)
     */
    @Override
    public synchronized void stopServices(int logicalPosition, boolean isBackgroundProcess) {

        // The ordinal maps to a mode the same way as in startServices.
        MobileModuleMode mode = MobileModuleMode.values()[logicalPosition];

        Context applicationContext = getContext();

        if (mode == MobileModuleMode.SalesWorks) {
            ((SalesWorksApplication) applicationContext.getApplicationContext()).shutdownServices();

            if (!isBackgroundProcess) {
                applicationContext.stopService(new Intent(applicationContext, CoordinatesService.class));
            }

            if (IrAppHelper.useIrMobileApp()) {
                applicationContext.stopService(new Intent(applicationContext, ImageRecognitionAppService.class));
            }

            // The preference is read again at stop time, so the tracking service is stopped only
            // if TRACK_MOVEMENT is true at the moment of this call.
            if ((boolean) UserPrefs.getObj().TRACK_MOVEMENT.get()) {
                applicationContext.stopService(new Intent(applicationContext, MerchTrackingService.class));
            }
        } else if (mode == MobileModuleMode.Supervisor) {
            applicationContext.stopService(new Intent(applicationContext, UPLService.class));
            applicationContext.stopService(new Intent(applicationContext, ReminderService.class));
            applicationContext.stopService(new Intent(applicationContext, com.solroren.sw.supervisor.services.gps.event.MDBWriter.class));
            applicationContext.stopService(new Intent(applicationContext, PersonalTaskNotificationsService.class));
        }
        // The internet check service is stopped in every mode, even when useInternetCheck returned
        // false at start.
        applicationContext.stopService(new Intent(applicationContext, InternetCheckService.class));
    }

    private void registerBroadcastReceivers() {
        // These four helpers register their own receivers; the two below are registered here with
        // an export flag.
        ClearSyncTasksAfterImport.register(this);
        RestartFileContentManagerServiceAfterImport.register(this);
        TrueTimeBroadcastReceiver.register(this);
        InformationEndSyncReceiver.register(this);
        registerReceiverWithFlag(this,new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // CONNECTIVITY_ACTION fires on disconnects as well as connects, so the pending
                // uploads and syncs run only when a network is present.
                if (isNetworkConnected(context)) {
                    ImageRecognitionHelper irHelper = new ImageRecognitionHelper();
                    irHelper.syncIrData(context);
                    PersonalTaskSyncWorker.startPendingRequest(context);
                    FirebaseTokenUpdateWorker.startWorkRequest(context);
                    VisitUploadHelper.uploadUnsentVisitData();
                    new TAXNumbersMonitor.TAXNumberLoader().uploadVisitTaxData(context, false);
                    new CountersHelper().sendCanceledVisitCounter(context);
                    new ModuleInstallPlayServices().checkModules(context);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);

        try {
            // The filter matches this action only with a text/plain MIME type, so broadcasts with
            // no type or another type do not reach it.
            registerReceiverWithFlag(this, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(AiSrCameraAppHelper.class.getSimpleName(), "SalesWorksApplication onReceive");
                    // The application itself, not the broadcast context, is passed as the context.
                    AiSrCameraAppHelper.processBroadcast(SalesWorksApplication.this, intent);
                }
            }, new IntentFilter("com.solroren.sw.ircamera.BROADCAST_SESSION_COMPLETED", "text/plain"), Context.RECEIVER_EXPORTED);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A malformed MIME type only prints the trace; the camera receiver is then not
            // registered and startup goes on.
            e.printStackTrace();
        }
    }


    /**
     * Returns true if the network is available and connected, false otherwise
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected too.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void registerReceiverWithFlag(ContextWrapper contextWrapper, BroadcastReceiver receiver, IntentFilter filter, int flag) {
        // From Android 13 the export flag is passed to registerReceiver; older versions call the
        // overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            contextWrapper.registerReceiver(receiver, filter, flag);
        } else {
            contextWrapper.registerReceiver(receiver, filter);
        }
    }

    private void enableStrictMode() {
        Boolean.valueOf(SWEConfigUtil.instance().getConfig("strict_mode"));
    }

    @Override
    protected boolean doDbUpgrade(ISQLiteDatabase db) {
        // The database name is taken from the file path of the database being upgraded, through
        // SettingsDbProvider.
        String dbName = SettingsDbProvider.getDbName(new File(db.getPath()));

        try {
            // Sync tasks queued for this database are cancelled before its schema changes.
            SyncTask.cancelDbTasks(getContext(), dbName);
            Client.upgradeDb(getContext(), db, null);

            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "db upgrade failed: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    // Runs the advertising id lookup in the background and passes the resulting id, or the
    // fallback, to setUpFirebaseAnalitics.
    private class DeviceIdGetter extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // The fallback is returned when the lookup or encoding throws, or when the advertising
            // id is empty.
            String deviceId = "undefinedId";
            try {
                String adsId = getAdverisingId();
                // A non-empty id becomes "A-" plus DevUtil.encodeDeviceId of it, and then the
                // device spec computed from that prefixed value is appended; an empty id skips
                // both steps, so "undefinedId" is kept.
                if (adsId == null || adsId.length() != 0) {
                    adsId = "A-" + DevUtil.encodeDeviceId(adsId);
                    deviceId = adsId + DevUtil.getDeviceSpec(adsId, null);
                }
            } catch (Exception e) {
            }
            return deviceId;
        }

        @Override
        protected void onPostExecute(String deviceId) {
            setUpFirebaseAnalitics(deviceId);
        }

        private String getAdverisingId() {
            AdvertisingIdClient.Info adInfo = null;
            try {
                // AdvertisingIdClient blocks, and Google Play services rejects calls on the main
                // thread, so it runs inside doInBackground.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A failed lookup returns an empty string, which leads to the "undefinedId" fallback
            // in doInBackground.
            return adInfo != null ? adInfo.getId() : "";
        }
    }

    private void setUpFirebaseAnalitics(String deviceId) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setUserProperty("test_property_" + String.valueOf(1), "value_" + String.valueOf(2));
        // The same id is set as both a user property and the analytics user id.
        mFirebaseAnalytics.setUserProperty("device_id", deviceId);
        mFirebaseAnalytics.setUserId(deviceId);

        // When the client name is known, it is stored under three property names; the last of
        // these overwrites the value set a few lines above.
        String lastClient = MainDbProvider.getClientName();
        if (lastClient != null) { // При первой загрузке клиента не знаем
            mFirebaseAnalytics.setUserProperty("client_name", lastClient);
            mFirebaseAnalytics.setUserProperty("campaign", lastClient);
            mFirebaseAnalytics.setUserProperty("test_property_1", lastClient);
        }

        Bundle bundle = new Bundle();
        Calendar cal = Calendar.getInstance();
        // The start time is formatted in the device's default locale and time zone.
        String d = DateFormat.getDateTimeInstance().format(cal.getTime());
        bundle.putString("start_date", d);
        bundle.putString("device_id", deviceId);
        // The same bundle with start time and device id is logged under two event names.
        mFirebaseAnalytics.logEvent("login", bundle);
        mFirebaseAnalytics.logEvent("test_event_1", bundle);
    }

}
