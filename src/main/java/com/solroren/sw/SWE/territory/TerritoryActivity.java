/*
 * Hosts one of two fragments in the activity's frame: an outlet selector when the launching intent
 * carries a true selection-mode extra, otherwise the territory view. The toolbar and connectivity
 * indicator are hidden on creation. On back press, the shown fragment's outlet-selector view model
 * is checked. A modified selection opens a discard dialog instead of leaving, and any other back
 * press is logged and passed to the base activity.
 */
package com.solroren.sw.SWE.territory;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.mars_mode.DiscardOutletSelectionDialogFragment;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorContainerFragment;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorViewModel;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class TerritoryActivity extends ToolbarActivity {
    public static final String EXTRAS_SELECTION_MODE = "TerritoryActivity.EXTRAS_SELECTION_MODE";
    public static final String FM_FRG_DISCARD_TAG = "OutletsActivity.FM_FRG_DISCARD_TAG";

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle or a missing key both fall back to false, so the territory view
        // is the default.
        if (extras != null && extras.getBoolean(EXTRAS_SELECTION_MODE, false)) {
            showOutletSelectorPagerFragment();
        } else {
            showTerritoryFragment();
        }
    }

    private void showOutletSelectorPagerFragment() {
        // After the activity is recreated, the fragment manager restores the earlier fragment. A
        // fragment is therefore added only when the frame is empty, so a restored one is not
        // replaced.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            Fragment fragment = OutletSelectorContainerFragment.getInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
    }

    private void showTerritoryFragment() {
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            Fragment fragment = new TerritoryFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (fragment != null) {
            OutletSelectorViewModel viewModel = OutletSelectorViewModel.getInstance(fragment);
            if (viewModel.isSelectionModified()) {
                DiscardOutletSelectionDialogFragment.newInstance()
                        .show(getSupportFragmentManager(), FM_FRG_DISCARD_TAG);
                // Returns without logging or calling the base back handling, so the discard dialog
                // decides what happens next.
                return false;
            }
        }
        Logger.log(Event.Territory, Activity.Back);
        return super.onBackPress();
    }

    /**
     * Takes a flag rather than a mode constant, so callers need not know the drawer's lock values.
     */
    public void lockDrawer(boolean locked) {
        // 1 = locked closed, 0 = unlocked
        mDrawerLayout.setDrawerLockMode(locked ? 1 : 0);
    }
}
