/*
 * Hosts one UplFragment in the activity frame with the action bar and internet-availability view
 * hidden, and logs each back press before the base class handles it.
 */
package com.solroren.sw.SWE.directory.upl;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class UplActivity extends ToolbarActivity {
    public Integer getActivityNameId() { return null; }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // The fragment is added only when the frame is empty, so a recreated activity keeps its
        // restored fragment instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, new UplFragment()).commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.Upl, Activity.Back);
        return super.onBackPress();
    }
}
