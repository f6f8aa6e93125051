/*
 * Shows today's route outlets as a list inside a parent fragment, which must implement
 * OnChildFragmentInteractionListener and receives outlet selections and summary clicks. The rows
 * come from a DbTodayRoute command that re-queries from one serializable ListStateHolder; the
 * filter holder, sort and search callbacks change that holder before refreshList reloads the
 * adapter. Search and filter state is kept in an OutletSelectorFSViewModel keyed by the form id,
 * saved in onPause and reloaded in onResume. The toolbar opens reports, summaries and queue sync,
 * and the sync dialogs report back through activity-scoped view models registered in
 * initActivityCallBack. Database change notifications re-query the list while the fragment is
 * resumed.
 */
package com.solroren.sw.SWE.visit.mars_mode.todays_route;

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
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.visit.today_routes.TodayOutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.routes.gps_swipe_refresh.GpsSwipeRefreshHelper;
import com.solroren.sw.SWE.routes.listener.OnChildFragmentInteractionListener;
import com.solroren.sw.SWE.routes.sort_dashboard.SortDashBoardHelper;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorFSViewModel;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class TodaysRouteListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, View.OnClickListener, SummaryFragment.IOnResizeListener
{
    /**
     * Returned by getFormUIID and passed to OutletSelectorFSViewModel.getInstance, so this form id
     * selects which search and filter state the view model holds.
     */
    private final static String FORM_UUID = "{8BBE7FA4-F5E6-4DE3-A750-874E5295CF51}";
    /**
     * Request code given to the location permission check and matched in
     * onRequestPermissionsResult to continue opening the map.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;
    /**
     * Ids of the two distance sorts that getSortList appends only when GPS is enabled.
     */
    private static final int SORT_ID_DISTANCE_ASC = 1005;
    private static final int SORT_ID_DISTANCE_DESC = 1006;

    public static final int ROUTE_ALL = -1;
    public static final int ROUTE_NOT_FOUND = -3;
    /**
     * onActivityResult treats this request code, and 101, as results that change the route, so it
     * re-queries and selects the first row.
     */
    public static final int RESULT_KEY_OL_ADD = 331;

    /**
     * One instance is shared by the db command, adapter and filter holder, so a change made
     * through any of them shows in the next query. It carries sort and custom filter strings, the
     * selected position and the remove-dialog flags, and survives recreation through the saved
     * bundle.
     */
    private ListStateHolder mListState;
    private TodayOutletAdapter mAdapter;
    private ListViewEmpty mListView;
    /**
     * Built once in onCreate. update(mListState) re-runs the query; getItems feeds the adapter;
     * getSqlCommand feeds reports; getSqlFilter feeds getFilterSqlExpression.
     */
    private DbTodayRoute.DbOutletsCmd mDbOutletsCmd;
    private OnChildFragmentInteractionListener mParentListener;
    private TodayOutletFilterHolder mFilterHolder;
    private SortDashBoardHelper mSortDashboardHelper;
    private GpsSwipeRefreshHelper mSwipeRefreshHelper;

    public static final String BUNDLE_LIST_STATE_KEY = "TodaysRouteListFragment.BUNDLE_LIST_STATE_KEY";

    /**
     * Tables watched between onResume and onPause; a change to either triggers a re-query through
     * mOnChangedRunnable.
     */
    private final Notifier[] mChangeTAGS = new Notifier[]{
            Notifier.VISIT_COORD,
            Notifier.tblOutletCardH,
    };

    private OutletSelectorFSViewModel mSelectorFSViewModel;
    /**
     * One-shot skip flag. onCreate and onActivityResult clear it right after loading fresh rows,
     * so the next onResume skips its refresh and sets it back to true. Later resumes refresh
     * again.
     */
    boolean mUpdateListData = true;

    /**
     * Held in a field so that Notifier.observe and Notifier.unobserve receive the same Runnable
     * instance.
     */
    private final Runnable mOnChangedRunnable = this::saveFSstate;

    /**
     * Saves (1) or restores (2) the search and filter state on a signal from the view model
     */
    private final Observer<Integer> mSaveFSstateHandler = new Observer<Integer>()
    {
        @Override
        public void onChanged(Integer integer)
        {
            // Values other than 1 and 2 fall through without action.
            switch (integer)
            {
                case 1:
                    mSelectorFSViewModel.saveSearchFilterState(mSearchHelper, mFilterHelper);
                    break;
                case 2:
                    mFilterHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
                    mSearchHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
                    break;
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        // Fails at attach time rather than at the first click, because every selection and summary
        // action goes through mParentListener.
        if (!(getParentFragment() instanceof OnChildFragmentInteractionListener))
            throw new RuntimeException("The parent fragment must implement OnChildFragmentInteractionListener");

        mParentListener = (OnChildFragmentInteractionListener) getParentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 1;
        mShowCommonMenuToolbar = true;
        mUseNavigationDrawer = true;

        // Restores the previous query, sort, selection and dialog state after recreation; a first
        // creation starts empty.
        mListState = savedInstanceState != null
                ? (ListStateHolder) savedInstanceState.getSerializable(BUNDLE_LIST_STATE_KEY)
                : new ListStateHolder();

        mFilterHolder = new TodayOutletFilterHolder(getActivity(), mListState, this::refreshList);

        mDbOutletsCmd = DbTodayRoute.getOutlets(mListState);
        // Integer.MIN_VALUE means no selection. A saved position is reused only on recreation,
        // when the fresh query returned rows and a position was stored. For example, a saved 3
        // with 10 rows starts the adapter at row 3; a first launch passes MIN_VALUE.
        int selectedPos = Integer.MIN_VALUE;
        if (savedInstanceState != null && mDbOutletsCmd.getItems().size() > 0
                && mListState.mSelectedPos != Integer.MIN_VALUE)
            selectedPos = mListState.mSelectedPos;
        mAdapter = new TodayOutletAdapter(this, mDbOutletsCmd.getItems(), selectedPos, mListState);
        mAdapter.setOnRemoveItemListener(this);

        // The rows were just loaded above, so the first onResume should not query them again.
        mUpdateListData = false;

        // Clear draft order state
        DbDocumentTemplates.cleanDraftOrder();

        // FS view model
        mSelectorFSViewModel = OutletSelectorFSViewModel.getInstance(this, getFormUIID());
        // Publishes this filter holder through the view model so that other observers of the same
        // form id work with it.
        mSelectorFSViewModel.getFilterHolder().setValue(mFilterHolder);
        mSortDashboardHelper = new SortDashBoardHelper(this);
        // A pull-to-refresh gesture calls refreshList.
        mSwipeRefreshHelper = new GpsSwipeRefreshHelper(this, this::refreshList);

        Logger.log(Event.TodaysRoute, Activity.Create);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Logger.log(Event.TodaysRoute, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentFragment, Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(R.string.label_todays_route_title);

        // Inflated without a parent, then attached to contentFragment below.
        View content = inflater.inflate(R.layout.frg_today_route_list, null);
        mListView = content.findViewById(R.id.today_route_list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        contentFragment.addView(content);
        // Registers the sync dialog callbacks with this fragment as lifecycle owner each time the
        // view is built.
        initActivityCallBack();
        mSwipeRefreshHelper.init(content);
    }

    @Override
    protected String getFormUIID()
    {
        return FORM_UUID;
    }

    @Override
    protected String getCurrentActivityId()
    {
        return ETransportActivity.act_TodayRoutes.getName();
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        // Moves the inherited filter item onto the bar when there is room.
        menu.findItem(R.id.menu_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem sync = menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_sync, Menu.NONE, R.string.label_sync_btn_sync);
        sync.setIcon(R.drawable._ic_sync_done_white);
        sync.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The summary entry exists only when the profile setting is on, so doOnMenuItemClick sees
        // that id only in that case.
        if (UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get())
        {
            MenuItem item = menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_edit_summary, Menu.NONE, R.string.label_sw_actionbar_v5_total);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
        }

        MenuItem report = menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_report, Menu.NONE, R.string.label_reports);
        MenuItemCompat.setShowAsAction(report, MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /**
     * Menu handling goes through SpamProtectedAction with a 2000 ms window rather than calling
     * doOnMenuItemClick directly.
     */
    private final Action1<MenuItem> onMenuItemClickAction = new SpamProtectedAction<>(1000 * 2,
            (Action1<MenuItem>) this::doOnMenuItemClick)
            .getAction();

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // The base class handles every click, whether or not the wrapped action ran.
        onMenuItemClickAction.run(item);
        return super.onMenuItemClick(item);
    }

    private void doOnMenuItemClick(MenuItem item)
    {
        String outlets;

        switch (item.getItemId())
        {
            case R.id.menu_filter:
                Logger.log(Event.TodaysRouteFormFilters, Activity.Open);
                break;
            case R.id.outletlist_menu_action_bar_edit_summary:
                mParentListener.onSummaryMenuClick(this);
                break;
            case R.id.outletlist_menu_action_bar_report:
                // Outlet ids are taken from the same SQL command that fills the list, so the
                // report covers the filtered and sorted rows.
                outlets = DbReport.getOutletIds(mDbOutletsCmd.getSqlCommand());
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_TodayRoutes.getValue());
                intent.putExtra("BUNDLE_OUTLETS_lIST", outlets);
                getActivity().startActivity(intent);
                break;
            case R.id.outletlist_menu_action_bar_sync:
                String currentDbName = MainDbProvider.getActiveDbName();
                // Orientation stays locked while syncing. The export done callback unlocks it
                // (FULL_USER) when no done tasks remain.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                DbQueueSync.SyncDataModel dataModel = DbQueueSync.getSyncData(getContext(), currentDbName);
                // When done tasks exist, the chooser lets the user pick import or sync and import.
                // Otherwise services stop and the export dialog opens directly.
                if (dataModel.mDoneTask > 0)
                {
                    QueueSyncModeChooserDialog.getInstance()
                            .show(getFragmentManager(), "QueueSyncModeChooserDialog.tag");
                }
                else
                {
                    MobileModuleMode currentMMMode = Preferences.getObj().getMMMode();
                    // Services stop before export; the export done callback restarts them using
                    // the same mode ordinal.
                    CoreApplication.getApplication().stopServices(currentMMMode.ordinal());
                    int flags = SyncSettingsUtils.getSyncFlags(currentDbName, currentMMMode);

                    QueueSyncExportDialog.getInstance(currentDbName, false, false, flags)
                            .show(getFragmentManager(), "QueueSyncExportDialog");
                }
                break;
        }
    }

    public void startGMapsActivity()
    {
        Permissions permission = Permissions.getPermissionToLocation();
        permission.setToSnackBarView(R.id.today_route_list_view);
        // When permission is missing, the map opens later from onRequestPermissionsResult once the
        // request succeeds.
        if (Permissions.checkPermission(this, permission, CODE_PERMISSION_LOCATION))
        {
            startGMapsActivityImpl();
        }
    }

    private void startGMapsActivityImpl()
    {
        TodayOutletModel outletModel;
        StringBuilder builder = new StringBuilder();
        // Joins the ids of all adapter rows in display order, for example rows 12, 7, 12 give "12,
        // 7, 12".
        for (int i = 0; i < mAdapter.getCount(); i++)
        {
            if (builder.length() > 0)
                builder.append(", ");
            outletModel = mAdapter.getItem(i);
            builder.append(outletModel.mId);
        }

        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        intent.putExtra("OUTLET_LIST", builder.toString());
        requireActivity().startActivity(intent);
    }

    @Override
    public void onResume()
    {
        // Restores search and filter from the view model before super.onResume, then listens for
        // save and restore signals for the view's lifetime.
        mFilterHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        mSearchHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        mSelectorFSViewModel.getConfigSaved().observe(getViewLifecycleOwner(), mSaveFSstateHandler);
        super.onResume();
        // See mUpdateListData: a skipped refresh re-arms the flag for the next resume.
        if (mUpdateListData)
            refreshList();
        else
            mUpdateListData = true;

        Notifier.observe(mChangeTAGS, mOnChangedRunnable);

        // Scrolls to the row kept as selected by the adapter.
        int pos = mAdapter.getSelectedItemPos();
        mListView.setSelection(pos);

        // Reopens the remove dialog for the stored outlet id when the state flag says it was
        // showing.
        if (mListState.mIsRemoveDialogVisible)
            showRemoveDialog(mListState.mRemovingOutletId);

        mSortDashboardHelper.registerButtonClickCallbacks();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Undoes each registration made in onResume, in the matching lifecycle step.
        Notifier.unobserve(mChangeTAGS, mOnChangedRunnable);
        mSortDashboardHelper.unregisterButtonClickCallbacks();

        // Persists search and filter so that onResume can reload them.
        mSelectorFSViewModel.saveSearchFilterState(mSearchHelper, mFilterHelper);

        mSelectorFSViewModel.getConfigSaved().removeObserver(mSaveFSstateHandler);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Captures the selection into the state holder just before it is serialized.
        mListState.mSelectedPos = mAdapter.getSelectedItemPos();

        outState.putSerializable(BUNDLE_LIST_STATE_KEY, mListState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mParentListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        TodayOutletModel model = mAdapter.getItem(position);
        // The parent receives the outlet id; the adapter marks the clicked row as selected.
        mParentListener.onOutletSelected(mAdapter.getItem(position).mId);
        mAdapter.setSelectedItemPos(position);

        Logger.log(Event.TodaysRoute, Activity.Set);
    }

    /**
     * Takes the first matching outlet. Returns null when the id is not in the current list.
     */
    public String getSubstituteStaffId(long outletId)
    {
        int position = findOutletPosition(outletId);
        return position >= 0 ? mAdapter.getItem(position).mSubstituteStaffId : null;
    }

    /**
     * Linear scan for the first row of the outlet in the current list. Returns -1 when the id is
     * not there.
     */
    private int findOutletPosition(long outletId)
    {
        for (int i = 0; i < mAdapter.getCount(); i++)
        {
            if (mAdapter.getItem(i).mId == outletId)
                return i;
        }
        return -1;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.item_today_outlet_remove)
        {
            // The remove button's tag holds the outlet id as a Long.
            long outletId = (Long) v.getTag();
            showRemoveDialog(outletId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ((MainBoardActivity) requireActivity()).onActivityResult(requestCode, resultCode, data);

        // mUpdateListData is cleared after the refresh so the onResume that follows does not query
        // again.
        if (requestCode == RESULT_KEY_OL_ADD || requestCode == 101)
        {
            refreshList();
            mUpdateListData = false;

            if (mAdapter.getCount() > 0)
                mAdapter.setSelectedItemPos(0);
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList()
    {
        SparseArray<Filter> list = super.getFiltersList();

        // On the first call, when no filters exist yet, the holder builds the list. If a default
        // custom filter exists for "route", the query re-runs so rows match it. Later calls only
        // hand the list to the holder.
        if (!hasFilters())
        {
            boolean hasDefaultFilter = CustomFilter.hasDefaultFilter("route", this, getToolbarActivity(), true);
            mFilterHolder.initFilterList(list, hasDefaultFilter);
            if (hasDefaultFilter)
                refreshList();
        }
        else
        {
            mFilterHolder.setFiltersList(list);
        }

        return list;
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> filters)
    {
        super.reinitFilters(filters);
        mFilterHolder.reinitFilters(filters);
    }

    @Override
    public void onFilterSelected(Filter filter)
    {
        super.onFilterSelected(filter);
        mFilterHolder.onFilterSelected(filter);
        mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());
    }

    @Override
    public void onFiltersReset()
    {
        super.onFiltersReset();
        mFilterHolder.resetFilters();
        mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());
    }

    @Override
    public boolean filterValidate(String filter)
    {
        String savedFilter = mListState.mCustomFilter;
        boolean hasFilter = true;
        // A candidate filter is checked by placing it in the state, validating the query, and
        // restoring the saved string, so the state is left unchanged. Null or unchanged filters
        // pass without a query.
        if (filter != null && !TextUtils.equals(savedFilter, filter))
        {
            mListState.mCustomFilter = filter;
            hasFilter = DbTodayRoute.validateFilterQuery(mListState);
            mListState.mCustomFilter = savedFilter;
        }

        return hasFilter;
    }

    @Override
    public String getFilterSqlExpression()
    {
        // Null until onCreate has built the command.
        if (mDbOutletsCmd == null)
            return null;

        return mDbOutletsCmd.getSqlFilter().toString();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList()
    {
        ArrayList<SortHelper.SortModel> list = super.getSortList();

        // A leading IS NULL term sorts rows without a distance after rows with one, in both
        // directions.
        if (UserPrefs.getObj().USE_GPS.get())
        {
            list.add(new SortHelper.SortModel(SORT_ID_DISTANCE_ASC,
                    R.string.label_outlet_sort_by_distance_asc,
                    " CurrentDistance IS NULL, CurrentDistance ASC "));
            list.add(new SortHelper.SortModel(SORT_ID_DISTANCE_DESC,
                    R.string.label_outlet_sort_by_distance_desc,
                    " CurrentDistance IS NULL, CurrentDistance DESC "));
        }

        return list;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel model)
    {
        super.onSortChanged(model);
        // Storing the sort string in the state lets the re-query below use it and keeps it across
        // recreation.
        mListState.mSortString = model.mSortStr;
        mSortDashboardHelper.updateSortModel(model);
        refreshList();
    }

    @Override
    public void onSearchChanged(String query)
    {
        super.onSearchChanged(query);

        // The query reaches the filter holder only when resumed and the view model's signal is not
        // 1. Otherwise the search box is set back to the holder's stored string.
        if (isResumed() && mSelectorFSViewModel.getConfigSaved().getValue() != 1)
            mFilterHolder.onSearchChanged(query);
        else
            mSearchHelper.setSearchQuery(mFilterHolder.getSearchString());
        // The view model records the current SQL filter after each search change, as it does for
        // filter changes.
        mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());
    }

    @Override
    public void onResize()
    {
        // Reapplies auto-hide to the view after the summary panel resizes.
        View view = getView();
        setupAutoHide(view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Opens the map only for this request code and a granted result.
        if (requestCode == CODE_PERMISSION_LOCATION &&
                Permissions.validatePermission(grantResults))
            startGMapsActivityImpl();

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_todays_route_title;
    }

    private void initActivityCallBack()
    {
        // Captured once when the view is built; the callbacks below use these values even if the
        // active database changes later.
        String plannedDbName = MainDbProvider.getActiveDbName();
        MobileModuleMode currentMMMode = Preferences.getObj().getMMMode();

        QueueSyncExportDialog.QueueExportDialogCallBackViewModel viewModel = ViewModelProviders.of(requireActivity())
                .get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class);
        // After export: the list refreshes when a view exists. When done tasks remain, import
        // opens; otherwise services restart and rotation unlocks.
        viewModel.onDoneAction(this, o ->
        {
            DbQueueSync.SyncDataModel dataModel = DbQueueSync.getSyncData(getContext(), plannedDbName);
            if (getView() != null)
                refreshList();
            if (dataModel.mDoneTask > 0)
                QueueSyncImportDialog.getInstance(plannedDbName).show(getFragmentManager(), "importing.QueueSyncImportDialog");
            else
            {
                CoreApplication.getApplication().startServices(currentMMMode.ordinal());
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            }
        });

        QueueImportDialogCallBackViewModel queueImportDialogCallBackViewModel = ViewModelProviders.of(getActivity()).get(QueueImportDialogCallBackViewModel.class);
        // After import, refreshes the list when the view exists.
        queueImportDialogCallBackViewModel.onImportDoneAction(this, o ->
        {
            if (getView() != null)
                refreshList();
        });

        QueueSyncModeChooserDialog.SyncModeDialogActionCallback modeDialogActionCallback = ViewModelProviders.of(getActivity())
                .get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);
        // Import chosen in the chooser: services stop, the import dialog opens, and the chooser is
        // found by tag in the parent's manager or one level higher, then dismissed.
        modeDialogActionCallback.onImportAction(this, o ->
        {
            CoreApplication.getApplication().stopServices(currentMMMode.ordinal());

            QueueSyncImportDialog.getInstance(plannedDbName)
                    .show(getParentFragmentManager(), "importing.QueueSyncImportDialog");

            QueueSyncModeChooserDialog queueSyncModeChooserDialog = (QueueSyncModeChooserDialog) getParentFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag");
            if (queueSyncModeChooserDialog == null)
            {
                queueSyncModeChooserDialog = (QueueSyncModeChooserDialog) getParentFragment().getParentFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag");
            }

            queueSyncModeChooserDialog.dismiss();

        });
        // Sync and import chosen: services stop and export runs first with the mode's flags; the
        // export done callback then opens import when done tasks remain.
        modeDialogActionCallback.onSyncAndImportAction(this, o ->
        {
            CoreApplication.getApplication().stopServices(currentMMMode.ordinal());

            int flags = SyncSettingsUtils.getSyncFlags(plannedDbName, currentMMMode);

            QueueSyncExportDialog.getInstance(plannedDbName, false, false, flags)
                    .show(getParentFragmentManager(), "QueueSyncExportDialog");

            QueueSyncModeChooserDialog queueSyncModeChooserDialog = (QueueSyncModeChooserDialog) getParentFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag");
            if (queueSyncModeChooserDialog == null)
            {
                queueSyncModeChooserDialog = (QueueSyncModeChooserDialog) getParentFragment().getParentFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag");
            }

            queueSyncModeChooserDialog.dismiss();

        });

    }

    private void showRemoveDialog(long outletId)
    {
        // Stored so that onResume can reopen the dialog for this outlet.
        mListState.mRemovingOutletId = outletId;
        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_todays_route_remove_outlet_msg)
                .setPositiveButton(R.string.label_ok, (dialog1, which) ->
                {
                    // Removal edits the saved set of added outlets. The position is found before
                    // the refresh because the row is gone afterwards. A removal above the
                    // selection shifts it up to keep the same outlet: selected 5, removed 2, gives
                    // 4. forceReset then pulls a selection past the end back by one.
                    HashSet<Long> addedOutlets = DbTodayRoute.getAddedOutlets();
                    addedOutlets.remove(outletId);
                    int removedPos = findOutletPosition(outletId);
                    DbTodayRoute.saveSelectedOutlets(addedOutlets);
                    refreshList();
                    int selPos = mAdapter.getSelectedItemPos();
                    if (removedPos >= 0 && removedPos < selPos)
                        mAdapter.setSelectedItemPos(selPos - 1);
                    forceReset();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog1 -> mListState.mIsRemoveDialogVisible = false)
                .create();
        dialog.show();
        // Set after showing; the dismiss listener clears it on any close.
        mListState.mIsRemoveDialogVisible = true;
    }

    private void refreshList()
    {
        // Re-queries with the current state and replaces the adapter's rows.
        mDbOutletsCmd.update(mListState);
        mAdapter.setItems(mDbOutletsCmd.getItems(), this);
    }

    /**
     * Moves the selection back by one when it points past the end of the list after an item was removed.
     */
    private void forceReset()
    {
        int position = mAdapter.getSelectedItemPos();
        if (position > mAdapter.getCount() - 1)
            mAdapter.setSelectedItemPos(position - 1);
    }

    private final void saveFSstate()
    {
        // Posts the refresh to the UI thread so the adapter changes there; skipped when no
        // activity is attached.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> refreshList());
    }
}
