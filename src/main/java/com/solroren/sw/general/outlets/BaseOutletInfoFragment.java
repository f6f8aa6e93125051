/*
 * Base fragment for outlet info screens. It keeps the outlet id, the started-from-visit flag and
 * the substitute staff id. onCreate restores them from the saved state if there is one, otherwise
 * from the arguments, and onSaveInstanceState writes them back. Subclasses read the protected
 * fields after super.onCreate. setFromPager turns off the inherited tracking.
 */
package com.solroren.sw.general.outlets;

import android.os.Bundle;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public abstract class BaseOutletInfoFragment extends ToolbarFragment {

    public static final String BUNDLE_OUTLET = "BUNDLE_OUTLET";
    public static final String BUNDLE_SUBSTITUTE_STAFF_ID = "BUNDLE_SUBSTITUTE_STAFF_ID";

    protected long mOutletId;
    protected String mSubstituteStaffId;
    private boolean mIsFromPager;
    protected boolean mIsStartedFromVisit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments so the values survive recreation. If neither
        // bundle is present, the fields keep their defaults: 0, false and null.
        if (savedInstanceState != null) {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET);
            // This key is a literal rather than a constant and must match the one used in
            // onSaveInstanceState.
            mIsStartedFromVisit = savedInstanceState.getBoolean("BUNDLE_START_FROM_VISIT");
            mSubstituteStaffId = savedInstanceState.getString(BUNDLE_SUBSTITUTE_STAFF_ID);
        } else if (getArguments() != null) {
            mOutletId = getArguments().getLong(BUNDLE_OUTLET);
            mIsStartedFromVisit = getArguments().getBoolean("BUNDLE_START_FROM_VISIT");
            mSubstituteStaffId = getArguments().getString(BUNDLE_SUBSTITUTE_STAFF_ID);
        }
    }

    public void setFromPager(boolean isFromPager) {
        mIsFromPager = isFromPager;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong(BUNDLE_OUTLET, mOutletId);
        savedInstanceState.putBoolean("BUNDLE_START_FROM_VISIT", mIsStartedFromVisit);
        savedInstanceState.putString(BUNDLE_SUBSTITUTE_STAFF_ID, mSubstituteStaffId);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void startTrack() {
        // mIsFromPager is not saved to the bundle, so after recreation it is false until
        // setFromPager is called again.
        if (!mIsFromPager) {
            super.startTrack();
        }
    }
}
