/*
 * Activity built on the PosRequestListActivityModel base and reporting its start to
 * SalesWorksTracker each time it becomes visible.
 */
package com.solroren.sw.SWE.activity_model.activities;

import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.activity_model.PosRequestListActivityModel;
import com.solroren.sw.SWE.core.BaseActivity;

public class PosRequestListActivity extends BaseActivity<PosRequestListActivityModel> {


    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }
}
