/*
 * Hosts the warehouse list screen in a toolbar activity with the action bar and the internet
 * indicator hidden, and gives an open calculator in the current fragment the first chance to
 * handle back.
 */
package com.solroren.sw.SWE.directory.warehouse;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class WarehouseActivity extends ToolbarActivity
{
    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        getSupportActionBar().hide();

        hideInetAvailabilityView();

        // Adds the list fragment only when the frame is empty, so a fragment restored after
        // recreation is kept instead of being stacked with a new one.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null)
        {
            WarehouseListFragment fragment = new WarehouseListFragment();
            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // When the fragment closes its calculator here, back returns false without logging or
        // reaching the base handling.
        if(fragment instanceof NumPad.Calculatable && ((NumPad.Calculatable)fragment).onCalcClose())
        {
            return false;
        }

        Logger.log(Event.Warehouse, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId()
    {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState)
    {
        return 2;
    }
}
