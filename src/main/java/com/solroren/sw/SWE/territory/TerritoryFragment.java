/*
 * Shows a list of outlets loaded through DbTerritory from a ListState that holds the current
 * filter, search and sort, and reloads it through refreshList whenever any of these change. An
 * intent extra on the hosting activity picks one of two modes. In browse mode a tap opens the
 * outlet, and the menu offers a map and reports. In selection mode taps toggle outlet ids in a
 * shared MutableLiveData set from OutletSelectorViewModel, and Done saves that set to today's
 * route and closes the activity. Search and filter state is copied into OutletSelectorFSViewModel
 * on pause and read back on resume, and request creation goes through requestActivityCall, an
 * optional TerritoryChooseDialog, then startRequestActivity.
 */
package com.solroren.sw.SWE.territory;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.RequestsListActivity;
import com.solroren.sw.SWE.requests.RequestsNotificationsDialog;
import com.solroren.sw.SWE.requests.TerritoryChooseDialog;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.SWE.routes.gps_swipe_refresh.GpsSwipeRefreshHelper;
import com.solroren.sw.SWE.routes.sort_dashboard.SortDashBoardHelper;
import com.solroren.sw.SWE.territory.adapter.OutletsTerritoryAdapter;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorFSViewModel;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorViewModel;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.territory.ListState;
import com.solroren.sw.general.territory.TerritoryFilterHolder;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.general.territory.model.OutletTerritoryModel;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Toolbar fragment hosting the outlet list; it is its own item click listener, so onItemClick
 * handles every row tap.
 */
public class TerritoryFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    /**
     * Key under which mListState is parcelled in onSaveInstanceState and read back in onCreate.
     */
    public static final String BUNDLE_LIST_STATE_KEY = "TerritoryFragment.BUNDLE_LIST_STATE_KEY";
    private static final String BUNDLE_REQUEST_INFO_MODEL = "TerritoryFragment.BUNDLE_REQUEST_INFO_MODEL";
    /**
     * Key for the flag recording that the requests notification dialog was already shown.
     */
    public static final String BUNDLE_REQUESTS_NOTIFICATIONS_SHOW = "TerritoryFragment.BUNDLE_REQUESTS_NOTIFICATIONS_SHOW";
    private static final String BUNDLE_SCROLL_POSITION = "TerritoryFragment.BUNDLE_SCROLL_POSITION";

    /**
     * Request code passed to Permissions.checkPermission and matched in
     * onRequestPermissionsResult, so the map opens only after a grant for this request.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * Returned by getFormUIID and passed to OutletSelectorFSViewModel.getInstance in onCreate.
     */
    private static final String FORM_UUID = "{68C95E72-15F6-48EB-BFCD-E919BA37EEEF}";
    /**
     * Ids of the two distance sorts that getSortList adds only when GPS is enabled.
     */
    private static final int SORT_ID_DISTANCE_ASC = 1005;
    private static final int SORT_ID_DISTANCE_DESC = 1006;
    private OutletsTerritoryAdapter mAdapter;
    /**
     * Query for the current list; update(mListState) reruns it, its items feed the adapter, and
     * its SQL feeds reports and getFilterSqlExpression.
     */
    private DbTerritory.DbOutletsCmd mDbOutletsCmd;
    /**
     * Request chosen last; it is saved in the bundle so startRequestActivity still has it when a
     * choose dialog reports back after recreation.
     */
    private OutletsTerritoryAdapter.RequestInfoModel mRequestInfoModel;

    private ListState mListState;
    private ListViewEmpty mListViewEmpty;

    private OutletSelectorViewModel mSelectorViewModel;
    private OutletSelectorFSViewModel mSelectorFSViewModel;

    /**
     * Set once in onCreate; it decides the menu, what a tap does, and whether the totals block
     * shows.
     */
    private boolean mIsSelectingEnabled;
    /**
     * Set after the notification dialog is shown and saved in the bundle, so the dialog is not
     * shown again after recreation.
     */
    private boolean mIsRequestsNotificationsShow;
    private TerritoryFilterHolder mFilterHolder;
    /**
     * Captured in onPause, saved in the bundle, and applied to the list in onCreateView.
     */
    private int mFirstVisibleListPosition;

    private SortDashBoardHelper mSortDashboardHelper;

    private GpsSwipeRefreshHelper mSwipeRefreshHelper;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Territory.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;

        // Taken from the bundle on recreation; otherwise the current value is kept, which is false
        // on a new instance.
        mIsRequestsNotificationsShow = savedInstanceState != null
                ? savedInstanceState.getBoolean(BUNDLE_REQUESTS_NOTIFICATIONS_SHOW)
                : mIsRequestsNotificationsShow;

        // Reads the hosting activity's intent, not the fragment arguments; if there are no extras
        // the fragment stays in browse mode.
        Bundle args = requireActivity().getIntent().getExtras();
        if (args != null)
            mIsSelectingEnabled = args.getBoolean("TerritoryActivity.EXTRAS_SELECTION_MODE", false);

        if (mIsSelectingEnabled) {
            mToolbarUseMode = 1;
        }
        // Must be ready before the filter holder below and before DbTerritory.getOutlets in
        // onCreateView, both of which use this same instance.
        mListState =
                savedInstanceState != null
                        ? (ListState) savedInstanceState.getParcelable(BUNDLE_LIST_STATE_KEY)
                        : new ListState(mIsSelectingEnabled);

        // The holder shares mListState and calls refreshList on changes; it is also published
        // through the FS view model.
        mFilterHolder = new TerritoryFilterHolder(getActivity(), mListState, this::refreshList, false, false);
        mSelectorViewModel = OutletSelectorViewModel.getInstance(this);
        mSelectorFSViewModel = OutletSelectorFSViewModel.getInstance(this, getFormUIID());
        mSelectorFSViewModel.getFilterHolder().setValue(mFilterHolder);

        mSortDashboardHelper = new SortDashBoardHelper(this);
        // A swipe refresh reruns the same refreshList path.
        mSwipeRefreshHelper = new GpsSwipeRefreshHelper(this, this::refreshList);
        Logger.log(Event.Territory, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_title_territory);

        // Inflated with no parent; the view is added to container at the end of this method.
        View v = inflater.inflate(R.layout.frg_territory_list, null);

        mListViewEmpty = v.findViewById(R.id.frg_territory_list_view);
        // The query is only created here, so anything that reads mDbOutletsCmd needs the view to
        // exist first; getFilterSqlExpression guards against null for this reason.
        mDbOutletsCmd = DbTerritory.getOutlets(mListState);
        mAdapter = new OutletsTerritoryAdapter(this, mDbOutletsCmd.getItems(), mListState, this::requestActivityCall);
        mListViewEmpty.setAdapter(mAdapter);
        mListViewEmpty.setOnItemClickListener(this);
        // Position and request model come from the bundle only on recreation; otherwise the
        // position last captured in onPause is used.
        if (savedInstanceState != null) {
            mFirstVisibleListPosition = savedInstanceState.getInt(BUNDLE_SCROLL_POSITION, 0);
            mRequestInfoModel = (OutletsTerritoryAdapter.RequestInfoModel) savedInstanceState.getSerializable(BUNDLE_REQUEST_INFO_MODEL);
        }

        mListViewEmpty.setSelection(mFirstVisibleListPosition);

        // The totals block is hidden in selection mode.
        v.findViewById(R.id.territory_value_container).setVisibility(mIsSelectingEnabled ? View.GONE : View.VISIBLE);

        // sums[0] is shown under the currency label and sums[1] under the outlet count; each
        // renders as label, line break, bold value.
        String[] sums = DbTerritory.getSumValues();
        TextView sumView = v.findViewById(R.id.territory_sum_value);
        sumView.setText(Html.fromHtml(
                String.format(getString(R.string.label_outlet_summary_currency_sum), DbCountryInfo.getCurrencyName())
                + "<br/><b>" + sums[0] + "</b>"));

        TextView qtyView = v.findViewById(R.id.territory_qty_value);
        qtyView.setText(Html.fromHtml(getString(R.string.label_outlet_count) + "<br/><b>" + sums[1] + "</b>"));

        container.addView(v);

        // Must run after the view exists so a dialog that survived recreation is reconnected.
        checkTerritoryDialogOpen();

        // Bound to the view lifecycle; each change to the selection set refreshes the menu
        // buttons, the title and the rows.
        if (mIsSelectingEnabled)
            getSelectedIdsData().observe(getViewLifecycleOwner(), selectedIds ->
            {
                updateToolbarMenu();
                refreshToolbarTitle();
                mAdapter.notifyDataSetChanged();
            });

        mSwipeRefreshHelper.init(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSortDashboardHelper.bindViews();
        // Hides the sort dashboard when GPS is off, matching getSortList, which then adds no
        // distance sorts.
        if (!((boolean) UserPrefs.getObj().USE_GPS.get()))
            view.findViewById(R.id.sort_dashboard).setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Territory, Activity.Open);
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The request list and outlet creation entries appear only when the mars mode preference
        // is on.
        boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();
        if (isMarsMode) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                            R.id.svm_territory_action_bar_request,
                            Menu.NONE,
                            R.string.label_requests),
                    MenuItemCompat.SHOW_AS_ACTION_NEVER);
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                            R.id.svm_territory_action_bar_create_outlet,
                            Menu.NONE,
                            R.string.label_outlet_request_menu_create_outlet),
                    MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }

        // Browse mode adds overflow entries; selection mode adds always-visible action icons and
        // then sets the select all and remove all visibility at once.
        if (!mIsSelectingEnabled) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.territory_action_bar_show_map,
                            Menu.NONE, R.string.label_outlet_menu_show_all_ol_on_map),
                    MenuItemCompat.SHOW_AS_ACTION_NEVER);

            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.territory_action_bar_report,
                    Menu.NONE, R.string.label_reports), MenuItemCompat.SHOW_AS_ACTION_NEVER);
        } else {
            MenuItem item = menu.add(Menu.NONE, R.id.territory_action_mode_select_all, Menu.NONE, R.string.label_territory_action_mode_select_all);
            item.setIcon(R.drawable._ic_ab_select_all);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item = menu.add(Menu.NONE, R.id.territory_action_mode_remove_all, Menu.NONE, R.string.label_territory_action_mode_remove_all);
            item.setIcon(R.drawable._ic_ab_unselect);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item = menu.add(Menu.NONE, R.id.territory_action_mode_done, Menu.NONE, R.string.label_territory_action_mode_done);
            item.setIcon(R.drawable._ic_ab_done);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            updateToolbarMenu();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Cases that return true consume the click; cases that break fall through to
        // super.onMenuItemClick.
        switch (item.getItemId()) {
            // The filter item is only logged here and then handled by the superclass.
            case R.id.menu_filter:
                Logger.log(Event.TerritoryFormFilters, Activity.Open);
                break;
            case R.id.territory_action_bar_show_map:
                // If location is already granted the map opens now; otherwise the result arrives
                // in onRequestPermissionsResult.
                Permissions permissionToLocation = Permissions.getPermissionToLocation();
                permissionToLocation.setToSnackBarView(R.id.frg_territory_list_view);
                if (Permissions.checkPermission(this, permissionToLocation, CODE_PERMISSION_LOCATION)) {
                    startGMapsActivity();
                }
                return true;
            case R.id.svm_territory_action_bar_request:
                Intent intent = new Intent(getActivity(), RequestsListActivity.class);
                requireActivity().startActivity(intent);
                return true;
            case R.id.svm_territory_action_bar_create_outlet:
                // Outlet creation passes 0 as the outlet id.
                requestActivityCall(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletCreation.getId(), 0L));
                return true;
            case R.id.territory_action_bar_report:
                // Outlet ids are taken from the current query's SQL, so the report covers the
                // filtered list.
                String outletIds = DbReport.getOutletIds(mDbOutletsCmd.getSqlCommand());
                intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Territory.getValue());
                intent.putExtra("BUNDLE_OUTLETS_lIST", outletIds);
                requireActivity().startActivity(intent);
                return true;
            case R.id.territory_action_mode_select_all: {
                // Outlets with a visit today or already in a route are skipped, matching the rule
                // in onItemClick; the set is changed in place and then set again to notify
                // observers.
                HashSet<Long> selectedIds = getSelectedIdsData().getValue();
                for (OutletTerritoryModel item1 : mAdapter.getItems()) {
                    if (!item1.mHasTodayVisit && !item1.mInRoute)
                        selectedIds.add(item1.mId);
                }

                // Called before setValue, the same order used by remove all and onItemClick.
                mSelectorViewModel.markSelectionAsModified();
                getSelectedIdsData().setValue(selectedIds);
                break;
            }
            case R.id.territory_action_mode_remove_all: {
                HashSet<Long> selectedIds = getSelectedIdsData().getValue();

                selectedIds.clear();

                mSelectorViewModel.markSelectionAsModified();
                getSelectedIdsData().setValue(selectedIds);
                break;
            }
            case R.id.territory_action_mode_done:
                HashSet<Long> selectedIds = getSelectedIdsData().getValue();
                // Persists the chosen ids, then closes the hosting activity.
                DbTodayRoute.saveSelectedOutlets(selectedIds);
                requireActivity().finish();
                return true;
        }

        return super.onMenuItemClick(item);
    }

    /**
     * Joins the ids of all adapter rows with ", " before every id except the first, so ids 12, 40,
     * 7 give "12, 40, 7".
     */
    private void startGMapsActivity() {
        StringBuilder outlets = new StringBuilder();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (outlets.length() > 0) {
                outlets.append(", ");
            }
            OutletTerritoryModel current = mAdapter.getItem(i);
            outlets.append(current.mId);
        }
        Intent intent = new Intent(requireActivity(), GoogleMapEventActivity.class);
        intent.putExtra("OUTLET_LIST", outlets.toString());
        requireActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        // Restores search and filter state before super.onResume; the observer added here is
        // removed again in onPause.
        mFilterHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        mSearchHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        mSelectorFSViewModel.getConfigSaved().observe(getViewLifecycleOwner(), mSaveFSstateHandler);
        super.onResume();
        // Shows the dialog at most once per saved fragment state, and only if unviewed requests
        // exist.
        if (!mIsRequestsNotificationsShow && DbRequests.hasNotViewedRequests()) {
            RequestsNotificationsDialog dialog = RequestsNotificationsDialog.newInstance();
            dialog.show(getFragmentManager(), "requests_notifications_list");
            mIsRequestsNotificationsShow = true;
        }

        // Registered here and unregistered in onPause in the reverse order.
        mSortDashboardHelper.registerButtonClickCallbacks();
        mSortDashboardHelper.registerDashboardUpdateCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the scroll position while the list still exists, so it can be saved and
        // reapplied.
        mFirstVisibleListPosition = mListViewEmpty.getFirstVisiblePosition();

        mSortDashboardHelper.unregisterDashboardUpdateCallback();
        mSortDashboardHelper.unregisterButtonClickCallbacks();

        // Stores search and filter state in the view model so the next onResume can load it back.
        mSelectorFSViewModel.saveSearchFilterState(mSearchHelper, mFilterHelper);
        mSelectorFSViewModel.getConfigSaved().removeObserver(mSaveFSstateHandler);

    }

    /**
     * Key 1 saves the search and filter state, key 2 restores it, and any other value does
     * nothing.
     */
    private final Observer<Integer> mSaveFSstateHandler = new Observer<Integer>() {
        @Override
        public void onChanged(Integer key) {
            switch (key) {
                // save the search/filter state
                case 1:
                    mSelectorFSViewModel.saveSearchFilterState(mSearchHelper, mFilterHelper);
                    break;
                // restore the search/filter state
                case 2:
                    mFilterHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
                    mSearchHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
                    break;
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate and onCreateView when the fragment is recreated.
        outState.putParcelable(BUNDLE_LIST_STATE_KEY, mListState);
        outState.putBoolean(BUNDLE_REQUESTS_NOTIFICATIONS_SHOW, mIsRequestsNotificationsShow);
        outState.putInt(BUNDLE_SCROLL_POSITION, mFirstVisibleListPosition);
        outState.putSerializable(BUNDLE_REQUEST_INFO_MODEL, mRequestInfoModel);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // On the first call the holder builds the filters, checking the default "route" custom
        // filter, and reloads the list at once when that default is on; later calls just hand it
        // the list.
        SparseArray<Filter> filters = super.getFiltersList();
        if (!hasFilters()) {
            boolean isDefaultFilterOn = CustomFilter.hasDefaultFilter("route", this, getToolbarActivity(), true);
            mFilterHolder.initFilterList(filters, isDefaultFilterOn);
            if (isDefaultFilterOn)
                refreshList();
        } else
            mFilterHolder.setFilterList(filters);

        return filters;
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> filters) {
        super.reinitFilters(filters);
        mFilterHolder.reinitFilters(filters);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        mFilterHolder.onFilterSelected(filter);
        mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFilterHolder.resetFilters();
        mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());
    }

    @Override
    public boolean filterValidate(String filterSql) {
        // Puts the candidate SQL into mListState, asks DbTerritory to validate it, then puts the
        // old value back, so the list state is unchanged either way; null or unchanged SQL passes
        // without a query.
        String oldSql = mListState.mCustomFilter;
        if (filterSql == null || TextUtils.equals(oldSql, filterSql))
            return true;
        mListState.mCustomFilter = filterSql;
        boolean ok = DbTerritory.validateFilterQuery(mListState);
        mListState.mCustomFilter = oldSql;
        return ok;
    }

    @Override
    public String getFilterSqlExpression() {
        // Null until onCreateView has created the query.
        if (mDbOutletsCmd == null) return null;
        return mDbOutletsCmd.getSqlFilter().toString();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = super.getSortList();
        // "CurrentDistance IS NULL" is 0 for known distances and 1 for missing ones, so outlets
        // without a distance sort last in both directions.
        if (((boolean)UserPrefs.getObj().USE_GPS.get())) {
            sortList.add(new SortHelper.SortModel(SORT_ID_DISTANCE_ASC, R.string.label_outlet_sort_by_distance_asc, " CurrentDistance IS NULL, CurrentDistance ASC "));
            sortList.add(new SortHelper.SortModel(SORT_ID_DISTANCE_DESC, R.string.label_outlet_sort_by_distance_desc, " CurrentDistance IS NULL, CurrentDistance DESC "));
        }
        return sortList;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        super.onSortChanged(sort);
        // The sort string goes into the list state, the dashboard is synced, and the list is
        // reloaded with the new order.
        mListState.mSortString = sort.mSortStr;
        mSortDashboardHelper.updateSortModel(sort);
        refreshList();
    }

    @Override
    public void onSearchChanged(String newText) {
        super.onSearchChanged(newText);
        // while the state is being saved, keep the holder's search text
        if (!isResumed() || mSelectorFSViewModel.getConfigSaved().getValue() == 1)
            mSearchHelper.setSearchQuery(mFilterHolder.getSearchString());
        else
            mFilterHolder.onSearchChanged(newText);
        // The new filter SQL is published after every search change, as in onFilterSelected and
        // onFiltersReset.
        mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());
    }

    /**
     * Attached to the fragment's root view; requireView throws if there is no view.
     */
    private void showSnackbar(int textResId) {
        View view = requireView();
        Snackbar snackbar = Snackbar.make(view, textResId, Snackbar.LENGTH_SHORT);
        snackbar.setTextColor(Color.WHITE);
        snackbar.setBackgroundTint(getResources().getColor(R.color._color_snackbar_bg, null));
        snackbar.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.Territory, Activity.Click);
        // In selection mode, outlets visited today or already in a route show a warning and are
        // not toggled; any other outlet is added to or removed from the set.
        OutletTerritoryModel itemClicked = mAdapter.getItem(position);

        if (mIsSelectingEnabled) {
            if (itemClicked.mHasTodayVisit) {
                showSnackbar(R.string.msg_warning_todays_route_remove_outlet);
                return;
            }
            if (itemClicked.mInRoute) {
                showSnackbar(R.string.msg_warning_outlet_on_planned_route_remove_outlet);
                return;
            }
            HashSet<Long> selectedIds = getSelectedIdsData().getValue();
            if (selectedIds.contains(itemClicked.mId))
                selectedIds.remove(itemClicked.mId);
            else
                selectedIds.add(itemClicked.mId);

            mSelectorViewModel.markSelectionAsModified();
            getSelectedIdsData().setValue(selectedIds);
        }
        else {
            // Browse mode opens the outlet's detail screen with its id.
            Intent intent = new Intent(getActivity(), TerritoryOutletActivity.class);
            intent.putExtra("TerritoryOutletActivity.EXTRAS_OUTLET_ID", itemClicked.mId);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the location request is handled here; the map opens only when
        // Permissions.validatePermission accepts the grant results, and super still receives every
        // result.
        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (Permissions.validatePermission(grantResults))
                startGMapsActivity();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_title_territory;
    }

    /**
     * Reruns the query with the current mListState, swaps the adapter items and updates the
     * selection buttons; filter changes, swipe refresh, sort changes and the default filter all
     * use it.
     */
    private void refreshList() {
        mDbOutletsCmd.update(mListState);
        mAdapter.setItems(mDbOutletsCmd.getItems(), this);
        updateToolbarMenu();
    }

    /**
     * The title shows the selected count, for example "3" for three outlets, and falls back to the
     * territory title when nothing is selected.
     */
    private void refreshToolbarTitle() {
        HashSet<Long> selectedIds = getSelectedIdsData().getValue();

        int selectedCount = selectedIds.size();
        if (selectedCount > 0) {
            mFragmentToolbar.setTitle(String.valueOf(selectedCount));
        } else {
            mFragmentToolbar.setTitle(R.string.label_title_territory);
        }
    }

    /**
     * anyUnselectedItems is true for an empty list or when some selectable outlet is not selected;
     * select all is shown when true and remove all otherwise. For example, one outlet in a route
     * plus one selected outlet gives false, so remove all shows.
     */
    private void updateToolbarMenu() {

        List<OutletTerritoryModel> territoryItems = mAdapter.getItems();
        HashSet<Long> selectedIds = getSelectedIdsData().getValue();

        boolean anyUnselectedItems = territoryItems.isEmpty();
        for (OutletTerritoryModel item : territoryItems) {
            if (!item.mInRoute && !item.mHasTodayVisit && !selectedIds.contains(item.mId)) {
                anyUnselectedItems = true;
                break;
            }
        }

        Menu menu = mFragmentToolbar.getMenu();
        MenuItem removeAllItem = menu.findItem(R.id.territory_action_mode_remove_all);
        // The items exist only in selection mode, so both lookups may return null.
        if (removeAllItem != null) {
            removeAllItem.setVisible(!anyUnselectedItems);
        }
        MenuItem selectAllItem = menu.findItem(R.id.territory_action_mode_select_all);
        if (selectAllItem != null) {
            selectAllItem.setVisible(anyUnselectedItems);
        }
    }

    /**
     * The selection set lives in OutletSelectorViewModel, so the observer, the menu actions and
     * the taps all work on the same set.
     */
    private MutableLiveData<HashSet<Long>> getSelectedIdsData() {
        return mSelectorViewModel.getSelectedOutlets();
    }

    /**
     * The model is stored first because startRequestActivity reads it, possibly later, once the
     * dialog returns.
     */
    private void requestActivityCall(OutletsTerritoryAdapter.RequestInfoModel requestInfoModel) {
        mRequestInfoModel = requestInfoModel;
        if (TerritoryChooseDialog.needToShowDialog()) {
            TerritoryChooseDialog.showDialog(requireActivity(), this::startRequestActivity, "");
        } else {
            startRequestActivity(null, null);
        }
    }

    /**
     * orgStructureId comes from the choose dialog, or is null when no dialog was needed.
     */
    private void startRequestActivity(String orgStructureId, String orgStructureLevelId) {
        Intent intent = new Intent(getActivity(), RequestCreationActivity.class);
        intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", mRequestInfoModel.getRequestId());
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", mRequestInfoModel.getOutletId());
        intent.putExtra("BUNDLE_KEY_ORG_STRUCTURE_ID", orgStructureId);
        requireActivity().startActivity(intent);
    }

    /**
     * A choose dialog found by its tag gets this instance's startRequestActivity as its consumer,
     * so its choice reaches the current fragment.
     */
    private void checkTerritoryDialogOpen() {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(TerritoryChooseDialog.DIALOG_TAG_TERRITORY);
        if (fragment != null) {
            ((TerritoryChooseDialog)fragment).setConsumer(this::startRequestActivity);
        }
    }
}
