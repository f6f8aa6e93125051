package com.solroren.sw.supervisor.calendar.month;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of week rows of the month view (android:id/list of svm_full_month_by_week), without
 * dividers or an overscroll glow.
 */
public class MonthListView extends ListView {

    public MonthListView(Context context) {
        this(context, null);
    }

    public MonthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(0);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setFastScrollEnabled(false);
    }
}
