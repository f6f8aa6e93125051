package com.solroren.sw.supervisor.calendar.subordinates;

import android.view.MotionEvent;

/**
 * Lets the day or week view of one calendar pane (own or subordinate) replay its touches on the
 * other pane, so both scroll together.
 */
public interface DaySyncScrollListener {
    void onViewSyncTouch(MotionEvent ev, int layoutId);
}
