/*
 * An image button that moves to the next of three states on each click, shows a drawable for each
 * state and notifies an optional listener. The state indexes a drawable table, which initConfig
 * points at a shared static array.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

public class ThreeStateButton extends ImageView {
    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_CHECKED = 1;
    public static final int STATE_CROSSED = 2;
    public static final int NUMBER_OF_STATES = 3;

    private static int[] mStateDrawablesWhite;

    private int[] mStateDrawables = null;
    private int mState;

    private View.OnClickListener mOnStateChangedListener = null;

    public ThreeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
        setClickable(true);
    }

    public void nextState() {
        // Wraps around: from state 2 the increment gives 3, and 3 % 3 is 0. The listener fires
        // here but not on setState.
        mState = (++mState) % NUMBER_OF_STATES;
        updateStateDrawable();
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onClick(this);
        }
    }

    private void initConfig() {
        // No drawable is set here; the first one appears on nextState or setState.
        mState = STATE_UNCHECKED;
        if (mStateDrawables == null) {
            mStateDrawablesWhite = new int[NUMBER_OF_STATES];
            mStateDrawablesWhite[0] = R.drawable._flag_undefined;
            mStateDrawablesWhite[1] = R.drawable._flag_present;
            mStateDrawablesWhite[2] = R.drawable._flag_absent;
        }
        mStateDrawables = mStateDrawablesWhite;

        setOnClickListener(v -> nextState());
    }

    protected void updateStateDrawable() {
        setBackgroundResource(mStateDrawables[mState]);
    }

    public void setOnStateChangedListener(View.OnClickListener stateChangedListener) {
        mOnStateChangedListener = stateChangedListener;
    }

    public int getState() {
        return mState;
    }

    /**
     * state must be 0, 1 or 2, since it indexes the drawable table.
     */
    public void setState(int state) {
        mState = state;
        updateStateDrawable();
    }
}
