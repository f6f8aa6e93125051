/*
 * Hosts the outlet information screen. On first creation it reads the outlet id and the
 * start-from-visit flag from the intent and places an OutletInfoPagerFragment in the frame layout,
 * with the action bar hidden. Back presses are logged before the default handling runs.
 */
package com.solroren.sw.general.outlets;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OutletInfoActivity extends ToolbarActivity {

    public static final String EXTRA_OUTLET_ID = "EXTRA_OUTLET_ID";
    public static final String EXTRA_START_FROM_VISIT = "EXTRA_START_FROM_VISIT";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // The fragment is added only when the frame is empty, so after re-creation the restored
        // fragment is kept and no second one is added.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            Bundle bundle = getIntent().getExtras();
            long outletId = bundle.getLong(EXTRA_OUTLET_ID);
            // Defaults to false when the intent has no such extra.
            boolean isStartFromVisit = getIntent().getBooleanExtra(EXTRA_START_FROM_VISIT, false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, OutletInfoPagerFragment.getInstance(outletId, isStartFromVisit))
                    .commit();
        }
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
        // Logs the back event and then defers to the base handling.
        Logger.log(Event.OrderFormOLInfo,  Activity.Back);
        return super.onBackPress();
    }
}
