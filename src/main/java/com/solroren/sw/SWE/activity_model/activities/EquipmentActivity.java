/*
 * Hosts EquipmentActivityModel through the generic BaseActivity and, after the base start logic
 * runs, reports every start of the screen to SalesWorksTracker.
 */
package com.solroren.sw.SWE.activity_model.activities;

import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.core.BaseActivity;
import com.solroren.sw.SWE.visit.equipment.EquipmentActivityModel;

public class EquipmentActivity extends BaseActivity<EquipmentActivityModel> {

    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }
}
