/*
 * Encodes a record's sync state as bit patterns in an int status and offers two matching sets of
 * helpers. The qry methods build SQL expression text over a named column, and the boolean methods
 * test an int in Java with the same masks. The set and unset builders return only an OR or AND-NOT
 * expression for the new value, not a full statement.
 */
package com.solroren.dbProviders.mainDb;

public class SyncStatusFlag {

    public static final int SYNCED          = 0;
    public static final int NOT_SYNCED      = 1;
    public static final int SENT_TO_SERVER  = 2;
    public static final int NOT_COMMITED    = 3;
    public static final int HELD            = 4;
    public static final int NEW             = 9;
    public static final int NEW_RECORD      = 8;
    public static final int IN_SYNC         = 0x10;

    /**
     * SYNC_MASK 19 covers bits 1, 2 and 16, and NEW_MASK 27 covers bits 1, 2, 8 and 16, so HELD
     * (4) never affects these tests. For example, status 5 gives 5 & 19 = 1, which counts as not
     * synced, while status 17 gives 17, which counts as synced.
     */
    private static final int SYNC_MASK      = 19;
    private static final int NEW_MASK       = 27;

    /**
     * The field text is pasted into the SQL unchanged, so qryIsSynced("Status") gives
     * (Status&19)!=1.
     */
    public static String qryIsSynced(String field) {
        return "(" + field +"&" + SYNC_MASK + ")!=" + NOT_SYNCED;
    }

    public static String qryIsSyncedCommited(String field) {
        return "(" + field +"&" + SYNC_MASK + ")=" + SYNCED;
    }

    public static String qryIsNotSynced(String field) {
        return "(" + field +"&" + SYNC_MASK + ")=" + NOT_SYNCED;
    }

    public static String qrySetNotSynced(String field) {
        return "(" + field +"|" + NOT_SYNCED + ")";
    }

    /**
     * NOT_COMMITED is 3, so this OR sets both the NOT_SYNCED bit and the SENT_TO_SERVER bit.
     */
    public static String qrySetNotCommited(String field) {
        return "(" + field +"|" + NOT_COMMITED + ")";
    }

    public static String qryIsHeld(String field) {
        return "(" + field +"&" + HELD + ")!=0";
    }

    public static String qrySetHeld(String field) {
        return "(" + field +"|" + HELD + ")";
    }

    public static String qryUnsetHeld(String field) {
        // The mask ~HELD clears only HELD and keeps every other bit.
        return "(" + field +"&~" + HELD + ")";
    }

    public static String qryIsNew(String field) {
        // NEW is 9, meaning bits 8 and 1 set with 2 and 16 clear. Status 13 (9 with HELD) gives 13
        // & 27 = 9, so it counts as new.
        return "(" + field +"&" + NEW_MASK + ")=" + NEW;
    }

    public static String qryIsNewSynced(String field) {
        return "(" + field +"&" + NEW_MASK + ")=" + NEW_RECORD;
    }

    public static String qtySentNotCommitted(String field) {
        return "(" + field +"|" + SENT_TO_SERVER + ")";
    }

    public static boolean isHeld(int status) {
        return (status & HELD) != 0;
    }

    public static boolean isInSync(int status) {
        return (status & IN_SYNC) != 0;
    }

    public static boolean isNew(int status) {
        return (status & NEW_MASK) == NEW;
    }

    public static boolean isNewSynced(int status) {
        return (status & NEW_MASK) == NEW_RECORD;
    }

    public static boolean isNotSynced(int status) {
        return (status & SYNC_MASK) == NOT_SYNCED;
    }

    public static boolean isSynced(int status) {
        return (status & SYNC_MASK) != NOT_SYNCED;
    }

    public static boolean isSyncedCommited(int status) {
        return (status & SYNC_MASK) == SYNCED;
    }

    public static boolean isSyncedNotCommited(int status) {
        // The mask 0x12 tests only bits 2 and 16: status 2 or 3 gives true, and 18 gives false.
        return (status & 0x12) == SENT_TO_SERVER;
    }

}
