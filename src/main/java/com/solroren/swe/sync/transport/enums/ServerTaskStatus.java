/*
 * Task statuses, each bound to a numeric id that fromId maps back to the status.
 */
package com.solroren.swe.sync.transport.enums;

public enum ServerTaskStatus {
    Undefined(-1),
    Loading(0),
    Error(1),
    Queued(2),
    Done(3),
    Sent(4);

    /**
     * Scans values() in order and returns null, not Undefined, when no status has the id; for
     * example, fromId(7) is null.
     */
    public static ServerTaskStatus fromId(int id) {
        ServerTaskStatus result = null;
        for (ServerTaskStatus s : ServerTaskStatus.values())
            if (s.mId == id) {
                result = s;
                break;
            }
        return result;
    }

    private final int mId;

    ServerTaskStatus(int aId) {
        mId = aId;
    }

    public int getId() {
        return mId;
    }
}
