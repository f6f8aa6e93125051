/*
 * Hosts the partial-payment screen. It hides the action bar and the internet availability view and
 * places one PartialPaymentFragment in the activity frame.
 */
package com.solroren.sw.SWE.payment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PartialPaymentActivity extends ToolbarActivity {

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle bundle) {
        // Returns the fixed drawer state 1 whatever the bundle holds.
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle bundle) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the fragment, so a new one is
        // added only when none is found, which avoids two stacked copies.
        PartialPaymentFragment fragment = (PartialPaymentFragment) fm.findFragmentById(R.id.activity_frame_layout);

        if (fragment == null) {
            fragment = new PartialPaymentFragment();
            fm.beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        // Logs the Back event first, then returns the base class result unchanged.
        Logger.log(Event.OLInfoPaymentPartialPayment, Activity.Back);
        return super.onBackPress();
    }
}
