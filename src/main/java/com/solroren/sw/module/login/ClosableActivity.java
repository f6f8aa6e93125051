/*
 * Finishes itself every time it starts, so launching it shows nothing lasting.
 */
package com.solroren.sw.module.login;

import android.app.Activity;

public class ClosableActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        finish();
    }
}
