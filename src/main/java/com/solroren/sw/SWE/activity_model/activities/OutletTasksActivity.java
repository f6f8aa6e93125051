/*
 * Activity that, after the base creation step, passes itself to its tasks model's initVisitModel,
 * and reports each start to the app tracker.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.os.Bundle;

import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.core.BaseActivity;
import com.solroren.sw.SWE.visit.task.OutletTasksActivityModel;

public class OutletTasksActivity extends BaseActivity<OutletTasksActivityModel> {

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);

        getModel().initVisitModel(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every onStart after the base class, so the tracker sees a returning activity
        // as well as the first start.
        SalesWorksTracker.getInstance().activityStart(this);
    }
}
