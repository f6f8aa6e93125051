/*
 * Kinds of server task, each carrying a fixed numeric id.
 */
package com.solroren.swe.sync.transport.enums;

public enum ServerTaskName {
    @Deprecated
    OldSync(0),
    @Deprecated
    PostTelemetry(1),
    SyncToServer(2),
    SyncToClient(3);

    public final int id;

    ServerTaskName(int id) {
        this.id = id;
    }
}
