/*
 * Activity driven by a QuestionnaireModel whose only added behaviour is reporting each start, with
 * itself as argument, to the shared SalesWorksTracker.
 */
package com.solroren.sw.SWE.activity_model.activities;

import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.activity_model.QuestionnaireModel;
import com.solroren.sw.SWE.core.BaseActivity;

public class QuestionnaireActivity extends BaseActivity<QuestionnaireModel> {

    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }
}
