/*
 * Screen that shows the daily plan types: it sets the daily plans title, hosts
 * DailyPlansTypesFragment in its frame layout and logs a back event when the user navigates back.
 */
package com.solroren.sw.SWE.directory.daily_plans;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class DailyPlansTypesActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_dailyplans_title);
        // The fragment is added only when the frame is empty, so a recreated activity keeps its
        // restored fragment instead of stacking a second one.
        if(getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new DailyPlansTypesFragment()).commit();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.DailyPlansTypes, Activity.Back);
        return super.onBackPress();
    }
}
