/*
 * Full-screen host for OrderDetailFragment, with the action bar and connectivity indicator hidden;
 * it passes the intent extras to the fragment.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OrderDetailActivity extends ToolbarActivity {

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // Adds the fragment only when the frame is empty, so after recreation the restored
        // fragment is not replaced.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, OrderDetailFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected boolean onBackPress() {
        // Back always returns RESULT_OK to the caller and logs the back event.
        setResult(RESULT_OK);
        Logger.log(Event.OrderProductDetails, Activity.Back);
        return true;
    }
}
