/*
 * Base Android Application that prepares app-wide services before any activity runs, and gives
 * static access to the instance, its context and the main database. The constructor stores the
 * instance. attachBaseContext stores the base context and lets the subclass bootstrap its modules.
 * onCreate then starts logging from preferences, tracks activities, opens the settings store and
 * secure storage, registers notification channels and collects the default service list. It also
 * subscribes module receivers, swaps the default fonts and finally registers the main database
 * factory. The static database helpers open files through MainDbFactory, where the fixed version
 * number used by startDbService decides whether doDbUpgrade is needed.
 */
package com.solroren.sw.corelib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.persistence.db.SQLiteDatabase;
import com.solroren.persistence.db.SQLiteOpenHelper;
import com.solroren.persistence.db.SQLiteOpenHelperFactory;
import com.solroren.sqlite.SQLiteException;
import com.solroren.sw.corelib.broadcast.BroadcastManager;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.utils.SWEConfigUtil;
import com.solroren.sw.logback.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must implement bootstrapModules and doDbUpgrade. They may override
 * prepareServiceBatch, the start/stop hooks and the receiver subscription methods.
 */
public abstract class CoreApplication extends Application
{
    private static final String TAG = CoreApplication.class.getCanonicalName();

    /**
     * Runs from attachBaseContext, before onCreate, so getContext already works here but logging,
     * databases and broadcasts are not yet initialised.
     */
    protected abstract void bootstrapModules(ModuleManager mModuleManager);

    /**
     * Called by upgradeDb with an open database only when its version differs from the expected
     * one; its result becomes upgradeDb's result.
     */
    protected abstract boolean doDbUpgrade(ISQLiteDatabase db);

    
    public static final boolean IS_RELEASE = true;
    
    public static final String REMINDER_NOTIFICATIONS_CHANNEL_ID = "REMINDER_NOTIFICATIONS_CHANNEL_ID";
    public static final String CONTENT_NOTIFICATIONS_CHANNEL_ID = "CONTENT_NOTIFICATIONS_CHANNEL_ID";
    public static final String SYNC_NOTIFICATIONS_CHANNEL_ID = "SYNC_NOTIFICATIONS_CHANNEL_ID";
    public static final String SYNC_ERROR_NOTIFICATIONS_CHANNEL_ID = "SYNC_ERROR_NOTIFICATIONS_CHANNEL_ID";
    public static final String SERVICES_NOTIFICATION_CHANNEL_ID = "SERVICES_NOTIFICATION_CHANNEL_ID";
    public static final String WORK_DAY_NOTIFICATIONS_CHANNEL_ID = "WORK_DAY_NOTIFICATIONS_CHANNEL_ID";
    public static final String INFORMATION_NOTIFICATIONS_CHANNEL_ID = "INFORMATION_NOTIFICATIONS_CHANNEL_ID";
    public static final String PERSONAL_TASK_NOTIFICATIONS_CHANNEL_ID = "PERSONAL_TASK_NOTIFICATIONS_CHANNEL_ID";
    public static final String OTHER_NOTIFICATIONS_CHANNEL_ID = "OTHER_NOTIFICATIONS_CHANNEL_ID";

    /**
     * Shared by the summary and by every notification from getServiceNotification, so
     * cancelServicesNotifications can find them all.
     */
    public static final String SERVICES_NOTIFICATION_GROUP_KEY = "SERVICES_NOTIFICATION_GROUP_KEY";
    /**
     * Id the summary is expected to be posted under; cancelServicesNotifications cancels it by
     * this id with no tag.
     */
    public static final int SERVICES_SUMMARY_NOTIFICATION_ID = 100;
    public static final String TAX_NOTIFICATIONS_CHANNEL_ID = "TAX_NOTIFICATIONS_CHANNEL_ID";

    /**
     * Volatile so that a write by setKilledServiceByTimeout on one thread is seen by
     * restartServices on another.
     */
    private volatile boolean killedServiceByTimeout = false;

    /**
     * Registered in onCreate; currentActivity reads the activity reference it keeps.
     */
    private static final ActivityLifecycle lifecycle = new ActivityLifecycle();

    /**
     * Set in attachBaseContext, so getContext returns null before that and returns the base
     * context rather than the Application afterwards.
     */
    private static Context sContext;
    private static CoreApplication sApplication;
    /**
     * Created in onCreate and filled by prepareServiceBatch, so initializeServices and
     * shutdownServices must not run before onCreate.
     */
    private List<Class<? extends Service>> mCommonServices;

    // Group summary notification
    private Notification mSummaryNotification;

    /**
     * The system builds the Application before attachBaseContext, so getApplication is non-null
     * earlier than getContext.
     */
    public CoreApplication()
    {
        sApplication = this;    // Do not return any Context previous to this assignment
    }

    /**
     * USE ONLY THIS TO GET Context ot any nested class!
     */
    public synchronized static Context getContext()
    {
        return sContext;
    }

    public synchronized static CoreApplication getApplication()
    {
        return sApplication;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);

        // Stored before setupModule so module bootstrapping can already call getContext.
        sContext = base;
        setupModule();
    }

    /**
     * Returns the part of the current process name after the first colon, or an empty string for
     * the main process or when the pid is not listed.
     */
    public static String getProcessName()
    {
        int mPid = android.os.Process.myPid();
        String processSuffix = "";
        ActivityManager manager = (ActivityManager) getContext().getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses())
        {

            if (process.pid != mPid)
                continue;

            String processName = process.processName;
            // indexOf gives -1 when there is no colon, so columnPos is 0 and the suffix stays
            // empty; for "com.example.app:sync" it is 16 and the suffix is "sync".
            int columnPos = processName.indexOf(':') + 1;
            if (columnPos > 0)
                processSuffix = processName.substring(columnPos);
            break;
        }
        return processSuffix;
    }

    public SharedPreferences getAppPreferences()
    {
        return SharedPrefsHlpr.getPreferences();
    }

    /**
     * Returns whatever activity the lifecycle callbacks last stored, which may be null.
     */
    public static Activity currentActivity()
    {
        return ActivityLifecycle.activityRef.get();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Null when the key was never saved; the value is passed to Log.init unchanged.
        String mLoggeConfiguration = getAppPreferences().getString("LOGGING_ENGINE_CONFIGURATION", null);
        Log.init(CoreApplication.getApplication().getApplicationInfo().packageName,
                mLoggeConfiguration);

        registerActivityLifecycleCallbacks(lifecycle);
        Log.w(TAG, "onCreate()");

        //Database -> Access to settings
        SettingsDbProvider.init(this);
        MainDbProvider.setContext(this);
        // Secure storage is loaded before anything that asks it for database passwords, such as
        // startDbService at the end of onCreate.
        SecureStorage.load(this);

        // Channels are registered before the service list is built, so services started later
        // already have their channels.
        registerNotificationChannels();

        //Initialize config util
        SWEConfigUtil.init(this);

        //Initialize broadcasts
        BroadcastManager.init(this);

        //Create services list and subscribe sync receiver
        mCommonServices = new ArrayList<>();
        // Subclasses add the services that initializeServices starts and shutdownServices stops.
        prepareServiceBatch(mCommonServices);
        subscribeSyncReceiver(BroadcastManager.instance());

        // Each name must match a static field declared in Typeface, otherwise the swap is only
        // printed as an exception and that default typeface stays.
        setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Regular.ttf");
        setDefaultFont(this, "SERIF", "fonts/RobotoCondensed-Light.ttf");
        setDefaultFont(this, "SANS_SERIF", "fonts/RobotoCondensed-Regular.ttf");

        //startDbService() inits db.
        startDbService();
    }

    private void setupModule()
    {
        bootstrapModules(ModuleManager.getInstance());
    }

    /**
     * Check either service is running
     *
     * @return true means which is running already
     */
    public static boolean isServiceRunning(Class<?> mClass)
    {
        // Matches both the class name and this process's pid, so the same service running in
        // another process of the app counts as not running.
        ActivityManager manager = (ActivityManager) getContext().getSystemService(ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE))
        {
            if (mClass.getName().equals(service.service.getClassName()) && service.pid == pid)
                return true;
        }
        return false;
    }

    /**
     * Default hook returning no handler; subclasses may override it.
     */
    protected Thread.UncaughtExceptionHandler getHandler()
    {
        return null;
    }

    @Override
    public void onTerminate()
    {
        // Android calls onTerminate only in emulated processes, so this unsubscription does not
        // run on real devices.
        unsubscribeSyncReceiver(BroadcastManager.instance());

        super.onTerminate();
    }

    /**
     * Perform bootstrap subscription to the global sync events
     *
     * @param mBroadcastManager - should be used always as singleton.
     */
    protected void subscribeSyncReceiver(BroadcastManager mBroadcastManager)
    {
        ModuleManager.getInstance().subscrybeReceiver(mBroadcastManager);

    }

    protected void unsubscribeSyncReceiver(BroadcastManager mBroadcastManager)
    {
        ModuleManager.getInstance().unsubscrybeReceiver(mBroadcastManager);

    }

    /**
     * Prepare batch of service that will be started by default
     */
    protected void prepareServiceBatch(List<Class<? extends Service>> mBatch)
    {
        // do nothing
    }

    /**
     * Start common services
     */
    public final void initializeServices()
    {
        // Each service is started in the foreground and must call startForeground within the
        // platform's time limit.
        for (Class<? extends Service> mSrvClass : this.mCommonServices)
            startSrv(mSrvClass);

    }

    /**
     * Stop common services
     */
    public final void shutdownServices()
    {
        for (Class<? extends Service> mSrvClass : this.mCommonServices)
            stopSrv(mSrvClass);

    }

    /**
     * Empty default; restartServices calls this overload, so subclasses override it to restart
     * work.
     */
    public synchronized void startServices(int mMode)
    {
    }

    public synchronized void startServices(int mMode, boolean fromSync)
    {

    }

    /**
     * NotificationChannels
     * Create all channels for work with android 8+
     */
    private void registerNotificationChannels()
    {
        // getSummaryNotificationInstance only builds and caches the summary here; it posts
        // nothing.
        createReminderNotificationsChannel();
        createContentNotificationsChannel();
        createSyncNotificationsChannel();
        createSyncErrorNotificationsChannel();
        createServicesNotificationChannel();
        createInformationNotificationChannel();
        createPesonalTaskNotificationChannel();
        createOtherNotificationChannel();
        getSummaryNotificationInstance();
        createWorkDayNotificationChannel();
    }

    public synchronized void stopServices(int mMode)
    {

    }

    public synchronized void stopServices(int mMode, boolean fromSync)
    {

    }

    /**
     * Acts only after setKilledServiceByTimeout. The flag is cleared before startServices, so a
     * second call without a new timeout does nothing.
     */
    public static void restartServices(int mMode)
    {
        CoreApplication app = getApplication();
        if (app != null && app.killedServiceByTimeout)
        {
            Log.d(TAG, "restartServices() called with: mMode = [" + mMode + "]");
            getApplication().killedServiceByTimeout = false;
            getApplication().startServices(mMode);
        }
    }

    /**
     * Requires the application instance to exist, otherwise getApplication returns null and this
     * throws.
     */
    public static void setKilledServiceByTimeout()
    {
        getApplication().killedServiceByTimeout = true;
    }

    /**
     * Looks up the password under the database name derived from the file, then delegates.
     */
    public static boolean upgradeDb(File dbPath)
    {
        String password = SecureStorage.getDbPassword(SettingsDbProvider.getDbName(dbPath));
        return upgradeDb(dbPath, password);
    }

    public static boolean upgradeDb(File dbPath, String password)
    {
        // The query suffix is appended to the path and passed to openRawDb as is;
        // try-with-resources closes the connection on every return or exception.
        try (MainDbProvider.IConnection connection = getMainDbFactory(Integer.MAX_VALUE).openRawDb(dbPath.getAbsolutePath() + "?rowVersions=0", password))
        {
            Log.d(TAG, "getWritableDatabase: dbPath: " + dbPath);
            ISQLiteDatabase database = connection.getDb();

            // Same constant that startDbService passes, so a file already at that version needs no
            // upgrade.
            if (database.getVersion() == 1008459753)
                return true;

            return getApplication().doDbUpgrade(database);
        }
    }

    /**
     * Takes a short database name, resolves the full path and looks up the password by that short
     * name. Returns true only when the stored version equals the expected one.
     */
    public static boolean checkDbVersion(String dbPath)
    {
        File dbPathFull = SettingsDbProvider.getDbFullPath(dbPath);
        try (MainDbProvider.IConnection connection = getMainDbFactory(Integer.MAX_VALUE).openRawDb(dbPathFull.getAbsolutePath(), SecureStorage.getDbPassword(dbPath)))
        {
            ISQLiteDatabase db = connection.getDb();
            return db.getVersion() == 1008459753;
        }
    }

    /**
     * Makes the file at the resolved path the active main database, with a factory built for
     * Integer.MAX_VALUE.
     */
    public static void connectMainDb(String dbPath)
    {
        File dbPathFull = SettingsDbProvider.getDbFullPath(dbPath);
        MainDbProvider.setActive(dbPathFull, getMainDbFactory(Integer.MAX_VALUE));
    }

    /**
     * A new factory per call; nothing is cached between calls.
     */
    private static MainDbProvider.IOpenHelperFactory getMainDbFactory(int dbVersion)
    {
        return new MainDbFactory(dbVersion);
    }

    /**
     * Opens main databases through connections. Only helpers built by this instance's create, as
     * in openMainDb, get this class's password lookup and the callbacks that refuse to create or
     * migrate a database.
     */
    private static class MainDbFactory extends SQLiteOpenHelperFactory implements MainDbProvider.IOpenHelperFactory
    {
        private int dbVersion;

        private MainDbFactory(int dbVersion)
        {
            this.dbVersion = dbVersion;
        }

        /**
         * Derives the database name from the path and returns its stored password; only whether it
         * is empty is logged, never the value.
         */
        @Override
        protected String getPassword(String dbPath)
        {
            File file = new File(dbPath);
            String dbName = SettingsDbProvider.getDbName(file);
            String password = SecureStorage.getDbPassword(dbName);
            Log.d(TAG, "onConfigure: encrypted: " + !TextUtils.isEmpty(password));
            return password;
        }

        /**
         * With these callbacks a new file (version 0) reaches onCreate, a lower version reaches
         * onUpgrade and a higher one reaches onDowngrade. All three throw, so opening succeeds
         * only when the file already has exactly dbVersion.
         */
        private SQLiteOpenHelper.Callback getCallbacks(int dbVersion)
        {
            return new SQLiteOpenHelper.Callback(dbVersion)
            {
                @Override
                public void onConfigure(SQLiteDatabase db)
                {
                    //Writing ahead logs mode
                    db.execSQL("PRAGMA journal_mode=WAL");
                    //Set concurrency timeout in ms
                    db.execSQL("PRAGMA busy_timeout = 10000");
                    //Turn off constraints checks.
                    db.execSQL("PRAGMA ignore_check_constraints=1");
                }

                @Override
                public void onCreate(SQLiteDatabase sqLiteDatabase)
                {
                    // Reports a missing database instead of creating an empty one at this path.
                    throw new SQLiteException("database " + getDbName(sqLiteDatabase) + " is missing");
                }

                @Override
                public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1)
                {
                    // i is the version found in the file and i1 the expected one; only i goes into
                    // the message.
                    throw new SQLiteException("incorrect database " + getDbName(sqLiteDatabase) + " version " + i);
                }

                @Override
                public void onDowngrade(SQLiteDatabase sqLiteDatabase, int i, int i1)
                {
                    throw new SQLiteException("incorrect database " + getDbName(sqLiteDatabase) + " version " + i);
                }

                // Used only for the error messages above.
                String getDbName(SQLiteDatabase db)
                {
                    File file = new File(db.getPath());
                    return MainDbProvider.getDbName(file);
                }
            };
        }

        /**
         * Ignores the callback it is given and always uses the version fixed in the constructor.
         */
        @Override
        protected SQLiteOpenHelper.Callback getCallbacks(SupportSQLiteOpenHelper.Callback dummyCB)
        {
            return getCallbacks(dbVersion);
        }

        /**
         * getDb asks the helper for a writable database on each call; close closes the helper.
         */
        private MainDbProvider.IConnection createConnection(SQLiteOpenHelper con)
        {
            return new MainDbProvider.IConnection()
            {
                @Override
                public ISQLiteDatabase getDb()
                {
                    return con.getWritableDatabase();
                }

                @Override
                public String getDatabaseName()
                {
                    return con.getDatabaseName();
                }

                @Override
                public boolean isOpened()
                {
                    return con != null;
                }

                @Override
                public void close()
                {
                    con.close();
                }
            };
        }

        /**
         * Builds a plain SQLiteOpenHelperFactory instead of using this instance, so this class's
         * password lookup and throwing callbacks are not applied.
         */
        @Override
        public MainDbProvider.IConnection createDb(String dbPath)
        {
            return createConnection(new SQLiteOpenHelperFactory().create(getApplication(), dbPath));
        }

        /**
         * Uses an anonymous factory that returns the given password. This class's callbacks are
         * not applied, so the version limits above do not act on these connections.
         */
        @Override
        public MainDbProvider.IConnection openRawDb(String dbPath, String password)
        {
            SQLiteOpenHelperFactory factory = new SQLiteOpenHelperFactory()
            {
                @Override
                protected String getPassword(String dbPath)
                {
                    return password;
                }
            };
            return createConnection(factory.create(getApplication(), dbPath));
        }

        /**
         * create is called on this instance, so the getPassword and getCallbacks overrides of this
         * class are the ones in effect.
         */
        @Override
        public MainDbProvider.IConnection openMainDb(String dbPath)
        {
            return createConnection(create(getApplication(), dbPath));
        }

        /**
         * Opens a new connection on every call.
         */
        @Override
        public MainDbProvider.IConnection getMainDb(String dbPath)
        {
            return openMainDb(dbPath);
        }
    }

    /**
     * The factory expects the same fixed version that upgradeDb and checkDbVersion compare
     * against.
     */
    protected void startDbService()
    {
        MainDbProvider.init(getMainDbFactory(1008459753));
    }


    /**
     * Replaces a static default {@link Typeface} field with a font loaded from the assets via reflection.
     */
    private void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName)
    {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try
        {
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            // The receiver is null because the field is static, so every later use of that default
            // typeface gets the loaded font.
            staticField.set(null, regular);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Start specific service w/ {@link Context} which points at {@link CoreApplication}
     */
    private void startSrv(Class<? extends Service> mSrvClass)
    {
        // ContextCompat uses startForegroundService on Android 8 and above and plain startService
        // below it.
        ContextCompat.startForegroundService(this, new Intent(this, mSrvClass));
    }

    /**
     * Stop service which passed in
     */
    private void stopSrv(Class<? extends Service> mSrvClass)
    {
        stopService(new Intent(this, mSrvClass));
    }


    /**
     * Built once and cached; not synchronized. As the group summary for
     * SERVICES_NOTIFICATION_GROUP_KEY, it collapses the notifications from getServiceNotification
     * beneath it.
     */
    public Notification getSummaryNotificationInstance()
    {
        if (mSummaryNotification == null)
        {
            mSummaryNotification = new NotificationCompat.Builder(getApplication(), SERVICES_NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_salesworks_notification)
                    .setColor(getResources().getColor(R.color._color_notification))
                    .setGroup(SERVICES_NOTIFICATION_GROUP_KEY)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setGroupSummary(true)
                    .build();
        }

        return mSummaryNotification;
    }

    /**
     * Removes the summary and every notification of its group (the running services).
     */
    public void cancelServicesNotifications()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only this app's notifications are returned, so only its own service notifications are
        // cancelled.
        for (android.service.notification.StatusBarNotification sbn : notificationManager.getActiveNotifications())
        {
            if (SERVICES_NOTIFICATION_GROUP_KEY.equals(sbn.getNotification().getGroup()))
                notificationManager.cancel(sbn.getTag(), sbn.getId());
        }
        // Cancelled by id even if the group filter above already removed it.
        notificationManager.cancel(SERVICES_SUMMARY_NOTIFICATION_ID);
    }

    /**
     * Creating a channel with an existing id leaves the importance a user may have changed and
     * only updates its name.
     */
    public void createServicesNotificationChannel()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(SERVICES_NOTIFICATION_CHANNEL_ID, getString(R.string.label_services_notification_channel), NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
    }

    public void createInformationNotificationChannel()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reuses the services channel label; the personal task and other channels below do the
        // same.
        NotificationChannel channel = new NotificationChannel(INFORMATION_NOTIFICATIONS_CHANNEL_ID, getString(R.string.label_services_notification_channel), NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
    }
    public void createPesonalTaskNotificationChannel()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(PERSONAL_TASK_NOTIFICATIONS_CHANNEL_ID, getString(R.string.label_services_notification_channel), NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
    }

    public void createOtherNotificationChannel()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(OTHER_NOTIFICATIONS_CHANNEL_ID, getString(R.string.label_services_notification_channel), NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
    }

    public void createReminderNotificationsChannel()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel reminderChannel = new NotificationChannel(REMINDER_NOTIFICATIONS_CHANNEL_ID, getString(R.string.label_reminder_notifications_channel), NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(reminderChannel);
    }

    public void createWorkDayNotificationChannel()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only this channel uses IMPORTANCE_HIGH; every other channel here is low or default.
        NotificationChannel workingHoursChannel = new NotificationChannel(WORK_DAY_NOTIFICATIONS_CHANNEL_ID, getString(R.string.label_settings_working_time), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(workingHoursChannel);
    }

    public void createContentNotificationsChannel()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel otherChannel = new NotificationChannel(CONTENT_NOTIFICATIONS_CHANNEL_ID, getString(R.string.label_other_notifications_channel), NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(otherChannel);
    }

    public void createSyncNotificationsChannel()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel syncChannel = new NotificationChannel(SYNC_NOTIFICATIONS_CHANNEL_ID, getString(R.string.label_sync_notifications_channel), NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(syncChannel);
    }

    public void createSyncErrorNotificationsChannel()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Same label as the sync channel but default importance, so sync errors are shown more
        // prominently than ordinary sync notices.
        NotificationChannel syncChannel = new NotificationChannel(SYNC_ERROR_NOTIFICATIONS_CHANNEL_ID, getString(R.string.label_sync_notifications_channel), NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(syncChannel);
    }

    /**
     * Builds a new notification on each call in the services channel and group, so it appears
     * under the cached summary.
     */
    public Notification getServiceNotification(String contentText)
    {
        return new NotificationCompat.Builder(getApplication(), SERVICES_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_salesworks_notification)
                .setColor(getResources().getColor(R.color._color_notification))
                .setContentTitle(getString(R.string.label_notification_salesworks_is_running))
                .setContentText(contentText)
                .setPriority(Notification.PRIORITY_LOW)
                .setGroup(SERVICES_NOTIFICATION_GROUP_KEY)
                .build();
    }
}
