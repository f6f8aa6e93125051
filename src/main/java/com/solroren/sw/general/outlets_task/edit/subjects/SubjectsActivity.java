/*
 * Hosts the subject picker for a task, putting one fragment in the frame chosen by the subject
 * type from the intent extras and logging back presses per type. getDrawerState reads the type,
 * and onCreateActivity and onBackPress both switch on that stored value.
 */
package com.solroren.sw.general.outlets_task.edit.subjects;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class SubjectsActivity extends ToolbarActivity {

    public final static String BUNDLE_KEY_SUBJECT_TYPE = "BUNDLE_KEY_SUBJECT_TYPE";
    private int mSubjectTypeId;

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        Bundle arg = getIntent().getExtras();
        // The only assignment of the field; a missing extra yields 0 through getInt's default.
        mSubjectTypeId = arg.getInt(BUNDLE_KEY_SUBJECT_TYPE);
        if (mSubjectTypeId == DbSubjects.KEY_OUTLETS)
            return 2;
        else
            return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // A fragment is added only when the frame is empty, so after recreation the restored
        // fragment is kept rather than replaced. Unknown types get a SubjectsFragment.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            ToolbarFragment fragment = null;
            switch (mSubjectTypeId) {
                case DbSubjects.KEY_ORG_STRUCTURE:
                    fragment = new OrgStructureFragment();
                    break;
                case DbSubjects.KEY_GEOGRAPHY:
                    fragment = new GeographyFragment();
                    break;
                case DbSubjects.KEY_OUTLETS:
                    fragment = new OutletsFragment();
                    break;
                default:
                    fragment = new SubjectsFragment();
                    break;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        switch (mSubjectTypeId) {
            case DbSubjects.KEY_GEOGRAPHY:
                Logger.log(Event.TaskCreateEditViewPageSubjectsTypesGeography, Activity.Back);
                break;
            case DbSubjects.KEY_ORG_STRUCTURE:
                Logger.log(Event.TaskCreateEditViewPageSubjectsTypesOrgStructure, Activity.Back);
                break;
            default:
                // Outlets and all other types share the subjects event, the same event
                // OutletsFragment logs.
                Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Back);
                break;
        }
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
