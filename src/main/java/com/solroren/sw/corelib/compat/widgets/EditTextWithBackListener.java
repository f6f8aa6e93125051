package com.solroren.sw.corelib.compat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with possibility of keeping system reaction when hardware back button pressed when soft keyboard shows
 */
public class EditTextWithBackListener extends AppCompatEditText {
	private boolean mKeyHandled = true;
	private IOnBackPressed mOnBackPressed;
	
	public interface IOnBackPressed {    
		/**
		 * Called when the hardware back button is pressed and the
		 * soft keyboard is visible.
		 */    
		public void onBackPressed(EditTextWithBackListener editText);
	}
	
	public EditTextWithBackListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    @Override    
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (mOnBackPressed != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	if (event.getAction() == KeyEvent.ACTION_UP) {
        		mOnBackPressed.onBackPressed(this);
        	}
            if (mKeyHandled) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
    
    /**
     * Use this if mKeyHandled = true
     * @param onBackPressed
     */
    public void setOnBackPressListener(IOnBackPressed onBackPressed) {
    	mOnBackPressed = onBackPressed;
    }
    
    /**
     * Use this if mKeyHandled == false
     * @param handled
     * @param onBackPressed
     */
    public void setOnBackPressListener(boolean handled, IOnBackPressed onBackPressed) {
    	mKeyHandled = handled;
    	mOnBackPressed = onBackPressed;
    }    
}
