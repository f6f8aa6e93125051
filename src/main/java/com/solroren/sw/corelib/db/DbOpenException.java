/*
 * Unchecked exception that carries only a message string.
 */
package com.solroren.sw.corelib.db;

public class DbOpenException extends RuntimeException {

    public DbOpenException(String msg) {
        super(msg);
    }
}
