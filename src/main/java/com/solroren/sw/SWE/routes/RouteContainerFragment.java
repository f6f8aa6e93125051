/*
 * Hosts the route screen: a toolbar fragment that shows either a today's-route list, a single
 * routes list or a tabbed pager, plus a summary header, a sync-status panel, a sort dashboard and
 * two floating buttons. Which list appears is chosen in onCreateView from the mars-mode preference
 * and the today-tab user setting. Child fragments are swapped in and out of fixed containers
 * through the child fragment manager, and located again by their string tags after recreation.
 * Flags for the questionnaire dialog, the outlet map and the start-of-day report are kept in
 * fields and written to the saved-state bundle, so the same UI state returns after recreation.
 * Sync-panel events come back through the SyncInfoView callbacks, which open the sync screen or
 * start export and import.
 */
package com.solroren.sw.SWE.routes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.enums.EQuestionnaireObligatoryType;
import com.solroren.sw.SWE.force_synchronization.ForceSynchronizationHelper;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.routes.listener.OnChildFragmentInteractionListener;
import com.solroren.sw.SWE.routes.sort_dashboard.SortDashBoardHelper;
import com.solroren.sw.SWE.territory.TerritoryActivity;
import com.solroren.sw.SWE.visit.mars_mode.OutletMapSelectorFragment;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorFSViewModel;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.TodaysRouteListFragment;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodaySummary;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.general.outlets.OutletInfoFragment;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppChecker;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.questionnaire.QProps;
import com.solroren.sw.module.questionnaire.units.DbQList;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.sw.module.synchronization.sync_info.SyncInfoHelper;
import com.solroren.sw.module.synchronization.sync_info.SyncInfoView;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.visit.OutletDetailActivity;

import java.util.Calendar;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public class RouteContainerFragment extends ToolbarFragment
        implements SummaryFragment.IOnResizeListener, OnChildFragmentInteractionListener,
        SyncInfoView {
    /**
     * Bundle key for whether the add-route FAB was hidden at save time; fabBehavior reads the
     * restored value once to hide both buttons.
     */
    public static final String BUNDLE_FAB_STATE = "BUNDLE_FAB_STATE";
    public static final String BUNDLE_QUEST_DIALOG_VISIBLE_TAG = "BUNDLE_QUEST_DILAOG_VISIBLE_TAG";
    public static final String BUNDLE_OUTLET_MAP_VISIBLE_TAG = "BUNDLE_OUTLET_MAP_VISIBLE_TAG";
    public static final String BUNDLE_REPORT_SHOW_TAG = "RouteContainerFragment.BUNDLE_REPORT_SHOW_TAG";
    /**
     * Request code for the start-of-day report; its result only sets mIsReportShow, so onResume
     * does not open the report again for this instance.
     */
    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;

    /**
     * Request code for the outlet detail screen; a save-visit result for it starts the sync check
     * and export in onActivityResult.
     */
    public static final int DETAIL_ACTIVITY_REQUEST_CODE = 101;

    /**
     * Only set when the tabbed pager is used, so onResize does nothing in the other two layouts.
     */
    private RoutesPagerAdapter mAdapter;
    private AddFloatingActionButton mAddRouteFAB;
    private FloatingActionButton mShowMapFAB;
    /**
     * Restored from the saved state; fabBehavior clears it after one use, so only the first page
     * change after recreation hides the buttons.
     */
    private boolean mNeedToHideFab;
    private boolean mIsQuestDialogVisible;
    private boolean mIsOutletMapVisible;
    /**
     * Set once the report activity returns, and saved and restored, so the report opens at most
     * once per fragment instance even if the stored date check would allow it again.
     */
    private boolean mIsReportShow;

    /**
     * Read from preferences in onCreateView and used by initFragments and initFABs, so it must be
     * assigned before those calls.
     */
    private boolean isMarsMode;

    private OutletSelectorFSViewModel mSelectorFSViewModel;

    private ConstraintLayout frgSyncInfo;
    private TextView mInfoText;
    private TextView mInfoPercentage;
    private Button mInfoButton;
    private ProgressBar mInfoProgress;
    private SyncInfoHelper mSyncInfoHelper;

    private SortDashBoardHelper mSortDashboardHelper;

    private AppBarLayout mHeaderBar;

    /**
     * Both actions go through SpamProtectedAction with 2000, so rapid repeated taps reach the
     * wrapper first instead of starting activities directly.
     */
    private final Action1<Intent> startOutletDetailActivityAction =
            new SpamProtectedAction<>(2000, (Action1<Intent>) this::doStartOutletDetailActivity).getAction();

    private final Action0 mClickAddOutletsAction =
            new SpamProtectedAction<>(2000, (Action0) this::addOutletsToRoute).getAction();

    /**
     * Sets toolbar flags from ToolbarFragment and builds the helpers before any view exists,
     * because onCreateView and onResume use them. The sync helper gets the application context and
     * this fragment as its SyncInfoView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUseNavigationDrawer = true;
        mShowCommonMenuToolbar = false;
        mSyncInfoHelper = new SyncInfoHelper(SalesWorksApplication.getContext(), this);
        mSortDashboardHelper = new SortDashBoardHelper(this);

        // The image-recognition app check runs only when the profile uses that app.
        if (IrAppHelper.useIrMobileApp())
            IrAppChecker.checkInstalledStart(getActivity(), false);

        // The outlet selector view model is scoped to this fragment; showOutletMapFragment marks
        // it before opening the map.
        mSelectorFSViewModel = OutletSelectorFSViewModel.getInstance(this, null);
    }

    /**
     * Builds the layout in a fixed order: title, child list fragment, summary, restored flags,
     * FABs, then the view is attached to the frame and the sync panel and header bar are bound.
     * The sync panel is bound only after the view is added, and its callbacks touch those fields.
     */
    @Override
    protected void onCreateView(final LayoutInflater inflater, FrameLayout frame, Bundle savedInstanceState) {
        super.onCreateView(inflater, frame, savedInstanceState);
        isMarsMode = Preferences.getObj().B_MARS_MODE.get();
        final View view = inflater.inflate(R.layout.fragment_routes_main, null);
        if (isMarsMode) {
            // In mars mode the title is a fixed string; otherwise the route title goes through the
            // field-name customizer so a renamed label is shown.
            mFragmentToolbar.setTitle(R.string.label_todays_route_title);
        } else {
            mFragmentToolbar.setTitle(FieldsNameCustomizer
                    .getCustomFieldNameById(R.string.label_route_title, SalesWorksApplication.getContext(),
                            FieldsNameMapping.getResourceIdsMap()));
        }
        initFragments(view);
        if (UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get())
            initSummaryFrg();
        // After recreation the four flags come back from the bundle, and a summary dialog left
        // open is given fresh summary data and this fragment as listener again, because its old
        // listener reference belonged to the previous instance.
        if (savedInstanceState != null){
            mNeedToHideFab = savedInstanceState.getBoolean(BUNDLE_FAB_STATE);
            mIsQuestDialogVisible = savedInstanceState.getBoolean(BUNDLE_QUEST_DIALOG_VISIBLE_TAG);
            mIsOutletMapVisible = savedInstanceState.getBoolean(BUNDLE_OUTLET_MAP_VISIBLE_TAG);
            mIsReportShow = savedInstanceState.getBoolean(BUNDLE_REPORT_SHOW_TAG);
            final SummaryDialogFragment frg = (SummaryDialogFragment) getChildFragmentManager()
                    .findFragmentByTag("SummaryDialogFragment");
            if (frg != null) {
                frg.setSummaryData(DbTodaySummary.getSummary());
                frg.setListener(this);
            }
        } else if (mIsQuestDialogVisible){
            showQuestRequiredMsg();
        }
        initFABs(view);
        frame.addView(view);
        initSyncInfoPanel(view);

        mHeaderBar = view.findViewById(R.id.routes_app_bar_layout);
        // If the map was open before recreation, the header stays hidden so the map keeps the full
        // screen.
        if(mIsOutletMapVisible) {
            mHeaderBar.setVisibility(View.GONE);
        }
    }

    /**
     * The sort dashboard is set up here, after onCreateView has added the layout, so its views can
     * be found.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSortDashboard(view);
    }

    /**
     * Without GPS the sort dashboard is hidden and the main container's margins are set to zero,
     * so the list takes the space the dashboard used.
     */
    private void initSortDashboard(View frgView) {
        mSortDashboardHelper.bindViews();

        if (!UserPrefs.getObj().USE_GPS.get()) {
            frgView.findViewById(R.id.sort_dashboard).setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) frgView
                    .findViewById(R.id.routes_main_frame_container).getLayoutParams();
            params.setMargins(0, 0 ,0, 0);
        }
    }

    /**
     * The map FAB is always visible. The add FAB is shown, and wired to the spam-protected add
     * action, only in mars mode or when the today tab is on. The map FAB's bottom margin then
     * comes from _base_header; otherwise it comes from _base_padding_tb.
     */
    private void initFABs(View view) {
        mAddRouteFAB = (AddFloatingActionButton) view.findViewById(R.id.today_route_add);
        mShowMapFAB = view.findViewById(R.id.act_routes_show_map);

        mShowMapFAB.setVisibility(View.VISIBLE);
        mShowMapFAB.setOnClickListener(v -> showOutletMapFragment());

        int p;
        if (isMarsMode || UserPrefs.getObj().SHOW_TAB_TODAY.get()) {
            mAddRouteFAB.setVisibility(View.VISIBLE);
            mAddRouteFAB.setOnClickListener(v -> mClickAddOutletsAction.run());
            p = R.dimen._base_header;
        } else {
            mAddRouteFAB.setVisibility(View.GONE);
            p = R.dimen._base_padding_tb;
        }

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mShowMapFAB.getLayoutParams();
        params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(p));
        mShowMapFAB.setLayoutParams(params);

    }

    /**
     * Binds the sync panel views and lets the sync helper handle the panel button's clicks itself.
     */
    private void initSyncInfoPanel(View frag) {
        frgSyncInfo = frag.findViewById(R.id.frg_sync_info);
        mInfoText = frag.findViewById(R.id.sync_info_text);
        mInfoPercentage = frag.findViewById(R.id.sync_info_percent);
        mInfoButton = frag.findViewById(R.id.sync_info_button);
        mInfoProgress = frag.findViewById(R.id.sync_progress);
        mInfoButton.setOnClickListener(mSyncInfoHelper);
    }

    /**
     * Picks exactly one of three list layouts: today's route in mars mode, else the single routes
     * list when the today tab is off, else the tabbed pager.
     */
    private void initFragments(View view) {
        if (isMarsMode) {
            showTodayRouteFragment(view);
        } else {
            if (!UserPrefs.getObj().SHOW_TAB_TODAY.get()) {
                showListRoutesFragment();
            } else {
                showPagerRoutesFragments(view);
            }
        }
    }

    /**
     * The report opens only if it was not already shown for this instance, the stored dashboard
     * date differs from today's key, the today tab is enabled and a report exists for the
     * today-routes start activity. loadReport stores today's key at once, so later resumes on the
     * same day skip it.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!mIsReportShow && !Preferences.getObj().REPORT_DASHBOARD_DATE.get().toString().equals(getDate()) && UserPrefs.getObj().SHOW_TAB_TODAY.get()) {
            if(DbReport.hasReportForActivity(EReportActivity.act_TodayRoutes_Start.getActValue()))
                loadReport();
        }

        // The summary is rebuilt on every resume so it reflects data changed while other screens
        // were open.
        initSummaryFrg();
        showSyncInfo();
        mSortDashboardHelper.registerDashboardUpdateCallback();
    }

    /**
     * Undoes what onResume registered, so the sync receiver and the dashboard callback run only
     * while the fragment is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSyncInfoHelper.unRegisterReceiver();
        mSortDashboardHelper.unregisterDashboardUpdateCallback();
    }

    /**
     * The FAB state is saved as hidden when the add FAB is not shown, and it is skipped if the
     * buttons were never bound.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_QUEST_DIALOG_VISIBLE_TAG, mIsQuestDialogVisible);
        outState.putBoolean(BUNDLE_OUTLET_MAP_VISIBLE_TAG, mIsOutletMapVisible);
        outState.putBoolean(BUNDLE_REPORT_SHOW_TAG, mIsReportShow);
        if (mAddRouteFAB != null)
            outState.putBoolean(BUNDLE_FAB_STATE, !mAddRouteFAB.isShown());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved visit's result from the detail screen runs a one-time sync check, then the same
        // export path as doExport without the chooser.
        if (requestCode == DETAIL_ACTIVITY_REQUEST_CODE
                && resultCode == OutletInfoFragment.RESULT_CODE_SAVE_VISIT) {
            ForceSynchronizationHelper.checkAndStartSynchronizationOnetime(
                    getActivity(), () -> {
                        final String dbName = MainDbProvider.getActiveDbName();
                        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                        MobileModuleMode mMode = Preferences.getObj().getMMMode();
                        CoreApplication.getApplication().stopServices(mMode.ordinal());
                        final QueueSyncExportDialog dialog =
                                QueueSyncExportDialog.getInstance(dbName, false, false, SyncSettingsUtils
                                        .getSyncFlags(dbName, mMode));
                        dialog.show(getParentFragmentManager(), "QueueSyncExportDialog");
                    });

        }
        // Any result for the report request marks the report as shown, whatever the result code.
        if (requestCode == REPORT_ACTIVITY_REQUEST_CODE) {
            mIsReportShow = true;
        }
        // Results are passed on to every child fragment, because requests started from this
        // fragment return here, including code 331 from addOutletsToRoute and 102 from the sync
        // screen.
        for (Fragment frg : getChildFragmentManager().getFragments()) {
            frg.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the general route title even in mars mode, where the toolbar shows the today's-route
     * title.
     */
    @Override
    public Integer getFragmentNameId() {
        return R.string.label_route_title;
    }

    /**
     * Forwards a summary resize to the pager's current fragment, but only when it is a
     * TodaysRouteFragment or a ListRoutesFragment.
     */
    @Override
    public void onResize() {
        if (mAdapter != null) {
            if (mAdapter.getFragment() instanceof TodaysRouteFragment)
                ((TodaysRouteFragment) mAdapter.getFragment()).onResize();
            else if (mAdapter.getFragment() instanceof ListRoutesFragment)
                ((ListRoutesFragment) mAdapter.getFragment()).onResize();
        }
    }

    /**
     * Uses the child fragment manager and the tag that onCreateView searches for, so the dialog
     * can be reconnected after recreation.
     */
    @Override
    public void onSummaryMenuClick(SummaryFragment.IOnResizeListener listener) {
        SummaryDialogFragment.getInstance(DbTodaySummary.getSummary(), true, listener).show(getChildFragmentManager(), "SummaryDialogFragment");
    }

    @Override
    public void reinitSummaryFragment() {
        initSummaryFrg();
    }

    /**
     * Three cases. With summaries turned off, an existing header summary is cleared with null and
     * redrawn. With summaries on and no fragment yet, one is added under the "SummaryFragment"
     * tag. Otherwise the existing one gets this listener, fresh data and a redraw.
     */
    private void initSummaryFrg() {
        final FragmentManager fm = getChildFragmentManager();
        SummaryFragment frg = (SummaryFragment) fm.findFragmentById(R.id.route_header_summary);
        SummaryData data = DbTodaySummary.getSummary();
        if (!UserProfilesScreenDetails.getObj().SHOW_SUMMARIES_FOR_ROUTES.get()) {
            if (frg != null) {
                frg.reSetSummary(null);
                frg.refreshViewAndData();
            }
        } else if (frg == null) {
            frg = SummaryFragment.getInstance(this, data);
            fm.beginTransaction().replace(R.id.route_header_summary, frg, "SummaryFragment").commit();
        } else {
            frg.reInitListener(this);
            frg.reSetSummary(data);
            frg.refreshViewAndData();
        }
    }

    /**
     * Shows an attention dialog with the required or the recommended message, based on
     * getQuestObligatory, and returns whether one was shown. The dismiss listener clears the flag,
     * so the saved state records only a dialog that is still open. The normal type shows nothing.
     */
    public boolean showQuestRequiredMsg() {
        DialogInterface.OnDismissListener dismissListener = dialog -> mIsQuestDialogVisible = false;
        AlertDialog dialog;
        EQuestionnaireObligatoryType type = getQuestObligatory();
        switch (type) {
            case qTypeObligatory:
                dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                        .setTitle(R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_exists_required)
                        .setOnDismissListener(dismissListener).create();
                dialog.show();
                mIsQuestDialogVisible = true;
                break;
            case qTypeRecommended:
                dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                        .setTitle(R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_exists_recommended)
                        .setOnDismissListener(dismissListener).create();
                dialog.show();
                mIsQuestDialogVisible = true;
                break;
            default:
                mIsQuestDialogVisible = false;
                break;
        }
        return mIsQuestDialogVisible;
    }

    /**
     * Scans the questionnaires that have no actual responses and skips those whose cycle is 6. The
     * first obligatory one ends the scan. A recommended one only raises the result from normal.
     * For example, unanswered [recommended, normal, obligatory] gives obligatory, [normal,
     * recommended] gives recommended, and a list where every item is answered gives normal.
     */
    private EQuestionnaireObligatoryType getQuestObligatory() {
        EQuestionnaireObligatoryType result = EQuestionnaireObligatoryType.qTypeNormal;
        for (QProps qprops : DbQList.getQPList()) {
            if (!qprops.hasActualResponses()) {
                EQuestionnaireObligatoryType new_type =
                        EQuestionnaireObligatoryType.fromInt(qprops.getIsObligatory());
                if (qprops.getCycle() != 6) {
                    if (new_type == EQuestionnaireObligatoryType.qTypeObligatory)
                        return new_type;
                    if ((new_type == EQuestionnaireObligatoryType.qTypeRecommended)
                            && (result == EQuestionnaireObligatoryType.qTypeNormal))
                        result = new_type;
                }

            }
        }
        return result;
    }

    /**
     * Shows the tab strip, removes any single-list fragments left in the shared container, then
     * attaches a new pager adapter to the child fragment manager.
     */
    private void showPagerRoutesFragments(View view) {
        TabLayout tableView = view.findViewById(R.id.act_routes_tab_layout);
        tableView.setVisibility(View.VISIBLE);
        ViewPager viewPager = view.findViewById(R.id.act_routes_pager);

        clearFragments();

        mAdapter = new RoutesPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(mAdapter);
        tableView.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 animates the FABs in and any other page animates them out. The sort
                // button holder gets a 12dp bottom padding, plus a 100dp right padding on page 0
                // only. At a density of 2.0 that is 24px bottom and 200px right on page 0, and
                // 24px and 0px elsewhere.
                fabBehavior(position == 0 ? true : false);
                Resources r = requireContext().getResources();
                int bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics());
                int rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, position == 0 ? 100 : 0, r.getDisplayMetrics());
                view.findViewById(R.id.sort_dashboard_button_holder).setPadding(0, 0, rightPadding, bottomPadding);
            }
        });
    }

    /**
     * Removes only fragments tagged as the today's-route list or the routes list, so summary, map
     * and dialog fragments stay in place.
     */
    private void clearFragments() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment.getTag() != null && (fragment.getTag().equals("TodaysRouteListFragment") || fragment.getTag().equals("ListRoutesFragment"))) {
                getChildFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commit();
            }
        }
    }

    /**
     * Marks the selector view model with 1 and then shows the map. A map fragment found by tag was
     * detached by hideOutletMapFragment, so it is attached again instead of being replaced. The
     * header is hidden and the flag is set so the state survives recreation.
     */
    private void showOutletMapFragment() {
        mSelectorFSViewModel.setConfigSaved(1);
        OutletMapSelectorFragment fr = (OutletMapSelectorFragment) getChildFragmentManager()
                .findFragmentByTag("OutletMapSelectorFragment");

        if(fr == null){
            final OutletMapSelectorFragment outletMapSelectorFragment =
                    OutletMapSelectorFragment.getInstance(false);

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.outlet_map_container,
                            outletMapSelectorFragment,
                            "OutletMapSelectorFragment")
                    .commit();
        }else{
            getChildFragmentManager()
                    .beginTransaction()
                    .attach(fr)
                    .commit();
        }

        mHeaderBar.setVisibility(View.GONE);
        mIsOutletMapVisible = true;
    }

    /**
     * The counterpart of showOutletMapFragment: the map fragment is detached, not removed, so it
     * can be found by tag and reattached next time.
     */
    public void hideOutletMapFragment(Fragment fr) {
        mHeaderBar.setVisibility(View.VISIBLE);
        mIsOutletMapVisible = false;
        getChildFragmentManager()
                .beginTransaction()
                .detach(fr)
                .commit();
    }

    /**
     * Reattaches a today's-route list found by tag, else adds a new one. Then the main container's
     * bottom margin is set from the mars-mode dimension.
     */
    private void showTodayRouteFragment(View view) {
        TodaysRouteListFragment todaysRouteListFragment = (TodaysRouteListFragment) getChildFragmentManager()
                .findFragmentByTag("TodaysRouteListFragment");
        if (todaysRouteListFragment == null) {
            todaysRouteListFragment = new TodaysRouteListFragment();
            getChildFragmentManager().
                    beginTransaction().replace(R.id.today_routes_container,
                    todaysRouteListFragment, "TodaysRouteListFragment")
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction().
                    attach(todaysRouteListFragment).
                    commit();
        }

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.findViewById(R.id.routes_main_frame_container).getLayoutParams();
        params.setMargins(0, 0 ,0, getResources().getDimensionPixelSize(R.dimen.routes_main_frame_container_mars_bottom_margin));
    }

    /**
     * Same find-or-add pattern as the today's-route list, in the same container and under its own
     * tag.
     */
    private void showListRoutesFragment() {
        ListRoutesFragment listRouteFragment = (ListRoutesFragment) getChildFragmentManager().findFragmentByTag("ListRoutesFragment");
        if (listRouteFragment == null) {
            listRouteFragment = new ListRoutesFragment();
            getChildFragmentManager().
                    beginTransaction().replace(R.id.today_routes_container,
                    listRouteFragment, "ListRoutesFragment")
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction().
                    attach(listRouteFragment).
                    commit();
        }
    }

    /**
     * With territories enabled, the territory picker opens in selection mode with request code
     * 331, whose result reaches the child fragments. Otherwise the outlets list opens in selection
     * mode with route id -1, and no result is expected.
     */
    private void addOutletsToRoute() {
        if (Preferences.getObj().B_USE_TERRITORY.get()) {
            final Intent intent = new Intent(getActivity(), TerritoryActivity.class);
            intent.putExtra("TerritoryActivity.EXTRAS_SELECTION_MODE", true);
            startActivityForResult(intent, 331);
        } else {
            final Intent outletsIntent = new Intent(getActivity(), OutletsActivity.class);
            outletsIntent.putExtra("OutletsActivity.EXTRA_FROM_VISIT", false);
            outletsIntent.putExtra("OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY", false);
            outletsIntent.putExtra("ROUTE_ID_KEY", (long) -1);
            outletsIntent.putExtra("OutletsActivity.EXTRAS_FIND_BY_PASSED_ROUTE_ID", true);
            outletsIntent.putExtra("OutletListFragment.EXTRAS_SELECTION_MODE", true);
            startActivity(outletsIntent);
        }
    }

    /**
     * Looks through all child fragments for the route id and the substitute staff id of the
     * outlet. If no matching fragment exists, the route id stays -1 and the staff id stays null.
     * If several match, the last one in the list wins. The same route id goes into both route
     * extras.
     */
    @Override
    public void onOutletSelected(long outletId) {
        long routeId = -1;
        String substituteStaffId = null;
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof TodaysRouteFragment) {
                routeId = (((TodaysRouteFragment) fragment).getRouteId(outletId));
            } else if (fragment instanceof TodaysRouteListFragment) {
                substituteStaffId = (((TodaysRouteListFragment) fragment).getSubstituteStaffId(outletId));
            }
        }

        final Intent outletDetailIntent = new Intent(getActivity(), OutletDetailActivity.class);
        outletDetailIntent.putExtra("EXTRAS_OUTLET", outletId);
        outletDetailIntent.putExtra("EXTRAS_ROUTE_ID", routeId);
        outletDetailIntent.putExtra("EXTRAS_ROUTE_ID_INFO", routeId);
        outletDetailIntent.putExtra("EXTRAS_SUBSTITUTE_STAFF_ID", substituteStaffId);
        startOutletDetailActivityAction.run(outletDetailIntent);
    }

    /**
     * Started for a result so that a saved visit can start the sync and export in
     * onActivityResult.
     */
    private void doStartOutletDetailActivity(Intent intent) {
        startActivityForResult(intent, DETAIL_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Animates both FABs in or out together, using one animation instance. Showing sets them
     * visible when the animation starts. Hiding makes them invisible only when it ends, so the
     * slide-out can be seen. A restored hidden state skips the animation and hides both at once.
     */
    private void fabBehavior(boolean show) {
        if (mNeedToHideFab) {
            mAddRouteFAB.setVisibility(View.GONE);
            mShowMapFAB.setVisibility(View.GONE);
            mNeedToHideFab = false;
            return;
        }
        Animation animation;
        if (show)
            animation = AnimationUtils.makeInAnimation(getActivity(), false);
        else
            animation = AnimationUtils.makeOutAnimation(getActivity(), true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    mAddRouteFAB.setVisibility(View.INVISIBLE);
                    mShowMapFAB.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // NOP
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    mAddRouteFAB.setVisibility(View.VISIBLE);
                    mShowMapFAB.setVisibility(View.VISIBLE);
                }
            }
        });
        mAddRouteFAB.startAnimation(animation);
        mShowMapFAB.startAnimation(animation);
    }

    /**
     * Opens the report for the today-routes start activity as a single report, and stores today's
     * date key straight away so onResume will not open it again that day.
     */
    private void loadReport() {
        final Intent intent = new Intent(getActivity(), ReportActivity.class);
        intent.putExtra("ReportActivity.FORCE_OPEN_SINGLE_REPORT", true);
        intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_TodayRoutes_Start.getValue());
        startActivityForResult(intent, REPORT_ACTIVITY_REQUEST_CODE);
        Preferences.getObj().REPORT_DASHBOARD_DATE.set(Integer.valueOf(getDate()));
    }

    /**
     * Builds a key of the current date by concatenating year, zero-based month and day of month.
     *
     * @return the concatenated year, month and day values
     */
    private String getDate() {
        // Because the parts are not zero-padded, the month value is one less than the calendar
        // month, and the key's length changes with the number of digits in the month and day.
        Calendar calendar = Calendar.getInstance();
        return "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) +
                calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void showSyncInfo() {
        mSyncInfoHelper.initSyncDashBoard();
    }

    /**
     * Request code 102 is not handled here. It is only passed on to the child fragments.
     */
    @Override
    public void doShowSyncTaskList() {
        startActivityForResult(SyncActivity.getSyncActivityIntent(getActivity(), false, true), 102);
    }

    /**
     * A negative percent hides both the percentage text and the progress bar, though the text is
     * still set. An empty or null button label hides the button.
     */
    @Override
    public void setSyncDashBoard(String title, int percent, String button) {
        mInfoText.setText(title);
        mInfoButton.setVisibility((!TextUtils.isEmpty(button)) ? View.VISIBLE : View.GONE);
        mInfoButton.setText(button);
        mInfoPercentage.setVisibility((percent < 0) ? View.GONE : View.VISIBLE);
        mInfoPercentage.setText(percent + "%");
        mInfoProgress.setVisibility((percent < 0) ? View.GONE : View.VISIBLE);
        mInfoProgress.setProgress(percent);
    }

    @Override
    public void setSyncDashVisible(boolean visible) {
        frgSyncInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Locks the orientation before either branch. If the sync data already has done tasks, the
     * mode chooser is shown. Otherwise the services for the current module mode are stopped and
     * the export dialog opens directly with that mode's sync flags.
     */
    @Override
    public void doExport() {
        final String dbName = MainDbProvider.getActiveDbName();
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        if (DbQueueSync.getSyncData(getContext(), dbName).mDoneTask > 0) {
            final QueueSyncModeChooserDialog chooserDialog = QueueSyncModeChooserDialog.getInstance();
            chooserDialog.show(getParentFragmentManager(), "QueueSyncModeChooserDialog.tag");
        } else {
            MobileModuleMode mMode = Preferences.getObj().getMMMode();
            CoreApplication.getApplication().stopServices(mMode.ordinal());
            final QueueSyncExportDialog dialog =
                    QueueSyncExportDialog.getInstance(dbName,
                            false, false, SyncSettingsUtils.getSyncFlags(dbName, mMode));
            dialog.show(getParentFragmentManager(), "QueueSyncExportDialog");
        }
    }

    /**
     * Casts the host activity, so this fragment must be hosted by MainBoardActivity, or the cast
     * throws.
     */
    @Override
    public void doImport() {
        ((MainBoardActivity) requireActivity()).checkNRunImport(false, false);
    }


    /**
     * Gives the sync helper this fragment as lifecycle and view-model owner, so what it observes
     * or creates is tied to this fragment, not to the activity.
     */
    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    public ViewModelStoreOwner getViewModelStoreOwner() {
        return this;
    }
}
