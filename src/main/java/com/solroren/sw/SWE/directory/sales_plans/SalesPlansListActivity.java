/*
 * Host screen for the sales plans list: it adds a SalesPlansListFragment to the frame only when
 * none is there, so a recreated activity reuses the restored fragment. It also hides the action
 * bar and the connectivity view, and logs a back event before the normal back handling.
 */
package com.solroren.sw.SWE.directory.sales_plans;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class SalesPlansListActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            final SalesPlansListFragment fragment = new SalesPlansListFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }

        // toolbar
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.SalesPlansList, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // The drawer state is fixed at 1, whatever the saved state holds.
        return 1;
    }
}
