/*
 * Static helpers over the synclog table in the settings database: they check for error or fatal
 * rows, read or clear the log, and decide whether the log is from today. isLogAvailable is the
 * only method that opens and closes a cursor itself, while getSyncLogCursor hands ownership of its
 * cursor to the caller.
 */
package com.solroren.sw.module.synchronization.db;

import android.database.Cursor;

import com.solroren.dbProviders.SettingsDbProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SyncLogProvider {
    private static final String GET_SYNC_LOG_SQL = "SELECT * FROM synclog;";
    private static final String GET_ERROR_MESSAGE_SQL = "SELECT message FROM synclog WHERE level=?;";

    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_LEVEL = "level";
    public static final String FIELD_TIME = "time";

    /**
     * True when any row has level "Error", and the message text itself is ignored.
     */
    public static boolean isSyncError() {
        String result = SettingsDbProvider.queryForString(GET_ERROR_MESSAGE_SQL, "Error");
        return result != null;
    }

    public static boolean isLogAvailable() {
        // Only the first row's time, parsed as dd.MM.yyyy, is compared with the current date by
        // year and day of year. A first row stamped today gives true, and one stamped yesterday
        // gives false.
        boolean result = false;
        Cursor cursor = getSyncLogCursor();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Date date = null;
                try {
                    SimpleDateFormat format = getSyncLogDateFormat();
                    date = format.parse(cursor.getString(cursor.getColumnIndex(FIELD_TIME)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null && cursor.getCount() > 0) {
                    Calendar sync_date = Calendar.getInstance();
                    Calendar current_date = Calendar.getInstance();
                    sync_date.setTime(date);
                    current_date.setTime(new Date());
                    result = (sync_date.get(Calendar.YEAR) == current_date.get(Calendar.YEAR) && sync_date.get(Calendar.DAY_OF_YEAR) == current_date.get(Calendar.DAY_OF_YEAR));
                }
            }
            // The cursor is closed here whether or not a row was found.
            cursor.close();
        }
        return result;
    }

    public static void cleanLog() {
        SettingsDbProvider.execSQL("DELETE FROM synclog;");
    }

    /**
     * Returns every synclog row, and the caller must close the cursor.
     */
    public static Cursor getSyncLogCursor() {
        return SettingsDbProvider.query(GET_SYNC_LOG_SQL);
    }

    public static String getFatalMessage() {
        // The first "Fatal" message is returned, or an empty string when none exists, so callers
        // never receive null.
        String message = SettingsDbProvider.queryForString(GET_ERROR_MESSAGE_SQL, "Fatal");
        if (message == null) {
            message = "";
        }
        return message;
    }

    private static SimpleDateFormat getSyncLogDateFormat() {
        // A new instance is created per call because SimpleDateFormat is not thread-safe, and
        // Locale.US keeps parsing independent of the device locale.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    }
}
