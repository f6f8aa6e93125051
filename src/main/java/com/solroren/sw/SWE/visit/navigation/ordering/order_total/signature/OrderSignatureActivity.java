/*
 * Shows the order signature screen: the toolbar activity hides its action bar and puts an
 * OrderSignatureFragment into the frame layout. It adds the fragment only when the frame is empty.
 * On back press it asks that fragment to write the current drawing into its order, then logs the
 * back event.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total.signature;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OrderSignatureActivity extends ToolbarActivity {

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreateActivity(@Nullable Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        mFragmentManager = getSupportFragmentManager();
        Fragment currentFragment = mFragmentManager.findFragmentById(R.id.activity_frame_layout);
        // After recreation the fragment manager has already restored the fragment, so adding only
        // when none is found keeps a second instance from replacing it and losing its state.
        if (currentFragment == null)
            mFragmentManager.beginTransaction()
                    .replace(R.id.activity_frame_layout, new OrderSignatureFragment())
                    .commit();
    }

    @Override
    protected boolean onBackPress() {
        // The cast assumes the frame holds the fragment added in onCreateActivity. Saving runs
        // before logging, so the order has the latest drawing when the screen is left.
        OrderSignatureFragment f = (OrderSignatureFragment) mFragmentManager.findFragmentById(R.id.activity_frame_layout);
        f.saveSignature();
        Logger.log(Event.OrderTotalSignature, Activity.Back);
        return true;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(@Nullable Bundle savedInstanceState) {
        return 1;
    }
}
