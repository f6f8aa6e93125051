/*
 * Hosts the personal task editor. createIntent chooses or creates a task id and puts it in the
 * intent, and onCreateActivity passes that id to a single PersonalTaskEditFragment placed in the
 * frame layout. Back presses and the toolbar home button both go to the fragment's cancel dialog
 * while the fragment is showing, instead of closing the activity directly.
 */
package com.solroren.sw.general.personal_task.task_edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.personal_task.db.DbPersonalTasks;

public class PersonalTaskEditActivity extends ToolbarActivity {

    public static final String TAG_PERSONAL_TASK_TEMPLATE_ID = "TAG_PERSONAL_TASK_TEMPLATE_ID";
    public static final String TASK_TEMPLATE_ID = "TASK_TEMPLATE_ID";

    public static final int MODE_CREATE = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_REPEAT = 2;
    public static final int MODE_VIEW = 3;

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        hideInetAvailabilityView();
        // The fragment is added only when the frame is empty. After a configuration change the
        // framework restores the old fragment, and replacing it would throw away the restored
        // instance with its state.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            PersonalTaskEditFragment fragment = PersonalTaskEditFragment.getInstance(getIntent().getStringExtra(TAG_PERSONAL_TASK_TEMPLATE_ID));
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, fragment).commit();
        }
    }

    /**
     * For a non-empty source id, the intent carries the id that DbPersonalTasks.init(sourceTaskId)
     * returns. For a null or empty source id, the current task id is reused if there is one, and
     * otherwise init(null) supplies a new one. Example: createIntent(ctx) while a task is in
     * progress reopens that task's id instead of starting another.
     */
    public static Intent createIntent(Context context, String sourceTaskId) {
        String newTaskId;
        if (!TextUtils.isEmpty(sourceTaskId)) {
            newTaskId = DbPersonalTasks.init(sourceTaskId);
        } else {
            newTaskId = DbPersonalTasks.getCurrentTask();
            if (TextUtils.isEmpty(newTaskId)) {
                newTaskId = DbPersonalTasks.init(null);
            }
        }

        Intent intent = new Intent(context, PersonalTaskEditActivity.class);
        intent.putExtra(TAG_PERSONAL_TASK_TEMPLATE_ID, newTaskId);
        return intent;
    }

    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }

    @Override
    public boolean onBackPress() {
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // While the editor fragment is present, the press only opens its cancel dialog and skips
        // super.onBackPress. The activity finishes only through the dialog's OK button.
        if (fragmentById instanceof PersonalTaskEditFragment) {
            ((PersonalTaskEditFragment)fragmentById).showCancelMessage();
            return false;
        }
        return super.onBackPress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home takes the same path as back. While the editor is present that path returns
            // false, so the framework also passes the item on to the fragment's own handler.
            case android.R.id.home:
                return onBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
