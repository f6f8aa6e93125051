/*
 * Hosts the repair-request screens for one piece of equipment in a single frame. It adds a
 * PosRepairListFragment when the frame is empty and lets a PosRequestRepairFragment handle Back
 * itself while it is showing. Several of the string constants are the intent extra keys that the
 * list fragment reads.
 */
package com.solroren.sw.SWE.visit.navigation.pos.requests;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.core.toolbar.ToolbarActivity;

public class PosRepairRequestActivity extends ToolbarActivity
{
    public static final String POS_ID = "pos_id";
    public static final String OUTLET_ID = "outlet_id";
    public static final String IS_INVENTORY = "is_inventory";
    public static final String EQUIPMENT_NAME = "equipment_name";
    public static final String SERIAL_NUMBER = "serial_number";
    public static final String INVENTORY_NUMBER = "inventory_number";
    public static final String READ_ONLY = "read_only";
    public static final String IS_WRITE_OFF_STATE = "is_write_off_state";


    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        getSupportActionBar().hide();

        // After recreation the fragment manager restores whatever fragment was showing, so a new
        // list is added only when the frame holds none.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);

        if (fragment == null)
        {
            Fragment repairListFragment = new PosRepairListFragment();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, repairListFragment).commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState)
    {
        return 2;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }

    @Override
    protected boolean onBackPress()
    {
        // While the request screen is on top, it handles Back through onNavigationBackClick and
        // false is returned. Any other fragment gets true, so the default back step runs.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        boolean doDefaultBackStep = true;
        if (fragment instanceof PosRequestRepairFragment)
        {
            ((PosRequestRepairFragment) fragment).onNavigationBackClick();
            doDefaultBackStep = false;
        }
        return doDefaultBackStep;
    }
}
