/*
 * Declares the operations a wrapped SQLite database offers: running SQL with or without bound
 * arguments, transactions, cursor queries, reading a single double, long, string or blob, batch
 * execution, schema version access and SQL validation. The nested IConnection hands out such a
 * database for a context, path and key and is closed when no longer needed.
 */
package com.solroren.persistence.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.CancellationSignal;

import java.io.Closeable;

/**
 * Additional interface for use with SQLiteDatabase
 */

@SuppressWarnings("unused")
public interface ISQLiteDatabase {

    void execSQL(String query, Object... args) throws SQLException;

    void execSQL(String query) throws SQLException;

    boolean inTransaction();

    boolean isOpen();

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    Cursor query(String query, Object... args);

    Cursor query(String query);

    String getPath();

    double queryForDouble(String query, Object... args);

    long queryForLong(String query, Object... args);

    String queryForString(String query, Object... args);

    byte[] queryForBlob(String query, Object... args);

    void execBatch(String query) throws SQLException;

    int execute(String query) throws SQLException;

    int execute(String query, Object... args) throws SQLException;

    void setVersion(int version);

    int getVersion();

    void validateSql(String sql, CancellationSignal cancellationSignal);

    /**
     * Its close() is redeclared without a checked exception, so callers need no IOException
     * handling.
     */
    interface IConnection extends Closeable {

        ISQLiteDatabase getDb(Context ctx, String path, String key);

        @Override
        void close();
    }
}
