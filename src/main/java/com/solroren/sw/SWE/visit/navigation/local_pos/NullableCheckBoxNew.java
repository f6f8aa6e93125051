/*
 * An image view that shows one of three checkbox states (checked, unchecked or null) by swapping
 * drawables. The state is held only in mCurrentState, and every change redraws through
 * updateCheckboxImage.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

public class NullableCheckBoxNew extends ImageView {
    public static final int STATE_CHECKED = 1;
    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_NULL = -1;

    /**
     * Starts as STATE_NULL, and the constructor draws the matching image at once.
     */
    private int mCurrentState = STATE_NULL;

    public NullableCheckBoxNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateCheckboxImage();
    }

    public void toogle() {
        // Any state other than checked becomes checked, so toggling from STATE_NULL goes to
        // STATE_CHECKED.
        mCurrentState = mCurrentState == STATE_CHECKED ? STATE_UNCHECKED : STATE_CHECKED;
        updateCheckboxImage();
    }

    public void setState(int state) {
        // Values other than the three constants are ignored, and an unchanged state skips the
        // redraw.
        if (state == STATE_CHECKED || state == STATE_UNCHECKED || state == STATE_NULL) {
            if (mCurrentState != state) {
                mCurrentState = state;
                updateCheckboxImage();
            }
        }
    }

    public int getState() {
        return mCurrentState;
    }

    public boolean isChecked() {
        return mCurrentState == STATE_CHECKED;
    }

    private void updateCheckboxImage() {
        if (mCurrentState == STATE_CHECKED)
            setImageResource(R.drawable.c__btn_check_on_normal);
        else if (mCurrentState == STATE_UNCHECKED)
            setImageResource(R.drawable.c__btn_check_off_normal);
        else if (mCurrentState == STATE_NULL)
            setImageResource(R.drawable._flag_undefined_normal);
    }
}
