/*
 * Records database deletion times in shared preferences under a key per database name, then writes
 * them into the active database's tblMobileDBManagerEvents. logDbDelete adds to the set for the
 * given name. saveDbManagerEvents and clearDbManagerEvents both build the key from the active
 * database name, so they only see entries logged under that name.
 */
package com.solroren.sw.corelib.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class DbManagerEvents {
    private static final String KEY_DB_DELETE_TIME = "KEY_DB_DELETE_TIME";

    private static final String sREPLACE_TABLE_DB_MANAGER_EVENTS =
            "REPLACE INTO tblMobileDBManagerEvents(EventTime, EventTypeId, SyncStatus) " +
                    "VALUES(julianday('[EVENT_TIME]'), 1, 1)";

    public static void logDbDelete(String dbName) {
        // Local time to the second with US-locale digits; two deletions in the same second
        // collapse into one set entry.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());

        String key = KEY_DB_DELETE_TIME + "_" + dbName;
        Set<String> dbDeletionTime = SharedPrefsHlpr.getStringSet(key, new LinkedHashSet<String>());
        dbDeletionTime.add(time);
        SharedPrefsHlpr.putStringSet(key, dbDeletionTime);
    }

    public static void clearDbManagerEvents() {
        SharedPrefsHlpr.remove(getKeyDbDeleteTime());
    }

    public static void saveDbManagerEvents() {
        try {
            Set<String> deletionTime = SharedPrefsHlpr.getStringSet(getKeyDbDeleteTime(),  new LinkedHashSet<String>());
            for (String item : deletionTime) {
                // Each stored time becomes one row with EventTypeId 1 and SyncStatus 1. An
                // exception ends the loop, is printed, and leaves the preferences unchanged.
                MainDbProvider.execSQL(sREPLACE_TABLE_DB_MANAGER_EVENTS.replace("[EVENT_TIME]", item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getKeyDbDeleteTime() {
        return KEY_DB_DELETE_TIME + "_" + MainDbProvider.getActiveDbName();
    }

}
