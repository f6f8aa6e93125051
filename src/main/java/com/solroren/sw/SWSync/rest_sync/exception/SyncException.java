/*
 * IOException subtype for synchronization failures; the no-argument constructor supplies a generic
 * server-error message.
 */
package com.solroren.sw.SWSync.rest_sync.exception;

import java.io.IOException;

public class SyncException extends IOException {
    private static final long serialVersionUID = -4901523627492734191L;
    public SyncException() {
        super("Error with synchronization server");
    }

    public SyncException(String exceptionMessage) {
        super(exceptionMessage);
    }
}
