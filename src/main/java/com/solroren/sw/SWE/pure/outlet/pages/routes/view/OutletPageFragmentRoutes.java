/*
 * The view side of the outlet routes page. It gives the base page its title and layout, and
 * findControls looks up the geography widget, three spinners, the routes list and the list's
 * resize button. The fields are public so OutletPageMediatorRoutes can read and wire them. They
 * stay null until findControls has run.
 */
package com.solroren.sw.SWE.pure.outlet.pages.routes.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;
import com.solroren.sw.SWE.pure.outlet.widget.MLWidget;
import com.solroren.sw.SWE.widget.SpinnerWidget;

public class OutletPageFragmentRoutes extends OutletPageFragment {
    /**
     * Set only in findControls. The mediator hides these four filter controls when the list is
     * switched to full size.
     */
    public MLWidget mGeographyMLWidget;
    public SpinnerWidget mNetworkTypesSpinner;
    public SpinnerWidget mNetworksSpinner;
    public SpinnerWidget mParentCompaniesSpinner;
    public ListView mRoutesList;
    public View mRoutesListResizeBtn;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getPageNameId() {
        return R.string.label_route_title;
    }

    @Override
    protected int getViewId() {
        return R.layout.pa_outlet_routes_params;
    }

    @Override
    protected void findControls() {
        // getView returns the inflated layout from getViewId only after the view has been created,
        // so findControls must run after that point.
        View rootView = getView();
        mGeographyMLWidget = (MLWidget) rootView.findViewById(R.id.act_outlet_routes_geography_spinner);
        mNetworkTypesSpinner = (SpinnerWidget) rootView.findViewById(R.id.act_outlet_routes_network_type_spinner);
        mNetworksSpinner = (SpinnerWidget) rootView.findViewById(R.id.act_outlet_routes_network_spinner);
        mParentCompaniesSpinner = (SpinnerWidget) rootView.findViewById(R.id.act_outlet_routes_parents_companies_spinner);
        mRoutesList = (ListView) rootView.findViewById(R.id.act_outlet_routes_list);
        mRoutesListResizeBtn = rootView.findViewById(R.id.act_outlet_routes_list_resize_btn);
    }
}
