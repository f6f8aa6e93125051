/*
 * Hosts the task journal list and the task details fragment and switches between them. On a tablet
 * in landscape both are shown side by side in separate containers. Otherwise the details fragment
 * is added into the list container while the list is detached, and a back press removes the
 * details and reattaches the list. The selected template id, outlet id, edit flag and whether the
 * list was last asked for are saved to the instance bundle and read back in onCreateActivity to
 * rebuild the same screen. In portrait the drawer is locked closed while details replace the list,
 * and it is unlocked when the list is showing or in landscape.
 */
package com.solroren.sw.general.outlets_task.journal;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;

public class TasksJournalActivity extends ToolbarActivity implements TasksJournalFragment.OnTaskSelectionListener {

    /**
     * Instance-state keys for the selection fields.
     */
    public static final String BUNDLE_TASK_TEMPLATE_ID_TAG = "TasksJournalActivity.BUNDLE_TASK_TEMPLATE_TAG";
    public static final String BUNDLE_OUTLET_ID_TAG = "TasksJournalActivity.BUNDLE_OUTLET_ID_TAG";
    public static final String BUNDLE_IS_EDIT_ENABLED = "TasksJournalActivity.BUNDLE_IS_EDIT_ENABLED";
    /**
     * Outlet id that means no outlet; when mOutletId equals it, TaskDetailsFragment.getInstance
     * receives true as its third argument.
     */
    public static final long UNKNOWN_OL_ID = -1L;

    /**
     * Fragments are looked up again by these tags after a transaction or a recreation, so both
     * fragments must be added with them.
     */
    public static final String FM_FRG_DETAIL_TAG = "TasksJournalActivity.FM_FRG_DETAIL_TAG";
    public static final String FM_FRG_LIST_TAG = "TasksJournalActivity.FM_FRG_LIST_TAG";
    public static final String EXTRAS_FRAGMENT_LIST_TAG = "TasksJournalActivity.EXTRAS_FRAGMENT_LIST_TAG";
    private static final String BUNDLE_SHOW_LIST_FRAGMENT = "TasksJournalActivity.BUNDLE_SHOW_LIST_FRAGMENT";

    private FragmentManager mFrgManager;

    private boolean isTablet;
    private boolean isLandscape;

    private String mTaskTemplateId;
    private long mOutletId = UNKNOWN_OL_ID;
    private boolean mEditEnabled;

    /**
     * A back press sets this to true and a selection sets it to false. After a single-pane
     * recreation it makes the list show even though a template id is still stored.
     */
    public boolean mShowListFragment = false;

    @Override
    public void onTaskSelection(String taskTemplateId, long outletId, boolean editEnabled) {

        // In landscape the drawer stays usable. In portrait a non-null selection closes and locks
        // the drawer, because the details take over the list container.
        if (isLandscape) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            // Close the drawer layout when a task is selected
            if (taskTemplateId != null) {
                mDrawerLayout.closeDrawer(Gravity.END);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }

        mTaskTemplateId = taskTemplateId;
        mOutletId = outletId;
        mEditEnabled = editEnabled;
        mShowListFragment = false;
        // Passing false means no existing details fragment is removed first in two-pane mode, so a
        // visible one is reinitialised in place.
        showDetailsFragment(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

        getSupportActionBar().hide();
        hideInetAvailabilityView();

        LayoutInflater inflater = LayoutInflater.from(this);
        FrameLayout contentContainer = findViewById(R.id.activity_frame_layout);
        View rootView = inflater.inflate(R.layout.outlet_task_container_frg, null);
        contentContainer.addView(rootView);

        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        isLandscape = getResources().getConfiguration().orientation == 2;
        isTablet = getResources().getBoolean(R.bool.config_has_600dp);

        // The selection is restored before any fragment is chosen, so the branches below can
        // rebuild the screen shown before recreation.
        if (savedInstanceState != null) {
            mTaskTemplateId = savedInstanceState.getString(BUNDLE_TASK_TEMPLATE_ID_TAG);
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID_TAG);
            mEditEnabled = savedInstanceState.getBoolean(BUNDLE_IS_EDIT_ENABLED);
            mShowListFragment = savedInstanceState.getBoolean(BUNDLE_SHOW_LIST_FRAGMENT);
        }

        mFrgManager = getSupportFragmentManager();
        // Two-pane mode always shows the list and rebuilds the details from the restored
        // selection. Passing true makes showDetailsFragment drop any details fragment the
        // framework restored and create a new one.
        if (isLandscape && isTablet) {
            showListFragment();
            showDetailsFragment(true);
        } else {
            // Single pane shows details only for a stored selection that was not followed by a
            // back press. Otherwise any leftover details fragment is removed, so only the list
            // fills the container.
            if(mTaskTemplateId != null && !mShowListFragment)
                showDetailsFragment(true);
            else {
                removeDetailFragment();
                showListFragment();
            }

        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId()
    {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*
         * If not Landscape and list fragment is detached close
         * and lock the drawer else unlock it
         */
        Fragment listFragment = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        if (!isLandscape && (listFragment == null || !listFragment.isAdded())) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the details fragment; the list fragment is not called
        // here.
        Fragment frg = getSupportFragmentManager().findFragmentByTag(FM_FRG_DETAIL_TAG);
        if (frg != null) {
            frg.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPress() {

        Fragment frgJournalDetails = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        // When there are no visible details to close, this logs a journal back event and returns
        // true. Otherwise it swaps the details back for the list itself and returns false.
        if ((isLandscape && isTablet)
                || frgJournalDetails == null
                || !frgJournalDetails.isVisible())
        {
            Logger.log(Event.TaskJournal, Activity.Back);
            return true;
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Recorded so that a single-pane recreation shows the list instead of rebuilding the
            // details from the stored id.
            mShowListFragment = true;
            mFrgManager.beginTransaction()
                    .remove(frgJournalDetails)
                    .attach(mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG))
                    .commit();
        }

        Logger.log(Event.TaskDictionaryDetails, Activity.Back);
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the fields that onCreateActivity restores under the same keys.
        outState.putString(BUNDLE_TASK_TEMPLATE_ID_TAG, mTaskTemplateId);
        outState.putLong(BUNDLE_OUTLET_ID_TAG, mOutletId);
        outState.putBoolean(BUNDLE_IS_EDIT_ENABLED, mEditEnabled);
        outState.putBoolean(BUNDLE_SHOW_LIST_FRAGMENT, mShowListFragment);
        super.onSaveInstanceState(outState);
    }

    private void showListFragment() {
        Fragment frgJournalList = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        // Creates the list the first time; otherwise it reattaches the existing one, which undoes
        // the detach made when the details were shown. The commit runs asynchronously.
        if (frgJournalList == null) {
            TasksJournalFragment journalFragment = new TasksJournalFragment();
            mFrgManager.beginTransaction()
                    .replace(R.id.outlet_task_list_container, journalFragment, FM_FRG_LIST_TAG)
                    .commit();
        } else {
            mFrgManager.beginTransaction().attach(frgJournalList).commit();
        }
    }

    /**
     * The parameter is a flag, not a bundle. When it is true in two-pane mode, an existing details
     * fragment is removed, and the new one gets true as getInstance's last argument.
     */
    private void showDetailsFragment(boolean savedInstanceState) {
        TaskDetailsFragment frgJournalDetails = (TaskDetailsFragment) mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        if (isLandscape && isTablet) {
            Fragment oldFragment = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
            if (oldFragment != null && savedInstanceState) {
                mFrgManager.beginTransaction().remove(oldFragment).commit();
            }

            // A details fragment that is already visible is reused through reInit instead of being
            // replaced.
            if (frgJournalDetails != null && frgJournalDetails.isVisible()) {
                frgJournalDetails.reInit(mTaskTemplateId, mOutletId, mEditEnabled);
            } else {
                frgJournalDetails = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, mOutletId == UNKNOWN_OL_ID, mEditEnabled, oldFragment != null && savedInstanceState);
                mFrgManager.beginTransaction()
                        .replace(R.id.outlet_task_details_container, frgJournalDetails, FM_FRG_DETAIL_TAG)
                        .commit();
            }
            // The list fragment is cast to TaskDetailsChangedListener so that changes made in the
            // details can reach it; the list fragment must implement that interface.
            TaskDetailsFragment.TaskDetailsChangedListener journalFragment = (TaskDetailsFragment.TaskDetailsChangedListener) mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
            frgJournalDetails.setDetailsChangedListener(journalFragment);
        } else {
            // With no selected template id, single pane does nothing.
            if (mTaskTemplateId != null) {
                Fragment oldFragment = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
                if (oldFragment != null) {
                    mFrgManager.beginTransaction().remove(oldFragment).commit();
                }
                frgJournalDetails = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, mOutletId == UNKNOWN_OL_ID, mEditEnabled, oldFragment != null);
                TaskDetailsFragment.TaskDetailsChangedListener journalFragment = (TaskDetailsFragment.TaskDetailsChangedListener) mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
                frgJournalDetails.setDetailsChangedListener(journalFragment);
                // The detach and the add share one transaction, so the list and the details never
                // occupy the container together. executePendingTransactions then runs it at once,
                // so later checks such as onResume already see the list as not added.
                mFrgManager.beginTransaction().detach(mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG))
                        .add(R.id.outlet_task_list_container, frgJournalDetails, FM_FRG_DETAIL_TAG).commit();
                mFrgManager.executePendingTransactions();
            }
        }
    }

    /**
     * Does nothing when no details fragment exists; onCreateActivity calls it before showing the
     * list in single pane.
     */
    public void removeDetailFragment() {
        TaskDetailsFragment frgJournalDetails = (TaskDetailsFragment) mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        if (frgJournalDetails != null) {
            mFrgManager.beginTransaction().remove(frgJournalDetails).commit();
        }
    }
}
