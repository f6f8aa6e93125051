/*
 * Lets the daily binder read and report the choice between every-day and every-weekday repetition.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view.binders.interfaces;

public interface DailyUICallback extends UICallback {

    boolean isEveryDaySelected();

    void setEveryWeekDaySelected(boolean isEveryWeekDaySelected);

    void setEveryDaySelected(boolean isEveryDaySelected);

}
