/*
 * Hosts DocumentPrefFragment full-screen, with the action bar hidden, and logs create, open and
 * back events. What back does depends on the launch: on the first launch of a new visit, back
 * always cancels the orders and returns RESULT_CANCELED. Otherwise the fragment decides whether
 * the screen closes.
 */
package com.solroren.sw.SWE.visit.document_pref;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class DocumentPrefActivity extends ToolbarActivity {
    public static final String EXTRA_NEW_VISIT_FIRST_LAUNCH = "EXTRA_NEW_VISIT_FIRST_LAUNCH";
    public static final String EXTRA_LAST_DOCUMENT_ID = "EXTRA_LAST_DOCUMENT_ID";

    private boolean mCancelVisitBackPress = false;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // The intent must carry extras, because the bundle is read without a null check.
        mCancelVisitBackPress = getIntent()
                .getExtras()
                .getBoolean(EXTRA_NEW_VISIT_FIRST_LAUNCH, false);

        // The fragment is added only when the frame is empty, so after recreation the fragment the
        // system restored is reused instead of a second one being stacked on top.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new DocumentPrefFragment())
                    .commit();
        }

        Logger.log(Event.OrderDocParams, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.OrderDocParams, Activity.Open);
    }

    @Override
    protected boolean onBackPress() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        Logger.log(Event.OrderDocParams, Activity.Back);
        if (!mCancelVisitBackPress && currentFragment instanceof DocumentPrefFragment) {
            // The fragment returns true to let the activity close and false to keep it open.
            if (((DocumentPrefFragment) currentFragment).onBackPress()) {
                return super.onBackPress();
            } else {
                return false;
            }
        } else {
            // cancel the pending orders and report the cancellation to the caller
            OrderRemover.cancelOrders();
            Intent data = new Intent();
            // Tells the caller whether the cancelled screen was the first step of a new visit.
            data.putExtra(EXTRA_NEW_VISIT_FIRST_LAUNCH, mCancelVisitBackPress);
            setResult(android.app.Activity.RESULT_CANCELED, data);
            return super.onBackPress();
        }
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
