/*
 * Hosts the event info screen, which shows an EventInfoFragment in the activity frame under a
 * fixed tag. On creation it adds that fragment unless the frame already holds one, then hides the
 * action bar and the internet availability view. EventInfoSessionDialogFragment finds the fragment
 * by this tag to route its execution result, and back presses are logged before the base handling
 * runs.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class EventInfoActivity extends ToolbarActivity {
    /**
     * This tag must match the one EventInfoSessionDialogFragment looks up; otherwise execution is
     * never started from that dialog.
     */
    public static final String EVENT_INFO_FRAGMENT_TAG = "EventInfoActivity.EVENT_INFO_FRAGMENT_TAG";


    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.activity_frame_layout);
        // After recreation the fragment manager restores the existing fragment into the frame, and
        // this check stops a second copy from being added.
        if (fragment == null) {
            fragment = new EventInfoFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.activity_frame_layout, fragment, EVENT_INFO_FRAGMENT_TAG);
            transaction.commit();
        }
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.EventInfo, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // Drawer state is fixed at 2 and ignores the saved state.
        return 2;
    }
}
