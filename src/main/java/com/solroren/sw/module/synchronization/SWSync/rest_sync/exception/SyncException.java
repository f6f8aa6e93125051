/*
 * An IOException raised for synchronization server failures; the no-argument form supplies a
 * generic message.
 */
package com.solroren.sw.module.synchronization.SWSync.rest_sync.exception;

import java.io.IOException;

public class SyncException extends IOException {
    private static final long serialVersionUID = -4901523627492734191L;

    public SyncException() {
        this("Error with synchronization server");
    }

    public SyncException(String message) {
        super(message);
    }
}
