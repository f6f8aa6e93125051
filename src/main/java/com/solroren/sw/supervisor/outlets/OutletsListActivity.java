/*
 * Hosts the outlets list screen: on creation it adds the list fragment when needed and hides the
 * action bar and the internet-availability view. A back press is logged before the default back
 * handling runs.
 */
package com.solroren.sw.supervisor.outlets;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OutletsListActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Adding the fragment only when the frame is empty stops a recreated activity from
        // stacking a second copy over the restored one.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            OutletsListFragment fragment = new OutletsListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, fragment).commit();
        }
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.EditEventItemsOutletsList, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }
}
