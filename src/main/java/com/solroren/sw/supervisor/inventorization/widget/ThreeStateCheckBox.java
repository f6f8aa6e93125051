/*
 * An image view acting as a three-state flag: undefined, positive and negative, each shown with
 * its own drawable tinted by a shared color state list. The current state lives in one int field;
 * setState stores it and swaps the image, while toggle advances it through a fixed cycle and tells
 * an optional listener. Touches on an enabled view call toggle before the default touch handling
 * runs.
 */
package com.solroren.sw.supervisor.inventorization.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.solroren.sw.SWE.R;

public class ThreeStateCheckBox extends AppCompatImageView {

    /**
     * Current state, holding one of the three constants below.
     */
    private int blackJack;
    private OnStateChangedListener onCheckedChangeListener;

    @IntDef({STATE_UNDEFINED, STATE_POSITIVE, STATE_NEGATIVE})
    public @interface State {
    }

    public static final int STATE_UNDEFINED = 0;
    public static final int STATE_POSITIVE = 1;
    public static final int STATE_NEGATIVE = 2;

    public ThreeStateCheckBox(Context context) {
        super(context);
        blackJack = STATE_NEGATIVE;
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        blackJack = STATE_NEGATIVE;
        // A view inflated from layout starts negative with the absent drawable already shown.
        setState(this.blackJack);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) toggle();
        return super.onTouchEvent(event);
    }

    public void setState(@State int state) {
        this.blackJack = state;

        int id = 0;
        // @State limits callers to the three constants at lint time; each maps to one drawable.
        switch (state) {
            case STATE_UNDEFINED:
                id = R.drawable._flag_undefined_normal;
                break;
            case STATE_POSITIVE:
                id = R.drawable._flag_present_normal;
                break;
            case STATE_NEGATIVE:
                id = R.drawable._flag_absent_normal;
                break;
        }

        // SRC_ATOP keeps the drawable's shape and recolors it from the color state list as view
        // states such as enabled change.
        ColorStateList csl = ContextCompat.getColorStateList(getContext(), R.color._image_color_states);
        Drawable drawable = ContextCompat.getDrawable(getContext(), id);
        // Wrapping lets the tint calls work on older platform levels.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTintList(drawable, csl);
        setImageDrawable(drawable);
    }

    public @State
    int getState() {
        return this.blackJack;
    }

    // Cycles undefined -> positive -> negative -> undefined
    public @State
    int toggle() {
        // The previous value is captured before setState overwrites the field, for the listener
        // call.
        @State int prevState = blackJack;
        @State int newState = STATE_UNDEFINED;
        switch (blackJack) {
            case STATE_UNDEFINED:
                newState = STATE_POSITIVE;
                break;
            case STATE_POSITIVE:
                newState = STATE_NEGATIVE;
                break;
            case STATE_NEGATIVE:
                newState = STATE_UNDEFINED;
                break;
        }
        // The listener runs before setState, so getState inside it still returns the old value;
        // from positive it receives (1, 2) while getState gives 1.
        if (onCheckedChangeListener != null) onCheckedChangeListener.onStateChanged(prevState, newState);
        setState(newState);
        return newState;
    }

    public interface OnStateChangedListener {
        void onStateChanged(@State int oldState, @State int newState);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.onCheckedChangeListener = listener;
    }
}
