/*
 * Shows one personal task and lets a regular user record its execution status and comment, or lets
 * a supervisor record its confirmation status and comment. onCreate loads the task by the id
 * passed in the arguments and works out the permission flags that choose which menu actions appear
 * and which controls are enabled. Every spinner change or comment keystroke is written straight
 * away through DbPersonalTasks update calls. The Done action commits those edits with
 * completionSave, together with the pending content SQL, and starts a sync when anything is
 * waiting to be sent. The back arrow rolls them back with completionCancel instead.
 */
package com.solroren.sw.general.personal_task.tasks_list;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.personal_task.PersonalTaskItem;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.route.SpinnerAdapter;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.outlets_task.details.StyledSpinner;
import com.solroren.sw.general.personal_task.adapter.PersonalTasksAdapter;
import com.solroren.sw.general.personal_task.db.DbPersonalTasks;
import com.solroren.sw.general.personal_task.db.DbPersonalTasksFastSync;
import com.solroren.sw.general.personal_task.notification.PersonalTaskNotifications;
import com.solroren.sw.general.personal_task.notification.PersonalTaskSyncWorker;
import com.solroren.sw.general.personal_task.task_edit.PersonalTaskEditActivity;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.text.SimpleDateFormat;
import java.util.List;

public class PersonalTaskDetailsFragment extends ToolbarFragment implements View.OnClickListener {
    private static final String TAG = PersonalTaskDetailsFragment.class.getSimpleName();

    /**
     * Request codes for activities started from here; only ACTIVITY_CODE_EDIT is handled in
     * onActivityResult, and a content result goes to the base class.
     */
    private static final int ACTIVITY_CODE_EDIT = 1;
    private static final int ACTIVITY_CODE_CONTENT = 2;
    /**
     * The mTaskSource value a task must have before it can be edited or deleted here.
     */
    private static final int TASK_SOURCE_MM = 2;

    /**
     * Argument and saved-state keys are prefixed with the class's simple name so they stay apart
     * from other keys in the same bundle.
     */
    private static final String BUNDLE_PERSONAL_TASK_ID = PersonalTaskDetailsFragment.class.getSimpleName() + "." + "BUNDLE_PERSONAL_TASK_ID";
    /**
     * Saved-state keys for the edited values and the permission flags; mCanConfirm has no key
     * because onCreate recomputes it on every creation.
     */
    public static final String EXTRAS_EXECUTION_COMMENT = PersonalTaskDetailsFragment.class.getSimpleName() + "." + "EXTRAS_EXECUTION_COMMENT";
    public static final String EXTRAS_EXECUTION_STATUS_ID = PersonalTaskDetailsFragment.class.getSimpleName() + "." + "EXTRAS_EXECUTION_STATUS_ID";
    public static final String EXTRAS_CONFIRMATION_COMMENT = PersonalTaskDetailsFragment.class.getSimpleName() + "." + "EXTRAS_CONFIRMATION_COMMENT";
    public static final String EXTRAS_CONFIRMATION_STATUS_ID = PersonalTaskDetailsFragment.class.getSimpleName() + "." + "EXTRAS_CONFIRMATION_STATUS_ID";
    public static final String EXTRAS_CAN_COPY = PersonalTaskDetailsFragment.class.getSimpleName() + "." + "EXTRAS_CAN_COPY";
    public static final String EXTRAS_CAN_EDIT = PersonalTaskDetailsFragment.class.getSimpleName() + "." + "EXTRAS_CAN_EDIT";
    public static final String EXTRAS_CAN_DELETE = PersonalTaskDetailsFragment.class.getSimpleName() + "." + "EXTRAS_CAN_DELETE";
    public static final String EXTRAS_CAN_EXECUTE = PersonalTaskDetailsFragment.class.getSimpleName() + "." + "EXTRAS_CAN_EXECUTE";

    /**
     * Read from the arguments in onCreate; it stays null when the arguments lack the key.
     */
    private String mPersonalTaskId = null;
    private TextInputLayout mInputExecutionComment;
    /**
     * Mirrors the execution comment field; each text change is written to the database along with
     * mExecutionStatusId.
     */
    private String mExecutionComment = "";
    /**
     * Compared with adapter item ids (LKey values) in selectExecution; when it matches no item,
     * the spinner keeps its default selection.
     */
    private long mExecutionStatusId = 0L;
    private TextInputLayout mInputConfirmationComment;
    private String mConfirmationComment = "";
    private long mConfirmationStatusId = 0L;
    private PersonalTaskItem mPersonalTaskItem = null;
    private boolean mCanCopy;
    private boolean mCanEdit;
    private boolean mCanDelete;
    private boolean mCanExecute;
    private boolean mCanConfirm;

    /**
     * Read once when the fragment is constructed; it decides which role's controls are enabled and
     * which confirmation fields are visible.
     */
    private final boolean mIsSupervisor = (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor);

    /**
     * Stores the id in the fragment arguments so onCreate can read it back after the system
     * recreates the fragment.
     */
    public static PersonalTaskDetailsFragment getInstance(final String personalTaskId) {
        final PersonalTaskDetailsFragment fragment = new PersonalTaskDetailsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_PERSONAL_TASK_ID, personalTaskId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Toolbar settings for the base class: a back arrow, no navigation drawer and no common
        // menu.
        mShowNavigationBack = true;
        mUseNavigationDrawer = false;
        mShowCommonMenuToolbar = false;

        final Bundle args = getArguments();

        if (args != null && args.containsKey(BUNDLE_PERSONAL_TASK_ID)) {
            mPersonalTaskId = args.getString(BUNDLE_PERSONAL_TASK_ID);
            // Only on first creation, so a rotation does not mark the task as viewed again or
            // refresh the notification again.
            if (savedInstanceState == null && mPersonalTaskId != null) {
                DbPersonalTasks.markAsViewed(mPersonalTaskId);
                PersonalTaskNotifications.refreshNotification();
            }
        }

        // The item is not saved in the bundle, so it is reloaded from the database on every
        // creation, including after a restore.
        mPersonalTaskItem = DbPersonalTasks.getTask(mPersonalTaskId).getItem();
        // First creation: seed the editable values from the stored task instead of the bundle.
        if (savedInstanceState == null) {
            mExecutionComment = mPersonalTaskItem.mExecutionComment;
            mExecutionStatusId = mPersonalTaskItem.mExecutionStatus;
            mConfirmationComment = mPersonalTaskItem.mConfirmationComment;
            mConfirmationStatusId = mPersonalTaskItem.mConfirmationStatus;

            // When the item has no mTaskId, an execution update is written with the unchanged
            // stored status and comment, and the item is reread. The content button and the
            // content screen use mTaskId, so they see the row as it is after that write.
            if (mPersonalTaskItem.mTaskId == null) {
                DbPersonalTasks.executionUpdate(mPersonalTaskId, mExecutionStatusId, mExecutionComment);
                mPersonalTaskItem = DbPersonalTasks.getTask(mPersonalTaskId).getItem();
            }

            // Copy is offered to non-supervisors only for finished tasks, meaning an execution
            // status of Completed or NotCompleted.
            mCanCopy = !mIsSupervisor && (PersonalTasksAdapter.ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == PersonalTasksAdapter.ExecutionStatus.Completed ||
                    PersonalTasksAdapter.ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == PersonalTasksAdapter.ExecutionStatus.NotCompleted);
            // Edit needs a non-supervisor, a task source equal to TASK_SOURCE_MM and an open
            // status (NotDefined, New or Performed). For example, a source-2 task in New is
            // editable, but the same task once Completed is not.
            mCanEdit = !mIsSupervisor && (mPersonalTaskItem.mTaskSource == TASK_SOURCE_MM &&
                    (PersonalTasksAdapter.ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == PersonalTasksAdapter.ExecutionStatus.NotDefined
                            || PersonalTasksAdapter.ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == PersonalTasksAdapter.ExecutionStatus.New
                            || PersonalTasksAdapter.ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == PersonalTasksAdapter.ExecutionStatus.Performed));
            // mCanEdit already requires a non-supervisor, so this ends up with the same value as
            // mCanEdit.
            mCanDelete = !mIsSupervisor && mCanEdit;
            // Execution stays editable only while the confirmation status is NotDefined and the
            // execution status is still open, so once a confirmation is recorded the execution
            // controls lock.
            mCanExecute = !mIsSupervisor && PersonalTasksAdapter.ConfirmationStatus.fromInt(mPersonalTaskItem.mConfirmationStatus) == PersonalTasksAdapter.ConfirmationStatus.NotDefined
                    && (PersonalTasksAdapter.ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == PersonalTasksAdapter.ExecutionStatus.NotDefined
                    || PersonalTasksAdapter.ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == PersonalTasksAdapter.ExecutionStatus.New
                    || PersonalTasksAdapter.ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == PersonalTasksAdapter.ExecutionStatus.Performed);
        } else {
            // After recreation, the user's unsaved comments and chosen statuses come from the
            // bundle, and the flags keep the values worked out at first creation.
            mExecutionComment = savedInstanceState.getString(EXTRAS_EXECUTION_COMMENT);
            mExecutionStatusId = savedInstanceState.getLong(EXTRAS_EXECUTION_STATUS_ID);
            mConfirmationComment = savedInstanceState.getString(EXTRAS_CONFIRMATION_COMMENT);
            mConfirmationStatusId = savedInstanceState.getLong(EXTRAS_CONFIRMATION_STATUS_ID);
            mCanCopy = savedInstanceState.getBoolean(EXTRAS_CAN_COPY);
            mCanEdit = savedInstanceState.getBoolean(EXTRAS_CAN_EDIT);
            mCanDelete = savedInstanceState.getBoolean(EXTRAS_CAN_DELETE);
            mCanExecute = savedInstanceState.getBoolean(EXTRAS_CAN_EXECUTE);
        }

        // The condition in parentheses lists the reasons to refuse, and the ternary inverts it.
        // Confirmation is allowed only for a supervisor whose task requires confirmation, has a
        // Completed execution status, and is not overdue while B_ALLOW_CONFIRM_FINISHED_TASKS is
        // off. For example, a supervisor with an overdue, required, Completed task may confirm
        // when the preference is true, but not when it is false.
        mCanConfirm = (!mIsSupervisor || (mPersonalTaskItem.mIsOverdue && !Preferences.getObj().B_ALLOW_CONFIRM_FINISHED_TASKS.get()) ||
                !mPersonalTaskItem.mConfirmationRequired || PersonalTasksAdapter.ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) != PersonalTasksAdapter.ExecutionStatus.Completed)
                ? false : true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The comments are read from the live input fields, so this depends on onCreateView having
        // run.
        outState.putString(EXTRAS_EXECUTION_COMMENT, mInputExecutionComment.getEditText().getText().toString());
        outState.putLong(EXTRAS_EXECUTION_STATUS_ID, mExecutionStatusId);
        outState.putString(EXTRAS_CONFIRMATION_COMMENT, mInputConfirmationComment.getEditText().getText().toString());
        outState.putLong(EXTRAS_CONFIRMATION_STATUS_ID, mConfirmationStatusId);
        outState.putBoolean(EXTRAS_CAN_COPY, mCanCopy);
        outState.putBoolean(EXTRAS_CAN_EDIT, mCanEdit);
        outState.putBoolean(EXTRAS_CAN_DELETE, mCanDelete);
        outState.putBoolean(EXTRAS_CAN_EXECUTE, mCanExecute);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated without a parent and added to the frame the base class supplies.
        View v = inflater.inflate(R.layout.frg_personal_task_detail, null);
        container.addView(v);
        mFragmentToolbar.setTitle(R.string.label_outlet_task_view);
        initView(v);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Repeat is the supervisor's counterpart of Copy: both appear only for Completed or
        // NotCompleted tasks, and both call createCopy, which gets true for a repeat and false for
        // a copy.
        if (mIsSupervisor && (PersonalTasksAdapter.ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == PersonalTasksAdapter.ExecutionStatus.Completed
                || PersonalTasksAdapter.ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == PersonalTasksAdapter.ExecutionStatus.NotCompleted)) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, R.id.personal_task_menu_action_bar_repeat, Menu.NONE, R.string.label_outlet_task_create_repeat)
                            .setIcon(R.drawable._ic_ab_copy),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        if (mCanCopy) {
            menu.add(Menu.NONE, R.id.personal_task_menu_action_bar_copy, Menu.NONE, R.string.svm_event_copy)
                    .setIcon(R.drawable._ic_ab_copy)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (mCanEdit) {
            menu.add(Menu.NONE, R.id.personal_task_menu_action_bar_edit, Menu.NONE, R.string.svm_edit_label)
                    .setIcon(R.drawable._ic_ab_edit)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (mCanDelete) {
            menu.add(Menu.NONE, R.id.personal_task_menu_action_bar_delete, Menu.NONE, R.string.svm_delete_label)
                    .setIcon(R.drawable._ic_ab_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // Done is added in every state, even when nothing is editable, because it is also the
        // action that saves and leaves the screen.
        menu.add(Menu.NONE, R.id.ab_action_bar_save, Menu.NONE, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.personal_task_menu_action_bar_copy:
                // The copy is created in the database first, and then the edit screen is opened
                // without a task id.
                DbPersonalTasks.createCopy(mPersonalTaskId, false);
                startActivity(PersonalTaskEditActivity.createIntent(getActivity()));
                return true;
            case R.id.personal_task_menu_action_bar_repeat:
                DbPersonalTasks.createCopy(mPersonalTaskId, true);
                startActivity(PersonalTaskEditActivity.createIntent(getActivity()));
                return true;
            case R.id.ab_action_bar_save:
                // Changes are committed before leaving; compare onNavigationBackClick, which
                // discards them.
                savePersonalTaskChanges();
                getActivity().onBackPressed();
                return true;
            case R.id.personal_task_menu_action_bar_edit:
                // Started for a result so that onActivityResult can reload the task after editing,
                // whatever the result code.
                startActivityForResult(PersonalTaskEditActivity.createIntent(getActivity(), mPersonalTaskId), ACTIVITY_CODE_EDIT);
                return true;
            case R.id.personal_task_menu_action_bar_delete:
                deletePersonalTask();
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_CODE_EDIT:
                // The task is reread, but only the read-only detail texts are refreshed; the
                // comments, spinners and permission flags keep their current values.
                mPersonalTaskItem = DbPersonalTasks.getTask(mPersonalTaskId).getItem();
                initViewDetails(getView());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNavigationBackClick() {
        // The toolbar back arrow rolls back pending execution, confirmation and content changes
        // before finishing the activity.
        cancelPersonalTaskChanges();
        getActivity().finish();
    }

    private void savePersonalTaskChanges() {
        // The content controller's save SQL runs before completionSave commits the task's
        // execution and confirmation edits.
        for (String sql : new DbContentFiles.ContentController().getSQLtoSave(null)) {
            MainDbProvider.execSQL(sql);
        }
        DbPersonalTasks.completionSave();
        // The fast-sync request and the background worker start only when there is something to
        // send.
        if (DbPersonalTasks.hasChangesToSend()) {
            DbPersonalTasksFastSync.createRequest();
            PersonalTaskSyncWorker.startWorkRequest(CoreApplication.getContext());
        }
    }

    private void deletePersonalTask() {
        // The dialog cannot be cancelled, so only OK or Cancel close it. OK removes the task's
        // content first, then the task, then leaves the screen.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_outlet_task_delete_message)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    DbContentFiles.deleteContent(mPersonalTaskId);
                    DbPersonalTasks.delete(mPersonalTaskId);
                    getActivity().onBackPressed();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void cancelPersonalTaskChanges() {
        // Mirrors savePersonalTaskChanges: the content controller's cancel SQL runs, then
        // completionCancel drops the pending task edits.
        for (String sql : new DbContentFiles.ContentController().getSQLtoCancel(null)) {
            MainDbProvider.execSQL(sql);
        }
        DbPersonalTasks.completionCancel();
    }

    private void initView(@NonNull View view) {
        // Wires the content button, then fills the details, the comment fields and the status
        // spinners.
        view.findViewById(R.id.frg_content_button).setOnClickListener(this);
        initViewDetails(view);
        initExecutionComment(view);
        initExecutionSpinner(view);
        initConfirmationComment(view);
        initConfirmationSpinner(view);
    }

    /**
     * Fills the read-only texts. The dates are stored as Julian day numbers, converted with
     * JulianDay and shown as "dd MMM yyyy " (with a trailing space) in the default locale; a
     * missing execution date shows "-".
     */
    private void initViewDetails(@NonNull View view) {
        ((TextView) view.findViewById(R.id.personal_task_name)).setText(mPersonalTaskItem.mTaskName);
        ((TextView) view.findViewById(R.id.personal_task_is_required)).setText
                (mPersonalTaskItem.mIsRequired ? R.string.label_outlet_task_execution_obligation_necessarily
                        : R.string.label_outlet_task_execution_obligation_recommended);
        ((TextView) view.findViewById(R.id.personal_task_type)).setText(mPersonalTaskItem.mTaskTypeName);
        ((TextView) view.findViewById(R.id.personal_task_description)).setText(mPersonalTaskItem.mDescription);
        ((TextView) view.findViewById(R.id.personal_task_author)).setText(mPersonalTaskItem.mCreatorName);
        ((TextView) view.findViewById(R.id.personal_task_start_date)).setText(new SimpleDateFormat("dd MMM yyyy ").format(JulianDay.julianDayToDate(mPersonalTaskItem.mStartDate)));
        ((TextView) view.findViewById(R.id.personal_task_end_date)).setText(new SimpleDateFormat("dd MMM yyyy ").format(JulianDay.julianDayToDate(mPersonalTaskItem.mEndDate)));
        ((TextView) view.findViewById(R.id.personal_task_executor)).setText((mPersonalTaskItem.mExecutorName));
        ((TextView) view.findViewById(R.id.personal_task_execution_change_date)).setText(mPersonalTaskItem.mExecutionDate == null ? "-"
                : new SimpleDateFormat("dd MMM yyyy ").format(JulianDay.julianDayToDate(mPersonalTaskItem.mExecutionDate)));
    }

    private void initExecutionComment(@NonNull View view) {
        mInputExecutionComment = view.findViewById(R.id.personal_task_execution_comment);
        // The text is set before the watcher is added, so filling the field does not trigger a
        // database write.
        mInputExecutionComment.getEditText().setText(mExecutionComment);
        mInputExecutionComment.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change writes the whole comment together with the current execution status,
                // so the database holds the latest text before Done or back.
                mExecutionComment = mInputExecutionComment.getEditText().getText().toString();
                DbPersonalTasks.executionUpdate(mPersonalTaskId, mExecutionStatusId, mExecutionComment);
            }
        });
        // Both the layout and its inner EditText are disabled, so the field looks and acts
        // read-only when execution is locked.
        mInputExecutionComment.setEnabled(mCanExecute);
        mInputExecutionComment.getEditText().setEnabled(mCanExecute);
    }

    private void initConfirmationComment(View view) {
        mInputConfirmationComment = view.findViewById(R.id.personal_task_confirmation_comment);
        mInputConfirmationComment.getEditText().setText(mConfirmationComment);
        mInputConfirmationComment.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change writes the whole confirmation comment together with the current
                // confirmation status.
                mConfirmationComment = mInputConfirmationComment.getEditText().getText().toString();
                DbPersonalTasks.confirmationUpdate(mPersonalTaskId, mConfirmationStatusId, mConfirmationComment);
            }
        });
        mInputConfirmationComment.setEnabled(mCanConfirm);
        mInputConfirmationComment.getEditText().setEnabled(mCanConfirm);
        // Non-supervisors never see the confirmation comment; a supervisor sees it even when it is
        // disabled.
        mInputConfirmationComment.setVisibility(mIsSupervisor ? View.VISIBLE : View.GONE);
    }

    private void initExecutionSpinner(View view) {
        // Execution statuses come from the global lookup table. The LKey > 0 filter leaves key 0
        // out of the list, so a stored status of 0 selects nothing. The empty third column is not
        // read by queryList.
        final SpinnerAdapter adapter = new SpinnerAdapter(getActivity(),
                queryList("SELECT LKey FilterIntId, LValue FilterValue, ('') FilterStringId FROM tblGlobalLookup WHERE TableName = 'tblPersonalTaskCompletion' AND FieldName = 'ExecutionStatus' AND LKey > 0 ORDER BY LKey "));
        final StyledSpinner executionSpinner = view.findViewById(R.id.personal_task_execution_status_spinner);
        executionSpinner.setAdapter(adapter);
        // default values
        selectExecution(view, executionSpinner);

        executionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // This guard skips the selection callback for the status already held, such as the
                // one set by selectExecution, so only a real change by the user is written.
                if (mExecutionStatusId != parent.getSelectedItemId()) {
                    mExecutionStatusId = parent.getSelectedItemId();
                    DbPersonalTasks.executionUpdate(mPersonalTaskId, mExecutionStatusId, mExecutionComment);
                    // After a change, the spinner's text field is updated to show the newly chosen
                    // label.
                    selectExecution(view, executionSpinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The spinner, its view and its text field are all disabled so that a locked execution
        // cannot be changed from any of them.
        executionSpinner.setEnabled(mCanExecute);
        view.findViewById(R.id.personal_task_execution_status_spinner).setEnabled(mCanExecute);
        ((StyledSpinner) view.findViewById(R.id.personal_task_execution_status_spinner)).getEditText().setEnabled(mCanExecute);
    }

    private void initConfirmationSpinner(View view) {
        // Unlike the execution list, this query keeps every LKey, so a confirmation status of 0
        // can match an item if the table has one.
        final SpinnerAdapter adapter = new SpinnerAdapter(getActivity(),
                queryList("SELECT LKey FilterIntId, LValue FilterValue, ('') FilterStringId FROM tblGlobalLookup WHERE TableName = 'tblPersonalTaskCompletion' AND FieldName = 'ConfirmationStatus' ORDER BY LKey "));
        final Spinner confirmationSpinner = view.findViewById(R.id.personal_task_confirmation_status_spinner);
        confirmationSpinner.setAdapter(adapter);
        // default values
        selectConfirmation(view, confirmationSpinner);

        confirmationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (mConfirmationStatusId != parent.getSelectedItemId()) {
                    mConfirmationStatusId = parent.getSelectedItemId();
                    DbPersonalTasks.confirmationUpdate(mPersonalTaskId, mConfirmationStatusId, mConfirmationComment);
                    selectConfirmation(view, confirmationSpinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        final TextInputLayout fieldConfirmationStatus = view.findViewById(R.id.personal_task_confirmation_status);
        // Tapping the confirmation text field opens the hidden spinner's dropdown.
        fieldConfirmationStatus.getEditText().setOnClickListener(v -> confirmationSpinner.performClick());
        confirmationSpinner.setEnabled(mCanConfirm);
        view.findViewById(R.id.personal_task_confirmation_status).setEnabled(mCanConfirm);
        ((TextInputLayout) view.findViewById(R.id.personal_task_confirmation_status)).getEditText().setEnabled(mCanConfirm);
        // The whole confirmation status field is shown only in supervisor mode.
        view.findViewById(R.id.personal_task_confirmation_status).setVisibility(mIsSupervisor ? View.VISIBLE : View.GONE);
    }

    /**
     * A linear search for the first adapter item whose id equals the stored status. On a match it
     * sets the spinner position and the label text; with no match, both are left as they were.
     */
    private void selectExecution(View view, StyledSpinner spinner) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getAdapter().getItemId(i) == mExecutionStatusId) {
                spinner.setSelection(i);
                ((StyledSpinner) view.findViewById(R.id.personal_task_execution_status_spinner))
                        .getEditText().setText(spinner.getAdapter().getItem(i).toString());
                break;
            }
        }
    }

    /**
     * Same search as selectExecution, but the label goes into the separate confirmation
     * TextInputLayout instead of the spinner's own text field.
     */
    private void selectConfirmation(View view, Spinner spinner) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getAdapter().getItemId(i) == mConfirmationStatusId) {
                spinner.setSelection(i);
                ((TextInputLayout) view.findViewById(R.id.personal_task_confirmation_status))
                        .getEditText().setText(spinner.getAdapter().getItem(i).toString());
                break;
            }
        }
    }

    /**
     * Turns each row into a Pair: column 0 (aliased FilterIntId) read as a long, and column 1
     * (FilterValue) read as a string.
     */
    private List<Pair<Long, Object>> queryList(String sql) {
        return MainDbProvider.queryForList(cursor -> new Pair<>(cursor.getLong(0), cursor.getString(1)), sql);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_content_button:
                // Prepares the completion content for mTaskId before the content screen opens.
                DbContentFiles.initPersonalTaskContent(mPersonalTaskItem.mTaskId, false);
                openContentDetails();
                break;
        }
    }

    private void openContentDetails() {
        final Intent intent = new Intent(getActivity(), ContentActivity.class);
        // Two entities are passed: the task's own content under the task id, and the completion
        // (result) content under mTaskId.
        final EntityArg[] entities =
                {
                        new EntityArg(0, mPersonalTaskId, new Integer[]{ContentTypes.PersonalTaskContent.getValue()}),
                        new EntityArg(1, mPersonalTaskItem.mTaskId, new Integer[]{ContentTypes.PersonalTaskCompletionContent.getValue()})
                };
        if (entities[0].getEntityTarget() == 1) {
            //personal task content is read only
            entities[0].setReadOnly(true);
        }
        if (!mCanExecute) {
            //result content is read only
            entities[1].setReadOnly(true);
        }

        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", entities);
        intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
        intent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME_RES", R.string.label_task_photo);
        // A result for this request code falls through to the base class, so the details are not
        // reloaded when the content screen returns.
        startActivityForResult(intent, ACTIVITY_CODE_CONTENT);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_task_view;
    }
}
