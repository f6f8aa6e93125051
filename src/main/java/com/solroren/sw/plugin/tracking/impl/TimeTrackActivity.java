/*
 * Hosts the working-day screen: it sets the toolbar title and puts a TimeTrackFragment into the
 * shared frame layout.
 */
package com.solroren.sw.plugin.tracking.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.plugin.tracking.R;

public class TimeTrackActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.r_label_working_day);

        Fragment fragment = getSupportFragmentManager().findFragmentById(com.solroren.sw.corelib.R.id.activity_frame_layout);
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only on first creation and is never added twice.
        if (fragment == null) {
            fragment = new TimeTrackFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.solroren.sw.corelib.R.id.activity_frame_layout, fragment)
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.r_label_working_day;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
