/*
 * Shows the request list screen by placing a RequestPagerFragment in the activity frame, with the
 * action bar and the internet availability view hidden and the drawer locked closed. The pager is
 * added only when the frame is empty, so recreation keeps the restored one. Back presses are
 * logged as a RequestsListEditOutlet back event before the default handling runs.
 */
package com.solroren.sw.SWE.ol_ca_requests;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class RequestListActivity extends ToolbarActivity
{
    @Override
    protected void onCreateActivity(@Nullable Bundle bundle)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (fragment == null)
        {
            RequestPagerFragment requestPagerFragment = new RequestPagerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, requestPagerFragment).commit();
        }
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected boolean onBackPress()
    {
        Logger.log(Event.RequestsListEditOutlet, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId()
    {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle extras)
    {
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

}
