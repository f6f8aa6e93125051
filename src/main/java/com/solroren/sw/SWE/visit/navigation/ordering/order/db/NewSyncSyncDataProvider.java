/*
 * Implements the sync data provider on a database handle given at construction, forwarding each
 * query, statement, replace and transaction call straight to that handle.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.content.ContentValues;
import android.database.Cursor;

import ra.dbengine.ISQLDatabase;

public class NewSyncSyncDataProvider extends SyncDataProvider {

    private final ISQLDatabase mDb;

    public NewSyncSyncDataProvider(ISQLDatabase db) {
        mDb = db;
    }

    @Override
    public boolean isConnected() {
        // Returns false when no handle was passed in or the handle is closed; every other method
        // uses the handle directly, so callers check this first.
        return mDb != null && mDb.isOpen();
    }

    @Override
    public void beginTransaction() {
        mDb.beginTransaction();
    }

    @Override
    public Cursor open(String sqlCmd) {
        return mDb.rawQuery(sqlCmd, null);
    }

    @Override
    public void execute(String sqlCmd) {
        mDb.execSQL(sqlCmd);
    }

    @Override
    public void executeBlock(String[] sqlCmd) {
        // Statements run one at a time in array order, and no transaction is opened here, so if
        // one throws, the ones after it are not run and earlier ones are not undone unless the
        // caller wrapped the block in beginTransaction and endTransaction.
        for (String cmd : sqlCmd) {
            mDb.execSQL(cmd);
        }
    }

    @Override
    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return mDb.replace(table, nullColumnHack, initialValues);
    }

    @Override
    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        mDb.endTransaction();
    }
}
