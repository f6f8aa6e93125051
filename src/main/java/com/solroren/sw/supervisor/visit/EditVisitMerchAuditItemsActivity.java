/*
 * Hosts an EditVisitMerchAuditItemsFragment in a toolbar activity that hides the action bar and
 * calls hideInetAvailabilityView, adding the fragment only when the frame holds none yet. The
 * options menu's done action hands saving to done() on the fragment in the frame, reached through
 * a cast to EditEventItemsFragment. Other menu items go to the base class, and back presses are
 * logged as an OutletsForVisit Back event.
 */
package com.solroren.sw.supervisor.visit;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventItemsFragment;

public class EditVisitMerchAuditItemsActivity extends ToolbarActivity {

    /**
     * Kept from onCreateActivity so onOptionsItemSelected can find the fragment in the frame
     * again.
     */
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        //hide action bar
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        mFragmentManager = getSupportFragmentManager();
        Fragment frgItems = mFragmentManager.findFragmentById
                (R.id.activity_frame_layout);
        if (frgItems == null) {
            frgItems = new EditVisitMerchAuditItemsFragment();
            mFragmentManager.beginTransaction().replace(R.id.activity_frame_layout, frgItems)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.event_item_edit_menu_action_bar_done) {
            //save
            Fragment frgEditEvents = mFragmentManager.findFragmentById(R.id.activity_frame_layout);
            ((EditEventItemsFragment) frgEditEvents).done();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onBackPress() {
        Logger.log(Event.OutletsForVisit, Activity.Back);
        return true;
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
