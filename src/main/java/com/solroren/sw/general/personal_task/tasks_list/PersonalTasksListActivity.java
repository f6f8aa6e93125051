/*
 * Shows the personal task list in a PersonalTasksListFragment, adding it to the frame only on
 * first launch and letting it decide how back presses are handled.
 */
package com.solroren.sw.general.personal_task.tasks_list;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class PersonalTasksListActivity extends ToolbarActivity {

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreateActivity(@Nullable Bundle state) {
        mFragmentManager = getSupportFragmentManager();

        // The action bar is hidden only in this one mobile module mode; other modes keep it.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            getSupportActionBar().hide();
        }

        hideInetAvailabilityView();

        PersonalTasksListFragment personalTasksFragment;
        // A fragment restored by the manager after recreation is reused instead of replaced.
        if ((personalTasksFragment
                = (PersonalTasksListFragment) getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout)
        ) == null) {
            personalTasksFragment = new PersonalTasksListFragment();

            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, personalTasksFragment).commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_main_menu_personal_tasks;
    }

    @Override
    protected int getDrawerState(final Bundle state) {
        return 2;
    }

    /**
     * Relies on mFragmentManager being set in onCreateActivity. When a list fragment is present,
     * its own result is returned and the base handling is skipped.
     */
    @Override
    protected boolean onBackPress() {
        PersonalTasksListFragment fragment = (PersonalTasksListFragment) mFragmentManager.findFragmentById(R.id.activity_frame_layout);
        if (fragment != null) {
            return fragment.onBackPress();
        }
        return super.onBackPress();
    }
}
