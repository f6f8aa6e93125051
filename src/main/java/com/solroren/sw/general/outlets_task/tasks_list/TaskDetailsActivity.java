/*
 * Shows a single task's details full-screen with both toolbars hidden. On first creation it builds
 * the details fragment from the template id and outlet id in the launching intent. After
 * recreation the fragment manager already holds that fragment, so it is kept. The activity also
 * closes itself when a tablet turns into landscape, and it keeps the last orientation across
 * recreation in the saved bundle.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;

public class TaskDetailsActivity extends ToolbarActivity {
    public static final String TAG_TASK_DETAILS_TEMPLATE_ID = "TAG_TASK_DETAILS_TEMPLATE_ID";
    public static final String TAG_TASK_DETAILS_OUTLET_ID = "TAG_TASK_DETAILS_OUTLET_ID";    
    private static final String BUNDLE_PREVIOUS_ORIENTATION = "BUNDLE_PREVIOUS_ORIENTATION";

    private String mTaskTemplateId;
    /**
     * Stays -1 when the intent has no extras or no outlet id extra.
     */
    private long mOutletId = -1;
    private FragmentManager mFragmentManager;
    private int mPreviousOrientation;
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();
        mActivityToolbar.setVisibility(View.GONE);
        mTollbarGroup.setVisibility(View.GONE);
        if (savedInstanceState != null)
            mPreviousOrientation = savedInstanceState.getInt(BUNDLE_PREVIOUS_ORIENTATION);
        // This is null only on first creation; after recreation the restored fragment is found
        // here, so no second copy is added.
        TaskDetailsFragment detailsFragment = (TaskDetailsFragment) mFragmentManager.findFragmentById(R.id.activity_frame_layout);
        if (detailsFragment == null) {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                mTaskTemplateId = intent.getStringExtra(TAG_TASK_DETAILS_TEMPLATE_ID);
                mOutletId = intent.getLongExtra(TAG_TASK_DETAILS_OUTLET_ID, -1);
            }
            // With no extras, a null template id and outlet id -1 are passed on.
            detailsFragment = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, true, false);
            mFragmentManager.beginTransaction()
                    .replace(R.id.activity_frame_layout, detailsFragment)
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(BUNDLE_PREVIOUS_ORIENTATION, mPreviousOrientation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Finishes on a tablet whose new orientation is landscape while the stored orientation is
        // not landscape. The stored value starts at 0 and is written only here or when restored
        // from the bundle.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                mPreviousOrientation != Configuration.ORIENTATION_LANDSCAPE && DeviceInfoHelper.isTablet()) {
            mPreviousOrientation = newConfig.orientation;
            finish();
        }
    }


    @Override
    protected int getDrawerState(Bundle savedInstanceState) { return 1; }

    @Override
    public Integer getActivityNameId() { return null; }
}
