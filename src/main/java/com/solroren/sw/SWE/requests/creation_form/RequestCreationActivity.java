/*
 * Shows the request creation form inside a toolbar activity, with the action bar and the
 * connection indicator hidden. On first creation it reads the request type, request id, outlet id,
 * view mode and org structure id from the intent extras and places a new form fragment in the
 * frame layout. With no extras at all, it opens an outlet creation request with empty ids. Back
 * presses go to the form fragment when it is showing.
 */
package com.solroren.sw.SWE.requests.creation_form;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class RequestCreationActivity extends ToolbarActivity {

    public static final String BUNDLE_KEY_REQUEST_TYPE = "BUNDLE_KEY_REQUEST_TYPE";
    public static final String BUNDLE_KEY_REQUEST_ID = "BUNDLE_KEY_REQUEST_ID";
    public static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    public static final String BUNDLE_KEY_VIEW_MODE = "BUNDLE_KEY_VIEW_MODE";
    public static final String BUNDLE_KEY_ORG_STRUCTURE_ID = "BUNDLE_KEY_ORG_STRUCTURE_ID";

    @Override
    protected int getDrawerState(@Nullable Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(@Nullable Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // The fragment manager brings back the existing fragment after the activity is recreated,
        // so this check stops a second form from being added on top of it.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            Bundle activityArguments = getIntent().getExtras();
            // The outlet creation fallback applies only when there are no extras at all; a bundle
            // without the type key gives getInt's default of 0.
            int requestType = activityArguments != null ? activityArguments.getInt(BUNDLE_KEY_REQUEST_TYPE) : ERequestType.OutletCreation.getId();
            String requestId = activityArguments != null ? activityArguments.getString(BUNDLE_KEY_REQUEST_ID) : null;
            long outletId = activityArguments != null ? activityArguments.getLong(BUNDLE_KEY_OUTLET_ID, 0) : 0;
            boolean viewMode = activityArguments != null && activityArguments.getBoolean(BUNDLE_KEY_VIEW_MODE);
            String orgStructureId = activityArguments != null ? activityArguments.getString(BUNDLE_KEY_ORG_STRUCTURE_ID) : null;

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, RequestCreationFormFragment.newInstance(requestType, requestId, outletId, viewMode, orgStructureId))
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (fragment instanceof RequestCreationFormFragment) {
            ((RequestCreationFormFragment) fragment).onNavigationBackClick();
            // The fragment handles navigation itself, and the base class back handling is skipped.
            return false;
        } else {
            // This logging happens only when the frame holds something other than the form
            // fragment.
            Logger.log(Event.RequestQuestioraireList, Activity.Back);
            return super.onBackPress();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
