/*
 * Hosts the order promo screen. It takes an outlet id and an order number from its launch intent
 * and keeps them across recreation through the saved state. It then places one tagged promo
 * fragment built from those two values in the activity frame.
 */
package com.solroren.sw.general.order_promo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class OrderPromoActivity extends ToolbarActivity {
    private static final String BUNDLE_ORDER_NO = "OrderPromoActivity.BUNDLE_ORDER_NO";
    private static final String BUNDLE_OUTLET_ID = "OrderPromoActivity.BUNDLE_OUTLET_ID";
    private static final String FRAGMENT_ORDER_PROMO_LIST_TAG = "OrderPromoActivity.FRAGMENT_ORDER_PROMO_LIST_TAG";

    private long mOutletId;
    private long mOrderNo;

    /**
     * Callers must start the activity through this intent, because onCreateActivity reads both ids
     * back under these same keys.
     */
    public static Intent getActivityIntent(Context context, long outletId, long orderNo) {
        Intent intent = new Intent(context, OrderPromoActivity.class);
        intent.putExtra(BUNDLE_OUTLET_ID, outletId);
        intent.putExtra(BUNDLE_ORDER_NO, orderNo);
        return intent;
    }

    @Override
    protected int getDrawerState(final Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected void onCreateActivity(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // On a first launch, a missing extra leaves the id at -1, and that value is passed on
            // to the fragment unchanged.
            mOutletId = intent.getLongExtra(BUNDLE_OUTLET_ID, -1);
            mOrderNo = intent.getLongExtra(BUNDLE_ORDER_NO, -1);
        } else {
            // After recreation, the saved values win over the intent, because onSaveInstanceState
            // wrote them under the same keys.
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mOrderNo = savedInstanceState.getLong(BUNDLE_ORDER_NO);
        }
        showOrderPromoListFragment();
    }

    @Override
    protected void onSaveInstanceState(final Bundle out) {
        out.putLong(BUNDLE_OUTLET_ID, mOutletId);
        out.putLong(BUNDLE_ORDER_NO, mOrderNo);

        super.onSaveInstanceState(out);
    }

    /**
     * The fragment manager restores its fragments after recreation, so the tag lookup finds the
     * restored fragment and a second copy is not stacked on each onCreateActivity.
     */
    private void showOrderPromoListFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_ORDER_PROMO_LIST_TAG);
        if (fragment == null) {
            fragment = OrderPromoFragment.getInstance(mOutletId, mOrderNo);
            fragmentManager.beginTransaction()
                    .add(R.id.activity_frame_layout, fragment, FRAGMENT_ORDER_PROMO_LIST_TAG).commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
