/*
 * Adds the stored week-day selection for the weekly binder.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view.binders.interfaces;

public interface WeeklyUICallback extends UICallback {

    String getWeekDays();

}
