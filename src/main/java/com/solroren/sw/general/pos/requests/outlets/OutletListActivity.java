/*
 * Hosts the outlet list screen by placing an OutletListFragment in the frame layout, then hides
 * the action bar and the connectivity view. It logs back presses and passes each activity result
 * to that fragment, which reacts when a visit returns.
 */
package com.solroren.sw.general.pos.requests.outlets;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OutletListActivity extends ToolbarActivity {
    Fragment mOutletListFragment;

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        mOutletListFragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // After the activity is recreated, the fragment manager restores the fragment. A new one
        // is added only when none is found, so mOutletListFragment always points at the fragment
        // on screen.
        if (mOutletListFragment == null) {
            mOutletListFragment = new OutletListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, mOutletListFragment).commit();
        }
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.PosRequestMoveOutletList, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mOutletListFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
