/*
 * Lets a DayView page report taps, drag checks and results, date and page changes, and ask its
 * host for global time, event creation, title refresh and orientation lock.
 */
package com.solroren.sw.supervisor.calendar.day;

import com.solroren.sw.supervisor.calendar.db.EventModel;

public interface IDayViewActionCallback {
    void onEventClick(EventModel eventModel, long currentGlobalTime);
    boolean canFinishDrag(EventModel model);
    void onDragEnded(EventModel eventModel);
    void onDateChanged(long dayTime);
    void onViewSwitched(long timeChanged);
    void forceTitleRefresh();
    long getGlobalTime();
    void forceCreateEvent();
    void forceShowDay();
    void requestOrientationLock();
}
