/*
 * Hosts one subject-selection fragment, picked from the integer subject type in the launching
 * intent's extras: 15 gets OLGeographyFragment, 17 gets OLOrgStructureFragment, and any other
 * value gets OLSubjectsFragment. It also hides the action bar and reports a cancelled result when
 * the user goes back.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class OLSubjectsActivity extends ToolbarActivity {

    public static final String BUNDLE_KEY_SUBJECT_TYPE = "BUNDLE_KEY_SUBJECT_TYPE";
    public static final String BUNDLE_KEY_SUBJECT_TYPE_NAME = "BUNDLE_KEY_SUBJECT_TYPE_NAME";


    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The launching intent must carry extras, because getExtras() is dereferenced directly; a
        // missing type key reads as 0 and falls to the default fragment.
        int subjectType = getIntent().getExtras().getInt(BUNDLE_KEY_SUBJECT_TYPE);

        // The fragment is only added while the frame is empty, so after recreation the restored
        // fragment is kept and not replaced.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            ToolbarFragment fragment;
            switch (subjectType) {
                case 15:
                    fragment = new OLGeographyFragment();
                    break;
                case 17:
                    fragment = new OLOrgStructureFragment();
                    break;
                default:
                    fragment = new OLSubjectsFragment();
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
            hideInetAvailabilityView();
        }
    }

    @Override
    protected boolean onBackPress() {
        // Going back always yields RESULT_CANCELED; only the fragment's done action sets
        // RESULT_OK.
        setResult(RESULT_CANCELED);
        return true;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
