/*
 * Hosts the product details screen: it hides the action bar and the internet-availability view,
 * reads the product, visit and outlet ids plus a distribution flag from the launching intent, and
 * passes them to ProductDetailsFragment.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class ProductDetailActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // The launching intent must carry extras; a missing key reads as 0 or false.
        int prodId = getIntent().getExtras().getInt("ARG_PRODUCT_ID");
        long visitKeyId = getIntent().getExtras().getLong("ARG_VISIT_ID");
        long outletId=getIntent().getExtras().getLong("ARG_OUTLET_ID");
        boolean startedFromDistr = getIntent().getExtras().getBoolean("ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION");
        // The fragment is added only when the frame is empty, so after recreation the restored
        // fragment is kept instead of being replaced.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout,
                    ProductDetailsFragment.getInstance(prodId, visitKeyId, outletId, startedFromDistr)).commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
