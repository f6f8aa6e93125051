/*
 * Shows one task template's details, either as a general view (outlet id -1) or for one outlet,
 * and lets the user mark execution, confirm, comment, attach photos, edit or delete it. The
 * factory methods store arguments, onCreate turns arguments, host intent extras and saved state
 * into mode flags, and onResume calls initData, which loads the template and completion models
 * from DbTaskDetail, narrows edit rights with forceViewMode and fills the layout through the init
 * methods. User actions arrive through onClick, the action popup, three dialogs, a switch and two
 * spinners, write to DbTaskDetail, and then call refreshTasksList so a listener can reload a task
 * list. Most handlers read and change the two shared models, so they need initData to have loaded
 * them first. A broadcast receiver registered in onResume and removed in onPause redraws the
 * attachment indicator.
 */
package com.solroren.sw.general.outlets_task.details;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingOutletModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingUserTypeModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.OutletInfoModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskTemplateModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.main_board.EMainBoard;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.outlet_editor.route.SpinnerAdapter;
import com.solroren.sw.SWE.utils.ShowMenuItems;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.general.outlets.OutletInfoActivity;
import com.solroren.sw.general.outlets_task.details.adapters.TaskActionAdapter;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.ETaskStatus;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.journal.TasksJournalActivity;
import com.solroren.sw.general.outlets_task.journal.TasksJournalFragment;
import com.solroren.sw.general.outlets_task.tasks_list.OutletTaskDetailsActivity;
import com.solroren.sw.general.outlets_task.tasks_list.TaskDetailsActivity;
import com.solroren.sw.general.outlets_task.tasks_list.TasksDictionaryFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.camera.FragmentOpenCameraHelper;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.services.FileContentBroadCastReceiver;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.List;

/**
 * Serves as its own listener for the action popup, the confirmation, delete and execution dialogs
 * and the incomplete-reason spinner, so every one of those callbacks runs against this fragment's
 * shared models and flags.
 */
public class TaskDetailsFragment extends ToolbarFragment implements View.OnClickListener, TaskActionPopup.OnTaskActionSelected, TaskConfirmationDialog.DialogTaskConfirmationListener, TaskDeleteDialog.DialogTaskDeleteListener, TaskExecutionDialog.DialogTaskExecutionListener, AdapterView.OnItemSelectedListener {

    /**
     * Request code for ContentActivity; onActivityResult acts on it whatever the result code,
     * saving the content working set and recomputing the task status.
     */
    private static final int ACTIVITY_CODE_CONTENT = 2;
    /**
     * Request code for the task editor; its result only triggers a task list refresh, because the
     * next onResume reloads the details anyway.
     */
    public static final int ACTIVITY_CODE_EDIT_TASK = 1;

    /** Request code of the task editor started from reports. */
    public static int getActivityCodeEditTask() {
        // Lets callers outside this class start the editor with the same request code that
        // onActivityResult handles.
        return ACTIVITY_CODE_EDIT_TASK;
    }

    /**
     * Prefix for the Bundle keys and dialog tags below, and the log tag.
     */
    private static final String TAG = TaskDetailsFragment.class.getSimpleName();

    //region extras
    private static final String BUNDLE_TASK_TEMPLATE = TAG + ".BUNDLE_TASK_TEMPLATE";
    /**
     * The template, outlet, view-mode and edit keys serve both as fragment arguments and as
     * saved-state keys, so onCreate reads the same keys from either source.
     */
    private static final String BUNDLE_OUTLET = TAG + ".BUNDLE_OUTLET";
    private static final String BUNDLE_VIEW_MODE = TAG + ".BUNDLE_VIEW_MODE";
    private static final String BUNDLE_EDIT_ENABLED = TAG + ".BUNDLE_EDIT_ENABLED";
    private static final String BUNDLE_END_DATE_EDIT_ENABLED = TAG + ".BUNDLE_END_DATE_EDIT_ENABLED";
    private static final String BUNDLE_TASK_COMPLETION_ID = TAG + ".BUNDLE_TASK_COMPLETION_ID";
    private static final String BUNDLE_IS_SALESWORKS_MODE = TAG + ".BUNDLE_IS_SALESWORKS_MODE";

    /**
     * Keys from here on are written only by onSaveInstanceState and read back in onCreate after
     * recreation.
     */
    private static final String BUNDLE_IS_EVENT_EXECUTING = TAG + ".BUNDLE_IS_EVENT_EXECUTING";
    private static final String BUNDLE_IS_CONTENT_RECEIVER_REGISTERED = "BUNDLE_IS_CONTENT_RECEIVER_REGISTERED";
    private static final String BUNDLE_PREVIOUS_ORIENTATION = TAG + ".BUNDLE_PREVIOUS_ORIENTATION";
    private static final String BUNDLE_IS_TASK_EDITING_IN_EVENT = TAG + ".BUNDLE_IS_TASK_EDITING_IN_EVENT";

    /**
     * True when the host intent carries template mode 3; any other value, or a missing extra (read
     * as -1), leaves it false.
     */
    private boolean isStartedFromReport;

    /**
     * One more row than can be shown is queried: with a limit of 4 and at most 3 rows drawn, a
     * fourth result means more exist and a "show all" row is added instead of it.
     */
    private static final int LIMIT_FOR_QUERY = 4;
    private static final int LIMIT_MAX_SHOW = LIMIT_FOR_QUERY - 1;
    /**
     * Loaded in initData; most handlers dereference it without a null check, so they rely on
     * initData having run with a non-empty template id.
     */
    private TaskTemplateModel mTaskTemplateModel;
    /**
     * Completion record of this template for mOutletId; handlers change its fields in memory and
     * then pass it to DbTaskDetail to persist them.
     */
    private TaskCompletionModel mTaskCompletionModel;
    private TaskActionPopup mActionPopup;

    /**
     * Empty or null means nothing is selected, in which case initData shows the empty view and
     * loads no models.
     */
    private String mTaskTemplateId;
    /**
     * -1 selects the general template view (initTaskGeneralInfo); any other value selects the
     * per-outlet view (initTaskInOutlet).
     */
    private long mOutletId;
    private boolean mViewMode;
    /**
     * Starts from arguments or saved state, and forceViewMode clears it for expired templates.
     */
    private boolean mEditEnabled;
    private boolean mEndDateEditEnabled;
    /**
     * True in portrait or on devices without the 600dp configuration, i.e. whenever the detail
     * pane is shown on its own; refreshTasksList and onDeleteTask branch on it.
     */
    private boolean isPortraitOrientation;
    /**
     * True when the host intent names the journal fragment list tag; it is passed to most
     * DbTaskDetail writes and widens several permission checks.
     */
    private boolean isJournal;
    private int mCurrentOrientation;
    /**
     * Orientation at the last save; comparing it with mCurrentOrientation tells onCreate whether
     * the fragment is being recreated after a rotation.
     */
    private int mPreviousOrientation;
    /**
     * Read from preferences on every onCreate and used by onNavigationBackClick.
     */
    private boolean mIsSalesWorks;
    /**
     * Same comparison as mIsSalesWorks but restored from saved state after recreation; it switches
     * the layout between the SalesWorks form and the supervisor one.
     */
    private boolean mIsSalesWorksMode;
    /**
     * Computed once on first creation from DbTask and saved across recreation; when true, content
     * working sets are not saved through the journal path.
     */
    boolean mIsTaskCurrentlyEditingInEvent;

    /**
     * Dialog fields are looked up again by tag in the show methods and in restoreDialogListeners,
     * because the child fragment manager can recreate dialogs without these fields.
     */
    private TaskConfirmationDialog mTaskConfirmationDialog;
    private TaskDeleteDialog mTaskDeleteDialog;
    private TaskExecutionDialog mTaskExecutionDialog;
    /**
     * Tags used with the child fragment manager to find an already shown dialog instead of adding
     * a second one.
     */
    private static final String DIALOG_FRAGMENT_TASK_CONFIRMATION = TAG + ".DIALOG_FRAGMENT_TASK_CONFIRMATION";
    private static final String DIALOG_FRAGMENT_TASK_DELETE = TAG + ".DIALOG_FRAGMENT_TASK_DELETE";
    private static final String DIALOG_FRAGMENT_TASK_EXECUTION = TAG + ".DIALOG_FRAGMENT_TASK_EXECUTION";
    //endregion

    private ContentFragment.ContentFileSaveHelper mFileSaveHelper;

    /**
     * Whether an unfinished session existed when the fragment was first created; it hides executor
     * and confirmator sections and takes part in the delete rules.
     */
    private boolean isEventExecuting;
    private TaskDetailsChangedListener mDetailsChangedListener;
    /**
     * Created with a back reference to this fragment and registered only between onResume and
     * onPause.
     */
    private ContentBroadCastReceiver mBroadcastReceiver = new ContentBroadCastReceiver(this);
    /**
     * Guards unregisterReceiver in onPause, which must only run after a matching register in
     * onResume.
     */
    private boolean mIsContentReceiverRegistered = false;
    /**
     * True only when hosted by MainBoardActivity, not a landscape tablet, and not just rotated; it
     * selects toolbar mode 2 and turns off the drawer indicator.
     */
    private boolean mIsShowToolbarOnDictionaries;

    /**
     * mExecutionSpinner is found only when onCreateView inflates the layout, so code using it
     * checks for null; mIncompleteReasonSpinner is set only when the reason list is not empty.
     */
    private StyledSpinner mIncompleteReasonSpinner, mExecutionSpinner;

    /**
     * Creates new instance of TaskDetailsFragment class
     */
    public static TaskDetailsFragment getInstance(String taskTemplateId, long outletId) {
        // Shortcut for a non-view-mode, editable instance that also opens a visit timing activity
        // when timing is enabled.
        return getInstance(taskTemplateId, outletId, false, false);
    }

    public static TaskDetailsFragment getInstance(String taskTemplateId, long outletId, boolean viewMode, boolean simplePlace) {
        // Derives the edit flag as the opposite of view mode, e.g. viewMode true gives editEnabled
        // false.
        return getInstance(taskTemplateId, outletId, viewMode, !viewMode, simplePlace);
    }

    public static TaskDetailsFragment getInstance(String taskTemplateId, long outletId, boolean viewMode, boolean editEnabled, boolean simplePlace) {
        // Uses a fresh Bundle so the caller needs no extras of its own.
        return getInstance(taskTemplateId, outletId, viewMode, editEnabled, new Bundle(), simplePlace);
    }

    /**
     * Final factory that all the shorter overloads reach.
     */
    public static TaskDetailsFragment getInstance(String taskTemplateId, long outletId, boolean viewMode, boolean editEnabled, Bundle extras, boolean simplePlace) {
        TaskDetailsFragment taskDetailsFragment = new TaskDetailsFragment();
        // The mode keys are written into the caller's Bundle, so extras the caller already put
        // there travel with the arguments; keys with the same names are overwritten.
        extras.putBoolean(BUNDLE_VIEW_MODE, viewMode);
        extras.putString(BUNDLE_TASK_TEMPLATE, taskTemplateId);
        extras.putLong(BUNDLE_OUTLET, outletId);
        extras.putBoolean(BUNDLE_EDIT_ENABLED, editEnabled);
        taskDetailsFragment.setArguments(extras);
        // Outside simple places and with visit timing enabled, a single timing activity keyed by
        // the active visit's outlet card id and the template id is opened, but only when no
        // unfinished one already exists, so reopening the same task does not start a second one;
        // this needs an active BizModel visit.
        if (!simplePlace && TimingsController.isVisitTimingEnabled()) {
            String olCardId = String.valueOf(BizModel.getActive().getVisit().getOlCardId());
            if (!TimingsController.checkOnUnfinishedQuestionSingleActivity(olCardId, TimingsActivities.TASK_VISIT.getActivityCode(), String.valueOf(taskTemplateId))) {
                TimingsController.createSingleActivity(olCardId,
                        TimingsActivities.TASK_VISIT.getActivityCode(),
                        String.valueOf(taskTemplateId));
            }
        }
        return taskDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Both the current orientation and the mode are read before any flag that depends on them
        // is derived.
        mCurrentOrientation = getResources().getConfiguration().orientation;
        mIsSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;


        Bundle arguments = getArguments();
        // Arguments are read first; a non-null saved state replaces these values further down, so
        // state changed after creation (e.g. by reInit or forceViewMode) wins over the original
        // arguments.
        if (arguments != null && !arguments.isEmpty()) {
            mTaskTemplateId = arguments.getString(BUNDLE_TASK_TEMPLATE);
            mOutletId = arguments.getLong(BUNDLE_OUTLET);
            mViewMode = arguments.getBoolean(BUNDLE_VIEW_MODE);
            mEditEnabled = arguments.getBoolean(BUNDLE_EDIT_ENABLED);
            // End-date editing starts equal to general editing; forceViewMode later narrows each
            // of them separately.
            mEndDateEditEnabled = mEditEnabled;
        }
        // The host activity's intent, not the fragment arguments, decides journal and report
        // modes; a host without extras leaves both false.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            isJournal = "FRG_TASKS_JOURNAL_TAG".equals(extras.getString("TasksJournalActivity.EXTRAS_FRAGMENT_LIST_TAG"));
            isStartedFromReport = extras.getInt("TAG_OUTLET_TASK_TEMPLATE_MODE", -1) == 3;
        }

        // On first creation the previous orientation equals the current one, so the rotation check
        // below reads "not rotated".
        if (savedInstanceState != null) {
            mPreviousOrientation = savedInstanceState.getInt(BUNDLE_PREVIOUS_ORIENTATION);
        } else {
            mPreviousOrientation = mCurrentOrientation;
        }
        // Example: a phone in landscape still counts as single pane, because the 600dp flag is
        // false there.
        isPortraitOrientation = mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT ||
                !getResources().getBoolean(R.bool.config_has_600dp);

        // Example: on a main board phone in portrait that was not just rotated the toolbar is
        // shown on dictionaries; after a rotation from landscape the orientations differ and it is
        // not.
        mIsShowToolbarOnDictionaries = (getActivity() instanceof MainBoardActivity) &&
                !isLandscapeOnTablet() &&
                mPreviousOrientation == mCurrentOrientation;

        // Mode 1 is used inside a visit (BizActivity) unless on a landscape tablet, mode 2 for the
        // dictionary case; otherwise the base class value stays.
        if (getActivity() instanceof BizActivity && !isLandscapeOnTablet()) {
            mToolbarUseMode = 1;
        } else if (mIsShowToolbarOnDictionaries) {
            mToolbarUseMode = 2;
        }
        mShowNavigationBack = true;
        mUseNavigationDrawer = false;
        mShowCommonMenuToolbar = false;

        // Saved state replaces every flag read from arguments, including the edit flags already
        // narrowed by forceViewMode before the save.
        if (savedInstanceState != null) {
            mTaskTemplateId = savedInstanceState.getString(BUNDLE_TASK_TEMPLATE);
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET);
            mViewMode = savedInstanceState.getBoolean(BUNDLE_VIEW_MODE);
            mEditEnabled = savedInstanceState.getBoolean(BUNDLE_EDIT_ENABLED);
            mEndDateEditEnabled = savedInstanceState.getBoolean(BUNDLE_END_DATE_EDIT_ENABLED);
            isEventExecuting = savedInstanceState.getBoolean(BUNDLE_IS_EVENT_EXECUTING);
            mIsContentReceiverRegistered = savedInstanceState.getBoolean(BUNDLE_IS_CONTENT_RECEIVER_REGISTERED);
            mIsTaskCurrentlyEditingInEvent = savedInstanceState.getBoolean(BUNDLE_IS_TASK_EDITING_IN_EVENT);
            mIsSalesWorksMode = savedInstanceState.getBoolean(BUNDLE_IS_SALESWORKS_MODE);
        } else {
            // Only on first creation are mode, session and in-event editing looked up; after
            // recreation they come from saved state so they stay consistent with what was shown.
            mIsSalesWorksMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
            isEventExecuting = DbUnfinishedData.hasUnfinishedSession();

            // The editing check needs a template id; with none the flag stays false.
            if (mTaskTemplateId != null) {
                mIsTaskCurrentlyEditingInEvent = DbTask.checkTaskEditingInEvent(mTaskTemplateId);
            }
        }
        Log.d(TAG, "mOutletId " + mOutletId);
        Logger.log(Event.TaskDictionaryDetails, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskDictionaryDetails, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout savedViewState, Bundle savedInstanceState) {
        // The layout is inflated on first creation or whenever the host is one of the four task
        // activities; for other hosts being recreated nothing is added, and mExecutionSpinner
        // stays null.
        if (savedInstanceState == null || getActivity() instanceof TaskDetailsActivity ||
                getActivity() instanceof OutletTaskActivity ||
                getActivity() instanceof TasksJournalActivity ||
                getActivity() instanceof OutletTaskDetailsActivity) {
            View view = inflater.inflate(R.layout.frg_all_task_detail, savedViewState, false);
            mExecutionSpinner = view.findViewById(R.id.cont_task_execution_status_styled_spinner);
            mScrollContainer.addView(view);
        }

        // Only hosts of the dictionary case are MainBoardActivity, so this cast matches the check
        // made in onCreate.
        if(mIsShowToolbarOnDictionaries)
            ((MainBoardActivity)getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // On first creation the template model is not loaded yet (initData runs in onResume), so
        // the generic label is shown; the template name appears only when a model is already
        // present.
        mFragmentToolbar.setTitle(mIsSalesWorksMode && (mTaskTemplateModel != null)?
                mTaskTemplateModel.name : getString(R.string.label_outlet_task_view));

        // On landscape tablets the toolbar and its group are hidden, because the detail pane sits
        // beside the list there.
        mFragmentToolbar.setVisibility(isLandscapeOnTablet()? View.GONE: View.VISIBLE);
        if(isLandscapeOnTablet())
            mFragTollbarGroup.setVisibility(View.GONE);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The photo item appears only in SalesWorks mode, with editing on, a template selected and
        // the current user allowed to change execution status.
        if(mIsSalesWorksMode && mEditEnabled && mTaskTemplateId != null)
            if (allowChangeExecutionStatus()) ShowMenuItems.photoWithImage(menu, R.string.label_task_complete_photo, 1);
        // Edit and delete items are always added; setMenuVisibility then hides them according to
        // canEdit and canRemove.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, ITEM_MENU_EDIT, Menu.NONE, R.string.svm_edit_label)
                .setIcon(R.drawable._ic_ab_edit), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, ITEM_MENU_DELETE, Menu.NONE, R.string.svm_delete_label)
                .setIcon(R.drawable._ic_ab_delete), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        setMenuVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made by the editor, content screen or other
        // activities.
        initData();
        // Dialogs recreated by the system lose their listener, so it is set again here before the
        // user can press their buttons.
        restoreDialogListeners();
        // The receiver is registered only for an outlet-specific task with an id; Android 13 and
        // later need an explicit export flag, and it is registered as not exported.
        if (mOutletId != -1L && !TextUtils.isEmpty(mTaskTemplateId) && getContext() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getIntentFilter());
            }
            // Recorded so onPause unregisters only when this branch ran.
            mIsContentReceiverRegistered = true;
        }
    }

    /**
     * Menu ids chosen so they do not match the resource id of the photo item handled in the same
     * switch.
     */
    private static final int ITEM_MENU_DELETE = 13234;
    private static final int ITEM_MENU_EDIT = 13235;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Edit and delete break out and still reach the base handler; the photo item returns true
        // and stops there.
        switch (item.getItemId()) {
            case ITEM_MENU_DELETE:

                showDeleteTaskMessage();

                break;
            case ITEM_MENU_EDIT:

                showEditScreen();

                break;
            case R.id.visit_action_bar_photo_image:
                addPhotosContent();
                return true;
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Prepares the completion's content set and opens the camera; the photo comes back through
     * onActivityResult with the image request codes, which use mFileSaveHelper set here.
     */
    private void addPhotosContent() {
        // The journal save path is used only in the journal and only when the task is not being
        // edited in an event, the same rule as the content result handler.
        DbContentFiles.initSpecialContent(new TaskCompletionModelDataBridge(mTaskCompletionModel), !mIsTaskCurrentlyEditingInEvent && isJournal);
        // A completion with executed 0 is written through markExecuted with status 0 before photos
        // are attached; other states are left as they are.
        if (mTaskCompletionModel.executed == 0) {
            DbTaskDetail.markExecuted(mTaskCompletionModel, 0, isJournal);
        }
        // Files are saved under the completion's task id with no outlet id and the empty content
        // type.
        mFileSaveHelper = new ContentFragment.ContentFileSaveHelper(ContentTypes.Empty.getValue(), mTaskCompletionModel.taskId, DbContent.WITHOUT_OL_ID);
        new FragmentOpenCameraHelper(this, mFileSaveHelper, 0, ContentTypes.Empty.getValue()).startCameraWithPermission();
    }

    @Override
    protected void onNavigationBackClick() {
        // The dictionary list is found by the tasks board detail tag; any other fragment there, or
        // none, falls back to the base back handling.
        Fragment navigationFragment = getParentFragmentManager().findFragmentByTag(EMainBoard.TASKS.getDetailName());
        if (mIsSalesWorks && navigationFragment instanceof TasksDictionaryFragment) {
            // Before leaving an editable, executable template in SalesWorks mode, pending content
            // SQL is executed and the task detail edits are saved and then cancelled, in that
            // order, so the save happens first.
            if (mTaskTemplateId != null && mTaskTemplateModel != null && mEditEnabled && mTaskTemplateModel.isExecutionAbility) {
                for (String queryText : new DbContentFiles.ContentController().getSQLtoSave(null)) {
                    MainDbProvider.execSQL(queryText);
                }
                DbTaskDetail.save();
                DbTaskDetail.cancel();
            }
            ((TasksDictionaryFragment) navigationFragment).onBackPressed();
        } else
            super.onNavigationBackClick();
    }

    /**
     * Lets a host activity trigger the same back handling as the toolbar arrow.
     */
    public void onTaskDetailsNavigationBack() {
        onNavigationBackClick();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every flag that onCreate restores is written here under the same key.
        outState.putString(BUNDLE_TASK_TEMPLATE, mTaskTemplateId);
        outState.putLong(BUNDLE_OUTLET, mOutletId);
        outState.putBoolean(BUNDLE_VIEW_MODE, mViewMode);
        outState.putBoolean(BUNDLE_EDIT_ENABLED, mEditEnabled);
        outState.putBoolean(BUNDLE_END_DATE_EDIT_ENABLED, mEndDateEditEnabled);
        outState.putBoolean(BUNDLE_IS_CONTENT_RECEIVER_REGISTERED, mIsContentReceiverRegistered);
        outState.putBoolean(BUNDLE_IS_EVENT_EXECUTING, isEventExecuting);
        outState.putBoolean(BUNDLE_IS_TASK_EDITING_IN_EVENT, mIsTaskCurrentlyEditingInEvent);
        outState.putBoolean(BUNDLE_IS_SALESWORKS_MODE, mIsSalesWorksMode);
        // The assignment also stores the current orientation as the previous one, so a recreation
        // in portrait (1) after a save in landscape (2) sees different values and counts as a
        // rotation.
        outState.putInt(BUNDLE_PREVIOUS_ORIENTATION, mPreviousOrientation = mCurrentOrientation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Closes the timing activity opened by getInstance for this template on the active visit.
        if (mIsTimingEnabled) {
            String olCardId = String.valueOf(BizModel.getActive().getVisit().getOlCardId());
            TimingsController.setEndDateTimeForSingleActivity(olCardId, TimingsActivities.TASK_VISIT.getActivityCode(), String.valueOf(mTaskTemplateId));
        }
        // Unregistered only when onResume registered it, so the flag must stay in step with the
        // actual registration.
        if (mIsContentReceiverRegistered) {
            getContext().unregisterReceiver(mBroadcastReceiver);
            mIsContentReceiverRegistered = false;
        }
        // Delete and confirmation dialogs are dismissed and dropped on pause; the execution dialog
        // is left to the fragment manager.
        if (mTaskDeleteDialog != null) {
            mTaskDeleteDialog.dismiss();
            mTaskDeleteDialog = null;
        }
        if (mTaskConfirmationDialog != null) {
            mTaskConfirmationDialog.dismiss();
            mTaskConfirmationDialog = null;
        }
        // The comment field exists only in layouts that contain it, so the save runs only when it
        // is found.
        if(getView() != null && getView().findViewById(R.id.frg_task_outlet_comment) != null) {
            String executionComment = ((EditText) getView().findViewById(R.id.frg_task_outlet_comment)).getText().toString();
            // A comment typed but never committed is saved on pause, keeping the actual amount.
            if (mTaskTemplateId != null && mTaskTemplateModel != null && !executionComment.equals(mTaskCompletionModel.executionComment))
                onTaskExecuted(executionComment, currentActualAmount());
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Image requests start the photo comment screen; content and edit results refresh the
        // list; other codes go to the base class.
        switch (requestCode) {
            // A sequence of picked files passes the result extras on, while a single camera file
            // passes the save helper prepared in addPhotosContent.
            case ContentFragment.REQ_CODE_PICK_IMAGE_SEQ_FILE:
                if (resultCode == android.app.Activity.RESULT_OK)
                    ContentUtils.startPhotoTypeCommentActivityForTask(getContext(), data.getExtras(), R.string.label_task_complete_photo);
                return;
            case ContentFragment.REQ_CODE_PICK_IMAGE_FILE:
                if (resultCode == android.app.Activity.RESULT_OK)
                    ContentUtils.startPhotoTypeCommentActivityForTask(getContext(), null, R.string.label_task_complete_photo, mFileSaveHelper);
                return;
            // After the content screen returns, the working set is saved on the journal path, an
            // empty completion record is removed, the task status is recomputed and the list is
            // refreshed, whatever the result code.
            case ACTIVITY_CODE_CONTENT:
                if (!mIsTaskCurrentlyEditingInEvent && isJournal)
                    DbContentFiles.saveWorkingSet(null);
                DbTaskDetail.clearEmptyTaskCompletion(isJournal);
                DbTaskStatusChange.updateTaskStatus(mTaskTemplateId, mOutletId);
                refreshTasksList(false);
                return;
            case ACTIVITY_CODE_EDIT_TASK:
                refreshTasksList(false);
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies the action chosen in the popup, then reloads the completion from the database so the
     * screen shows what was stored, and updates the incomplete-reason spinner.
     */
    @Override
    public void onItemSelected(int action) {
        mActionPopup.dismiss();
        String message = "";
        switch (action) {
            case TaskActionAdapter.ACTION_NO_EXECUTED_KEY:
                message = getActivity().getString(R.string.label_outlet_task_not_executed);
                // Not executed sets executed to 1 and resets any confirmation before opening the
                // execution dialog on its first page.
                markExecutedState(false);
                showExecutingDialog(0);
                break;
            case TaskActionAdapter.ACTION_EXECUTED_KEY:
                message = getActivity().getString(R.string.label_outlet_task_executed);
                markExecutedState(true);
                showExecutingDialog(0);
                break;
            case TaskActionAdapter.ACTION_NO_CONFIRM_KEY:
                message = getActivity().getString(R.string.label_outlet_task_not_confirmed);
                // Both confirm choices set executed to 2 and sync status to 1 along with the
                // confirmation result, 2 for not confirmed and 1 for confirmed.
                mTaskCompletionModel.confirmed = 2;
                mTaskCompletionModel.executed = 2;
                mTaskCompletionModel.syncStatus = 1;
                DbTaskDetail.markConfirmed(mTaskCompletionModel, 2, isJournal);
                showConfirmingDialog();
                break;
            case TaskActionAdapter.ACTION_CONFIRM_KEY:
                message = getActivity().getString(R.string.label_outlet_task_confirmed);
                mTaskCompletionModel.confirmed = 1;
                mTaskCompletionModel.executed = 2;
                mTaskCompletionModel.syncStatus = 1;
                DbTaskDetail.markConfirmed(mTaskCompletionModel, 1, isJournal);
                showConfirmingDialog();
                break;
        }
        // The in-memory model is replaced by a fresh read, so any field changed above but not
        // written by DbTaskDetail is dropped.
        mTaskCompletionModel = DbTaskDetail.getTaskCompletionModel(mTaskTemplateId, mOutletId);
        DbTaskStatusChange.updateTaskStatus(mTaskTemplateId, mOutletId);
        // With the completion list preference the reason spinner is shown for execution status 4;
        // without it for anything not executed. Example: choosing executed gives executed 2, so
        // the spinner is disabled and the reason is reset to 0.
        boolean showIncompleteReasonSpinner = Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get() ?
                mTaskCompletionModel.executionStatus == 4 :
                (mTaskCompletionModel.executed != 2);
        updateIncompleteReasonSpinner(showIncompleteReasonSpinner, !showIncompleteReasonSpinner);
        Toast.makeText(SalesWorksApplication.getContext(), message, Toast.LENGTH_SHORT)
                .show();
        // The action icon exists only outside SalesWorks mode, so it is redrawn only there.
        if(!mIsSalesWorksMode) initActionView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_content_button:
                openContentDetails();
                break;
            case R.id.frg_task_action_view:
                // The popup is built once and later refreshed with the current models, since
                // initData may have replaced them.
                if (mActionPopup == null) {
                    mActionPopup = new TaskActionPopup(this, mTaskTemplateModel, mTaskCompletionModel);
                    mActionPopup.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.c__dialog_full));
                } else {
                    mActionPopup.refresh(mTaskTemplateModel, mTaskCompletionModel);
                }
                mActionPopup.showAsDropDown(v);
                break;
            case R.id.frg_task_creator_show_more:
                toggleMoreInfo(R.id.frg_task_creator_show_more);
                break;
            case R.id.frg_task_executor_show_more:
                toggleMoreInfo(R.id.frg_task_executor_show_more);
                break;
            case R.id.frg_task_confirmator_show_more:
                toggleMoreInfo(R.id.frg_task_confirmator_show_more);
                break;
            case R.id.frg_task_executor_comment_edit:
                showExecutingDialog(0);
                break;
            case R.id.frg_task_confirmator_comment_edit:
                showConfirmingDialog();
                break;
            // Page 1 of the execution dialog is the actual amount; page 0 is the comment.
            case R.id.frg_task_actual_amount_edit:
                showExecutingDialog(1);
                break;
            case R.id.frg_task_comment_indicator:
                // The confirmation dialog opens only when the task is executed, has a confirmation
                // result and a non-empty confirmation comment; in every other case the execution
                // comment dialog opens.
                if ((mTaskCompletionModel != null) && (mTaskCompletionModel.executed == 2)
                        && (mTaskCompletionModel.confirmed != 0)
                        && (!TextUtils.isEmpty(mTaskCompletionModel.confirmationComment))) {
                    showConfirmingDialog();
                } else {
                    showExecutingDialog(0);
                }
                break;
            case R.id.frg_task_edit_button:
                showEditScreen();
                break;
            case R.id.rg_task_outlet_info_button:
                // Opens the outlet card for mOutletId.
                Intent detailsIntent = new Intent(getToolbarActivity(), OutletInfoActivity.class);
                detailsIntent.putExtra("EXTRA_OUTLET_ID", mOutletId);
                getToolbarActivity().startActivity(detailsIntent);
                break;
            case R.id.frg_task_delete_button:
                showDeleteTaskMessage();
                break;
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_task_view;
    }

    /**
     * Sets a new TaskTemplateId, OutletId and editEnable
     */
    public void reInit(String taskTemplateId, long outletId, boolean editEnabled) {
        mTaskTemplateId = taskTemplateId;
        mOutletId = outletId;
        mEditEnabled = editEnabled;
        // End-date editing is reset to the new edit flag, undoing any narrowing forceViewMode did
        // for the previous task.
        mEndDateEditEnabled = editEnabled;
        if (isVisible()) {
            initData();
        }
    }

    public void setDetailsChangedListener(TaskDetailsChangedListener listener) {
        mDetailsChangedListener = listener;
    }

    /**
     * Stores a comment and an amount string; an empty amount clears the stored amount to null,
     * otherwise the string must parse as a double.
     */
    public void onTaskExecuted(String comment, String newActualAmount) {
        mTaskCompletionModel.executionComment = comment;
        mTaskCompletionModel.actualAmount = TextUtils.isEmpty(newActualAmount) ? null : Double.valueOf(newActualAmount);
        DbTaskDetail.saveExecComment(mTaskCompletionModel, isJournal);
        // After saving, the outlet part, execution history, comment indicator and menu are redrawn
        // so they reflect the new comment and amount.
        initTaskInOutlet();
        initExecutedHistory();
        if(!mIsSalesWorksMode) initCommentIndicator();
        setMenuVisibility();
    }

    /**
     * Stores the confirmation comment and redraws only the confirmation history and, outside
     * SalesWorks, the comment indicator.
     */
    public void onTaskConfirmed(String comment) {
        mTaskCompletionModel.confirmationComment = comment;
        DbTaskDetail.saveConfirmComment(mTaskCompletionModel, isJournal);
        initConfirmedHistory();
        if(!mIsSalesWorksMode) initCommentIndicator();
    }

    /**
     * Deletes the template, clears the selection and then, depending on the host, clears the
     * journal selection, reloads the pane as empty, or closes the screen with RESULT_OK.
     */
    public void onDeleteTask(String taskTemplateId, long outletId) {
        // The second argument is true for an outlet-specific task and false for the general view.
        DbOutletTaskTemplate.delete(taskTemplateId, outletId != -1L);

        // Clearing the id makes a later initData show the empty view instead of loading the
        // deleted task.
        mTaskTemplateModel = null;
        mTaskTemplateId = null;
        // In the journal the host is cast to the selection listener and told nothing is selected;
        // in portrait the detail screen is closed too.
        if (isJournal) {
            ((TasksJournalFragment.OnTaskSelectionListener) getActivity()).onTaskSelection(null, -1L, mEditEnabled);
            refreshTasksList(true);
            if(isPortraitOrientation)
                getToolbarActivity().onBackPressed();
        } else if (!isPortraitOrientation && !(getActivity() instanceof OutletTaskDetailsActivity)) {
            initData();
            refreshTasksList(true);
        } else {
            getToolbarActivity().setResult(android.app.Activity.RESULT_OK);
            getToolbarActivity().onBackPressed();
        }
    }

    /**
     * Called when the execution or confirmation dialog closes; skipped when the fragment is not
     * visible.
     */
    public void onDismissDialog() {
        if (isVisible()) {
            refreshTasksList(false);
            initTaskInOutlet();
            setMenuVisibility();
        }
    }

    /**
     * Loads both models for the current ids and fills the layout; with no view nothing is loaded,
     * but the menu is still updated.
     */
    private void initData() {
        View view = getView();
        try {
            if (view != null) {
                View emptyView = view.findViewById(R.id.frg_task_detail_empty_view);
                // An empty id shows the empty view and leaves the previous models in place.
                if (TextUtils.isEmpty(mTaskTemplateId)) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    mTaskTemplateModel = DbTaskDetail.getTaskTemplateModel(mTaskTemplateId, mOutletId);
                    mTaskCompletionModel = DbTaskDetail.getTaskCompletionModel(mTaskTemplateId, mOutletId);
                    // View-mode narrowing must run before the fill, because the init methods read
                    // the edit flags it changes.
                    forceViewMode();
                    initTaskRequisites();
                    // An outlet id of -1 selects the general template layout; any other value the
                    // per-outlet layout.
                    if (mOutletId == -1L) {
                        initTaskGeneralInfo();
                    } else {
                        initTaskInOutlet();
                    }
                    initContentButtons();
                }
            }
            setMenuVisibility();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the inline edit and delete buttons; it reads getView without a null check, so callers
     * must have a view.
     */
    void initEditDeleteButtons() {
        View view = getView();
        View btnEdit = view.findViewById(R.id.frg_task_edit_button);
        View btnDelete = view.findViewById(R.id.frg_task_delete_button);
        if (canEdit()) {
            btnEdit.setVisibility(View.VISIBLE);
            btnEdit.setOnClickListener(this);
            if (canRemove()) {
                // Delete is shown inline only on landscape tablets, and only in the journal or
                // when no session is running; elsewhere deletion goes through the toolbar menu.
                // Example: a landscape tablet outside the journal with a session running hides it.
                if (isLandscapeOnTablet() && (isJournal || !isEventExecuting)) {
                    btnDelete.setVisibility(View.VISIBLE);
                    btnDelete.setOnClickListener(this);
                } else {
                    btnDelete.setVisibility(View.GONE);
                }
            } else {
                btnDelete.setVisibility(View.GONE);
            }
        } else {
            btnEdit.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }
    }

    /**
     * iconId is a string resource when isText is true and a drawable resource otherwise; the
     * caller picks the matching one.
     */
    private void initExecutionObligation(View view, boolean isText, int iconId) {
        if (isText) {
            TextView txtExecutionObligation = view.findViewById(R.id.frg_task_execution_obligation_text);
            txtExecutionObligation.setVisibility(View.VISIBLE);
            txtExecutionObligation.setText(iconId);
        } else {
            ImageView icnExecutionObligation = view.findViewById(R.id.frg_task_execution_obligation);
            icnExecutionObligation.setVisibility(View.VISIBLE);
            icnExecutionObligation.setImageResource(iconId);
        }
    }

    /**
     * Maps each row to its first column as a long and its second as a string.
     */
    private List<Pair<Long, Object>> queryList(String SQL) {
        return MainDbProvider.queryForList(cursor -> new Pair<>(cursor.getLong(0), cursor.getString(1)), SQL);
    }

    /**
     * Fills the template part and then the execution controls; SalesWorks mode shows the
     * obligation as text, other modes as an icon.
     */
    private void initTaskRequisites() {
        View view = getView();
        if (view != null) {
            // An obligation value outside the three cases shows neither text nor icon.
            switch (mTaskTemplateModel.mExecutionObligation) {
                case ExecutionObligationModel.EXECUTION_OBLIGATION_NOT_RECOMMENDED:
                    initExecutionObligation(view, mIsSalesWorksMode, mIsSalesWorksMode ?
                            R.string.label_outlet_tasks_obligation_not_neccesarily_rule : R.drawable._icon_type_not_important);
                    break;
                case ExecutionObligationModel.EXECUTION_OBLIGATION_REQUIRED:
                    initExecutionObligation(view, mIsSalesWorksMode, mIsSalesWorksMode ?
                            R.string.label_outlet_tasks_obligation_neccesarily_rule : R.drawable._icon_type_important);
                    break;
                case ExecutionObligationModel.EXECUTION_OBLIGATION_RECOMMENDED:
                    initExecutionObligation(view, mIsSalesWorksMode, mIsSalesWorksMode ?
                            R.string.label_outlet_tasks_obligation_recomended_rule : R.drawable._icon_type_recommended);
                    break;
            }
            ((TextView) view.findViewById(R.id.frg_task_detail_name)).setText(mTaskTemplateModel.name);
            // The description container is hidden when the description is empty, but the text is
            // still set from the HTML.
            view.findViewById(R.id.frg_task_description_container).setVisibility(TextUtils.isEmpty(mTaskTemplateModel.description) ? View.GONE : View.VISIBLE);
            ((ExpandableTextView)view.findViewById(R.id.frg_task_expandable_description)).setText(Html.fromHtml(mTaskTemplateModel.description));
            view.findViewById(R.id.frg_task_detail_type_container).setVisibility(TextUtils.isEmpty(mTaskTemplateModel.taskType) ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.frg_task_detail_task_type)).setText(mTaskTemplateModel.taskType);
            ((TextView) view.findViewById(R.id.frg_task_detail_task_status)).setText(mTaskTemplateModel.statusName);
            // The planned amount row is hidden when the amount is null; the text is still set
            // through getPlannedAmount.
            view.findViewById(R.id.frg_task_detail_planned_amount_container).setVisibility(mTaskTemplateModel.plannedAmount == null ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.frg_task_detail_planned_amount)).setText(String.valueOf(mTaskTemplateModel.getPlannedAmount()));
            ((TextView) view.findViewById(R.id.frg_task_creator_name)).setText(mTaskTemplateModel.creatorName);
            ((TextView) view.findViewById(R.id.frg_task_creation_date)).setText(mTaskTemplateModel.creationDate != 0 ?
                    DateUtils.formatDateTime(getActivity(), JulianDay.julianDayToDate(mTaskTemplateModel.creationDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH) : "");
            ((TextView) view.findViewById(R.id.frg_task_creation_org_level)).setText(TextUtils.isEmpty(mTaskTemplateModel.creatorOrgStrLevel) ? "-" : mTaskTemplateModel.creatorOrgStrLevel);
            ((TextView) view.findViewById(R.id.frg_task_creation_module)).setText(mTaskTemplateModel.creationModule);
            view.findViewById(R.id.frg_task_creator_show_more).setOnClickListener(TaskDetailsFragment.this);
            // The creator details start collapsed on every fill; toggleMoreInfo expands them.
            view.findViewById(R.id.frg_task_detail_creator_more_container).setVisibility(View.GONE);

            // Day tasks show only a start date; other tasks show both start and end dates.
            if (mTaskTemplateModel.isDayTask) {
                view.findViewById(R.id.frg_task_day_task_container).setVisibility(View.VISIBLE);
                view.findViewById(R.id.frg_task_date_container).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.frg_task_day_task_start)).setText(mTaskTemplateModel.startDate != 0 ?
                        DateUtils.formatDateTime(getActivity(), JulianDay.julianDayToDate(mTaskTemplateModel.startDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH) : "");
            } else {
                view.findViewById(R.id.frg_task_day_task_container).setVisibility(View.GONE);
                view.findViewById(R.id.frg_task_date_container).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.frg_task_start_date)).setText(mTaskTemplateModel.startDate != 0 ?
                        DateUtils.formatDateTime(getActivity(), JulianDay.julianDayToDate(mTaskTemplateModel.startDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH) : "");
                ((TextView) view.findViewById(R.id.frg_task_end_date)).setText(mTaskTemplateModel.endDate != 0 ?
                        DateUtils.formatDateTime(getActivity(), JulianDay.julianDayToDate(mTaskTemplateModel.endDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH) : "");
            }
        }
        // Sync status 0 or 2 counts as saved; together with a reason or execution it locks the
        // status controls below.
        boolean canSaveStatus = mTaskCompletionModel.syncStatus == 0 || mTaskCompletionModel.syncStatus == 2;
        boolean isExecutionReasonZero = mTaskCompletionModel.incompleteReasonID == 0;

        // Same visibility rule as in the popup handler: execution status 4 with the completion
        // list preference, otherwise any state other than executed (2).
        boolean showIncompleteReasonSpinner = Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get() ?
                        mTaskCompletionModel.executionStatus == 4 :
                        (mTaskCompletionModel.executed != 2);


        initIncompleteReasonSpinner(view, canSaveStatus, showIncompleteReasonSpinner, isExecutionReasonZero);
        // In SalesWorks mode the popup action button is hidden and the comment field, status
        // switch or status spinner are used instead.
        if (mIsSalesWorksMode) {
            view.findViewById(R.id.frg_task_action_layout).setVisibility(View.GONE);
            EditText commentText = view.findViewById(R.id.frg_task_outlet_comment);
            initExecutionCommentField(commentText);

            if (Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get()) {
                // With the completion list, && binds tighter than ||, so the comment field is
                // enabled either when editable, executable and allowed, or whenever the template
                // is expired.
                if (mEditEnabled && mTaskTemplateModel.isExecutionAbility && allowChangeExecutionStatus() || mTaskTemplateModel.isExpired) {
                    view.findViewById(R.id.frg_task_outlet_comment_input_layout).setEnabled(true);
                    view.findViewById(R.id.frg_task_outlet_comment).setEnabled(true);
                }
            } else {
                if (mEditEnabled && mTaskTemplateModel.isExecutionAbility) {
                    view.findViewById(R.id.frg_task_outlet_comment_input_layout).setEnabled(true);
                    view.findViewById(R.id.frg_task_outlet_comment).setEnabled(true);
                }
            }
            // The completion list preference selects the multi-status spinner; without it a
            // two-state switch is used.
            if(Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get()) {
                initExecution(view);
            } else {
                boolean isExecuted = mTaskCompletionModel.executed == 2;
                // The switch is enabled only when editable, executable and not locked; example:
                // sync status 0 with executed 2 counts as saved and executed, so the switch is
                // disabled.
                boolean isStatusSwitchEnabled = !(!mEditEnabled || !mTaskTemplateModel.isExecutionAbility || (canSaveStatus && (!isExecutionReasonZero || isExecuted)));

                view.findViewById(R.id.cont_execution_state).setVisibility(View.VISIBLE);
                TextView txtStatus = view.findViewById(R.id.task_execution_state_text);
                txtStatus.setText(isExecuted ?
                        R.string.label_tasks_journal_statistics_executed :
                        R.string.label_tasks_journal_statistics_not_executed
                );
                SwitchCompat switchStatus = view.findViewById(R.id.task_execution_state);
                switchStatus.setChecked(isExecuted);

                switchStatus.setEnabled(isStatusSwitchEnabled);
                // The old listener is removed so the next fill can attach its own; when editing is
                // not allowed the switch stays without one.
                switchStatus.setOnCheckedChangeListener(null);

                if (mEditEnabled && mTaskTemplateModel.isExecutionAbility) {
                    // When the switch is enabled its current state is written through
                    // markExecutedState on every fill, so the stored state matches what is shown.
                    if (switchStatus.isEnabled()) {
                        markExecutedState(switchStatus.isChecked());
                    }
                    // Toggling clears the comment, writes the new state, reloads the model and
                    // saves an empty comment with an empty amount, which stores the amount as
                    // null.
                    switchStatus.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        txtStatus.setText(isChecked ? R.string.label_tasks_journal_statistics_executed : R.string.label_tasks_journal_statistics_not_executed);
                        commentText.setText("");
                        markExecutedState(isChecked);
                        mTaskCompletionModel = DbTaskDetail.getTaskCompletionModel(mTaskTemplateId, mOutletId);
                        DbTaskStatusChange.updateTaskStatus(mTaskTemplateId, mOutletId);
                        onTaskExecuted(commentText.getText().toString(), "");

                        refreshTasksList(false);
                        initContentButtons();
                        // Unchecked makes the reason selectable; checked disables it and resets
                        // the reason to 0.
                        updateIncompleteReasonSpinner(!isChecked, isChecked);
                        Toast.makeText(SalesWorksApplication.getContext(), isChecked ? R.string.label_outlet_task_executed : R.string.label_outlet_task_not_executed, Toast.LENGTH_SHORT)
                                .show();
                    });
                }
            }
        }
    }

    private void initExecution(View view) {
        // Loads the execution statuses with keys above 0 in key order; each item id is the status
        // key, which selectExecution compares with the model.
        SpinnerAdapter executionSpinnerAdapter = new SpinnerAdapter(getActivity(), queryList("SELECT LKey FilterIntId, LValue FilterValue, ('') FilterStringId FROM tblGlobalLookup WHERE TableName = 'tblOutletTaskCompletion' AND FieldName = 'ExecutionStatus' AND LKey > 0 ORDER BY LKey "));
        if (mExecutionSpinner != null) {
            mExecutionSpinner.setAdapter(executionSpinnerAdapter);
            mExecutionSpinner.setValueFromPosition(integer -> (mExecutionSpinner.getAdapter().getItem(integer)).toString());

            selectExecution(mExecutionSpinner);
            // The spinner is positioned on the stored status and enabled or locked before the
            // listener is attached.
            updateExecutionVisibility();

            mExecutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                     long arg3) {
                        if (mTaskCompletionModel.executionStatus != arg0.getSelectedItemId()) { // skip if the status didn't change
                            // The int overload also derives the old executed value from the
                            // status; status 4 then shows the reason spinner.
                            markExecutedState((int) arg0.getSelectedItemId());
                            selectExecution(mExecutionSpinner);
                            updateExecutionVisibility();
                            boolean showIncompleteReasonSpinner = mTaskCompletionModel.executionStatus == 4;
                            updateIncompleteReasonSpinner(showIncompleteReasonSpinner, !showIncompleteReasonSpinner);
                        }
                      }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                      }
            });
        }
 }

    /**
     * Linear search by item id; when no item matches the stored status the selection is left
     * unchanged.
     */
    private void selectExecution(StyledSpinner spinner) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getAdapter().getItemId(i) == mTaskCompletionModel.executionStatus) {
                spinner.setSelection(i);
                break;
            }
        }
    }


    /**
     * The spinner is locked once the saved status is 3 or 4, or when editing, execution or status
     * change is not allowed.
     */
    private void updateExecutionVisibility() {
        boolean isContentEnabled =
                mEditEnabled && mTaskTemplateModel.isExecutionAbility && allowChangeExecutionStatus()
                        && mTaskCompletionModel.executionStatusSaved != 3
                        && mTaskCompletionModel.executionStatusSaved != 4;
        if (mExecutionSpinner != null) {
                mExecutionSpinner.setVisibility(View.VISIBLE);
                mExecutionSpinner.setChildEnabled(isContentEnabled);
            }
    }

    /**
     * The comment is committed on the keyboard Done action or when the field loses focus, but only
     * when the text differs from the stored one, which avoids writing the same comment twice.
     */
    private void initExecutionCommentField(TextView commentText) {
        commentText.setText(mTaskCompletionModel.executionComment);
        commentText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String executionComment = v.getText().toString();
                if (!executionComment.equals(mTaskCompletionModel.executionComment))
                    onTaskExecuted(executionComment, currentActualAmount());
                // Done also hides the keyboard and drops focus; the focus handler then sees the
                // text already equal to the stored comment and writes nothing.
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
                return true;
            }
            return false;
        });
        commentText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String executionComment = ((TextView) v).getText().toString();
                if (mTaskTemplateId != null && !executionComment.equals(mTaskCompletionModel.executionComment))
                    onTaskExecuted(executionComment, currentActualAmount());
            }
        });
    }

    /**
     * Returns an empty string for a null amount, which onTaskExecuted turns back into null, so
     * saving only a comment keeps the amount as it was.
     */
    private String currentActualAmount() {
        return mTaskCompletionModel.actualAmount == null ? "" : String.valueOf(mTaskCompletionModel.actualAmount);
    }

    /**
     * Builds the reason spinner from DbTaskDetail's reason list; isNotExecuted receives the show
     * rule computed by the caller, and with no reasons the spinner is hidden.
     */
    private void initIncompleteReasonSpinner(View view, boolean canSaveStatus, boolean isNotExecuted, boolean isExecutionReasonZero) {
        DbCollectionSpinnerAdapter incompleteReasonSpinnerAdapter =
                new DbCollectionSpinnerAdapter(getActivity(), DbTaskDetail.getReasonList(), true);
        if (!incompleteReasonSpinnerAdapter.isEmpty()) {
            // The mode is "gone" when the status is saved and either a reason exists or the
            // spinner should not show; example: sync status 1 always gives "visible", so the
            // listener is attached when editing is enabled.
            int incompleteReasonMode = canSaveStatus && (!isExecutionReasonZero || !isNotExecuted) ? View.GONE : View.VISIBLE;
            mIncompleteReasonSpinner = view.findViewById(R.id.cont_task_incomplete_reason_styled_spinner);
            mIncompleteReasonSpinner.setAdapter(incompleteReasonSpinnerAdapter);
            mIncompleteReasonSpinner.setValueFromPosition(position -> {
                SpinnerItemModel spinnerItemModel = (SpinnerItemModel) mIncompleteReasonSpinner.getAdapter().getItem(position);
                return spinnerItemModel == null ? "" : spinnerItemModel.mName;
            });
            // The initial position is set before the listener is attached.
            mIncompleteReasonSpinner.setSelection(0, false);
            mIncompleteReasonSpinner.setOnItemSelectedListener(incompleteReasonMode == View.VISIBLE && mEditEnabled ? this : null);
            // Selection is allowed only in the "visible" mode, when shown, editable, and in
            // SalesWorks mode or when the user can execute.
            boolean canSelect = incompleteReasonMode == View.VISIBLE && isNotExecuted && mEditEnabled && (mIsSalesWorksMode || canExecute()) ;
            updateIncompleteReasonSpinner(canSelect, false);
        } else {
            view.findViewById(R.id.cont_task_incomplete_reason_styled_spinner).setVisibility(View.GONE);
        }
    }

    /**
     * Enables the reason spinner only if status change is also allowed, optionally resets the
     * stored reason to 0, and then selects the stored reason's position.
     */
    private void updateIncompleteReasonSpinner(boolean canSelect, boolean resetReason) {
        if (mIncompleteReasonSpinner != null) {
            canSelect = canSelect && allowChangeExecutionStatus();
            mIncompleteReasonSpinner.setChildEnabled(canSelect);
            if (resetReason) {
                // Resetting writes reason 0 to the database and refreshes the list, not only the
                // view.
                saveIncompleteReason(0);
            }
            int position = ((DbCollectionSpinnerAdapter) mIncompleteReasonSpinner.getAdapter()).getItemPositionByID(String.valueOf(mTaskCompletionModel.incompleteReasonID));
            mIncompleteReasonSpinner.setSelection(position);
        }
    }

    /**
     * Saves the reason through the not-executed path and notifies the list.
     */
    private void saveIncompleteReason(int id) {
        mTaskCompletionModel.incompleteReasonID = id;
        DbTaskDetail.saveNotExecutedReason(mTaskCompletionModel, isJournal);
        refreshTasksList(false);
    }

    /**
     * Sets the reason and also sets executed to 2 before saving both through one DbTaskDetail
     * call.
     */
    private void saveTaskNotExecutedAndIncompleteReason(int id) {
        mTaskCompletionModel.incompleteReasonID = id;
        mTaskCompletionModel.executed = 2;
        DbTaskDetail.saveNotExecutedTaskAndReason(mTaskCompletionModel, isJournal);
        refreshTasksList(false);
    }

    /**
     * General view without an outlet: shows executor types, confirmator types outside SalesWorks,
     * and the bound outlets, and hides the per-outlet sections.
     */
    private void initTaskGeneralInfo() {
        View view = getView();
        if (view != null) {
            createExecutorsTypeContainer();
            if (!mIsSalesWorksMode) createConfirmatorsTypeContainer();
            else {
                view.findViewById(R.id.frg_task_detail_confirmators_type_header).setVisibility(View.GONE);
                view.findViewById(R.id.frg_task_detail_confirmators_type_container).setVisibility(View.GONE);
            }
            view.findViewById(R.id.frg_task_detail_requisite_info_container).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_detail_executor_container).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_detail_confirmator_container).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_action_view).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_comment_indicator_container).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_detail_subject_button).setVisibility(View.VISIBLE);
            // Up to four outlets are queried so createOutletsContainer can tell whether a show-all
            // row is needed.
            createOutletsContainer(DbTaskDetail.getOutletList(mTaskTemplateId, LIMIT_FOR_QUERY));

            view.findViewById(R.id.frg_task_detail_actual_amount_container).setVisibility(View.GONE);
            if(!mIsSalesWorksMode) initEditDeleteButtons();
        }
    }

    /**
     * Per-outlet view: outlet info, type sections depending on mode, actual amount, history and,
     * outside SalesWorks, the comment indicator, edit buttons and action button.
     */
    private void initTaskInOutlet() {
        View view = getView();
        if (view != null) {
            initOutletInfo();
            // SalesWorks without an unfinished visit shows executor types only; SalesWorks with a
            // visit, or any mode with a session, hides both type sections; otherwise both are
            // shown.
            if (mIsSalesWorksMode || isEventExecuting) {
                if (mIsSalesWorksMode && !DbUnfinishedData.hasUnfinishedVisit()) {
                    createExecutorsTypeContainer();
                    view.findViewById(R.id.frg_task_detail_confirmators_type_header).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_task_detail_confirmators_type_container).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.frg_task_detail_executors_type_header).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_task_detail_executors_type_container).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_task_detail_confirmators_type_header).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_task_detail_confirmators_type_container).setVisibility(View.GONE);
                }
            } else {
                createExecutorsTypeContainer();
                createConfirmatorsTypeContainer();
            }
            view.findViewById(R.id.frg_task_detail_subject_button).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_detail_subject_container).setVisibility(View.GONE);

            // The actual amount row follows the planned amount: no planned amount, no actual
            // amount row.
            view.findViewById(R.id.frg_task_detail_actual_amount_container).setVisibility(mTaskTemplateModel.plannedAmount == null ? View.GONE : View.VISIBLE);
            TextView txtActualAmount = view.findViewById(R.id.frg_task_detail_actual_amount_text);
            txtActualAmount.setText(mTaskCompletionModel.getActualAmount());

            // The amount can be edited only when executed, not confirmed, not yet synced as
            // executed (executedSynced 2) and executable.
            if (mTaskCompletionModel.executed == 2
                    && mTaskCompletionModel.confirmed == 0
                    && mTaskCompletionModel.executedSynced != 2
                    && mTaskTemplateModel.isExecutionAbility) {
                ImageView btnEditActualAmount = view.findViewById(R.id.frg_task_actual_amount_edit);
                btnEditActualAmount.setVisibility(View.VISIBLE);
                btnEditActualAmount.setOnClickListener(this);
            } else {
                view.findViewById(R.id.frg_task_actual_amount_edit).setVisibility(View.GONE);
            }
            if(!mIsSalesWorksMode) {
                initCommentIndicator();
                initEditDeleteButtons();
                initActionView();
            }

            // The executor block appears only for executed tasks, and the confirmator block only
            // when a confirmation result exists; both start collapsed.
            if (mTaskCompletionModel.executed == 2) {
                view.findViewById(R.id.frg_task_detail_executor_container).setVisibility(View.VISIBLE);
                initExecutedHistory();
            } else {
                view.findViewById(R.id.frg_task_detail_executor_container).setVisibility(View.GONE);
            }
            view.findViewById(R.id.frg_task_detail_executor_more_container).setVisibility(View.GONE);

            if (mTaskCompletionModel.confirmed != 0) {
                view.findViewById(R.id.frg_task_detail_confirmator_container).setVisibility(View.VISIBLE);
                initConfirmedHistory();
            } else {
                view.findViewById(R.id.frg_task_detail_confirmator_container).setVisibility(View.GONE);
            }
            view.findViewById(R.id.frg_task_detail_confirmator_more_container).setVisibility(View.GONE);
        }
    }

    /**
     * Used for all two-pane decisions in this fragment: tablet and landscape together.
     */
    private boolean isLandscapeOnTablet() {
        return isTablet() && isLandscape();
    }

    /**
     * The items may not exist yet before the menu is built, hence the null checks.
     */
    private void setMenuVisibility() {
        MenuItem delItem = mFragmentToolbar.getMenu().findItem(ITEM_MENU_DELETE);
        if (delItem != null) {
            delItem.setVisible(canRemove());
        }
        MenuItem editItem = mFragmentToolbar.getMenu().findItem(ITEM_MENU_EDIT);
        if (editItem != null)
            editItem.setVisible(canEdit());
    }

    /**
     * Fills the executor block; the icon shows whether a comment exists.
     */
    private void initExecutedHistory() {
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.frg_task_executor_name)).setText(mTaskCompletionModel.executor);
            ((TextView) view.findViewById(R.id.frg_task_executor_date)).setText(mTaskCompletionModel.executionDate != 0 ?
                    DateUtils.formatDateTime(getActivity(), JulianDay.julianDayToDate(mTaskCompletionModel.executionDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH) : "");
            ((TextView) view.findViewById(R.id.frg_task_executor_org_level)).setText(mTaskCompletionModel.executorOrgStrLevel);
            ((TextView) view.findViewById(R.id.frg_task_executor_comment)).setText(mTaskCompletionModel.executionComment);

            TextView showMorePane = view.findViewById(R.id.frg_task_executor_show_more);
            showMorePane.setOnClickListener(this);
            showMorePane.setText(R.string.label_outlet_task_show_more);

            ((ImageView) view.findViewById(R.id.frg_task_executor_icon)).setImageResource(
                    TextUtils.isEmpty(mTaskCompletionModel.executionComment) ? R.drawable._ic_task_done : R.drawable._ic_task_done_with_com);
            // The comment edit button is shown only while unconfirmed, executable and not yet
            // synced as executed.
            if (mTaskCompletionModel.confirmed == 0
                    && mTaskTemplateModel.isExecutionAbility
                    && mTaskCompletionModel.executedSynced != 2) {
                View actionView = view.findViewById(R.id.frg_task_executor_comment_edit);
                actionView.setVisibility(View.VISIBLE);
                actionView.setOnClickListener(this);
            } else {
                view.findViewById(R.id.frg_task_executor_comment_edit).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the confirmator block; the icon depends on confirmed being 1 or not and on whether a
     * comment exists.
     */
    private void initConfirmedHistory() {
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.frg_task_confirmator_name)).setText(mTaskCompletionModel.confirmator);
            ((TextView) view.findViewById(R.id.frg_task_confirmator_date)).setText(mTaskCompletionModel.confirmationDate != 0 ?
                    DateUtils.formatDateTime(getActivity(), JulianDay.julianDayToDate(mTaskCompletionModel.confirmationDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH) : "");
            ((TextView) view.findViewById(R.id.frg_task_confirmator_org_level)).setText(mTaskCompletionModel.confirmatorOrgStrLevel);
            ((TextView) view.findViewById(R.id.frg_task_confirmator_comment)).setText(mTaskCompletionModel.confirmationComment);
            TextView showMorePane = view.findViewById(R.id.frg_task_confirmator_show_more);
            showMorePane.setOnClickListener(this);
            showMorePane.setText(R.string.label_outlet_task_show_more);
            if (TextUtils.isEmpty(mTaskCompletionModel.confirmationComment))
                ((ImageView) view.findViewById(R.id.frg_task_confirmator_icon)).setImageResource(
                        mTaskCompletionModel.confirmed == 1 ? R.drawable._ic_task_confirm : R.drawable._ic_task_not_confirm);
            else
                ((ImageView) view.findViewById(R.id.frg_task_confirmator_icon)).setImageResource(
                        mTaskCompletionModel.confirmed == 1 ? R.drawable._ic_task_confirm_with_com : R.drawable._ic_task_not_confirm_with_com);
            // The confirmation comment stays editable only when sync status is not 0 and the
            // template allows confirmation.
            if (mTaskCompletionModel.syncStatus != 0 && mTaskTemplateModel.isConfirmationAbility) {
                View actionView = view.findViewById(R.id.frg_task_confirmator_comment_edit);
                actionView.setVisibility(View.VISIBLE);
                actionView.setOnClickListener(this);
            } else {
                view.findViewById(R.id.frg_task_confirmator_comment_edit).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the attachment indicator or a progress view and decides whether the content button is
     * shown.
     */
    private void initContentButtons() {
        View view = getView();
        if (view != null) {
            View contentPane = view.findViewById(R.id.frg_content_button);
            View progressContent = view.findViewById(R.id.frg_task_content_progress);
            ImageView imageIndicator = view.findViewById(R.id.frg_task_content_indicator);
            if (mTaskTemplateModel.hasContent) {
                // Ready template files show a viewed or download icon; else ready and loaded
                // completion files show the download icon; otherwise a progress view shows.
                if (DbTaskDetail.isTaskContentsReady(mTaskTemplateId, ContentTypes.OutletTaskContent.getValue())) {
                    imageIndicator.setVisibility(View.VISIBLE);
                    imageIndicator.setImageResource(DbTaskDetail.isTaskContentsViewed(mTaskTemplateId, mOutletId) ?
                            R.drawable._ic_attachment_view : R.drawable._ic_attachment_download);
                    progressContent.setVisibility(View.GONE);
                } else {
                    if (mTaskCompletionModel != null && DbTaskDetail.isTaskContentsReady(mTaskCompletionModel.taskId, ContentTypes.OutletTaskCompletionContent.getValue())
                            && DbTaskDetail.isTaskContentsLoaded(mTaskCompletionModel.taskId, ContentTypes.OutletTaskCompletionContent.getValue())) {
                        imageIndicator.setVisibility(View.VISIBLE);
                        imageIndicator.setImageResource(R.drawable._ic_attachment_download);
                        progressContent.setVisibility(View.GONE);
                    } else {
                        imageIndicator.setVisibility(View.GONE);
                        progressContent.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                imageIndicator.setVisibility(View.GONE);
                progressContent.setVisibility(View.GONE);
            }
            // The button is hidden only when the template has no content and any of these holds:
            // no completion, general view, not executable, confirmed, synced as executed, or
            // executed with sync status 0. Example: a template with content always shows it.
            contentPane.setVisibility((!mTaskTemplateModel.hasContent && ((mTaskCompletionModel == null) || (mOutletId == -1L) ||
                    !mTaskTemplateModel.isExecutionAbility || (mTaskCompletionModel.confirmed != 0) ||
                    (mTaskCompletionModel.executedSynced == 2) || ((mTaskCompletionModel.executed == 2) &&
                    (mTaskCompletionModel.syncStatus == 0)))) ? View.GONE : View.VISIBLE);
            contentPane.setOnClickListener(this);
        }
    }

    /**
     * Opens ContentActivity with one or two content entities: the template's files and, for an
     * active task in an outlet, the completion's files.
     */
    private void openContentDetails() {
        Intent contentIntent = new Intent(getActivity(), ContentActivity.class);

        // 0 means the user may execute and change status, 1 means read-only; the completion entity
        // target below is this value XOR 1, so it is 1 when editable and 0 when read-only.
        int ctype = (canExecute() && allowChangeExecutionStatus()) ? 0x0000 : 0x0001;

        // Two entities only for an outlet and an active template; otherwise the array holds only
        // the template entity.
        EntityArg[] taskEntities = new EntityArg[(mOutletId != -1L &&
                mTaskTemplateModel.status == ETaskStatus.Active.getValue()) ? 2 : 1];
        taskEntities[0] = new EntityArg(mTaskTemplateModel.mIsLocal ? 1 : 0,
                mTaskTemplateId, new Integer[]{ContentTypes.OutletTaskContent.getValue()});
        // A template entity with target 1 (a local template) is opened read-only.
        if (taskEntities[0].getEntityTarget() == 1) {
            taskEntities[0].setReadOnly(true);
        }
        // The outlet id is passed only outside event editing and in journal or view mode.
        if (!mIsTaskCurrentlyEditingInEvent && (isJournal || mViewMode)) {
            contentIntent.putExtra("ContentActivity.EXTRAS_KEY_OUTLET_ID", mTaskCompletionModel.Ol_id);
        }

        DbContentFiles.initSpecialContent(new TaskCompletionModelDataBridge(mTaskCompletionModel), !mIsTaskCurrentlyEditingInEvent && isJournal);
        if (mOutletId != -1L && mTaskTemplateModel.status == ETaskStatus.Active.getValue()) {

            taskEntities[1] = new EntityArg((ctype ^ 0x0001), mTaskCompletionModel.taskId,
                    new Integer[]{ContentTypes.OutletTaskCompletionContent.getValue()});
            taskEntities[1].setOutlet(mOutletId);
        }
        contentIntent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", taskEntities);
        contentIntent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
        contentIntent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME_RES", R.string.label_task_photo);
        // As in addPhotosContent, a completion with executed 0 is first written with status 0.
        if (mTaskCompletionModel.executed == 0) {
            DbTaskDetail.markExecuted(mTaskCompletionModel, 0, isJournal);
        }
        // A journal host starts the screen itself, so the result goes to that activity's
        // onActivityResult rather than straight to this fragment's.
        if(getActivity() instanceof TasksJournalActivity)
            getActivity().startActivityForResult(contentIntent, ACTIVITY_CODE_CONTENT);
        else startActivityForResult(contentIntent, ACTIVITY_CODE_CONTENT);
    }

    /**
     * Shows the outlet section and fills name and address when DbTaskDetail finds the outlet;
     * otherwise the texts are left as they were.
     */
    private void initOutletInfo() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.frg_task_detail_requisite_info_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rg_task_outlet_info_button).setOnClickListener(this);
            OutletInfoModel outletInfo = DbTaskDetail.getOutletInfo(mOutletId);
            if (outletInfo != null) {
                ((TextView) view.findViewById(R.id.frg_task_outlet_name)).setText(outletInfo.mOutletName);
                ((TextView) view.findViewById(R.id.frg_task_outlet_address)).setText(outletInfo.mOutletAddress);
            }
        }
    }

    /**
     * Draws the popup action button; it is clickable only when the user can execute or confirm.
     */
    private void initActionView() {
        View view = getView();
        if (view != null) {
            ImageView actionButton = view.findViewById(R.id.frg_task_action_view);
            actionButton.setVisibility(View.VISIBLE);
            boolean canPerformAction = canExecute() || canConfirm();
            actionButton.setEnabled(canPerformAction);
            actionButton.setOnClickListener(canPerformAction ? this : null);
            int icon;
            // Icon priority: confirmed, not confirmed, executed, not executed, in that order.
            if (mTaskCompletionModel.confirmed == 1)
                icon = R.drawable._ic_task_confirm_normal;
            else if (mTaskCompletionModel.confirmed == 2)
                icon = R.drawable._ic_task_not_confirm_normal;
            else if (mTaskCompletionModel.executed == 2)
                icon = R.drawable._ic_task_done_normal;
            else
                icon = R.drawable._ic_task_not_done;
            Drawable drawable = ContextCompat.getDrawable(getActivity(), icon);
            // The drawable is mutated before tinting, so the grey tint applies only to this copy
            // and not to other users of the same resource.
            if (!canPerformAction)
                drawable.mutate().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color._color_black_250), PorterDuff.Mode.SRC_IN));
            actionButton.setImageDrawable(drawable);
        }
    }

    /**
     * Executed stores executed 2 with status 3; not executed stores executed 1, first clears any
     * confirmation, and uses status 4 when a reason is set, else 1.
     */
    private void markExecutedState(boolean isExecuted) {
        if (isExecuted) {
            mTaskCompletionModel.executed = 2;
            DbTaskDetail.markExecuted(mTaskCompletionModel, 3, isJournal);
        } else {
            mTaskCompletionModel.executed = 1;
            if (mTaskCompletionModel.confirmed != 0) {
                mTaskCompletionModel.confirmed = 0;
                DbTaskDetail.markUndefConfirmed(mTaskCompletionModel, isJournal);
            }
            DbTaskDetail.markExecuted(mTaskCompletionModel,
                    mTaskCompletionModel.incompleteReasonID != 0 ? 4 : 1, isJournal);
        }
    }

    /**
     * Maps a spinner status to the old executed value; leaving executed state clears any
     * confirmation before the status is written.
     */
    private void markExecutedState(int status) {
        mTaskCompletionModel.executed = DbTaskDetail.getExecutedOld(status);
        mTaskCompletionModel.executionStatus = status;
        if (mTaskCompletionModel.executed != 2 && mTaskCompletionModel.confirmed != 0) {
            mTaskCompletionModel.confirmed = 0;
            DbTaskDetail.markUndefConfirmed(mTaskCompletionModel, isJournal);
        }
        DbTaskDetail.markExecuted(mTaskCompletionModel, status, isJournal);
    }

    /**
     * The indicator shows when an unconfirmed task has an execution comment, or a confirmed one
     * has a confirmation comment.
     */
    private void initCommentIndicator() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.frg_task_comment_indicator).setOnClickListener(this);
            view.findViewById(R.id.frg_task_comment_indicator_container)
                    .setVisibility(mTaskCompletionModel != null && ((!TextUtils.isEmpty(mTaskCompletionModel.executionComment) && mTaskCompletionModel.confirmed == 0) || (!TextUtils.isEmpty(mTaskCompletionModel.confirmationComment) && (mTaskCompletionModel.confirmed != 0))) ? View.VISIBLE : View.GONE
                    );
        }
    }

    /**
     * Lists executor types: an empty list shows the "all users execute" label, up to three rows
     * are drawn, and a fourth result adds a "show all" row.
     */
    private void createExecutorsTypeContainer() {
        View view = getView();
        if (view != null) {
            List<BindingUserTypeModel> executorsTypeList = DbTaskDetail.getExecutorsTypesList(mTaskTemplateId, LIMIT_FOR_QUERY);
            view.findViewById(R.id.frg_task_detail_executors_type_header).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frg_task_detail_executors_type_container).setVisibility(View.VISIBLE);
            LinearLayout container = view.findViewById(R.id.frg_task_detail_executors_type_container);
            container.removeAllViews();
            if (executorsTypeList.size() == 0) {
                TextView emptyView = new TextView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen._base_section_height));
                emptyView.setGravity(Gravity.CENTER_VERTICAL);
                emptyView.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr), 0,
                        getResources().getDimensionPixelSize(R.dimen._base_padding_lr), 0);
                emptyView.setText(R.string.label_outlet_task_all_users_execute);
                container.addView(emptyView, params);
            } else {
                // Example: four results give isShowAll true, three rows and the link; three
                // results give three rows and no link.
                boolean isShowAll = executorsTypeList.size() > LIMIT_MAX_SHOW;
                int max = isShowAll ? LIMIT_MAX_SHOW : executorsTypeList.size();
                for (int index = 0; index < max; index++) {
                    BindingUserTypeModel model = executorsTypeList.get(index);
                    LinearLayout row = (LinearLayout) LayoutInflater.from(getActivity())
                            .inflate(R.layout.frg_task_detail_simple_row, null);
                    ((TextView) row.findViewById(R.id.frg_task_detail_simple_row_title)).setText(model.userTypeName);
                    container.addView(row);
                }
                if (isShowAll) {
                    TextView showAllRow = new TextView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen._base_section_height));
                    showAllRow.setGravity(Gravity.CENTER);
                    showAllRow.setBackgroundResource(R.drawable.c__row_selector);
                    showAllRow.setTextAppearance(getActivity(), R.style._LinkText);
                    showAllRow.setClickable(true);
                    showAllRow.setText(R.string.label_outlet_task_show_all);
                    showAllRow.setOnClickListener(v -> {
                        // The bound objects screen receives kind 1 for executor types.
                        Intent showBindingObjects = new Intent(getActivity(), BoundObjectsActivity.class);
                        showBindingObjects.putExtra("BindingObjectActivity.EXTRAS_TASK_TEMPLATE_ID_KEY", mTaskTemplateId);
                        showBindingObjects.putExtra("BindingObjectActivity.EXTRAS_BINDING_OBJECT_KEY", 1);
                        startActivity(showBindingObjects);
                    });
                    container.addView(showAllRow, params);
                }
            }
        }
    }

    /**
     * Same layout as the executor list, with the "all users confirm" label and kind 2 for the
     * bound objects screen.
     */
    private void createConfirmatorsTypeContainer() {
        View view = getView();
        if (view != null) {
            List<BindingUserTypeModel> confirmatorsTypeList = DbTaskDetail.getConfirmatorsTypesList(mTaskTemplateId, LIMIT_FOR_QUERY);
            view.findViewById(R.id.frg_task_detail_confirmators_type_header).setVisibility(View.VISIBLE);
            LinearLayout container = view.findViewById(R.id.frg_task_detail_confirmators_type_container);
            view.findViewById(R.id.frg_task_detail_confirmators_type_container).setVisibility(View.VISIBLE);
            container.removeAllViews();
            if (confirmatorsTypeList.size() == 0) {
                TextView emptyView = new TextView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen._base_section_height));
                emptyView.setGravity(Gravity.CENTER_VERTICAL);
                emptyView.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr), 0,
                        getResources().getDimensionPixelSize(R.dimen._base_padding_lr), 0);
                emptyView.setText(R.string.label_outlet_task_all_users_confirm);
                container.addView(emptyView, params);
            } else {
                boolean isShowAll = confirmatorsTypeList.size() > LIMIT_MAX_SHOW;
                int max = isShowAll ? LIMIT_MAX_SHOW : confirmatorsTypeList.size();
                for (int index = 0; index < max; index++) {
                    BindingUserTypeModel model = confirmatorsTypeList.get(index);
                    LinearLayout row = (LinearLayout) LayoutInflater.from(getActivity())
                            .inflate(R.layout.frg_task_detail_simple_row, null);
                    ((TextView) row.findViewById(R.id.frg_task_detail_simple_row_title)).setText(model.userTypeName);
                    container.addView(row);
                }
                if (isShowAll) {
                    TextView showAllRow = new TextView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen._base_section_height));
                    showAllRow.setGravity(Gravity.CENTER);
                    showAllRow.setBackgroundResource(R.drawable.c__row_selector);
                    showAllRow.setTextAppearance(getActivity(), R.style._LinkText);
                    showAllRow.setClickable(true);
                    showAllRow.setText(R.string.label_outlet_task_show_all);
                    showAllRow.setOnClickListener(v -> {
                        Intent showBindingObjects = new Intent(getActivity(), BoundObjectsActivity.class);
                        showBindingObjects.putExtra("BindingObjectActivity.EXTRAS_TASK_TEMPLATE_ID_KEY", mTaskTemplateId);
                        showBindingObjects.putExtra("BindingObjectActivity.EXTRAS_BINDING_OBJECT_KEY", 2);
                        startActivity(showBindingObjects);
                    });
                    container.addView(showAllRow, params);
                }
            }
        }
    }

    /**
     * Lists bound outlets with the same three-row limit; an empty list shows no label, and the
     * show-all row opens the bound objects screen with kind 0.
     */
    private void createOutletsContainer(List<BindingOutletModel> outlets) {
        View view = getView();
        if (view != null) {
            LinearLayout container = view.findViewById(R.id.frg_task_detail_subject_container);
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            boolean isShowAll = outlets.size() > LIMIT_MAX_SHOW;
            int max = isShowAll ? LIMIT_MAX_SHOW : outlets.size();
            for (int index = 0; index < max; index++) {
                BindingOutletModel model = outlets.get(index);
                LinearLayout row = (LinearLayout) LayoutInflater.from(getActivity())
                        .inflate(R.layout.frg_task_detail_simple_row, null);
                ((TextView) row.findViewById(R.id.frg_task_detail_simple_row_title)).setText(model.name);
                container.addView(row);
            }
            if (isShowAll) {
                TextView showAllRow = new TextView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen._base_section_height));
                showAllRow.setGravity(Gravity.CENTER);
                showAllRow.setBackgroundResource(R.drawable.c__row_selector);
                showAllRow.setTextAppearance(getActivity(), R.style._LinkText);
                showAllRow.setClickable(true);
                showAllRow.setText(R.string.label_outlet_task_show_all);
                showAllRow.setOnClickListener(v -> {
                    Intent showBindingObjects = new Intent(getActivity(), BoundObjectsActivity.class);
                    showBindingObjects.putExtra("BindingObjectActivity.EXTRAS_TASK_TEMPLATE_ID_KEY", mTaskTemplateId);
                    showBindingObjects.putExtra("BindingObjectActivity.EXTRAS_BINDING_OBJECT_KEY", 0);
                    startActivity(showBindingObjects);
                });
                container.addView(showAllRow, params);
            }
        }
    }

    /**
     * Expands or collapses the details under a "show more" link and swaps its text; any id other
     * than executor or confirmator opens the creator details.
     */
    private void toggleMoreInfo(int type) {
        View view = getView();
        int moreContainerId;
        switch (type) {
            case R.id.frg_task_executor_show_more:
                moreContainerId = R.id.frg_task_detail_executor_more_container;
                break;
            case R.id.frg_task_confirmator_show_more:
                moreContainerId = R.id.frg_task_detail_confirmator_more_container;
                break;
            default:
                moreContainerId = R.id.frg_task_detail_creator_more_container;
                break;
        }
        if (view != null) {
            View expandContainer = view.findViewById(moreContainerId);
            if (expandContainer.getVisibility() == View.VISIBLE) {
                expandContainer.setVisibility(View.GONE);
                ((TextView) view.findViewById(type)).setText(R.string.label_outlet_task_show_more);
            } else {
                expandContainer.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(type)).setText(R.string.label_outlet_task_hide_more);
            }
        }
    }

    /**
     * Reuses a dialog already added under the tag and always sets the listener; the dialog is
     * read-only in view-only mode or when the user cannot confirm.
     */
    private void showConfirmingDialog() {
        mTaskConfirmationDialog = (TaskConfirmationDialog) getChildFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TASK_CONFIRMATION);
        if (mTaskConfirmationDialog == null) {
            mTaskConfirmationDialog = TaskConfirmationDialog
                    .getInstance(mTaskCompletionModel.confirmationComment, (mViewMode && !mEditEnabled) || !canConfirm());
        }
        mTaskConfirmationDialog.setListener(this);
        if (!mTaskConfirmationDialog.isAdded())
            mTaskConfirmationDialog.show(getChildFragmentManager(), DIALOG_FRAGMENT_TASK_CONFIRMATION);
    }


    /**
     * Same reuse rule; view-only mode (view mode without editing) forces page 2 regardless of the
     * requested page.
     */
    private void showExecutingDialog(int selectedPage) {
        mTaskExecutionDialog = (TaskExecutionDialog) getChildFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TASK_EXECUTION);
        if (mTaskExecutionDialog == null) {
            mTaskExecutionDialog = TaskExecutionDialog
                    .getInstance(mTaskCompletionModel, mTaskTemplateModel.getPlannedAmount(), canExecute(), (mViewMode && !mEditEnabled) ? 2 : selectedPage);
        }
        mTaskExecutionDialog.setListener(this);
        if (!mTaskExecutionDialog.isAdded())
            mTaskExecutionDialog.show(getChildFragmentManager(), DIALOG_FRAGMENT_TASK_EXECUTION);
    }

    /**
     * Same reuse rule for the delete prompt, built for the current template and outlet.
     */
    private void showDeleteTaskMessage() {
        mTaskDeleteDialog = (TaskDeleteDialog) getChildFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TASK_DELETE);
        if (mTaskDeleteDialog == null) {
            mTaskDeleteDialog = TaskDeleteDialog.getInstance(mTaskTemplateId, mOutletId);
        }
        mTaskDeleteDialog.setListener(this);
        if (!mTaskDeleteDialog.isAdded())
            mTaskDeleteDialog.show(getChildFragmentManager(), DIALOG_FRAGMENT_TASK_DELETE);
    }

    /**
     * Reattaches this fragment as listener of any dialog that survived recreation, because the
     * dialog's listener is not restored with it.
     */
    private void restoreDialogListeners() {
        mTaskConfirmationDialog = (TaskConfirmationDialog) getChildFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TASK_CONFIRMATION);
        if (mTaskConfirmationDialog != null) mTaskConfirmationDialog.setListener(this);
        mTaskExecutionDialog = (TaskExecutionDialog) getChildFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TASK_EXECUTION);
        if (mTaskExecutionDialog != null) mTaskExecutionDialog.setListener(this);
        mTaskDeleteDialog = (TaskDeleteDialog) getChildFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TASK_DELETE);
        if (mTaskDeleteDialog != null) mTaskDeleteDialog.setListener(this);
    }

    /**
     * The list is notified only in two-pane layouts or in the journal, and only when a listener
     * was set.
     */
    private void refreshTasksList(boolean isNeedToUpdateDetailPane) {
        if (mDetailsChangedListener != null && (!isPortraitOrientation || isJournal)) {
            mDetailsChangedListener.onDetailsChanged(isNeedToUpdateDetailPane);
        }
    }

    /**
     * The editor is opened in mode 1; for the general view it saves into the main table.
     */
    private void showEditScreen() {
        Intent intent = new Intent(getActivity(), OutletTaskActivity.class);
        intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", mTaskTemplateId);
        intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 1);
        intent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", mOutletId == -1L);
        startActivityForResult(intent, ACTIVITY_CODE_EDIT_TASK);
    }

    /**
     * An expired template turns editing off and view mode on; end-date editing survives only in
     * the journal. Example: an expired template outside the journal leaves all three edit paths
     * off.
     */
    private void forceViewMode() {
        mEditEnabled = mEditEnabled && !mTaskTemplateModel.isExpired;
        mEndDateEditEnabled = mEndDateEditEnabled && (isJournal || !mTaskTemplateModel.isExpired);
        mViewMode = mViewMode || mTaskTemplateModel.isExpired;
    }

    /**
     * Requires both models, some editing right, a task that is a non-day task in the journal or
     * not executed and draft or unsynced, and a mode case: Supervisor in the general view,
     * Supervisor in a session with the task bound only to the current outlet, or SalesWorks in an
     * outlet.
     */
    private boolean canEdit() {
        return (mTaskCompletionModel != null) && (mTaskTemplateModel != null) && ((mEndDateEditEnabled ||
                (!mViewMode && mTaskTemplateModel.isEditable)) && ((isJournal && !mTaskTemplateModel.isDayTask) ||
                (mTaskCompletionModel.executed != 2 &&
                        ((mTaskTemplateModel.status == ETaskStatus.Draft.getValue())
                                || !mTaskTemplateModel.isSynced))) &&
                ((mOutletId == -1L && Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) ||
                        (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor && isEventExecuting && DbSession.isTaskOnlyForCurrentOutlet(mTaskCompletionModel.taskTemplateId) ||
                                (mOutletId != -1L && Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks))));
    }

    /**
     * Like canEdit but uses the general edit flag, has no journal exception and needs a
     * not-executed, draft or unsynced task.
     */
    private boolean canRemove() {
        return (mTaskCompletionModel != null) && (mTaskTemplateModel != null) && ((mEditEnabled ||
                (!mViewMode && mTaskTemplateModel.isEditable)) && (mTaskCompletionModel.executed != 2) &&
                ((mTaskTemplateModel.status == ETaskStatus.Draft.getValue()) || !mTaskTemplateModel.isSynced)) &&
                ((Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor && (mOutletId == -1L || isEventExecuting && DbSession.isTaskOnlyForCurrentOutlet(mTaskCompletionModel.taskTemplateId))) ||
                        (mOutletId != -1L && Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks));
    }

    /**
     * Confirmation needs editing or the journal case, Supervisor mode, confirmation ability and an
     * active template, plus executed and unconfirmed, not executed at all, or sync status not 0.
     */
    private boolean canConfirm() {
        return (!mViewMode || mEditEnabled || (!mTaskTemplateModel.isExpired && isJournal && mOutletId != -1L)) &&
                Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor &&
                mTaskTemplateModel.isConfirmationAbility &&
                mTaskTemplateModel.status == ETaskStatus.Active.getValue() &&
                ((mTaskCompletionModel.executed == 2 &&
                        mTaskCompletionModel.confirmed == 0) ||
                        ((mTaskCompletionModel.executed == 0) ||
                                (mTaskCompletionModel.syncStatus != 0)));
    }

    /**
     * Execution needs editing or the journal case, execution ability, an active template and no
     * confirmation; in SalesWorks mode the task must also not be synced as executed.
     */
    private boolean canExecute() {
        boolean isSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        return (!mViewMode || mEditEnabled || (!mTaskTemplateModel.isExpired && isJournal && mOutletId != -1L)) &&
                mTaskTemplateModel.isExecutionAbility &&
                mTaskTemplateModel.status == ETaskStatus.Active.getValue() &&
                mTaskCompletionModel.confirmed == 0 &&
                (!isSalesWorks || mTaskCompletionModel.executedSynced != 2);
    }

    @Override
    public void saveTaskConfirmation(String comment) {
        // Dialog save callbacks go to the same methods used elsewhere, so the views are redrawn
        // the same way.
        onTaskConfirmed(comment);
    }

    @Override
    public void cancelTaskConfirmation() {

    }

    @Override
    public void onDismissTaskConfirmation(String comment) {
        // Closing the dialog refreshes the list and the outlet part even when nothing was saved.
        onDismissDialog();
    }

    @Override
    public void saveTaskDelete() {
        // Deletes the template and outlet this fragment shows now, not the ids the dialog was
        // built with.
        onDeleteTask(mTaskTemplateId, mOutletId);
    }

    @Override
    public void cancelTaskDelete() {

    }

    @Override
    public void onDismissTaskDelete() {
    }

    @Override
    public void saveTaskExecution(String comment, String actualAmount) {
        onTaskExecuted(comment, actualAmount);
    }

    @Override
    public void cancelTaskExecution() {

    }

    @Override
    public void onDismissTaskExecution(String comment, String actualAmount) {
        onDismissDialog();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long itemId) {
            // A null item, the empty entry, sets status 1 and reason 0; a real reason sets status
            // 4 and its id.
            if (mTaskCompletionModel.incompleteReasonID != parent.getSelectedItemId()) { // skip if the reason didn't change
                SpinnerItemModel spinnerItemModel = (SpinnerItemModel) parent.getAdapter().getItem(position);
                if (spinnerItemModel == null) {
                    mTaskCompletionModel.executionStatus = 1;
                    mIncompleteReasonSpinner.setText("");
                } else {
                    mTaskCompletionModel.executionStatus = 4;
                    mIncompleteReasonSpinner.setText(spinnerItemModel.mName);
                }
                saveIncompleteReason(spinnerItemModel != null ? Integer.valueOf(spinnerItemModel.mId) : 0);
            }
    }

    /**
     * Without the completion list anyone may change status; with it only when there is no
     * completion or executor, the current user is the executor, or the status is 1 or 2. Example:
     * another user's task at status 3 cannot be changed.
     */
    private boolean allowChangeExecutionStatus() {
        return !Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get() ||
                mTaskCompletionModel == null ||
                mTaskCompletionModel.executorId == null ||
                mTaskCompletionModel.executorId.equals(DbMobileModuleUser.getOrgstructureId()) ||
                mTaskCompletionModel.executionStatus == 1 ||
                mTaskCompletionModel.executionStatus == 2;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The base receiver holds the fragment, which may be null when it reaches this handler.
     */
    private static class ContentBroadCastReceiver extends FileContentBroadCastReceiver<TaskDetailsFragment> {
        private ContentBroadCastReceiver(TaskDetailsFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onReceive(Context context, Intent intent, TaskDetailsFragment fragment) {
            // Only the attachment indicator and content button are redrawn, and only while a task
            // is selected.
            if (fragment != null && !TextUtils.isEmpty(fragment.mTaskTemplateId)) {
                fragment.initContentButtons();
            }
        }
    }

    /**
     * Task details changed listener.
     */
    public interface TaskDetailsChangedListener {
        /**
         * Called when details were changed and tasks list must to be refreshed
         *
         * @param isNeedToUpdateDetailPane - indicates whether need or not to update detail pane on the fragment
         */
        void onDetailsChanged(boolean isNeedToUpdateDetailPane);
    }
}
