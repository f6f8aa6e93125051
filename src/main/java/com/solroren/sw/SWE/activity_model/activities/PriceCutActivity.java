/*
 * Activity built on the PriceCutActivityModel base and reporting its start to SalesWorksTracker
 * each time it becomes visible.
 */
package com.solroren.sw.SWE.activity_model.activities;

import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.core.BaseActivity;
import com.solroren.sw.SWE.visit.price_cut.PriceCutActivityModel;

public class PriceCutActivity extends BaseActivity<PriceCutActivityModel> {
    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }
}
