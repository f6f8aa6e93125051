/*
 * Implements the sync data provider by delegating every call to the app-wide static DbBase
 * helpers, with the connection state read from DbEngineProvider rather than from a handle held by
 * the instance.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.db.DbEngineProvider;

/**
 * Data Provider for Sync via DbBase
 */

public class OldSyncSyncDataProvider extends SyncDataProvider {

    @Override
    public boolean isConnected() {
        return DbEngineProvider.isConnected();
    }

    @Override
    public void beginTransaction() {
        DbBase.beginTransaction();
    }

    @Override
    public Cursor open(String sqlCmd) {
        return DbBase.open(sqlCmd);
    }

    @Override
    public void execute(String sqlCmd) {
        DbBase.execute(sqlCmd);
    }

    @Override
    public void executeBlock(String[] sqlCmd) {
        // Batch execution is handed whole to DbBase.executeBlock, so its ordering and failure
        // behaviour are those of DbBase.
        DbBase.executeBlock(sqlCmd);
    }

    @Override
    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return DbBase.replace(table, nullColumnHack, initialValues);
    }

    @Override
    public void setTransactionSuccessful() {
        DbBase.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        DbBase.endTransaction();
    }
}
