/*
 * Entry point for creating, editing, viewing or recovering an outlet task, with the mode chosen by
 * an int extra. onCreate records once, in a shared preference, whether the flow started from
 * territory. It then sets up the action bar and, on first creation, either forwards view mode or
 * adds OutletTaskFragment, which reads the same extras. Back and the home button go to the
 * fragment's cancel prompt while that fragment is shown.
 */
package com.solroren.sw.general.outlets_task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.general.outlets_task.tasks_list.OutletTaskDetailsActivity;

/**
 * Hands view mode to OutletTaskDetailsActivity and hosts OutletTaskFragment in main_frame in
 * every other mode.
 */
public class OutletTaskActivity extends AppCompatActivity {

    /**
     * Values for TAG_OUTLET_TASK_TEMPLATE_MODE. Readers use -1 as the default when the extra is
     * absent, and -1 matches none of these modes.
     */
    public static final int MODE_ADD = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_VIEW = 3;
    public static final int MODE_RECOVERY = 4;

    /**
     * OutletTaskFragment reads these keys from this activity's intent, and in add and recovery
     * modes it writes the template id and save-to-main-table values back into it.
     */
    public static final String TAG_OUTLET_TASK_TEMPLATE_MODE = "TAG_OUTLET_TASK_TEMPLATE_MODE";
    public static final String TAG_OUTLET_TASK_TEMPLATE_ID = "TAG_OUTLET_TASK_TEMPLATE_ID";
    public static final String TAG_OUTLET_TASK_OUTLET_ID = "TAG_OUTLET_TASK_OUTLET_ID";
    public static final String TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE = "TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE";
    public static final String BUNDLE_KEY_PRESELECTED_OUTLETS = "BUNDLE_KEY_PRESELECTED_OUTLETS";
    public static final String BUNDLE_KEY_FROM_TERRITORY = "BUNDLE_KEY_FROM_TERRITORY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.svm_simple_frame_layout);

        // The preference is written only while it is empty, so the first launch in a flow fixes
        // it. For example, a launch with BUNDLE_KEY_FROM_TERRITORY true stores "1", and later
        // launches leave that "1" alone until the fragment's cancel or its non-main-table save
        // resets it to "". A false flag stores "", which leaves the preference open for the next
        // launch.
        if (TextUtils.isEmpty(Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.get())) {
            String s = getIntent().getBooleanExtra(BUNDLE_KEY_FROM_TERRITORY, false) ? "1" : "";
            Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.set(s);
        }

        ActionBar actionbarBar = getSupportActionBar();
        if (actionbarBar != null) {
            actionbarBar.setDisplayHomeAsUpEnabled(true);
            actionbarBar.setHomeButtonEnabled(true);
            actionbarBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_SHOW_TITLE);
            // Only view mode gets its title here; in other modes OutletTaskFragment sets the title
            // through setTitle.
            if (getIntent().getExtras() != null && getIntent().getIntExtra(TAG_OUTLET_TASK_TEMPLATE_MODE, -1) == MODE_VIEW) {
                actionbarBar.setTitle(getResources().getString(R.string.label_outlet_task_view));
            }
        }

        // After recreation the fragment manager already holds the restored fragment. The view-mode
        // redirect and the creation of a new fragment therefore run only on first creation.
        Fragment editFragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
        if (editFragment == null) {
            Intent intent = getIntent();
            if (intent.getExtras() != null && intent.getIntExtra(TAG_OUTLET_TASK_TEMPLATE_MODE, -1) == MODE_VIEW) {
                // TaskDetailsFragment is an AndroidX fragment: its own host shows it, and any
                // result goes back to this activity's caller. -1 when no outlet id was passed.
                startActivity(new Intent(this, OutletTaskDetailsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                        .putExtra(OutletTaskDetailsActivity.EXTRAS_TASK_TEMPLATE_ID_TAG, intent.getStringExtra(TAG_OUTLET_TASK_TEMPLATE_ID))
                        .putExtra(OutletTaskDetailsActivity.EXTRAS_OUTLET_ID_TAG, intent.getLongExtra(TAG_OUTLET_TASK_OUTLET_ID, -1)));
                finish();
                return;
            } else {
                editFragment = new OutletTaskFragment();

            }
            // replace puts the task fragment into main_frame, which is where onBackPressed looks
            // for it.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, editFragment).commit();
        }

    }

    @Override
    public void onBackPressed() {
        // While the task fragment is shown, Back never finishes the activity directly; only the
        // dialog's OK path cancels the edits and finishes.
        Fragment editFragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
        if (editFragment != null && editFragment instanceof OutletTaskFragment) {
            ((OutletTaskFragment) editFragment).showCancelMessage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home takes the same path as Back.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
