/*
 * Lists the kinds of time-keeper events, each with the numeric id stored in the database and a
 * readable name. fromInt turns a stored id back into its constant by scanning values() in order.
 */
package com.solroren.dbProviders.settings.timeKeeper;

/**
 * Kind of a time-keeper record; the id is what the timeKeeper table stores.
 */
public enum ETimeKeeperEvent {
    eUnknown(0, "Unknown event"),
    eBootCompleted(1, "Boot completed"),
    eShutdown(2, "Shutdown"),
    eTimeChanged(3, "Time changed"),
    eTimeZoneChanged(4, "Time zone changed"),
    eBatteryLow(5, "Battery low"),
    eBatteryOkay(6, "Battery okay"),
    eSetCorrect(7, "Forced set correct time"),
    eError(8, "Error occured");

    private final int mId;
    private final String mName;

    ETimeKeeperEvent(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /** Unknown ids give eUnknown. */
    public static ETimeKeeperEvent fromInt(int id) {
        // Each id belongs to exactly one constant, so the first match is the only one; for
        // example, 4 gives eTimeZoneChanged, and 42 falls through to eUnknown.
        for (ETimeKeeperEvent e : values()) {
            if (e.mId == id) {
                return e;
            }
        }
        return eUnknown;
    }
}
