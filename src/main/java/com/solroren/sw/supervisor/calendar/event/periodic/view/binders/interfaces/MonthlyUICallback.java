/*
 * Gives the monthly binder starting values for the absolute and relative modes, and receives mode
 * changes.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view.binders.interfaces;

public interface MonthlyUICallback extends UICallback {

    int getAbsoluteDayOfMonth();

    int getAbsoluteInterval();

    int getIndexOfWeek();

    int getRelativeDayOfMonth();

    int getRelativeInterval();

    boolean isAbsolute();

    void onTypeSelected(int type);

}
