/*
 * Wraps one DbEngine and forwards calls to it, with every public method synchronized on this
 * object. connect() builds the engine through DbDispatcher.createDbEngine only when none exists,
 * then runs the config's before and after hooks around dbConnect. disconnect() runs the disconnect
 * hooks and drops the engine, so the next connect() builds a fresh one. Most forwarding methods
 * first call dispatchConnection to fail early when connect() has not run. The helper methods add
 * transactions, raw SQL and select shortcuts on top of the engine's QProcessor.
 */
package com.solroren.sw.corelib.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.UUID;

import ra.dbengine.CursorOrder;
import ra.dbengine.QProcessor;
import ra.dbengine.SqlCommand;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;
import ra.dbengine.interfaces.ChangeListener;
import ra.dbengine.interfaces.DbDisconnectingListener;
import ra.dbengine.interfaces.DbEngine;
import ra.dbengine.interfaces.SqlCommandSource;

public class DataSource implements DbEngine {

    /**
     * Null before connect() and after disconnect(); reads and writes happen under this object's
     * monitor.
     */
    private DbEngine mConnection;
    /**
     * Supplies the database path used by isConnected and the four lifecycle hooks called by
     * connect and disconnect.
     */
    private DbEngineConfig mConfig;

    public DataSource(DbEngineConfig config) {
        mConfig = config;
    }

    @Override
    public synchronized Cursor createCursor(CursorOrder cursorOrder) {
        dispatchConnection();
        return mConnection.createCursor(cursorOrder);
    }

    @Override
    public synchronized Cursor openCursor(CursorOrder cursorOrder) {
        dispatchConnection();
        return mConnection.openCursor(cursorOrder);
    }

    @Override
    public synchronized Cursor openCursor(CursorOrder cursorOrder, String lockTag) {
        dispatchConnection();
        return mConnection.openCursor(cursorOrder, lockTag);
    }

    @Override
    public synchronized void lockCursor(UUID queryHash, String lockTag) {
        dispatchConnection();
        mConnection.lockCursor(queryHash, lockTag);
    }

    @Override
    public synchronized Cursor openCursorA(CursorOrder cursorOrder) {
        dispatchConnection();
        return mConnection.openCursorA(cursorOrder);
    }

    @Override
    public synchronized Cursor openCursorA(CursorOrder cursorOrder, String lockTag) {
        // Unlike the one-argument overload this has no dispatchConnection guard, so connect() must
        // have run first.
        return mConnection.openCursorA(cursorOrder, lockTag);
    }

    /**
     * Same call as createCursor under another name.
     */
    public synchronized Cursor create(CursorOrder cursorOrder) {
        dispatchConnection();
        return mConnection.createCursor(cursorOrder);
    }

    @Override
    public synchronized void changeCursor(CursorOrder cursorOrder) {
        dispatchConnection();
        mConnection.changeCursor(cursorOrder);
    }

    @Override
    public synchronized void changeCursorA(CursorOrder cursorOrder) {
        dispatchConnection();
        mConnection.changeCursorA(cursorOrder);
    }

    /**
     * Passes null as the bind array, for queries with no parameters.
     */
    public synchronized void execBind(String query) {
        dispatchConnection();
        mConnection.execBind(query, null);
    }

    @Override
    public synchronized void execBind(String query, Object... bind) {
        dispatchConnection();
        mConnection.execBind(query, bind);
    }

    @Override
    public synchronized void execBind(SqlCommandSource sql, Object... bind) {
        dispatchConnection();
        mConnection.execBind(sql, bind);
    }

    /**
     * requeryA and requery are aliases for changeCursorA and changeCursor.
     */
    public synchronized void requeryA(CursorOrder cursorOrder) {
        dispatchConnection();
        mConnection.changeCursorA(cursorOrder);
    }

    public synchronized void requery(CursorOrder cursorOrder) {
        dispatchConnection();
        mConnection.changeCursor(cursorOrder);
    }

    @Override
    public synchronized void execute(SqlCommandSource sql) {
        dispatchConnection();
        mConnection.execute(sql);
    }

    @Override
    public synchronized void executeBlock(SqlCommandSource sql) {
        dispatchConnection();
        mConnection.executeBlock(sql);
    }

    @Override
    public synchronized QProcessor getProcessor() {
        dispatchConnection();
        return mConnection.getProcessor();
    }

    /**
     * Goes straight to the engine: no guard, no config hooks, and mConnection stays set;
     * disconnect() does all three.
     */
    @Override
    public synchronized void dbDisconnect() {
        mConnection.dbDisconnect();
    }

    /**
     * Reconnects the existing engine only; it does not create one or run hooks as connect() does.
     */
    @Override
    public synchronized void dbConnect() throws DbIncorrectVersionException, DbOpenErrorException {
        mConnection.dbConnect();
    }


    /**
     * The listener and notify methods below skip the guard, so they need an engine from connect().
     */
    @Override
    public synchronized void registerCursorDataChangeListener(CursorOrder cursorOrder, ChangeListener listener) {
        mConnection.registerCursorDataChangeListener(cursorOrder, listener);
    }

    @Override
    public synchronized void unRegisterCursorDataChangeListener(CursorOrder cursorOrder, ChangeListener listener) {
        mConnection.unRegisterCursorDataChangeListener(cursorOrder, listener);
    }

    @Override
    public synchronized void registerTagChangeListener(String[] groups, ChangeListener listener) {
        mConnection.registerTagChangeListener(groups, listener);
    }

    @Override
    public synchronized void unRegisterTagChangeListener(String[] groups, ChangeListener listener) {
        mConnection.unRegisterTagChangeListener(groups, listener);
    }

    @Override
    public synchronized void registerDbDisconnectingListener(DbDisconnectingListener listener) {
        mConnection.registerDbDisconnectingListener(listener);
    }

    @Override
    public synchronized void unRegisterDbDisconnectingListener(DbDisconnectingListener listener) {
        mConnection.unRegisterDbDisconnectingListener(listener);
    }

    @Override
    public synchronized void notifyEventPropeller(String[] groups) {
        mConnection.notifyEventPropeller(groups);
    }

    // Helpers Methods:

    public synchronized void executeBind(String query, Object... bind) {
        dispatchConnection();
        mConnection.execBind(query, bind);
    }

    /**
     * The transaction helpers go through the engine's QProcessor rather than the DbEngine
     * interface.
     */
    public synchronized void beginTransaction() {
        dispatchConnection();
        mConnection.getProcessor().beginTransaction();
    }

    public synchronized void endTransaction() {
        dispatchConnection();
        mConnection.getProcessor().endTransaction();
    }

    public synchronized void setTransactionSuccessful() {
        dispatchConnection();
        mConnection.getProcessor().setTransactionSuccessful();
    }

    public synchronized boolean inTransaction() {
        dispatchConnection();
        return mConnection.getProcessor().inTransaction();
    }

    /**
     * With one argument Java picks this overload over the varargs one. For example, select("SELECT
     * 1") opens an engine cursor via openCursor, while select("... WHERE id = ?", "5") runs
     * rawQuery on the concrete database.
     */
    public synchronized Cursor select(String sql) {
        dispatchConnection();
        // openCursor takes this object's monitor again; Java monitors are reentrant, so the nested
        // call does not block.
        return openCursor(new CursorOrder(new SqlCommand(sql)));
    }

    public synchronized Cursor select(String sql, String... selectionArgs) {
        dispatchConnection();
        return mConnection.getProcessor().getISQLiteConcreteDb().rawQuery(sql, selectionArgs);
    }

    public synchronized void execQuery(String sql) {
        dispatchConnection();
        mConnection.execute(new SqlCommand(sql));
    }

    /**
     * Returns the long produced by the concrete database's execSQL.
     */
    public synchronized long execQuery(String sql, String... selectionArgs) {
        dispatchConnection();
        return mConnection.getProcessor().getISQLiteConcreteDb().execSQL(sql, selectionArgs);
    }

    @Override
    public synchronized long replace(String table, String nullColumnHack, ContentValues initialValues) {
        // replace, insert, update and replaceOrThrow have no guard and need connect() to have run.
        return mConnection.replace(table, nullColumnHack, initialValues);
    }

    @Override
    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        dispatchConnection();
        return mConnection.delete(table, whereClause, whereArgs);
    }

    @Override
    public synchronized long insert(String table, String nullColumnHack, ContentValues initialValues) {
        return mConnection.insert(table, nullColumnHack, initialValues);
    }

    @Override
    public synchronized int update(String table, ContentValues values, String whereClause, String... args) {
        return mConnection.update(table, values, whereClause, args);
    }

    public synchronized long replaceOrThrow(String table, String nullColumnHack, ContentValues initialValues) {
        return mConnection.getProcessor().getISQLiteConcreteDb().replaceOrThrow(table, nullColumnHack, initialValues);
    }

    /**
     * Builds the engine only on the first call or after disconnect(). If dbConnect throws,
     * onAfterConnect is skipped and mConnection stays set.
     */
    public synchronized void connect() throws DbIncorrectVersionException, DbOpenErrorException {
        if (mConnection == null) {
            mConnection = DbDispatcher.createDbEngine(mConfig);
        }
        mConfig.onBeforeConnect();
        mConnection.dbConnect();
        mConfig.onAfterConnect();
    }

    /**
     * No-op when no engine exists; clearing mConnection makes the next connect() create a new
     * engine.
     */
    public synchronized void disconnect() {
        if (mConnection != null) {
            mConfig.onBeforeDisconnect();
            mConnection.dbDisconnect();
            mConfig.onAfterDisconnect();
            mConnection = null;
        }
    }

    /**
     * Reports whether the configured database file exists on disk, not whether an engine is open.
     * It is true even before connect() when the file is present, and false when the config or its
     * name is null.
     */
    public synchronized boolean isConnected() {
        boolean isConnected = false;
        if (mConfig != null) {
            String dbPath = mConfig.getDbName();
            if (dbPath != null && isFileEnabled(dbPath)) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    private boolean isFileEnabled(String dbName) {
        File dbFile = new File(dbName);

        return dbFile.exists();
    }

    /**
     * Throws IllegalStateException when no engine exists, so guarded calls fail with a clear
     * message instead of a NullPointerException.
     */
    private void dispatchConnection() {
        if (mConnection == null) {
            throw new IllegalStateException("Connection is not established");
        }
    }

    /**
     * Null when not connected.
     */
    public synchronized DbEngine getEngine() {
        return mConnection;
    }
}
