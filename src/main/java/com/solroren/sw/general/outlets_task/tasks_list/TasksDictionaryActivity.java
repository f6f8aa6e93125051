/*
 * Shows the tasks dictionary by placing a new TasksDictionaryFragment in the activity frame on
 * every creation. It also reports a fixed drawer state and no activity name to the toolbar base
 * class.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class TasksDictionaryActivity extends ToolbarActivity {
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        TasksDictionaryFragment fragment = TasksDictionaryFragment.getInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_frame_layout, fragment)
                .commit();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
