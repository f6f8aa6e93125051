/*
 * Hosts the outlet task list and the task details for a visit as child fragments. On a landscape
 * tablet both show at once in separate containers. Otherwise details replace the list in the list
 * container and back returns to the list. The selected template id, outlet id and read-only flag
 * come from intent extras and saved state, and they decide which fragment is shown. The right
 * drawer used for filtering is locked while single-pane details are shown and unlocked for the
 * list.
 */
package com.solroren.sw.SWE.visit.navigation.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.presentation.DbPresentation;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class TaskSingleView extends BizFragment implements TaskFragment.OnTaskSelectedListener {
    /**
     * Tags under which the list and details fragments are added, used to find them again after
     * configuration changes.
     */
    public static final String FM_FRG_LIST_TAG = "TaskSingleView.FM_FRG_LIST_TAG";
    public static final String FM_FRG_DETAIL_TAG = "TaskSingleView.FM_FRG_DETAIL_TAG";

    private boolean isStartedFromContextMenu;
    private String mTaskTemplateId;
    private long mOutletId;
    private boolean mIsOnlyReadMode;
    private FragmentManager mFragmentManager;

    private final String BUNDLE_TASK_TEMPLATE = "TaskSingleView.BUNDLE_TASK_TEMPLATE";
    private final String BUNDLE_OUTLET = "TaskSingleView.BUNDLE_OUTLET";
    private final String BUNDLE_ONLY_READ_MODE = "TaskSingleView.BUNDLE_ONLY_READ_MODE";

    @Override
    protected String getCurrentActivityId() {
        // Only SalesWorks mode reports the outlet-task activity id; any other mode returns null.
        return Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ? ETransportActivity.act_OutletTask.getName() : null;
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras are read first and saved state then overrides them. The template id comes
        // only from saved state, so a fresh start has no selection and shows the list.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            mIsOnlyReadMode = bundle.getBoolean("TaskFragment.EXTRAS_ONLY_READ_MODE_KEY");
            mOutletId = bundle.getLong("TaskFragment.EXTRAS_OL_ID_FOR_READ_MODE_KEY");
        }
        if (savedInstanceState != null) {
            mTaskTemplateId = savedInstanceState.getString(BUNDLE_TASK_TEMPLATE);
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET);
            mIsOnlyReadMode = savedInstanceState.getBoolean(BUNDLE_ONLY_READ_MODE);

        }
        initToolbar();
    }

    private void initToolbar() {
        mToolbarUseMode = 1;
        // The common menu toolbar stays on only when hosted by BizActivity.
        if (!(getActivity() instanceof BizActivity)){
            mShowCommonMenuToolbar = false;
        }
        Bundle bundle = getActivity().getIntent().getExtras();
        // Opened from a context menu, the screen shows a back arrow instead of the navigation
        // drawer.
        isStartedFromContextMenu = bundle != null && bundle.getBoolean("BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU");
        if (isStartedFromContextMenu) {
            mShowNavigationBack = true;
            mUseNavigationDrawer = false;
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Falls back to the generic outlet-tasks caption when no localized activity name exists.
        String activityName = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (TextUtils.isEmpty(activityName)) {
            mFragmentToolbar.setTitle(R.string.label_outlet_tasks_caption);
        } else {
            mFragmentToolbar.setTitle(activityName);
        }
        LayoutInflater.from(getActivity()).inflate(R.layout.frg_task_singleview, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before showListFragment or showDetailsFragment, which both use it. This runs
        // after onCreate, so any restored template id is already known.
        mFragmentManager = getChildFragmentManager();
        // Two-pane mode always creates the details pane, even with a null template id. Single-pane
        // mode shows details only when a selection was restored.
        if (isShowTwoFragments()) {
            showListFragment();
            showDetailsFragment(true);
        } else {
            if (mTaskTemplateId == null) {
                showListFragment();
            } else {
                showDetailsFragment(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In single pane with no selection the drawer lock is left as it was; showListFragment
        // already unlocked it.
        if (isShowTwoFragments()) {
            unlockFiltering();
        } else if (mTaskTemplateId != null) {
            lockFiltering();
        }
    }

    public Toolbar getFragmentToolbar() {
        return mFragmentToolbar;
    }

    /**
     * In two-pane mode on first load, a detail fragment restored by the fragment manager is
     * removed. Its arguments are then reused for the new instance, and the final flag tells it
     * that restored arguments exist. A visible detail pane is re-initialised in place instead of
     * being replaced.
     */
    private void showDetailsFragment(boolean isFirstLoad) {
        TaskDetailsFragment frgDetails = (TaskDetailsFragment) mFragmentManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        if (isShowTwoFragments()) {
            Fragment fragment = mFragmentManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
            if (fragment != null && isFirstLoad) {
                mFragmentManager.beginTransaction().remove(fragment).commit();
            }
            if (frgDetails != null && frgDetails.isVisible()) {
                frgDetails.reInit(mTaskTemplateId, mOutletId, !mIsOnlyReadMode);
            } else {
                Bundle args = (fragment != null && fragment.getArguments() != null) ? fragment.getArguments() : new Bundle();
                frgDetails = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, mIsOnlyReadMode, !mIsOnlyReadMode, args, fragment != null && isFirstLoad);
                mFragmentManager.beginTransaction()
                        .replace(R.id.outlet_task_details_container, frgDetails, FM_FRG_DETAIL_TAG)
                        .commit();
            }
            // The list fragment becomes the details' change listener so edits in the details reach
            // the list.
            frgDetails.setDetailsChangedListener((TaskDetailsFragment.TaskDetailsChangedListener) mFragmentManager.findFragmentByTag(FM_FRG_LIST_TAG));

        } else if (mTaskTemplateId != null) {
            lockFiltering();
            Fragment fragment = mFragmentManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
            if (fragment != null) {
                mFragmentManager.beginTransaction().remove(fragment).commit();
            }
            Bundle args = (fragment != null && fragment.getArguments() != null) ? fragment.getArguments() : new Bundle();
            frgDetails = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, mIsOnlyReadMode, !mIsOnlyReadMode, args, fragment != null);
            FragmentTransaction transaction = mFragmentManager.beginTransaction()
                    .detach(mFragmentManager.findFragmentByTag(FM_FRG_LIST_TAG))
                    .replace(R.id.outlet_task_list_container, frgDetails, FM_FRG_DETAIL_TAG);
            transaction.commit();
        }
        // Runs in both modes after the fragment work, including when nothing is selected.
        setActivityVisitedWithItemId(String.valueOf(mTaskTemplateId));
    }

    /**
     * The list is created only once, starting with selected position -1. Later calls restore the
     * toolbar title that details may have changed, detach any details fragment and reattach the
     * list.
     */
    private void showListFragment() {
        Fragment fragment = mFragmentManager.findFragmentByTag(FM_FRG_LIST_TAG);
        unlockFiltering();
        if (fragment == null) {
            Bundle args = new Bundle();
            args.putInt("TaskFragment.EXTRAS_SELECTED_POS", -1);
            args.putBoolean("isStartedFromContextMenu", isStartedFromContextMenu);
            fragment = new TaskFragment();
            fragment.setArguments(args);
            mFragmentManager.beginTransaction()
                    .replace(R.id.outlet_task_list_container, fragment, FM_FRG_LIST_TAG)
                    .commit();
        } else {
            String activityName = DbActivityTemplates.getLocalizedActName(getActivityId());
            if (TextUtils.isEmpty(activityName)) {
                mFragmentToolbar.setTitle(R.string.label_outlet_tasks_caption);
            } else {
                mFragmentToolbar.setTitle(activityName);
            }
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            Fragment fDetail = mFragmentManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
            if (fDetail instanceof TaskDetailsFragment) {
                transaction.detach(fDetail);
            }
            transaction
                    .attach(fragment)
                    .commit();
        }
    }

    @Override
    public void onTaskSelected(long outletId, String taskTemplateId, boolean isOnlyRead, boolean needCheckRules) {
        // Reselecting the current template is ignored; a null id always passes, clearing the
        // selection.
        if ((taskTemplateId == null || !taskTemplateId.equals(mTaskTemplateId))) {
            mOutletId = outletId;
            mTaskTemplateId = taskTemplateId;
            mIsOnlyReadMode = isOnlyRead;
            showDetailsFragment(false);
            // Only writable, non-null selections are recorded as visited for the outlet card.
            if (!mIsOnlyReadMode && taskTemplateId != null)
                DbPresentation.saveVisitedItem(String.valueOf(getBizModel().getVisit().getOlCardId()), "act_OutletTask", taskTemplateId);
        }
    }

    /**
     * Returns false when back is handled inside this screen and true when leaving is allowed. In
     * single pane with details showing, it clears the selection, reattaches the list and removes
     * the details. Otherwise the list fragment gets the chance to consume back before the timing
     * end is recorded and the exit checks run.
     */
    @Override
    public boolean onBackPress() {
        if (!isShowTwoFragments()) {
            final Fragment fragment = mFragmentManager.findFragmentById(R.id.outlet_task_list_container);
            if (fragment instanceof TaskDetailsFragment) {
                mTaskTemplateId = null;
                showListFragment();
                mFragmentManager.beginTransaction().remove(fragment).commit();
                // Runs the queued attach and remove immediately, so the list is in place before
                // filtering is unlocked and the method returns.
                mFragmentManager.executePendingTransactions();
                unlockFiltering();
                Logger.log(Event.TaskDictionaryDetails, Activity.Back);
                return false;
            }
        }
        Fragment fListFragment = mFragmentManager.findFragmentByTag(FM_FRG_LIST_TAG);
        if (fListFragment != null && fListFragment.isVisible()) {
            if (!((TaskFragment) fListFragment).onBackPress()) {
                return false;
            }
        }

        if (mIsTimingEnabled) {
            TimingsController.setEndDateTimeForActivity(String.valueOf(getBizModel().getVisit().getOlCardId()), TimingsActivities.TASK_FOR_TT.getActivityCode());
        }

        // Read-only mode skips the check-rule handling that the base class performs.
        if (isCheckRuleFinish() || mIsOnlyReadMode) {
            Logger.log(Event.TasksForOutlet, Activity.Back);
            return true;
        }

        return super.onBackPress();
    }

    private boolean isShowTwoFragments() {
        // Both conditions are re-evaluated on each call, so rotating a tablet switches modes.
        return isLandscape() && isTablet();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the three values that onCreate restores, so a recreated fragment reopens the same
        // task.
        outState.putString(BUNDLE_TASK_TEMPLATE, mTaskTemplateId);
        outState.putLong(BUNDLE_OUTLET, mOutletId);
        outState.putBoolean(BUNDLE_ONLY_READ_MODE, mIsOnlyReadMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_tasks_caption;
    }

    private void unlockFiltering() {
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void lockFiltering() {
        // Closes the right drawer before locking it closed, so it cannot stay open while locked.
        getToolbarActivity().getDrawerLayout().closeDrawer(Gravity.RIGHT);
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
