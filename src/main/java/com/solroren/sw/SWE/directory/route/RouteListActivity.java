/*
 * Hosts the route list screen. On creation it hides the action bar and the connectivity view. It
 * attaches a RouteListFragment to the frame layout when none is there yet. It logs the create and
 * back events under an event chosen by the directories extra on the launching intent.
 */
package com.solroren.sw.SWE.directory.route;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class RouteListActivity extends ToolbarActivity
{
    private boolean mDirectoryKey = false;

    @Override
    protected void onCreateActivity(@Nullable Bundle savedInstanceState)
    {
        getSupportActionBar().hide();

        hideInetAvailabilityView();

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only when the frame is empty; otherwise the list would be attached twice.
        Fragment fragment = fm.findFragmentById(R.id.activity_frame_layout);
        if (fragment == null)
        {
            fragment = new RouteListFragment();
            fm.beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
        mDirectoryKey = getIntent().getBooleanExtra(RouteListFragment.EXTRAS_FROM_DIRECTORIES_KEY, false);
        Logger.log(mDirectoryKey ? Event.DirectoriesRouteList : Event.MainboardRouteList, Activity.Create);
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(mDirectoryKey ? Event.DirectoriesRouteList : Event.MainboardRouteList, Activity.Back);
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
        return 1;
    }
}
