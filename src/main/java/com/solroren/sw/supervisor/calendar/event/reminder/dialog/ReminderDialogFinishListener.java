/*
 * Receives the index of the reminder entry that is selected when the dialog's OK button is
 * pressed.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.dialog;

public interface ReminderDialogFinishListener {
    void onFinishReminderDialog(int position);
}
