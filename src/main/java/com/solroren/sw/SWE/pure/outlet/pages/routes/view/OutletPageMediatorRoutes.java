/*
 * Drives the outlet routes page. It fills the geography widget and the network type, network and
 * parent company spinners from the outlet, writes the user's choices back to it, and builds the
 * route binding list. setupControls opens a database cursor for each spinner and sets the list
 * adapter, updatePageData selects the saved entries by id, and setupListeners wires the change
 * handlers. Picking a network type clears the network and re-queries networks through the shared
 * mNetworksSC. Picking a geography resets the outlet's geography binding and reloads the list. The
 * edit mode decides which controls are disabled.
 */
package com.solroren.sw.SWE.pure.outlet.pages.routes.view;

import android.view.View;

import com.solroren.sw.SWE.db.units.Outlets.NetworkTypesSC;
import com.solroren.sw.SWE.db.units.Outlets.NetworksSC;
import com.solroren.sw.SWE.db.units.Outlets.ParentCompaniesSC;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;
import com.solroren.sw.SWE.pure.outlet.pages.routes.controller.OutletRouteBindingListAdapter;
import com.solroren.sw.SWE.pure.outlet.pages.routes.db.RouteBindingDataProvider;
import com.solroren.sw.SWE.pure.outlet.pages.routes.model.RouteBindingDataModel;
import com.solroren.sw.SWE.pure.outlet.widget.DbGeography;
import com.solroren.sw.SWE.pure.outlet.widget.Geography;
import com.solroren.sw.SWE.pure.outlet.widget.MLWidget;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.SWE.widget.adapters.ISpinnerWidgetAdapter;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.experimental.adapters.SpinnerSimpleCursorAdapter;
import com.solroren.sw.experimental.adapters.SpinnerStringCursorAdapter;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.DbEngine;

public class OutletPageMediatorRoutes extends OutletPageMediator {
    /**
     * Shared query object. mNetworksCursorOrder is built on it, so changing its parameters changes
     * which networks that order loads.
     */
    private NetworksSC mNetworksSC = new NetworksSC();
    private CursorOrder mNetworkTypesCursorOrder = new CursorOrder(new NetworkTypesSC());
    private CursorOrder mNetworksCursorOrder = new CursorOrder(mNetworksSC);
    private CursorOrder mParentCompaniesCursorOrder = new CursorOrder(new ParentCompaniesSC());
    /**
     * Spinner position that means no entry is chosen; also used to clear the network spinner.
     */
    private static final int UNDEFINED_ITEM_ID = -1;

    @Override
    public void updatePageData() {
        // Selects the type first, derived from the outlet's network, so the type spinner matches
        // before the network is chosen.
        selectNetworkType(NetworksSC.getNetworkTypeIdByNetworkId(mOutlet.getNetworkId()));
        selectNetwork(mOutlet.getNetworkId());
        selectParentCompany(mOutlet.getParentCompId());
    }

    @Override
    public void savePageData() {
    }

    @Override
    protected void setupControls() {
        setupGeographyWidget();
        setupNetworkTypesSpinner();
        setupNetworksSpinner();
        setupParentCompaniesSpinner();

        setupRouteList();
    }

    @Override
    protected ArrayList<View> getDisableControls() {
        ArrayList<View> disableControls = new ArrayList<>();
        // Modes 0 and 3 disable every view on the page, mode 2 disables only the geography widget,
        // and any other mode, including 1, disables nothing.
        switch(mDataProxy.getEditMode()) {
            case 0:
            case 3:
                getAllViews(mCurrentOutletPageFragment.getView(), disableControls);
                break;
            case 2:
                disableControls.add(((OutletPageFragmentRoutes) mCurrentOutletPageFragment).mGeographyMLWidget);
                break;
        }

        return disableControls;
    }

    private OnDataChangeListener mGeographyDataChangeListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object info) {
            final Geography.GeographyModel geographyModel = (Geography.GeographyModel)info;
            // Stores the chosen geography's guid, then resets the outlet's geography binding and
            // rebuilds the list from fresh data.
            mOutlet.setGeographyId(geographyModel.guid);

            RouteBindingDataProvider.resetGegraphyBinding(mOutlet.getOutletId());

            // Refresh data
            setupRouteList();
        }
    };
    private OnDataChangeListener mNetworkTypeDataChangeListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object info) {
            ((OutletPageFragmentRoutes) getViewComponent()).mNetworksSpinner.setSelectedItemPositionAndNotify(UNDEFINED_ITEM_ID);
            // After the network spinner is cleared, the chosen type's id narrows the networks
            // query, and changeCursor reloads that spinner through mNetworksCursorOrder.
            final int networkTypeId = (int)getSpinnerSelectedId(((OutletPageFragmentRoutes) getViewComponent()).mNetworkTypesSpinner);
            mNetworksSC.setQueryParams(networkTypeId);
            DbEngine dbe = DbEngineProvider.getDbEngine();
            dbe.changeCursor(mNetworksCursorOrder);
        }
    };
    private OnDataChangeListener mNetworkDataChangeListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object info) {
            // With nothing chosen, the network is stored as -1, the same value selectNetwork
            // treats as no network.
            if (((OutletPageFragmentRoutes) getViewComponent()).mNetworksSpinner.getSelectedItemPosition() != UNDEFINED_ITEM_ID)
                mOutlet.setNetworkId((int)getSpinnerSelectedId(((OutletPageFragmentRoutes) getViewComponent()).mNetworksSpinner));
            else
                mOutlet.setNetworkId(-1);
        }
    };
    private OnDataChangeListener mParentCompanyDataChangeListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object info) {
            // Parent company ids are strings, so this uses the string-entry reader rather than
            // getSpinnerSelectedId.
            mOutlet.setParentCompId(getParentCompanynSpinnerSelectedId(((OutletPageFragmentRoutes) getViewComponent()).mParentCompaniesSpinner));
        }
    };
    private View.OnClickListener mOnRoutesListResizeClick = new View.OnClickListener() {
        // Belongs to this listener and starts false, so the first click hides the filters and the
        // second click shows them again.
        boolean mFullSizeList = false;

        @Override
        public void onClick(View v) {
            mFullSizeList = !mFullSizeList;

            // GONE rather than INVISIBLE also frees the space the filters took.
            final int filtersVisibility = mFullSizeList ? View.GONE : View.VISIBLE;
            final OutletPageFragmentRoutes fragment = (OutletPageFragmentRoutes) mCurrentOutletPageFragment;


            fragment.mGeographyMLWidget.setVisibility(filtersVisibility);
            fragment.mNetworkTypesSpinner.setVisibility(filtersVisibility);
            fragment.mNetworksSpinner.setVisibility(filtersVisibility);
            fragment.mParentCompaniesSpinner.setVisibility(filtersVisibility);
        }
    };

    @Override
    protected void setupListeners() {
        // Reads widgets from the fragment's fields, so findControls must already have filled them.
        final OutletPageFragmentRoutes fragment = (OutletPageFragmentRoutes) mCurrentOutletPageFragment;

        fragment.mGeographyMLWidget.setOnDataChangeListener(mGeographyDataChangeListener);
        fragment.mNetworkTypesSpinner.setOnDataChangeListener(mNetworkTypeDataChangeListener);
        fragment.mNetworksSpinner.setOnDataChangeListener(mNetworkDataChangeListener);
        fragment.mParentCompaniesSpinner.setOnDataChangeListener(mParentCompanyDataChangeListener);
        fragment.mRoutesListResizeBtn.setOnClickListener(mOnRoutesListResizeClick);
    }

    private void setupRouteList() {
        // Reads the bindings again and builds a new adapter on each call, which is how the list is
        // refreshed after a geography change.
        final RouteBindingDataModel[] routesDataModel = RouteBindingDataProvider.get(mOutlet.getOutletId());
        final OutletPageFragmentRoutes fragment = (OutletPageFragmentRoutes) mCurrentOutletPageFragment;
        // Only mode 1 counts as editing for the adapter. The list and its resize button are
        // enabled whatever the mode.
        final boolean isEditMode = mDataProxy.getEditMode() == 1;
        final OutletRouteBindingListAdapter adapter = new OutletRouteBindingListAdapter(fragment, routesDataModel, mOutlet.getOutletId(), isEditMode);
        fragment.mRoutesList.setAdapter(adapter);
        fragment.mRoutesList.setEnabled(true);
        fragment.mRoutesListResizeBtn.setEnabled(true);
    }

    /**
     * Numeric-id spinners use SpinnerSimpleCursorAdapter. selectSpinnerItemById and
     * getSpinnerSelectedId cast its entries to SpinnerSimpleEntry, so these spinners must keep
     * this adapter.
     */
    private void setupSpinner(SpinnerWidget spinner, CursorOrder cursorOrder) {
        DbEngine dbe = DbEngineProvider.getDbEngine();

        SpinnerSimpleCursorAdapter a =
                new SpinnerSimpleCursorAdapter(spinner.getContext(), spinner.getItemLayoutTepmlateId());

        a.setCursor(dbe.openCursor(cursorOrder));

        spinner.setAdapter(a);
    }

    /**
     * Parent companies have string ids, so they get SpinnerStringCursorAdapter, whose entries the
     * string lookups cast to SpinnerStringEntry.
     */
    private void setupParentCompaniesSpinner(SpinnerWidget spinner, CursorOrder cursorOrder) {
        SpinnerStringCursorAdapter a =
                new SpinnerStringCursorAdapter(spinner.getContext(), spinner.getItemLayoutTepmlateId());

        DbEngine dbe = DbEngineProvider.getDbEngine();
        a.setCursor(dbe.openCursor(cursorOrder));

        spinner.setAdapter(a);
    }


    private void setupGeographyWidget() {
        MLWidget mLWidget = ((OutletPageFragmentRoutes)mCurrentOutletPageFragment).mGeographyMLWidget;

        mLWidget.setSelectedModel(DbGeography.getItemById(mOutlet.getGeographyId()));
    }

    private void setupNetworkTypesSpinner() {
        setupSpinner(((OutletPageFragmentRoutes) mCurrentOutletPageFragment).mNetworkTypesSpinner, mNetworkTypesCursorOrder);
    }

    private void setupNetworksSpinner() {
        // Sets the type filter before the cursor is opened, so the spinner lists only networks of
        // the outlet's current type.
        mNetworksSC.setQueryParams(NetworksSC.getNetworkTypeIdByNetworkId(mOutlet.getNetworkId()));
        setupSpinner(((OutletPageFragmentRoutes)mCurrentOutletPageFragment).mNetworksSpinner, mNetworksCursorOrder);
    }

    private void setupParentCompaniesSpinner() {
        setupParentCompaniesSpinner(((OutletPageFragmentRoutes)mCurrentOutletPageFragment).mParentCompaniesSpinner, mParentCompaniesCursorOrder);
    }


    private void selectSpinnerItemById(SpinnerWidget spinner, long id) {
        ISpinnerWidgetAdapter a = spinner.getAdapter();
        // Linear search. The first entry with a matching id is selected; if none matches, the
        // selection is left as it was.
        int count = a.getCount(), idx;
        for (idx = 0; idx < count; ++idx) {
            SpinnerSimpleCursorAdapter.SpinnerSimpleEntry se = (SpinnerSimpleCursorAdapter.SpinnerSimpleEntry) a.getItem(idx);
            if (se.getId() == id) {
                spinner.setSelectedItemPosition(idx);
                break;
            }
        }

    }

    private void selectParentCompaniesSpinnerItemById(SpinnerWidget spinner, String id) {
        ISpinnerWidgetAdapter a = spinner.getAdapter();
        int count = a.getCount(), idx;
        for (idx = 0; idx < count; ++idx) {
            SpinnerStringCursorAdapter.SpinnerStringEntry se = (SpinnerStringCursorAdapter.SpinnerStringEntry) a.getItem(idx);
            // Compared with equals because the ids are strings. The first match wins, and no match
            // leaves the selection unchanged.
            if (se.getId().equals(id)) {
                spinner.setSelectedItemPosition(idx);
                break;
            }
        }
    }

    private void selectNetworkType(int networkTypeId) {
        selectSpinnerItemById(((OutletPageFragmentRoutes) getViewComponent()).mNetworkTypesSpinner, networkTypeId);
    }

    private void selectNetwork(int networkId) {
        // -1 means the outlet has no network, so nothing is selected.
        if (networkId != -1) {
            selectSpinnerItemById(((OutletPageFragmentRoutes) getViewComponent()).mNetworksSpinner, networkId);
        }
    }

    private void selectParentCompany(String parentCompany) {
        selectParentCompaniesSpinnerItemById(((OutletPageFragmentRoutes) getViewComponent()).mParentCompaniesSpinner, parentCompany);
    }

    private long getSpinnerSelectedId(SpinnerWidget spinner) {
        ISpinnerWidgetAdapter a = spinner.getAdapter();
        int pos = spinner.getSelectedItemPosition();
        // Expects a real entry at pos. mNetworkDataChangeListener checks for UNDEFINED_ITEM_ID
        // before calling this.
        return ((SpinnerSimpleCursorAdapter.SpinnerSimpleEntry) a.getItem(pos)).getId();
    }

    private String getParentCompanynSpinnerSelectedId(SpinnerWidget spinner) {
        ISpinnerWidgetAdapter a = spinner.getAdapter();
        int pos = spinner.getSelectedItemPosition();
        // Same lookup as getSpinnerSelectedId, but it returns the entry's string id.
        return ((SpinnerStringCursorAdapter.SpinnerStringEntry) a.getItem(pos)).getId();
    }
}
