/*
 * Hosts the POS repair screens in one frame. On first creation it places PosRepairListFragment,
 * which reads this activity's intent extras under the keys declared here, and request forms later
 * replace it on the back stack. Back presses are routed to the request form when it is the current
 * fragment.
 */
package com.solroren.sw.general.pos.requests;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PosRepairRequestActivity extends ToolbarActivity {

    public static final String POS_ID = "pos_id";
    public static final String READ_ONLY = "read_only";
    public static final String REVIEW_MODE = "review_mode";
    public static final String IS_INVENTORY = "is_inventory";
    public static final String OUTLET_ID = "outlet_id";
    public static final String WAREHOUSE_ID = "warehouse_id";
    public static final String EQUIPMENT_NAME = "equipment_name";
    public static final String SERIAL_NUMBER = "serial_number";
    public static final String INVENTORY_NUMBER = "inventory_number";
    public static final String WRITE_OFF_STATE_COND_ID = "is_write_off_state";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // Only when the frame is empty, because after recreation the fragment manager restores the
        // existing fragment and adding another would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            PosRepairListFragment fragment = new PosRepairListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_pos_request_repair;
    }

    @Override
    protected boolean onBackPress() {
        // When the request form is on top, it handles back through onNavigationBackClick and false
        // is returned. Otherwise the back press is logged and true is returned.
        Fragment requestRepairFrg = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (requestRepairFrg instanceof PosRequestRepairFragment) {
            ((PosRequestRepairFragment) requestRepairFrg).onNavigationBackClick();
            return false;
        } else {
            Logger.log(Event.PosRepairList, Activity.Back);
            return true;
        }
    }

    @Override
    protected int getDrawerState(Bundle bundle) {
        return 2;
    }
}
