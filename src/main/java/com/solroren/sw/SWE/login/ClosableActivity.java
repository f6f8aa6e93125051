package com.solroren.sw.SWE.login;

import android.app.Activity;

/**
 * Finishes itself as soon as it is started.
 */
public class ClosableActivity extends Activity {
    @Override
    protected void onStart() {
        super.onStart();
        // Finishing in onStart closes the activity every time it becomes visible, including when
        // the user returns to it.
        finish();
    }
}
