/*
 * Hosts InvoicesListFragment in the activity frame, with the action bar and the
 * internet-availability view hidden. The fragment is added only when the frame is empty, so after
 * recreation the restored fragment is kept rather than replaced by a second instance.
 */
package com.solroren.sw.SWE.payment;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class InvoicesListActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, new InvoicesListFragment()).commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }
}
