/*
 * Hosts a single CreateRequestFragment in the activity frame with the action bar and
 * internet-availability view hidden, and hands every back press to that fragment before returning
 * false.
 */
package com.solroren.sw.SWE.van_selling;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class CreateRequestActivity extends ToolbarActivity {

    private CreateRequestFragment mFragment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up first and only created and added when absent; otherwise a second copy would be
        // stacked in the frame.
        mFragment = (CreateRequestFragment) getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (mFragment == null) {
            mFragment = new CreateRequestFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, mFragment)
                    .commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected boolean onBackPress() {
        if (mFragment != null)
            mFragment.onNavigationBackClick();
        return false;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
