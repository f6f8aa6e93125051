/*
 * Builds one visit screen from the model class passed in its arguments under
 * VisitPagerAdapter.MODEL_TYPE_KEY. onCreate instantiates and initialises the model, and
 * onCreateView then inflates the model's layout, wires an optional action bar, and lets the model
 * finish its setup and refresh. onCreateView relies on mModel, so it depends on onCreate having
 * run first.
 */
package com.solroren.sw.experimental.visit_pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.ISWActionBar;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.core.AbsVisitModel;

public class BaseVisitFragment extends Fragment {

    private AbsVisitModel mModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        @SuppressWarnings("unchecked")
        final Class<? extends AbsVisitModel> modelType =
                (Class<? extends AbsVisitModel>)getArguments().getSerializable(VisitPagerAdapter.MODEL_TYPE_KEY);

        try {
            mModel = modelType.newInstance();
            mModel.initVisitModel(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(mModel.getLayoutId(), container, false);
        // The root view gets an id taken from the low 32 bits of the current time in milliseconds.
        v.setId((int)System.currentTimeMillis());
        initActionBar(mModel, v);

        mModel.postInflatingInit(v);
        mModel.refresh();

        return v;
    }

    private void initActionBar(AbsModel model, View v) {
        // Layouts without this widget skip the action bar, and setActionBar must come before
        // onInitActionBar.
        View actionBarView = v.findViewById(R.id.action_bar_widget);
        if (actionBarView != null) {
            model.setActionBar((ISWActionBar) actionBarView);
            model.onInitActionBar();
        }
    }
}
