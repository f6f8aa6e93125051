/*
 * Editor screen for one personal task. onCreate takes the task id from the activity intent, loads
 * the task, and picks create, edit, repeat or view mode from whether the task is saved, its
 * execution status and its repeat flag. The mode sets the title, the pages the adapter shows and
 * whether a done button appears. The done button runs save, which validates the requisite page
 * and, for a Supervisor in create mode, the chosen users, then stores the task and starts a sync
 * when changes are pending. Title, mode, task id and whether the cancel dialog was open are kept
 * across recreation through the saved state bundle.
 */
package com.solroren.sw.general.personal_task.task_edit;

import static com.solroren.sw.general.personal_task.task_edit.PersonalTaskEditActivity.MODE_CREATE;
import static com.solroren.sw.general.personal_task.task_edit.PersonalTaskEditActivity.MODE_EDIT;
import static com.solroren.sw.general.personal_task.task_edit.PersonalTaskEditActivity.MODE_REPEAT;
import static com.solroren.sw.general.personal_task.task_edit.PersonalTaskEditActivity.MODE_VIEW;
import static com.solroren.sw.general.personal_task.task_edit.PersonalTaskEditActivity.TASK_TEMPLATE_ID;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.mainDb.personal_task.PersonalTaskItem;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.compat.LockableViewPager;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.UIUtils;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.general.personal_task.adapter.PersonalTasksAdapter.ExecutionStatus;
import com.solroren.sw.general.personal_task.db.DbPersonalTasks;
import com.solroren.sw.general.personal_task.db.DbPersonalTasksFastSync;
import com.solroren.sw.general.personal_task.notification.PersonalTaskNotifications;
import com.solroren.sw.general.personal_task.notification.PersonalTaskSyncWorker;
import com.solroren.sw.general.personal_task.task_edit.requisite.PersonalTaskRequisiteFragment;
import com.solroren.sw.general.personal_task.task_edit.users.PersonalTaskUsersFragment;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.Arrays;

public class PersonalTaskEditFragment extends SWFragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = PersonalTaskEditFragment.class.getSimpleName();
    private static final String TAG_OUTLET_TASK_TEMPLATE_ID = "BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE";

    private TabLayout mTabLayout;
    private LockableViewPager mViewPager;
    private PersonalTaskPagerAdapter mPagerAdapter;

    private String mTaskTitle;
    private int mTaskTitleId;
    /**
     * Holds one of the MODE_ constants from PersonalTaskEditActivity. It is decided once in
     * onCreate and restored from the bundle after recreation.
     */
    private int mCurrentMode;
    /**
     * True while the cancel dialog is open. It is saved so that onCreate can reopen the dialog
     * after recreation.
     */
    private boolean mCancelIsShowing;
    private String mPersonalTaskId;
    /**
     * Loaded only on a fresh creation. After recreation it stays null because only the id is
     * saved, so it is read nowhere outside the first-creation branch.
     */
    private PersonalTaskItem mPersonalTaskItem = null;

    private static final String BUNDLE_KEY_TASK_TITLE = "BUNDLE_KEY_TASK_TITLE";
    private static final String BUNDLE_KEY_TASK_TITLE_ID = "BUNDLE_KEY_TASK_TITLE_ID";
    private static final String BUNDLE_MODE = "BUNDLE_MODE";
    private static final String BUNDLE_CANCEL_DIALOG = "BUNDLE_CANCEL_DIALOG";
    private static final String BUNDLE_KEY_TASK_TEMPLATE_ID = "BUNDLE_KEY_TASK_TEMPLATE_ID";

    private final static int AB_SAVE_BUTTON = R.id.outlet_task_subjects_menu_action_bar_done;

    /**
     * onCreate reads the task id from the host activity's intent under the same key, not from
     * these arguments.
     */
    public static PersonalTaskEditFragment getInstance(String templateId) {
        PersonalTaskEditFragment taskFragment = new PersonalTaskEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PersonalTaskEditActivity.TAG_PERSONAL_TASK_TEMPLATE_ID, templateId);
        taskFragment.setArguments(bundle);
        return taskFragment;
    }

    // ---------- //
    // EVENTS
    // ---------- //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag onCreateOptionsMenu is never called for this fragment, so the done
        // button would not be added.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        boolean isShowCancel = false;
        boolean isCreateMode = true;
        // On recreation, title, mode and id come from the bundle. The database is not read again,
        // the task is not re-marked as viewed, and content files are not re-initialised.
        if (savedInstanceState != null) {
            mTaskTitle = savedInstanceState.getString(BUNDLE_KEY_TASK_TITLE);
            mTaskTitleId = savedInstanceState.getInt(BUNDLE_KEY_TASK_TITLE_ID);
            mCurrentMode = savedInstanceState.getInt(BUNDLE_MODE);
            isShowCancel = savedInstanceState.getBoolean(BUNDLE_CANCEL_DIALOG);
            mPersonalTaskId = savedInstanceState.getString(BUNDLE_KEY_TASK_TEMPLATE_ID);
        } else {

            mPersonalTaskId = getActivity().getIntent().getStringExtra(PersonalTaskEditActivity.TAG_PERSONAL_TASK_TEMPLATE_ID);
            mPersonalTaskItem = DbPersonalTasks.getTask(mPersonalTaskId).getItem();
            // The task is marked as viewed before the notification is refreshed, so the refresh
            // already sees the viewed state.
            if (mPersonalTaskId != null) {
                DbPersonalTasks.markAsViewed(mPersonalTaskId);
                PersonalTaskNotifications.refreshNotification();
            }
            // Mode rules with examples. A saved task with status New or NotDefined opens in
            // MODE_REPEAT if mIsRepeated is set, and in MODE_EDIT if not. Performed also opens in
            // MODE_EDIT. Any other status opens read-only in MODE_VIEW. An unsaved task gets
            // MODE_CREATE.
            boolean isTaskSaved = DbPersonalTasks.isTaskSaved(mPersonalTaskId);
            if (isTaskSaved) {
                if (ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == ExecutionStatus.NotDefined ||
                        ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == ExecutionStatus.New) {
                    if (mPersonalTaskItem.mIsRepeated) {
                        mCurrentMode = MODE_REPEAT;
                    } else {
                        mCurrentMode = MODE_EDIT;
                    }
                } else {
                    if (ExecutionStatus.fromInt(mPersonalTaskItem.mExecutionStatus) == ExecutionStatus.Performed) {
                        mCurrentMode = MODE_EDIT;
                    } else {
                        mCurrentMode = MODE_VIEW;
                    }
                }
            } else {
                mCurrentMode = MODE_CREATE;
            }

            // Both the text and its resource id are kept. The text becomes the activity title and
            // is saved for recreation, and the id is what getFragmentName returns.
            switch (mCurrentMode) {
                case MODE_CREATE:
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_create);
                    mTaskTitleId = R.string.label_outlet_task_create;
                    break;
                case MODE_EDIT:
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_edit);
                    mTaskTitleId = R.string.label_outlet_task_edit;
                    break;
                case MODE_REPEAT:
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_repeat);
                    mTaskTitleId = R.string.label_outlet_task_repeat;
                    break;
                case MODE_VIEW:
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_view);
                    mTaskTitleId = R.string.label_outlet_task_view;
                    break;
            }
            // Runs only on first creation, after the mode is known, so content is prepared once
            // per opening of the editor.
            DbContentFiles.initPersonalTaskContent(mPersonalTaskId, true);
        }
        getActivity().setTitle(mTaskTitle);

        isCreateMode = mCurrentMode == MODE_CREATE;

        // The adapter receives the parent fragment manager, the same one save queries through
        // getFragmentManager. That is why page fragments can be found there by the adapter's tags.
        // Only create mode can get the users page.
        mPagerAdapter = new PersonalTaskPagerAdapter(getActivity(), getParentFragmentManager(), isCreateMode);
        // An AlertDialog is not kept across recreation, so the saved flag is used to show it
        // again.
        if (isShowCancel) {
            showCancelMessage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.svm_outlet_task_create, container, false);

        mTabLayout = root.findViewById(R.id.svm_outlet_task_tab_layout);
        mViewPager = root.findViewById(R.id.svm_outlet_task_create_pager);

        mViewPager.setAdapter(mPagerAdapter);
        // Tabs are built from the adapter's page titles, one per page. In any mode other than
        // Supervisor create, that means a single requisite tab.
        mTabLayout.setupWithViewPager(mViewPager);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString(BUNDLE_KEY_TASK_TITLE, mTaskTitle);
        bundle.putInt(BUNDLE_KEY_TASK_TITLE_ID, mTaskTitleId);
        bundle.putInt(BUNDLE_MODE, mCurrentMode);
        // Saves the dialog flag so that an open cancel dialog survives rotation.
        bundle.putBoolean(BUNDLE_CANCEL_DIALOG, mCancelIsShowing);
        bundle.putString(BUNDLE_KEY_TASK_TEMPLATE_ID, mPersonalTaskId);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // View mode gets no done button, so a read-only task cannot be saved from the toolbar.
        if (mCurrentMode != MODE_VIEW) {
            MenuItem done = menu.add(Menu.NONE, AB_SAVE_BUTTON, Menu.NONE, R.string.svm_done_label);
            done.setIcon(R.drawable._ic_ab_done);
            MenuItemCompat.setShowAsAction(done, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case AB_SAVE_BUTTON:
                // The item is disabled during the save so a second tap cannot save twice. It is
                // re-enabled only when saving fails, because a successful save finishes the
                // activity.
                item.setEnabled(false);
                if (!canSaveTask())
                    item.setEnabled(true);
                return true;
            case android.R.id.home:
                // In view mode there is nothing to keep, so edits are cancelled and the activity
                // closes at once. In other modes the item is consumed here with no action.
                if (mCurrentMode == MODE_VIEW) {
                    cancel();
                    getActivity().finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------- //
    // FUNCTIONS
    // ---------- //
    public boolean canSaveTask() {
        // Starts as true, so view mode reports success without saving. After a successful save,
        // the task id goes back to the caller as RESULT_OK under TASK_TEMPLATE_ID and the activity
        // finishes. After a failed save it stays open.
        boolean isSaved = true;
        if (mCurrentMode != MODE_VIEW) {
            isSaved = save();
            if (isSaved) {
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(TASK_TEMPLATE_ID, mPersonalTaskId));
                getActivity().finish();
            }
        }
        return isSaved;
    }

    public void showCancelMessage() {
        // The dialog cannot be dismissed by back or by touching outside it, so only its buttons
        // end it. OK discards edits through cancel and finishes the activity. The negative button
        // only closes the dialog and clears the flag.
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_outlet_task_save_warning)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    dialog.dismiss();
                    cancel();
                    getActivity().finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    mCancelIsShowing = false;
                })
                .setCancelable(false)
                .create()
                .show();
        // Set after show so that onSaveInstanceState records the dialog as open.
        mCancelIsShowing = true;
    }

    /**
     * Used on every discard path: the dialog's OK button, and home in view mode. The keyboard is
     * hidden first, before the activity finishes.
     */
    private void cancel() {
        UIUtils.hideKeyboard(getActivity());
        DbPersonalTasks.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause, so page changes hide the keyboard only while the
        // fragment is resumed.
        mViewPager.addOnPageChangeListener(this);

        // Lock the drawer unless the users page is shown
        if (!mPagerAdapter.getPageTag(mViewPager.getCurrentItem()).equals(PersonalTaskPagerAdapter.PAGE_TAG_USERS))
            ((ToolbarActivity) getActivity()).setDrawerLocked(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewPager.removeOnPageChangeListener(this);
        // Refreshing on pause brings the notification up to date once the user leaves the editor,
        // whether the task was saved or cancelled.
        PersonalTaskNotifications.refreshNotification();
    }

    @Override
    public Integer getFragmentName() {
        return mTaskTitleId;
    }

    private boolean save() {
        // The requisite page is validated first. Then, only in create mode, users are chosen: a
        // Supervisor must check at least one on the users page, and any other mode assigns the
        // list built from the user's own orgstructure id. In edit or repeat mode checkedUsers
        // stays null. Example: a Supervisor creating a task with no user checked is switched to
        // page 1, sees a message, and nothing is stored.
        ArrayList<String> checkedUsers = null;
        // Page fragments live in the parent fragment manager under the adapter's tags. A page that
        // was never instantiated gives null here, which counts as failing validation.
        PersonalTaskRequisiteFragment requisiteFragment = (PersonalTaskRequisiteFragment) getFragmentManager().findFragmentByTag(PersonalTaskPagerAdapter.PAGE_TAG_REQUISITE);
        UIUtils.hideKeyboard(getActivity());
        if (requisiteFragment != null && requisiteFragment.canSave()) {
            if (mCurrentMode == MODE_CREATE) {
                if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
                    PersonalTaskUsersFragment usersFragment = (PersonalTaskUsersFragment) getFragmentManager().findFragmentByTag(PersonalTaskPagerAdapter.PAGE_TAG_USERS);
                    if (usersFragment == null || !usersFragment.canSave()) {
                        mViewPager.setCurrentItem(PersonalTaskPagerAdapter.PAGE_USERS_POSITION);
                        MessageDialog.newInstance(R.string.label_personal_tasks_employee_not_selected_msg)
                                .show(getParentFragmentManager(), TAG);
                        return false;
                    } else {
                        checkedUsers = usersFragment != null ? usersFragment.getCheckedItemsIds() : null;
                    }
                } else {
                    checkedUsers = new ArrayList<>(Arrays.asList(DbMobileModuleUser.getOrgstructureId()));
                }
            }
            // The task is stored first, so that hasChangesToSend can see the new changes before a
            // sync is considered.
            DbPersonalTasks.save(mPersonalTaskId, checkedUsers);
            // A fast-sync request is created and the sync worker started only when DbPersonalTasks
            // reports unsent changes.
            if (DbPersonalTasks.hasChangesToSend()) {
                DbPersonalTasksFastSync.createRequest();
                PersonalTaskSyncWorker.startWorkRequest(CoreApplication.getContext());
            }
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            return true;
        }
        //текущая вкладка - вкладка реквизита
        mViewPager.setCurrentItem(PersonalTaskPagerAdapter.PAGE_REQUISITE_POSITION);
        // Reached when the requisite page is missing or fails canSave. The pager has already been
        // moved to that page, and setError runs only if the fragment exists.
        if (requisiteFragment != null) {
            requisiteFragment.setError();
        }

        return false;
    }

    // ---------- //
    // LISTENERS
    // ---------- //
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Hides the keyboard on every page switch so it does not stay open over a page that has no
        // focused field.
        hideKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Hides the soft keyboard
     */
    private void hideKeyboard() {
        UIUtils.hideKeyboard(getActivity());
    }
}
