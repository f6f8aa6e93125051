/*
 * Holds the app's single main DataSource in static fields and builds it from a factory set through
 * configMainProvider. configureDbManager must also run first, because connecting asks the
 * DbManager for the active database path. connect() and a first getMainConnection() both create
 * the DataSource and run connectMain. disconnectMain closes the active MainDbProvider database and
 * clears the connection and its cached config. The static initializer fixes which provider classes
 * the library uses. onCreate and onDestroy are the XBinder lifecycle callbacks.
 */
package com.solroren.sw.corelib.db;

import android.app.Service;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.db.binders.XBinder;

import ra.db.DbEngineSource;
import ra.db.android.AndroidSQLIteDbProvider;
import ra.db.ra.RaSQLiteDbProvider;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;
import ra.dbengine.interfaces.DbEngine;
import ra.dbengine.interfaces.DbProvider;
import ra.dbengine.interfaces.QProcessorProvider;
import ra.dbengine.processors.QAndroidSQLiteProcessorProvider;
import ra.dbengine.processors.QRaSQLiteProcessorProvider;

public class DbDispatcher extends XBinder {

    private static final String TAG = DbDispatcher.class.getCanonicalName();
    /**
     * Read only by the static initializer, so changing it after class loading does not change the
     * provider classes.
     */
    private static int sPlatform = 0;

    private static final int SQLITE_RA = 0;
    private static final int SQLITE_ANDROID = 1;

    private static Class<? extends DbProvider<?>> sDbProviderClass;
    private static Class<? extends QProcessorProvider> sQProcessorProviderClass;

    static {
        // With sPlatform 0 the RA classes are chosen. The default label falls through into
        // SQLITE_ANDROID, so any value other than 0 selects the Android classes.
        switch (sPlatform) {
            case SQLITE_RA:
                sDbProviderClass = RaSQLiteDbProvider.class;
                sQProcessorProviderClass = QRaSQLiteProcessorProvider.class;
                break;
            default:
            case SQLITE_ANDROID:
                sDbProviderClass = AndroidSQLIteDbProvider.class;
                sQProcessorProviderClass = QAndroidSQLiteProcessorProvider.class;
                break;
        }
    }

    public static Class<? extends DbProvider<?>> getDbProvider() {
        return sDbProviderClass;
    }

    public static Class<? extends QProcessorProvider> getProcessorProvider() {
        return sQProcessorProviderClass;
    }

    /**
     * Null means no main connection; isLocked reports exactly this.
     */
    private static DataSource sMainConnection = null;

    private static DbEngineConfigFactory sMainFactory;
    private static DbEngineConfig sMainConnConfig;
    private static DbManager sDbManager;

    @Override
    public void onCreate(Service service) {

    }

    /**
     * When a connection exists, disconnectMain also clears the cached config, so the next
     * connect() asks the new factory for one.
     */
    public static synchronized void configMainProvider(DbEngineConfigFactory factory) {
        disconnectMain();
        sMainFactory = factory;
    }

    public static synchronized void configureDbManager(DbManager dbManager) {
        sDbManager = dbManager;
    }

    /**
     * Builds a new DataSource on every call, reusing the cached config when present. The previous
     * connection is closed first only when its database file exists.
     */
    public static synchronized void connect() throws DbIncorrectVersionException, DbOpenErrorException {
        if (sMainConnection != null && sMainConnection.isConnected()) {
            disconnectMain();
        }
        if (sMainConnConfig == null) {
            sMainConnConfig = sMainFactory.getConfig();
        }
        sMainConnection = createDataSource(sMainFactory, sMainConnConfig);
        connectMain();
    }

    public static synchronized void disconnect() {
        disconnectMain();
    }

    /**
     * Order is: hooks, connect, busy timeout, then mark the main provider active for the
     * DbManager's database. getDbManager() throws if configureDbManager was never called.
     * On a version or open failure sMainConnection is cleared before the exception is rethrown.
     */
    private static void connectMain() throws DbIncorrectVersionException, DbOpenErrorException {
        try {
            sMainConnConfig.onBeforeConnect();
            // Logs only whether a database key is set, never the key.
            Log.d(TAG, "connectMain: encrypted: " + (!TextUtils.isEmpty(sMainConnConfig.getDatabaseKey())));
            sMainConnection.connect();
            // wait up to 30 s for a locked database instead of failing at once
            sMainConnection.execQuery("PRAGMA busy_timeout = 30000");
            sMainConnConfig.onAfterConnect();
            MainDbProvider.setActive(SettingsDbProvider
                    .getDbFullPath(DbDispatcher.getDbManager().getActiveDb()));
        } catch (DbIncorrectVersionException | DbOpenErrorException e) {
            sMainConnection = null;
            throw e;
        }
    }

    /**
     * When createDataSource fell back to new DataSource(sMainConnConfig), DataSource.connect and
     * disconnect invoke the same config hooks again. In that case each hook runs twice per connect
     * or disconnect.
     */
    private static void disconnectMain() {
        MainDbProvider.closeActiveDb();

        if (sMainConnection != null) {
            // The disconnect hooks and call are skipped when the database file is gone, but the
            // fields below are still cleared.
            if (sMainConnection.isConnected()) {
                sMainConnConfig.onBeforeDisconnect();
                sMainConnection.disconnect();
                sMainConnConfig.onAfterDisconnect();
            }

            sMainConnConfig = null;
            sMainConnection = null;
        }
    }

    /**
     * A DataSource from the factory wins; the base factory returns null, so the default is a
     * DataSource over dbConfig.
     */
    private static DataSource createDataSource(DbEngineConfigFactory factory,
                                               DbEngineConfig dbConfig) {
        DataSource dataSource = factory.getDataSource();
        return dataSource == null ? new DataSource(dbConfig) : dataSource;
    }


    /**
     * Not synchronized, and it calls no sMainConnConfig hooks itself. It also keeps the cached
     * config, so a later getMainConnection reuses it.
     */
    @Override
    public void onDestroy() {
        MainDbProvider.closeActiveDb();
        if (sMainConnection != null) {
            sMainConnection.disconnect();
            sMainConnection = null;
        }
    }

    /**
     * Connects lazily on first use and otherwise returns the existing object without checking
     * isConnected. Checked failures become unchecked: a version mismatch becomes a
     * RuntimeException carrying only the message, and an open error becomes a DbOpenException.
     */
    public synchronized static DataSource getMainConnection() {
        try {
            if (sMainConnConfig == null) {
                sMainConnConfig = sMainFactory.getConfig();
            }
            if (sMainConnection == null) {
                sMainConnection = createDataSource(sMainFactory, sMainConnConfig);
                connectMain();
            }
        } catch (DbIncorrectVersionException e) {
            throw new RuntimeException(e.getMessage());
        } catch (DbOpenErrorException e) {
            throw new DbOpenException(e.getMessage());
        }

        return sMainConnection;
    }

    /**
     * With forceConnect false it never connects and may return null.
     */
    public synchronized static DataSource getMainConnection(boolean forceConnect) {
        return forceConnect
                ? getMainConnection()
                : sMainConnection;
    }

    /**
     * Throws instead of returning null, so every connectMain fails with IllegalStateException
     * until configureDbManager has run.
     */
    public static DbManager getDbManager() {
        if (sDbManager == null) {
            throw new IllegalStateException("Db manager is null, you should setup it.");
        }
        return sDbManager;
    }

    public static DbEngine createDbEngine(DbEngineConfig dbConfig) {
        return DbEngineSource.getDbEngine(dbConfig);
    }

    public static boolean isLocked() {
        return sMainConnection == null;
    }

    /**
     * Delegates to DataSource.isConnected, so it reflects whether the database file exists.
     */
    public static boolean isConnected() {
        boolean isConnected = false;
        if (sMainConnection != null) {
            isConnected = sMainConnection.isConnected();
        }
        return isConnected;
    }
}
