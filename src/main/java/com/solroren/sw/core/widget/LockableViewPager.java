package com.solroren.sw.core.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages can be locked against swiping; a locked pager changes page only through
 * setCurrentItem.
 */
public class LockableViewPager extends ViewPager {

    private boolean mLocked;

    public LockableViewPager(Context context, boolean locked) {
        super(context);
        mLocked = locked;
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !mLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !mLocked && super.onTouchEvent(event);
    }
}
