/*
 * Full-screen host for PosDetailsFragment: it reads a POS id and an outlet id from the launching
 * intent, hides the action bar and the connection indicator, and places the fragment into the
 * activity frame. The navigation drawer stays locked closed.
 */
package com.solroren.sw.supervisor.pos;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.pos.PosDetailsFragment;

public class PosDetailsActivity extends ToolbarActivity
{
    public static final String POS_ID_KEY = "POS_ID_KEY";
    public static final String OUTLET_ID_KEY = "OUTLET_ID_KEY";

    private int mPosId;
    private long mOutletId;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // A missing extra defaults to -1 for either id, and the fragment is handed that value
        // unchanged.
        mPosId = getIntent().getIntExtra(POS_ID_KEY, -1);
        mOutletId = getIntent().getLongExtra(OUTLET_ID_KEY, -1);
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // replace, tagged with the fragment class name, runs on every onCreateActivity call, so a
        // recreated activity swaps in a fresh fragment instead of stacking a second one.
        transaction.replace(R.id.activity_frame_layout,
                PosDetailsFragment.newInstance(mPosId, mOutletId),
                PosDetailsFragment.class.getName()).commit();
    }

    @Override
    public Integer getActivityNameId() {
        // No name resource is given for this screen.
        return null;
    }

    @Override
    protected int getDrawerState(final Bundle savedInstanceState) {
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }
}
