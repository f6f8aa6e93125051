/*
 * Checked exception whose only state is the message handed to Exception.
 */
package com.solroren.sw.module.synchronization.quite_sync;

public class QuiteSyncDbNotFoundException extends Exception {
    public QuiteSyncDbNotFoundException(String msg){
        super(msg);
    }
}
