/*
 * Tri-state checkbox drawn as an image: unset, checked or unchecked, each shown with its own
 * drawable. The state starts unset, and every change goes through updateCheckboxImage so the
 * picture matches the stored state.
 */
package com.solroren.sw.SWE.pos.local_pos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

public class NullableCheckBox extends ImageView {

    public final static int STATE_NULL = -1;
    public final static int STATE_CHECKED = 1;
    public final static int STATE_UNCHECKED = 0;

    private int mCurrentState;

    public NullableCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentState = STATE_NULL;
        updateCheckboxImage();
    }

    /**
     * Checked becomes unchecked; both unchecked and unset become checked, so toggling never
     * returns to unset.
     */
    public void toogle() {
        mCurrentState = mCurrentState == STATE_CHECKED ? STATE_UNCHECKED : STATE_CHECKED;
        updateCheckboxImage();
    }

    /**
     * Values other than the three constants are ignored, and setting the current state again skips
     * reloading the image.
     */
    public void setState(int state) {
        if ((state == STATE_CHECKED || state == STATE_UNCHECKED || state == STATE_NULL)
                && mCurrentState != state) {
            mCurrentState = state;
            updateCheckboxImage();
        }
    }

    public int getState() {
        return mCurrentState;
    }

    public boolean isChecked() {
        return mCurrentState == STATE_CHECKED;
    }

    /**
     * setState filters its input, so the state always holds one of the three constants and one
     * branch always matches.
     */
    private void updateCheckboxImage() {
        if (mCurrentState == STATE_CHECKED) {
            setImageResource(R.drawable.checkbox_small_on_background_light_white);
        } else if (mCurrentState == STATE_UNCHECKED) {
            setImageResource(R.drawable.checkbox_small_off_background_white);
        } else if (mCurrentState == STATE_NULL) {
            setImageResource(R.drawable.checkbox_small_null_white);
        }
    }
}
