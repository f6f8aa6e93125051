/*
 * Deprecated activity that runs the base class's creation step and then passes itself to its
 * model's initVisitModel.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.os.Bundle;

import com.solroren.sw.SWE.core.BaseActivity;
import com.solroren.sw.SWE.visit.order_total.signature.OrderSignatureActivityModel;

@Deprecated
public class OrderSignatureActivityOld extends BaseActivity<OrderSignatureActivityModel> {

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);

        getModel().initVisitModel(this);
    }
}
