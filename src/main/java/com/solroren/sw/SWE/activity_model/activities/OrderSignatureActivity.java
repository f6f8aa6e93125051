/*
 * Activity driven by an OrderSignatureActivityModel, which receives this activity right after
 * creation.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.os.Bundle;

import com.solroren.sw.SWE.core.BaseActivity;
import com.solroren.sw.SWE.visit.order_total.signature.OrderSignatureActivityModel;

public class OrderSignatureActivity extends BaseActivity<OrderSignatureActivityModel> {

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        // Runs after super.onCreateAct, so the base class finishes its setup first.
        getModel().initVisitModel(this);
    }
}
