package com.solroren.dbProviders;

/**
 * Thrown when the main database is needed but no connection is open.
 */
public class DatabaseClosedException extends RuntimeException {

    public DatabaseClosedException() {
        super("Database is closed");
    }

    public DatabaseClosedException(String message) {
        super(message);
    }
}
