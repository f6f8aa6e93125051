/*
 * An EditText that reports the Back key to a listener before the input method handles it. By
 * default it consumes the key, and that behavior can be turned off through the two-argument
 * setter.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextWithBackListener extends EditText {

    private boolean mKeyHandled = true;
    private IOnBackPressed mOnBackPressed;

    public EditTextWithBackListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees both the down and up events of Back, so the listener runs only for the
        // up event.
        if (mOnBackPressed != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mOnBackPressed.onBackPressed(this);
            }
            // When consuming is on, both the down and the up event are swallowed, so the input
            // method and the view never see Back. When it is off, the event goes on to the default
            // handling after the listener has run.
            if (mKeyHandled) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Leaves mKeyHandled unchanged, which starts out true.
     */
    public void setOnBackPressListener(IOnBackPressed onBackPressed) {
        this.mOnBackPressed = onBackPressed;
    }

    public void setOnBackPressListener(boolean keyHandled, IOnBackPressed onBackPressed) {
        this.mKeyHandled = keyHandled;
        this.mOnBackPressed = onBackPressed;
    }

    public interface IOnBackPressed {
        void onBackPressed(EditTextWithBackListener editText);
    }
}
