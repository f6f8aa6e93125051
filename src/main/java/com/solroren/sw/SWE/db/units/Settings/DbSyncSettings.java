/*
 * Holds one row of the lastSync table as public fields, and loads that row from the settings
 * database or writes it back. The constructor takes the database handle. findLast and find then
 * fill the fields from the first row of their query, and save writes every field back with a
 * single replace. getLast and get combine construction and lookup. When no row matches, the fields
 * keep their defaults.
 */
package com.solroren.sw.SWE.db.units.Settings;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import java.util.Date;

import ra.dbengine.ISQLDatabase;

/**
 * Loads and saves the last used sync settings.
 */

public class DbSyncSettings {

    /**
     * Stores epoch milliseconds; findLast sorts on it to pick the newest row.
     */
    static final String FIELD_DLM = "dlm";
    static final String FIELD_NAME = "name";
    static final String FIELD_SYNCPOINT = "syncPoint";
    static final String FIELD_SERVER = "server";

    static final String FIELD_HOST = "host";
    static final String FIELD_SYNC_TYPE = "syncType";
    static final String FIELD_PORT = "port";
    @Deprecated
    static final String FIELD_LOGMODE = "logmode";
    static final String FIELD_ADDRTYPE = "addrType"; // ip or syncPoint
    static final String TABLE_NAME = "lastSync";

    /**
     * Projection for both queries. load reads each of these columns by name, so every column it
     * uses must stay listed here.
     */
    static final String[] FIELDS = {FIELD_NAME,
                                    FIELD_SYNCPOINT,
                                    FIELD_SERVER,
                                    FIELD_HOST,
                                    FIELD_SYNC_TYPE,
                                    FIELD_PORT,
                                    FIELD_LOGMODE,
                                    FIELD_ADDRTYPE,
                                    FIELD_DLM};

    ISQLDatabase db;

    public String dbName = "";
    public String syncPoint = "";
    public String server = "";
    public String host = "";
    /**
     * These defaults stay in place when no row is found, so a port of -1 means nothing was loaded.
     */
    public int port = -1;
    public int syncType = 0;
    @Deprecated
    public int logMode = 0;

    /**
     * Persisted in the addrType column as 1 for true and 0 for false.
     */
    public boolean isSyncPointUsed = false; // true if syncPoint is used, if not uses IPhost&port
    /**
     * Starts as the construction time. save writes it as it stands and does not refresh it.
     */
    public Date dlm = new Date(System.currentTimeMillis());

    public DbSyncSettings() {
        connect();
    }

    public void connect() {
        db = DbEngineProvider.getISQLiteConcreteSettingsDb();
    }

    /**
     * Sorting by dlm descending and reading only the first row yields the most recently dated
     * settings.
     */
    public void findLast() {
        Cursor c = db.query(TABLE_NAME, FIELDS, null, null, null, null,
                FIELD_DLM + " desc");
        load(c);
        c.close();
    }

    public void find(String dbName) {
        // Exact match on name. No sort order is given, so if several rows match, which one load
        // reads is not fixed.
        Cursor c = db.query(TABLE_NAME, FIELDS, FIELD_NAME + "=?", new String[] { dbName }, null, null, null);
        load(c);
        c.close();
    }

    /**
     * Reads at most the first row of the cursor. An empty cursor leaves every field unchanged.
     */
    void load(Cursor c) {
        if (c.moveToNext()) {
            {
                dbName = c.getString(c.getColumnIndex(FIELD_NAME));
                syncPoint = c.getString(c.getColumnIndex(FIELD_SYNCPOINT));
                server = c.getString(c.getColumnIndex(FIELD_SERVER));
                host = c.getString(c.getColumnIndex(FIELD_HOST));
                port = c.getInt(c.getColumnIndex(FIELD_PORT));
                syncType = c.getInt(c.getColumnIndex(FIELD_SYNC_TYPE));
                logMode = c.getInt(c.getColumnIndex(FIELD_LOGMODE));
                // Any nonzero addrType counts as true.
                isSyncPointUsed = c.getInt(c.getColumnIndex(FIELD_ADDRTYPE)) == 0 ? false : true;
                dlm = new Date(c.getLong(c.getColumnIndex(FIELD_DLM)));
            }
        }
    }

    public void save() {
        ContentValues v;
        v = new ContentValues();
        v.put(FIELD_NAME, dbName);
        v.put(FIELD_SYNCPOINT, syncPoint);
        v.put(FIELD_SERVER, server);
        v.put(FIELD_HOST, host);
        v.put(FIELD_PORT, port);
        v.put(FIELD_SYNC_TYPE, syncType);
        v.put(FIELD_LOGMODE, logMode);
        v.put(FIELD_ADDRTYPE, isSyncPointUsed ? 1 : 0);
        v.put(FIELD_DLM, dlm.getTime());
        // Writes all nine columns in one replace call. dlm goes in as epoch milliseconds, the same
        // form load turns back into a Date.
        db.replace(TABLE_NAME, null, v);
    }

    /**
     * Returns defaults when the table is empty, because load then sets nothing.
     */
    public static DbSyncSettings getLast() {
        DbSyncSettings ds = new DbSyncSettings();
        ds.findLast();
        return ds;
    }

    public static DbSyncSettings get(String dbName) {
        DbSyncSettings ds = new DbSyncSettings();
        ds.find(dbName);
        return ds;
    }

    /**
     * Only drops the handle. A later find, findLast or save throws NullPointerException until
     * connect runs again.
     */
    public void close() {
        db = null;
    }

}
