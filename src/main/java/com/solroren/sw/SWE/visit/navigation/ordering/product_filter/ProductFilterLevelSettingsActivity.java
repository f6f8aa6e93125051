/*
 * Hosts the product filter level settings fragment in a screen with its action bar hidden and its
 * drawer locked closed. ProductFilterFragment starts it for a result, and the result is set by the
 * fragment.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class ProductFilterLevelSettingsActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only when the frame is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, new ProductFilterLevelSettingsFragment())
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        // Returns no name resource id for this screen.
        return null;
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.ProductFilterLevelSettings, Activity.Back);
        // The back press is logged, then handled by the base class, which sets no OK result.
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }
}
