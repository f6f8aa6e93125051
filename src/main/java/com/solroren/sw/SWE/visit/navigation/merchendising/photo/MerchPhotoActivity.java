/*
 * Hosts MerchPhotoFragment with the action bar and the internet-availability view hidden. The
 * result is preset to canceled.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo;

import android.app.Activity;
import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class MerchPhotoActivity extends ToolbarActivity {
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        setResult(Activity.RESULT_CANCELED);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, so no second copy is stacked.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            MerchPhotoFragment fragment = new MerchPhotoFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, fragment).commit();
        }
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
