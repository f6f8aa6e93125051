/*
 * Hosts the subject list for one subject type given in the intent, choosing the fragment by the
 * type ID. The fragment is added only when the frame is empty, so after recreation the restored
 * fragment is kept. The action bar is hidden. Back reports RESULT_CANCELED to
 * OLSubjectTypesFragment, which started this activity with REQUEST_CODE_SUBJECTS.
 */
package com.solroren.sw.SWE.synchronization.outlet_set_limitation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.ToolbarActivity;

/**
 * Activity to show list of subjects with type ID provided in intent extras
 */
public class OLSubjectsActivity
        extends ToolbarActivity {

    /**
     * Keys filled by OLSubjectTypesFragment.onItemClick with the type ID and the type name.
     */
    public static final String BUNDLE_KEY_SUBJECT_TYPE = "BUNDLE_KEY_SUBJECT_TYPE";
    public static final String BUNDLE_KEY_SUBJECT_TYPE_NAME = "BUNDLE_KEY_SUBJECT_TYPE_NAME";


    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Needs the intent to carry extras; a missing type ID reads as 0 and goes to the default
        // branch.
        int subjectTypeId = getIntent().getExtras().getInt(BUNDLE_KEY_SUBJECT_TYPE);

        Fragment subjectsFragment =
                getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // Adds a fragment only on the first creation, because after recreation the fragment
        // manager restores the existing one.
        if (subjectsFragment == null) {
            Fragment newFragment;
            switch (subjectTypeId) {
                //Geography
                case 15:
                    newFragment = new OLGeographyFragment();
                    break;
                //Organizational structure
                case 17:
                    newFragment = new OLOrgStructureFragment();
                    break;
                default:
                    // Every other type ID gets the general subjects list.
                    newFragment = new OLSubjectsFragment();
                    break;

            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, newFragment).commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Handle Back press. Result is set to canceled.
     *
     * @return always true
     */
    @Override
    protected boolean onBackPress() {
        // On a canceled result OLSubjectTypesFragment leaves mDataSetChanged unchanged, but still
        // calls sendRequest.
        setResult(Activity.RESULT_CANCELED);
        return true;
    }
}
