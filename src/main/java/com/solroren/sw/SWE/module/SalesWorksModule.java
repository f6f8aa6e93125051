/*
 * Registers the SalesWorks app module with the core module framework. It builds the settings
 * entries, answers string-keyed requests, creates named data bridges and attaches event handlers.
 * initModule decides which settings runner configs exist from the mobile module mode. bootstrap
 * first runs the base class, then subscribes namespace-based ModuleEventHandler instances to the
 * ModuleManager and hooks static handlers onto its AddDB, Gamification and Synchronization
 * channels. Requests, events and bridge names are matched by exact string, so every id here must
 * match what the sending code uses. Working state is kept in Preferences, the CoreApplication
 * context and the Db helper classes, not in fields of the module object.
 */
package com.solroren.sw.SWE.module;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.InformationNotifications;
import com.solroren.sw.SWE.binders.TasksNotifications;
import com.solroren.sw.SWE.gamification.GamificationChecker;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.image_recognition.image_recognition.ImageRecognitionHelper;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.module.runconfigs.CashReqRunConfig;
import com.solroren.sw.SWE.module.runconfigs.GoogleAnalyticsRunnnerConfig;
import com.solroren.sw.SWE.print.form.connector.Printer;
import com.solroren.sw.SWE.print.form.printer.PrinterManager;
import com.solroren.sw.SWE.requests.db.DbRequestDeleteOutlet;
import com.solroren.sw.SWE.settings.DocumentsSettingsFragment;
import com.solroren.sw.SWE.settings.GpsSettingsFragment;
import com.solroren.sw.SWE.settings.OutletsSettingsFragment;
import com.solroren.sw.SWE.settings.PrintSettingsFragment;
import com.solroren.sw.SWE.settings.ProductsSettingsFragment;
import com.solroren.sw.SWE.settings.ScanningSettingsFragment;
import com.solroren.sw.SWE.settings.VisitsSettingsFragment;
import com.solroren.sw.SWE.settings.WorkingTimeSettingsFragment;
import com.solroren.sw.SWE.time_keeper.TimeKeeper;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.distribution.DistributionFragment;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderingSplitter;
import com.solroren.sw.SWE.visit.navigation.questionnaire.TableResponsesProductsProcessor;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.firebase.FirebaseHelper;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.DataBridgeConfig;
import com.solroren.sw.corelib.module.Event;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleEventHandler;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.secure.SecureLevelPassword;
import com.solroren.sw.corelib.settings.SettingsSwitchActivity;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.bluebook.BlueBookDataBridge;
import com.solroren.sw.general.outlets.outlet_attribute_settings.OutletSettingsFragment;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.personal_task.notification.PersonalTaskNotifications;
import com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt;
import com.solroren.sw.module.login.LoginActivity;
import com.solroren.sw.module.login.db.DbDatabaseList;
import com.solroren.sw.module.login.db.DbImageLoader;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.module.login.lock_application.LockApplication;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.synchronization.SWSync.TelemetryAmazonService;
import com.solroren.sw.module.synchronization.SWSync.TelemetryFile;
import com.solroren.sw.module.synchronization.settings.SyncSettingsFragment;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.print_forms.exception.PrintFormMessageExceptions;
import com.solroren.sw.print_forms.model.Document;
import com.solroren.sw.supervisor.calendar.SupervisorActivity;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.requests.utils.RequestUtils;
import com.solroren.sw.supervisor.territory.TerritoryIntentDataBridge;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * App module for the SalesWorks and Supervisor mobile modes; the nested static classes are the
 * handlers and bridges that it registers or returns.
 */
public class SalesWorksModule extends AppModule
{
    /**
     * Event id that LoginHandler reacts to by locking the application; it sits inside the "Login"
     * namespace that LoginHandler subscribes to.
     */
    private static final String SHOW_LOGIN_EVENT = "Login.ShowLogInScreen";
    private Thread mThread;

    /**
     * The forLocalization flag is passed straight to AppModule, and the base class decides what it
     * changes.
     */
    public SalesWorksModule(boolean forLocalization)
    {
        super(forLocalization);
    }

    /**
     * Every settings intent is built up front, but outside SalesWorks mode only the outlets intent
     * is used.
     */
    @Override
    protected void initModule()
    {
        final Intent outletsSettingsIntent = settingsIntent(OutletsSettingsFragment.class);
        final Intent visitsSettingsIntent = settingsIntent(VisitsSettingsFragment.class);
        final Intent docsSettingsIntent = settingsIntent(DocumentsSettingsFragment.class);
        final Intent productSettingsIntent = settingsIntent(ProductsSettingsFragment.class);
        // Despite its variable name, this intent opens the sync settings fragment and is
        // registered under "syncSettings".
        final Intent commonSettingsIntent = settingsIntent(SyncSettingsFragment.class);
        final Intent gpsSettingsIntent = settingsIntent(GpsSettingsFragment.class);
        final Intent printSettingsIntent = settingsIntent(PrintSettingsFragment.class);
        final Intent outletSettingsIntent = settingsIntent(OutletSettingsFragment.class);
        final Intent scanningSettingsIntent = settingsIntent(ScanningSettingsFragment.class);
        final Intent workingTimeSettingsIntent = settingsIntent(WorkingTimeSettingsFragment.class);

        // In SalesWorks mode all twelve settings configs are registered; in any other mode (for
        // example Supervisor) the else branch registers only "outlSettings", so those users see
        // just the outlets settings entry.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
        {
            setupConfig("outlSettings",
                    ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig(CoreApplication.getContext().getString(R.string.label_settings_outlets),
                                           R.drawable._ic_outlet_header,
                                           outletsSettingsIntent));
            setupConfig("visitSettings",
                    ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig(CoreApplication.getContext().getString(R.string.label_main_menu_visits),
                                           R.drawable._ic_header_visit,
                                           visitsSettingsIntent));
            setupConfig("documentSettings",
                    ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig(CoreApplication.getContext().getString(R.string.label_settings_documents),
                                           R.drawable._ic_documents_header,
                                           docsSettingsIntent));
            setupConfig("prodSettings",
                    ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig(CoreApplication.getContext().getString(R.string.label_settings_production),
                                           R.drawable._ic_products_header,
                                           productSettingsIntent));
            setupConfig("syncSettings",
                    ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig(CoreApplication.getContext().getString(R.string.label_settings_sync),
                                           R.drawable._ic_sync_header_grey,
                                           commonSettingsIntent));
            setupConfig("gpsSettings",
                    ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig(CoreApplication.getContext().getString(R.string.label_settings_gps),
                                           R.drawable.c__ic_gps_header,
                                           gpsSettingsIntent));
            setupConfig("printSettings",
                    ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig(CoreApplication.getContext().getString(R.string.label_settings_print),
                                           R.drawable._ic_print_header,
                                           printSettingsIntent));
            // CashReqRun and GoogleAnalytics use their own runner config subclasses instead of a
            // settings-fragment intent, so their label, icon and target are set inside those
            // classes.
            setupConfig("CashReqRun",
                        ModuleRunnerConfig.MODE_SETTINGS,
                        new CashReqRunConfig());

            setupConfig("GoogleAnalytics",
                        ModuleRunnerConfig.MODE_SETTINGS,
                        new GoogleAnalyticsRunnnerConfig());

            // "outSettings" (outlet attribute settings) and "outlSettings" (outlets settings) are
            // different ids for different fragments and must not be confused when editing.
            setupConfig("outSettings",
                    ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig(CoreApplication.getContext().getString(R.string.outlet_attributes_settings_title),
                            R.drawable._ic_requisites_header,
                            outletSettingsIntent));
            setupConfig("scanningSettings",
                    ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig(CoreApplication.getContext().getString(R.string.label_settings_scanning),
                            R.drawable._ic_settings_scanning,
                            scanningSettingsIntent));

            // The working time entry reuses the documents header icon.
            setupConfig("_WorkingTimeSettings",
                        ModuleRunnerConfig.MODE_SETTINGS,
                        new ModuleRunnerConfig(CoreApplication.getContext().getString(R.string.label_settings_working_time),
                                               R.drawable._ic_documents_header,
                                               workingTimeSettingsIntent));
        }
        else
            setupConfig("outlSettings",
                    ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig(CoreApplication.getContext().getString(R.string.label_settings_outlets),
                                           R.drawable._ic_outlet_header,
                                           outletsSettingsIntent));
    }

    /**
     * Order matters here: base setup runs before any handler is attached, and handlers are
     * attached in two ways, either subscribed by namespace or set up through static init methods
     * that hook ModuleManager channels.
     */
    @Override
    public void bootstrap(ModuleManager moduleManager)
    {
        super.bootstrap(moduleManager);

        // Hooks the AddDB pre-registration, secure-config and registration channels so that
        // database setup triggers image extraction, password handling and log level reset.
        DbManagerHandler.init();

        // The namespace for this handler is passed in here, while the other handlers hard-code
        // theirs in their constructors.
        moduleManager.subscrybe(new SynchronizationEventHandler("Synchronization"));

        moduleManager.subscrybe(new ActivityTrack());

        GamificationEventHandler.init();

        moduleManager.subscrybe(new PrintEventHandler());

        moduleManager.subscrybe(new SalesWorksMobileEvent());

        moduleManager.subscrybe(new LoginHandler());
        
        // After a usual sync, the synced database's entry in the database list is refreshed.
        EndSyncMobileEvent.init();
    }

    /**
     * Same string as the namespace SalesWorksMobileEvent subscribes to and the prefix of several
     * request ids handled below.
     */
    @Override
    protected String getModuleId()
    {
        return "SalesWorks";
    }

    /**
     * The home and debug runners are both HomeRunConfig and differ only by id, so both start the
     * same services and open the same activity.
     */
    @Override
    protected ModuleRunnerConfig getHomeRunner()
    {
        return new HomeRunConfig("Home");
    }

    @Override
    protected ModuleRunnerConfig getDebugRunner()
    {
        return new HomeRunConfig("Debug");
    }

    /**
     * Only "OutletTaskActivity" is handled here, with params[0] as the task template id, which the
     * caller must supply; every other id is passed to the base class.
     */
    @Override
    public Intent getCustomIntent(String id, String... params)
    {
        if (id.equals("OutletTaskActivity"))
        {
            boolean isTaskExecuted = false;
            // The id is substituted into the SQL text with each single quote doubled so it stays
            // inside the string literal, for example O'Hara becomes 'O''Hara'. The LEFT JOIN keeps
            // the template row even when no completion row exists.
            try (Cursor cursor = MainDbProvider.query("SELECT tc.Executed, tc.Confirmed FROM tblOutletTaskTemplates tt LEFT JOIN tblOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId " +
                                                                    "WHERE tt.TaskTemplateId = '[TaskTemplateId]'".replace("[TaskTemplateId]", params[0].replace("'", "''"))))
            {
                // When no template matches, isTaskExecuted stays false and the task opens with
                // mode 1.
                if (cursor.moveToFirst()) {
                    // executed (2) or confirmed (1) tasks are opened in edit mode
                    isTaskExecuted = cursor.getInt(0) == 2 || cursor.getInt(1) == 1;
                }
            }
            Intent intent = new Intent(CoreApplication.getContext(), OutletTaskActivity.class);
            intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", params[0]);
            // Mode 3 is chosen when the task is executed or confirmed, otherwise 1. For example
            // Executed=2, Confirmed=0 gives true and mode 3, and Executed=1, Confirmed=2 gives
            // mode 1. The 2 and 1 match TaskCompletionModelBridge's EXECUTED and CONFIRMED values.
            intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", isTaskExecuted ? 3 : 1);
            // Set to true on every intent built here, whatever the mode.
            intent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
            return intent;
        }

        return super.getCustomIntent(id, params);
    }

    /**
     * The base class handles the request first. After that at most one branch below fills in the
     * answer, chosen by exact request id. Ids that match no branch are left to the base class
     * alone.
     */
    @Override
    protected void handleRequest(ModuleRequest request)
    {
        super.handleRequest(request);

        // If TelemetryFile.getNext throws IOException, the exception is only printed and the
        // request is returned without DIR_PATH and NAME, so callers must handle missing keys.
        if ("TelemetryFile.getNext".equals(request.getRequestId())) {
            try
            {
                File file = TelemetryFile.getNext(CoreApplication.getContext());
                request.put("DIR_PATH", file.getParent());
                request.put("NAME", file.getName());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else if ("Logger.SESSION_ID".equals(request.getRequestId())) {
            // Reads "sessionId" from the default shared preferences and answers with an empty
            // string when none has been stored.
            request.put("SESSION_ID",
                        PreferenceManager.getDefaultSharedPreferences(CoreApplication.getContext())
                            .getString("sessionId", ""));
        }
        else if ("Filter.UplFilterName".equals(request.getRequestId())) {
            request.put("Name", CoreApplication.getContext().getString(R.string.label_upl_menu_button));
        }
        else if ("DbDistribution.getNotIsContractList".equals(request.getRequestId())) {
            String UPLFilter = request.getString("UPLFilter");
            request.put("NotIsContractList", DbDistribution.getNotIsContractList(UPLFilter));
        }
        else if ("SalesWorks.Supervisor.hasUnfinishedSession".equals(request.getRequestId())) {
            // Answers with the unfinished-session flag from DbUnfinishedData.
            request.put("hasSession", DbUnfinishedData.hasUnfinishedSession());
        }
        else if ("SalesWorks.Supervisor.Session".equals(request.getRequestId())) {
            // Unlike the other branches, this one also calls stopBroadcast on the request after
            // setting the current session id.
            request.put("session", DbSession.getCurrentSessionId());
            request.stopBroadcast();
        }
        else if ("SalesWorks.Mobile.Constants.QUESTIONNAIRE".equals(request.getRequestId())) {
            // Answers with the activity id string used for the questionnaire.
            request.put("response", "act_Questionnaire");
        }
        else if("SalesWorks.Supervisor.Constants.DbEventCategoryType.ITEM_TYPE_OUTLETS_ID".equals(request.getRequestId()))
        {
            // Answers with the constant 0 for the outlets item type id.
            request.put("response", 0);
        }
        else if("SalesWorks.QuestionnaireFragment.BUNDLE_KEY_VISIT_ID".equals(request.getRequestId()))
            request.put("response", DbBizVisit.getEditVisitId());
    }

    /**
     * Builds an intent for SettingsSwitchActivity that carries the fragment's canonical class name
     * under SETTINGS_FRAGMENT_KEY. The bound limits callers to ToolbarFragment subclasses.
     * Anonymous or local classes have no canonical name and would put null.
     */
    private <T extends ToolbarFragment> Intent settingsIntent(Class<T> runFragmentClass)
    {
        final Intent intent = new Intent(CoreApplication.getContext(), SettingsSwitchActivity.class);
        intent.putExtra("SETTINGS_FRAGMENT_KEY", runFragmentClass.getCanonicalName());
        return intent;
    }

    /**
     * The first four names get a bridge unconditionally. The three BlueBook names need the
     * B_MARS_MODE preference, and two of them also need session or visit state. Any other case
     * goes to the base class.
     */
    @Override
    public DataBridge createDataBridge(String bridgeName, DataBridgeConfig config)
    {
        if (bridgeName.equals("eTransactions"))
            return new ETransactionDataBridge();
        if (bridgeName.equals("TaskCompletionModel"))
            return new TaskCompletionModelBridge();
        if (bridgeName.equals("TerritoryMapFilterIntent"))
            return new TerritoryIntentDataBridge();
        if (bridgeName.equals("Merchandising"))
            return new MerchendisingDataBridge();
        // With B_MARS_MODE off, "BlueBook" matches none of the later checks and ends at the base
        // class.
        if (bridgeName.equals("BlueBook") && Preferences.getObj().B_MARS_MODE.get().booleanValue())
            return new BlueBookDataBridge();

        if (bridgeName.equals("BlueBookSvm") && Preferences.getObj().B_MARS_MODE.get().booleanValue())
        {
            // With the mode on but the current session's outlet id equal to 0, no BlueBook bridge
            // is made. The else-if is skipped, so the call falls through to the base class.
            if (DbSession.getOutletIdForCurrentSession() != 0L)
                return new BlueBookDataBridge();
        }
        else if (bridgeName.equals("BlueBookQuestionnaire") && Preferences.getObj().B_MARS_MODE.get().booleanValue())
        {
            // Either an unfinished visit or a non-empty current session id is enough: no visit
            // with session "S1" returns a bridge, and no visit with an empty or null session falls
            // through to the base class.
            String currentSessionId = DbSession.getCurrentSessionId();
            if (DbUnfinishedData.hasUnfinishedVisit() || !TextUtils.isEmpty(currentSessionId))
                return new BlueBookDataBridge();
        }

        return super.createDataBridge(bridgeName, config);
    }

    /**
     * Static hooks on the ModuleManager.AddDB channels; init is called once from bootstrap.
     */
    public static class DbManagerHandler
    {
        static void init()
        {
            // Each database announced before registration is handed to DbImageLoader.extract.
            ModuleManager.AddDB.DbPreRegistration.subscribe(dbInfo -> DbImageLoader.extract(dbInfo));
            ModuleManager.AddDB.SecureConfig.subscribe(secureConfigDTO -> {
                // Runs only when the secure password level is not PASSWORD_OFF and the settings
                // database lists at most one database. For example, a single database with a
                // password level set triggers a password change on the login screen, while a
                // second added database does not.
                if (secureConfigDTO.getSecurePassword() != SecureLevelPassword.PASSWORD_OFF.getLevel() && SettingsDb.getDbList().getCount() <= 1) {
                    DbDatabaseList.setToChangePassword();

                    // If a "LoginStartAndCloseAllOther" config is registered, its runner intent is
                    // started. LoginActivity.startAndCloseAllOther is then called either way.
                    ModuleRunnerConfig config = ModuleManager.getInstance().getSpecificConfig("LoginStartAndCloseAllOther");
                    if (config != null) {
                        CoreApplication.getContext().startActivity(config.getRunnerIntent());
                    }
                    LoginActivity.startAndCloseAllOther();
                }
            });
            // The logger's level is cleaned on each database registration.
            ModuleManager.AddDB.DbRegistration.subscribe(dbInfo -> Logger.cleanLogLevel());
        }
    }

    /**
     * Handles the synchronization lifecycle events: server time, sync task creation and the two
     * finish notifications.
     */
    public static class SynchronizationEventHandler extends ModuleEventHandler
    {
        public SynchronizationEventHandler(String eventNamespace)
        {
            super(eventNamespace);
        }

        @Override
        protected void handleEvent(ModuleEvent event)
        {
            // Ids are compared by building new Event objects, so matching relies on Event's
            // equals.
            if (event.getEventId().equals(new Event("Synchronization.ServerTime")))
            {
                long currentTime = event.getLong("CURRENT_TIME");

                // The keeper type is reset to the default first, and the cast below relies on that
                // default producing a TimeKeeper. The clock is then corrected to the server's
                // CURRENT_TIME.
                TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.DEFAULT_TIME_KEEPER, null);
                TimeKeeper timeKeeper = (TimeKeeper)TimeKeeperConfig.getInstance().getSneak();
                timeKeeper.setCorrectTime(currentTime);
            }
            else if (event.getEventId().equals(new Event("Synchronization.CreateSyncTask")))
            {
                // Orders are split before the sync task is built, so the split result is what gets
                // synced.
                DbOrderingSplitter.splitBeforeSync();
            }
            else if (event.getEventId().equals(new Event("Synchronization.Finish.RefreshInformation")))
            {
                Intent intent = new Intent();
                intent.setAction(InformationNotifications.INF_SERVICE_BCAST_FILTER);
                // setPackage limits delivery of this implicit broadcast to receivers in this app.
                intent.setPackage(CoreApplication.getContext().getPackageName());
                CoreApplication.getContext().sendBroadcast(intent);
            }
            else if (event.getEventId().equals(new Event("Synchronization.Finish.NotifyTasks")))
            {
                // After sync, task notifications and personal task notifications are both
                // refreshed.
                TasksNotifications.showNotificationMessage(CoreApplication.getContext());
                PersonalTaskNotifications.refreshNotification();
            }
        }
    }
    
    /**
     * Reports screen starts to the tracker and to Firebase analytics, using the activity TAG as
     * both screen name and class.
     */
    public static class ActivityTrack extends ModuleEventHandler
    {   
        public ActivityTrack()
        {
            super("Activity");
        }

        @Override
        protected void handleEvent(ModuleEvent event)
        {
            // Start events without a TAG property are ignored.
            if (event.getEventId().equals(new Event("Activity.Track.Start")) && event.hasProperty("TAG"))
            {
                String activityTag = event.getString("TAG");
                SalesWorksTracker.getInstance().activityStart(activityTag);
                FirebaseHelper.logEventScreenView(CoreApplication.getContext(), activityTag, activityTag);
            } 
        }        
    } 
    
    /**
     * Static hooks on the gamification channels, wired once from bootstrap. Both handlers do
     * nothing while gamification is disabled.
     */
    public static class GamificationEventHandler
    {
        static void init()
        {
            ModuleManager.Gamification.Check.subscribe(activity -> {
                if (GamificationChecker.isGamificationEnabled())
                {
                    GamificationChecker.startGamification(activity);
                }
            });

            // The shared GamificationVisiter is cleaned first so values from the previous activity
            // do not carry over. Each non-null field of the dto is then copied, and the location
            // is saved last.
            ModuleManager.Gamification.ChangeActivity.subscribe(dto -> {
                if (GamificationChecker.isGamificationEnabled())
                {
                    GamificationVisiter instance = GamificationVisiter.getInstance();
                    instance.clean();

                    if (dto.getActivityId() != null)
                    {
                        instance.saveCurrentActivity(dto.getActivityId());
                    }

                    if (dto.getNotificationFilter() != null)
                    {
                        instance.setFilterActivity(dto.getNotificationFilter());
                    }

                    if (dto.getNotificationMode() != null)
                    {
                        instance.setNotificationMode(dto.getNotificationMode());
                    }

                    if (dto.getAttributes() != null)
                    {
                        for (Map.Entry<String, String> e : dto.getAttributes().entrySet())
                        {
                            instance.putAttribute(e.getKey(), e.getValue());
                        }
                    }
                    instance.saveLocation();
                }
            });
        }
    }

    /**
     * Shows a progress dialog around printing a document. One instance serves every
     * Print.PrintDocument event, so mActivity and mProgressDialog are overwritten per event. A
     * null mProgressDialog means no dialog is shown.
     */
    public static class PrintEventHandler extends ModuleEventHandler
    {
        /**
         * Held weakly so the handler does not keep the activity alive after it finishes.
         */
        private WeakReference<FragmentActivity> mActivity;
        private TimeCounterProgressDialogFragmentExt mProgressDialog;

        public PrintEventHandler()
        {
            super("Print");
        }

        @Override
        protected void handleEvent(ModuleEvent event)
        {

            if (event.getEventId().equals(new Event("Print.PrintDocument")))
            {
                Document document = (Document) event.getObject("document");
                // The "context" property must be a WeakReference to a FragmentActivity. Any other
                // type fails this cast with ClassCastException.
                mActivity = (WeakReference<FragmentActivity>) event.getObject("context");

                // The dialog is requested before printing starts so it covers the whole print.
                showProgressDialog();

                try
                {
                    // A print-form exception is only printed, and the flow still goes on to
                    // performPrint below.
                    Printer.print(document, null);
                }
                catch (PrintFormMessageExceptions printFormMessageExceptions)
                {
                    printFormMessageExceptions.printStackTrace();
                }

                // The finish listener is set before performPrint so that the end of the print
                // hides the dialog. The started listener is a no-op.
                PrinterManager.getInstance().setOnPrintFinishListener(isFinished -> hideProgressDialog());

                PrinterManager.getInstance().setOnPrintStartedListener(isStarted -> {});

                PrinterManager.getInstance().performPrint();
            }

        }

        /**
         * Does nothing if a dialog is already shown or the activity has been collected. The dialog
         * is created on the UI thread, so mProgressDialog is set only when that runnable runs.
         */
        private void showProgressDialog()
        {
            if (mProgressDialog != null) return;
            final FragmentActivity activity = mActivity.get();
            if (activity != null) {
                activity.runOnUiThread(() -> mProgressDialog = (TimeCounterProgressDialogFragmentExt) TimeCounterProgressDialogFragmentExt.execute(activity));
            }
        }

        /**
         * The cancel runs on the UI thread. If the activity has been collected, nothing is posted
         * and mProgressDialog keeps its value.
         */
        private void hideProgressDialog()
        {
            FragmentActivity activity = mActivity.get();
            if (activity != null)
            {
                activity.runOnUiThread(() -> {
                    if (mProgressDialog != null) {
                        mProgressDialog.cancel();
                        mProgressDialog = null;
                    }
                });
            }
        }
    }

    /**
     * Handles events in the "SalesWorks" namespace for information, working sets, distribution,
     * image recognition and questionnaire results.
     */
    public static class SalesWorksMobileEvent extends ModuleEventHandler
    {
        public SalesWorksMobileEvent()
        {
            super("SalesWorks");
        }

        @Override
        protected void handleEvent(ModuleEvent event)
        {
            /**
             * mark all infos as viewed
             */
            if(event.getEventId().equals(new Event("SalesWorks.Mobile.MarkInformationViewed")))
            {
                // After all information items are marked viewed, receivers on
                // INF_SERVICE_BCAST_FILTER in this app are notified.
                DbInformation.setViewedInformation();
                Intent intent = new Intent(InformationNotifications.INF_SERVICE_BCAST_FILTER);
                intent.setPackage(CoreApplication.getContext().getPackageName());
                CoreApplication.getContext().sendBroadcast(intent);
            }
            /**
             * Delete current working set
             */
            else if(event.getEventId().equals(new Event("SalesWorks.Mobile.DbRequestDeleteOutlet.deleteWorkingSet")))
            {
                // When a delete request is current, the local working set is deleted first. The
                // branch below still runs, so with OLCard_Id present both a local and a single
                // deletion happen.
                if (DbRequestDeleteOutlet.isCurrentDeleteRequest())
                    DbQResponses.localDeleteWorkingSet();
                if(event.containsKey("OLCard_Id"))
                    DbQResponses.localDeleteSingleWorkingSet(event.getLong("OLCard_Id"));
                else
                    DbQResponses.deleteWorkingSet();
            }
            /**
             * Distribution called from context menu
             */
            else if(event.getEventId().equals(new Event("SalesWorks.Mobile.Visit.Distribution")))
            {
                Intent intent = BizActivity.getStartIntent(CoreApplication.getContext(),
                        DistributionFragment.class, "act_Distribution");
                intent.putExtra("KEY_ACTIVITY_ID", "act_Distribution");
                intent.putExtra("BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU", true);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CoreApplication.getContext().startActivity(intent);
            }
            /**
             * Upload IR data
             */
            else if (event.getEventId().equals(new Event("SalesWorks.ImageRecognitionSessionsService.UploadIRData")))
            {
                // Each image recognition event creates a new ImageRecognitionHelper, so no helper
                // state is shared between events.
                new ImageRecognitionHelper().uploadICData();
            }
            /**
             * Update IR data process status
             */
            else if (event.getEventId().equals(new Event("SalesWorks.ImageRecognitionSessionsService.UpdateProcessStatus")))
            {
                new ImageRecognitionHelper().updateProcessStatus();
            }
            /**
             * Deactivate scenes
             */
            else if (event.getEventId().equals(new Event("SalesWorks.ImageRecognitionSessionsService.DeactivateScenes")))
            {
                new ImageRecognitionHelper().deactivateScenes();
            }
            /**
             * Upload visible sections info
             */
            else if (event.getEventId().equals(new Event("SalesWorks.ImageRecognitionSessionsService.UploadVisibleSections")))
            {
                new ImageRecognitionHelper().uploadVisibleSections();
            }
            else if (event.getEventId().equals(new Event("SalesWorks.IrResponsesProcessor.IrResults"))) {
                // The "olCardId" property selects which card's table responses are processed.
                TableResponsesProductsProcessor.processTableResponsesThread(event.getLong("olCardId"));
            }
        }
    }


    /**
     * Tracker setup after login, and the app lock when the login screen is requested.
     */
    private static class LoginHandler extends ModuleEventHandler
    {
        public LoginHandler()
        {
            super("Login");
        }

        @Override
        protected void handleEvent(ModuleEvent event)
        {
            if(event.getEventId().equals(new Event("Login.AfterLogin"))) {
                // The tracker is set up for the current mobile module mode, then sensitive-data
                // sending is initialized and user data is sent, in that chained order.
                MobileModuleMode mobileModuleMode = Preferences.getObj().getMMMode();
                SalesWorksTracker.getInstance(CoreApplication.getContext())
                        .initialize(mobileModuleMode)
                        .initSendSensitiveData()
                        .sendUserData();
            }
            else if(event.getEventId().equals(new Event(SHOW_LOGIN_EVENT)))
                (new LockApplication(CoreApplication.currentActivity())).lock();
        }
    }

    /**
     * Static hook on the usual-sync-finished channel, wired once from bootstrap.
     */
    public static class EndSyncMobileEvent
    {
        static void init()
        {
            // Each step gets the synced database's path and name. The password reset check runs
            // first, then secure options, GSM content use, log level and user info are updated in
            // turn.
            ModuleManager.Synchronization.UsualSyncFinished.subscribe(finishDTO -> {
                DbDatabaseList.checkPasswordReset(finishDTO.getDbPath(), finishDTO.getDbName());
                DbDatabaseList.updateSecureOptions(finishDTO.getDbPath(),  finishDTO.getDbName());
                DbDatabaseList.updateUseGSMForContent(finishDTO.getDbPath(),  finishDTO.getDbName());
                DbDatabaseList.updateLogLvl(finishDTO.getDbPath(), finishDTO.getDbName());
                DbDatabaseList.updateUserInfo(finishDTO.getDbPath(), finishDTO.getDbName());
            });
        }
    }

    /**
     * Runner for the home and debug entries. It starts background services before running, then
     * opens the start screen that matches the mobile module mode.
     */
    public static class HomeRunConfig extends ModuleRunnerConfig
    {
        public HomeRunConfig(String id)
        {
            super(id);
        }

        @Override
        public void onBeforeRun()
        {
            super.onBeforeRun();
            // ContextCompat starts it as a foreground service on newer Android versions, where the
            // service must then call startForeground in time. On older versions it falls back to a
            // plain start.
            ContextCompat.startForegroundService(CoreApplication.getApplication(),
                    new Intent(CoreApplication.getApplication(), TelemetryAmazonService.class));

            MobileModuleMode mmModeId = Preferences.getObj().getMMMode();
            // The mode's ordinal is passed, so the value depends on the declaration order of
            // MobileModuleMode.
            CoreApplication.getApplication().startServices(mmModeId.ordinal(), false);
        }

        @Override
        public boolean runningCondition()
        {
            return super.runningCondition();
        }

        /**
         * SalesWorks mode opens MainBoardActivity. Supervisor mode opens MainBoardActivity when
         * I_SUPERVISOR_MODE is 1 and SupervisorActivity otherwise, and also shows the repair and
         * relocation request notifications. Any other mode returns null.
         */
        @Override
        protected Intent prepareIntent()
        {
            Intent intent = null;

            if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
                intent = new Intent(CoreApplication.getContext(), MainBoardActivity.class);
            else if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor)
            {
                Class localActivity;
                if (Preferences.getObj().I_SUPERVISOR_MODE.get().intValue() == 1)
                    localActivity = MainBoardActivity.class;
                else
                    localActivity = SupervisorActivity.class;


                intent = new Intent(CoreApplication.getContext(), localActivity);
                RequestUtils.showRepairRequestNotification();
                RequestUtils.showRelocationRequestNotification();
            }

            return intent;
        }
    }

    /**
     * Maps two transaction names to their eTransactions ids. Unknown names return defValue
     * directly, without asking the base class.
     */
    public static class ETransactionDataBridge extends DataBridge {

        public ETransactionDataBridge() {
            super("eTransactions");
        }

        @Override
        public int getInt(String valueName, int defValue) {
            if (valueName.equals("eTransactions.eVisit"))
                return  eTransactions.eVisit.getId();
            else if (valueName.equals("eTransactions.eMerchandising"))
                return  eTransactions.eMerchandising.getId();

            return defValue;
        }
    }

    /**
     * Maps completion state names to stored ints: CONFIRMED and NOT_EXECUTED both give 1, and
     * NOT_CONFIRMED and EXECUTED both give 2, so the meaning depends on which column is read.
     * getCustomIntent checks Executed == 2 and Confirmed == 1 against the same values. Other names
     * go to the base class.
     */
    public static class TaskCompletionModelBridge extends DataBridge {

        public TaskCompletionModelBridge() {
            super("TaskCompletionModel");
        }

        @Override
        public int getInt(String valueName, int defValue) {
            if (valueName.equals("UNKNOWN"))
                return 0;
            else if (valueName.equals("CONFIRMED"))
                return 1;
            else if (valueName.equals("NOT_CONFIRMED"))
                return 2;
            else if (valueName.equals("EXECUTED"))
                return 2;
            else if (valueName.equals("NOT_EXECUTED"))
                return 1;

            return super.getInt (valueName, defValue);

        }
    }


    /**
     * Resolves two merchandising labels from this module's string resources. Any other name goes
     * to the base class.
     */
    public static class MerchendisingDataBridge extends DataBridge {

        public MerchendisingDataBridge() {
            super("Merchandising");
        }

        @Override
        public String getString(String valueName, String defValue) {
            if (valueName.equals("label_merchandising_facing_place"))
                return CoreApplication.getContext().getString(R.string.label_merchandising_facing_place);
            else if (valueName.equals("label_merchandising_standard"))
                return CoreApplication.getContext().getString(R.string.label_merchandising_standard);

            return super.getString (valueName, defValue);

        }
    }

}
