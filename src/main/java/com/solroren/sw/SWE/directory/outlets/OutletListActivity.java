/*
 * Screen that shows the outlet list fragment in its frame layout with the action bar hidden. It
 * reuses a fragment already attached to the frame and adds a new one only when none is found.
 * Activity results are passed on to that fragment.
 */
package com.solroren.sw.SWE.directory.outlets;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OutletListActivity extends ToolbarActivity {

    Fragment mOutletListFragment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        mOutletListFragment = getSupportFragmentManager().findFragmentById(
                R.id.activity_frame_layout);

        // Adding only when the lookup finds nothing keeps a fragment restored by the fragment
        // manager instead of replacing it with a fresh one.
        if (mOutletListFragment == null) {
            mOutletListFragment = new OutletListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout,
                    mOutletListFragment).commit();
        }

        getSupportActionBar().hide();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on onCreateActivity having set mOutletListFragment before any result arrives.
        mOutletListFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Integer getActivityNameId() {
        // The hosted list reports the screen name.
        return null;
    }
}
