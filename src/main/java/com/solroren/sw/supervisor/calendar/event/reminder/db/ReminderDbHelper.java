/*
 * Static reads and writes on tblEventReminders keyed by event id. They load the first reminder row
 * for an event, replace a row, delete an event's rows, and switch active reminders to the inactive
 * status.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class ReminderDbHelper {
    /**
     * Values of the ReminderStatus column; removeReminderStatus uses the same literals 0 and 9 in
     * its SQL.
     */
    public static final int ACTIVE_REMINDER_STATUS = 0;
    public static final int NOT_ACTIVE_REMINDER_STATUS = 9;

    public static ReminderDbModel getReminderFoEvent(final String EventId) {
        final String query =
                "SELECT tr.ReminderId, " +
                        "tr.EventId, " +
                        "tr.Minutes, " +
                        "tr.ReminderStatus, " +
                        "tr.Status " +
                        "FROM tblEventReminders tr " +
                        "WHERE tr.EventId = ?";

        try (Cursor cursor = MainDbProvider.query(query, EventId)) {

            // Only the first matching row is returned. The result is null when there is no row or
            // the cursor is null, and try-with-resources skips closing a null cursor.
            return (cursor != null && cursor.moveToFirst()) ?
                    new ReminderDbModel(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getLong(2),
                            cursor.getInt(3),
                            cursor.getInt(4))
                    : null;

        }
    }

    public static void saveReminserForEvent(String reminderId,
                                              String eventId,
                                              long minutes,
                                              int reminderStatus,
                                              int status) {
        // Positional VALUES require the table's columns in the order ReminderId, EventId, Minutes,
        // ReminderStatus, Status. REPLACE removes a row with a conflicting unique or primary key
        // before inserting.
        final String replaceQuery = "REPLACE INTO tblEventReminders VALUES(?, ?, ?, ?, ?)";
        MainDbProvider.execSQL(replaceQuery, reminderId, eventId, minutes, reminderStatus, status);
    }

    public static void removeReminderByEvent(String eventId) {
        final String deleteQuery = "DELETE FROM tblEventReminders WHERE EventId=?";
        MainDbProvider.execSQL(deleteQuery, eventId);
    }

    public static void removeReminderStatus(final String eventId) {
        final String updateQuery = "UPDATE tblEventReminders " +
                "SET ReminderStatus = 9 " +
                "WHERE EventId=? AND ReminderStatus=0";

        MainDbProvider.execSQL(updateQuery, eventId);

    }

}
