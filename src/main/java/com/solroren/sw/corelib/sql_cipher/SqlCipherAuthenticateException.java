/*
 * Unchecked exception that passes only a detail message to its superclass.
 */
package com.solroren.sw.corelib.sql_cipher;

public class SqlCipherAuthenticateException extends RuntimeException {

    public SqlCipherAuthenticateException(String detailMessage) {
        super(detailMessage);
    }

}
