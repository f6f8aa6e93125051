/*
 * Hosts a single PaymentFragment whose class name arrives in the FRAGMENT_CLASS_NAME extra, which
 * createIntent puts there. On first creation it builds the fragment by reflection, hands it all
 * intent extras as arguments and places it in activity_frame_layout. On recreation it takes back
 * the fragment the fragment manager restored. A back press is logged and the result is set to
 * cancelled.
 */
package com.solroren.sw.SWE.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PaymentActivity extends ToolbarActivity {

    public static final String FRAGMENT_CLASS_NAME = "PaymentActivity.FRAGMENT_CLASS_NAME";
    private PaymentFragment mFragment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // The intent must carry extras, as createIntent ensures.
        String fragmentClassName = getIntent().getExtras().getString(FRAGMENT_CLASS_NAME);
        if (savedInstanceState == null) {
            try {
                // Needs a PaymentFragment subclass with a public no-argument constructor.
                mFragment = (PaymentFragment) Class.forName(fragmentClassName).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Passing the whole extras bundle lets callers add their own keys to the intent, such
            // as the payment id and the read-only flag, and have the fragment receive them.
            mFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, mFragment, fragmentClassName)
                    .commit();
        } else {
            // After a restore the manager has already re-added the fragment under this container,
            // so no new instance is created.
            mFragment = (PaymentFragment) getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        }
    }

    @Override
    public boolean onBackPress() {
        Logger.log(Event.OLInfoPayment, Activity.Back);
        setResult(RESULT_CANCELED);
        return true;
    }

    /**
     * Only the class name is stored, so the fragment is rebuilt by name inside onCreateActivity.
     */
    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(FRAGMENT_CLASS_NAME, fragmentClass.getName());

        return intent;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // Keeps the navigation drawer closed and locked on this screen.
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

}
