/*
 * Hosts the outlet attribute settings screen. It hides the action bar and the connectivity view,
 * places OutletSettingsFragment in the frame, and logs a back press before the default back
 * handling.
 */
package com.solroren.sw.general.outlets.outlet_attribute_settings;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OutletAttributesSettingsActivity extends ToolbarActivity {

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // The fragment is added only when the frame is empty, so after recreation the restored
        // fragment is kept rather than a second one being stacked.
        if(getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new OutletSettingsFragment())
                    .commit();
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.SettingsOutletRequisites, Activity.Back);
        return super.onBackPress();
    }
}
