/*
 * Full-screen host for DebtsFragment, shown with the action bar and the internet availability view
 * hidden. It logs the debts details event on create, open and back.
 */
package com.solroren.sw.general.outlets;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class DebtActivity extends ToolbarActivity {
    @Override
    protected void onCreateActivity(Bundle bundle) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // If the container already holds a fragment, as when the fragment manager restores it
        // after recreation, no second DebtsFragment is added.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            DebtsFragment debtsFragment = new DebtsFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, debtsFragment)
                    .commit();
        }
        Logger.log(Event.OrderFormOLInfoDebtsDetails, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.OrderFormOLInfoDebtsDetails, Activity.Open);
    }

    @Override
    protected boolean onBackPress() {
        // The back event is logged before the superclass decides how back is handled.
        Logger.log(Event.OrderFormOLInfoDebtsDetails, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle bundle) {
        return 1;
    }


}
