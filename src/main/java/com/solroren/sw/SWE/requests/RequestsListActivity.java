/*
 * Hosts RequestsListFragment in the activity frame with the support action bar and the internet
 * availability view hidden, and logs a back event before the default back handling runs.
 */
package com.solroren.sw.SWE.requests;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class RequestsListActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(@Nullable Bundle savedInstanceState) {
        // The fragment is added only when the frame is empty, so after recreation the restored
        // fragment is kept instead of being replaced by a fresh copy.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new RequestsListFragment())
                    .commit();
        }
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(@Nullable Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.RequestsListEditOutlet, Activity.Back);
        return super.onBackPress();
    }
}
