/*
 * Hosts the print form screen. It hides the action bar and the internet-availability view, then
 * puts a PrintFormFragment built from the launching intent's extras into the frame layout.
 */
package com.solroren.sw.SWE.print.form.activity.print;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PrintFormActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // The fragment is added only when the container is empty, so an existing fragment, such as
        // one restored with the activity, is not replaced.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, PrintFormFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        // Logs the back event first, then passes through the base class's result.
        Logger.log(Event.PrintForm, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
