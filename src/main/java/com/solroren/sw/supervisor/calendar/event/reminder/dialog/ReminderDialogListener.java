package com.solroren.sw.supervisor.calendar.event.reminder.dialog;

/**
 * Row-click callback from the view holder; position is the adapter index of the tapped row.
 */
public interface ReminderDialogListener {
    void onDialogItemClick(int position);

}
