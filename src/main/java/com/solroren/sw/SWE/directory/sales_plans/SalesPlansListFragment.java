/*
 * Shows the list returned by DbSalesPlans.createSalesPlansList in a ListViewEmpty added to the
 * toolbar fragment's container, and opens SalePlanDetailListActivity for a tapped row. The tapped
 * model's fields are copied into intent extras under the SALE_PLAN_* keys, which the detail screen
 * has to read with the same keys and types. Lifecycle callbacks log the create and open events.
 */
package com.solroren.sw.SWE.directory.sales_plans;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalesPlansListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.sales_plans.db.DbSalesPlans;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public class SalesPlansListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {
    /**
     * Public so the detail screen can read the extras under the same names.
     */
    public static final String SALE_PLAN_ID = "SALE_PLAN_ID";
    public static final String SALE_PLAN_NAME = "SALE_PLAN_NAME";
    public static final String SALE_PLAN_FROM = "SALE_PLAN_FROM";
    public static final String SALE_PLAN_TO = "SALE_PLAN_TO";
    public static final String SALE_PLAN_PERIOD = "SALE_PLAN_PERIOD";
    public static final String SALE_PLAN_TYPE = "SALE_PLAN_TYPE";
    public static final String SALE_PLAN_BY_PACKAGE = "SALE_PLAN_BY_PACKAGE";
    public static final String SALE_PLAN_BY_VOLUME = "SALE_PLAN_BY_VOLUME";
    public static final String SALE_PLAN_BY_WEIGHT = "SALE_PLAN_BY_WEIGHT";
    public static final String SALE_PLAN_BY_MONEY = "SALE_PLAN_BY_MONEY";

    private SalesPlansListAdapter mAdapter;
    private ListViewEmpty mListView;

    public SalesPlansListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SalesPlansList, Activity.Create);
        // Set in onCreate so they are in place before onCreateView runs in the lifecycle.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }


    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SalesPlansList, Activity.Open);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_sale_plans_title);
        // The list is built in code rather than from a layout, so every view creation makes a new
        // list and a new adapter.
        mListView = new ListViewEmpty(getActivity());
        container.addView(mListView);
        initSalesPlansList();
    }


    @Override
    public Integer getFragmentNameId() {
        return R.string.label_sale_plans_title;
    }

    private void initSalesPlansList() {
        // The data is loaded once, on the calling thread, when the view is created; onStart only
        // logs and does not refresh it.
        mAdapter = new SalesPlansListAdapter(getActivity(), DbSalesPlans.createSalesPlansList());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Looks the row up by position, because the adapter's getItemId gives -1 for every row.
        DbSalesPlansListModel salesPlansListModel = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), SalePlanDetailListActivity.class);
        // Each extra keeps its model field's type, for example the four by-unit flags as booleans,
        // so the receiver needs matching getters.
        intent.putExtra(SALE_PLAN_ID, salesPlansListModel.salePlan_Id);
        intent.putExtra(SALE_PLAN_NAME, salesPlansListModel.salePlanName);
        intent.putExtra(SALE_PLAN_FROM, salesPlansListModel.salePlanDateFrom);
        intent.putExtra(SALE_PLAN_TO, salesPlansListModel.salePlanDateTo);
        intent.putExtra(SALE_PLAN_PERIOD, salesPlansListModel.salePlanPeriod);
        intent.putExtra(SALE_PLAN_TYPE, salesPlansListModel.salePlanType);
        intent.putExtra(SALE_PLAN_BY_PACKAGE, salesPlansListModel.salePlanByPackage);
        intent.putExtra(SALE_PLAN_BY_VOLUME, salesPlansListModel.salePlanByVolume);
        intent.putExtra(SALE_PLAN_BY_WEIGHT, salesPlansListModel.salePlanByWeight);
        intent.putExtra(SALE_PLAN_BY_MONEY, salesPlansListModel.salePlanByMoney);
        startActivity(intent);
    }
}
