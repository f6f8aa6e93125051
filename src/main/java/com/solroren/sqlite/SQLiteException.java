package com.solroren.sqlite;

/**
 * SQLite error of the project's own database layer; unchecked, like Android's.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
