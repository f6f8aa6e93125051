/*
 * Activity built on the StartActivityModel base and reporting its start to SalesWorksTracker each
 * time it becomes visible.
 */
package com.solroren.sw.SWE.activity_model.activities;

import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.activity_model.StartActivityModel;
import com.solroren.sw.SWE.core.BaseActivity;

public class StartActivity extends BaseActivity<StartActivityModel> {
    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }
}
