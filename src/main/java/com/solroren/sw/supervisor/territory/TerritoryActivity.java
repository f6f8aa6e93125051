/*
 * Hosts two screens in one container: a TerritoryFragment, and after an outlet is picked, an
 * OutletInfoPagerFragment that is added while the territory fragment is detached. mOutletId
 * records the mode: -1 means territory, and any other value is the selected outlet. It is saved
 * with the instance state. The drawer is locked closed while outlet info is visible and unlocked
 * otherwise, and onResume works this out again from the fragment manager. Back from outlet info
 * removes it and reattaches territory; back from territory finishes the activity.
 */
package com.solroren.sw.supervisor.territory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets.OutletInfoPagerFragment;

public class TerritoryActivity extends ToolbarActivity {
    private static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    private static final String FRAGMENT_TAG_TERRITORY = "FRAGMENT_TAG_TERRITORY";
    private static final String FRAGMENT_TAG_OUTLET_INFO = "FRAGMENT_TAG_OUTLET_INFO";
    private long mOutletId = -1L;

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // hide the toolbar
        getSupportActionBar().hide();

        hideInetAvailabilityView();
        //inflate container layout
        FrameLayout frameLayout = findViewById(R.id.activity_frame_layout);
        frameLayout.addView(LayoutInflater.from(this).inflate(R.layout.outlets_container_act, null));

        // On first start there is no bundle, so the mode is territory. After recreation the saved
        // id is used, and showTerritory is skipped when outlet info was open, because the fragment
        // manager restores the existing fragments.
        mOutletId = savedInstanceState == null ? -1L : savedInstanceState.getLong(BUNDLE_KEY_OUTLET_ID);

        //If mOutletId == -1L - we are not in Outlet Info Mode
        if (mOutletId == -1L) {
            //Show Territory Fragment
            showTerritory();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //If OutletInfo is not active (or is not created) - unlock drawer menu
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_OUTLET_INFO);
        // A fragment that is detached, or not yet added, is not visible, so in that case the
        // drawer is unlocked.
        boolean outletInfoVisible = fragment != null && fragment.isVisible();

        lockDrawer(outletInfoVisible);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Saving current Outlet Id
        outState.putLong(BUNDLE_KEY_OUTLET_ID, mOutletId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    public boolean onBackPress() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment outletInfoFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_OUTLET_INFO);
        //If OutletInfo is active - due to back press we return to Territory screen
        if (outletInfoFragment != null && outletInfoFragment.isVisible()) {
            //Unlock drawer menu
            lockDrawer(false);
            //Get Territory Fragment instance
            Fragment territoryFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_TERRITORY);
            //remove OutletInfo, attach Territory
            fragmentManager.beginTransaction().remove(outletInfoFragment).attach(territoryFragment).commit();
            // Resetting to -1 means a later save records territory mode instead of reopening the
            // old outlet.
            mOutletId = -1L;
            Logger.log(Event.OrderFormOLInfo, Activity.Back);
            // The two branches return different values: false when staying in the activity, true
            // once finish has been requested.
            return false;
        } else {
            TerritoryActivity.this.finish();
            Logger.log(Event.SupervisorTerritory, Activity.Back);
            return true;
        }
    }

    /**
     * Processing "outlet selected" event from TerritoryFragment
     *
     * @param outletId id of selected outlet
     */
    public void onOutletSelected(long outletId) {
        // This must be set before showOutletInfo, which reads mOutletId and returns early when it
        // is -1.
        mOutletId = outletId;
        //Blocking Drawer menu
        lockDrawer(true);
        showOutletInfo();
    }

    private void lockDrawer(boolean shouldLock) {
        mDrawerLayout.setDrawerLockMode(shouldLock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Show territory screen
     */
    private void showTerritory() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment territoryFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_TERRITORY);
        // The tag lookup prevents a second territory fragment from being added; an existing one,
        // for example a detached one, is reattached instead.
        if (territoryFragment == null) {
            territoryFragment = new TerritoryFragment();
            Bundle bundle = new Bundle();
            territoryFragment.setArguments(bundle);

            fragmentManager.beginTransaction().replace(R.id.act_outlets_main_container, territoryFragment, FRAGMENT_TAG_TERRITORY).commit();
        } else {
            fragmentManager.beginTransaction().attach(territoryFragment).commit();
        }
        //Unlock drawer menu
        lockDrawer(false);
    }

    /**
     * Show outlet info screen
     */
    private void showOutletInfo() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        OutletInfoPagerFragment outletInfoFragment = (OutletInfoPagerFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_OUTLET_INFO);
        long outletId = mOutletId;
        if (outletId == -1L)//no outlet id
            return;
        //Recreate OutletInfo
        if (outletInfoFragment != null) {
            fragmentManager.beginTransaction().remove(outletInfoFragment).commit();
            // Forces the removal to finish before the new instance is added under the same tag, so
            // the old and new fragments never share FRAGMENT_TAG_OUTLET_INFO.
            fragmentManager.executePendingTransactions();
        }
        outletInfoFragment = OutletInfoPagerFragment.getInstance(outletId, -99L, false, false, true);
        // Territory is detached rather than removed, so onBackPress can reattach the same
        // instance.
        fragmentManager
                .beginTransaction()
                .detach(fragmentManager.findFragmentByTag(FRAGMENT_TAG_TERRITORY))
                .add(R.id.act_outlets_main_container, outletInfoFragment, FRAGMENT_TAG_OUTLET_INFO)
                .commit();
    }
}
