/*
 * Hosts the order total screen. On creation it hides the action bar and the connectivity view. It
 * then places one SingleViewFragment, built from OrderTotalViewFragment, the intent extras and
 * OrderDetailFragment, into the frame layout. Back presses are passed to that fragment when it is
 * present.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.OrderDetailFragment;
import com.solroren.sw.core.singel_view.SingleViewFragment;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OrderTotalViewActivity extends ToolbarActivity {

    /**
     * These are keys for intent extras, and the whole extras bundle is forwarded to the fragment.
     */
    public static final String KEY_ORDER_NO = "KEY_ORDER_NO";
    public static final String KEY_OUTLET_ID = "KEY_OUTLET_ID";

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        // The fragment is added only when the frame is empty, so a recreated activity keeps the
        // fragment restored by the fragment manager rather than adding a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, SingleViewFragment.newInstance(OrderTotalViewFragment.class, getIntent().getExtras(),
                            OrderDetailFragment.class))
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        Fragment fragmentInTransaction = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The SingleViewFragment decides whether it handles back itself. Otherwise the toolbar
        // activity's default applies.
        if (fragmentInTransaction instanceof SingleViewFragment) {
            //noinspection ConstantConditions
            return ((SingleViewFragment) fragmentInTransaction).onBackPress();
        } else {
            return super.onBackPress();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }
}
