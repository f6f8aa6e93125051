/*
 * A LinearLayout that can take over touches from its children. When setChildrenEnabled(false) is
 * called, onInterceptTouchEvent returns true, so touch events go to this layout instead of its
 * children. Otherwise it keeps LinearLayout's normal behaviour.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinearLayoutTouchEventInterceptor extends LinearLayout {

    private boolean mChildrenEnabled = true;

    public LinearLayoutTouchEventInterceptor(Context context, AttributeSet attrs,
                                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinearLayoutTouchEventInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutTouchEventInterceptor(Context context) {
        super(context);
    }

    public void setChildrenEnabled(boolean value) {
        mChildrenEnabled = value;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !mChildrenEnabled || super.onInterceptTouchEvent(event);
    }
}
