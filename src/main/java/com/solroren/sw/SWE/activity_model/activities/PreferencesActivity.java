/*
 * Activity built on the PreferencesActivityModel base and reporting its start to SalesWorksTracker
 * each time it becomes visible.
 */
package com.solroren.sw.SWE.activity_model.activities;

import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.activity_model.PreferencesActivityModel;
import com.solroren.sw.SWE.core.BaseActivity;

public class PreferencesActivity extends BaseActivity<PreferencesActivityModel> {
    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }
}
