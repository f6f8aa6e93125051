/*
 * Hosts the outlet task screen in a single frame and picks its content from the launching intent.
 * On first creation it records whether the flow started from territory, then shows
 * TaskDetailsFragment for view mode or OutletTaskFragment for any other mode. Back and toolbar
 * home both go through onBackPress, which hands an editing fragment's exit to that fragment's
 * confirmation dialog.
 */
package com.solroren.sw.general.outlets_task.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;

public class OutletTaskActivity extends ToolbarActivity {
    public static final int MODE_ADD = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_VIEW = 3;
    public static final int MODE_RECOVERY = 4;
    public static final String TASK_TEMPLATE_ID = "TASK_TEMPLATE_ID";
    public static final String TAG_OUTLET_TASK_OUTLET_ID = "TAG_OUTLET_TASK_OUTLET_ID";
    public static final String TAG_OUTLET_TASK_TEMPLATE_MODE = "TAG_OUTLET_TASK_TEMPLATE_MODE";
    public static final String TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE = "TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE";
    public static final String TAG_OUTLET_TASK_TEMPLATE_ID = "TAG_OUTLET_TASK_TEMPLATE_ID";
    public static final String BUNDLE_KEY_FROM_TERRITORY = "BUNDLE_KEY_FROM_TERRITORY";
    public static final String BUNDLE_KEY_PRESELECTED_OUTLETS = "BUNDLE_KEY_PRESELECTED_OUTLETS";
    public static final String BUNDLE_KEY_SHOW_OUTLETS_TAB = "BUNDLE_KEY_SHOW_OUTLETS_TAB";

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // Returns 2 when the intent asks for the outlets tab and 1 otherwise, including when the
        // extra is absent.
        return getIntent().getBooleanExtra(BUNDLE_KEY_SHOW_OUTLETS_TAB, false) ? 2 : 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Writes the territory flag only while it is empty, so a value already set is kept;
        // OutletTaskFragment clears it to empty on cancel and on a save that does not go to the
        // main table.
        if (TextUtils.isEmpty(Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.get())) {
            Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY
                    .set(getIntent().getBooleanExtra(BUNDLE_KEY_FROM_TERRITORY, false) ? "1" : "");
        }
        hideInetAvailabilityView();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // After recreation the fragment manager restores the previous fragment, so a new one is
        // added only when the frame is empty.
        if (fragment == null) {
            Intent intent = getIntent();
            // A missing mode reads as -1 and falls to the editing fragment; the outlet id defaults
            // to -1 when absent.
            if (intent.getExtras() != null && intent.getIntExtra(TAG_OUTLET_TASK_TEMPLATE_MODE, -1) == MODE_VIEW)
                fragment = TaskDetailsFragment.getInstance(
                        intent.getStringExtra(TAG_OUTLET_TASK_TEMPLATE_ID),
                        intent.getLongExtra(TAG_OUTLET_TASK_OUTLET_ID, -1));
            else
                fragment = new OutletTaskFragment();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment).commit();
        }

    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    public boolean onBackPress() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // An editing fragment gets the discard-changes dialog instead of normal back handling; the
        // dialog's OK button is what finishes the activity.
        if (fragment instanceof OutletTaskFragment) {
            ((OutletTaskFragment) fragment).showCancelMessage();
            return false;
        } else {
            Logger.log(Event.TaskDictionaryDetails, Activity.Back);
            return super.onBackPress();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return onBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

}
