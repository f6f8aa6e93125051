/*
 * Activity driven by a DirectoryFlipperActivityModel that reports each start to the shared
 * SalesWorksTracker.
 */
package com.solroren.sw.SWE.activity_model.activities;

import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.activity_model.DirectoryFlipperActivityModel;
import com.solroren.sw.SWE.core.BaseActivity;

public class DirectoryFlipperActivity extends BaseActivity<DirectoryFlipperActivityModel> {

    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, after the base class has done its own resume work.
        getModel().resumeCurrentModel();
    }
}
