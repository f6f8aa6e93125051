/*
 * Hosts the upload-orders screen: it sets the toolbar title, places an UnloadXmlFragment in the
 * activity frame, and logs back navigation.
 */
package com.solroren.sw.SWE.unloadxml;

import android.os.Bundle;
import android.view.MenuItem;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class UnloadXmlActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_upload_orders);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the frame is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            UnloadXmlFragment dummyFragment = new UnloadXmlFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, dummyFragment).commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.UploadOrders, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home button is logged as Back, the same as the back press, and is then still
        // handled by the superclass.
        if (id == android.R.id.home) {
            Logger.log(Event.UploadOrders, Activity.Back);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
