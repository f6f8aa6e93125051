/*
 * Shows the outlets of today's route as a list inside a parent fragment that must implement
 * OnChildFragmentInteractionListener, and reports outlet clicks, summary requests and count
 * refreshes back to that parent. Rows come from a DbOutlets list command built from today's route
 * id, the search string, the chosen sort and the filters kept in TodaysRouteFilterHolder. initData
 * builds a fresh command and adapter on each resume, and refreshList re-runs that same command
 * after search, filter, sort, removal, sync or Notifier changes. Search and filter state is saved
 * to and loaded from an OutletSelectorFSViewModel between onPause and onResume. The toolbar sync
 * item opens export, import and mode-chooser dialogs, whose results come back through
 * activity-scoped view models wired in initActivityCallBack.
 */
package com.solroren.sw.SWE.routes;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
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
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.routes.gps_swipe_refresh.GpsSwipeRefreshHelper;
import com.solroren.sw.SWE.routes.listener.OnChildFragmentInteractionListener;
import com.solroren.sw.SWE.routes.sort_dashboard.SortDashBoardHelper;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorFSViewModel;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.SWE.visit.mars_mode.visit_list.OutletListAdapter;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.corelib.CoreApplication;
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
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

/**
 * Serves as its own row click listener, as the remove-button listener handed to the adapter
 * through setOnRemoveItemListener, and as the resize listener for the summary fragment.
 */
public class TodaysRouteFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, SummaryFragment.IOnResizeListener, View.OnClickListener
{
    /**
     * Obtained under getFormUIID(), it holds the filter holder and the search/filter state that
     * onPause saves and onResume or recreation loads back.
     */
    private OutletSelectorFSViewModel mSelectorFSViewModel;
    private static final String BUNDLE_DIALOG_MESSAGE_ID = "TodaysRouteFragment.BUNDLE_DIALOG_MESSAGE_ID";
    private static final String BUNDLE_REMOVING_OL_ID = "TodaysRouteFragment.BUNDLE_REMOVING_OL_ID";
    private static final String BUNDLE_REMOVE_DIALOG_VISIBILITY = "TodaysRouteFragment.BUNDLE_REMOVE_DIALOG_VISIBILITY";
    private static final String BUNDLE_SELECTED_OUTLET_POS_KEY = "TodaysRouteFragment.BUNDLE_SELECTED_OUTLET_POS_KEY";
    private static final String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";
    /**
     * Sentinel position for which initData skips its second setSelectedItemPos call.
     */
    private static final int DEFAULT_SELECTED_POS = Integer.MIN_VALUE;
    private static final String FORM_UUID = "{A0E2794C-F3F3-42B7-8125-B95E71A57215}";
    private static final int CODE_PERMISSION_LOCATION = 1003;
    private SortDashBoardHelper mSortDashboardHelper;
    private GpsSwipeRefreshHelper mSwipeRefreshHelper;
    /**
     * Set while the remove dialog is open and cleared on dismiss; together with mRemovingOutletId
     * it is saved so onResume can reopen the dialog for the same outlet.
     */
    public boolean mIsRemoveDialogVisible;
    public long mRemovingOutletId;
    /**
     * Non-zero only while the missing-coordinates message is showing; it is saved so onCreateView
     * shows the dialog again, and reset to 0 on dismiss.
     */
    private int mDialogMessageId;
    private ListViewEmpty mListView;
    private OutletListAdapter mAdapter;
    /**
     * Replaced by DbRoute.getTodayRouteId() in onCreate and again in every initData; refreshList
     * and filterValidate use whatever value the last initData stored.
     */
    private long mRouteId = -3L;
    private OnChildFragmentInteractionListener mParentListener;
    /**
     * Row position last clicked, or restored from saved state; each onResume passes it to
     * initData.
     */
    private int mSelectedPos = 0;
    private TodaysRouteFilterHolder mFilterHolder;
    private ReportEnvironmentCallback mReportCallback;

    /**
     * Being a static nested class it keeps no reference to the fragment, only the route id given
     * at construction, so later changes to mRouteId do not reach it.
     */
    private static class ReportsCallback implements ReportEnvironmentCallback
    {
        private final long mRouteId;

        public ReportsCallback(long routeId)
        {
            mRouteId = routeId;
        }

        @Override
        public void getReportEnvironment(ContentValues environ, HashSet<EReportActivity> activities)
        {
            // Both keys receive the same long value; RouteIdStr is stored as a number, not as
            // text.
            environ.put("RouteId", mRouteId);
            environ.put("RouteIdStr", mRouteId);
            activities.add(EReportActivity.act_Outlets);
        }
    }

    /**
     * A change under either tag runs onChanged, which refreshes the list; the pair is observed
     * from onResume to onPause.
     */
    private final Notifier[] mChangeTAGS = new Notifier[]{ Notifier.VISIT_COORD, Notifier.tblOutletCardH};
    /**
     * The one observer that onResume adds and onPause removes; held here because the Notifier
     * holds its observers only weakly.
     */
    private final Runnable mOnChangedRunnable = this::onChanged;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Throwing here makes any use other than as a child of a listener-implementing fragment
        // fail at attach time, so mParentListener can be used without checks until onDetach.
        if (!(getParentFragment() instanceof OnChildFragmentInteractionListener))
            throw new RuntimeException("The parent fragment must implement OnChildFragmentInteractionListener");

        mParentListener = (OnChildFragmentInteractionListener) getParentFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // add tool bar menu support
        mToolbarUseMode = 1;
        mShowCommonMenuToolbar = true;
        mUseNavigationDrawer = true;

        // Created before any list query, since initData and refreshList both read the search
        // string and filter fields from it; refreshList is its callback when filters change.
        mFilterHolder = new TodaysRouteFilterHolder(requireActivity(), savedInstanceState, this::refreshList);
      // This route id is the one captured by ReportsCallback below.
      mRouteId = DbRoute.getTodayRouteId();

        // reports callbacks for fragments
        mReportCallback = new ReportsCallback(mRouteId);
        Reports.registerCallback(mReportCallback);
        // Keyed by the fixed form id, so every instance of this screen shares the same saved
        // search/filter state.
        mSelectorFSViewModel = OutletSelectorFSViewModel.getInstance(this, getFormUIID());
        // store filters in viewModel
        mSelectorFSViewModel.getFilterHolder().setValue(mFilterHolder);

        mSortDashboardHelper = new SortDashBoardHelper(this);
        mSwipeRefreshHelper = new GpsSwipeRefreshHelper(this, () -> { refreshList(); });

        // On first creation the arguments are replaced by a bundle with an empty search string, so
        // getLastSearchQuery returns "" and initData and onSaveInstanceState can read
        // getArguments() without null checks; after recreation the toolbar helpers reload their
        // state from the view model instead.
        if (savedInstanceState == null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_KEY_SEARCH_STRING", "");
            setArguments(bundle);
        }
        else
        {
            mFilterHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
            mSearchHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        }
    }

    @Override
    public void onCreateView(LayoutInflater layoutInflater, FrameLayout frameLayout, Bundle savedInstanceState)
    {
        // Inflated without a parent and attached to frameLayout only after listeners are set.
        View view = layoutInflater.inflate(R.layout.fragment_today_route_list, null);

        if (savedInstanceState != null)
        {
            // Restores the clicked position and the remove-dialog state; the dialog itself is
            // reopened later by onResume, once initData has run.
            mSelectedPos =  savedInstanceState.getInt(BUNDLE_SELECTED_OUTLET_POS_KEY, 0);
            mIsRemoveDialogVisible = savedInstanceState.getBoolean(BUNDLE_REMOVE_DIALOG_VISIBILITY);
            mRemovingOutletId = savedInstanceState.getLong(BUNDLE_REMOVING_OL_ID);
        }
        mListView = view.findViewById(R.id.today_route_list_view);

        if (savedInstanceState != null)
        {
            mDialogMessageId = savedInstanceState.getInt(BUNDLE_DIALOG_MESSAGE_ID);
            // Reopens the missing-coordinates message if it was showing when the state was saved.
            if (mDialogMessageId != 0)
            {
                showDialogMessage();
            }
            // Restores the scroll state here; initData reapplies the copy that onSaveInstanceState
            // also stores in the arguments.
            state = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
            if(state != null)
            {
                mListView.getListView().onRestoreInstanceState(state);
            }
        }

        mListView.setOnItemClickListener(this);
        frameLayout.addView(view);
        // Registers the dialog result callbacks with this fragment as lifecycle owner each time
        // the view is created.
        initActivityCallBack();
        mSwipeRefreshHelper.init(view);
    }

    private Parcelable state;

    /**
     * Called on every resume; it throws away the previous command and adapter, so selection and
     * rows are rebuilt from mSelectedPos and a fresh query. The search filter is "" when the
     * search string is empty and otherwise is generated over DbOutlets.getSearchProjection(); a
     * sort without SQL becomes "".
     */
    private void initData(int selectedPos)
    {
        String filter = TextUtils.isEmpty(mFilterHolder.getSearchString()) ? "" : Utils.genSearchStr(DbOutlets.getSearchProjection(), mFilterHolder.getSearchString());
        mRouteId = DbRoute.getTodayRouteId();
        String sortStr = getSort().mSortStr != null ? getSort().mSortStr : "";
        dbOutletsGetOutletsListCmd = DbOutlets.createOutletList(mRouteId, 2, true,
          0L, filter, sortStr, mFilterHolder.mCustomFilter,
          mFilterHolder.mLastSoldFilter, mFilterHolder.mFavoritesFilter, mFilterHolder.mOutletsWithRequestsFilter, mFilterHolder.mResponsibleFilter,
          true, false);
        // The selected position goes into the constructor and into setSelectedItemPos right after.
        mAdapter = new OutletListAdapter(this, dbOutletsGetOutletsListCmd.getItems(), selectedPos, true,false);
        mAdapter.setSelectedItemPos(selectedPos);
        mAdapter.setOnRemoveItemListener(this);
        mListView.setAdapter(mAdapter);

        if (selectedPos != DEFAULT_SELECTED_POS)
            mAdapter.setSelectedItemPos(selectedPos);

        // Reapplies the scroll state that onSaveInstanceState put into the arguments, after the
        // new adapter has been set.
        Parcelable listState = getArguments().getParcelable(BUNDLE_LIST_STATE);
        if (listState != null)
            mListView.getListView().onRestoreInstanceState(listState);

        mAdapter.notifyDataSetChanged();
    }

    private DbOutlets.DbOutletsGetOutletsListCmd dbOutletsGetOutletsListCmd;

    /**
     * Expects the base menu to contain R.id.menu_filter; sync is always on the toolbar, while the
     * summary item (only with the SHOW_SUMMARIES_FOR_ROUTES profile setting) and reports go to the
     * overflow.
     */
    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        MenuItem menuItem = menu.findItem(R.id.menu_filter);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem itemSync = menu.add(0, R.id.outletlist_menu_action_bar_sync, 0, R.string.label_sync_btn_sync);
        itemSync.setIcon(R.drawable._ic_sync_done_white);
        itemSync.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Show "Show Summaries for Routes" if the Show Summaries for Routes parameter is enabled
        boolean isShowTotalsRoute = UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get();
        if(isShowTotalsRoute)
        {
            MenuItem summaryItem = menu.add(0, R.id.outletlist_menu_action_bar_edit_summary, 0, R.string.label_sw_actionbar_v5_total);
            MenuItemCompat.setShowAsAction(summaryItem, MenuItem.SHOW_AS_ACTION_NEVER);
        }
        MenuItem reportItem = menu.add(0, R.id.outletlist_menu_action_bar_report, 0, R.string.label_reports);
        MenuItemCompat.setShowAsAction(reportItem, MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public void onResume()
    {
        // Search/filter state is loaded before super.onResume(); the configSaved observer is bound
        // to the view lifecycle and also removed in onPause.
        mFilterHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        mSearchHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        mSelectorFSViewModel.getConfigSaved().observe(getViewLifecycleOwner(), mSaveFSstateHandler);
        super.onResume();
        // Runs before initData, so the list query below sees any outlets it adds to today's route.
        DbTodayRoute.updateIfNeedAddedOutlets();
        Notifier.observe(mChangeTAGS, mOnChangedRunnable);
        // Re-registers the callback created in onCreate on each resume; onDestroy unregisters it.
        if (mReportCallback != null)
        {
            Reports.unregisterCallback(mReportCallback);
            Reports.registerCallback(mReportCallback);
        }

        // Rebuilds the list from a new query, restoring the last clicked position.
        initData(mSelectedPos);
        /* TODO: find more correct way to update counts [layout jumps]*/
        mParentListener.reinitSummaryFragment();

        // Reopens the remove dialog for the outlet id restored from saved state.
        if (mIsRemoveDialogVisible)
            showRemoveDialog(mRemovingOutletId);

        mSortDashboardHelper.registerButtonClickCallbacks();
    }

    /**
     * Menu clicks go through SpamProtectedAction with a 2000 ms window before reaching
     * doOnMenuItemClick.
     */
    private final Action1<MenuItem> onMenuItemClickAction = new SpamProtectedAction<>(2000L, (Action1<MenuItem>) this::doOnMenuItemClick).getAction();


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The base handler runs on every click, whatever the wrapped action does, and its result
        // is returned.
        onMenuItemClickAction.run(item);
        return super.onMenuItemClick(item);
    }


    /**
     * The filter item is only logged. The report item passes the outlet ids of the current query
     * to ReportActivity. The sync item locks orientation and then opens either the mode chooser or
     * the export dialog, whose callbacks in initActivityCallBack later unlock orientation and
     * restart services.
     */
    private void doOnMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_filter:
                Logger.log(Event.MainboardOutletListFormFilters, Activity.Open);
                break;
            case R.id.outletlist_menu_action_bar_edit_summary:
                mParentListener.onSummaryMenuClick(this);
                break;
            case R.id.outletlist_menu_action_bar_report:
                // Uses the SQL of the current list command, so the report covers exactly the rows
                // matching the current search, filter and sort; this needs initData to have run.
                String outletsIds = DbReport.getOutletIds(dbOutletsGetOutletsListCmd.getSql(), "_id");
                Intent ReportIntent = new Intent(getActivity(), ReportActivity.class);
                ReportIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_TodayRoutes.getValue());
                ReportIntent.putExtra("BUNDLE_OUTLETS_lIST", outletsIds);
                requireActivity().startActivity(ReportIntent);
                break;
            case R.id.outletlist_menu_action_bar_sync:
                String currentDb = MainDbProvider.getActiveDbName();
                // NOTE: disable switching of screen orientation until operation is completed
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                DbQueueSync.SyncDataModel data = DbQueueSync.getSyncData(getContext(), currentDb);
                // A positive count of done tasks means there is data to import, so the user
                // chooses a mode; with zero, services are stopped and export starts directly.
                if(data.mDoneTask > 0){
                    // show sync mode chooser dialog
                    QueueSyncModeChooserDialog.getInstance()
                            .show(requireFragmentManager(), "QueueSyncModeChooserDialog.tag");
                }else{
                    // show export dialog
                    MobileModuleMode moduleMode = Preferences.getObj().getMMMode();
                    // Services are stopped using the module mode ordinal; the export done callback
                    // starts them again when no done tasks remain.
                    CoreApplication.getApplication().stopServices(moduleMode.ordinal());
                    QueueSyncExportDialog.getInstance(currentDb, false, false,
                                                      SyncSettingsUtils.getSyncFlags(currentDb, moduleMode))
                            .show(requireFragmentManager(), "QueueSyncExportDialog");
                }
                break;
        }
    }

    @Override
    public void onResize()
    {
        // Re-runs the toolbar auto-hide setup on the current view after the summary fragment
        // resizes.
        setupAutoHide(getView());
    }

    @Override
    public void onClick(View v)
    {
        // The remove button's tag must hold the outlet id as a Long; it is unboxed for
        // showRemoveDialog.
        if (v.getId() == R.id.item_today_outlet_remove)
            showRemoveDialog((long)v.getTag());
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the parent reference taken in onAttach.
        mParentListener = null;
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_todays_route_tab_title;
    }

    /**
     * The active database name and module mode are read once, at view creation, and every callback
     * below uses those captured values. The view models are scoped to the activity, so dialog
     * results arrive through them while observers are bound to this fragment.
     */
    private void initActivityCallBack() {
        String activeDb = MainDbProvider.getActiveDbName();
        MobileModuleMode currentModuleMode = Preferences.getObj().getMMMode();
        // export callback
        QueueSyncExportDialog.QueueExportDialogCallBackViewModel viewModel =
                ViewModelProviders.of(requireActivity()).get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class);
        viewModel.onDoneAction(this, isSuccess -> {
            // Sync data is read again after export to decide between showing import and ending the
            // sync. The list refresh is skipped when there is no view.
            DbQueueSync.SyncDataModel data = DbQueueSync.getSyncData(getContext(), activeDb);
            if (getView() != null)
                refreshList();

            // When done tasks remain, the import dialog follows; otherwise the sync ends here,
            // restarting the services stopped before export and unlocking orientation.
            if(data.mDoneTask > 0)
            {
                // show import dialog
                QueueSyncImportDialog.getInstance(activeDb)
                        .show(requireFragmentManager(), "importing.QueueSyncImportDialog");
            }else{
                CoreApplication.getApplication().startServices(currentModuleMode.ordinal());
                //restore screen orientation
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            }
        });

        // import callback
        QueueImportDialogCallBackViewModel callBackViewModel =
                ViewModelProviders.of(requireActivity()).get(QueueImportDialogCallBackViewModel.class);
        // After import, the list, the parent's summary counts and the options menu are all
        // refreshed, but only when a view exists.
        callBackViewModel.onImportDoneAction(this, (unused) -> {
            if (getView() != null)
            {
                refreshList();
                /* TODO: find more correct way to update counts [layout jumps]*/
                mParentListener.reinitSummaryFragment();
                requireActivity().invalidateOptionsMenu();
            }
        });

        // sync mode chooser callback's
        QueueSyncModeChooserDialog.SyncModeDialogActionCallback callback =
                ViewModelProviders.of(requireActivity()).get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);
        // Import-only choice: stops services, opens the import dialog and dismisses the chooser.
        // The chooser is looked up first in this fragment's manager and then in the parent's
        // parent manager, and requireNonNull throws if neither has it.
        callback.onImportAction(this, (unused) -> {
            CoreApplication.getApplication().stopServices(currentModuleMode.ordinal());
             QueueSyncImportDialog.getInstance(activeDb)
                     .show(requireFragmentManager(), "importing.QueueSyncImportDialog");
            QueueSyncModeChooserDialog dialog = ((QueueSyncModeChooserDialog)
                    requireFragmentManager()
                         .findFragmentByTag("QueueSyncModeChooserDialog.tag"));
            if(dialog == null)
                dialog = ((QueueSyncModeChooserDialog)
                        getParentFragment().getParentFragmentManager()
                                .findFragmentByTag("QueueSyncModeChooserDialog.tag"));
            Objects.requireNonNull(dialog).dismiss();
        });
        // Sync-and-import choice: opens the export dialog, whose done callback then opens the
        // import dialog when done tasks remain.
        callback.onSyncAndImportAction(this, (unused) -> {
            CoreApplication.getApplication().stopServices(currentModuleMode.ordinal());
             QueueSyncExportDialog.getInstance(activeDb, false, false,
                                               SyncSettingsUtils.getSyncFlags(activeDb, currentModuleMode))
                     .show(requireFragmentManager(), "QueueSyncExportDialog");
            QueueSyncModeChooserDialog dialog = ((QueueSyncModeChooserDialog)
                                                         requireFragmentManager()
                                                                .findFragmentByTag("QueueSyncModeChooserDialog.tag"));
            if(dialog == null)
                dialog = ((QueueSyncModeChooserDialog)
                        Objects.requireNonNull(getParentFragment() . getParentFragmentManager()
                                .findFragmentByTag("QueueSyncModeChooserDialog.tag")));
            dialog.dismiss();
        });
    }

    /**
     * The outlet id is stored so a recreated fragment reopens the dialog for the same outlet. On
     * delete, the id is removed from the saved set of manually added outlets, the list is
     * refreshed and the selection is clamped by forceReset. The visibility flag is set after show
     * and cleared by any dismissal.
     */
    private void showRemoveDialog(long id)
    {
        mRemovingOutletId = id;
        new AlertDialog.Builder(requireContext(), R.style._AlertDialogThemeRoundedRedPositive)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_todays_route_remove_outlet_msg)
                .setPositiveButton(R.string.label_delete, (dialog, which) ->
                {
                    HashSet<Long> selectedOutlets = DbTodayRoute.getAddedOutlets();
                    // The long is boxed to Long, so remove(Object) matches the stored ids;
                    // removing an id not in the set leaves it unchanged.
                    selectedOutlets.remove(id);
                    DbTodayRoute.saveSelectedOutlets(selectedOutlets);
                    /* TODO: find more correct way to update counts [layout jumps]*/
                    refreshList();
                    forceReset();

                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener((dialog) -> mIsRemoveDialogVisible = false)
                .create().show();
        mIsRemoveDialogVisible = true;
    }

    /**
     * Moves the selection back one row when it now lies past the end. Example: 5 rows with row 4
     * selected, one removed leaves count 4, and 4 > 3 gives 3. With no rows left, a selection of 0
     * becomes -1.
     */
    private void forceReset(){
        if(mAdapter.getSelectedItemPos() > mAdapter.getCount() - 1){
            mAdapter.setSelectedItemPos(mAdapter.getSelectedItemPos() - 1);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // The scroll state is written both to outState, for recreation, and to the arguments, so
        // initData can restore it when this same instance resumes. The search string goes into the
        // arguments only while the fragment is visible to the user.
        super.onSaveInstanceState(outState);
        mFilterHolder.onSaveInstanceState(outState);
        if (mAdapter != null)
            outState.putInt(BUNDLE_SELECTED_OUTLET_POS_KEY, mAdapter.getSelectedItemPos());

        if (mListView != null)
        {
            outState.putParcelable(BUNDLE_LIST_STATE, mListView.getListView().onSaveInstanceState());
            getArguments().putParcelable(BUNDLE_LIST_STATE, mListView.getListView().onSaveInstanceState());
        }

        outState.putInt(BUNDLE_DIALOG_MESSAGE_ID, mDialogMessageId);
        outState.putBoolean(BUNDLE_REMOVE_DIALOG_VISIBILITY, mIsRemoveDialogVisible);
        outState.putLong(BUNDLE_REMOVING_OL_ID, mRemovingOutletId);

        if (getUserVisibleHint())
            getArguments().putString("BUNDLE_KEY_SEARCH_STRING",getSearchQuery() );
    }

    @NonNull
    @Override
    protected SparseArray<Filter> getFiltersList()
    {
        // On the first call, with no filters yet, the holder builds the list with the default
        // custom filter for "route"; later calls push the holder's current filters into the
        // headers.
        SparseArray<Filter> headers = super.getFiltersList();
        if (!hasFilters())
            mFilterHolder.initFilterList(headers, CustomFilter.hasDefaultFilter("route", this, getToolbarActivity(), true));
        else
            mFilterHolder.setFilterList(headers);
        return headers;
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> filterList)
    {
        super.reinitFilters(filterList);
        mFilterHolder.reinitFilters(filterList);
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
    public boolean filterValidate(String filterQuery) {
        // Accepts a null query and the holder's current custom filter without a query; any other
        // query is checked by DbOutlets against the current route id.
        return  filterQuery ==null || TextUtils.equals(mFilterHolder.mCustomFilter, filterQuery) || DbOutlets.validateFilterQuery(mRouteId, true, filterQuery, false);
    }

    @Override
    public String getFilterSqlExpression()
    {
        // Null until initData has built the list command.
        return (dbOutletsGetOutletsListCmd != null)? dbOutletsGetOutletsListCmd.getFilter(): null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // On becoming visible, the search saved in the arguments is applied again; on hiding, the
        // holder's non-null search string is stored there for the next time.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            onSearchChanged(getLastSearchQuery());
        }
        else
        {
            if(mFilterHolder.getSearchString() !=null)
                requireArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterHolder.getSearchString());
        }
    }

    @Override
    public void onSearchChanged(String query)
    {
        super.onSearchChanged(query);
        // The holder takes the new query only while resumed and while configSaved is not 1.
        // Example: during a save (value 1), typing is not applied and the search box is reset to
        // the holder's string. The last filter SQL is updated in both cases.
        if(isResumed() && mSelectorFSViewModel.getConfigSaved().getValue()!= 1)
            mFilterHolder.onSearchChanged(query);
        else
            mSearchHelper.setSearchQuery(mFilterHolder.getSearchString());
        mSelectorFSViewModel.setLastFilterSql(getFilterSqlExpression());
    }

    @Override
    protected String getLastSearchQuery()
    {
        // Returns null when the fragment has no arguments.
        return getArguments() == null ? null :
                getArguments().getString("BUNDLE_KEY_SEARCH_STRING");
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList()
    {
        ArrayList<SortHelper.SortModel> sortModels = super.getSortList();
        // Distance sorts exist only when the GPS setting is on; "CurrentDistance IS NULL" comes
        // first in both orders, so outlets without a distance always go last.
        if (UserPrefs.getObj().USE_GPS.get())
        {
            sortModels.add(new SortHelper.SortModel(SORT_ID_DISTANCE_ASC, R.string.label_outlet_sort_by_distance_asc, " CurrentDistance IS NULL, CurrentDistance ASC "));
            sortModels.add(new SortHelper.SortModel(SORT_ID_DISTANCE_DESC, R.string.label_outlet_sort_by_distance_desc, " CurrentDistance IS NULL, CurrentDistance DESC "));
        }
        // This model orders by LastVisitDateTime ascending.
        sortModels.add(new SortHelper.SortModel(SORT_ID_VISIT_DATE_DESC, R.string.label_outlet_sort_by_last_visit_date_asc, " LastVisitDateTime ASC "));
        return sortModels;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel newSort)
    {
        super.onSortChanged(newSort);
        // The sort dashboard is updated before the list is re-queried with the new sort SQL.
        mSortDashboardHelper.updateSortModel(newSort);
        refreshList();
    }

    private static final int SORT_ID_DISTANCE_ASC = 1005;
    private static final int SORT_ID_DISTANCE_DESC = 1006;
    private static final int SORT_ID_VISIT_DATE_DESC = 1007;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Matches the registration in onCreate and the re-registration in onResume.
        Reports.unregisterCallback(mReportCallback);
    }

    @Override
    protected String getFormUIID()
    {
        return FORM_UUID;
    }

    @Override
    protected String getCurrentActivityId()
    {
        return ETransportActivity.act_Outlets.getName();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Reports the outlet to the parent, moves the highlight and remembers the position for the
        // next initData.
        OutletListModel model = mAdapter.getItem(position);
        mParentListener.onOutletSelected(model.outletId);
        mAdapter.setSelectedItemPos(position);
        mSelectedPos = position;
    }


    // 1 - save the search/filter state, 2 - restore it
    private final Observer<Integer> mSaveFSstateHandler = state ->
    {
        // Values other than 1 and 2 do nothing; the handler is observed only from onResume to
        // onPause.
        switch (state){
            case 2:
                mFilterHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
                mSearchHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
                break;
            case 1:
                mSelectorFSViewModel.saveSearchFilterState(mSearchHelper, mFilterHelper);
                break;
        }
    };

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search view clears the stored search string, so it is not applied again
        // on the next visibility change.
        requireArguments().putString("BUNDLE_KEY_SEARCH_STRING", "");
        return super.onMenuItemActionCollapse(item);
    }

    /**
     * Scans the adapter rows for the outlet and returns -1 when it is not listed. Otherwise it
     * returns the route from DbRoute, except -3 for an added outlet. Example: result 42 returns
     * 42; result -3 with mIsAdded true returns -1; result -3 with mIsAdded false returns -3.
     */
    public long getRouteId(long outletId)
    {
        OutletListModel model = null;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).outletId == outletId) {
                model = mAdapter.getItem(i);
                break;
            }
        }
        long routeId = -1;
        if (model != null) {
            long result = DbRoute.getTodayRouteIdForOutlet(model.outletId);
            //If this outlet added to today route it should have -3 id even if it has route for current weekDay.
            if((result != -3L) || !model.mIsAdded)
            {
                routeId = result;
            }
        }
        return  routeId;
    }

    private void refreshList()
    {
        // Does nothing until initData has created the command; it re-runs that command with the
        // route id from the last initData and hands the new rows to the existing adapter.
        if(dbOutletsGetOutletsListCmd == null)
            return;
        String filter = TextUtils.isEmpty(mFilterHolder.getSearchString()) ? "" : Utils.genSearchStr(DbOutlets.getSearchProjection(), mFilterHolder.getSearchString());
        String sortStr = getSort().mSortStr != null ? getSort().mSortStr : "";
        dbOutletsGetOutletsListCmd.update(mRouteId, 2, true,
                                          0L, filter, sortStr, mFilterHolder.mCustomFilter, mFilterHolder.mFavoritesFilter,
                                          mFilterHolder.mLastSoldFilter,
                                          mFilterHolder.mOutletsWithRequestsFilter,
                                          mFilterHolder.mResponsibleFilter, true, false);
        mAdapter.setItems(dbOutletsGetOutletsListCmd.getItems(), this);
    }

    private void showDialogMessage()
    {
        // Always shows the missing-coordinates message, whatever id was saved; the id stays
        // non-zero until dismissal, so recreation shows it again.
        mDialogMessageId = R.string.msg_outlet_no_ol_coordinates;

        new AlertDialog.Builder(requireContext(), R.style._AlertDialogThemeRounded)
          .setTitle(R.string.c_msg_attention)
          .setMessage(mDialogMessageId)
          .setPositiveButton(R.string.label_ok, null)
          .setOnDismissListener((dialogInterface -> mDialogMessageId = 0))
          .create().show();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Reverses the registrations made in onResume and saves the search/filter state to the
        // view model for the next onResume or recreation.
        Notifier.unobserve(mChangeTAGS, mOnChangedRunnable);
        mSortDashboardHelper.unregisterButtonClickCallbacks();
        mSelectorFSViewModel.saveSearchFilterState(mSearchHelper, mFilterHelper);
        mSelectorFSViewModel.getConfigSaved().removeObserver(mSaveFSstateHandler);
    }

    private void onChanged()
    {
        // runOnUiThread runs the refresh at once on the main thread or posts it there from another
        // thread; nothing happens once no activity is attached.
        if (getActivity() != null)
            getActivity().runOnUiThread(this::refreshList);
    }
}
