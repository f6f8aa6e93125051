/*
 * Runs the app's main board in one of two layouts chosen by the mobile module mode. In Supervisor
 * mode it fills a grid of icon buttons; their visibility and click actions come from per-item
 * overrides keyed by EMainBoard detail names. In SalesWorks mode a MainMenuController drives a
 * navigation drawer and tracks the selected position. On a fresh start, onCreateActivity opens
 * synchronization or a start report, then startMainBoard runs either the gamification entry or
 * checkUnfinishedActions. Results from child activities arrive through onActivityResult by request
 * code, which resumes prepared visits, refreshes menus and notifications, and can open the queue
 * import or export dialogs. Export locks orientation and stops services, and view-model callbacks
 * registered in initActivityCallBack undo both when the dialog reports back.
 */
package com.solroren.sw.SWE.main_board;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sw.SWE.ModuleInstallPlayServices;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.DailyPlansRecoverer;
import com.solroren.sw.SWE.biz.QuestForMerchRecoverer;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.outlet.OutletRecoverer;
import com.solroren.sw.SWE.directory.DirectoriesBoardActivity;
import com.solroren.sw.SWE.directory.route.RouteListActivity;
import com.solroren.sw.SWE.force_synchronization.ForceSynchronizationHelper;
import com.solroren.sw.SWE.gamification.GamificationChecker;
import com.solroren.sw.SWE.information.InformationListActivity;
import com.solroren.sw.SWE.informational_catalogs.InformationalCatalogActivity;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.ol_ca_requests.RequestRecoverer;
import com.solroren.sw.SWE.plugin.IconButtonModel;
import com.solroren.sw.SWE.plugin.MainboardController;
import com.solroren.sw.SWE.print.cr.activity.CashRegisterActivity;
import com.solroren.sw.SWE.requests.OutletRequestRecoverer;
import com.solroren.sw.SWE.services.gps.merch_tracking.db.MerchTrackDbHelper;
import com.solroren.sw.SWE.services.gps.visit_cord.MobileCoordinatesLogic;
import com.solroren.sw.SWE.settings.WorkingDayAlarmHelper;
import com.solroren.sw.SWE.tax_monitor.TAXNumbersMonitor;
import com.solroren.sw.SWE.telegram.TelegramHelper;
import com.solroren.sw.SWE.territory.TerritoryActivity;
import com.solroren.sw.SWE.unloadxml.UnloadXmlActivity;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisitRecover;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderFinishingHelper;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.visit_pref.StartVisitHelper;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.WorkingDayListener;
import com.solroren.sw.corelib.db.DbDispatcher;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.logging.SyncLogHelper;
import com.solroren.sw.corelib.service.TrueTimeWorker;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.tracking.TimeoutTracker;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.firebase.FirebaseTokenUpdateWorker;
import com.solroren.sw.general.outlets.OutletInfoFragment;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.outlets_task.journal.TasksJournalActivity;
import com.solroren.sw.general.outlets_task.tasks_list.TasksDictionaryActivity;
import com.solroren.sw.general.outlets_task.tasks_list.TasksDictionaryFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.general.personal_task.notification.PersonalTaskNotifications;
import com.solroren.sw.general.personal_task.tasks_list.PersonalTasksListActivity;
import com.solroren.sw.general.presentations.presentation.PresentationsActivity;
import com.solroren.sw.general.promo.PromoDictionaryActivity;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.ContentDeliveryInfoActivity;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.login.DatabaseConsistencyChecker;
import com.solroren.sw.module.login.activities.AboutActivity;
import com.solroren.sw.module.login.db.DbImageLoader;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.module.questionnaire.quest_for_merch.QuestionnairesForMerchActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.sw.pluginApi.IIconButton;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.SupervisorActivity;
import com.solroren.sw.supervisor.map.WebMapActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationActivity;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.repairs.confirmation.RequestRepairsHelper;
import com.solroren.sw.supervisor.requests.repairs.confirmation.RequestRepairsList;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;
import com.solroren.sw.supervisor.requests.utils.RequestAttentionDialogFragment;
import com.solroren.sw.supervisor.requests.utils.RequestUtils;
import com.solroren.sw.supervisor.visit.SupervisorVisitActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Also serves as the working-day listener, the sink for a visit recovered from an unfinished-visit
 * prompt, the starter of that visit, and the checker that gamification calls back once its own
 * dialogs are done.
 */
@SuppressWarnings("ConstantConditions")
public class MainBoardActivity extends ToolbarActivity implements AdapterView.OnItemClickListener,
        WorkingDayListener, BizVisitRecover.UnfinishedDialog.VisitPrefsSetter, StartVisitHelper,
        GamificationChecker.UnfinishedActionsChecker {
    public static final String IS_PLAY_SERVICES_DIALOG_SHOWING = "IS_PLAY_SERVICES_DIALOG_SHOWING";
    public static final String IS_EXIT_DIALOG_SHOWING = "IS_EXIT_DIALOG_SHOWING";
    public static final String IS_REPORT_LOAD = "IS_REPORT_LOAD";
    /**
     * Request code given to the Play services error dialog; onActivityResult matches it to re-read
     * the messaging token once the user has tried to resolve the problem.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code used by startVisitActivity; its result unbinds BLE, clears mVisitPrefs and may
     * restore a pending GPS request.
     */
    public static final int VISIT_REQUEST = 0;
    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;
    public static final int REPAIR_REQUEST_CODE = 101;
    public static final int REQUEST_SYNC_CODE = 102;
    public static final int RELOCATION_REQUEST_CODE = 107;
    public static final int TASK_CODE = 108;
    public static final int VAN_WAREHOUSE_CODE = 109;
    /**
     * Boolean intent extra; when true on a fresh start, onCreateActivity opens synchronization
     * instead of the start-of-board report.
     */
    public static final String START_SYNCHRONIZATION_ACTIVITY = "start_synchtonization_activity";
    /**
     * Package whose launch intent the daily planning button asks the package manager for; a null
     * intent means the package is absent and a toast is shown instead.
     */
    public static final String DAILY_PLANNING_PG = "com.nitralabs.m1_mm";

    /**
     * Fragment tags for the four attention dialogs that checkUnfinishedActions may show; each tag
     * pairs with one of the request codes above.
     */
    private static final String DIALOG_REPAIR_TAG = "DIALOG_REPAIR_TAG";
    private static final String DIALOG_RElOCATION_TAG = "DIALOG_RElOCATION_TAG";
    private static final String DIALOG_TASK_TAG = "DIALOG_TASK_TAG";
    private static final String DIALOG_VAN_WAREHOUSE_TAG = "DIALOG_VAN_WAREHOUSE_TAG";

    /**
     * Item ids for the options menu; onCreateOptionsMenu adds items with the settings and about
     * ids, and onOptionsItemSelected switches on them.
     */
    private static final int ACTION_BAR_ABOUT = 0;
    private static final int ACTION_BAR_SETTINGS = 1;
    private static final int ACTION_BAR_UNLOAD_ORDERS = 2;
    private static final int ACTION_BAR_SYNC = 3;
    private static final int ACTION_BAR_SYNC_SETTINGS = 4;

    /**
     * True until the start report has been launched or ReportActivity has returned; saved under
     * IS_REPORT_LOAD so recreation does not open the report a second time.
     */
    private boolean mIsReportLoad = true;
    /**
     * Set when the Play services resolution dialog is shown and cleared when it is cancelled; if
     * saved as true, recreation runs checkPlayServices again so the dialog reappears.
     */
    private boolean mIsPSDialogShowing;
    /**
     * Mirrors whether the exit confirmation is open, so onCreateActivity can show it again after
     * recreation.
     */
    private boolean mIsExitDialogShowing;

    /**
     * A hash map is used because we can access to any element using keys.
     */
    private Map<String, IconButtonModel> mBoardItems;
    /**
     * Created only in SalesWorks mode and null in Supervisor mode, which is why most callers check
     * it for null before use.
     */
    private MainMenuController mMainMenuController;
    /**
     * Holds a visit being prepared: set through setVisitPrefs or rebuilt from the saved bundle,
     * and cleared when the visit activity returns. While it is non-null, checkUnfinishedActions
     * skips the unfinished-visit prompt.
     */
    private VisitPrefs mVisitPrefs;
    private GamificationChecker mGamificationChecker;
    /**
     * Cached mode flag written in both getDrawerState and onCreateActivity; board items read it
     * when they are built and when they are clicked.
     */
    private boolean mIsSalesWorks;
    /**
     * References kept so onPause can dismiss any attention dialog that is still shown.
     */
    private RequestAttentionDialogFragment dialogAttentionRepair;
    private RequestAttentionDialogFragment dialogAttentionRelocation;
    private RequestAttentionDialogFragment dialogAttentionTask;
    private RequestAttentionDialogFragment dialogAttentionVanWarehouse;
    /**
     * Title view of the drawer footer; it stays null unless the user may finish orders, and
     * updateWorkWithOrdersButton then does nothing.
     */
    private TextView mWorkWithOrdersButton;
    /**
     * Set once a delayed exit is scheduled, so further back presses within the 1500 ms delay do
     * nothing.
     */
    private boolean mIsExiting = false;

    @Override
    public void setVisitPrefs(VisitPrefs visit) {
        mVisitPrefs = visit;
    }

    /**
     * Rebuilds every board item on each Supervisor-mode onResume, so visibility and titles reflect
     * preferences that changed while another screen was open. Items read mIsSalesWorks and
     * preferences when they are built, and again each time they are clicked or asked for
     * visibility.
     */
    private void setBoardItems() {
        // LinkedHashMap iterates in put order, so the order of these puts is the grid order unless
        // Mars mode reorders a copy in getBoardItems. The double-brace initializer is an anonymous
        // subclass, so each item can reach the enclosing activity.
        mBoardItems = new LinkedHashMap<String, IconButtonModel>() {{
            // Like most entries here it extends IconButtonModelEx, so onInnerClick runs only after
            // the database consistency check passes and the click has been logged.
            put(EMainBoard.DIRECTORIES.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_directories, R.string.label_directory_board_title, R.drawable._ic_btn_directories) {
                @Override
                public void onInnerClick(Context context) {
                    // The product cache is reset only while the main database is open; with it
                    // closed the directories screen is opened without the reset.
                    if (MainDbProvider.isOpened()) {
                        ProductCache.resetLocalCodesPreferences();
                    }
                    Intent intent = new Intent(context, DirectoriesBoardActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public boolean isVisible() {
                    return EMainBoard.DIRECTORIES.isForModule();
                }
            });

            put(EMainBoard.VISITS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_visits, R.string.label_main_menu_visits, R.drawable._ic_btn_visit) {
                @Override
                public void onInnerClick(Context context) {
                    final Intent intent;
                    // SalesWorks opens the outlet list or the route list depending on
                    // B_USE_TERRITORY, and each one gets an extra telling it the launch came from
                    // this entry; Supervisor mode has a single visit screen.
                    if (mIsSalesWorks) {
                        // SalesWorks start
                        if (Preferences.getObj().B_USE_TERRITORY.get()) {// If yes, then launch the visiting outlets activity
                            intent = new Intent(context, OutletsActivity.class);
                            intent.putExtra("OutletsActivity.EXTRA_FROM_VISIT", true);
                        } else {// If not - go to the route activity
                            intent = new Intent(context, RouteListActivity.class);
                            intent.putExtra("START_FROM_DOCUMENT", true);
                        }
                    } else {// SV start
                        intent = new Intent(context, SupervisorVisitActivity.class);
                    }
                    context.startActivity(intent);
                }

                @Override
                public boolean isVisible() {
                    return EMainBoard.VISITS.isForModule();
                }
            });

            put(EMainBoard.TERRITORY.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_territory, R.string.label_main_menu_territory, R.drawable._ic_btn_territory) {
                @Override
                public void onInnerClick(Context context) {
                    // Each mode opens a different activity class named TerritoryActivity, so the
                    // supervisor one is written fully qualified.
                    if (mIsSalesWorks) {
                        Intent intent = new Intent(context, TerritoryActivity.class);
                        intent.putExtra("TerritoryActivity.EXTRAS_SELECTION_MODE", false);
                        context.startActivity(intent);
                    } else {
                        context.startActivity(new Intent(context, com.solroren.sw.supervisor.territory.TerritoryActivity.class));
                    }
                }

                @Override
                public boolean isVisible() {
                    // SalesWorks shows this entry whenever territories are used, whatever the
                    // module setting says; Supervisor mode follows the module setting.
                    if (mIsSalesWorks) {
                        return Preferences.getObj().B_USE_TERRITORY.get();
                    } else {
                        return EMainBoard.TERRITORY.isForModule();
                    }
                }
            });

            // The title is fixed when the item is built, from mIsSalesWorks as it stands during
            // setBoardItems.
            put(EMainBoard.TASKS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_tasks, mIsSalesWorks ? R.string.label_main_menu_tasks : R.string.label_tasks_journal_title, R.drawable._ic_btn_todo_list) {
                // Count fetched by hasBadge and returned by getBadgeNumber, so the number shown is
                // the one from the latest hasBadge call.
                private int mNewTasksCount;

                @Override
                public void onInnerClick(Context context) {
                    if (mIsSalesWorks) {
                        // SalesWorks start
                        Intent intent = new Intent(context, TasksDictionaryActivity.class);
                        context.startActivity(intent);
                    } else {
                        // SV start
                        Intent intent = new Intent(context, TasksJournalActivity.class);
                        intent.putExtra("TasksJournalActivity.EXTRAS_FRAGMENT_LIST_TAG", "FRG_TASKS_JOURNAL_TAG");
                        context.startActivity(intent);
                    }
                }

                @Override
                public boolean isVisible() {
                    return EMainBoard.TASKS.isForModule();
                }

                @Override
                public boolean hasBadge() {
                    // Queries the database on each call and caches the result; for example, 3 new
                    // status changes makes hasBadge true and getBadgeNumber 3, while 0 hides the
                    // badge.
                    mNewTasksCount = DbTaskStatusChange.getTasksNotificationCount();
                    return mNewTasksCount > 0;
                }

                @Override
                public int getBadgeNumber() {
                    return mNewTasksCount;
                }

                @Override
                public int getBadgeBackground() {
                    return R.drawable._ic_task_status_change;
                }
            });

            put(EMainBoard.QUESTIONNAIRES_FOR_MERCHANDISERS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_questionnaires_for_merchandisers, R.string.label_main_menu_questionnaires_for_merch, R.drawable._ic_btn_questionnarie) {
                @Override
                public void onInnerClick(Context context) {
                    context.startActivity(new Intent(context, QuestionnairesForMerchActivity.class));
                }

                @Override
                public boolean isVisible() {
                    return EMainBoard.QUESTIONNAIRES_FOR_MERCHANDISERS.isForModule();
                }
            });

            // Opens the same questionnaire activity as the merchandiser entry; only the title,
            // icon and module check differ.
            put(EMainBoard.QUESTIONNAIRES_FOR_DIRECTOR.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_questionnaires_for_leader, R.string.label_main_menu_questionnaires_for_leader, R.drawable._ic_btn_questionnarie_director) {
                @Override
                public void onInnerClick(Context context) {
                    context.startActivity(new Intent(context, QuestionnairesForMerchActivity.class));
                }

                @Override
                public boolean isVisible() {
                    return EMainBoard.QUESTIONNAIRES_FOR_DIRECTOR.isForModule();
                }
            });

            put(EMainBoard.GET_INVOICE_NUMBERS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_get_invoice_numbers, R.string.label_main_menu_get_invoice_numbers, R.drawable._ic_btn_invoice_number) {
                @Override
                public void onInnerClick(Context context) {
                    // The loader is told which database to fill, here just the active one, before
                    // its worker thread starts.
                    TAXNumbersMonitor.TAXNumberLoader task = new TAXNumbersMonitor.TAXNumberLoader();
                    task.addToDbList(MainDbProvider.getActiveDbName());
                    task.startTread(context);
                }

                @Override
                public boolean isVisible() {
                    // Needs both the module setting and the preference that allows fetching tax
                    // numbers.
                    return EMainBoard.GET_INVOICE_NUMBERS.isForModule() && Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.get();
                }
            });

            put(EMainBoard.INFORMATIONAL_CATALOGS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_informational_catalogs, R.string.label_main_menu_informational_catalog, R.drawable._ic_btn_catalogs) {
                @Override
                public void onInnerClick(Context context) {
                    Intent intent = new Intent(context, InformationalCatalogActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public boolean isVisible() {
                    return EMainBoard.INFORMATIONAL_CATALOGS.isForModule();
                }
            });

            put(EMainBoard.INFORMATION.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_information, R.string.label_main_menu_information, R.drawable._ic_btn_info) {
                @Override
                public void onInnerClick(Context context) {
                    context.startActivity(new Intent(context, InformationListActivity.class));
                }

                @Override
                public boolean isVisible() {
                    return EMainBoard.INFORMATION.isForModule();
                }
            });

            // A plain IconButtonModel rather than IconButtonModelEx, so its click skips the
            // consistency check and logging. It opens SyncActivity for a result with
            // REQUEST_SYNC_CODE.
            put(EMainBoard.SYNCHRONIZATION.getDetailName(), new IconButtonModel(R.id.mainboard_item_synchronization, R.string.label_main_menu_synchronization, R.drawable._ic_btn_synchronization){
                @Override
                public UUID getId() {
                    // Returns the shared static id so the grid listener in createBoard can
                    // recognise this button and call it directly, without going through the plugin
                    // listener.
                    return syncButtonId;
                }

                @Override
                public void onClick(Context context) {
                    Intent intent = SyncActivity.getSyncActivityIntent(context);
                    MainBoardActivity.this.startActivityForResult(intent, REQUEST_SYNC_CODE);
                }

                @Override
                public boolean isVisible() {
                    return EMainBoard.SYNCHRONIZATION.isForModule();
                }
            });

            put(EMainBoard.UPLOAD_ORDERS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_upload_orders, R.string.label_main_menu_upload_orders, R.drawable._ic_btn_xml) {
                @Override
                public void onInnerClick(Context context) {
                    context.startActivity(new Intent(context, UnloadXmlActivity.class));
                }

                @Override
                public boolean isVisible() {
                    // Hidden in Mars mode even when the module enables it.
                    return EMainBoard.UPLOAD_ORDERS.isForModule() &&
                            !Preferences.getObj().B_MARS_MODE.get();
                }
            });

            put(EMainBoard.REPORTS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_reports, R.string.label_main_menu_reports, R.drawable._ic_btn_reports) {
                @Override//Load the activity containing the list of the available reports
                public void onInnerClick(Context context) {
                    // The extra tells ReportActivity which report group to list; it is the same
                    // key loadReport uses with a different value.
                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE",
                            EReportActivity.svm_Reports.getValue());
                    context.startActivity(intent);
                }

                @Override
                public boolean isVisible() {
                    return EMainBoard.REPORTS.isForModule();
                }
            });

            put(EMainBoard.WORK_WITH_EKKA.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_work_with_ekka, R.string.label_cash_register_title, R.drawable._ic_btn_cash_register) {
                @Override
                public void onInnerClick(Context context) {
                    context.startActivity(new Intent(context, CashRegisterActivity.class));
                }

                @Override
                public boolean isVisible() {
                    // Shown only when the module enables it and the user may use a cash register.
                    return EMainBoard.WORK_WITH_EKKA.isForModule() &&
                            UserPrefs.getObj().ALLOW_C_REGISTER.get();
                }
            });

            put(EMainBoard.DAILY_PLANNING.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_daily_planning, R.string.label_main_menu_daily_planning, R.drawable._ic_btn_daily_planing) {
                @Override
                public void onInnerClick(Context context) {
                    // getLaunchIntentForPackage returns null when no launchable activity exists
                    // for that package, which is how a missing install is told apart.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(DAILY_PLANNING_PG);
                    if (launchIntent == null) {
                        Toast.makeText(context, R.string.label_main_menu_daily_planning_install, Toast.LENGTH_SHORT).show();
                    } else {
                        context.startActivity(launchIntent);
                    }
                }

                @Override
                public boolean isVisible() {
                    return EMainBoard.DAILY_PLANNING.isForModule() &&
                            Preferences.getObj().B_SHOW_DAILY_MEETING_ON_MAINBOARD.get();
                }
            });

            put(EMainBoard.VAN_SELLING.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_van_selling, R.string.label_van_selling_warehouse, R.drawable.ic_van_storage) {
                @Override
                public boolean isVisible() {
                    // Shown only when the module enables it and the user keeps van stock
                    // accounting.
                    return EMainBoard.VAN_SELLING.isForModule()
                            && UserPrefs.getObj().VAN_STOCK_ACCOUNTING.get();
                }

                @Override
                public void onInnerClick(Context context) {
                }
            });

            put(EMainBoard.CALENDAR.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_calendar, R.string.svm_navigation_calendar, R.drawable.ic_btn_calendar) {
                @Override
                public void onInnerClick(Context context) {
                        context.startActivity(new Intent(context, SupervisorActivity.class));
                }

                @Override
                public boolean isVisible() {
                    return EMainBoard.CALENDAR.isForModule();
                }
            });

            // Visibility depends only on the user's repairs-accounting right, not on the module
            // setting.
            put(EMainBoard.REQUEST_REPAIR.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_request_repair, R.string.label_pos_request_repair, R.drawable._ic_btn_request_repair) {
                @Override
                public void onInnerClick(Context context) {
                    // Started for a result so that RESULT_OK can show a repair notification if one
                    // exists.
                    MainBoardActivity.this.startActivityForResult(new Intent(context, RequestRepairsList.class), REPAIR_REQUEST_CODE);
                }

                @Override
                public boolean isVisible() {
                    return UserPrefs.getObj().ACCOUNTING_FOR_REPAIRS.get();
                }

                @Override
                public int getBadgeNumber() {
                    // The badge is always on, so it shows the live count of unconfirmed repairs
                    // even when that count is 0.
                    return DbRepairsList.getCountOfUnconfirmedRepairs(true);
                }

                @Override
                public boolean hasBadge() {
                    return true;
                }
            });

            put(EMainBoard.MAP.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_map, R.string.label_main_menu_maps_module, R.drawable._ic_btn_map) {

                @Override
                public void onInnerClick(Context context) {
                    // Checks run in order: an empty map URL gives the unavailable message, then a
                    // missing access right gives the denied message, and only with both in place
                    // is the web map opened.
                    if (!TextUtils.isEmpty(Preferences.getObj().MAP_MODULE_WEB_URL.get())) {
                        if (UserPrefs.getObj().MAPS_MODULE_ACCESS.get()) {
                            MainBoardActivity.this.startActivity(new Intent(MainBoardActivity.this, WebMapActivity.class));
                        } else {
                            Toast.makeText(MainBoardActivity.this, R.string.svm_msg_denied_access_to_maps_module, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MainBoardActivity.this, R.string.svm_msg_unavailable_maps_module, Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public boolean isVisible() {
                    // Shown only outside Mars mode and outside SalesWorks mode; no module check
                    // applies.
                    return !Preferences.getObj().B_MARS_MODE.get() && !mIsSalesWorks;
                }
            });

            put(EMainBoard.RELOCATION_REQUEST.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_relocation_request, R.string.label_relocation_request_title, R.drawable._ic_btn_equipment) {
                @Override
                public void onInnerClick(Context context) {
                    // Started for a result so that RESULT_OK can show a relocation notification if
                    // one exists.
                    MainBoardActivity.this.startActivityForResult(new Intent(context, RelocationActivity.class), RELOCATION_REQUEST_CODE);
                }

                @Override
                public boolean isVisible() {
                    // Needs the relocation-accounting right, and SalesWorks mode always hides it.
                    return UserPrefs.getObj().ACCOUNTING_FOR_RELOCATION.get() && !mIsSalesWorks;
                }

                @Override
                public int getBadgeNumber() {
                    return DbRequestRelocation.getCountOfUnconfirmedRequests();
                }

                @Override
                public boolean hasBadge() {
                    return true;
                }
            });

            // The title is picked once from the module mode when the item is built; the click
            // always opens the same dictionary.
            put(EMainBoard.PROMO_DICTIONARY.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_promo_dictionary, Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ? R.string.promo_dictionary_title : R.string.promo_dictionary_title_mk, R.drawable._ic_btn_promo) {

                @Override
                public void onInnerClick(Context context) {
                    Intent intent = new Intent(context, PromoDictionaryActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public boolean isVisible() {
                    // Defers to the base IconButtonModel visibility rule.
                    return super.isVisible();
                }
            });

            put(EMainBoard.FILE_CONTENT_DELIVERY.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_file_content_delivery, R.string.file_content_delivery_title, R.drawable._ic_content_delivery_large) {

                @Override
                public void onInnerClick(Context context) {
                    Intent intent = new Intent(context, ContentDeliveryInfoActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public boolean isVisible() {
                    // Shown only when the user's profile screen details list this item's detail
                    // name; the list is read from the database on each call.
                    return DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.FILE_CONTENT_DELIVERY.getDetailName());
                }
            });

            put(EMainBoard.PRESENTATIONS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_presentations, R.string.label_main_menu_presentations, R.drawable.ic_presentation_large) {

                @Override
                public void onInnerClick(Context context) {
                    Intent intent = new Intent(context, PresentationsActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public boolean isVisible() {
                    return DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.PRESENTATIONS.getDetailName());
                }
            });

            put(EMainBoard.TELEGRAM.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_telegram, R.string.telegram_title, R.drawable._ic_telegram_large) {

                @Override
                public void onInnerClick(Context context) {
                    new TelegramHelper().launchTelegram(context);
                }

                @Override
                public boolean isVisible() {
                    return DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.TELEGRAM.getDetailName());
                }
            });

            // The configured BI tool URL is passed in on each click, so changing it needs no
            // rebuild of the board.
            put(EMainBoard.BI_TOOL.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_bi_tool, R.string.label_main_menu_bi_tool, R.drawable._ic_bitool_large) {

                @Override
                public void onInnerClick(Context context) {
                    new BiToolHelper().startBiTool(
                            context, Preferences.getObj().S_URL_BI_TOOL.get()
                    );
                }

                @Override
                public boolean isVisible() {
                    // Needs a non-empty BI URL and the item's detail name in the profile screen
                    // details.
                    return !TextUtils.isEmpty(Preferences.getObj().S_URL_BI_TOOL.get())
                            && DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.BI_TOOL.getDetailName());
                }
            });

            put(EMainBoard.PERSONAL_TASKS.getDetailName(), new IconButtonModelEx(R.id.mainboard_item_personal_tasks, R.string.label_main_menu_personal_tasks_journal, R.drawable._ic_btn_personal_tasks) {

                @Override
                public void onInnerClick(Context context) {
                    // Opened through the activity rather than the passed context; since grid
                    // clicks pass the activity itself, the result is the same.
                    MainBoardActivity.this.startActivity(new Intent(context, PersonalTasksListActivity.class));
                }

                @Override
                public boolean isVisible() {
                    return super.isVisible();
                }
            });

        }};
    }

    /**
     * Moves Visits to index 0, Territory to 1 and Tasks to 2 by swapping, which displaces whatever
     * was in those slots. Example with [Directories, Visits, Territory, Tasks]: after the first
     * swap it is [Visits, Directories, Territory, Tasks], after the second [Visits, Territory,
     * Directories, Tasks], and after the third [Visits, Territory, Tasks, Directories].
     */
    private void sortFromMarsMode(List<IconButtonModel> boardItems) {
        if (boardItems.contains(mBoardItems.get(EMainBoard.VISITS.getDetailName()))) {
            //noinspection SuspiciousMethodCalls
            Collections.swap(boardItems, boardItems.indexOf(mBoardItems.get(EMainBoard.VISITS.getDetailName())), 0);
        }
        if (boardItems.contains(mBoardItems.get(EMainBoard.TERRITORY.getDetailName()))) {
            //noinspection SuspiciousMethodCalls
            Collections.swap(boardItems, boardItems.indexOf(mBoardItems.get(EMainBoard.TERRITORY.getDetailName())), 1);
        }
        if (boardItems.contains(mBoardItems.get(EMainBoard.TASKS.getDetailName()))) {
            //noinspection SuspiciousMethodCalls
            Collections.swap(boardItems, boardItems.indexOf(mBoardItems.get(EMainBoard.TASKS.getDetailName())), 2);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (view.isEnabled()) {
            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    mDrawerLayout.removeDrawerListener(this);
                    mMainMenuController.setSelectedPosition(position, true);
                }
            });
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Selects a drawer entry by its tag; in Supervisor mode there is no controller and this does
     * nothing.
     */
    public void setPositionByTag(String position) {
        if (mMainMenuController != null) {
            mMainMenuController.setSelectedPosition(position);
        }
    }

    /**
     * Returns 0 when there is no controller, the same value as the first position.
     */
    public int getPositionByTag(String position) {
        return mMainMenuController != null ? mMainMenuController.getPositionByTag(position) : 0;
    }


    @Override
    public void onWorkingDay(boolean isWorking) {
        if (isWorking) {
            WorkingDayAlarmHelper.cancelAlarm(this);
        } else {
            WorkingDayAlarmHelper.changeAlarm(this);
        }

        if (mMainMenuController != null) {
            mMainMenuController.updateNeedToDisable();
        }
        updateWorkWithOrdersButton();

    }

    /**
     * Refreshes the drawer and the orders footer; when a main-board report is configured, position
     * 0 is selected again without the extra behaviour the second argument turns on.
     */
    public void updateMainMenu() {
        if (mMainMenuController != null) {
            mMainMenuController.update();
        }
        updateWorkWithOrdersButton();
        if (mMainMenuController != null) {
            if (DbReport.hasReportForActivity(EReportActivity.act_MainBoard_Report.getActValue())) {
                mMainMenuController.setSelectedPosition(0, false);
            }
        }
    }

    /**
     * Uses mMainMenuController without a null check, so it relies on running in SalesWorks mode,
     * where the controller exists.
     */
    public void updateBadgeCount() {
        mMainMenuController.updateBadgeCount();
    }

    /**
     * from hash map to array
     *
     * @return returns an IconButtonModel array
     */
    private IconButtonModel[] getBoardItems() {
        // In Mars mode a copy of the values is reordered, so the map keeps its own insertion
        // order; otherwise values are returned in put order.
        if (Preferences.getObj().B_MARS_MODE.get()) {
            List<IconButtonModel> boardItems = new ArrayList<>(mBoardItems.values());
            sortFromMarsMode(boardItems);
            return boardItems.toArray(new IconButtonModel[boardItems.size()]);
        } else {
            return mBoardItems.values().toArray(new IconButtonModel[mBoardItems.size()]);
        }
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Mainboard.getName();
    }

    /**
     * Sets mIsSalesWorks as a side effect. Returns 4 in SalesWorks mode and 1 otherwise;
     * ToolbarActivity decides what these values mean for the drawer.
     */
    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // if we are running Sales Works we show a navigation drawer
        mIsSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        return mIsSalesWorks ? 4 : 1;
    }

    @Override
    protected void initNavigationPanel(FrameLayout navigationPanel) {
        ListView drawerList = new ListView(this);

        drawerList.setDividerHeight(0);
        // The 30 is in pixels, as setPadding expects.
        drawerList.setPadding(0, 30, 0, 0);
        drawerList.setAdapter(mMainMenuController.getNavigationMenuAdapter());
        drawerList.setOnItemClickListener(this);

        if (UserPrefs.getObj().ALLOW_REQUESTS_TO_FINISH_ORDERS.get()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footer = inflater.inflate(R.layout.mainboard_drawer_row, null, false);
            ImageView imageView = footer.findViewById(R.id.icon);
            imageView.setImageResource(R.drawable.work_with_orders);

            mWorkWithOrdersButton = footer.findViewById(R.id.title);
            updateWorkWithOrdersButton();
            // Added with isSelectable false, so clicks reach only the footer's own click listener
            // and not onItemClick.
            drawerList.addFooterView(footer, null, false);

            footer.setOnClickListener(view -> {
                // Acts only while the database is open and neither the menu nor
                // OrderFinishingHelper disables the button. It records the finishing event before
                // exporting, and refreshes the label afterwards so it reflects the new state.
                if (MainDbProvider.isOpened() && !mMainMenuController.isNeedToDisable() && !OrderFinishingHelper.isButtonDisabled()) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    OrderFinishingHelper.saveOrdersFinishingEvent();
                    doExport();
                    updateWorkWithOrdersButton();
                }
            });
        }
        navigationPanel.addView(drawerList);
    }

    /**
     * The label reads "resume" while orders cannot be taken and "finish" while they can. The text
     * turns grey when the menu or OrderFinishingHelper disables the button, and nothing happens
     * until the footer exists and the database is open.
     */
    private void updateWorkWithOrdersButton() {
        if(mWorkWithOrdersButton != null && MainDbProvider.isOpened()) {
            final boolean isTakingOrders = OrderFinishingHelper.canTakeOrders();
            mWorkWithOrdersButton.setText(!isTakingOrders ?
                    R.string.label_main_menu_resume_work_with_orders : R.string.label_main_menu_finish_working_with_orders);
            mWorkWithOrdersButton.setTextColor(getResources().getColor(mMainMenuController.isNeedToDisable() || OrderFinishingHelper.isButtonDisabled() ?
                    R.color.text_color_grey : R.color._color_black_950));
        }
    }

    /**
     * Log tag used by the true-time scheduling logs in startTrueTimeService.
     */
    private static final String TAG = "ScheduleTrueTime";

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

        View content = LayoutInflater.from(this).inflate(R.layout.act_main_board, null);

        boolean trueTimeService = UserPrefs.getObj().TRUE_TIME_SERVICE.get();
        // Scheduled only on a fresh start, so recreation such as a rotation does not re-enqueue
        // the true-time work.
        if (trueTimeService && savedInstanceState == null) {
            startTrueTimeService();
        }

        FrameLayout container = findViewById(R.id.activity_frame_layout);
        container.addView(content);
        mIsSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        // SalesWorks gets the drawer controller, which restores its own selection from the bundle;
        // Supervisor mode shows a logo and no navigation icon instead.
        if (mIsSalesWorks) {
            mMainMenuController = new MainMenuController(this, savedInstanceState);
        } else {
            setToolbarLogo();
            mActivityToolbar.setNavigationIcon(null);
        }
        final boolean isRestoreFromSavedState = savedInstanceState != null;
        // VisitPrefs is rebuilt only when the saved bundle says one was written, and it must be
        // re-attached to this activity as its StartVisitHelper.
        if(isRestoreFromSavedState && savedInstanceState.getBoolean("BUNDLE_IS_VISIT_PREFS_SAVED", false)) {
            mVisitPrefs = new VisitPrefs(this, savedInstanceState);
            mVisitPrefs.setStartVisitHelper(this);
        }

        mGamificationChecker = new GamificationChecker(this, this);

        final boolean isNewStart = savedInstanceState == null;
        // The sync extra counts only on a fresh start, so a recreated activity does not open
        // synchronization again.
        final boolean isStartSyncActivity = isNewStart &&
                getIntent().getBooleanExtra(START_SYNCHRONIZATION_ACTIVITY, false);

        mIsReportLoad = isRestoreFromSavedState ? savedInstanceState.getBoolean(IS_REPORT_LOAD) : mIsReportLoad;

        if (isStartSyncActivity) {
            startSynchronizationActivity();
        } else {
            // Example: with mIsReportLoad true and a start report configured, Supervisor mode
            // always opens it, while SalesWorks opens it only if no main-board report is also
            // configured, since that report is handled through the drawer.
            if (mIsReportLoad &&
                    DbReport.hasReportForActivity(EReportActivity.act_MainBoard_Start.getActValue())
                    && (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor ||
                    !DbReport.hasReportForActivity(EReportActivity.act_MainBoard_Report.getActValue()))) {
                loadReport();
            }
        }

        // Gamification is tried only on a fresh start; recreation only re-checks dialog state and
        // unfinished actions.
        startMainBoard(!isRestoreFromSavedState);

        if (isRestoreFromSavedState) {
            mIsExitDialogShowing = savedInstanceState.getBoolean(IS_EXIT_DIALOG_SHOWING);
            if (mIsExitDialogShowing) {
                showExitDialog();
            }
        }

        // The Play services check runs on a fresh start, or after recreation if its dialog was
        // open, so the dialog comes back.
        if (!isRestoreFromSavedState || savedInstanceState.getBoolean(IS_PLAY_SERVICES_DIALOG_SHOWING)) {
            checkPlayServices();
        }

        if (!isRestoreFromSavedState && UserPrefs.getObj().USE_GPS.get()) {
            // Resuming unfinished coordinate requests touches the database, so it runs on
            // CoordinatesService's background thread.
            CoordinatesService.performOnBackgroundThread(() ->  new MobileCoordinatesLogic().restoreUnfinishedRequests());
        }

        if (!isRestoreFromSavedState) {
            new ModuleInstallPlayServices().checkModules(this);
        }

        // The view-model observers are tied to this activity's lifecycle, so they are registered
        // again on every creation.
        initActivityCallBack();

        Logger.log(Event.Mainboard, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.log(Event.Mainboard, Activity.Open);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_main_board;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From Android 13 (TIRAMISU) a runtime receiver must state whether it is exported; here it
        // is not exported, so only broadcasts from inside the app can reach it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            registerReceiver(mGoToReceiver, new IntentFilter("TimeTrackFragment.GO_TO"));
        } else {
            registerReceiver(mGoToReceiver, new IntentFilter("TimeTrackFragment.GO_TO"), Context.RECEIVER_NOT_EXPORTED);
        }
        // Runs on every resume in SalesWorks mode, so outlets a supervisor added appear in today's
        // route.
        updateSupervisorAddedOutlets();

        if (!mIsSalesWorks) {
            // Plugin items are dropped and the board is rebuilt on each resume. SalesWorks instead
            // arms the idle auto-import timer, which onPause disarms.
            MainboardController.removeItems();
            setBoardItems();
            createBoard();
        } else {
            initSyncAutoImport();
            PersonalTaskNotifications.refreshNotification();
        }
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume; the receiver is active only while the activity
        // is in the foreground.
        unregisterReceiver(mGoToReceiver);
        // Dismissing here keeps attention dialogs from outliving the visible activity;
        // checkUnfinishedActions shows them again when it next runs.
        if (dialogAttentionRepair != null) {
            dialogAttentionRepair.dismiss();
        }

        if (dialogAttentionRelocation != null) {
            dialogAttentionRelocation.dismiss();
        }

        if (dialogAttentionTask != null) {
            dialogAttentionTask.dismiss();
        }

        if (dialogAttentionVanWarehouse != null) {
            dialogAttentionVanWarehouse.dismiss();
        }

        if (mIsSalesWorks) {
            stopSyncAutoImport();
        }

        super.onPause();
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    /**
     * prevModuleMode is captured at registration time and its ordinal is used to restart services.
     * This pairs with doExport, which stops services and locks orientation, and with the import
     * dialog, after which the menu and route outlets are refreshed.
     */
    private void initActivityCallBack() {
        final MobileModuleMode prevModuleMode = Preferences.getObj().getMMMode();

        new ViewModelProvider(this)
                .get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class)
                .onBlockedAction(this, booleans -> {
                    CoreApplication.getApplication().startServices(prevModuleMode.ordinal());
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                });

        new ViewModelProvider(this)
                .get(QueueImportDialogCallBackViewModel.class)
                .onImportDoneAction(this, aBoolean -> {
                    CoreApplication.getApplication().startServices(prevModuleMode.ordinal());
                    updateMainMenu();
                    updateSupervisorAddedOutlets();
                });

        new ViewModelProvider(this)
                .get(QueueSyncModeChooserDialog.SyncModeDialogActionCallback.class)
                .onDismissAction(this, aBoolean -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER));
    }

    @SuppressWarnings("ConstantConditions")
    private void updateSupervisorAddedOutlets() {
        // Reads the mode from preferences instead of mIsSalesWorks, so it works even when
        // mIsSalesWorks is not yet set.
        boolean isSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        if (isSalesWorks) {
            Log.d("MainBoardActivity", "updateSupervisorAddedOutlets: ");
            DbTodayRoute.updateSupervisorAddedOutlets();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. For a user-resolvable error it shows
     * the resolution dialog with PLAY_SERVICES_RESOLUTION_REQUEST, and the cancel listener clears
     * mIsPSDialogShowing; other errors return false with no dialog.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int playServicesState = googleApiAvailability.isGooglePlayServicesAvailable(this);
        Log.d("MBAcPlayServices", "isGooglePlayServicesAvailable = " + playServicesState);
        Log.d("MBAcPlayServices", "ApkVersion = " + googleApiAvailability.getApkVersion(this) + ", ClientVersion "
                + googleApiAvailability.getClientVersion(this));
        if (playServicesState != ConnectionResult.SUCCESS) {
            Log.d("MBAcPlayServices", "isUserResolvableError = " + googleApiAvailability.isUserResolvableError(playServicesState));
            if (googleApiAvailability.isUserResolvableError(playServicesState)) {
                Dialog resolutionDialog = googleApiAvailability.getErrorDialog(this, playServicesState,
                        PLAY_SERVICES_RESOLUTION_REQUEST, dialog1 -> mIsPSDialogShowing = false);
                resolutionDialog.show();
                mIsPSDialogShowing = true;
            }
            return false;
        }
        return true;
    }

    private void setToolbarLogo() {
        // The same image type is passed to both the existence check and the loader, so a custom
        // logo is used only when that file exists, and the bundled small logo otherwise.
        if (isCustomLogoExists()) {
            setCustomToolbarLogo();
        } else {
            setStandardToolbarLogo();
        }
    }

    private boolean isCustomLogoExists() {
        return DbImageLoader.isFileExistsByType(4);
    }

    private void setCustomToolbarLogo() {
        mActivityToolbar.setLogo(DbImageLoader.getDrawableByType(4, getResources()));
    }

    private void setStandardToolbarLogo() {
        mActivityToolbar.setLogo(R.drawable.c__ic_logo_small);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        CharSequence title = mActivityToolbar.getTitle();
        super.onPostCreate(savedInstanceState);
        // the title read before super.onPostCreate is restored afterwards
        if (mIsSalesWorks) {
            setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are added with SHOW_AS_ACTION_NEVER, so they always sit in the overflow menu
        // and never in the toolbar.
        MenuItem item = menu.add(Menu.NONE, ACTION_BAR_SETTINGS, 0, R.string.label_main_menu_settings);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);

        MenuItem aboutItem = menu.add(Menu.NONE, ACTION_BAR_ABOUT, 0, R.string.label_about_title);
        MenuItemCompat.setShowAsAction(aboutItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not handled here, including those added by super.onCreateOptionsMenu, fall through
        // to the base class.
        switch (item.getItemId()) {
            case ACTION_BAR_ABOUT:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case ACTION_BAR_SETTINGS:
                startActivity(new Intent(this, SettingsBoardActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMainMenuController != null) {
            mMainMenuController.onSaveInstanceState(outState);
        }
        outState.putBoolean(IS_REPORT_LOAD, mIsReportLoad);
        outState.putBoolean(IS_PLAY_SERVICES_DIALOG_SHOWING, mIsPSDialogShowing);
        outState.putBoolean(IS_EXIT_DIALOG_SHOWING, mIsExitDialogShowing);
        if (mVisitPrefs != null) {
            mVisitPrefs.saveState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result code of an export started from time tracking
        if(resultCode == OutletInfoFragment.RESULT_CODE_SAVE_VISIT) {
            if(MerchTrackDbHelper.isShowWorkingDayPrompt()) {
                ShowEndWorkingDayDialog.getInstance().show(getSupportFragmentManager(), null);
            }
            // The helper decides whether synchronization must start now and, if so, calls
            // doExport.
            ForceSynchronizationHelper.checkAndStartSynchronizationOnetime(
              this,
              this::doExport
            );
        }

        checkNRunImport();

//noinspection ConstantConditions
        switch (requestCode) {
            // Only acts while a visit is being prepared: with a location provider on, coordinates
            // and GPS start for the visit's outlet card id, and the visit is initialised in either
            // case.
            case 99:
                if (mVisitPrefs != null) {
                    if (CoordinatesUtils.isProviderEnabled()) {
                        long uniqueId = mVisitPrefs.getBizModel().getVisit().getOlCardId();
                        mVisitPrefs.initCoordinates(uniqueId);
                        mVisitPrefs.runGPS(uniqueId);
                    }
                    mVisitPrefs.initVisit();
                }
                break;
            // RESULT_OK starts a BLE scan first; GPS is then validated and the visit initialised
            // whatever the result.
            case 33:
                if (mVisitPrefs != null) {
                    if (resultCode == RESULT_OK) {
                        mVisitPrefs.startBLEScan();
                    }
                    mVisitPrefs.validateGPSAndInitVisit();

                }
                break;
            // The prepared visit is released before anything else. A non-OK result or GPS being
            // off returns from the method at once, not just from this case.
            case VISIT_REQUEST:
                if (mVisitPrefs != null) {
                    mVisitPrefs.unbindBLEService();
                    cleanVisitPrefs();
                }

                if (resultCode != MainBoardActivity.RESULT_OK || !UserPrefs.getObj().USE_GPS.get()) {
                    return;
                }
                final int gpsTimeout = UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get();
                // Any non-zero preference value counts as enforcing the end-of-visit coordinate
                // check.
                final boolean enforceEndVisitCheck = UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 0;

                if (gpsTimeout > 0 && enforceEndVisitCheck) {
                    // Passes the saved visit id when the result has extras and null otherwise; if
                    // the extras lack the key, Bundle.getLong yields 0.
                    MobileCoordinatesLogic.restoreGpsRequest(this, data != null &&
                     data.getExtras() != null ? data.getExtras().getLong("EXTRAS_SAVED_VISIT_ID_RESULT") : null);
                }

                break;

            case REPORT_ACTIVITY_REQUEST_CODE:
                // Clearing the flag stops the start report from opening again, including after
                // recreation.
                mIsReportLoad = false;
                break;
            case REPAIR_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (RequestUtils.existsRepairNotification()) {
                        RequestUtils.showRepairRequestNotification();
                    }
                }
                break;

            case RELOCATION_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (RequestUtils.existsRelocationNotification()) {
                        RequestUtils.showRelocationRequestNotification();
                    }
                }
                break;
            case PLAY_SERVICES_RESOLUTION_REQUEST:
                // Only a successful token that is non-empty and differs from the stored one is
                // saved and passed to the update worker; an unchanged token schedules nothing.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                String token = task.getResult();
                                if (!TextUtils.isEmpty(token) && !token.equals(SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", null))) {
                                    SharedPrefsHlpr.putString("S_FIREBASE_TOKEN", token);
                                    FirebaseTokenUpdateWorker.startWorkRequest(getApplicationContext());
                                }
                            }
                        });
                break;

            case REQUEST_SYNC_CODE:
                // After a sync, SalesWorks refreshes the drawer and, when GPS is used, resumes
                // coordinate requests off the main thread. Supervisor mode shows both the repair
                // and relocation notifications.
                if (mIsSalesWorks) {
                    mMainMenuController.update();
                    if (UserPrefs.getObj().USE_GPS.get()) {
                        CoordinatesService.performOnBackgroundThread(() -> new MobileCoordinatesLogic().restoreUnfinishedRequests());
                    }
                } else {
                    RequestUtils.showRepairRequestNotification();
                    RequestUtils.showRelocationRequestNotification();
                }
                break;
        }
    }

    @Override
    public void startVisitActivity() {
        Intent intent = new Intent(this, TargetActivity.class);
        intent.putExtra("KEY_ROUTE_ID", mVisitPrefs.getBizModel().getVisit().getRouteId());
        intent.putExtra("KEY_OUTLET_ID", mVisitPrefs.getBizModel().getVisit().getOutletId());
        intent.putExtra("KEY_VISIT_MODE", 3);
        startActivityForResult(intent, VISIT_REQUEST);
    }

    @Override
    public void cleanVisitPrefs() {
        mVisitPrefs = null;
    }

    /**
     * With automatic import enabled, the idle timer from initSyncAutoImport triggers imports
     * instead. Otherwise this checks for finished packets and applies the import threshold.
     */
    public void checkNRunImport() {
        if (UserPrefs.getObj().AUTOMATIC_IMPORT_OF_PACKAGES.get() > 0) {
            // with automatic import enabled the idle timer starts the import
            return;
        }
        checkNRunImport(true, false);
    }

    /**
     * Shows the import dialog for the active database when packets have finished downloading, and
     * does nothing if the dialog is already attached under its tag.
     */
    public void checkNRunImport(boolean showDialogIfDone, boolean checkIfOtherPacketsInWork) {
        final String dialogTag = "importing.QueueSyncImportDialog";
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (dialog != null) {
            return; // import already started
        }
        String dbName = MainDbProvider.getActiveDbName();
        DbQueueSync.SyncDataModel dataModel = DbQueueSync.getSyncData(this, dbName);
        if (checkIfOtherPacketsInWork) {
            // Used by the idle timer: when any packet is still new, downloading or uploading, the
            // import waits.
            int otherTask = dataModel.mNewTask + dataModel.mToDownloadTask + dataModel.mToUploadTask;
            if (otherTask > 0) {
                // nothing to do while other packets are in work
                return;
            }
        }
        // Example: with showDialogIfDone true and a threshold of 3, two done packets show nothing
        // and three show the dialog. A threshold of 0 or less becomes 1 through Math.max. With
        // showDialogIfDone false, one done packet is enough.
        if (dataModel.mDoneTask > 0 &&
                (
                        !showDialogIfDone || dataModel.mDoneTask >= Math.max(1, Preferences.getObj().I_WAITING_IMPORT_PACKET_THRESHOLD.get())
                )
        ) {
            FragmentManager manager = getSupportFragmentManager();

            // Showing a fragment after state is saved or during teardown throws, so these states
            // are skipped; the catch handles any case that still throws.
            if(isFinishing() || manager.isDestroyed() || manager.isStateSaved()) {
                return;
            }

            try {
                DialogFragment queueSyncImportDialog = QueueSyncImportDialog.getInstance(dbName, showDialogIfDone);
                queueSyncImportDialog.show(manager, dialogTag);
            }
            catch (IllegalStateException e) {
                Log.d("checkNRunImport", e.getMessage(), e);
            }
        }
    }

    /**
     * Locks orientation and stops the current mode's services before the export dialog appears.
     * The blocked-action callback in initActivityCallBack restarts the services and unlocks
     * orientation.
     */
    private void doExport() {
        String dbName = MainDbProvider.getActiveDbName();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        MobileModuleMode prevModuleMode = Preferences.getObj().getMMMode();
        CoreApplication.getApplication().stopServices(prevModuleMode.ordinal());
        final DialogFragment newQueueSyncExportDialog = QueueSyncExportDialog.getInstance(dbName, false,
                false, SyncSettingsUtils.getSyncFlags(dbName, prevModuleMode));
        newQueueSyncExportDialog.show(getSupportFragmentManager(), "QueueSyncExportDialog");
    }

    /**
     * Random per process and shared by the sync button's getId and the grid listener, so the two
     * always match within one run.
     */
    private final static UUID syncButtonId = UUID.randomUUID();

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mIsSalesWorks && mIdleSyncTimer != null) {
            mIdleSyncTimer.resetTimer();
        }
    }

    /**
     * Created once by initSyncAutoImport and reused; onPause removes its callbacks.
     */
    private TimeoutTracker mIdleSyncTimer = null;

    private void initSyncAutoImport() {
        // The preference is in seconds and 0 disables auto import. Example: 60 arms the first
        // check after 60000 ms; after each check it re-arms for 10000 ms until a touch resets it
        // to the full delay.
        final int idleTimeoutSeconds = UserPrefs.getObj().AUTOMATIC_IMPORT_OF_PACKAGES.get();
        if (idleTimeoutSeconds > 0) {
            //0 - is disabled
            if (mIdleSyncTimer == null) {
                mIdleSyncTimer = new TimeoutTracker(TimeUnit.SECONDS.toMillis(idleTimeoutSeconds), () -> {
                    // Passes false so the dialog shows for any done packet, and true so it waits
                    // while other packets are still moving.
                    checkNRunImport(false, true);
                    mIdleSyncTimer.resetTimer(TimeUnit.SECONDS.toMillis(10));//check again after another 10 seconds
                });
            }
            mIdleSyncTimer.resetTimer();//start
        }
    }

    private void stopSyncAutoImport() {
        if (mIdleSyncTimer != null) {
            mIdleSyncTimer.removeCallbacks();
        }
    }

    @Override
    public void checkUnfinishedActions() {
        // an unfinished visit is only looked for when no visit is being prepared
        if (mVisitPrefs == null && BizVisitRecover.checkUnfinishedAndShowPrompt(this)) {
            return;
        }
        if (OutletRecoverer.actionIfUnfinishedExisting(this)) {
            return;
        }
        if (OutletRequestRecoverer.actionIfUnfinishedExists(this)) {
            return;
        }

        // SalesWorks checks only the van warehouse. Supervisor mode shows the repairs dialog, or
        // the relocation dialog only when no repairs are unfinished.
        if (mIsSalesWorks) {
            if (DbUnfinishedData.hasUnfinishedVanWarehouse()) {
                showUnfinishedVanWarehouseDialog();
            }
        } else {
            if (RequestRepairsHelper.isUnfinishedRequestRepairs()) {
                showUnfinishedRequestRepairsDialog();
            } else {
                if (DbRequestRelocation.isUnfinishedRelocationRequests()) {
                    showUnfinishedRelocationRequestsDialog();
                }
            }
        }

        // May show on top of an attention dialog raised just above.
        if (DbUnfinishedData.hasUnfinishedTask()) {
            showUnfinishedTaskDialog();
        }
        DailyPlansRecoverer.actionIfUnfinishedExisting(this);
        QuestForMerchRecoverer.actionIfUnfinishedExisting(this);
        RequestRecoverer.actionIfUnfinishedExists(this);

        // notify listeners that the main board has been entered
        Intent intent = new Intent();
        intent.setAction("ON_MBOARD_ENTER");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }


    @Override
    protected boolean onBackPress() {
        if (mIsExiting) {
            return false;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("AllTasksActivity.FM_FRG_DETAIL_TAG");
        // In SalesWorks the task details fragment handles back first. In portrait, or on a phone,
        // that ends the back press; on a landscape tablet handling continues toward exit.
        if (mIsSalesWorks && fragment instanceof TaskDetailsFragment) {
            ((TaskDetailsFragment) fragment).onTaskDetailsNavigationBack();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || !DeviceInfoHelper.isTablet()) {
                return false;
            }
        }
        Fragment dashboardFragment = getSupportFragmentManager().findFragmentByTag(EMainBoard.DASHBOARD.getDetailName());
        boolean processExitAction = true;
        // A dashboard task dictionary can consume back; its false result stops the exit.
        if (dashboardFragment instanceof TasksDictionaryFragment) {
            processExitAction = ((TasksDictionaryFragment) dashboardFragment).onBackPressed();
        }

        // Exit also needs the drawer controller's approval in SalesWorks. Mars mode asks for
        // confirmation; otherwise exit runs after 1500 ms and mIsExiting swallows repeated
        // presses.
        if (processExitAction && allowToExit()) {
            if (Preferences.getObj().B_MARS_MODE.get()) {
                showExitDialog();
            } else {
                mIsExiting = true;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(this::exit, 1500);
            }
        }
        return false;
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The BLE service is released only while a visit is being prepared; location updates are
        // always removed.
        if (mVisitPrefs != null) {
            mVisitPrefs.unbindBLEService();
        }
        DeviceInfoHelper.removeLocationUpdates();
        super.onDestroy();
    }

    private void showExitDialog() {

        // Only the positive button exits; the dismiss listener clears the saved flag, and touches
        // outside do not cancel the dialog.
        Dialog exitDialog = new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                .setMessage(R.string.label_outlet_task_confirmation)
                .setMessage(R.string.label_main_exit_dialog)
                .setPositiveButton(R.string.label_main_exit_dialog_yes, (dialog, id) -> exit())
                .setNegativeButton(R.string.label_main_exit_dialog_no, null)
                .setOnDismissListener(dialog -> mIsExitDialogShowing = false)
                .create();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
        mIsExitDialogShowing = true;
    }

    private boolean allowToExit() {
        // Supervisor mode always allows exit; SalesWorks asks the drawer controller.
        return !mIsSalesWorks || mMainMenuController.allowToExit();
    }

    private void showUnfinishedRequestRepairsDialog() {
        // Each helper stores the dialog it creates so onPause can dismiss it; the request code
        // tells the dialog which kind of unfinished data it is about.
        dialogAttentionRepair = RequestAttentionDialogFragment.newInstance(REPAIR_REQUEST_CODE);
        dialogAttentionRepair.show(getSupportFragmentManager(), DIALOG_REPAIR_TAG);
    }

    private void showUnfinishedRelocationRequestsDialog() {
        dialogAttentionRelocation = RequestAttentionDialogFragment.newInstance(RELOCATION_REQUEST_CODE);
        dialogAttentionRelocation.show(getSupportFragmentManager(), DIALOG_RElOCATION_TAG);
    }

    private void showUnfinishedTaskDialog() {
        dialogAttentionTask = RequestAttentionDialogFragment.newInstance(TASK_CODE);
        dialogAttentionTask.show(getSupportFragmentManager(), DIALOG_TASK_TAG);
    }

    private void showUnfinishedVanWarehouseDialog() {
        dialogAttentionVanWarehouse = RequestAttentionDialogFragment.newInstance(VAN_WAREHOUSE_CODE);
        dialogAttentionVanWarehouse.show(getSupportFragmentManager(), DIALOG_VAN_WAREHOUSE_TAG);
    }

    private void exit() {
        // Stops services for the active database's mode and finishes first. The database
        // disconnects 500 ms later, after the finish has been handled, and the periodic true-time
        // work is cancelled.
        DbDescr dbDescr = SettingsDb.getDbList().getActive();
        CoreApplication.getApplication().stopServices(dbDescr.MMMode, false);
        finish();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(DbDispatcher::disconnect, 500);

        WorkManager instance = WorkManager.getInstance(this);
        instance.cancelAllWorkByTag(TRUE_TIME_PERIODIC_WORKER_TAG);

        Logger.log(Event.Mainboard, Activity.Back);
    }

    /**
     * Refreshes device info and tax numbers, then clears the visit working set before either path
     * runs.
     */
    private void startMainBoard(boolean tryEnterGamification) {

        DeviceInfoHelper.updateDeviceInfo(this);
        TAXNumbersMonitor.checkForNewNumbers(this);

        final boolean gamificationEnabled = GamificationChecker.isGamificationEnabled();

        BizVisitRecover.cleanWorkingSet();

        // Gamification is entered only when it is enabled and the caller allows it. Otherwise
        // unfinished actions are checked only if no gamification dialog is visible, since the
        // checker calls checkUnfinishedActions itself later.
        if (gamificationEnabled && tryEnterGamification) {
            mGamificationChecker.verifyStartGamification(this);
        } else {
            mGamificationChecker.checkDialogsState(this);
            if (!mGamificationChecker.isDialogVisible()) {
                checkUnfinishedActions();
            }
        }
    }

    private void createBoard() {

        GridView view = findViewById(R.id.act_main_board_button_grid_view);
        GridButtonAdapter adapter = new GridButtonAdapter(this, getBoardItems(), MainboardController.getItems());
        view.setAdapter(adapter);
        AdapterView.OnItemClickListener presentersListener = MainboardController.getListener((parent, itemView, position, id) -> {
            adapter.getItem(position).onClick(MainBoardActivity.this);
        });

        // Specify universal listener for all buttons then find selected object and invoke correspond onClick() method implementation
        AdapterView.OnItemClickListener listener = (parent, itemView, position, id) -> {
            IIconButton choice = adapter.getItem(position);
            // the sync button is handled directly, bypassing the plugin listener
            if (choice.getId().compareTo(syncButtonId) == 0) {
                choice.onClick(MainBoardActivity.this);
            } else {
                presentersListener.onItemClick(parent, itemView, position, id);
            }
        };
        view.setOnItemClickListener(listener);
    }

    /**
     * Instantiates a new {@link ReportActivity} to load reports for {@link EReportActivity#act_MainBoard_Start} code
     */
    private void loadReport() {

        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("ReportActivity.FORCE_OPEN_SINGLE_REPORT", true);
        intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_MainBoard_Start.getValue());
        // Sets this activity's own result to RESULT_OK before the report opens.
        setResult(RESULT_OK);
        startActivityForResult(intent, REPORT_ACTIVITY_REQUEST_CODE);
        // Cleared as soon as the report starts, not when it returns, so a recreation in between
        // does not open it twice.
        mIsReportLoad = false;
    }

    private void startSynchronizationActivity() {
        // The end-of-working-day prompt is shown before the sync screen opens when the tracking
        // data asks for it.
        if (MerchTrackDbHelper.isShowWorkingDayPrompt()) {
            ShowEndWorkingDayDialog.getInstance().show(getSupportFragmentManager(), null);
        }
        Intent intent = SyncActivity.getSyncActivityIntent(this);
        startActivityForResult(intent, REQUEST_SYNC_CODE);
    }

    /**
     * Switches the drawer to the Visits entry when the app broadcasts TimeTrackFragment.GO_TO; it
     * is registered only between onResume and onPause, and in Supervisor mode it has no effect.
     */
    private final BroadcastReceiver mGoToReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setPositionByTag(EMainBoard.VISITS.getDetailName());
        }
    };

    private static final int ONE_HOUR = 60 * 60 * 1000;

    /**
     * Tag on the periodic true-time work so exit can cancel it.
     */
    private static final String TRUE_TIME_PERIODIC_WORKER_TAG ="TRUE_TIME_PERIODIC_WORKER.TAG";

    /**
     * The one-time run uses REPLACE, so a pending single run is swapped for a new one. The
     * periodic work uses KEEP, so an existing schedule is left alone. Both observers only log and
     * stop with this activity's lifecycle.
     */
    private void startTrueTimeService() {

        final PeriodicWorkRequest trueTimeWorkRequest = new PeriodicWorkRequest.Builder(TrueTimeWorker.class,
                // runs every hour with a 10 minute flex interval
                1, TimeUnit.HOURS,
                10, TimeUnit.MINUTES)
                .addTag(TRUE_TIME_PERIODIC_WORKER_TAG)
                .build();

        final OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(TrueTimeWorker.class)
                .addTag("TRUE_TIME_SINGLE_WORKER.TAG")
                .build();

        SyncLogHelper.addLog(TAG, "startTrueTimeService", "beginUniqueWork().enqueue()");
        WorkManager.getInstance(this)
                .beginUniqueWork("UNIQUE_NAME_FOR_TRUE_TIME_SINGLE",
                        ExistingWorkPolicy.REPLACE,
                        oneTimeWorkRequest).enqueue();

        SyncLogHelper.addLog(TAG, "startTrueTimeService", "enqueueUniquePeriodicWork");
        WorkManager.getInstance(this)
                .enqueueUniquePeriodicWork("UNIQUE_NAME_FOR_TRUE_TIME_TIMER_REPEAT",
                        ExistingPeriodicWorkPolicy.KEEP,
                        trueTimeWorkRequest);

        // log state changes of the single work
        WorkManager.getInstance(this)
                .getWorkInfosByTagLiveData("TRUE_TIME_SINGLE_WORKER.TAG")
                .observe(MainBoardActivity.this, workInfos -> Log.d(TAG, workInfos.toString()));

        // log state changes of the periodic work
        WorkManager.getInstance(this)
                .getWorkInfoByIdLiveData(trueTimeWorkRequest.getId())
                .observe(MainBoardActivity.this, workInfo -> Log.d(TAG, workInfo.toString()));
    }


    /**
     * Asks whether to close the working day. Yes selects the working-day drawer entry, and the
     * host must therefore be a MainBoardActivity. No dismisses the dialog.
     */
    public static class ShowEndWorkingDayDialog extends DialogFragment {
        /**
         * The framework recreates dialog fragments through this public no-argument constructor.
         */
        public ShowEndWorkingDayDialog() {
        }

        public static ShowEndWorkingDayDialog getInstance() {
            return new ShowEndWorkingDayDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.label_today_route_complete_close_workday)
                    .setNegativeButton(R.string.label_no, (d, which) -> {
                        dismiss();
                    })
                    .setPositiveButton(R.string.label_yes, (d, which) -> {
                        ((MainBoardActivity) requireActivity()).setPositionByTag(EMainBoard.WORKING_DAY.getDetailName());
                    })
                    .create();
            return dialog;
        }
    }

    /**
     * Base for board items that must pass DatabaseConsistencyChecker before acting. onClick is
     * final, so subclasses put their action in onInnerClick and the check and click logging always
     * run first.
     */
    abstract static class IconButtonModelEx extends IconButtonModel {
        IconButtonModelEx(int id, int title, int resId) {
            super(id, title, resId);
        }

        @Override
        public final void onClick(Context context) {
            // Casts the context to FragmentActivity, so callers must pass an activity; grid clicks
            // pass MainBoardActivity.
            if (DatabaseConsistencyChecker.isDbConsistent((FragmentActivity) context)) {
                Logger.log(Event.Mainboard, Activity.Click);
                onInnerClick(context);
            }
        }

        public abstract void onInnerClick(Context context);
    }
}
