/*
 * Image view that shows a flag for one of four WidgetStateEnum states. setState records the state
 * and swaps in the matching drawable, wrapped and tinted with a shared color state list. toggle
 * works out the next state from the current state and the capture mode, then applies it through
 * setState. mNeedPressedState chooses between the two drawable variants of each state.
 */
package com.solroren.sw.supervisor.distribution.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

public class CaptureModeWidget extends AppCompatImageView
{

    private WidgetStateEnum mState = WidgetStateEnum.STATE_ABSENT;
    /**
     * Read only inside setState, so changing it does not redraw the current image until the next
     * setState.
     */
    private boolean mNeedPressedState = true;

    public CaptureModeWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The widget starts absent, so toggling a fresh widget makes it present.
        setState(WidgetStateEnum.STATE_ABSENT);
    }

    public void setState(WidgetStateEnum state)
    {
        mState = state;
        @DrawableRes int attrId = 0;
        switch (state)
        {
            case STATE_PRESENT:
                // Each of the three main states has a drawable with pressed feedback and a _normal
                // variant; the disabled state has a single drawable.
                attrId = mNeedPressedState ? R.drawable._flag_present : R.drawable._flag_present_normal;
                break;
            case STATE_ABSENT:
                attrId = mNeedPressedState ? R.drawable._flag_absent : R.drawable._flag_absent_normal;
                break;
            case STATE_UNDEFINED:
                attrId = mNeedPressedState ? R.drawable._flag_undefined : R.drawable._flag_undefined_normal;
                break;
            case STATE_UNDEFINED_DISABLED:
                attrId = R.drawable._flag_undefined_disabled;
                break;
        }
        ColorStateList colorStateList = ContextCompat.getColorStateList(getContext(), R.color._image_color_states);
        Drawable drawable = ContextCompat.getDrawable(getContext(), attrId);
        // Wrapping lets DrawableCompat apply the tint list. SRC_ATOP colors only the drawable's
        // opaque pixels, so the flag shape is kept.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTintList(drawable, colorStateList);
        setImageDrawable(drawable);
    }

    public WidgetStateEnum getState()
    {
        return mState;
    }

    public WidgetStateEnum toggle(CaptureModeEnum captureMode)
    {
        return toggle(captureMode.getId());
    }

    /**
     * Present and absent swap with each other. Undefined becomes present only in PRESENCE mode, so
     * in STOCK mode it becomes absent. Disabled never changes.
     */
    private WidgetStateEnum toggle(int captureModeId)
    {
        WidgetStateEnum state;
        switch (mState)
        {
            case STATE_PRESENT:
                state = WidgetStateEnum.STATE_ABSENT;
                break;
            case STATE_ABSENT:
                state = WidgetStateEnum.STATE_PRESENT;
                break;
            case STATE_UNDEFINED:
                if (captureModeId == CaptureModeEnum.PRESENCE.getId())
                {
                    state = WidgetStateEnum.STATE_PRESENT;
                }
                else
                {
                    state = WidgetStateEnum.STATE_ABSENT;
                }
                break;
            case STATE_UNDEFINED_DISABLED:
                state = WidgetStateEnum.STATE_UNDEFINED_DISABLED;
                break;
            default:
                state = WidgetStateEnum.STATE_UNDEFINED;
        }
        setState(state);
        return state;
    }

    public void setNeedPressedState(boolean needPressedState)
    {
        mNeedPressedState = needPressedState;
    }
}
