/*
 * Forwards the Checkable calls to the first child that implements Checkable, found once after
 * inflation; with no such child the row reports unchecked and ignores set and toggle.
 */
package com.solroren.sw.corelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A row that is checked through its first checkable child (e.g. a CheckedTextView), so list
 * selection shows on that child.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private Checkable mCheckable;

    /**
     * Built from code, the layout never runs onFinishInflate, so it has no child to forward to.
     */
    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stops at the first match, so later checkable children are left alone, and children added
        // after inflation are never searched.
        for (int i = 0; i < getChildCount() && mCheckable == null; i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable)
                mCheckable = (Checkable) child;
        }
    }

    @Override
    public boolean isChecked() {
        return mCheckable != null && mCheckable.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        if (mCheckable != null)
            mCheckable.setChecked(checked);
    }

    @Override
    public void toggle() {
        if (mCheckable != null)
            mCheckable.toggle();
    }
}
