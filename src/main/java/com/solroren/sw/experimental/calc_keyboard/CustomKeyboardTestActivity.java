/*
 * Shows a layout with two number fields and wires both to one CustomKeyboard built from the
 * calculator key XML, so either field is typed with it.
 */
package com.solroren.sw.experimental.calc_keyboard;

import android.app.Activity;
import android.os.Bundle;

import com.solroren.sw.SWE.R;

/** Test screen of the old start launcher: two number fields typed with the calculator keyboard. */
public class CustomKeyboardTestActivity extends Activity {
    private CustomKeyboard mKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_custom_keyboard_test);
        mKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.calc_keyboard);
        mKeyboard.registerEditText(R.id.custom_keyboard_edit_first);
        mKeyboard.registerEditText(R.id.custom_keyboard_edit_second);
    }

    @Override
    public void onBackPressed() {
        // Back first hides the custom keyboard when it is shown; only a second press leaves the
        // screen.
        if (mKeyboard.isCustomKeyboardVisible())
            mKeyboard.hideCustomKeyboard();
        else
            super.onBackPressed();
    }
}
