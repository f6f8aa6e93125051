/*
 * Hosts InformationListFragment full-screen, hiding the action bar and the internet availability
 * view. Back presses are logged as an Information back event before default handling.
 */
package com.solroren.sw.SWE.information;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class InformationListActivity extends ToolbarActivity {

    public static final String KEY_ONLY_NOT_VIEWED = "KEY_ONLY_NOT_VIEWED";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Adds the fragment only on first creation; after recreation the fragment manager has
        // already restored it.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            InformationListFragment informationListFragment = new InformationListFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, informationListFragment)
                    .commit();
        }

        // Runs on every creation, including recreation, because these view changes are not
        // restored with the fragment.
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.Information, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }
}
