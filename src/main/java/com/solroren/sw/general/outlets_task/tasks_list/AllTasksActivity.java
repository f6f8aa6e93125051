/*
 * Hosts a task list fragment and a task details fragment, arranging them by orientation and screen
 * size, and can warn about unexecuted tasks before the screen is left. On a tablet in landscape,
 * the two fragments sit side by side and the details fragment reports changes to the list.
 * Otherwise the details fragment takes the list container while the list is detached, and
 * onBackPress swaps them back. The selected task template id and outlet id are set by
 * onTaskSelection, stored by onSaveInstanceState and restored by onCreateActivity before any
 * fragment is shown. A warning dialog built from DbAllTasks rows is prepared when a preference is
 * on, or when it was showing before recreation, and onBackPress shows it instead of exiting.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbAllTasks;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;

/**
 * Activity to attache list and details fragments when orientation change
 */
public class AllTasksActivity extends ToolbarActivity
        implements AllTasksListFragment.OnTaskSelectionListener {

    /**
     * Bundle keys for the selected task template id and outlet id; onSaveInstanceState writes both
     * and onCreateActivity reads them back.
     */
    public static final String BUNDLE_TASK_TEMPLATE_ID_TAG = "AllTasksActivity.BUNDLE_TASK_TEMPLATE_TAG";
    public static final String BUNDLE_OUTLET_ID_TAG = "AllTasksActivity.BUNDLE_OUTLET_ID_TAG";
    /**
     * Records whether the unexecuted-tasks dialog was showing, so a recreated activity can rebuild
     * it and show it again.
     */
    private final String BUNDLE_IS_ALERT_SHOW = "AllTasksActivity.BUNDLE_IS_ALERT_SHOW";

    /**
     * Intent extra: true makes the list a TasksDictionaryListFragment instead of an
     * AllTasksListFragment.
     */
    public static final String EXTRAS_FRAGMENT_LIST_TAG = "AllTasksActivity.EXTRAS_FRAGMENT_LIST_TAG";

    /**
     * Tags used to find the list and details fragments again after recreation and when swapping
     * them.
     */
    public static final String FM_FRG_LIST_TAG = "AllTasksActivity.FM_FRG_LIST_TAG";
    public static final String FM_FRG_DETAIL_TAG = "AllTasksActivity.FM_FRG_DETAIL_TAG";

    /**
     * Outlet id held before any task has been selected.
     */
    public static final long UNKNOWN_OL_ID = -1;

    private FragmentManager mFrgManager;
    private boolean isLandscape;
    private String mTaskTemplateId;
    private long mOutletId = UNKNOWN_OL_ID;
    /**
     * Null when there are no unexecuted tasks or no dialog was prepared; when set, onBackPress
     * shows it instead of leaving.
     */
    private AlertDialog mDialHasUnexecTasks;
    private boolean isDictionaryMode;

    /**
     * Called by the list when a task is picked; in portrait a null taskTemplateId leaves the
     * drawer as it is. The new ids are stored before showDetailsFragment(false) reads them, so the
     * details show the chosen task.
     */
    @Override
    public void onTaskSelection(String taskTemplateId, long outletId) {
        // If landscape orientation
        if (isLandscape)
        {
            // The side-by-side layout keeps the drawer usable.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // In portrait orientation
        else
        {
            if (taskTemplateId != null) {
                // In portrait the details screen replaces the list, so the right drawer is closed
                // and locked while the details are up.
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }

        mTaskTemplateId = taskTemplateId;
        mOutletId = outletId;

        showDetailsFragment(false);
    }


    /**
     * Orientation and dictionary mode must be known, and the restored ids must be in place, before
     * showListFragment or showDetailsFragment read them.
     */
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Adds fragment container layout to toolbar activity container
        ((FrameLayout) findViewById(R.id.activity_frame_layout))
                .addView(LayoutInflater.from(this).inflate(R.layout.outlet_task_container_frg, null));

        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        isDictionaryMode = getIntent().getBooleanExtra(EXTRAS_FRAGMENT_LIST_TAG, false);
        if (savedInstanceState != null) {
            mTaskTemplateId = savedInstanceState.getString(BUNDLE_TASK_TEMPLATE_ID_TAG);
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID_TAG);
            // The dialog is rebuilt from current data rather than restored; createUnexecDialog
            // returns null when no unexecuted tasks remain, and then nothing is shown.
            if (savedInstanceState.getBoolean(BUNDLE_IS_ALERT_SHOW))
            {
                mDialHasUnexecTasks = createUnexecDialog();
                if (mDialHasUnexecTasks != null)
                    mDialHasUnexecTasks.show();
            }
        }
        mFrgManager = getSupportFragmentManager();
        getSupportActionBar().hide();

        // Prepared here but not shown; onBackPress shows it. The null check keeps a dialog that
        // was already rebuilt from saved state.
        if (Preferences.getObj().B_MARS_MODE.get() && mDialHasUnexecTasks == null)
        {
            mDialHasUnexecTasks = createUnexecDialog();
        }

        if (isLandscape)
        {
            // Landscape always shows the list first, then restores or refreshes the details with
            // isRestore true.
            showListFragment(savedInstanceState);
            showDetailsFragment(true);
        }
        else
        {
            // Portrait shows one screen: the list when no task was selected, otherwise the details
            // screen that was open before recreation.
            if (mTaskTemplateId == null)
                showListFragment(savedInstanceState);
            else
                showDetailsFragment(true);
        }
    }

    /**
     * Adds one message line for each row of DbAllTasks.getNotExecTasks(), built from that row's
     * totalOutlets, totalTasks and ExecutionObligation columns, and returns null when the cursor
     * has no rows. The dialog is not cancelable, so the user must pick a button: Yes finishes the
     * activity and Cancel only closes the dialog.
     */
    @Nullable
    private AlertDialog createUnexecDialog()
    {
        Cursor data = DbAllTasks.getNotExecTasks();
        if (data.moveToFirst())
        {
            StringBuilder sb = new StringBuilder();
            do {
                int outletsCnt = data.getInt(data.getColumnIndex("totalOutlets"));
                int tasksCnt = data.getInt(data.getColumnIndex("totalTasks"));
                int execOblig = data.getInt(data.getColumnIndex("ExecutionObligation"));
                sb.append(buildMessage(tasksCnt, outletsCnt, execOblig));
                sb.append("\n");
            } while (data.moveToNext());
            return new AlertDialog.Builder(AllTasksActivity.this)
                    .setTitle(R.string.label_warning_title)
                    .setMessage(sb.toString())
                    .setCancelable(false)
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
        }
        else
        {
            data.close();
        }
        return null;
    }

    /**
     * Picks word forms for the counts, then fills label_found_not_executed_tasks in this order:
     * task count, not-executed form, obligation text, task form, outlet count, outlet form. For
     * tasksCount 23, taskMany is true and 23 % 10 = 3 < 5, so label_task_case_many_to_4 is used;
     * for 17, 7 is not below 5, so label_task_case_many_after4; for 1, the single forms are used.
     */
    private String buildMessage(int tasksCount, int outletsCnt, int execOblig)
    {
        boolean OutMany = false, taskMany = false, taskTo4 = false;
        if(outletsCnt > 1)
            OutMany = true;
        if(tasksCount > 1)
            taskMany = true;
        if(tasksCount % 10 < 5)
            taskTo4 = true;
        // An obligation value other than required or recommended leaves this empty, and the
        // message gets an empty slot.
        String execObligText = "";
        // 1 - required, 2 - recommended
        switch (execOblig){
            case ExecutionObligationModel.EXECUTION_OBLIGATION_REQUIRED:
                if(taskMany)
                    execObligText = getString(R.string.label_execution_obligation_required_many_case);
                else
                    execObligText = getString(R.string.label_execution_obligation_required_single_case);
                break;
            case ExecutionObligationModel.EXECUTION_OBLIGATION_RECOMMENDED:
                if(taskMany)
                    execObligText = getString(R.string.label_execution_obligation_recomended_many_case);
                else
                    execObligText = getString(R.string.label_execution_obligation_recomended_single_case);
                break;


        }

        String notExcec = taskMany ? getString(R.string.label_not_executed_many_case )
                : getString(R.string.label_not_executed_single_case);
        String strTask = taskMany ? (taskTo4 ? getString(R.string.label_task_case_many_to_4)
                : getString(R.string.label_task_case_many_after4))
                : getString(R.string.label_task_case_single);
        String strOutlet = OutMany ?  getString(R.string.label_outlet_case_many)
                : getString(R.string.label_outlet_case_single);
        return getString(R.string.label_found_not_executed_tasks, tasksCount, notExcec, execObligText,
                strTask, outletsCnt, strOutlet);
    }

    /**
     * In portrait, a list that is missing or not added means the details screen is up, so the
     * right drawer stays closed and locked; in every other case it is unlocked.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Fragment listFragment = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        if (!isLandscape && (listFragment == null || !listFragment.isAdded()))
        {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        else
        {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * @return true - we can perform default action (exit from screen)
     * false - other fragment is waiting on top of fragment list
     */
    @Override
    public boolean onBackPress() {
        // In portrait with the details screen visible, Back removes the details, reattaches the
        // detached list and unlocks the drawer instead of leaving.
        Fragment fragment = mFrgManager.findFragmentByTag(AllTasksActivity.FM_FRG_DETAIL_TAG);
        if(!isLandscape && fragment != null && fragment.isVisible())
        {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            Fragment listFragment = mFrgManager.findFragmentByTag(AllTasksActivity.FM_FRG_LIST_TAG);
            FragmentTransaction transaction = mFrgManager.beginTransaction();
            transaction
                    .remove(fragment)
                    .attach(listFragment)
                    .commit();
            return false;
        }
        else {
            // Otherwise a prepared warning dialog intercepts the exit, and its Yes button is what
            // finishes the activity.
            if(mDialHasUnexecTasks != null){
                mDialHasUnexecTasks.show();
                return false;
            }
            else
            return true;
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    /**
     * Saves fragments to Bundle
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The list fragment writes its state into the activity's bundle, and onCreateActivity
        // later passes that bundle to showListFragment as the list fragment's arguments.
        super.onSaveInstanceState(outState);
        mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG).onSaveInstanceState(outState);
        outState.putString(BUNDLE_TASK_TEMPLATE_ID_TAG, mTaskTemplateId);
        outState.putLong(BUNDLE_OUTLET_ID_TAG, mOutletId);
        outState.putBoolean(EXTRAS_FRAGMENT_LIST_TAG, isDictionaryMode);
        // Only a flag is stored; onCreateActivity rebuilds the dialog from the database.
        outState.putBoolean(BUNDLE_IS_ALERT_SHOW, mDialHasUnexecTasks != null && mDialHasUnexecTasks.isShowing());
    }

    /**
     * Creates the list fragment only when none is registered under FM_FRG_LIST_TAG, choosing the
     * dictionary or all-tasks variant. An existing one, possibly detached by the portrait details
     * screen, is reattached instead.
     */
    private void showListFragment(Bundle arguments)
    {
        Fragment frgList = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        if (frgList == null)
        {
            if (isDictionaryMode)
                frgList = TasksDictionaryListFragment.getInstance(arguments);
            else
                frgList = AllTasksListFragment.getInstance(arguments);

            mFrgManager.beginTransaction()
                    .replace(R.id.outlet_task_list_container, frgList, FM_FRG_LIST_TAG)
                    .commit();
        }
        else
        {
            mFrgManager.beginTransaction()
                    .attach(frgList)
                    .commit();
        }
    }

    /**
     * isRestore is true when called from onCreateActivity and false when called from
     * onTaskSelection. The layout branch depends on both landscape orientation and the
     * config_has_600dp resource.
     */
    private void showDetailsFragment(boolean isRestore)
    {
        TaskDetailsFragment frgDetails = (TaskDetailsFragment) mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        boolean isTablet = getResources().getBoolean(R.bool.config_has_600dp);

        // Tablet landscape: the details get their own container beside the list and report changes
        // to the list fragment, which must implement TaskDetailsChangedListener for the cast below
        // to succeed.
        if (isLandscape && isTablet)
        {
            Fragment.SavedState savedState = null;

            // listFragFromResources holds the fragment tagged FM_FRG_DETAIL_TAG; on restore it is
            // replaced by a fresh instance that starts from its saved state.
            Fragment listFragFromResources = mFrgManager.findFragmentByTag(AllTasksActivity.FM_FRG_DETAIL_TAG);
            if (listFragFromResources != null) {
                if (isRestore) {
                    savedState = mFrgManager.saveFragmentInstanceState(listFragFromResources);
                    mFrgManager.beginTransaction().remove(listFragFromResources).commit();
                }

            }
            // When the details fragment is already shown, just update values
            if (frgDetails != null && frgDetails.isVisible())
            {
                frgDetails.reInit(mTaskTemplateId, mOutletId, true);
            }
            // Shows new one
            else
            {
                frgDetails = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, false, true);
                if (savedState != null)
                    frgDetails.setInitialSavedState(savedState);

                mFrgManager.beginTransaction()
                        .replace(R.id.outlet_task_details_container, frgDetails, FM_FRG_DETAIL_TAG)
                        .commit();
            }
            // Listening to details changes
            frgDetails.setDetailsChangedListener((TaskDetailsFragment.TaskDetailsChangedListener) mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG));
        }
        else
        {
            // if we already have a fragment details
            // then its probably from landscape mode to portrait
            // we shall save its state, destroy it and create again
            if(mTaskTemplateId != null) {
                // In portrait or on a non-tablet, a selected task's details are recreated from any
                // existing details state, so their contents survive the move into the list
                // container.
                Fragment.SavedState savedState = null;
                Fragment listFragFromResources = mFrgManager.findFragmentByTag(AllTasksActivity.FM_FRG_DETAIL_TAG);
                if (listFragFromResources != null) {
                    savedState = mFrgManager.saveFragmentInstanceState(listFragFromResources);
                    mFrgManager.beginTransaction().remove(listFragFromResources).commit();
                }

                frgDetails = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, false, true);
                if (savedState != null && mTaskTemplateId != null)
                    frgDetails.setInitialSavedState(savedState);

                // The list is detached rather than removed, so showListFragment or onBackPress can
                // reattach the same instance later.
                mFrgManager.beginTransaction()
                        .detach(mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG))
                        .add(R.id.outlet_task_list_container, frgDetails, FM_FRG_DETAIL_TAG)
                        .commit();
                // Runs the swap at once, so the fragment manager reflects it when this method
                // returns.
                mFrgManager.executePendingTransactions();

            }
        }
    }
}
