/*
 * Shows a route's outlets in a list that works either as a browser, whose taps hand the outlet to
 * the hosting OutletsActivity, or, when the activity intent asks for selection mode, as a
 * multi-select picker whose choices are saved into today's route. The outlet query lives in one
 * DbOutlets command built in onCreateView from the route id, search text, sort and the filter
 * values kept in OutletListFilterHolder. updateOutletList reruns that command in place and pushes
 * the rows into the adapter; the filter holder and the swipe-refresh helper get it as their
 * callback, and sort changes and watched database notifications call it too. Selected outlet ids
 * live in OutletSelectorViewModel, while OutletSelectorFSViewModel keeps the search and filter
 * state, loaded in onResume and saved in onPause. onCreate must run before onCreateView, because
 * it sets the route id, mode flags, filter holder and view models that the view code reads.
 */
package com.solroren.sw.SWE.visit.mars_mode.visit_list;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteShortModel;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.routes.gps_swipe_refresh.GpsSwipeRefreshHelper;
import com.solroren.sw.SWE.routes.sort_dashboard.SortDashBoardHelper;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorFSViewModel;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorViewModel;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.pos.requests.outlets.db.DbOutlets;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportEnvironmentCallback;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Displays a list of the route's outlets
 */
public class OutletListFragment extends ToolbarFragment implements SummaryFragment.IOnResizeListener, AdapterView.OnItemClickListener {
    /**
     * Intent boolean extra read in onCreate; when true the list becomes a multi-select picker with
     * select-all, remove-all and done actions instead of the route header, summary and per-outlet
     * navigation.
     */
    public static final String EXTRAS_SELECTION_MODE = "OutletListFragment.EXTRAS_SELECTION_MODE";
    private static final String BUNDLE_DIALOG_MESSAGE_ID = "BUNDLE_DIALOG_MESSAGE_ID";
    private static final String BUNDLE_FROM_VISIT_FLAG = "from_visit_flag";
    /**
     * Returned by getFormUIID and used to fetch the OutletSelectorFSViewModel instance that keeps
     * this form's search and filter state.
     */
    private static final String FORM_UUID = "{A0E2794C-F3F3-42B7-8125-B95E71A57215}";
    /**
     * Request code shared by the map menu's permission check and onRequestPermissionsResult, so
     * the map can open once location access is granted.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;
    /**
     * Ids of the two distance sorts, which getSortList adds only when GPS use is on.
     */
    private static final int SORT_ID_DISTANCE_ASC = 1005;
    private static final int SORT_ID_DISTANCE_DESC = 1006;
    /**
     * Key for the ListView's scroll state, kept both in the saved instance state and in the
     * fragment arguments.
     */
    private final String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";
    /**
     * Set from the loaded route in initCurrentRoute; when true the route header gets a leading
     * list icon.
     */
    private boolean mIsRoutesOrdered = false;
    /**
     * Sentinel for "no outlet selected"; Integer.MIN_VALUE cannot collide with a real list
     * position.
     */
    private static final int DEFAULT_SELECTED_POS = Integer.MIN_VALUE;
    private static final String BUNDLE_SELECTED_OUTLET_POS_KEY = "OutletListFragment.BUNDLE_SELECTED_OUTLET_POS_KEY";
    private long mRouteId = -1; // initial route id for list, contain 'ROUTE_ID_KEY' intent extra
    private boolean mFromVisitFlag = true; // launching from main sw board or directories
    private boolean mFindByPassedRouteId = false; //is initially filtered by passed route id  (mRouteId) or not,
    private OutletListAdapter mAdapter;
    private String mCurrentRoute;
    /**
     * Resource id of the pending attention dialog; 0 means none, and a non-zero value saved with
     * the instance state makes onCreateView show the dialog again.
     */
    private int mDialogMessageId;
    private boolean mIsSelectingEnabled;
    private ReportEnvironmentCallback mReportCallback;
    private OutletSelectorViewModel mSelectorViewModel;
    private OutletSelectorFSViewModel mSelectorFSViewModel;
    private SortDashBoardHelper mSortDashboardHelper;
    private GpsSwipeRefreshHelper mSwipeRefreshHelper;
    /**
     * Single query command created in onCreateView and rerun in place by updateOutletList; the
     * report action, onResume and getFilterSqlExpression read from it, so it must exist before any
     * of them runs.
     */
    private DbOutlets.DbOutletsGetOutletsListCmd dbOutletsGetOutletsListCmd;
    private ListViewEmpty mListView;
    /**
     * Holds the status, custom, last-sold, favorites and search values fed into the outlet query,
     * and writes them into the saved instance state.
     */
    private OutletListFilterHolder mFilterHolder;
    /**
     * Database change tags watched between onResume and onPause; a change on either reruns the
     * outlet query.
     */
    private final Notifier[] mChangeTAGS = {Notifier.VISIT_COORD, Notifier.tblOutletCardH};
    /**
     * The one observer that onResume adds and onPause removes; held here because the Notifier
     * holds its observers only weakly.
     */
    private final Runnable mOnChangedRunnable = this::onChanged;

    /**
     * @param isFromVisit - if [yes] - the "visit mode" - the outlet list is used for visit selection,
     *                    otherwise (directories) -  the list is view-only.
     *                    based on this - different list queries are used
     * @return instance of the current list fragment
     */
    public static OutletListFragment getInstance(boolean isFromVisit) {
        OutletListFragment outletListFragment = new OutletListFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_FROM_VISIT_FLAG, isFromVisit);
        outletListFragment.setArguments(args);
        return outletListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbarUseMode = 1;
        mShowNavigationBack = true;

        // Intent extras are read first so that a route id restored from savedInstanceState just
        // below overrides the intent's value after recreation.
        initFromIntentBundle();

        if (savedInstanceState != null) {
            mRouteId = savedInstanceState.getLong("ROUTE_ID_KEY");
        }

        // Built after initFromIntentBundle because it takes the find-by-passed-route flag set
        // there; updateOutletList is its callback.
        mFilterHolder = new OutletListFilterHolder(requireActivity(), savedInstanceState,
                this::updateOutletList,
                mFindByPassedRouteId);

        // Comes from the arguments set by getInstance and must be set before the query, title and
        // logging code that branch on it.
        mFromVisitFlag = requireArguments().getBoolean(BUNDLE_FROM_VISIT_FLAG);
        Intent intent = requireActivity().getIntent();
        mIsSelectingEnabled = intent.getBooleanExtra(EXTRAS_SELECTION_MODE, false);
        // Runs once mRouteId is final, so the route label and ordered flag used by the header
        // match the route actually shown.
        initCurrentRoute();
        // The callback captures the route id at this point; keeping the reference lets onResume
        // re-register and onDestroy unregister the same object.
        Reports.registerCallback(mReportCallback = new ReportsCallback(mRouteId));
        mSelectorViewModel = OutletSelectorViewModel.getInstance(this);

        String FormUId = getFormUIID();
        mSelectorFSViewModel = OutletSelectorFSViewModel.getInstance(this, FormUId);

        // Publishes this fragment's filter holder through the shared view model.
        mSelectorFSViewModel.getFilterHolder().setValue(mFilterHolder);

        mSortDashboardHelper = new SortDashBoardHelper(this);

        // The swipe-refresh helper is given updateOutletList as its refresh callback.
        mSwipeRefreshHelper = new GpsSwipeRefreshHelper(this, this::updateOutletList);

        Logger.log((mFromVisitFlag ? Event.MainboardOutletList : Event.DirectoriesRouteList), Activity.Create);
    }

    @Override
    public void onCreateView(@NonNull LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_outlet_list, null);
        container.addView(view);

        // An empty search yields an empty string; otherwise Utils.genSearchStr expands the text
        // over the search projection columns.
        String POSOutletsSearchQuery = TextUtils.isEmpty(getSearchQuery()) ? "" : Utils.genSearchStr(DbOutlets.getSearchProjection(), getSearchQuery());
        // In visit mode a fixed status value replaces the holder's status filter, and a null sort
        // string is passed as empty.
        dbOutletsGetOutletsListCmd = DbOutlets.createOutletList(mRouteId,
                mFromVisitFlag ? 2 : mFilterHolder.mStatusFilter,
                mFromVisitFlag, 0,
                POSOutletsSearchQuery,
                getSort().mSortStr != null ? getSort().mSortStr : "",
                mFilterHolder.mCustomFilter,
                mFilterHolder.mLastSoldFilter,
                mFilterHolder.mFavoritesFilter,
                false, mFindByPassedRouteId);

        List<OutletListModel> outlets = dbOutletsGetOutletsListCmd.getItems();

        int containedIntentValue = requireArguments().getInt(BUNDLE_SELECTED_OUTLET_POS_KEY, DEFAULT_SELECTED_POS);
        // The saved position wins only when a real position was saved and the fresh query returned
        // rows; otherwise the position that onItemClick stored in the arguments is used,
        // defaulting to the sentinel.
        int selectedPos = ((null != savedInstanceState) && (DEFAULT_SELECTED_POS != savedInstanceState.getInt(BUNDLE_SELECTED_OUTLET_POS_KEY)) && (outlets.size() > 0)) ?
                savedInstanceState.getInt(BUNDLE_SELECTED_OUTLET_POS_KEY)
                : containedIntentValue;

        mAdapter = new OutletListAdapter(this,
                outlets,
                selectedPos,
                mFromVisitFlag,
                mIsSelectingEnabled);

        mAdapter.setSelectedItemPos(selectedPos);

        refreshToolbarTitle();

        mListView = view.findViewById(R.id.today_route_container);
        mListView.setAdapter(mAdapter);

        // the list state kept in the arguments takes precedence over the saved instance state
        Parcelable listState = requireArguments().getParcelable(BUNDLE_LIST_STATE);
        if (listState != null) {
            mListView.onRestoreInstanceState(listState);
        } else {
            if (savedInstanceState != null) {
                listState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
                if (listState != null) {
                    mListView.onRestoreInstanceState(listState);
                }
            }
        }

        mListView.setOnItemClickListener(this);

        // Browsing mode shows the route header, the summary area and any pending dialog; selection
        // mode instead watches the selected ids.
        if (!mIsSelectingEnabled) {
            final View listHeader = view.findViewById(R.id.act_outletlist_header);
            listHeader.setVisibility(View.VISIBLE);
            final TextView header = listHeader.findViewById(R.id.act_outletlist_header_route);
            if(mIsRoutesOrdered){
                header.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable._ic_list_header), null, null, null);
            }
            // Renders the route label and the current route name, both upper-cased, with the name
            // in bold.
            header.setText(Html.fromHtml(String.format("%s: <b>%s</b>", getString(R.string.label_general_route).toUpperCase(), mCurrentRoute.toUpperCase())));

            //init summary
            if (UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get()) {
                initHeaderArea(false);
            }

            if (savedInstanceState != null) {
                // After recreation the FragmentManager restores the summary dialog, but not its
                // data or listener, so both are set again here.
                SummaryDialogFragment summaryDialogFragment = (SummaryDialogFragment) getChildFragmentManager().findFragmentByTag("SummaryDialogFragment");
                if (summaryDialogFragment != null) {
                    summaryDialogFragment.setSummaryData(DbSummaryInfo.getRouteSummary(mRouteId));
                    summaryDialogFragment.setListener(this);
                }


                mDialogMessageId = savedInstanceState.getInt(BUNDLE_DIALOG_MESSAGE_ID);
                if (mDialogMessageId != 0) {
                    showDialogMessage();
                }
            }
        } else {
            // Each change to the selected ids refreshes the select-all and remove-all visibility,
            // the count in the title and the row states; the observer is bound to the view
            // lifecycle.
            mSelectorViewModel.getSelectedOutlets().observe(getViewLifecycleOwner(), outletIds -> {
                updateToolbarMenu();
                refreshToolbarTitle();
                mAdapter.notifyDataSetChanged();
            });
        }

        mSwipeRefreshHelper.init(view);

        Logger.log((mFromVisitFlag ? Event.MainboardOutletList : Event.DirectoriesRouteList), Activity.Open);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSortDashboardHelper.bindViews();

        // Without GPS the sort dashboard is hidden, matching getSortList, which then leaves out
        // the distance sorts.
        boolean isGpsEnabled = UserPrefs.getObj().USE_GPS.get();
        if (!isGpsEnabled) {
            view.findViewById(R.id.sort_dashboard).setVisibility(View.GONE);
        }

    }

    /**
     * Picks the title by mode: in selection mode the count of selected ids, e.g. "3" for three, or
     * the outlet label when none is selected; otherwise the visit title or the directories title,
     * the latter through custom field naming.
     */
    private void refreshToolbarTitle() {
        HashSet<Long> sel = mSelectorViewModel.getSelectedOutlets().getValue();
        if (mIsSelectingEnabled && sel.size() > 0) {
            mFragmentToolbar.setTitle(String.valueOf(sel.size()));
        } else if (mIsSelectingEnabled && sel.size() == 0) {
            mFragmentToolbar.setTitle(R.string.label_pos_outlet);
        } else if (mFromVisitFlag) {
            mFragmentToolbar.setTitle(R.string.label_outlets_visit_title);
        } else {
            mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_outlets_title, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        }
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {

        // The new-outlet item is offered only when the MARS mode preference is off and the lowest
        // bit of the user's edit-outlet mask is set.
        if ((!Preferences.getObj().B_MARS_MODE.get()) && ((DbMobileModuleUser.getAllowEditOutlet() & 1) > 0))
            menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_new, Menu.NONE, R.string.label_outlet_menu_outlet_new)
                    .setIcon(R.drawable.ic_menu_actbar_outlet_new)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        if (!mIsSelectingEnabled && UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get()) {
            menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_edit_summary,
                            Menu.NONE, R.string.label_sw_actionbar_v5_total)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (!mIsSelectingEnabled) {
            menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_map, Menu.NONE, R.string.label_outlet_menu_show_all_ol_on_map)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_report, Menu.NONE, R.string.label_reports)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        // Selection mode gets always-visible select, clear and done actions; updateToolbarMenu
        // then hides whichever of select-all and remove-all does not apply.
        if (mIsSelectingEnabled) {

            menu.add(Menu.NONE, R.id.territory_action_mode_select_all, Menu.NONE, R.string.label_territory_action_mode_select_all)
                    .setIcon(R.drawable._ic_ab_select_all)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, R.id.territory_action_mode_remove_all, Menu.NONE, R.string.label_territory_action_mode_remove_all)
                    .setIcon(R.drawable._ic_ab_unselect)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, R.id.territory_action_mode_done, Menu.NONE, R.string.label_territory_action_mode_done)
                    .setIcon(R.drawable._ic_ab_done)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            updateToolbarMenu();
        }
    }

    /**
     * Shows select-all while the list is empty or any outlet neither in today's route nor visited
     * today is still unselected, and shows remove-all otherwise. Example: two selectable outlets
     * with one selected gives select-all; both selected gives remove-all. The null checks skip
     * items the menu does not contain.
     */
    private void updateToolbarMenu() {
        List<OutletListModel> outlets = mAdapter.getItems();
        HashSet<Long> selected = mSelectorViewModel.getSelectedOutlets().getValue();
        // true when the list is empty or some selectable outlet is not selected yet
        boolean hasUnselected = outlets.isEmpty();
        for (OutletListModel outlet : outlets) {
            if (!outlet.mInTodaysRoute && !outlet.wasVisitedToday && !selected.contains(outlet.outletId)) {
                hasUnselected = true;
                break;
            }
        }

        Menu menu = mFragmentToolbar.getMenu();
        MenuItem item = menu.findItem(R.id.territory_action_mode_remove_all);
        if (item != null)
            item.setVisible(!hasUnselected);

        item = menu.findItem(R.id.territory_action_mode_select_all);
        if (item != null)
            item.setVisible(hasUnselected);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.outletlist_menu_action_bar_map: {
                Permissions perm = Permissions.getPermissionToLocation();
                perm.setToSnackBarView(R.id.today_route_container);
                // When checkPermission reports access the map opens at once; otherwise
                // onRequestPermissionsResult opens it for the same request code once granted.
                if (Permissions.checkPermission(this, perm, CODE_PERMISSION_LOCATION)) {
                    startGMapsActivity();
                }
                return true;
            }
            case R.id.outletlist_menu_action_bar_report: {

                // The report is scoped to the outlets of the current list query, derived from the
                // command's SQL and its _id column.
                String connectionString = DbReport.getOutletIds(dbOutletsGetOutletsListCmd.getSql(), "_id");
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Outlets.getValue());
                intent.putExtra("BUNDLE_OUTLETS_lIST", connectionString);
                requireActivity().startActivity(intent);
                return true;
            }
            case R.id.outletlist_menu_action_bar_new: {
                startActivity(OutletPagerActivity.createIntent(getActivity(), -1, false, false));
                return true;
            }

            case R.id.outletlist_menu_action_bar_edit_summary: {
                // Summary data is read fresh for the route, and the dialog is tagged so that
                // onCreateView can find it again after recreation.
                SummaryData data = DbSummaryInfo.getRouteSummary(mRouteId);
                SummaryDialogFragment dialog = SummaryDialogFragment.getInstance(data, true, this);
                dialog.show(getChildFragmentManager(), "SummaryDialogFragment");
                return true;
            }

            case R.id.territory_action_mode_select_all: {
                // The view model's set is changed in place and then set again so observers fire;
                // outlets already selected stay selected, and ones visited today or in today's
                // route are never added.
                HashSet<Long> sel = mSelectorViewModel.getSelectedOutlets().getValue();
                for (OutletListModel outlet : mAdapter.getItems()) {
                    // outlets visited today or already in today's route are not selectable
                    if (!outlet.wasVisitedToday && !outlet.mInTodaysRoute) {
                        sel.add(outlet.outletId);
                    }
                }
                mSelectorViewModel.markSelectionAsModified();
                mSelectorViewModel.getSelectedOutlets().setValue(sel);
                // These two actions break instead of returning, so the item also reaches the base
                // class handler below.
                break;
            }
            case R.id.territory_action_mode_remove_all: {
                HashSet<Long> sel = mSelectorViewModel.getSelectedOutlets().getValue();
                sel.clear();
                mSelectorViewModel.markSelectionAsModified();
                mSelectorViewModel.getSelectedOutlets().setValue(sel);
                break;
            }
            case R.id.territory_action_mode_done: {
                // Done writes the chosen ids into today's route and closes the host activity.
                DbTodayRoute.saveSelectedOutlets(mSelectorViewModel.getSelectedOutlets().getValue());
                requireActivity().finish();
                return true;
            }
            // Opening the filters is only logged here; the item then goes on to the base class.
            case R.id.menu_filter:
                Logger.log(Event.MainboardOutletListFormFilters,Activity.Open);
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Passes the listed outlet ids as one comma-separated string, e.g. ids 12, 15 and 20 become
     * "12, 15, 20"; an empty list gives an empty string.
     */
    private void startGMapsActivity() {
        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        StringBuilder outletlist = new StringBuilder();
        List<OutletListModel> outlets = mAdapter.getItems();
        for (int i = 0; i < outlets.size(); i++) {
            if (outletlist.length() > 0)
                outletlist.append(", ");
            outletlist.append(outlets.get(i).outletId);
        }
        intent.putExtra("OUTLET_LIST", outletlist.toString());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // The stored search and filter state is loaded into the helpers before super.onResume
        // runs.
        mFilterHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        mSearchHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        // Observed only while resumed; onPause removes the same observer.
        mSelectorFSViewModel.getConfigSaved().observe(getViewLifecycleOwner(), mSaveFSstateHandler);
        super.onResume();

        // The same runnable instance is later passed to unobserve in onPause, so the matching
        // observer is removed.
        Notifier.observe(mChangeTAGS, mOnChangedRunnable);

        // Unregistering first keeps the callback registered once, since onCreate already added it.
        if (null != mReportCallback) {
            Reports.unregisterCallback(mReportCallback);
            Reports.registerCallback(mReportCallback);
        }
        // Route name and ordered flag are reloaded so the header reflects any route change made
        // while paused.
        initCurrentRoute();

        if (UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get()) {
            initHeaderArea(false);
        }

        // Reloads the adapter from the existing command's items, then forces a full summary
        // refresh whatever the preference check above did.
        mAdapter.setItems(dbOutletsGetOutletsListCmd.getItems(), this);
        initHeaderArea(true);
        mSortDashboardHelper.registerButtonClickCallbacks();
        mSortDashboardHelper.registerDashboardUpdateCallback();
    }

    @Override
    public void onPause() {
        // Mirrors onResume: drops the notifier observer and dashboard callbacks, and saves the
        // search and filter state before the config observer is removed.
        super.onPause();
        Notifier.unobserve(mChangeTAGS, mOnChangedRunnable);
        mSortDashboardHelper.unregisterDashboardUpdateCallback();
        mSortDashboardHelper.unregisterButtonClickCallbacks();
        mSelectorFSViewModel.saveSearchFilterState(mSearchHelper, mFilterHelper);
        mSelectorFSViewModel.getConfigSaved().removeObserver(mSaveFSstateHandler);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save selected item position
        if (null != mAdapter)
            outState.putInt(BUNDLE_SELECTED_OUTLET_POS_KEY, mAdapter.getSelectedItemPos());

        // The route id is stored under the same key that onCreate reads back.
        outState.putInt(BUNDLE_DIALOG_MESSAGE_ID, mDialogMessageId);
        outState.putLong("ROUTE_ID_KEY", mRouteId);
        // mAdapter and mListView are null when the view was never created, so their state is
        // written only if present.
        if (null != mListView)
            outState.putParcelable(BUNDLE_LIST_STATE, mListView.onSaveInstanceState());

        mFilterHolder.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        Reports.unregisterCallback(mReportCallback);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Outlets.getName();
    }

    /**
     * Short white-text snackbar on the fragment's view, used to explain why an outlet cannot be
     * selected.
     */
    private void showSnackbar(int messageRes) {
        Snackbar msg = Snackbar.make(requireView(),
                messageRes, Snackbar.LENGTH_SHORT);
        msg.setTextColor(Color.WHITE);
        msg.setBackgroundTint(getResources().getColor(R.color._color_snackbar_bg, null));
        msg.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // In selection mode a tap toggles the outlet's id unless it was visited today or is
        // already on today's route, in which case a snackbar explains why and nothing changes; the
        // view model is marked modified before the set is posted.
        if (mIsSelectingEnabled) {
            OutletListModel outletlistmodel = mAdapter.getItem(position);
            if (outletlistmodel.wasVisitedToday) {
                showSnackbar(R.string.msg_warning_todays_route_remove_outlet);
            } else if (outletlistmodel.mInTodaysRoute) {
                showSnackbar(R.string.msg_warning_outlet_on_planned_route_remove_outlet);
            } else {
                HashSet<Long> selected = mSelectorViewModel.getSelectedOutlets().getValue();
                if (selected.contains(outletlistmodel.outletId)) {
                    selected.remove(outletlistmodel.outletId);
                } else {
                    selected.add(outletlistmodel.outletId);
                }
                mSelectorViewModel.markSelectionAsModified();
                mSelectorViewModel.getSelectedOutlets().setValue(selected);
            }
        } else {
            // In browsing mode a tap on the already selected row does nothing; any other row goes
            // to the host, which must be an OutletsActivity or the cast throws.
            if (position != mAdapter.getSelectedPosition()) {
                Logger.log((mFromVisitFlag ? Event.MainboardOutletList : Event.DirectoriesRouteList), Activity.Set);

                OutletListModel outletlistmodel = mAdapter.getItem(position);

                /* Update details of selected POS */
                OutletsActivity act = (OutletsActivity) requireActivity();
                act.onOutletSelected(
                        outletlistmodel.outletId,
                        mRouteId,
                        null);


                mAdapter.setSelectedItemPos(position);
                // The new position and scroll state go into the arguments, which onCreateView
                // prefers over the saved instance state.
                getArguments().putInt(BUNDLE_SELECTED_OUTLET_POS_KEY, mAdapter.getSelectedItemPos());
                getArguments().putParcelable(BUNDLE_LIST_STATE, mListView.onSaveInstanceState());
            }
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // The first call builds the filter list, showing the route filter when a default "route"
        // custom filter exists; later calls only hand the existing list to the holder.
        if (!hasFilters()) {
            boolean showMyRouteFilter = CustomFilter.hasDefaultFilter("route", this, getToolbarActivity(), true);
            mFilterHolder.initFilterList(filters, showMyRouteFilter, mFromVisitFlag);
        } else {
            mFilterHolder.setFilterList(filters);
        }
        return filters;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        mFilterHolder.onFilterSelected(filter);

        // After the holder has taken the choice, the view model keeps the filter SQL of the query
        // command.
        mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());

    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFilterHolder.resetFilters();

        mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> filters) {
        super.reinitFilters(filters);
        mFilterHolder.reinitFilters(filters);
    }

    @Override
    public boolean filterValidate(String filterSql) {
        // Accepts a null filter or one equal to the holder's current custom filter without running
        // a query; any other SQL is checked by DbOutlets.validateFilterQuery against the route.
        return !(filterSql != null && !TextUtils.equals(mFilterHolder.mCustomFilter, filterSql)) || DbOutlets.validateFilterQuery(mRouteId, true, filterSql, false);
    }

    @Override
    public String getFilterSqlExpression() {
        return dbOutletsGetOutletsListCmd.getFilter();
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);

        // While resumed and the saved-config value is not 1, the new query goes to the filter
        // holder; otherwise the search helper is set back to the holder's stored string.
        if (isResumed() && mSelectorFSViewModel.getConfigSaved().getValue() != 1) {
            mFilterHolder.onSearchChanged(query);
        } else
            mSearchHelper.setSearchQuery(mFilterHolder.getSearchString());
        mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortModels = super.getSortList();
        boolean isGpsEnabled = UserPrefs.getObj().USE_GPS.get();
        if (isGpsEnabled) {
            // Rows with no distance sort last in both directions, because "CurrentDistance IS
            // NULL" orders false before true ahead of the distance itself.
            sortModels.add(new SortHelper.SortModel(SORT_ID_DISTANCE_ASC,
                    R.string.label_outlet_sort_by_distance_asc,
                    " CurrentDistance IS NULL, CurrentDistance ASC "));

            sortModels.add(new SortHelper.SortModel(SORT_ID_DISTANCE_DESC,
                    R.string.label_outlet_sort_by_distance_desc,
                    " CurrentDistance IS NULL, CurrentDistance DESC "));
        }
        return sortModels;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        super.onSortChanged(sort);
        // Keeps the sort dashboard in step with the toolbar sort, then reruns the query with the
        // new order.
        mSortDashboardHelper.updateSortModel(sort);

        updateOutletList();
    }

    @Override
    public void onResize() {
        // Called when the summary fragment resizes, so auto-hide is set up again for the new
        // layout.
        setupAutoHide(getView());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case CODE_PERMISSION_LOCATION:
                // Opens the map only when the grant results validate; other request codes go
                // straight to the base class.
                if (Permissions.validatePermission(grantResults)) {
                    startGMapsActivity();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Integer getFragmentNameId() {
        // Same visit/directories split as the toolbar title, but without custom field naming.
        return mFromVisitFlag ? R.string.label_outlets_visit_title : R.string.label_outlets_title;
    }

    /**
     * @param dataNeedsRefresh is "full init" needed -  to load new values from db, otherwise -  using old values
     */
    public void initHeaderArea(boolean dataNeedsRefresh) {

        // Only browsing mode has a summary area. With summaries off an existing fragment is
        // cleared; otherwise a missing SummaryFragment is added, or an existing one gets this
        // listener and the route data, and is redrawn only when dataNeedsRefresh is true.
        if (!mIsSelectingEnabled) {
            FragmentManager manager = getChildFragmentManager();
            SummaryFragment fragment = (SummaryFragment) manager.findFragmentById(R.id.act_outletlist_header_summary);
            SummaryData routeData = DbSummaryInfo.getRouteSummary(mRouteId);
            if (!UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get()) {
                if (fragment != null) {
                    fragment.reSetSummary(null);
                    fragment.refreshViewAndData();
                }
            } else if (fragment == null) {
                fragment = SummaryFragment.getInstance(this, routeData);
                String summaryFrgTag = "SummaryFragment";
                manager.beginTransaction().replace(R.id.act_outletlist_header_summary, fragment, summaryFrgTag).commit();
            } else {
                fragment.reInitListener(this);
                if (dataNeedsRefresh) {
                    fragment.reSetSummary(routeData);
                    fragment.refreshViewAndData();
                } else {
                    fragment.reSetSummary(routeData);
                }
            }
        }
    }

    /**
     * Finds the current route, falling back to the "all routes" label if not found
     */
    private void initCurrentRoute() {
        // The label is set first, so a route id with no match keeps the "all routes" text and
        // leaves the ordered flag unchanged.
        mCurrentRoute = getString(R.string.label_outlet_all_routes);

        final RouteShortModel route = DbRoute.getRoute(mRouteId, true);
        if (route != null) {
            mCurrentRoute = route.name;
            mIsRoutesOrdered = route.isOrdered;
        }
    }

    /**
     * Loads data from the passed intent
     */
    private void initFromIntentBundle() {
        Bundle data = requireActivity().getIntent().getExtras();

        if (data != null) {
            // Without a ROUTE_ID_KEY extra the id falls back to -1 when the show-all-outlets
            // preference is on or the screen was opened from directories, and to -2 otherwise.
            mRouteId = data.getLong("ROUTE_ID_KEY", Preferences.getObj().B_SHOW_ALL_OUTLETS_ROUTE.get() || data.getBoolean("OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY", false) ? -1 : -2);
            mFindByPassedRouteId = data.getBoolean("OutletsActivity.EXTRAS_FIND_BY_PASSED_ROUTE_ID", false);
        }
    }

    /**
     * Rebuilds the search string from the holder, reruns the command in place with the current
     * filters and sort, swaps the adapter rows and refreshes the selection actions.
     */
    private void updateOutletList() {
        Log.d("MYTTAG","updateOutletList() called");
        String POSOutletsSearchQuery = TextUtils.isEmpty(mFilterHolder.getSearchString()) ? "" :
                Utils.genSearchStr(DbOutlets.getSearchProjection(), mFilterHolder.getSearchString());
        dbOutletsGetOutletsListCmd.update(mRouteId,
                mFromVisitFlag ? 2 : mFilterHolder.mStatusFilter,
                mFromVisitFlag, 0,
                POSOutletsSearchQuery,
                getSort().mSortStr != null ? getSort().mSortStr : "",
                mFilterHolder.mCustomFilter,
                mFilterHolder.mFavoritesFilter,
                mFilterHolder.mLastSoldFilter,
                false, false, false);

        mAdapter.setItems(dbOutletsGetOutletsListCmd.getItems(), this);
        updateToolbarMenu();
    }

    private void showDialogMessage() {
        // The id is set before showing so onSaveInstanceState can carry it; dismissing resets it
        // to 0 so the dialog is not shown again after recreation.
        mDialogMessageId = R.string.msg_outlet_no_ol_coordinates;
        new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(mDialogMessageId)
                .setPositiveButton(R.string.label_ok, null)
                .setOnDismissListener(dialog -> mDialogMessageId = 0)
                .create().show();
    }

    private void onChanged() {
        // Skips the update once the fragment is detached, and runs updateOutletList on the UI
        // thread because it touches the adapter and toolbar.
        if (null != getActivity()) {
            getActivity().runOnUiThread(this::updateOutletList);
        }
    }


    // 1 - save the search/filter state, 2 - restore it
    private final Observer<Integer> mSaveFSstateHandler = state -> {
        // Values other than 1 and 2 are ignored; the observer is attached in onResume and removed
        // in onPause.
        switch (state) {
            case 1:
                mSelectorFSViewModel.saveSearchFilterState(mSearchHelper, mFilterHelper);
                break;

            case 2:
                mFilterHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
                mSearchHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
                break;
        }
    };

    /**
     * Static, so it holds only the route id and not the fragment, and supplies that id to reports.
     */
    private static class ReportsCallback implements ReportEnvironmentCallback {
        private final long mRouteId;

        public ReportsCallback(long routeId) {
            mRouteId = routeId;
        }

        @Override
        public void getReportEnvironment(@NonNull ContentValues contentValues, HashSet<EReportActivity> reportActivities) {
            // The same route id goes under both keys, and the outlets report activity is added to
            // the set.
            contentValues.put("RouteId", mRouteId);
            contentValues.put("RouteIdStr", mRouteId);
            reportActivities.add(EReportActivity.act_Outlets);
        }
    }
}
