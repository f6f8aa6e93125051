/*
 * Drives a tabbed pager for creating, editing or recovering an outlet task template. onCreate
 * takes mode, title and flags from the saved state or the intent, runs the per-mode database setup
 * only on first creation, and builds the pager adapter that onCreateView attaches. The save menu
 * item runs save(), which checks the requisite, subjects and outlets pages in that order and only
 * then writes through the Db classes; the discard dialog runs cancel() instead. mSaveToMainTable,
 * fixed in onCreate, picks which DbContentFiles working-set calls are used across creation, save
 * and cancel.
 */
package com.solroren.sw.general.outlets_task.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.LockableViewPager;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.UIUtils;
import com.solroren.sw.general.outlets_task.activity_types.db.DbOutletTaskActivityTypes;
import com.solroren.sw.general.outlets_task.details.DbTask;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;
import com.solroren.sw.general.outlets_task.edit.requisite.RequisiteFragment;
import com.solroren.sw.general.outlets_task.edit.requisite.db.DbOutletTaskRequisite;
import com.solroren.sw.general.outlets_task.edit.subjects.DbSubjects;
import com.solroren.sw.general.outlets_task.edit.subjects.OutletsFragment;
import com.solroren.sw.general.outlets_task.edit.subjects.SubjectsTypesFragment;
import com.solroren.sw.general.outlets_task.edit.user_types.db.DbOutletTaskUserTypes;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.ArrayList;

public class OutletTaskFragment extends SWFragment implements ViewPager.OnPageChangeListener {
    private static final String BUNDLE_KEY_TASK_TITLE = "BUNDLE_KEY_TASK_TITLE";
    private static final String BUNDLE_KEY_TASK_TITLE_ID = "BUNDLE_KEY_TASK_TITLE_ID";
    private static final String BUNDLE_MODE = "BUNDLE_MODE";
    private static final String BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE = "BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE";
    private static final String BUNDLE_CANCEL_DIALOG = "BUNDLE_CANCEL_DIALOG";
    private static final String BUNDLE_KEY_TASK_TEMPLATE_ID = "BUNDLE_KEY_TASK_TEMPLATE_ID";
    private static final String BUNDLE_EDIT_ONLY_END_DATE = "BUNDLE_EDIT_ONLY_END_DATE";
    private LockableViewPager mViewPager;
    private TabLayout mTabLayout;
    private String mTaskTitle;
    private int mTaskTitleId;
    private int mCurrentMode;
    private OutletTaskPagerAdapter mPagerAdapter;
    /**
     * Decided once in onCreate and carried through saved state; selects the main-table or
     * non-main-table branch in save() and cancel().
     */
    private boolean mSaveToMainTable;
    /**
     * True while the discard dialog is open; saved with the state so onCreate can reopen the
     * dialog after recreation.
     */
    private boolean mCancelIsShowing;
    private String mOutletTaskTemplateId;
    private boolean mShowOutletsTab;
    private boolean mEditOnlyEndDate;

    private static final int AB_SAVE_BUTTON = R.id.outlet_task_subjects_menu_action_bar_done;
    public static final String TAG = "OutletTaskFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        boolean isSupervisor = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
        boolean isShowingCancelDialog = false;
        // On recreation every field comes from the bundle, and the database and working-set setup
        // in the else branch is not repeated.
        if (savedInstanceState != null) {
            mTaskTitle = savedInstanceState.getString(BUNDLE_KEY_TASK_TITLE);
            mTaskTitleId = savedInstanceState.getInt(BUNDLE_KEY_TASK_TITLE_ID);
            mCurrentMode = savedInstanceState.getInt(BUNDLE_MODE);
            mSaveToMainTable = savedInstanceState.getBoolean(BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE);
            isShowingCancelDialog = savedInstanceState.getBoolean(BUNDLE_CANCEL_DIALOG);
            mOutletTaskTemplateId = savedInstanceState.getString(BUNDLE_KEY_TASK_TEMPLATE_ID);
            mEditOnlyEndDate = savedInstanceState.getBoolean(BUNDLE_EDIT_ONLY_END_DATE);
        } else {
            Intent intent = getActivity().getIntent();

            // A missing mode reads as -1; no case then matches, leaving the title, title id and
            // template id unset.
            mCurrentMode = intent.getIntExtra(OutletTaskActivity.TAG_OUTLET_TASK_TEMPLATE_MODE, -1);
            mSaveToMainTable = intent.getBooleanExtra(OutletTaskActivity.TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE, false);
            switch (mCurrentMode) {
                case OutletTaskActivity.MODE_ADD:
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_create);
                    mTaskTitleId = R.string.label_outlet_task_create;
                    // Add mode takes the template id from the intent, runs initActTypeLinks for
                    // it, then DbSubjects.addOrgstucture.
                    mOutletTaskTemplateId = intent.getStringExtra(OutletTaskActivity.TAG_OUTLET_TASK_TEMPLATE_ID);
                    DbOutletTaskActivityTypes.initActTypeLinks(mOutletTaskTemplateId);
                    DbSubjects.addOrgstucture();
                    break;
                case OutletTaskActivity.MODE_EDIT:
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_edit);
                    mTaskTitleId = R.string.label_outlet_task_edit;
                    // Edit mode reads the id from the extras bundle and calls startEdit with it on
                    // the template, user-type and subject Db classes.
                    mOutletTaskTemplateId = intent.getExtras().getString(OutletTaskActivity.TAG_OUTLET_TASK_TEMPLATE_ID);
                    DbOutletTaskTemplate.startEdit(mOutletTaskTemplateId);
                    DbOutletTaskUserTypes.startEdit(mOutletTaskTemplateId);
                    DbSubjects.startEdit(mOutletTaskTemplateId);
                    break;
                // View mode only sets the title; the template id stays null and no save button is
                // added later.
                case OutletTaskActivity.MODE_VIEW:
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_view);
                    mTaskTitleId = R.string.label_outlet_task_view;
                    break;
                case OutletTaskActivity.MODE_RECOVERY:
                    mOutletTaskTemplateId = intent.getStringExtra(OutletTaskActivity.TAG_OUTLET_TASK_TEMPLATE_ID);
                    mSaveToMainTable = intent.getBooleanExtra(OutletTaskActivity.TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE, false);
                    // Recovery shows the edit title when isSavedTask reports the template as
                    // already saved and the create title otherwise; the check runs twice, once for
                    // the text and once for the id.
                    mTaskTitle = getString(DbOutletTaskTemplate.isSavedTask(mOutletTaskTemplateId) ?
                            R.string.label_outlet_task_edit :
                            R.string.label_outlet_task_create);
                    mTaskTitleId = DbOutletTaskTemplate.isSavedTask(mOutletTaskTemplateId) ?
                            R.string.label_outlet_task_edit :
                            R.string.label_outlet_task_create;
                    break;
            }
            // Only a supervisor can get the end-date-only restriction; in other module modes it
            // stays false.
            if (isSupervisor) {
                mEditOnlyEndDate = DbTaskDetail.canEitOnlyEndDate(mOutletTaskTemplateId, -1L);
            }
            // Main-table saving is dropped when the task is being edited in an event. Example: the
            // intent asks for the main table and checkTaskEditingInEvent returns true, so the flag
            // becomes false and the working set is backed up instead of initialised.
            mSaveToMainTable = (mSaveToMainTable && !DbTask.checkTaskEditingInEvent(mOutletTaskTemplateId));
            // Pairs with later calls: an initialised working set is saved in save() or passed to
            // cancelWorkingSet in cancel(); a backed-up one is restored on cancel.
            if (mSaveToMainTable) {
                DbContentFiles.initWorkingSet();
            } else {
                DbContentFiles.backupWorkingSet();
            }

        }
        getActivity().setTitle(mTaskTitle);
        boolean hasUnfinishedSession = DbUnfinishedData.hasUnfinishedSession();
        boolean calledFromEventExecute = getActivity().getCallingActivity() != null
                && getActivity().getCallingActivity().getClassName().equals(EventExecuteActivity.class.getCanonicalName());
        // Journal layout applies when the intent says so, or for a supervisor who did not come
        // from EventExecuteActivity and has no unfinished session. It is recomputed on every
        // creation rather than saved.
        boolean showAsJournal = getActivity().getIntent()
                .getBooleanExtra("IS_FROM_TASKS_JOURNAL", false)
                || (isSupervisor && !calledFromEventExecute && !hasUnfinishedSession);
        Bundle extras = getActivity().getIntent().getExtras();
        // Expects the intent to carry extras; the tab flag defaults to false.
        mShowOutletsTab = extras.getBoolean(OutletTaskActivity.BUNDLE_KEY_SHOW_OUTLETS_TAB, false);
        // The host activity stores "1" when launched from territory; it only counts here in
        // supervisor mode.
        boolean isTerritorySelectedOutlets = Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.get().equals("1")
                && Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
        Log.d(TAG, "mEditOnlyEndDate " + mEditOnlyEndDate);
        // Built before the view exists; onCreateView attaches it. The parent fragment manager
        // passed here is where save() later finds the page fragments by tag.
        mPagerAdapter = new OutletTaskPagerAdapter(getActivity(), getParentFragmentManager(), showAsJournal, mEditOnlyEndDate, mShowOutletsTab);
        // First add outside the journal: the single outlet from the intent becomes the outlet
        // subject (type 6). If the extra is absent getLong gives 0, so "0" is stored.
        if (savedInstanceState == null && mCurrentMode == OutletTaskActivity.MODE_ADD
                && !showAsJournal) {
            ArrayList<String> listOfOutlets = new ArrayList<>();
            listOfOutlets.add(Long.toString(extras.getLong(OutletTaskActivity.TAG_OUTLET_TASK_OUTLET_ID)));
            DbSubjects.updateSubject(6, listOfOutlets);//6 = outlet
            DbSubjects.refreshTaskOutletsMap();
        } else if (savedInstanceState == null && mCurrentMode == OutletTaskActivity.MODE_ADD
                && showAsJournal
                && isTerritorySelectedOutlets) {
            ArrayList<String> listOfOutlets = new ArrayList<>();
            String outletId = Long.toString(extras.getLong(OutletTaskActivity.TAG_OUTLET_TASK_OUTLET_ID));
            // An id of "0" means no single outlet was passed, so the preselected list is used
            // instead; that list may be null, in which case no subject is written.
            if (outletId.equals("0")) {
                listOfOutlets = extras.getStringArrayList(OutletTaskActivity.BUNDLE_KEY_PRESELECTED_OUTLETS);
            } else {
                listOfOutlets.add(outletId);
            }
            if (listOfOutlets != null) {
                DbSubjects.updateSubject(6, listOfOutlets);//6 = outlet
                DbSubjects.refreshTaskOutletsMap();
            }
        }

        // Reopens the discard dialog if it was open when the state was saved.
        if (isShowingCancelDialog) showCancelMessage();
        logActivity(Activity.Create);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.svm_outlet_task_create, container, false);
        mTabLayout = view.findViewById(R.id.svm_outlet_task_tab_layout);
        mViewPager = view.findViewById(R.id.svm_outlet_task_create_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        logActivity(Activity.Open);
    }

    /**
     * Maps the current mode to its logging event; a mode outside the four constants logs nothing.
     */
    private void logActivity(Activity activity) {
        switch (mCurrentMode) {
            case OutletTaskActivity.MODE_ADD:
                Logger.log(Event.OutletTaskCreate, activity);
                break;
            case OutletTaskActivity.MODE_EDIT:
                Logger.log(Event.OutletTaskEdit, activity);
                break;
            case OutletTaskActivity.MODE_VIEW:
                Logger.log(Event.OutletTaskView, activity);
                break;
            case OutletTaskActivity.MODE_RECOVERY:
                Logger.log(Event.OutletTaskRecovery, activity);
                break;
        }
    }

    /**
     * Stores everything onCreate restores; mShowOutletsTab is left out because it is reread from
     * the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_KEY_TASK_TITLE, mTaskTitle);
        outState.putInt(BUNDLE_KEY_TASK_TITLE_ID, mTaskTitleId);
        outState.putInt(BUNDLE_MODE, mCurrentMode);
        outState.putBoolean(BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE, mSaveToMainTable);
        outState.putBoolean(BUNDLE_CANCEL_DIALOG, mCancelIsShowing);
        outState.putString(BUNDLE_KEY_TASK_TEMPLATE_ID, mOutletTaskTemplateId);
        outState.putBoolean(BUNDLE_EDIT_ONLY_END_DATE, mEditOnlyEndDate);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // View mode gets no save button.
        if (mCurrentMode != OutletTaskActivity.MODE_VIEW) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, AB_SAVE_BUTTON, Menu.NONE, R.string.svm_done_label).
                    setIcon(R.drawable._ic_ab_done), MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case AB_SAVE_BUTTON:
                // Disabled while saving to block a second tap; re-enabled only when validation
                // fails, since on success the activity finishes.
                item.setEnabled(false);
                if (!canSaveTask()) {
                    item.setEnabled(true);
                }
                return true;
            case android.R.id.home:
                // Only view mode closes directly from here. In other modes the host activity has
                // already routed home to onBackPress and the discard dialog, so the event is just
                // consumed.
                if (mCurrentMode == OutletTaskActivity.MODE_VIEW) {
                    cancel();
                    logActivity(Activity.Back);
                    getActivity().finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean canSaveTask() {
        boolean canSave = true;
        // View mode reports success without saving. Otherwise a successful save returns RESULT_OK
        // with the template id under TASK_TEMPLATE_ID and finishes the activity.
        if (mCurrentMode != OutletTaskActivity.MODE_VIEW) {
            if (save()) {
                logActivity(Activity.Save);
                getActivity().setResult(android.app.Activity.RESULT_OK, new Intent().putExtra(OutletTaskActivity.TASK_TEMPLATE_ID, mOutletTaskTemplateId));
                getActivity().finish();
            } else canSave = false;
        }
        return canSave;
    }

    public void showCancelMessage() {
        // The dialog cannot be dismissed by back or an outside touch; OK discards the edits
        // through cancel() and finishes, while the negative button only closes it.
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_outlet_task_save_warning)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    dialog.dismiss();
                    cancel();
                    logActivity(Activity.Back);
                    getActivity().finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    mCancelIsShowing = false;
                })
                .setCancelable(false)
                .create()
                .show();
        // Set after show() so the flag is saved with the state while the dialog is up.
        mCancelIsShowing = true;
    }

    private void cancel() {
        hideKeyboard();
        // Clears the territory flag so the host activity records it afresh on the next launch.
        Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.set("");
        DbOutletTaskRequisite.cancel();
        DbSubjects.cancel();
        DbOutletTaskUserTypes.cancel();
        // Main-table mode passes true to cancelWorkingSet when the outlets tab is shown or there
        // is no current session id; otherwise the backup made in onCreate is restored.
        if (mSaveToMainTable) {
            DbContentFiles.cancelWorkingSet(mPagerAdapter.showOutletsTab() || TextUtils.isEmpty(DbSession.getCurrentSessionId()));
        } else {
            DbContentFiles.restoreWorkingSet();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mViewPager.addOnPageChangeListener(this);
        // Matches onPageSelected: with the outlets tab enabled, the drawer is locked on every page
        // except the outlets page.
        if (mShowOutletsTab && !mPagerAdapter.getPageTag(mViewPager.getCurrentItem()).equals("PAGE_TAG_OUTLETS")) {
            ((ToolbarActivity) getActivity()).setDrawerLocked(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed here because onResume adds the listener each time; without this every resume
        // would register it again.
        mViewPager.removeOnPageChangeListener(this);
    }

    @Nullable
    @Override
    public Integer getFragmentName() {
        // Is 0 when the mode matched no case in onCreate.
        return mTaskTitleId;
    }


    private boolean save() {
        RequisiteFragment requisiteFragment = (RequisiteFragment) getFragmentManager().findFragmentByTag("PAGE_TAG_REQUISITE");
        hideKeyboard();
        // A missing requisite page counts as a failure: the pager goes to page 0, the error is
        // shown only if the page exists, and nothing is written.
        if (requisiteFragment == null || !requisiteFragment.canSave()) {
            mViewPager.setCurrentItem(0);
            if (requisiteFragment != null)
                requisiteFragment.setError();
            return false;
        }
        // Subjects are checked only when the adapter shows them and the whole task is editable; in
        // end-date-only mode this step is skipped.
        if (mPagerAdapter.showSubjects() && !mEditOnlyEndDate) {
            SubjectsTypesFragment subjectsTypesFragment = (SubjectsTypesFragment)
                    getFragmentManager().findFragmentByTag("PAGE_TAG_SUBJECTS");
            if (subjectsTypesFragment == null || !subjectsTypesFragment.canSave()) {
                mViewPager.setCurrentItem(1);
                if (subjectsTypesFragment != null) {
                    subjectsTypesFragment.showAlertDialog();
                }
                return false;
            }
        }

        if (mPagerAdapter.showOutletsTab()) {
            OutletsFragment outletsFragment = (OutletsFragment)getParentFragmentManager().findFragmentByTag("PAGE_TAG_OUTLETS");
            // Outlets are checked last; a missing page or saveOutletSubject returning false sends
            // the pager to page 1 with the outlet count message.
            if (outletsFragment == null || !outletsFragment.saveOutletSubject()) {
                mViewPager.setCurrentItem(1);
                MessageDialog.newInstance(R.string.msg_outlet_task_outlets_count).show(getParentFragmentManager(), TAG);
                return false;
            }
        }
        // Writes happen only after every check has passed. The main-table branch also commits the
        // working set; the other branch clears the territory flag, as cancel() does.
        if (mSaveToMainTable) {
            DbOutletTaskUserTypes.save(true);
            DbSubjects.save(true);
            DbContentFiles.saveWorkingSet(null);
            DbOutletTaskRequisite.save(true);
        } else {
            DbSubjects.save(false);
            DbOutletTaskUserTypes.save(false);
            DbOutletTaskRequisite.save(false);
            Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.set("");
        }
        // Resets the window's soft input mode before canSaveTask finishes the activity.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Hides the keyboard on each tab switch and, with the outlets tab enabled, leaves the
        // drawer unlocked only on the outlets page.
        hideKeyboard();
        if (mShowOutletsTab) {
            ((ToolbarActivity) getActivity()).setDrawerLocked(!mPagerAdapter.getPageTag(position).equals("PAGE_TAG_OUTLETS"));
        }
    }

    private void hideKeyboard() {
        UIUtils.hideKeyboard(getActivity());
    }

    /**
     * Scroll state changes need no handling; only page selection matters here.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
