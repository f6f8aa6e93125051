/*
 * Screen opened from the tax-number notification: it hides the action bar and the connectivity
 * view, then shows TaxNumbersNotificationFragment built from the intent extras.
 */
package com.solroren.sw.SWE.tax_monitor;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class TaxNumbersNotificationActivity extends ToolbarActivity {
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // Adds the fragment only when the frame holds none, so a recreated activity keeps the
        // restored fragment instead of adding a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, TaxNumbersNotificationFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected boolean onBackPress() {
        // Logs the back event before the default back handling runs.
        Logger.log(Event.TaxNumbersNotification, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
