/*
 * Keeps one process-wide connection to the main database, and routes the query, execute and
 * transaction helpers through getDb(), which reopens the active database when it is not open.
 * setActive switches the connection by absolute path, fires Notifier connect and disconnect
 * events, and records a "was opened" flag in default shared preferences when a Context has been
 * set. Connections come from the IOpenHelperFactory passed to init, so init must run before
 * setActive(File), openActiveDb and the other factory-backed helpers. The client name is read from
 * the database, with a fallback to the preference cached by setClientName.
 */
package com.solroren.dbProviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.preference.PreferenceManager;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.logback.Log;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainDbProvider {

    private static final String TAG = MainDbProvider.class.getSimpleName();

    public static final String DB_WAS_OPENED = "DB_WAS_OPENED";
    public static final String DB_CLIENT_NAME = "DB_CLIENT_NAME";

    /**
     * The single shared connection, null while nothing is open. It is written only inside
     * synchronized methods, and volatile lets readers outside them, such as openNewConnection, see
     * the latest value.
     */
    private static volatile IConnection activeCon;
    /**
     * Stays null until setContext is called; while it is null, the preference helpers write
     * nothing and read only their defaults.
     */
    private static Context context;
    private static IOpenHelperFactory factory;

    /**
     * The current connection is closed before the factory is swapped, so no connection made by the
     * previous factory stays active.
     */
    public static synchronized void init(IOpenHelperFactory openHelperFactory) {
        closeActiveDb();
        factory = openHelperFactory;
    }

    public static synchronized void setContext(Context context) {
        MainDbProvider.context = context;
    }

    public static synchronized void setActive(File dbFile) {
        setActive(dbFile, factory);
    }

    /**
     * Activating the path that is already open does nothing, while a different path closes the
     * current connection first. The comparison uses the absolute path, so the same file reached by
     * a relative path still matches.
     */
    public static synchronized void setActive(File dbFile, IOpenHelperFactory openHelperFactory) {
        if (activeCon != null) {
            if (activeCon.getDatabaseName().equals(dbFile.getAbsolutePath())) {
                return;
            } else {
                closeActiveDb();
            }
        }
        activeCon = openHelperFactory.getMainDb(dbFile.getAbsolutePath());
        // The mainDbConnected listeners and DbLogHelper calls below therefore run against an
        // already opened database.
        activeCon.getDb(); // open immediately
        Notifier.mainDbConnected.fireEvent();

        DbLogHelper.createTableLog();

        setDbWasOpened(true);
        DbLogHelper.addLog(TAG, "setActive");
    }

    public static synchronized void closeActiveDb() {
        if (activeCon != null) {
            // The stack trace of a fresh Exception records which caller closed the database.
            DbLogHelper.addLog(TAG, "closeActiveDb", Log.getStackTraceString(new Exception()));
            // The disconnecting event fires before close, so listeners still have a usable
            // connection when it runs.
            Notifier.mainDbDisconnecting.fireEvent();
            activeCon.close();
            activeCon = null;
            setDbWasOpened(false);
        }
    }

    /**
     * commit writes synchronously, and nothing is stored while context or the preferences are
     * null.
     */
    public static void setDbWasOpened(boolean dbWasOpened) {
        if (context != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPref != null) {
                SharedPreferences.Editor ed = sharedPref.edit();
                if (ed != null) {
                    ed.putBoolean(DB_WAS_OPENED, dbWasOpened);
                    ed.commit();
                }
            }
        }
    }

    /**
     * A name is cached only while the database is open, because getClientNameFromMainDB returns
     * null otherwise. An open database whose query yields null caches "Default".
     */
    public static void setClientName() {
        String clientName = getClientNameFromMainDB();
        if (clientName != null) {
            if (context != null) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                if (sharedPref != null) {
                    SharedPreferences.Editor ed = sharedPref.edit();
                    if (ed != null) {
                        ed.putString(DB_CLIENT_NAME, clientName);
                        ed.commit();
                    }
                }
            }
        }
    }

    // [0] - stored "was opened" flag, [1] - preferences unavailable, [2] - context is null
    private static Boolean[] getDbWasOpened() {
        // For example, a null context gives {false, false, true}, and a set context with null
        // preferences gives {false, true, false}.
        Boolean[] rs = { false, false, context == null };
        boolean dbWasOpened = false;
        if (context != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPref != null) {
                dbWasOpened = sharedPref.getBoolean(DB_WAS_OPENED, dbWasOpened);
            } else {
                rs[1] = true;
            }
        }
        rs[0] = dbWasOpened;
        return rs;
    }

    /**
     * Fallback order: the database value, or "Default" when the database is open; otherwise the
     * cached preference; otherwise "Unknown".
     */
    public static String getClientName() {
        String clientName = getClientNameFromMainDB();
        if (clientName == null) {
            if (context != null) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                if (sharedPref != null) {
                    clientName = sharedPref.getString(DB_CLIENT_NAME, null);
                }
            }
        }
        if (clientName == null) {
            clientName = "Unknown";
        }
        return clientName;
    }

    private static String getClientNameFromMainDB() {
        String clientName = null;
        if (isOpened()) {
            clientName = queryForString("SELECT ClientName FROM tblUseGoogleAnalytics");
            if (clientName == null) {
                clientName = "Default";
            }
        }
        return clientName;
    }

    /**
     * The debug line is logged on each call that finds no open connection; the return expression
     * repeats the same test.
     */
    public static synchronized boolean isOpened() {
        if (activeCon == null || !activeCon.isOpened()) {
            Log.d(TAG, "Db is not opened");
        }
        return activeCon != null && activeCon.isOpened();
    }

    /**
     * While a connection exists, the name is the open file's name without its extension, for
     * example "main.db" gives "main". Otherwise it is the active name from SettingsDb.
     */
    public static synchronized String getActiveDbName() {
        if (activeCon != null) {
            return getDbName(new File(activeCon.getDb().getPath()));
        } else {
            return SettingsDb.getDbList().getActiveName();
        }
    }

    /**
     * Any exception is printed and turned into false rather than rethrown.
     */
    public static boolean validateSql(String sql) {
        try {
            getDb().validateSql(sql, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * moveToFirst is true only when at least one row exists; try-with-resources closes the cursor
     * on either path.
     */
    public static boolean hasRows(String sqlSelect, Object... bindArgs) {
        try (Cursor result = query(sqlSelect, bindArgs)) {
            return result.moveToFirst();
        }
    }

    public static int rowCount(String sqlSelect, Object... bindArgs) {
        try (Cursor result = query(sqlSelect, bindArgs)) {
            return result.getCount();
        }
    }

    public static void execBlock(String... statements) {
        ISQLiteDatabase db = getDb();
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }

    public static void execBatch(String sql) throws SQLException {
        getDb().execBatch(sql);
    }

    public static int execSQL(String sql, Object... bindArgs) throws SQLException {
        return getDb().execute(sql, bindArgs);
    }

    /**
     * Runs the queries in order and stops at the first one that yields a row. With an empty main
     * query and fallbacks [A, B], a non-empty A is returned and B never runs. If every query is
     * empty, the last cursor is returned empty. The caller owns and must close the returned
     * cursor.
     */
    public static Cursor queryFindFirstResult(String query, String... fallbackQueries) {
        int i = 0;
        Cursor c = query(query);
        try {
            while (!c.moveToFirst() && i < fallbackQueries.length) {
                c.close();
                query = fallbackQueries[i];
                c = query(query);
                i++;
            }
            return c;
        } catch (Exception e) {
            // The cursor currently held is closed before the exception is rethrown.
            if (c != null) c.close();
            throw e;
        }
    }

    public static Cursor query(String query, Object... bindArgs) {
        return getDb().query(query, bindArgs);
    }

    /**
     * The mapper is called once per row with the cursor on that row. The cursor is closed before
     * returning, so the mapper must copy values rather than keep the cursor.
     */
    public static <T> List<T> queryForList(ResultSet.Function<Cursor, T> mapper,
                    String query, Object... bindArgs) {
        List<T> list = new ArrayList<>();
        try (Cursor c = getDb().query(query, bindArgs)) {
            while (c.moveToNext()) {
                list.add(mapper.apply(c));
            }
        }
        return list;
    }

    /**
     * Only the first row is mapped; null is returned when there are no rows.
     */
    public static <T> T queryFor(ResultSet.Function<Cursor, T> mapper,
                                 String query, Object... bindArgs) {
        try (Cursor c = getDb().query(query, bindArgs)) {
            return c.moveToNext() ? mapper.apply(c) : null;
        }
    }

    public static long queryForLong(String query, Object... bindArgs) {
        return getDb().queryForLong(query, bindArgs);
    }

    /**
     * Reads column 0 of the first row, and returns defValue when there are no rows.
     */
    public static long queryForLong(long defValue, String query, Object... bindArgs) {
        try (Cursor c = query(query, bindArgs)) {
            return c.moveToFirst() ? c.getLong(0) : defValue;
        }
    }

    /**
     * The cast keeps the low 32 bits, so 4294967297 becomes 1.
     */
    public static int queryForInt(String query, Object... bindArgs) {
        return (int) getDb().queryForLong(query, bindArgs);
    }

    public static int queryForInt(int defValue, String query, Object... bindArgs) {
        return (int) queryForLong(defValue, query, bindArgs);
    }

    /**
     * The cast keeps the low 16 bits, so 65537 becomes 1.
     */
    public static short queryForShort(String query, Object... bindArgs) {
        return (short) getDb().queryForLong(query, bindArgs);
    }

    public static String queryForString(String query, Object... bindArgs) {
        return getDb().queryForString(query, bindArgs);
    }

    public static double queryForDouble(String query, Object... bindArgs) {
        return getDb().queryForDouble(query, bindArgs);
    }

    /**
     * With no rows, defValue is unboxed to double, so it must not be null in that case.
     */
    public static double queryForDouble(Double defValue, String query, Object... bindArgs) {
        try (Cursor c = query(query, bindArgs)) {
            if (c.moveToFirst()) {
                return c.getDouble(0);
            } else {
                return defValue;
            }
        }
    }

    public static byte[] queryForBlob(String query, Object... bindArgs) {
        return getDb().queryForBlob(query, bindArgs);
    }

    /**
     * setTransactionSuccessful is reached only when every command ran without throwing, and
     * endTransaction runs in both cases.
     */
    public static void runInTransaction(String... commands) {
        ISQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            for (String sql : commands) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void runInTransaction(Runnable body) {
        getDb().beginTransaction();
        try {
            body.run();
            getDb().setTransactionSuccessful();
        } finally {
            getDb().endTransaction();
        }
    }

    /**
     * Any exception from body propagates after endTransaction. The result is returned only after
     * the transaction has ended.
     */
    public static <T> T runInTransaction(ResultSet.Callable<T> body) {
        T result;
        getDb().beginTransaction();
        try {
            result = body.call();
            getDb().setTransactionSuccessful();
        } finally {
            getDb().endTransaction();
        }
        return result;
    }

    /**
     * These three calls must be paired by the caller in the order begin, setTransactionSuccessful,
     * then endTransaction in a finally block.
     */
    public static void beginTransaction() {
        getDb().beginTransaction();
    }

    public static void endTransaction() {
        getDb().endTransaction();
    }

    public static void setTransactionSuccessful() {
        getDb().setTransactionSuccessful();
    }

    /**
     * Matching ignores case and returns the first hit, so {"Id","Name"} with "name" gives 1. A
     * missing name throws instead of returning -1.
     */
    public static int getColumnIndex(String[] columnNames, String columnName)
    {
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        throw new RuntimeException("Can't find column with name "+ columnName); }

    public static boolean inTransaction() {
        return getDb().inTransaction();
    }

    /**
     * When the connection is closed, the active database is reopened whatever the stored flag
     * says. A false flag also logs a DatabaseClosedException trace that shows whether context or
     * the preferences were null.
     */
    public static synchronized ISQLiteDatabase getDb() {
        if (!isOpened()) {
            Boolean[] rs = getDbWasOpened();
            if (rs[0]) {
                openActiveDb();
            } else {
                openActiveDb();
                DbLogHelper.addLog(TAG, "getDb", Log.getStackTraceString(new DatabaseClosedException(
                        "getWritableDatabase: getDb() dbWasOpenedState=false, context is null="
                                + rs[2]
                                + ", sharedPref is null="
                                + rs[1])));
            }
        }
        return activeCon.getDb();
    }

    public static IConnection createDb(String dbFullPath) {
        return factory.createDb(dbFullPath);
    }

    /**
     * Resolves the active name to a full path through SettingsDbProvider and activates it with the
     * factory set by init.
     */
    public static void openActiveDb() {
        setActive(SettingsDbProvider.getDbFullPath(getActiveDbName()));
    }

    public static IConnection openRawDb(String dbFullPath, String key) {
        return factory.openRawDb(dbFullPath, key);
    }

    /**
     * Opens a second connection to the currently open file. It is not stored in activeCon, so the
     * caller must close it.
     */
    public static IConnection openNewConnection() {
        if (!isOpened()) {
            throw new DatabaseClosedException();
        }
        return factory.openMainDb(activeCon.getDb().getPath());
    }

    public static IConnection openMainDb(String dbFullPath) {
        return factory.openMainDb(dbFullPath);
    }

    /**
     * Strips everything from the last dot, so "a.b.db" gives "a.b". A name with no dot makes
     * lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    public static String getDbName(File dbFullPath) {
        String filename = dbFullPath.getName();
        return filename.substring(0, filename.lastIndexOf('.'));
    }

    /**
     * A connection wrapper whose close is redeclared without IOException, so try-with-resources
     * and callers need no checked handling.
     */
    public interface IConnection extends Closeable {

        ISQLiteDatabase getDb();

        boolean isOpened();

        String getDatabaseName();

        @Override
        void close();
    }

    /**
     * setActive uses getMainDb for the shared connection, while openMainDb serves
     * openNewConnection and the direct openMainDb helper.
     */
    public interface IOpenHelperFactory {

        IConnection getMainDb(String dbFullPath);

        IConnection createDb(String dbFullPath);

        IConnection openRawDb(String dbFullPath, String key);

        IConnection openMainDb(String dbFullPath);
    }
}
