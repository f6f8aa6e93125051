/*
 * Hosts the request creation form as the single fragment in the activity frame, building it once
 * from intent extras and sending the back button to it. With no extras at all, the form opens as
 * an outlet-creation request with no request id, outlet id 0 and view mode off.
 */
package com.solroren.sw.SWE.requests;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class RequestCreationActivity extends ToolbarActivity {

    public static final String BUNDLE_KEY_REQUEST_TYPE = "BUNDLE_KEY_REQUEST_TYPE";
    public static final String BUNDLE_KEY_REQUEST_ID = "BUNDLE_KEY_REQUEST_ID";
    public static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    public static final String BUNDLE_KEY_VIEW_MODE = "BUNDLE_KEY_VIEW_MODE";

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        // The fragment is only created when none is attached, so a fragment restored after
        // recreation is kept rather than replaced by a fresh one.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            Bundle bundle = getIntent().getExtras();
            int type;
            String requestId;
            long outletId;
            boolean isViewMode;

            if (bundle != null) {
                // If a bundle exists but lacks this key, getInt yields 0. Only a null bundle picks
                // the outlet-creation default.
                type = bundle.getInt(BUNDLE_KEY_REQUEST_TYPE);
            }else{
                type = ERequestType.OutletCreation.getId();
            }

            if (bundle != null) {
                requestId = bundle.getString(BUNDLE_KEY_REQUEST_ID);
            }else{
                requestId = null;
            }
            if (bundle != null) {
                // A missing key yields 0, the same value used when there are no extras.
                outletId = bundle.getLong(BUNDLE_KEY_OUTLET_ID, 0);
            }else{
                outletId = 0;
            }

            // True only when extras exist and the flag is set. A missing flag reads as false.
            isViewMode = (bundle != null && bundle.getBoolean(BUNDLE_KEY_VIEW_MODE));

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, RequestCreationFormFragment.newInstance(type, requestId, outletId,  isViewMode))
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // While the form is shown, back is handed to the form and false is returned, so both the
        // base back handling and the log entry below are skipped.
        if (frag instanceof RequestCreationFormFragment) {
            ((RequestCreationFormFragment) frag).onNavigationBackClick();
            return false;
        }
        Logger.log(Event.RequestQuestioraireList, Activity.Back);
        return super.onBackPress();
    }
}
