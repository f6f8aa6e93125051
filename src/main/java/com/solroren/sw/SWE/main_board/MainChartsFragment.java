/*
 * Runs the main dashboard screen, which has two modes chosen by a preference: a chart mode and a
 * KPI widget mode. Chart mode shows two circular progress charts (today's route and tasks), a
 * scrollable visits/orders bar chart and a sale plan list. Widget mode shows a list of KPI
 * widgets. onCreateView builds whichever mode is active, and onResume and the import-done callback
 * refresh it through updateMainCharts, which can switch modes while the view lives. It also starts
 * queue export/import dialogs and reacts to their results through activity-scoped view models, and
 * it fills the sync info panel through the SyncInfoView callbacks.
 */
package com.solroren.sw.SWE.main_board;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.main_board.db.DbVisitsOrdersInformation;
import com.solroren.sw.SWE.main_board.kpi_settings.KPIDetailsLauncher;
import com.solroren.sw.SWE.main_board.kpi_settings.KPIWidgetsAdapter;
import com.solroren.sw.SWE.unloadxml.UnloadXmlActivity;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.widget.KPI.data.KPIDashboardData;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbAllTasks;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.login.activities.AboutActivity;
import com.solroren.sw.module.reports.BaseMainchartSalePlanModel;
import com.solroren.sw.module.reports.db.DbMainchartSalePlan;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.sw.module.synchronization.sync_info.SyncInfoHelper;
import com.solroren.sw.module.synchronization.sync_info.SyncInfoView;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Acts as the click listener for the routes, tasks and reports cards and as the SyncInfoView that
 * mSyncInfoHelper drives. Several methods cast the host activity to MainBoardActivity, so the
 * fragment must be hosted by that activity.
 */
public class MainChartsFragment extends ToolbarFragment implements View.OnClickListener, SyncInfoView {

    /**
     * Bundle key under which the chart's right visible edge is saved in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String HIGHEST_VISIBLE_X = "HIGHEST_VISIBLE_X";
    /**
     * Both formats are passed to String.format. addSeriesChangeListener and setProgressDirectly
     * choose between them by checking for the literal "%%", which only the percentage format
     * contains.
     */
    private static final String sFormatForPercentage = "%.0f%%";
    private static final String sFormatForValues = "%d/%d";

    /**
     * Duration in milliseconds of the DecoEvent that moves a circle from 0 to its current value.
     */
    private static final int sAnimationDuration = 500;
    /**
     * Number of days the bar chart shows at once; it is also the lower bound of mTotalDays and the
     * zoom divisor.
     */
    private static final int sNumberLabelsOnChartXAxis = 10;
    /**
     * Y-axis label step used when any series peaks above 5; a step of 1 is used otherwise.
     */
    private static final int STANDART_CHART_INTERVAL = 5;
    /**
     * Half-unit margin on each side of the X axis, so that bars at x = 1..mTotalDays are centred
     * on their days.
     */
    private static final float sBackdownForXAxis = 0.5f;

    //ACTION BAR
    private static final int ACTION_BAR_ABOUT = 0;
    /**
     * Item ids given to menu.add and matched in doOnMenuItemClick. Every item is added with order
     * Menu.NONE, so the menu shows them in the order they are added, not in id order.
     */
    private static final int ACTION_BAR_SETTINGS = 1;
    private static final int ACTION_BAR_UNLOAD_ORDERS = 2;
    private static final int ACTION_BAR_SYNC = 3;
    private static final int ACTION_BAR_SYNC_SETTINGS = 4;

    /**
     * The chart-mode views stay null until initChartViews runs. updateMainCharts uses a null
     * mVisitsOrdersChart as its sign that chart mode still has to be built.
     */
    private BarChart mVisitsOrdersChart;
    private DecoView mRoutsChart;
    private DecoView mTaskChart;
    private TextView mPercentageViewForRoute;
    private TextView mPercentageViewForTask;
    private TextView mRemainingViewForRoute;
    private TextView mRemainingViewForTask;
    private TextView mTaskCircleView;
    private TextView mTextViewWarningMissData;
    private TextView mTextViewIntervalInfo;
    /**
     * The adapter is created in initMainchartReports and refilled from the database in
     * updateMainchartSalePlan.
     */
    private MainchartSalePlanListAdapter mMainchartReportListAdapter;
    /**
     * Only built in widget mode; mKpiWidgetsAdapter being null tells updateKpiWidgets to build the
     * widgets first.
     */
    private KPIDashboardData mKPIDashboardData;
    private KPIWidgetsAdapter mKpiWidgetsAdapter;

    /**
     * Views of the sync info panel. initSyncInfoPanel binds them, and setSyncDashBoard and
     * setSyncDashVisible write to them.
     */
    private ConstraintLayout frgSyncInfo;
    private TextView mInfoText;
    private TextView mInfoPercentage;
    private Button mInfoButton;
    private ProgressBar mInfoProgress;

    /**
     * X value of the chart's right visible edge. It starts at mTotalDays, is saved across
     * recreation, and fillVisitOrdersChart scrolls to it on every refill.
     */
    private float mHighestVisibleX;
    /**
     * Number of days of visit/order statistics, read from user preferences once per fragment
     * instance.
     */
    private int mNumOfDaysInfoOnVisitAndOrders;
    /**
     * Length of the X axis in days. It is never below sNumberLabelsOnChartXAxis, so the axis
     * always has at least ten slots even when fewer days are configured.
     */
    private int mTotalDays;
    private SyncInfoHelper mSyncInfoHelper;
    /**
     * Root of the inflated charts layout. Both modes live inside it, and it is kept so that
     * updateMainCharts can toggle between them later.
     */
    private View mChartsLayout;

    /**
     * Reads the day settings before any view exists, because initVisitOrdersChart and
     * setXAxisMarkup depend on mTotalDays.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        mNumOfDaysInfoOnVisitAndOrders = UserPrefs.getObj().NUMBER_OF_DAYS_INFO_VISITS_AND_ORDERS.get();
        // Example: a setting of 7 days gives max(7, 10) = 10, and a setting of 30 days gives 30.
        mTotalDays = Math.max(mNumOfDaysInfoOnVisitAndOrders, sNumberLabelsOnChartXAxis);
        // On a fresh start the chart is scrolled fully to the right, so the newest day, x =
        // mTotalDays, is the last visible bar.
        if (savedState == null) {
            Calendar calendar = Calendar.getInstance();
            Date currentDate = new Date();
            calendar.setTime(currentDate);
            mHighestVisibleX = mTotalDays;
        } else {
            // After recreation the saved right edge is used, so the user's scroll position
            // survives a rotation.
            mHighestVisibleX = savedState.getFloat(HIGHEST_VISIBLE_X);
        }

        mShowCommonMenuToolbar = false;
        // The helper gets the application context and this fragment as its SyncInfoView, so its
        // callbacks land in setSyncDashBoard, setSyncDashVisible, doExport, doImport and
        // doShowSyncTaskList.
        mSyncInfoHelper = new SyncInfoHelper(SalesWorksApplication.getContext(), this);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_main_menu_main;
    }

    /**
     * Builds the toolbar menu. Sync is always shown as an icon, and the other entries go to the
     * overflow.
     */
    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {

        MenuItem item = menu.add(Menu.NONE, ACTION_BAR_SYNC, Menu.NONE, R.string.label_sync_btn_sync);
        item.setIcon(R.drawable._ic_sync_done_white);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(Menu.NONE, ACTION_BAR_SYNC_SETTINGS, Menu.NONE, R.string.label_settings_sync);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(Menu.NONE, ACTION_BAR_SETTINGS, Menu.NONE, R.string.label_main_menu_settings);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // The upload orders entry appears only when the MARS-mode preference is on and the user's
        // profile details list contains the upload orders detail name.
        if (Preferences.getObj().B_MARS_MODE.get()
                && DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.UPLOAD_ORDERS.getDetailName())) {
            item = menu.add(Menu.NONE, ACTION_BAR_UNLOAD_ORDERS, Menu.NONE, R.string.label_main_menu_upload_orders);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        item = menu.add(Menu.NONE, ACTION_BAR_ABOUT, Menu.NONE, R.string.label_about_title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /**
     * Routes the click through onMenuItemClickAction and then still returns the superclass result.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        onMenuItemClickAction.run(item);
        return super.onMenuItemClick(item);
    }

    /**
     * doOnMenuItemClick is wrapped in a SpamProtectedAction built with a 2 000 ms value, and the
     * click goes through the wrapper's action rather than calling the method directly.
     */
    private final Action1<MenuItem> onMenuItemClickAction = new SpamProtectedAction<>(2_000L, (Action1<MenuItem>) this::doOnMenuItemClick).getAction();

    /**
     * Dispatches on the ids added in onCreateToolbarMenu. Any other id falls through without doing
     * anything.
     */
    private void doOnMenuItemClick(final MenuItem item) {
        switch (item.getItemId()) {
            case ACTION_BAR_SYNC:
                doSync();
                break;
            case ACTION_BAR_SYNC_SETTINGS:
                // Sync settings is started for a result with MainBoardActivity.REQUEST_SYNC_CODE;
                // onActivityResult passes that result on to the activity.
                startActivityForResult(SyncActivity.getSyncActivityIntent(getActivity()), MainBoardActivity.REQUEST_SYNC_CODE);
                break;
            case ACTION_BAR_SETTINGS:
                startActivity(new Intent(getActivity(), SettingsBoardActivity.class));
                break;
            case ACTION_BAR_UNLOAD_ORDERS:
                startActivity(new Intent(getActivity(), UnloadXmlActivity.class));
                break;
            case ACTION_BAR_ABOUT:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }
    }

    /**
     * Starts a sync from the active database. If the queue already has done tasks, the user
     * chooses a mode in QueueSyncModeChooserDialog; otherwise services are stopped and an export
     * dialog opens directly. Each dialog is shown only when a fragment manager is available.
     */
    protected void doSync() {
        String importDbId = MainDbProvider.getActiveDbName();
        // The orientation is locked for the length of the sync flow. The export-done callback in
        // initActivityCallBack sets it back to FULL_USER when no import follows.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // mDoneTask counts queue tasks already done for this database. Any value above zero routes
        // to the mode chooser, whose callbacks are registered in initActivityCallBack.
        if (DbQueueSync.getSyncData(requireActivity(), importDbId).mDoneTask > 0) {
            QueueSyncModeChooserDialog sidebarDialog = QueueSyncModeChooserDialog.getInstance();
            if (getFragmentManager() != null) {
                sidebarDialog.show(getFragmentManager(), "QueueSyncModeChooserDialog.tag");
            }
        } else {
            // The current mode's ordinal picks which services are stopped; the export-done
            // callback later restarts them with the same mode.
            MobileModuleMode currentMode = Preferences.getObj().getMMMode();
            CoreApplication.getApplication().stopServices(currentMode.ordinal());
            QueueSyncExportDialog exportDialog =
                    QueueSyncExportDialog.getInstance(importDbId, false, false,
                            SyncSettingsUtils.getSyncFlags(importDbId, currentMode));
            if (getFragmentManager() != null)
                exportDialog.show(getFragmentManager(), "QueueSyncExportDialog");
        }
    }

    /**
     * Forwards every result, including REQUEST_SYNC_CODE results started here, to the host
     * activity. The host must be a MainBoardActivity or the cast throws.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((MainBoardActivity) this.getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refreshes only when a view exists, so a resume before onCreateView has built the layout does
     * nothing here. The refresh runs before super.onResume.
     */
    @Override
    public void onResume() {
        if (getView() != null) {
            updateMainCharts(false);
            showSyncInfo();
        }
        super.onResume();
    }

    private void updateMainCharts(boolean forceReloadWigets){
        // The widget preference can change while the view lives, so the layout it picks is shown
        // on every update, and its views are built the first time it is shown.
        boolean widgets = Preferences.getObj().B_USE_WIDGETS_FOR_HOME_SCREEN.get();
        mChartsLayout.findViewById(R.id.main_board_layout).setVisibility(widgets ? View.GONE : View.VISIBLE);
        mChartsLayout.findViewById(R.id.kpi_widgets_layout).setVisibility(widgets ? View.VISIBLE : View.GONE);
        if (!widgets) {
            if (mVisitsOrdersChart == null) {
                initChartViews();
            }
            updateCharts(true);
            updateMainchartSalePlan();
        } else {
            updateKpiWidgets(forceReloadWigets);
        }
    }

    /**
     * The helper's receiver is released on every pause. onResume calls showSyncInfo again when the
     * view exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSyncInfoHelper.unRegisterReceiver();
    }

    /**
     * Builds the layout once per view. The widget preference read here picks which mode is built
     * first, and updateMainCharts builds the other mode later if the preference changes.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout fragmentContainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, fragmentContainer, savedInstanceState);
        mFragmentToolbar.setTitle(R.string.label_main_menu_main);
        // Inflated with a null parent and then added to fragmentContainer by hand.
        mChartsLayout = inflater.inflate(R.layout.charts_layout, null);

        if (!Preferences.getObj().B_USE_WIDGETS_FOR_HOME_SCREEN.get()){
            initChartViews();
        } else {
            mChartsLayout.findViewById(R.id.main_board_layout).setVisibility(View.GONE);
            initKpiWidgets(mChartsLayout);
        }
        // The callbacks and the sync panel are set up in both modes, after the layout is attached.
        fragmentContainer.addView(mChartsLayout);
        initActivityCallBack();
        initSyncInfoPanel(mChartsLayout);
    }

    /**
     * Binds and configures all chart-mode views. A navigation card is shown only when the host
     * activity has a matching board position; otherwise it is hidden.
     */
    private void initChartViews() {
        mChartsLayout.findViewById(R.id.kpi_widgets_layout).setVisibility(View.GONE);
        mRoutsChart = mChartsLayout.findViewById(R.id.chartForRouts);
        mTaskChart = mChartsLayout.findViewById(R.id.chartForTasks);
        mTaskCircleView = mChartsLayout.findViewById(R.id.task_circle_view);
        mVisitsOrdersChart = mChartsLayout.findViewById(R.id.chart1);
        mVisitsOrdersChart.setFocusableInTouchMode(true);
        mTextViewIntervalInfo = mChartsLayout.findViewById(R.id.textViewIntervalInfo);

        // hasMainBoardDetail returns true when no activity is attached, so the cards stay visible
        // and clickable in that case.
        if (hasMainBoardDetail(EMainBoard.VISITS.getDetailName())){
            mChartsLayout.findViewById(R.id.routs_button_card).setOnClickListener(this);
        } else {
            mChartsLayout.findViewById(R.id.routs_button_card).setVisibility(View.GONE);
        }
        if (hasMainBoardDetail(EMainBoard.TASKS.getDetailName())){
            mChartsLayout.findViewById(R.id.tasks_button_card).setOnClickListener(this);
        } else {
            mChartsLayout.findViewById(R.id.tasks_button_card).setVisibility(View.GONE);
        }
        if (hasMainBoardDetail(EMainBoard.REPORTS.getDetailName())){
            mChartsLayout.findViewById(R.id.reports_button_card).setOnClickListener(this);
        } else {
            mChartsLayout.findViewById(R.id.reports_button_card).setVisibility(View.GONE);
        }

        TextView textViewRouts = mChartsLayout.findViewById(R.id.textRoutes);
        // The routes title goes through FieldsNameCustomizer with the resource id map, so the
        // title shown can differ from the plain string resource.
        textViewRouts.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_main_charts_title_routes, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        mPercentageViewForRoute = mChartsLayout.findViewById(R.id.textPercentageForRoute);
        mPercentageViewForTask = mChartsLayout.findViewById(R.id.textPercentageForTask);
        mRemainingViewForRoute = mChartsLayout.findViewById(R.id.textRemainingForRoute);
        mRemainingViewForTask = mChartsLayout.findViewById(R.id.textRemainingForTask);
        mTextViewWarningMissData = mChartsLayout.findViewById(R.id.label_warning_miss_data);

        // Order matters: initCircleCharts and initVisitOrdersChart use the views bound above.
        initMainchartReports(mChartsLayout);
        initCircleCharts();
        initVisitOrdersChart();
    }

    /**
     * Creates the KPI adapter from a fresh KPIDashboardData. Detail clicks go to
     * setPositionByName, which moves the host board to the named screen.
     */
    private void initKpiWidgets(View view){
        RecyclerView kpiWidgetsRecyclerView = view.findViewById(R.id.kpi_widgets_layout);
        mKPIDashboardData = new KPIDashboardData();
        mKpiWidgetsAdapter = new KPIWidgetsAdapter(getContext(), mKPIDashboardData.getKpiList(),
                new KPIDetailsLauncher(this::setPositionByName));
        kpiWidgetsRecyclerView.setAdapter(mKpiWidgetsAdapter);
    }

    private void updateKpiWidgets(boolean forceReloadWigets){
        // The adapter is null when the view was built in chart mode and the widget preference was
        // switched on later, so the widgets are built here.
        if (mKpiWidgetsAdapter == null) {
            initKpiWidgets(mChartsLayout);
        } else if (forceReloadWigets) {
            mKPIDashboardData = new KPIDashboardData();
        }
        // Whichever branch ran, the adapter is refilled from a newly built KPIDashboardData list.
        mKpiWidgetsAdapter.updateItems(new KPIDashboardData().getKpiList());
    }

    /**
     * Returns true when the host board has a position for the detail name, that is, when
     * getPositionByTag does not return -1. With no activity attached it also returns true.
     */
    private boolean hasMainBoardDetail(String detailName){
        return getActivity() == null || ((MainBoardActivity) getActivity()).getPositionByTag(detailName) != -1;
    }

    /**
     * Binds the sync panel views; the button's clicks go to mSyncInfoHelper.
     */
    private void initSyncInfoPanel(View view) {
        frgSyncInfo = view.findViewById(R.id.frg_sync_info);
        mInfoText = view.findViewById(R.id.sync_info_text);
        mInfoPercentage = view.findViewById(R.id.sync_info_percent);
        mInfoButton = view.findViewById(R.id.sync_info_button);
        mInfoProgress = view.findViewById(R.id.sync_progress);
        mInfoButton.setOnClickListener(mSyncInfoHelper);
    }

    /**
     * Registers callbacks on view models scoped to the activity, so dialogs shown from this
     * activity reach this fragment. Each callback is tied to this fragment's lifecycle. The
     * database name and module mode are captured once here and reused by every callback.
     */
    private void initActivityCallBack() {
        final String dbid = MainDbProvider.getActiveDbName();
        final MobileModuleMode mMMMode = Preferences.getObj().getMMMode();
        QueueSyncExportDialog.QueueExportDialogCallBackViewModel callBackViewModel =
                ViewModelProviders.of(getActivity()).get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class);
        // Runs when the export dialog finishes. If the queue then has done tasks, the import
        // dialog follows and services stay stopped; otherwise services restart and the orientation
        // lock from doSync is released. The sync panel is refreshed in both cases.
        callBackViewModel.onDoneAction(this, aVoid -> {
            if (DbQueueSync.getSyncData(getContext(), dbid).mDoneTask > 0 && getFragmentManager() != null) {
                QueueSyncImportDialog importDialog = QueueSyncImportDialog.getInstance(dbid);
                importDialog.show(getFragmentManager(), "importing.QueueSyncImportDialog");
            } else {
                CoreApplication.getApplication().startServices(mMMMode.ordinal());
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            }
            showSyncInfo();
        });

        QueueImportDialogCallBackViewModel importDialogCallBackViewModel =
                ViewModelProviders.of(getActivity()).get(QueueImportDialogCallBackViewModel.class);
        // After an import, the board is refreshed with forceReload set to true, which in widget
        // mode also rebuilds mKPIDashboardData. This happens only if the view still exists.
        importDialogCallBackViewModel.onImportDoneAction(this, aVoid -> {
            if (getView() != null) {
                updateMainCharts(true);
            }
            showSyncInfo();
        });

        QueueSyncModeChooserDialog.SyncModeDialogActionCallback actionCallback =
                ViewModelProviders.of(getActivity()).get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);
        // The "import" choice in the mode chooser stops services, opens the import dialog, and
        // then dismisses the chooser found by the same tag doSync used.
        actionCallback.onImportAction(this, aVoid -> {
            CoreApplication.getApplication().stopServices(mMMMode.ordinal());
            QueueSyncImportDialog importDialog = QueueSyncImportDialog.getInstance(dbid);
            importDialog.show(getFragmentManager(), "importing.QueueSyncImportDialog");
            QueueSyncModeChooserDialog syncModeDialog =
                    (QueueSyncModeChooserDialog) getFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag");
            if (syncModeDialog != null) {
                syncModeDialog.dismiss();
            }
        });

        // The "sync and import" choice exports first. The export-done callback above then opens
        // the import dialog, because done tasks exist.
        actionCallback.onSyncAndImportAction(this, aVoid -> {
            CoreApplication.getApplication().stopServices(mMMMode.ordinal());
            QueueSyncExportDialog exportDialog =
                    QueueSyncExportDialog.getInstance(dbid, false, false,
                            SyncSettingsUtils.getSyncFlags(dbid, mMMMode));
            exportDialog.show(getFragmentManager(), "QueueSyncExportDialog");
            QueueSyncModeChooserDialog syncModeDialog =
                    (QueueSyncModeChooserDialog) getFragmentManager().findFragmentByTag("QueueSyncModeChooserDialog.tag");
            if (syncModeDialog != null) {
                syncModeDialog.dismiss();
            }
        });
    }

    /**
     * Loads the sale plan rows once from the database and attaches them to the report list.
     */
    private void initMainchartReports(View view){
        RecyclerView reportList = view.findViewById(R.id.charts_layout_list_report);
        List<BaseMainchartSalePlanModel> mMainchartSalePlanModels = DbMainchartSalePlan.getMainchartSalePlan();
        mMainchartReportListAdapter = new MainchartSalePlanListAdapter(LayoutInflater.from(getContext()),
                        mMainchartSalePlanModels);
        reportList.setAdapter(mMainchartReportListAdapter);
    }

    /**
     * Replaces the adapter's rows with a fresh query on each chart refresh.
     */
    private void updateMainchartSalePlan(){
        mMainchartReportListAdapter.updateItems(DbMainchartSalePlan.getMainchartSalePlan());
    }

    /**
     * Refreshes both circles, the bar chart and the task badge from the database. Today's route is
     * updated first, so its counts include any newly added outlets.
     */
    private void updateCharts(boolean animate) {
        DbTodayRoute.updateIfNeedAddedOutlets();

        // The false argument gives the total count and true gives the completed count. The same
        // pattern is used for tasks.
        int routesCount = DbTodayRoute.getTodaysItemCount(false);
        int completedRoutesCount = DbTodayRoute.getTodaysItemCount(true);
        int tasksCount = DbAllTasks.getTasksCount(false);
        int completedTasksCount = DbAllTasks.getTasksCount(true);

        // Only the routes circle changes colour with completion; tasks always use the active task
        // colour.
        int colorForRoutes = getRoutesCircleColor(routesCount, completedRoutesCount);
        int colorForTasks = R.color._color_tasks_active;

        fillCircleData(mRoutsChart, routesCount, completedRoutesCount,
                mPercentageViewForRoute, mRemainingViewForRoute, animate, getResources().getColor(colorForRoutes));

        fillCircleData(mTaskChart, tasksCount, completedTasksCount,
                mPercentageViewForTask, mRemainingViewForTask, animate, getResources().getColor(colorForTasks));

        fillVisitOrdersChart();
        fillTaskCircleView(DbTaskStatusChange.getTasksNotificationCount());
    }

    /**
     * The badge shows only for a positive count; zero or a negative value hides it.
     */
    private void fillTaskCircleView(int countOfTasks) {
        mTaskCircleView.setVisibility(countOfTasks > 0 ? View.VISIBLE : View.GONE);
        if (countOfTasks > 0) {
            mTaskCircleView.setText(String.valueOf(countOfTasks));
        }
    }

    /**
     * Draws one progress circle: maxRange is the total and currentRange is the number done. When
     * animating, the arc starts at 0 and a DecoEvent moves it to currentRange over 500 ms while
     * listeners update both text views.
     */
    private void fillCircleData(DecoView progressBar, int maxRange, int currentRange,
                                TextView percentView, TextView countView, boolean animate, int color) {

        progressBar.executeReset();

        // A circle with no total or nothing done gets no series; only the count text is set.
        boolean progressIsEmpty = maxRange == 0 ? true : false;
        progressIsEmpty |= currentRange == 0;

        if (!progressIsEmpty) {
            // Without animation the arc starts at currentRange and is visible at once. With
            // animation it starts hidden at 0 and is revealed by the event below.
            SeriesItem seriesItem = new SeriesItem.Builder(color)
                    .setRange(0, maxRange, !animate ? currentRange : 0)
                    .setLineWidth(32f)
                    .setInitialVisibility(!animate)
                    .build();

            int series1Index = progressBar.addSeries(seriesItem);

            // In the non-animated path no listeners are added, so the text views are not written
            // by this method.
            if (animate) {
                addSeriesChangeListener(seriesItem, sFormatForPercentage, percentView);
                addSeriesChangeListener(seriesItem, sFormatForValues, countView);

                progressBar.addEvent(new DecoEvent.Builder(currentRange)
                        .setIndex(series1Index)
                        .setDuration(sAnimationDuration)
                        .build());
            }

        } else {
            // Example: 0 of 12 done writes "0/12". With no items at all it writes "0/0". The
            // percentage view is not written in this branch.
            setProgressDirectly(maxRange, currentRange, sFormatForValues, countView);
        }
    }

    /**
     * Keeps a text view in step with the arc while it animates. The format picks whether a
     * percentage or a "done/total" pair is written.
     */
    private void addSeriesChangeListener(SeriesItem seriesItem, String format, TextView textView) {
        seriesItem.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                // Example: range 0..8 at position 6 gives (6 - 0) / (8 - 0) * 100 = 75, shown as
                // "75%".
                if (format.contains("%%")) {
                    textView.setText(String.format(format, (currentPosition - seriesItem.getMinValue()) /
                      (seriesItem.getMaxValue() - seriesItem.getMinValue()) * 100f));
                } else {
                    // The position is rounded up, so a mid-animation value of 5.2 of 8 shows
                    // "6/8".
                    textView.setText(String.format(format, (int) Math.ceil(currentPosition), (int) seriesItem.getMaxValue()));
                }
            }

            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {
            }
        });
    }

    /**
     * Picks the routes colour from the rounded completion percentage: below 90 is red, 90 to 99 is
     * orange, and 100 or more is green. Example: 9 of 10 gives 90, which is orange; 0 of 0 gives
     * NaN, Math.round turns that into 0, and the colour is red.
     */
    private int getRoutesCircleColor(float routesCount, float completedRoutesCount) {
        int percent = Math.round(completedRoutesCount / routesCount * 100);
        if (percent < 90) {
            return R.color._color_routs_red;
        }
        if (percent >= 90 && percent < 100) {
            return R.color._color_routs_orange;
        } else {
            return R.color._color_routs_green;
        }
    }

    /**
     * Adds a full 0..100 series in the inactive colour to both circles as the background track
     * that the progress series is drawn over. The same SeriesItem instance goes to both charts.
     */
    private void initCircleCharts() {

        SeriesItem seriesItem = new SeriesItem.Builder(getResources().getColor(R.color._color_inactive))
                .setRange(0, 100, 100)
                .setInitialVisibility(true)
                .setLineWidth(32f)
                .setInterpolator(new OvershootInterpolator())
                .build();

        mRoutsChart.addSeries(seriesItem);
        mTaskChart.addSeries(seriesItem);
    }

    /**
     * Rebuilds the visits/orders bar chart. getStats fills three entry lists and the stack labels.
     * Per-series maximums decide which data sets are drawn, the Y-axis scale, and whether the
     * "missing data" warning replaces the chart.
     */
    private void fillVisitOrdersChart() {
        List<BarEntry> dataForVisits = new ArrayList<>();
        List<BarEntry> dataForOrders = new ArrayList<>();
        List<BarEntry> dataForOutletType = new ArrayList<>();
        ArrayList<String> stackLabels = new ArrayList<>();

        DbVisitsOrdersInformation.getStats(mNumOfDaysInfoOnVisitAndOrders, mTotalDays, dataForVisits, dataForOrders, dataForOutletType, stackLabels);
        // Optional.get() requires each list to hold at least one entry after getStats; an empty
        // list makes it throw.
        float maxOrders = dataForOrders.stream().map(o->o.getY()).max(Comparator.comparing(x -> x)).get();
        float maxVisits = dataForVisits.stream().map(o->o.getY()).max(Comparator.comparing(x -> x)).get();
        float maxStackedValues;
        // With several stack labels each entry is a stack, so its height is the sum of its values.
        // Example: values {2, 3} give 5. With one label the plain Y value is used.
        if (stackLabels.size() > 1) {
            maxStackedValues = dataForOutletType.stream().map(e -> Arrays.stream(ArrayUtils.toObject(e.getYVals()))
                    .reduce(0.0f, Float::sum)).max(Comparator.comparing(x -> x)).get();
        } else {
            maxStackedValues = dataForOutletType.stream().map(o->o.getY()).max(Comparator.comparing(x -> x)).get();
        }

        // The X-axis labels come from the orders entries' X values, so the orders list decides the
        // date labels for all series.
        setValueFormatter(dataForOrders);

        // When all three maximums add up to less than 1, nothing is drawn. The Y axis falls back
        // to 0..20 with a step of 5, and the warning replaces the interval text.
        if (maxOrders + maxVisits + maxStackedValues < 1f) {
            setYAxisMarkupInterval(0, STANDART_CHART_INTERVAL);
            mVisitsOrdersChart.setData(new BarData());
            mTextViewIntervalInfo.setVisibility(View.GONE);
            mTextViewWarningMissData.setVisibility(View.VISIBLE);
        } else {
            BarDataSet dataSetForVisit = null;
            BarDataSet dataSetForOrder = null;
            BarDataSet dataSetForPlanFact = null;

            // A series whose maximum is zero gets no data set, so it takes no slot in the grouped
            // bars and no legend entry.
            if (maxVisits > 0) {
                dataSetForVisit = getBarDataSet(dataForVisits, R.string.svm_title_visit, R.color._color_routs_active);
            }

            if (maxOrders > 0) {
                dataSetForOrder = getBarDataSet(dataForOrders, R.string.label_outlet_info_orders, R.color._color_visit_outlets_chart_orders);
            }

            if (maxStackedValues > 0) {
                dataSetForPlanFact = getBarDataSet(dataForOutletType, stackLabels.toArray(new String[0]));
            }

            setTextSizeToLegend(R.dimen._text_size_charts_legend);
            // The unit is scaled pixels. The dimension is read in pixels and converted to dp before
            // it is applied.
            mTextViewIntervalInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, ContentUtils.pxToDp(getResources()
                    .getDimension(R.dimen._text_size_charts_signature)));
            // Example: visits 12, orders 4 and stacked 7 give maxY 12. Visits exceed 5, so the
            // step is 5 and setYAxisMarkupInterval makes the axis 0..15 with 3 labels.
            float maxY = Math.max(Math.max(maxOrders, maxVisits), maxStackedValues);
            setYAxisMarkupInterval(maxY, (maxVisits > STANDART_CHART_INTERVAL ||
                    maxOrders > STANDART_CHART_INTERVAL ||
                    maxStackedValues > STANDART_CHART_INTERVAL) ? STANDART_CHART_INTERVAL : 1);

            // Data sets are added in the order visits, orders, stacked, which is also their order
            // within each group.
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            if (dataSetForVisit != null) dataSets.add(dataSetForVisit);
            if (dataSetForOrder != null) dataSets.add(dataSetForOrder);
            if (dataSetForPlanFact != null) dataSets.add(dataSetForPlanFact);

            mVisitsOrdersChart.setData(new BarData(dataSets));
            // Two or three data sets are grouped side by side. A single one is drawn alone, with a
            // 0.6 bar width.
            if (dataSets.size() > 1) {
                setIntervalForGroup();
            } else {
                float barWidth = 0.6f;
                mVisitsOrdersChart.getBarData().setBarWidth(barWidth);
            }
            // The legend's maximum size comes from an integer resource read as a percentage and
            // divided by 100 into a fraction.
            mVisitsOrdersChart.getLegend().setMaxSizePercent(getResources().getInteger(R.integer.dashboard_chart_max_legend_size_percent) / 100f);
            mVisitsOrdersChart.getLegend().setWordWrapEnabled(true);
            mTextViewIntervalInfo.setText(getChartSignature());
            mTextViewWarningMissData.setVisibility(View.GONE);
        }
        // Scrolls back to the kept right edge after every refill, because setData and the group
        // layout change the chart's content.
        moveRightSideOfChartToX(mHighestVisibleX);
        mVisitsOrdersChart.invalidate();
    }

    /**
     * Builds the X labels for SpecialIndexAxisValueFormatter. Index 0 holds an empty string and
     * index i holds the i-th orders entry's X as an integer, which matches the i + 1 positions
     * that getBarDataSet gives the bars.
     */
    private void setValueFormatter(List<BarEntry> dataForOrders){

        List<String> dates = new ArrayList<>();
        dates.add("");

        for (BarEntry entry : dataForOrders) {
            dates.add(String.valueOf((int)entry.getX()));
        }

        SpecialIndexAxisValueFormatter specialIndexAxisValueFormatter = new SpecialIndexAxisValueFormatter(
                 dates, mTotalDays, mVisitsOrdersChart.getRendererXAxis());
        mVisitsOrdersChart.getXAxis().setValueFormatter(specialIndexAxisValueFormatter);
    }

    /**
     * The dimension is read in pixels and converted to dp before the legend gets it.
     */
    private void setTextSizeToLegend(int dimenTextSize){
        mVisitsOrdersChart.getLegend()
                .setTextSize(ContentUtils.pxToDp(getResources().getDimension(dimenTextSize)));
    }

    /**
     * Returns the largest Y in the list. The list must not be empty, because the first entry seeds
     * the maximum.
     */
    private float getMaxValFromBarEntryList(List<BarEntry> list) {
        float maxVal = list.get(0).getY();
        for (BarEntry barEntry : list) {
            if (barEntry.getY() > maxVal)
                maxVal = barEntry.getY();
        }
        return maxVal;
    }

    /**
     * Saves the right visible edge minus the half-unit margin. Example: a visible edge at 30.5
     * saves 30, and moveRightSideOfChartToX turns that back into the same view after recreation.
     * If the chart was never built, the stored value is kept unchanged.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mVisitsOrdersChart == null) outState.putFloat(HIGHEST_VISIBLE_X, mHighestVisibleX);
        else outState.putFloat(HIGHEST_VISIBLE_X, mVisitsOrdersChart.getHighestVisibleX() - sBackdownForXAxis);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the bar width for the number of data sets and groups the bars from x = 0.5 with a group
     * space of 0.1 and a bar space of 0.07.
     */
    private void setIntervalForGroup() {
        // The widths are chosen so that each group spans exactly one X unit: 2 × (0.38 + 0.07) +
        // 0.1 = 1.0 and 3 × (0.23 + 0.07) + 0.1 = 1.0. This keeps one group per day slot.
        float[] widthForGroup = {0.6f, 0.38f, 0.23f};
        int numberDataSets = mVisitsOrdersChart.getBarData().getDataSetCount();
        if (numberDataSets >= 1 && numberDataSets <= 3) {
            mVisitsOrdersChart.getBarData().setBarWidth(widthForGroup[numberDataSets - 1]);
            mVisitsOrdersChart.groupBars(0.5f, 0.1f, 0.07f);
        } else {
            mVisitsOrdersChart.getBarData().setBarWidth(widthForGroup[0]);
        }
    }

    /**
     * Copies the Y values into new entries at x = 1..n, so the bars line up with the day slots
     * whatever X values getStats produced. The title and colour come from resources, and values
     * are not drawn on the bars.
     */
    private BarDataSet getBarDataSet(List<BarEntry> dataForSet, int titleId, int colorId) {

        List<BarEntry> visitVals = new ArrayList<>();
        for (int i = 0; i < dataForSet.size(); i++) {
            visitVals.add(new BarEntry(i + 1, dataForSet.get(i).getY()));
        }

        BarDataSet barDataSet = new BarDataSet(visitVals, getResources().getString(titleId));
        barDataSet.setColor(getResources().getColor(colorId));
        barDataSet.setDrawValues(false);
        barDataSet.setValueTextSize(getResources().getDimension(R.dimen._text_size_charts_title));

        return barDataSet;
    }

    /**
     * Builds the outlet-type data set. With several stack labels each bar is a stack coloured from
     * the palette. With one label it is a plain bar in the first palette colour, titled with that
     * label.
     */
    private BarDataSet getBarDataSet(List<BarEntry> dataForSet, String[] stackLabels) {
        int[] mChartColors = {Color.parseColor("#FFC000"), Color.parseColor("#0070C0"),
                Color.parseColor("#66FFFF"), Color.parseColor("#FF66FF"), Color.parseColor("#C00000")};
        int[] subGroupColors = new int[stackLabels.length];
        // Copies one palette colour per stack label. The palette holds five colours and repeats
        // when there are more than five labels.
        for (int i = 0; i < subGroupColors.length; i++) {
            subGroupColors[i] = mChartColors[i % mChartColors.length];
        }
        List<BarEntry> vals = new ArrayList<>();
        BarDataSet barDataSet;
        // The stacked branch copies the Y-value arrays; the single-label branch copies plain Y
        // values. Both place bars at x = i + 1.
        if (stackLabels.length > 1) {
            for (int i = 0; i < dataForSet.size(); i++) {
                vals.add(new BarEntry(i + 1, dataForSet.get(i).getYVals()));
            }

            // The set's label is null, so the legend takes its entries from the stack labels
            // instead.
            barDataSet = new BarDataSet(vals, null);
            barDataSet.setStackLabels(stackLabels);
            barDataSet.setColors(subGroupColors);
        } else {
            for (int i = 0; i < dataForSet.size(); i++) {
                vals.add(new BarEntry(i + 1, dataForSet.get(i).getY()));
            }

            // The single-label branch needs at least one label, because stackLabels[0] is read.
            barDataSet = new BarDataSet(vals, stackLabels[0]);
            barDataSet.setColor(mChartColors[0]);
        }
        barDataSet.setDrawValues(false);
        barDataSet.setValueTextSize(getResources().getDimension(R.dimen._text_size_charts_title));

        return barDataSet;
    }

    /**
     * Sets up the bar chart once. Scaling and pinch zoom are off, the right axis is hidden, and
     * custom renderers draw the bars and the X labels.
     */
    private void initVisitOrdersChart() {
        mVisitsOrdersChart.getDescription().setEnabled(false);
        mVisitsOrdersChart.setBackgroundColor(getResources().getColor(R.color._color_white));
        mVisitsOrdersChart.setPinchZoom(false);
        mVisitsOrdersChart.setScaleYEnabled(false);
        mVisitsOrdersChart.setScaleXEnabled(false);
        // A fixed horizontal zoom of mTotalDays / 10 leaves about ten day slots visible. Example:
        // 30 days gives a zoom of 3. With 10 days the zoom is 1 and nothing scrolls.
        mVisitsOrdersChart.zoom(mTotalDays / (float) sNumberLabelsOnChartXAxis, 1f, sNumberLabelsOnChartXAxis, 10f);
        mVisitsOrdersChart.setDrawBarShadow(false);
        mVisitsOrdersChart.setDrawGridBackground(false);

        setXAxisMarkup(mVisitsOrdersChart.getXAxis());
        setYAxisMarkup(mVisitsOrdersChart.getAxisLeft());

        mVisitsOrdersChart.getAxisRight().setEnabled(false);

        // The custom renderer and X-axis renderer replace the chart's own drawing. The X renderer
        // gets one colour per day plus a final highlight colour from getXAxisColors.
        mVisitsOrdersChart.setRenderer(new BarChardCircledRenderer(mVisitsOrdersChart, mVisitsOrdersChart.getAnimator(), mVisitsOrdersChart.getViewPortHandler()));

        mVisitsOrdersChart.setXAxisRenderer(new ColoredLabelXAxisRenderer(mVisitsOrdersChart.getViewPortHandler(),
                mVisitsOrdersChart.getXAxis(), mVisitsOrdersChart.getTransformer(YAxis.AxisDependency.LEFT),
                getXAxisColors(mTotalDays, R.color._color_white_transparent, R.color._color_black_950)));
    }

    /**
     * Returns daysInfo copies of the background colour followed by one highlight colour, daysInfo
     * + 1 entries in all. Example: 10 days give ten background entries and then the highlight.
     */
    private List<Integer> getXAxisColors(int daysInfo, int backGroundId, int highlightId) {
        List<Integer> xAxisColors = new ArrayList<>();
        int daysInfoColor = getResources().getColor(backGroundId);

        for (int i = 0; i < daysInfo; i++) {
            xAxisColors.add(daysInfoColor);
        }

        xAxisColors.add(getResources().getColor(highlightId));

        return xAxisColors;
    }

    /**
     * Writes a value without animation, using the same format rules as the animation listener.
     * Example: 3 of 12 with the values format gives "3/12"; with the percentage format it gives
     * "25%".
     */
    private void setProgressDirectly(
            int maxRange,
            int currentRange,
            String titleFormat,
            TextView counter) {

        String contentText;
        if (titleFormat.contains("%%")) {
            // Floating-point division is used, so a zero maxRange does not throw here.
            contentText = String.format(titleFormat, ((float) currentRange) * 100 / maxRange);
        } else {
            contentText = String.format(titleFormat, currentRange, maxRange);
        }

        counter.setText(contentText);
    }

    /**
     * Rounds the top of the Y axis up to a multiple of 5 and sets the label count to top /
     * interval. When the top is not above the interval, the count is forced. Example: maxY 3 with
     * interval 1 gives a top of 5 and 5 labels.
     */
    private void setYAxisMarkupInterval(float maxYVal, int interval) {
        int done = (int) maxYVal;
        int planed = 20;

        planed = getCustomMaxValue(done, planed);
        mVisitsOrdersChart.getAxisLeft().setAxisMaximum(planed);
        mVisitsOrdersChart.getAxisLeft().setLabelCount(planed / interval, planed <= interval);
    }

    /**
     * Rounds done up to the next multiple of 5; when done is zero or below, the default planed
     * value is returned. Example: 13 gives 15, 15 stays 15, and 0 gives the default of 20.
     */
    private int getCustomMaxValue(int done, int planed) {
        if (done > 0) {
            int remain = done % 5;
            planed = remain == 0 ? done : done + (5 - remain);
        }

        return planed;
    }

    /**
     * Styles the left axis with grid lines and no axis or zero line, and pins its minimum to 0 so
     * bars always start at the baseline.
     */
    private void setYAxisMarkup(YAxis axis) {
        axis.setDrawGridLines(true);
        axis.setDrawZeroLine(false);
        axis.setDrawAxisLine(false);
        axis.setGridColor(getResources().getColor(R.color._color_white_transparent));
        axis.setTextColor(getResources().getColor(R.color._color_white_transparent));
        float size = getResources().getDimension(R.dimen._text_size_charts_title);
        axis.setTextSize(size);
        axis.setAxisMinimum(0f);
    }

    /**
     * Puts the labels at the bottom and bounds the axis to 0.5..mTotalDays + 0.5, so the bars at
     * 1..mTotalDays sit half a unit from each edge.
     */
    private void setXAxisMarkup(XAxis axis) {
        axis.setPosition(XAxis.XAxisPosition.BOTTOM);
        axis.setDrawGridLines(false);
        axis.setAxisMinimum(sBackdownForXAxis);
        axis.setAxisMaximum(mTotalDays + sBackdownForXAxis);
        axis.setLabelCount(10);
        axis.setTextColor(getResources().getColor(R.color._color_white_transparent));
        float size = getResources().getDimension(R.dimen._text_size_charts_title);
        axis.setTextSize(size);
        axis.setAxisLineColor(getResources().getColor(R.color._color_white_transparent));
    }

    /**
     * moveViewToX sets the left edge of the view, so ten slots are subtracted from the target
     * right edge. Example: with x = 30 the left edge becomes 30 - 10 - 0.5 + 1 = 20.5, which shows
     * 20.5..30.5, ending exactly at the axis maximum.
     */
    private void moveRightSideOfChartToX(float xPosition) {
        mVisitsOrdersChart.moveViewToX(xPosition - sNumberLabelsOnChartXAxis - sBackdownForXAxis + 1f);
    }

    /**
     * Builds the interval caption. Several days show a from–to text from the two returned dates; a
     * single day shows only dates[1].
     */
    private String getChartSignature() {
        String dates[] = DbVisitsOrdersInformation.getVisitsOrdersDaysInterval(mNumOfDaysInfoOnVisitAndOrders);
        String interval;
        if (mNumOfDaysInfoOnVisitAndOrders > 1) {
            interval = String.format(getResources().
                    getString(R.string.label_main_charts_info_visits_orders_by_period), dates[0], dates[1]);
        } else {
            interval = dates[1];
        }
        return interval;
    }

    /**
     * Each card moves the host board to its matching screen. initChartViews attaches this listener
     * only to cards whose screen exists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.routs_button_card:
                setPositionByTag(EMainBoard.VISITS);
                break;
            case R.id.tasks_button_card:
                setPositionByTag(EMainBoard.TASKS);
                break;
            case R.id.reports_button_card:
                setPositionByTag(EMainBoard.REPORTS);
                break;
        }
    }

    /**
     * Both helpers only act when an activity is attached, and they cast it to MainBoardActivity.
     */
    private void setPositionByTag(EMainBoard tag) {
        setPositionByName(tag.getDetailName());
    }

    private void setPositionByName(String name) {
        if (getActivity() != null) {
            ((MainBoardActivity) getActivity()).setPositionByTag(name);
        }
    }

    /**
     * show sync info  panel if required.
     */
    private void showSyncInfo() {
        mSyncInfoHelper.initSyncDashBoard();
    }

    /**
     * Opens the sync activity showing the task list, for a result, with the same request code as
     * sync settings.
     */
    @Override
    public void doShowSyncTaskList() {
        startActivityForResult(SyncActivity.getSyncActivityIntent(getActivity(), false, true), MainBoardActivity.REQUEST_SYNC_CODE);
    }

    /**
     * Fills the sync panel. An empty button text hides the button, and a negative progress hides
     * both the percentage text and the progress bar.
     */
    @Override
    public void setSyncDashBoard(String message, int progress, String btnText) {
        mInfoText.setText(message);
        mInfoButton.setVisibility((TextUtils.isEmpty(btnText)) ? View.GONE : View.VISIBLE);
        mInfoButton.setText(btnText);
        mInfoPercentage.setVisibility(progress >= 0 ? View.VISIBLE : View.GONE);
        // The text and progress are still written when progress is negative; they are only hidden.
        mInfoPercentage.setText(progress + "%");
        mInfoProgress.setVisibility(progress < 0 ? View.GONE : View.VISIBLE);
        mInfoProgress.setProgress(progress);
    }

    /**
     * Shows or hides the whole sync panel.
     */
    @Override
    public void setSyncDashVisible(boolean visible) {
        frgSyncInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * An export requested from the sync panel takes the same path as the toolbar's sync item.
     */
    @Override
    public void doExport() {
        this.doSync();
    }

    /**
     * Import is delegated to the host activity; both flags are passed as false.
     */
    @Override
    public void doImport() {
        ((MainBoardActivity) requireActivity()).checkNRunImport(false, false);
    }

    /**
     * The fragment itself is the lifecycle owner and the view-model store owner handed to the sync
     * info helper.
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
