/*
 * Lists task templates and shows the details of the chosen one, using two child fragments found by
 * tag. On a landscape tablet the list and the details sit side by side in two containers.
 * Otherwise the details fragment replaces the list in the list container, and Back swaps them
 * again. The selected template id and outlet id are kept in fields written by onTaskSelection,
 * saved with the alert flag and read back before the layout is rebuilt. The right drawer is locked
 * closed while single-pane details are shown.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainMenuController;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbAllTasks;

public class TasksDictionaryFragment extends ToolbarFragment implements TasksDictionaryListFragment.OnTaskSelectionListener, MainMenuController.Detachable {
    public static final String FM_FRG_LIST_TAG = "AllTasksActivity.FM_FRG_LIST_TAG";
    public static final String FM_FRG_DETAIL_TAG = "AllTasksActivity.FM_FRG_DETAIL_TAG";
    public static final String BUNDLE_TASK_TEMPLATE_ID_TAG = "AllTasksActivity.BUNDLE_TASK_TEMPLATE_TAG";
    public static final String BUNDLE_OUTLET_ID_TAG = "AllTasksActivity.BUNDLE_OUTLET_ID_TAG";
    private final String BUNDLE_IS_ALERT_SHOW = "AllTasksActivity.BUNDLE_IS_ALERT_SHOW";
    private String mTaskTemplateId;
    /**
     * UNKNOWN_OL_ID (-1) means no outlet has been selected yet.
     */
    private long mOutletId = UNKNOWN_OL_ID;
    protected DrawerLayout mDrawerLayout;
    private FragmentManager mFrgManager;
    public static final long UNKNOWN_OL_ID = -1;
    /**
     * Set when the unexecuted-tasks dialog is shown and cleared by its Cancel button; it is saved
     * so that a recreated fragment shows the dialog again.
     */
    private boolean mIsAlertShown;


    public TasksDictionaryFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUseNavigationDrawer = true;
        mShowNavigationBack = false;
        mToolbarUseMode = 2;
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @NonNull FrameLayout frgContainer, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, frgContainer, savedInstanceState);
        // Inflated without a parent and added to frgContainer only at the end of this method.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.outlet_task_container_frg, null);

        mFragmentToolbar.setTitle(R.string.label_tasks_dictionary_title);
        mDrawerLayout = getToolbarActivity().getDrawerLayout();


        // The selection is restored before the layout is chosen below, because single-pane mode
        // reopens the details only when a template id came back.
        if (savedInstanceState != null){
            mTaskTemplateId = savedInstanceState.getString(BUNDLE_TASK_TEMPLATE_ID_TAG);
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID_TAG);
            if (savedInstanceState.getBoolean(BUNDLE_IS_ALERT_SHOW)){
                showUnexecutedDialog();
            }
        }


        mFrgManager = getSupportFragmentManager();
        if (isShowTwoFragments()) {
            showListFragment(savedInstanceState);
            showDetailsFragment(true);
        } else {
            // A fresh creation always starts from the list in single-pane mode.
            if (mTaskTemplateId != null && savedInstanceState != null)
                showDetailsFragment(true);
            else
                showListFragment(savedInstanceState);


        }

        frgContainer.addView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment frgList = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        Fragment frgDetails = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        // Locks the drawer only in portrait, when the list is missing or not added and a details
        // fragment exists; every other case unlocks it.
        if (!isLandscape() && (frgList == null || !frgList.isAdded()) && frgDetails != null) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(BUNDLE_TASK_TEMPLATE_ID_TAG, mTaskTemplateId);
        outState.putLong(BUNDLE_OUTLET_ID_TAG, mOutletId);
        outState.putBoolean(BUNDLE_IS_ALERT_SHOW, mIsAlertShown);

        // Lets the list fragment write its state into the same bundle, which onCreateView later
        // passes to TasksDictionaryListFragment.getInstance.
        Fragment listFragment = getSupportFragmentManager().findFragmentByTag(FM_FRG_LIST_TAG);
        if (listFragment != null) {
            listFragment.onSaveInstanceState(outState);
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onTaskSelection(String taskTemplateId, long outletId) {
        mTaskTemplateId = taskTemplateId;
        mOutletId = outletId;

        // In portrait with a null template id the drawer state is left unchanged.
        if (isLandscape()) //do not close the drawer in landscape mode
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        else if (taskTemplateId != null) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Passing false keeps any current details fragment; in single-pane mode with a null
        // template id nothing is shown.
        showDetailsFragment(false);
    }

    private FragmentManager getSupportFragmentManager() { return getActivity().getSupportFragmentManager(); }

    /**
     * Returns false after replacing single-pane details with the list, and true otherwise,
     * including in two-pane mode or when no details fragment is found. The template id is cleared
     * before the check, so it is null even when true is returned.
     */
    public boolean onBackPressed() {
        if (!isShowTwoFragments()) {
            mFrgManager = getSupportFragmentManager();
            mTaskTemplateId = null;
            Fragment detailsFragment = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
            if (detailsFragment instanceof TaskDetailsFragment) {
                getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mFrgManager.beginTransaction().remove(detailsFragment).commit();
                showListFragment(null);
                return false;
            }
        }
        return true;
    }

    /**
     * Both landscape and a tablet are needed; a landscape phone stays single-pane.
     */
    private boolean isShowTwoFragments() { return isLandscape() && isTablet(); }

    private void showListFragment(@Nullable Bundle savedInstanceState) {
        Fragment frgList = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        // An existing list fragment, such as one left detached by detach(), is re-attached rather
        // than recreated.
        if (frgList == null) {
            Fragment listFragment = TasksDictionaryListFragment.getInstance(savedInstanceState);
            mFrgManager.beginTransaction()
                    .replace(R.id.outlet_task_list_container, listFragment, FM_FRG_LIST_TAG)
                    .commit();
        } else
            mFrgManager.beginTransaction().attach(frgList).commit();
    }

    private void showDetailsFragment(boolean removeOldFragment) {
        TaskDetailsFragment oldDetailsFragment = (TaskDetailsFragment) mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        TaskDetailsFragment detailsFragment = null;
        // In two-pane mode, an existing visible details fragment is re-initialised in place with
        // the new selection and the dictionary execution preference. Otherwise a new fragment goes
        // into the details container, flagged for re-init when an old one was removed here.
        if (isShowTwoFragments()) {
            if (oldDetailsFragment != null && removeOldFragment)
                mFrgManager.beginTransaction().remove(oldDetailsFragment).commit();
            if (oldDetailsFragment != null && oldDetailsFragment.isVisible())
                oldDetailsFragment.reInit(mTaskTemplateId, mOutletId, Preferences.getObj().B_EXECUTE_TASK_FROM_DICTIONARY.get());
            else {
                boolean isNeedReInit = (oldDetailsFragment != null && removeOldFragment);
                detailsFragment = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, true, isNeedReInit);
                mFrgManager.beginTransaction()
                        .replace(R.id.outlet_task_details_container, detailsFragment, FM_FRG_DETAIL_TAG)
                        .commit();
            }
        } else {
            // In single-pane mode nothing happens without a template id. The old fragment's
            // arguments bundle is reused when present, and the last argument tells the new
            // fragment whether an old one existed.
            if (mTaskTemplateId != null) {
                if (oldDetailsFragment != null) {
                    mFrgManager.beginTransaction().remove(oldDetailsFragment).commit();
                }
                Bundle args = oldDetailsFragment != null && oldDetailsFragment.getArguments() != null
                        ? oldDetailsFragment.getArguments() : new Bundle();
                detailsFragment = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, true,
                        Preferences.getObj().B_EXECUTE_TASK_FROM_DICTIONARY.get(), args, oldDetailsFragment != null);
                mFrgManager.beginTransaction()
                        .replace(R.id.outlet_task_list_container, detailsFragment, FM_FRG_DETAIL_TAG)
                        .commit();
            }
        }
    }

    /**
     * Called only when restoring state whose alert flag was set. Each cursor row becomes one line
     * of the message. Yes finishes the activity, and Cancel clears the flag so the dialog is not
     * restored again. With no rows, no dialog is shown.
     */
    private void showUnexecutedDialog() {
        final Cursor allNotExecTasks = DbAllTasks.getNotExecTasks();
        if (allNotExecTasks.moveToFirst()) {
            StringBuilder sBuilder = new StringBuilder();

            do {
                int totalOutlets = allNotExecTasks.getInt(allNotExecTasks.getColumnIndex("totalOutlets"));
                int totalTasks = allNotExecTasks.getInt(allNotExecTasks.getColumnIndex("totalTasks"));
                int executionObligationId = allNotExecTasks.getInt(allNotExecTasks.getColumnIndex("ExecutionObligation"));
                String builtMsg = buildMessage(totalTasks, totalOutlets, executionObligationId);
                sBuilder = sBuilder.append(builtMsg).append("\n");
            } while (allNotExecTasks.moveToNext());
            allNotExecTasks.close();
            mIsAlertShown = true;
            new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(sBuilder.toString())
                    .setCancelable(false)
                    .setPositiveButton(R.string.label_yes, (dialogInt, which) -> getActivity().finish())
                    .setNegativeButton(R.string.label_cancel, (dialogInt, which) -> mIsAlertShown = false)
                    .create()
                    .show();

        }
    }

    /**
     * Chooses word forms from the counts: more than one task selects the many forms, and among
     * those the last digit decides which one. For example, totalTasks 3 or 12 gives
     * label_task_case_many_to_4, 7 gives label_task_case_many_after4, and 0 or 1 gives the single
     * form. totalOutlets above 1 selects the plural outlet label.
     */
    private String buildMessage(int totalTasks, int totalOutlets, int executionObligationId) {
        boolean isPlural = totalOutlets > 1;
        boolean taskIsPluralTo5 = totalTasks > 1;
        boolean taskIsPluralTo4 = (totalTasks % 10) < 5;
        boolean isRequired = false;
        boolean isRecommended = false;
        String requiredLabel = "";
        String recommendedLabel = "";
        String taskLabel;
        String outletLabel;

        // Any obligation id other than 1 or 2 leaves both obligation labels empty.
        switch (executionObligationId) {
            case 1: //обязательное
                isRequired = true;
                break;
            case 2: //рекомендуемое
                isRecommended = true;
                break;
        }

        if (isRequired) requiredLabel = getString(taskIsPluralTo5 ? R.string.label_execution_obligation_required_many_case : R.string.label_execution_obligation_required_single_case);
        else if (isRecommended)
            recommendedLabel = getString(taskIsPluralTo5 ? R.string.label_execution_obligation_recomended_many_case : R.string.label_execution_obligation_recomended_single_case);
        String statusLabel = getString(taskIsPluralTo5 ? R.string.label_not_executed_many_case : R.string.label_not_executed_single_case);

        int taskCaseId;
        if (taskIsPluralTo5)
            taskCaseId = taskIsPluralTo4 ? R.string.label_task_case_many_to_4 : R.string.label_task_case_many_after4;
        else taskCaseId = R.string.label_task_case_single;
        taskLabel = getString(taskCaseId);
        int outletLabelId = isPlural ? R.string.label_outlet_case_many : R.string.label_outlet_case_single;
        outletLabel = getString(outletLabelId);
        // At most one of requiredLabel and recommendedLabel is non-empty, so joining them gives
        // one label or an empty string.
        return getString(R.string.label_found_not_executed_tasks, totalTasks, statusLabel, requiredLabel + recommendedLabel, taskLabel, totalOutlets, outletLabel);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_tasks_dictionary_title;
    }

    public static TasksDictionaryFragment getInstance() {
        return new TasksDictionaryFragment();
    }

    @Override
    public void detach() {
        // Each existing child is detached in its own transaction; showListFragment re-attaches the
        // list when it is next called.
        Fragment listFragment = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        if(listFragment != null) {
            mFrgManager.beginTransaction().detach(listFragment).commit();
        }
        Fragment detailsFragment = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        if(detailsFragment != null) {
            mFrgManager.beginTransaction().detach(detailsFragment).commit();
        }
    }
}
