package com.solroren.sw.supervisor.calendar.month;

/**
 * Lets the month view of one calendar pane (own or subordinate) mirror its scrolling on the
 * other pane.
 */
public interface MonthSyncScrollListener {
    void onMonthScroll(int scrollPosition, int firstVisibleItem, int layoutId);

    void onMonthScrollStateChanged(int scrollState, int layoutId);
}
