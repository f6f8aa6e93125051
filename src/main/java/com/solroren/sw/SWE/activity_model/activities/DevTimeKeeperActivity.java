/*
 * Hosts DevTimeKeeperActivityModel through the generic BaseActivity and, after the base start
 * logic runs, reports every start of the screen to SalesWorksTracker.
 */
package com.solroren.sw.SWE.activity_model.activities;

import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.activity_model.DevTimeKeeperActivityModel;
import com.solroren.sw.SWE.core.BaseActivity;

public class DevTimeKeeperActivity extends BaseActivity<DevTimeKeeperActivityModel> {
    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }
}
