/*
 * An image button that steps through three states, unchecked, checked and crossed, one per click,
 * and shows a background drawable for each. The state is an index into mStateDrawables. A click
 * calls nextState, which redraws and then informs the optional listener. setState redraws but does
 * not inform the listener.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

/**
 * Button cycling through unchecked, checked and crossed states on click.
 */
public class ThreeStateButton extends ImageView {
    public static final int NUMBER_OF_STATES = 3;
    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_CHECKED = 1;
    public static final int STATE_CROSSED = 2;

    private int[] mStateDrawables = null;
    /**
     * Static, so every instance shares the one array; it is rebuilt each time an instance is
     * constructed.
     */
    private static int[] mStateDrawablesWhite = null;
    private View.OnClickListener mOnStateChangedListener = null;

    private int mState;

    public ThreeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();

        setClickable(true);
    }

    public void nextState() {
        // Wraps around; for example, crossed (2) becomes (2 + 1) % 3 = 0, which is unchecked.
        mState = (mState + 1) % NUMBER_OF_STATES;
        updateStateDrawable();
        if (mOnStateChangedListener != null) mOnStateChangedListener.onClick(this);
    }

    private void initConfig() {
        // No drawable is applied here, so the background from the layout shows until the first
        // state change or setState.
        mState = 0;

        if (mStateDrawables == null) {
            // initialize white state drawables
            mStateDrawablesWhite = new int[NUMBER_OF_STATES];
            mStateDrawablesWhite[STATE_UNCHECKED] = R.drawable._flag_undefined;
            mStateDrawablesWhite[STATE_CHECKED] = R.drawable._flag_present;
            mStateDrawablesWhite[STATE_CROSSED] = R.drawable._flag_absent;
        }
        mStateDrawables = mStateDrawablesWhite;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextState();
            }
        });
    }

    protected void updateStateDrawable() {
        setBackgroundResource(mStateDrawables[mState]);
    }

    public void setOnStateChangedListener(View.OnClickListener onStateChangedListener) {
        mOnStateChangedListener = onStateChangedListener;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // The state must be 0 to 2, because it indexes mStateDrawables directly.
        mState = state;
        updateStateDrawable();
    }
}
