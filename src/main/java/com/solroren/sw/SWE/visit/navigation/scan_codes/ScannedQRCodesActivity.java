/*
 * Hosts a ScannedQRCodesFragment in the activity frame and passes it the intent extras: scope
 * (activity name, order number, document id) and whether to start scanning at once. The action bar
 * and the internet-availability view are hidden, and the fragment draws its own toolbar. On Back
 * it asks the fragment whether any codes are listed, sets RESULT_OK or RESULT_CANCELED to match,
 * logs the event and finishes.
 */
package com.solroren.sw.SWE.visit.navigation.scan_codes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class ScannedQRCodesActivity extends ToolbarActivity {
    public static final String ACTIVITY_NAME = "activityName";
    public static final String ORDER_NO = "orderNo";
    public static final String DOCUMENT_ID = "documentId";
    public static final String SCAN_IMMEDIATELY = "SCAN_IMMEDIATELY";

    private Fragment mScannedCodesFragment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        String activityName = bundle.getString(ACTIVITY_NAME);
        // A missing order number becomes -1 and a missing document id becomes null. The same
        // defaults are used by ScannedCodesActivity.
        long orderNo = bundle.getLong(ORDER_NO, -1);
        String documentId = bundle.getString(DOCUMENT_ID, null);
        boolean scanImmediately = bundle.getBoolean(SCAN_IMMEDIATELY, false);
        bundle.putBoolean(SCAN_IMMEDIATELY, false);

        // After the activity is recreated, the fragment manager has already restored the fragment.
        // A new one, which may start a scan at once, is therefore created only on first launch.
        mScannedCodesFragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (mScannedCodesFragment == null) {
            mScannedCodesFragment = ScannedQRCodesFragment.newInstance(activityName,orderNo, documentId, scanImmediately);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, mScannedCodesFragment).commit();
        }
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected void startTrack() { }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected boolean onBackPress() {
        // The cast requires the fragment in the frame to be a ScannedQRCodesFragment, which holds
        // as long as only onCreateActivity adds it.
        this.setResult(((ScannedQRCodesFragment)mScannedCodesFragment).isScannedCodes() ? RESULT_OK : RESULT_CANCELED);
        Logger.log(Event.QrScannedCodes, Activity.Back);
        this.finish();
        return super.onBackPress();
    }
}
