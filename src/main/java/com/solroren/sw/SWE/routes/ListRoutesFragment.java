/*
 * Shows route groups and their outlets in an expandable list, built from a DbRoute query shaped by
 * the search, sort and filters that ListRoutesFilterHolder keeps. onCreate builds the filter
 * holder, the selector view models and the helpers. Each onResume first restores search and filter
 * state from OutletSelectorFSViewModel, then rebuilds the adapter through initList and binds it
 * through showList, and starts observing Notifier changes; onPause undoes the observation and
 * saves the state again. Expanded groups are tracked by group id rather than position, so they
 * survive reloads and instance-state restores. Toolbar items open the map, reports, summaries and
 * the queue-sync dialogs, whose results come back through activity-scoped ViewModels registered in
 * initActivityCallBack.
 */
package com.solroren.sw.SWE.routes;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.routes.gps_swipe_refresh.GpsSwipeRefreshHelper;
import com.solroren.sw.SWE.routes.listener.OnChildFragmentInteractionListener;
import com.solroren.sw.SWE.routes.sort_dashboard.SortDashBoardHelper;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorFSViewModel;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorViewModel;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.function.Action3;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.NestedScrollExpListView;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
import com.solroren.sw.general.pos.requests.outlets.db.DbOutlets;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportEnvironmentCallback;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.visit.OutletDetailActivity;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Serves as its own listener for the expandable list's group click, child click, expand, collapse
 * and indicator events, and for summary resize callbacks. The warning suppression covers the raw
 * Action1 and Action3 casts in the click-wrapper fields.
 */
@SuppressWarnings("rawtypes")
public class ListRoutesFragment extends ToolbarFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupClickListener, GroupIndicatorClickListener, SummaryFragment.IOnResizeListener {

    /**
     * Returned by getFormUIID; onCreate passes it to OutletSelectorFSViewModel.getInstance
     * together with the pager mode to pick the shared state instance.
     */
    private static final String FORM_UUID = "{8B0646CF-F71E-416F-A69B-2A4711159A0E}";

    /**
     * Request code that doClickChild passes to startActivityForResult when opening an outlet's
     * detail screen.
     */
    public static final int REQUEST_CODE_OUTLET_DETAIL = 201;

    /**
     * Holds the list view's own saved state, which onSaveInstanceState writes only when the
     * adapter has items.
     */
    private static final String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";
    /**
     * Together with the next two keys, written in onSaveInstanceState and read back in onCreate to
     * restore the selection and the expanded groups.
     */
    private static final String BUNDLE_GROUP_POSITION_KEY = "selected_group";
    private static final String BUNDLE_CHILD_POSITION_KEY = "selected_child";
    private static final String BUNDLE_EXPANDED_GROUPS_KEY = "expanded_groups";
    /**
     * Boolean argument read in onCreate, defaulting to false; it selects the view model instances
     * and whether the config-saved observer is used.
     */
    public static final String BUNDLE_PAGER_MODE = "BUNDLE_PAGER_MODE";

    /**
     * Marks "no selection" for mGroupPosition and mChildPosition, matching their initial values.
     */
    public static final int UNSELECTED_POSITION = -1;
    /**
     * Ids of the extra sort models that getSortList appends to the inherited sort list.
     */
    private static final int SORT_ID_DISTANCE_ASC = 1005;
    private static final int SORT_ID_DISTANCE_DESC = 1006;
    private static final int SORT_ID_VISIT_DATE_DESC = 1007;

    private ExpandableListView mList;
    private RoutesAdapter mAdapter;
    /**
     * Created by initList and refreshed in place by updateList. Until the first onResume it stays
     * null, so updateList returns early and getFilterSqlExpression returns null.
     */
    private DbRoute.DbRouteListCmd dbRouteListCmd;
    private SortDashBoardHelper mSortDashboardHelper;
    private GpsSwipeRefreshHelper mSwipeRefreshHelper;

    /**
     * Ids of expanded groups stored as strings, for example group id 42 as "42". Because they are
     * ids and not positions, showList can re-expand the right groups after a reload moves them.
     */
    private ArrayList<String> mExpandedGroup;
    /**
     * Last selected group and child positions; onResume uses them to reselect a row and resets
     * both to -1 when the group no longer exists.
     */
    private int mGroupPosition = -1;
    private int mChildPosition = -1;
    /**
     * Set in onAttach and cleared in onDetach; used only for the summary menu item.
     */
    private OnChildFragmentInteractionListener mParentListener;

    private ReportEnvironmentCallback mReportCallback;
    private OutletSelectorViewModel mSelectorViewModel;
    private OutletSelectorFSViewModel mSelectorFSViewModel;
    private ListRoutesFilterHolder mFilterHolder;

    /**
     * Request code passed to Permissions.checkPermission before the map is opened.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;
    private boolean mPagerMode;

    /**
     * Child clicks reach doClickChild only through this SpamProtectedAction wrapper, built with a
     * 2000 ms interval.
     */
    private final Action3<Intent, Integer, Integer> startOutletDetailActivityAction = (Action3) new SpamProtectedAction<>(
            2000L, (Action3<Intent, Integer, Integer>) this::doClickChild).getAction();

    /**
     * Menu clicks go through the same kind of 2000 ms wrapper before reaching doOnMenuItemClick.
     */
    private final Action1<MenuItem> onMenuItemClickAction = (Action1) new SpamProtectedAction<>(
            2000L, (Action1<MenuItem>) this::doOnMenuItemClick).getAction();

    /**
     * Reacts to the config-saved status. Status 1 saves the search and filter helpers and
     * publishes the outlets of the expanded groups; status 2 loads both helpers back from the
     * saved state; any other value does nothing. It is observed only outside pager mode, from
     * onResume until onPause.
     */
    private final Observer<Integer> mSaveFSstateHandler =  (Observer<Integer>) status -> {
        switch (status) {
            case 1:
               mSelectorFSViewModel.saveSearchFilterState(mSearchHelper, mFilterHelper);
               // The adapter is null until initList has run, so nothing is published before the
               // first resume.
               if (mAdapter != null)
                  mSelectorViewModel.getOutletList().setValue(new java.util.ArrayList<>(mAdapter.getExpandedOutlets(mExpandedGroup)));
                break;
            case 2:
               mFilterHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
               mSearchHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
                break;
        }
    };


    /**
     * The parent fragment must implement OnChildFragmentInteractionListener; with no parent, or a
     * parent that does not implement it, this throws at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnChildFragmentInteractionListener) {
            mParentListener = (OnChildFragmentInteractionListener) getParentFragment();
        } else {
            throw new RuntimeException("The parent fragment must implement OnChildFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that nothing calls back into a parent this fragment is no longer attached to.
        mParentListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the fragment arguments when present; a new bundle becomes the arguments only on
        // first creation.
        Bundle state;
        if (getArguments() != null) {
            state = getArguments();
        } else {
            state = new Bundle();
        }

        mToolbarUseMode = 1;

        mShowCommonMenuToolbar = true;

        mUseNavigationDrawer = true;  // Enforce using Navigation Drawer

        // The holder receives updateList as its change callback, so filter changes made through it
        // can reload the list.
        mFilterHolder = new ListRoutesFilterHolder(requireActivity(), savedInstanceState, this::updateList);
        if (savedInstanceState != null) {
            mGroupPosition = savedInstanceState.getInt(BUNDLE_GROUP_POSITION_KEY);
            mChildPosition = savedInstanceState.getInt(BUNDLE_CHILD_POSITION_KEY);
            mExpandedGroup = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY);
        } else {
            mExpandedGroup = new ArrayList<>();
            // Storing an empty search string makes getLastSearchQuery return "" instead of null on
            // a fresh start.
            state.putString("BUNDLE_KEY_SEARCH_STRING", "");
            setArguments(state);
        }

        // Registered here, registered again in onResume, and unregistered in onDestroy.
        mReportCallback = new ReportsCallback();
        Reports.registerCallback(mReportCallback);
        mPagerMode = state.getBoolean(BUNDLE_PAGER_MODE, false);
        mSelectorViewModel = OutletSelectorViewModel.getInstance(this, mPagerMode);

        mSelectorFSViewModel = OutletSelectorFSViewModel.getInstance(this, getFormUIID(), mPagerMode);
        mSelectorFSViewModel.getFilterHolder().setValue(mFilterHolder);
        mSortDashboardHelper = new SortDashBoardHelper(this);
        mSwipeRefreshHelper = new GpsSwipeRefreshHelper(this, this::updateList);
    }

    /**
     * Inflates the list layout, whose empty view appears when the adapter has no rows. It
     * registers the dialog result callbacks once per view, then hands the view to the
     * swipe-refresh helper.
     */
    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @NonNull FrameLayout root, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_routes_list, null);
        mList = (NestedScrollExpListView) v.findViewById(R.id.routes_list);

        mList.setEmptyView(v.findViewById(R.id.empty_view));
        root.addView(v);

        initActivityCallBack();
        mSwipeRefreshHelper.init(v);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment handles every list event itself; group clicks are consumed in onGroupClick.
        mList.setOnGroupClickListener(this);
        mList.setOnGroupCollapseListener(this);
        mList.setOnGroupExpandListener(this);
        mList.setOnChildClickListener(this);
    }

    @Override
    public void onResume() {
        // Restores search and filter state before super.onResume and before the list is rebuilt,
        // so initList queries with the restored values.
        mFilterHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        mSearchHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        if (!mPagerMode)
            mSelectorFSViewModel.getConfigSaved().observe(getViewLifecycleOwner(), mSaveFSstateHandler);
        super.onResume();
        if (mReportCallback != null) {
            Reports.unregisterCallback(mReportCallback);
            Reports.registerCallback(mReportCallback);
        }

        // The adapter and query command are rebuilt on every resume, which picks up data changed
        // while the fragment was paused.
        initList();
        showList();
        Notifier.observe(mChangeTAGS, mOnChangedRunnable);
        // Reselects the last row only when its group still exists. For example, a saved group 5
        // with only 3 groups now resets both positions to -1.
        if (mGroupPosition != UNSELECTED_POSITION) {
            if (mGroupPosition < mAdapter.getGroupCount()) {
                mList.setSelectedChild(mGroupPosition, mChildPosition, true);
            } else {
                mGroupPosition = UNSELECTED_POSITION;
                mChildPosition = UNSELECTED_POSITION;
            }
        }

        mSortDashboardHelper.registerButtonClickCallbacks();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the selection, the expanded group ids and the filter holder's state. The list's
        // scroll state is added only when the adapter has rows.
        super.onSaveInstanceState(outState);

        outState.putInt(BUNDLE_GROUP_POSITION_KEY, mGroupPosition);
        outState.putInt(BUNDLE_CHILD_POSITION_KEY, mChildPosition);
        outState.putStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY, mExpandedGroup);
        mFilterHolder.onSaveInstanceState(outState);

        if (mList != null && mAdapter != null)
            if (!mAdapter.isEmpty()) {
                outState.putParcelable(BUNDLE_LIST_STATE, mList.onSaveInstanceState());
            }

        // Only the visible fragment copies its search text into the arguments for
        // getLastSearchQuery.
        if (getUserVisibleHint())
            requireArguments().putString("BUNDLE_KEY_SEARCH_STRING", getSearchQuery());
    }

    @Override
    public void onPause() {
        // Mirrors onResume: stops Notifier and dashboard callbacks and saves search and filter
        // state, which the next onResume loads.
        super.onPause();
        Notifier.unobserve(mChangeTAGS, mOnChangedRunnable);
        mSortDashboardHelper.unregisterButtonClickCallbacks();
        mSelectorFSViewModel.saveSearchFilterState(mSearchHelper, mFilterHelper);
        if (!mPagerMode)
            mSelectorFSViewModel.getConfigSaved().removeObserver(mSaveFSstateHandler);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_general_route;
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        MenuItem menuItem = menu.findItem(R.id.menu_filter);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menuItem = menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_sync,
                Menu.NONE, R.string.label_sync_btn_sync);
        menuItem.setIcon(R.drawable._ic_sync_done_white);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get()) {
            menuItem = menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_edit_summary,
                    Menu.NONE, R.string.label_sw_actionbar_v5_total);
            MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }

        menuItem = menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_map,
                Menu.NONE, R.string.label_outlet_menu_show_all_ol_on_map);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);


        menuItem = menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_report, Menu.NONE,
                R.string.label_reports);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(@NonNull MenuItem item) {
        onMenuItemClickAction.run(item);
        return super.onMenuItemClick(item);
    }

    private void doOnMenuItemClick(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The filter item only logs that the filter form was opened here.
            case R.id.menu_filter: {
                Logger.log(Event.MainboardOutletListFormFilters, Activity.Open);
            }
            break;
            case R.id.outletlist_menu_action_bar_edit_summary:
                mParentListener.onSummaryMenuClick(this);
                break;
            case R.id.outletlist_menu_action_bar_map: {
                // The map opens only when checkPermission reports location access; the snackbar
                // anchors to the route container view.
                Permissions permissions = Permissions.getPermissionToLocation();
                permissions.setToSnackBarView(R.id.today_route_container);
                if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_LOCATION)) {
                    startGMapsActivity();
                }
            }
            break;
            case R.id.outletlist_menu_action_bar_report: {
                // Takes the SQL of the adapter's all-outlets command, turns it into an outlet id
                // list through the _id column, and passes it to ReportActivity with the routes
                // report type.
                String whereClauseNoFilters = mAdapter.getAllOutletsListCmd().getSql();
                final String QUERY_OUTLET_LIST_COLUMN = "_id";
                String somePus = DbReport.getOutletIds(whereClauseNoFilters, QUERY_OUTLET_LIST_COLUMN);
                Intent shReport = new Intent(getActivity(), ReportActivity.class);
                shReport.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Routes.getValue());
                shReport.putExtra("BUNDLE_OUTLETS_lIST", somePus);
                getActivity().startActivity(shReport);
            }
            break;
            case R.id.outletlist_menu_action_bar_sync:
                final String providerName = MainDbProvider.getActiveDbName();
                // Orientation stays locked through the sync flow; the export-done callback
                // releases it when no done tasks remain.
                requireActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                // When the sync data reports done tasks, the user chooses a sync mode. Otherwise
                // services are stopped and the export dialog opens directly.
                if (DbQueueSync.getSyncData(getContext(), providerName).mDoneTask > 0) {

                    QueueSyncModeChooserDialog
                            .getInstance()
                            .show(getParentFragmentManager(), "QueueSyncModeChooserDialog.tag");
                } else {
                    MobileModuleMode module = Preferences.getObj().getMMMode();
                    CoreApplication.getApplication().stopServices(module.ordinal());
                    QueueSyncExportDialog.getInstance(
                            providerName,
                            false,
                            false,
                            SyncSettingsUtils.getSyncFlags(providerName, module))
                            .show(getParentFragmentManager(), "QueueSyncExportDialog");
                }
                break;
        }
    }


    /**
     * Sends the ids of outlets in expanded groups as one string, for example ids 12 and 15 become
     * "12, 15".
     */
    private void startGMapsActivity() {
        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        String outletsList = TextUtils.join(", ", mAdapter.getOutletIdSetByGroupList(mExpandedGroup));
        intent.putExtra("OUTLET_LIST", outletsList);
        startActivity(intent);
    }


    @Override
    public void onSearchChanged(String query) {
       super.onSearchChanged(query);
       if (!isResumed() || mSelectorFSViewModel.getConfigSaved().getValue() == 1)
          mSearchHelper.setSearchQuery(mFilterHolder.getSearchString());
       else   mFilterHolder.onSearchChanged(query);
       mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());
    }


    @Override
    protected String getLastSearchQuery() {

        return getArguments()==null
                ?null
                :getArguments().getString("BUNDLE_KEY_SEARCH_STRING");
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sorts = super.getSortList();

        if (UserPrefs.getObj().USE_GPS.get()) {
            sorts.add(new SortHelper.SortModel(SORT_ID_DISTANCE_ASC,
                    R.string.label_outlet_sort_by_distance_asc,
                    " CurrentDistance IS NULL, CurrentDistance ASC "));
            sorts.add(new SortHelper.SortModel(SORT_ID_DISTANCE_DESC,
                    R.string.label_outlet_sort_by_distance_desc,
                    " CurrentDistance IS NULL, CurrentDistance DESC "));
        }
        sorts.add(new SortHelper.SortModel(SORT_ID_VISIT_DATE_DESC,
                R.string.label_outlet_sort_by_last_visit_date_asc,
                " LastVisitDateTime ASC "));

        return sorts;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel mode) {
        super.onSortChanged(mode);
        mSortDashboardHelper.updateSortModel(mode);
        updateList();
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        return true;
    }

    @Override
    public void onIndicatorClick(int groupPosition) {
        if (mExpandedGroup.contains(String.valueOf(mAdapter.getGroupId(groupPosition)))) {
            mList.collapseGroup(groupPosition);
        } else {
            mList.expandGroup(groupPosition);
        }

        mGroupPosition = groupPosition;
        mChildPosition = UNSELECTED_POSITION;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Removing by id string keeps the list in step with the group that collapsed.
        mExpandedGroup.remove(String.valueOf(mAdapter.getGroupId(groupPosition)));
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        String groupId = String.valueOf(mAdapter.getGroupId(groupPosition));
        // The contains check prevents duplicates, since showList re-expands groups and fires this
        // again.
        if (!mExpandedGroup.contains(groupId)) {
            mExpandedGroup.add(groupId);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {

        final OutletListModel ol = mAdapter.getChild(groupPosition, childPosition);
        final Intent detailIntent = new Intent(getActivity(), OutletDetailActivity.class);
        detailIntent.putExtra("EXTRAS_OUTLET", ol.outletId);
        detailIntent.putExtra("EXTRAS_ROUTE_ID", !UserPrefs.getObj().USE_TODAYS_ROUTES.get() || mAdapter.getGroup(groupPosition).isCurrentDay ? mAdapter.getGroup(groupPosition).id : -1L);
        detailIntent.putExtra("EXTRAS_ROUTE_ID_INFO", mAdapter.getGroup(groupPosition).id);
        detailIntent.putExtra("EXTRAS_FROM_DIRECTORIES_KEY", false);

        startOutletDetailActivityAction.run(detailIntent, groupPosition, childPosition);
        return true;
    }



    /**
     * Remembers the positions after marking the row in the adapter, so the next onResume can
     * reselect it.
     */
    private void doClickChild(Intent detailIntent, int groupPosition, int childPosition) {
        startActivityForResult(detailIntent, REQUEST_CODE_OUTLET_DETAIL);
        setSelectedPosition(groupPosition, childPosition);
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
    }

    /**
     * Reapplies auto-hide to the current view after the summary panel changes size.
     */
    @Override
    public void onResize() {
        setupAutoHide(getView());
    }

    /**
     * Subscribes to activity-scoped ViewModels that the sync dialogs share, with this fragment as
     * lifecycle owner. The provider name and module mode are read once, when the view is created.
     */
    private void initActivityCallBack() {
        final String providerName = MainDbProvider.getActiveDbName();
        final MobileModuleMode module = Preferences.getObj().getMMMode();

        new ViewModelProvider(requireActivity())
                .get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class)
                .onDoneAction(this, state -> {
                    // After an export, remaining done tasks lead to the import dialog; otherwise
                    // services restart and the orientation lock from the sync menu item is
                    // released.
                    if (DbQueueSync.getSyncData(getContext(), providerName).mDoneTask > 0) {
                        QueueSyncImportDialog
                                .getInstance(providerName)
                                .show(getParentFragmentManager(), "importing.QueueSyncImportDialog");
                    } else {
                        CoreApplication.getApplication().startServices(module.ordinal());
                        requireActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    }
                });

        new ViewModelProvider(requireActivity())
                .get(QueueImportDialogCallBackViewModel.class)
                .onImportDoneAction(this, state -> {
                    // Reloads only while the fragment has a view.
                    if (getView() != null) updateList();

                });

        QueueSyncModeChooserDialog.SyncModeDialogActionCallback sModeViewModel = new ViewModelProvider(requireActivity())
                .get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);
        // Import-only mode stops services, shows the import dialog and dismisses the chooser. The
        // chooser is looked up in this fragment's parent manager first, then in the parent
        // fragment's parent manager.
        sModeViewModel.onImportAction(this, aBoolean -> {
            CoreApplication.getApplication().stopServices(module.ordinal());
            QueueSyncImportDialog
                    .getInstance(providerName)
                    .show(getParentFragmentManager(), "importing.QueueSyncImportDialog");

            QueueSyncModeChooserDialog modeChooserDialog =
                    (QueueSyncModeChooserDialog) getParentFragmentManager()
                            .findFragmentByTag("QueueSyncModeChooserDialog.tag");
            if (modeChooserDialog == null) {
                modeChooserDialog =
                        (QueueSyncModeChooserDialog) requireParentFragment().getParentFragmentManager()
                                .findFragmentByTag("QueueSyncModeChooserDialog.tag");
            }
            modeChooserDialog.dismiss();

        });

        // Sync-and-import mode starts with the export dialog; the import then follows from the
        // export-done callback when done tasks remain.
        sModeViewModel.onSyncAndImportAction(this, aBoolean -> {
            CoreApplication.getApplication().stopServices(module.ordinal());
            QueueSyncExportDialog
                    .getInstance(
                            providerName,
                            false,
                            false,
                            SyncSettingsUtils.getSyncFlags(providerName, module))
                    .show(getParentFragmentManager(), "QueueSyncExportDialog");

            QueueSyncModeChooserDialog modeChooserDialog =
                    (QueueSyncModeChooserDialog) getParentFragmentManager()
                            .findFragmentByTag("QueueSyncModeChooserDialog.tag");
            if (modeChooserDialog == null) {
                modeChooserDialog =
                        (QueueSyncModeChooserDialog) requireParentFragment().getParentFragmentManager()
                                .findFragmentByTag("QueueSyncModeChooserDialog.tag");
            }
            modeChooserDialog.dismiss();

        });
    }

    private void setSelectedPosition(int groupPosition, int childPosition) {
        mAdapter.setSelectedPosition(groupPosition, childPosition);
    }

    private void initList() {

        String search = buildSearchCondition();

        dbRouteListCmd = DbRoute.createRouteList(true, "",
                search, mFilterHolder);
        mAdapter = new RoutesAdapter(getActivity(), this, dbRouteListCmd.getItems(), mPagerMode);

        applyAdapterFilters(search);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Yields an empty condition when there is no search text, otherwise an SQL condition built
     * over the outlet search projection.
     */
    private String buildSearchCondition() {
        return TextUtils.isEmpty(mFilterHolder.mSearchFilter)
                ? ""
                : Utils.genSearchStr(
                DbOutlets.getSearchProjection(),
                mFilterHolder.mSearchFilter);
    }

    /**
     * Copies the search, the sort order and the current filters to mAdapter. It only sets them,
     * so the caller notifies the adapter.
     */
    private void applyAdapterFilters(String search) {
        mAdapter.setSearch(search);
        mAdapter.setSortOrder(getSort().mSortStr);
        mAdapter.setCustomFilter(mFilterHolder.mCustomFilter);
        mAdapter.setFavoritesFilter(mFilterHolder.mFavoritesFilter);
        mAdapter.setLastSoldFilter(mFilterHolder.mLastSoldFilter);
        mAdapter.setOutletsWithRequestsFilter(mFilterHolder.mOutletsWithRequestsFilter);
        mAdapter.setResponsibleFilter(mFilterHolder.mResponsibleFilter);
    }

    private void showList() {
        // Binding happens before re-expansion, because expandGroup needs the adapter in place. A
        // selection is restored only when both positions are set.
        mList.setAdapter(mAdapter);
        if (mGroupPosition != UNSELECTED_POSITION && mChildPosition != UNSELECTED_POSITION)
            setSelectedPosition(mGroupPosition, mChildPosition);

        //Restore expanded state
        if (mAdapter != null && !mAdapter.isGroupEmpty() && mExpandedGroup.size() != 0) {
            // Matches groups by id. For example, with "42" stored and group id 42 now at position
            // 2, position 2 is expanded.
            int countGroup = mAdapter.getGroupCount();
            for (int i = 0; i < countGroup; i++) {
                long groupId = mAdapter.getGroupId(i);
                if (mExpandedGroup.contains(String.valueOf(groupId))) {
                    mList.expandGroup(i);
                }
            }
        }
    }

    /**
     * Unlike initList, updates the existing command and adapter in place without rebinding or
     * re-expanding. It also publishes the outlets of the expanded groups to the selector view
     * model.
     */
    private void updateList() {
        if (dbRouteListCmd == null)
            return;

        String search = buildSearchCondition();
        // Reload route groups with the current filters
        dbRouteListCmd.update(true, "", search, mFilterHolder.mCustomFilter,
                mFilterHolder.mFavoritesFilter, mFilterHolder.mLastSoldFilter, mFilterHolder.mResponsibleFilter, mFilterHolder.mOutletsWithRequestsFilter);
        mAdapter.setGroups(dbRouteListCmd.getItems());
        applyAdapterFilters(search);
        mSelectorViewModel.getOutletList().setValue(new java.util.ArrayList<>(mAdapter.getExpandedOutlets(mExpandedGroup)));
        // Update data in the list
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterList=super.getFiltersList();
        if(!hasFilters()){
            final boolean hasActiveCustomFilter = CustomFilter.hasDefaultFilter("route", this, getToolbarActivity(),true);
            mFilterHolder.initFilterList(filterList, hasActiveCustomFilter);
        }
        else
            mFilterHolder.setFilterList(filterList);
        return filterList;
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> visibleFiltersById) {
        // Passes the visible filters on to the holder after the superclass has processed them.
        super.reinitFilters(visibleFiltersById);
        mFilterHolder.reinitFilters(visibleFiltersById);
    }


    @Override
    public void onFilterSelected(Filter filterItem) {
        // After each filter change, or a reset below, the command's filter SQL is published to the
        // FS view model.
        super.onFilterSelected(filterItem);
        mFilterHolder.onFilterSelected(filterItem);
        mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFilterHolder.resetFilters();
        mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());
    }

    @Override
    public boolean filterValidate(String query) {
        return query==null
                ||TextUtils.equals(mFilterHolder.mCustomFilter, query)
                || DbRoute.validateFilterQuery(true, mFilterHolder.mCustomFilter);
    }




    @Override
    public String getFilterSqlExpression() {
       return  dbRouteListCmd!=null
               ? dbRouteListCmd.getFilter()
               : null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        super.onDestroy();
        Reports.unregisterCallback(mReportCallback);
    }

    /**
     * Static, so it keeps no reference to the fragment. It adds the outlets report activity and
     * leaves the environment entries unchanged.
     */
    private static class ReportsCallback implements ReportEnvironmentCallback {
        @Override
        public void getReportEnvironment(ContentValues environmentEntries, HashSet<EReportActivity> activities) {
            activities.add(EReportActivity.act_Outlets);
        }
    }

    @Override
    protected String getFormUIID() {
       return FORM_UUID;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        requireArguments().putString("BUNDLE_KEY_SEARCH_STRING", "");
        return super.onMenuItemActionCollapse(item);
    }

    /**
     * Change tags observed between onResume and onPause; a change to any of them calls onChanged.
     */
    private final Notifier[] mChangeTAGS = {
            Notifier.VISIT_COORD,
            Notifier.tblOutletCardH
    };
    /**
     * The one observer that onResume adds and onPause removes; held here because the Notifier
     * holds its observers only weakly.
     */
    private final Runnable mOnChangedRunnable = this::onChanged;

    /**
     * Posts the reload to the UI thread and skips it when the fragment has no activity.
     */
    private void onChanged() {
        if (getActivity() != null)
            getActivity().runOnUiThread(this::updateList);

    }

}
