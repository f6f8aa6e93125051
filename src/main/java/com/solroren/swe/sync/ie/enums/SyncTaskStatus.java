/*
 * Transport statuses for an exported file, each with an integer id from -1 to 6; toString returns
 * that id as text.
 */
package com.solroren.swe.sync.ie.enums;

/**
 * Sync type transport statuses for exported file
 */
public enum SyncTaskStatus {
    New(-1),
    Exported(0),
    Sending(1),
    Sent(2),
    Loading(3),
    Loaded(4),
    Done(5),
    Blocked(6);

    private final int mId;

    SyncTaskStatus(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    @Override
    public String toString() {
        return Integer.toString(mId);
    }

    /**
     * Finds the constant by position, using id + 1 as the index: valueOf(2) reads values()[3],
     * which is Sent. An id outside -1..6 throws ArrayIndexOutOfBoundsException.
     */
    public static SyncTaskStatus valueOf(int value) {
        return SyncTaskStatus.values()[value + 1];
    }
}
