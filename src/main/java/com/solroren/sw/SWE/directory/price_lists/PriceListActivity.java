/*
 * Hosts the price list screen in a toolbar activity. On creation it adds a PriceListFragment to
 * the frame layout, then hides the support action bar and the internet-availability view. Each
 * back press is logged before the parent's back handling runs.
 */
package com.solroren.sw.SWE.directory.price_lists;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PriceListActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

        // After recreation the fragment manager restores the earlier fragment into this container,
        // so adding another one would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            PriceListFragment fragment = new PriceListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.PriceList, Activity.Back);
        return super.onBackPress();
    }

}
