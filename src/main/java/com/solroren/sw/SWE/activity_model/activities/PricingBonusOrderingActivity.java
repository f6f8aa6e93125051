/*
 * Activity built on the PricingBonusOrderingActivityModel base and reporting its start to
 * SalesWorksTracker each time it becomes visible on screen.
 */
package com.solroren.sw.SWE.activity_model.activities;

import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.core.BaseActivity;
import com.solroren.sw.SWE.visit.pricing.PricingBonusOrderingActivityModel;

public class PricingBonusOrderingActivity extends BaseActivity<PricingBonusOrderingActivityModel> {
    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }
}
