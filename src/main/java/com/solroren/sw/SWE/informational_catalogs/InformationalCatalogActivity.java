/*
 * Hosts a single InfoCatalogFragment in activity_frame_layout, with the support action bar and the
 * internet-availability view hidden. A fragment is created only when none is already attached, so
 * after recreation the restored fragment is reused. Back presses go to that fragment, which moves
 * up one folder level before it lets the press through.
 */
package com.solroren.sw.SWE.informational_catalogs;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class InformationalCatalogActivity extends ToolbarActivity {

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        InfoCatalogFragment fragment = (InfoCatalogFragment) getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (fragment == null) {
            fragment = new InfoCatalogFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, fragment).commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        // When a fragment is present its answer is returned as is and the fragment does its own
        // logging; the log here and the inherited handling run only when no fragment is attached.
        InfoCatalogFragment fragment = (InfoCatalogFragment) mFragmentManager.findFragmentById(R.id.activity_frame_layout);
        if(fragment != null){
            return fragment.onBackPress();
        }

        Logger.log(Event.InformationCatalogs, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }


}
