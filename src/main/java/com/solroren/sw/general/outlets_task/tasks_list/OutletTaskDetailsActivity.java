/*
 * Hosts a TaskDetailsFragment for one task, reading the template id, outlet id and read-only flag
 * from the intent extras, which default to null, -1 and false when the intent has none. On first
 * creation it adds a new fragment to the frame. If a fragment is already in the frame, it
 * reinitialises that fragment instead of adding another. Back presses are logged before the base
 * class handles them.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;

public class OutletTaskDetailsActivity extends ToolbarActivity {

    /**
     * Extra keys that callers such as EventTasksListFragment use to build the launching intent.
     */
    public static final String EXTRAS_TASK_TEMPLATE_ID_TAG = "OutletTaskDetailsActivity.EXTRAS_TASK_TEMPLATE_TAG";
    public static final String EXTRAS_OUTLET_ID_TAG = "OutletTaskDetailsActivity.EXTRAS_OUTLET_ID_TAG";
    public static final String EXTRAS_ONLY_READ_MODE_TAG = "OutletTaskDetailsActivity.EXTRAS_ONLY_READ_MODE_TAG";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        String taskTemplateId = null;
        long outletId = -1;
        boolean onlyReadMode = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            taskTemplateId = extras.getString(EXTRAS_TASK_TEMPLATE_ID_TAG);
            outletId = extras.getLong(EXTRAS_OUTLET_ID_TAG);
            onlyReadMode = extras.getBoolean(EXTRAS_ONLY_READ_MODE_TAG);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // A fragment restored into the frame after recreation is found here and reused.
        TaskDetailsFragment fragment = (TaskDetailsFragment) fragmentManager.findFragmentById(R.id.activity_frame_layout);

        if(fragment == null)
            fragmentManager.beginTransaction().add(R.id.activity_frame_layout, TaskDetailsFragment.getInstance(taskTemplateId, outletId, onlyReadMode,  false)).commit();
        else
            fragment.reInit(taskTemplateId, outletId, !onlyReadMode);
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.TaskDictionaryDetails, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
