/*
 * Stores and reads event reminders in tblEventReminders through the shared static database helper.
 * Each SQL statement is built by substituting escaped values into bracketed placeholders. Saving
 * first soft-deletes the event's active rows, then writes a single row keyed by the event id.
 */
package com.solroren.sw.supervisor.calendar.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbModel;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbReminder {

    /**
     * ReminderId is filled with the event id as well, so every save for an event targets the same
     * ReminderId.
     */
    private static final String SAVE_REMINDER = "REPLACE INTO tblEventReminders" //
            + " (ReminderId, EventId, Minutes, ReminderStatus, Status)" //
            + " SELECT [EventId], [EventId], [Minutes], 8, 2 ";

    private static final String GET_REMINDERS = "SELECT EventId,Minutes" //
            + " FROM tblEventReminders" //
            + " WHERE EventId=[EventId] AND Status=2";

    private static final String REMOVE_REMINDERS = "UPDATE tblEventReminders" //
            + " SET Status=9" //
            + " WHERE EventId LIKE [EventId] AND Status=2";

    /**
     * Replaces the event's reminder by marking existing rows removed first and then writing the
     * event's reminder, if it has one. The event id is quoted with sqlEscapeString.
     */
    public static void saveReminder(EventModel event) {
        DbReminder.deleteRemindersByEvent(event.mEventId);
        ReminderDbModel reminder = event.getReminders();
        if (reminder != null && reminder.getMinutes() != null) {
            // Minutes is substituted before the escaped event id, so any bracket text inside the
            // id is never treated as a placeholder.
            com.solroren.sw.core.db.collection.DbBase.execute(new SqlCommand(SAVE_REMINDER
                    .replace("[Minutes]", Long.toString(reminder.getMinutes()))
                    .replace("[EventId]", DatabaseUtils.sqlEscapeString(event.mEventId))));
        }
    }

    public static DbCollection<ReminderModel> getRemindersCollection(String eventId) {
        String cmd = GET_REMINDERS.replace("[EventId]", DatabaseUtils.sqlEscapeString(eventId));
        Cursor cursor = com.solroren.sw.core.db.collection.DbBase.open(new CursorOrder(new SqlCommand(cmd)));
        return new DbCollection<>(ReminderModel.class, cursor);
    }

    /**
     * Marks rows removed by setting Status to 9 instead of deleting them. Only rows with Status 2
     * are touched, which are the same rows GET_REMINDERS returns.
     */
    public static void deleteRemindersByEvent(String mEventId) {
        com.solroren.sw.core.db.collection.DbBase.execute(new SqlCommand(REMOVE_REMINDERS.replace("[EventId]", DatabaseUtils.sqlEscapeString(mEventId))));
    }

}
