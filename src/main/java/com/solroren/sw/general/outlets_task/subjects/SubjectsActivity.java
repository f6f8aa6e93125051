/*
 * Hosts the subject picker: it reads the subject type from the intent extras, titles the action
 * bar with DbSubjects.getSubjectLabelId, and places the matching fragment in main_frame. The up
 * arrow finishes the activity.
 */
package com.solroren.sw.general.outlets_task.subjects;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.solroren.sw.SWE.R;

public class SubjectsActivity extends AppCompatActivity {
    public static final String BUNDLE_KEY_SUBJECT_TYPE = "BUNDLE_KEY_SUBJECT_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // Extras are read without a null check, so the starting intent must carry them. getInt
        // returns 0 when the key is absent.
        int subjectType = args.getInt(BUNDLE_KEY_SUBJECT_TYPE);
        ActionBar ab = getSupportActionBar();

        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        ab.setTitle(DbSubjects.getSubjectLabelId(subjectType).intValue());
        setContentView(R.layout.svm_simple_frame_layout);

        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when the frame is empty; adding it again would create a duplicate.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);

        if (fragment == null) {
            switch (subjectType) {
                // geography
                case DbSubjects.KEY_GEOGRAPHY:
                    fragment = new GeographyFragment();
                    break;

                // organizational structure
                case DbSubjects.KEY_ORG_STRUCTURE:
                    fragment = new OrgStructureFragment();
                    break;

                // Any type that is neither geography nor org structure uses the generic
                // SubjectsFragment.
                default:
                    fragment = new SubjectsFragment();
                    break;
            }
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.main_frame, fragment).commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            // The home (up) button just closes the picker.
            case android.R.id.home:
                isHandled = true;
                finish();
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }
}
