/*
 * Hosts the map module in a toolbar activity, with the map placed in the activity frame layout as
 * a MapModuleFragment. The back press is logged as a maps module event and then handled by the
 * base class.
 */
package com.solroren.sw.supervisor.map;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class WebMapActivity extends ToolbarActivity {

    MapModuleFragment mMapFragment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        mMapFragment = (MapModuleFragment) getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // A fragment restored after recreation is found by id, so a new one is added only when
        // none exists, which avoids stacking duplicates.
        if (mMapFragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new MapModuleFragment())
                    .commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected boolean onBackPress() {
        // Logs before delegating, so the event is recorded whatever the base class then does.
        Logger.log(Event.MainboardMapsModule, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
