/*
 * Defines the database operations that sync code calls, so the same code can run against a given
 * database handle or against the shared DbBase connection.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class SyncDataProvider {

    public abstract boolean isConnected();

    public abstract void beginTransaction();

    public abstract Cursor open(String sqlCmd);

    public abstract void execute(String sqlCmd);

    public abstract void executeBlock(String[] sqlCmd);

    public abstract long replace(String table, String nullColumnHack, ContentValues initialValues);

    public abstract void setTransactionSuccessful();

    public abstract void endTransaction();
}
