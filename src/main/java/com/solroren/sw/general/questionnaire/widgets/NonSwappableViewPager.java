/*
 * Extends ViewPager with a flag. When the flag is false, both touch interception and touch
 * handling return false without reaching the pager's drag logic. User swipes are then ignored,
 * while page changes made in code still go through.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

/**
 * Questionnaire section pager whose swiping can be turned off; setCurrentItem still works.
 */
public class NonSwappableViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public NonSwappableViewPager(Context context) {
        super(context);
    }

    public NonSwappableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, the && short-circuits and super is never called, so the gesture goes on
        // to the child views and the pager never starts a drag.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
