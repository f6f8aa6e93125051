/*
 * Holds a date set by its owner and, when accessibility reports a window state change, replaces
 * the event text with that date, formatted with weekday and year, so a screen reader speaks it.
 * Other events go through the normal ViewAnimator handling.
 */
package com.solroren.sw.corelib.widget.datetimepicker.date;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ViewAnimator;

/**
 * Switches between the day and year views of the date picker and announces the shown date.
 */
public class AccessibleDateAnimator extends ViewAnimator {
    private long mDateMillis;

    public AccessibleDateAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDateMillis(long dateMillis) {
        mDateMillis = dateMillis;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Only window state changes are rewritten. Here super is skipped, so child views add no
        // text of their own.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            event.getText().clear();
            event.getText().add(DateUtils.formatDateTime(getContext(), mDateMillis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }
}
