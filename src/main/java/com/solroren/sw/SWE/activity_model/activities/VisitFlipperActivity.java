/*
 * Activity built on the VisitFlipperActivityModel base that reports its start to SalesWorksTracker
 * under a fixed name string, not the instance.
 */
package com.solroren.sw.SWE.activity_model.activities;

import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.activity_model.VisitFlipperActivityModel;
import com.solroren.sw.SWE.core.BaseActivity;

public class VisitFlipperActivity extends BaseActivity<VisitFlipperActivityModel> {
    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart("VisitFlipperActivity");
    }
}
