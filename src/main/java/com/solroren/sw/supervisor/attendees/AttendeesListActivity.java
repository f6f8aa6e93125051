/*
 * Hosts AttendeesListFragment in the toolbar activity's frame, with the action bar and the
 * internet-availability view hidden. It logs a back event for the attendee list before handing
 * back handling to the base class.
 */
package com.solroren.sw.supervisor.attendees;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class AttendeesListActivity extends ToolbarActivity {

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // The base class gets the same fixed drawer state whether or not there is saved state.
        return 2;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.activity_frame_layout);
        // The fragment is added only when the frame is empty, so an instance restored after
        // recreation is kept.
        if (fragment == null){
            fragment = new AttendeesListFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment).commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        // No name resource is reported for this screen.
        return null;
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.EditEventItemsAttendeesList, Activity.Back);
        return super.onBackPress();
    }
}
