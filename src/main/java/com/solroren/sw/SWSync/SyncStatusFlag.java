/*
 * Reads and builds bit flags for a row's sync state, pairing each check with a SQL expression over
 * a column name. Bit 1 means not synced, 2 not committed, 4 held, 8 new and 0x10 in sync. The
 * query forms use the same masks in decimal: 19 for 0x13 and 27 for 0x1B.
 */
package com.solroren.sw.SWSync;

public class SyncStatusFlag {
    public static final int NOT_SYNCED = 1;
    public static final int NOT_COMMITED = 3;
    public static final int SYNCED = 0;
    public static final int NEW = 0x9;

    public static boolean isInSync(int flagValue) {
        return (flagValue & 0x10) != 0;
    }

    /**
     * Masks bits 1, 2 and 0x10, so only an exact 1 counts as not synced. Thus 3 gives 3 and passes
     * as synced, and 0x11 gives 0x11 and passes too.
     */
    public static boolean isSynced(int flagValue) {
        return ( flagValue & 0x13 ) != NOT_SYNCED;
    }

    public static String qryIsSynced(String fldName) {
        return "(" +fldName + "&19)!=" + NOT_SYNCED;
    }

    public static boolean isSyncedCommited(int flagValue) {
        return ( flagValue & 0x13 ) == SYNCED;
    }

    public static String qryIsSyncedCommited(String fldName) {
        return "(" +fldName + "&19)=" + SYNCED;
    }

    /**
     * Ignores bit 1: both 2 and 3 match, while any value with 0x10 set does not.
     */
    public static boolean isSyncedNotCommited(int flagValue) {
        return ( flagValue & 0x12 ) == 0x02;
    }

    public static boolean isNotSynced(int flagValue) {
        return ( flagValue & 0x13 ) == NOT_SYNCED;
    }

    public static String qryIsNotSynced(String fldName) {
        return "(" +fldName + "&19)=" + NOT_SYNCED;
    }

    /**
     * Yields an expression whose value has bit 1 set, not an assignment.
     */
    public static String qrySetNotSynced(String fldName) {
        return "(" + fldName + "|" + NOT_SYNCED + ")";
    }

    public static String qrySetNotCommited(String fldName) {
        return "(" + fldName + "|" + NOT_COMMITED + ")";
    }

    public static boolean isHeld(int flagValue) {
        return ( flagValue & 4 ) != 0;
    }

    public static String qryIsHeld(String fldName) {
        return "("+fldName + "&4)!=0";
    }

    public static String qrySetHeld(String fldName) {
        return "(" + fldName + "|4)";
    }

    public static String qryUnsetHeld(String fldName) {
        // The mask ~4 clears only held (4) and keeps every other bit.
        return "(" + fldName + "&~4)";
    }

    /**
     * Held (4) is outside the mask 0x1B, so 0xD matches as new just like 9.
     */
    public static boolean isNew(int flagValue) {
        return (flagValue & 0x1B) == NEW;
    }

    public static String qryIsNew(String fldName) {
        return "(" + fldName + "&27)=" + NEW;
    }

    public static boolean isNewSynced(int flagValue) {
        return (flagValue & 0x1B) == 0x8;
    }

    public static String qryIsNewSynced(String fldName) {
        return "(" + fldName + "&27)=8";
    }
}
