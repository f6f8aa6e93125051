/*
 * Shows the main-board list of reports with a sync status panel, and starts the queue sync export
 * and import flow from the toolbar. onCreate reads the report activity id from the database, and
 * onCreateView stores it in a fragment-scoped ViewModel so a recreated view can recover it.
 * onCreateView then builds a ContentValues environment, fills the list from DbReport and registers
 * callbacks on activity-scoped ViewModels. A tapped row opens either a web page through
 * BiToolHelper or ReportViewActivity with the environment and report id. Sync locks the
 * orientation, then shows a mode chooser or an export dialog, and the callbacks chain to import or
 * restart services.
 */
package com.solroren.sw.SWE.main_board;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.ViewModelStoreOwner;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.mainboard.DbMainBoardReport;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.unloadxml.UnloadXmlActivity;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.login.activities.AboutActivity;
import com.solroren.sw.module.reports.ReportListAdapter;
import com.solroren.sw.module.reports.ReportViewActivity;
import com.solroren.sw.module.reports.ReportsFragmentViewModel;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;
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

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MainReportsFragment extends ToolbarFragment implements SyncInfoView {
    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Item ids given to menu.add and matched in doOnMenuItemClick; they only need to differ from
     * each other.
     */
    private static final int ACTION_BAR_ABOUT = 0;
    private static final int ACTION_BAR_SETTINGS = 1;
    private static final int ACTION_BAR_UNLOAD_ORDERS = 2;
    private static final int ACTION_BAR_SYNC = 3;
    private static final int ACTION_BAR_SYNC_SETTINGS = 4;

    /**
     * Report activity id: read from DbMainBoardReport in onCreate, written to the bundle in
     * onSaveInstanceState and pushed into the ViewModel in onCreateView.
     */
    private int mActId;
    private HashSet<EReportActivity> mActivity;
    /**
     * Key under which mActivityId is put into the report environment.
     */
    private static String ACTIVITY_ID = "Activity_Id";
    private static String OL_ID = "OL_id";
    private SyncInfoHelper mSyncInfoHelper;
    private int mReportId = 1;
    /**
     * Starts empty; it is written into the environment under ACTIVITY_ID and into the saved
     * bundle.
     */
    private String mActivityId = "";
    /**
     * Environment handed to ReportViewActivity; rebuilt by initReportEnvironmentValue and given a
     * reportId key on each report click.
     */
    private ContentValues mEnvValues;
    private EReportActivity mReportActivity = null;
    /**
     * Extra pairs copied into the environment last, so they replace keys with the same name; null
     * adds nothing.
     */
    private HashMapParcelable mValues = null;
    /**
     * Evaluated once when the fragment is constructed, so a later mode change is not seen by this
     * instance.
     */
    private boolean mIsMMMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
    private boolean mIsActMainBoardReport = false;
    private ReportsFragmentViewModel reportsFragmentViewModel;

    private ListViewEmpty mReportList;

    public MainReportsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_reports;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.MainboardFormReports, Activity.Open);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gets this fragment as its SyncInfoView, so it calls back into
        // setSyncDashBoard, setSyncDashVisible and the do* methods below.
        mSyncInfoHelper = new SyncInfoHelper(SalesWorksApplication.getContext(), this);
        mActId = DbMainBoardReport.getActMainBoardReportId();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Scoped to this fragment, so the act id held here outlives a configuration change while
        // the instance fields do not.
        reportsFragmentViewModel = new ViewModelProvider(this).get(ReportsFragmentViewModel.class);
        View mReportView = inflater.inflate(R.layout.act_report, container, false);
        mFragmentToolbar.setTitle(R.string.label_main_menu_main);
        // A fresh start takes the id read in onCreate; on restore, an id already in the ViewModel
        // wins, and only -1 makes it fall back to the bundle value, defaulting to
        // act_MainBoard_Report.
        if (savedInstanceState == null) {
            reportsFragmentViewModel.setActId(mActId);
        } else {
            if (reportsFragmentViewModel.getActId() == -1) {
                mActId = savedInstanceState.getInt("ReportActivity.REPORT_ACTIVITY_VALUE",
                        EReportActivity.act_MainBoard_Report.getValue());
                reportsFragmentViewModel.setActId(mActId);
            }
        }
        // Must run after the ViewModel has its act id, because the environment is built from it.
        initReportEnvironmentValue();
        mReportList = mReportView.findViewById(R.id.act_report_list);
        mReportList.setOnItemClickListener(mReportListItemClick);
        // The layout was inflated with attachToRoot false, so it is added to the container by
        // hand.
        container.addView(mReportView);
        // The list always loads act_MainBoard_Report reports, whatever mActId holds.
        initReportList();
        initActivityCallBack();
        // Needs mSyncInfoHelper from onCreate, because the panel button is wired to it.
        initSyncInfoPanel(mReportView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the panel on every resume, pairing with unRegisterReceiver in onPause.
        showSyncInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSyncInfoHelper.unRegisterReceiver();
    }

    private ConstraintLayout frgSyncInfo;
    private TextView mInfoText;
    private TextView mInfoPercentage;
    private Button mInfoButton;
    private ProgressBar mInfoProgress;

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        // Sync is the only item shown as an icon on the toolbar; the rest go to the overflow menu.
        MenuItem syncMenuItem = menu.add(0, ACTION_BAR_SYNC, 0,
                R.string.label_sync_btn_sync);
        syncMenuItem.setIcon(R.drawable._ic_sync_done_white);
        syncMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, ACTION_BAR_SYNC_SETTINGS, 0,
                R.string.label_settings_sync).setShowAsAction
                (MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, ACTION_BAR_SETTINGS, 0,
                R.string.label_main_menu_settings).setShowAsAction
                (MenuItem.SHOW_AS_ACTION_NEVER);

        // Upload orders is offered only when the MARS mode preference is on and the user profile
        // lists the UPLOAD_ORDERS detail.
        if (Preferences.getObj().B_MARS_MODE.get() && DbUserProfilesScreenDetails
                .getProfilesDetailsList().contains(EMainBoard.UPLOAD_ORDERS.getDetailName()))
            menu.add(0, ACTION_BAR_UNLOAD_ORDERS, 0,
                    R.string.label_main_menu_upload_orders).setShowAsAction
                    (MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(0, ACTION_BAR_ABOUT, 0,
                R.string.label_about_title).setShowAsAction
                (MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /**
     * Menu clicks reach doOnMenuItemClick only through this SpamProtectedAction, built with a
     * 2000L argument.
     */
    private final Action1<MenuItem> onMenuItemClickAction =
            new SpamProtectedAction<>(2000L, (Action1<MenuItem>) MainReportsFragment.this::doOnMenuItemClick)
                    .getAction();

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        onMenuItemClickAction.run(item);
        // The base class still handles the click after the wrapped action has run.
        return super.onMenuItemClick(item);
    }

    private void doOnMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case ACTION_BAR_SYNC:
                doSync();
                break;

            case ACTION_BAR_SETTINGS:
                startActivity(new Intent(getActivity(), SettingsBoardActivity.class));
                break;

            case ACTION_BAR_ABOUT:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;

            case ACTION_BAR_UNLOAD_ORDERS:
                startActivity(new Intent(getActivity(), UnloadXmlActivity.class));
                break;

            case ACTION_BAR_SYNC_SETTINGS:
                // Uses the same request code as doShowSyncTaskList.
                startActivityForResult(SyncActivity.getSyncActivityIntent
                        (getActivity()), MainBoardActivity.REQUEST_SYNC_CODE);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This key must match the one read back in onCreateView.
        outState.putInt("ReportActivity.REPORT_ACTIVITY_VALUE", mActId);
        outState.putString("BUNDLE_ACTIVITY_ID", mActivityId);
        super.onSaveInstanceState(outState);
    }

    private void initSyncInfoPanel(View frgView) {
        frgSyncInfo = frgView.findViewById(R.id.frg_sync_info);
        mInfoText = frgView.findViewById(R.id.sync_info_text);
        mInfoPercentage = frgView.findViewById(R.id.sync_info_percent);
        mInfoButton = frgView.findViewById(R.id.sync_info_button);
        mInfoProgress = frgView.findViewById(R.id.sync_progress);
        // The helper itself handles clicks on the panel button.
        mInfoButton.setOnClickListener(mSyncInfoHelper);
        frgSyncInfo.setVisibility(View.VISIBLE);
    }

    private void initReportEnvironmentValue() {
        mEnvValues = new ContentValues();
        mActivity = new HashSet<>();
        // The set holds one activity, the one whose id is in the ViewModel; in MM mode Reports
        // fills the environment for it.
        mReportActivity = EReportActivity.fromInt(reportsFragmentViewModel.getActId());
        mActivity.add(mReportActivity);
        // Only in MM mode
        if (mIsMMMode) Reports.getReportEnvironment(mEnvValues, mActivity);
        // In case if no data
        if (mEnvValues.size() == 0) initDefaultEnvironmentValue(mEnvValues);
        // Put after the size check, so the route defaults depend only on what Reports returned.
        mEnvValues.put(ACTIVITY_ID, mActivityId);
        if (mValues != null) {
            for (Map.Entry<String, String> set : mValues.getEntrySet())
                mEnvValues.put(set.getKey(), set.getValue());
        }
    }

    private void initReportList() {
        showMainBoardReportsList(DbReport.getReportList(EReportActivity.act_MainBoard_Report.
                getActValue()));
    }

    private void showMainBoardReportsList(List<ReportListModel> data) {
        mReportList.setAdapter(new ReportListAdapter(getActivity(), data));
    }

    private void initDefaultEnvironmentValue(ContentValues env) {
        // Fallback route values, both 1, used when the environment is still empty.
        env.put("RouteIdStr", 1);
        env.put("RouteId", 1);
    }

    private AdapterView.OnItemClickListener mReportListItemClick = new AdapterView.OnItemClickListener() {

        // Row clicks get their own SpamProtectedAction, separate from the menu one.
        private final Action1<Integer> onItemClickAction = new SpamProtectedAction<>((Action1<Integer>) this::doOnItemClick).getAction();

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClickAction.run(position);
        }

        private void doOnItemClick(int position) {
            // The position indexes the adapter currently set on the list, which initReportList
            // installs.
            ReportListModel mListItem = ((ReportListAdapter) mReportList.getAdapter()).getItem(position);
            if (mListItem != null) {
                // Web page rows go to BiToolHelper with their url and are skipped when the
                // fragment has no context; other rows open the report viewer.
                if (mListItem.isWebPage) {
                    Context context = getContext();
                    if (context != null) {
                        BiToolHelper biToolHelper = new BiToolHelper();
                        biToolHelper.startBiTool(context, mListItem.url);
                    }
                } else {
                    mReportId = mListItem.reportId;
                    // Writes into the shared environment, so the last clicked report id stays in
                    // mEnvValues until the next click.
                    mEnvValues.put("reportId", mReportId);
                    showReport(mEnvValues, mReportId, mListItem.reportName);
                }
                // Logged for both web page and report rows.
                Logger.log(Event.MainboardFormReports, Activity.Click, "name=" + mListItem.reportName);
            }
        }
    };

    private void showReport(ContentValues env, int id, String name) {
        Intent intent = new Intent(getActivity(), ReportViewActivity.class);
        intent.putExtra("ReportViewActivity.REPORT_ID", id);
        // The name extra is added only when it is non-empty; the environment always travels as a
        // ContentValues extra.
        if (!TextUtils.isEmpty(name))
            intent.putExtra("ReportViewActivity.REPORT_NAME", name);
        intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", env);
        getActivity().startActivity(intent);
    }

    public void showSyncInfo() {
        mSyncInfoHelper.initSyncDashBoard();
    }

    private void initActivityCallBack() {
        // The database name and mode are captured once here, and every callback below uses these
        // values.
        String db = MainDbProvider.getActiveDbName();
        MobileModuleMode mode = Preferences.getObj().getMMMode();

        // These ViewModels are scoped to the activity so the dialogs can reach them, while the
        // observers are tied to this fragment's lifecycle.
        ViewModelProviders.of(getActivity()).get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class)
                .onDoneAction(this, ignored -> {
                    // After an export, queued done tasks lead on to the import dialog; with none,
                    // services restart and the orientation locked in doSync is released.
                    if (DbQueueSync.getSyncData(getContext(), db).mDoneTask > 0) {
                        QueueSyncImportDialog.getInstance(db).show(getFragmentManager(), "importing.QueueSyncImportDialog");
                    } else {
                        CoreApplication.getApplication().startServices(mode.ordinal());
                        requireActivity().setRequestedOrientation
                                (ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    }
                    showSyncInfo();
                });

        // Once an import finishes, the panel is refreshed.
        ViewModelProviders.of(getActivity()).get(QueueImportDialogCallBackViewModel.class).onImportDoneAction(this, ignored -> {
            showSyncInfo();
        });


        QueueSyncModeChooserDialog.SyncModeDialogActionCallback viewModel = ViewModelProviders.of(getActivity())
                .get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class);
        // Import chosen in the mode chooser: services stop, the import dialog opens, and the
        // chooser is found by the tag doSync gave it and dismissed.
        viewModel.onImportAction(this, ignored -> {
            CoreApplication.getApplication().stopServices(mode.ordinal());
            QueueSyncImportDialog.getInstance(db).show(getFragmentManager(), "importing.QueueSyncImportDialog");
            QueueSyncModeChooserDialog syncModeDialog = (QueueSyncModeChooserDialog) getFragmentManager()
                    .findFragmentByTag("QueueSyncModeChooserDialog.tag");
            syncModeDialog.dismiss();
        });

        // Sync and import: services stop and an export runs first, and its done callback above
        // decides whether the import follows.
        viewModel.onSyncAndImportAction(
                this, ignored -> {
                    CoreApplication.getApplication().stopServices(mode.ordinal());
                    QueueSyncExportDialog.getInstance(db, false,
                            false, SyncSettingsUtils.getSyncFlags(db, mode))
                            .show(getFragmentManager(), "QueueSyncExportDialog");
                    QueueSyncModeChooserDialog syncModeDialog = (QueueSyncModeChooserDialog)
                            getFragmentManager().
                                    findFragmentByTag("QueueSyncModeChooserDialog.tag");
                    syncModeDialog.dismiss();
                });
    }

    protected void doSync() {
        String db = MainDbProvider.getActiveDbName();
        // Keep the current orientation while syncing
        requireActivity().setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // If getSyncData reports more than 0 done tasks, the user picks a mode; at 0, services
        // stop and the export dialog opens directly.
        if (DbQueueSync.getSyncData(requireActivity(), db).mDoneTask > 0) {
            QueueSyncModeChooserDialog.getInstance()
                    .show(getFragmentManager(), "QueueSyncModeChooserDialog.tag");
        } else {
            MobileModuleMode mode = Preferences.getObj().getMMMode();
            CoreApplication.getApplication().stopServices(mode.ordinal());
            QueueSyncExportDialog.getInstance(db, false, false,
                    SyncSettingsUtils.getSyncFlags(db, mode))
                    .show(getFragmentManager(), "QueueSyncExportDialog");
        }
    }

    @Override
    public void doShowSyncTaskList() {
        // Shares its request code with the sync settings menu item.
        startActivityForResult(SyncActivity.getSyncActivityIntent(getActivity(),
                false, true), MainBoardActivity.REQUEST_SYNC_CODE);
    }

    @Override
    public void setSyncDashBoard(String s, int i, String buttonText) {
        // An empty button text hides the button; a negative i hides the percent and the bar, so i
        // = -1 hides both, while i = 40 shows "40%" and a bar at 40.
        mInfoText.setText(s);
        mInfoButton.setVisibility(TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);
        mInfoButton.setText(buttonText);
        mInfoPercentage.setVisibility(i < 0 ? View.GONE : View.VISIBLE);
        mInfoPercentage.setText(i + "%");
        mInfoProgress.setVisibility(i < 0 ? View.GONE : View.VISIBLE);
        mInfoProgress.setProgress(i);
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // The fragment serves as both lifecycle owner and ViewModel store for the sync helper.
        return this;
    }

    @Override
    public ViewModelStoreOwner getViewModelStoreOwner() {
        return this;
    }

    @Override
    public void setSyncDashVisible(boolean visible) {
        frgSyncInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void doExport() {
        // Export runs the same path as the toolbar sync button.
        doSync();
    }

    /**
     * Hands the import to the host activity, which must be a MainBoardActivity for the cast to
     * succeed.
     */
    @Override
    public void doImport() {
        ((MainBoardActivity) requireActivity()).checkNRunImport(false, false);
    }
}
