/*
 * Hosts a PromoDetailsFragment for one promo activity. It reads the promo id, a show-status flag
 * and an outlet id from the launching intent, which the static factory methods build. On a
 * landscape tablet it calls finish() at once. Back navigation sets a result code for the caller
 * before closing.
 */
package com.solroren.sw.general.promo.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PromoDetailsActivity extends ToolbarActivity {
    /**
     * Result code sent to the caller from onBackPress.
     */
    public static final int RESULT_CODE_PROMO_DETAILS_ON_CHANGE_SCREEN_ORIENTATION = 1;

    public static final String TAG_PROMO_ID = "TAG_PROMO_ID";
    public static final String FRAGMENT_PROMO_DETAILS_TAG = "FRAGMENT_PROMO_DETAILS_TAG";
    private static final String BUNDLE_PREVIOUS_ORIENTATION = "BUNDLE_PREVIOUS_ORIENTATION";

    private long mPromoActivityId;
    private boolean mShowPromoStatus;
    private long mOutletId;
    private int mPreviousOrientation;
    private FragmentManager mFragmentManager;

    public interface OnPromoSelectionListener {
        void onPromoSelection(String id);
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // finish() does not end this method, so the toolbar and fragment setup below still run.
        if (DeviceInfoHelper.isLandscape() && DeviceInfoHelper.isTablet()) {
            finish();
        }

        mActivityToolbar.setNavigationOnClickListener(v -> onBackPress());
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        final Intent intent = getIntent();

        // Restored only when recreated; a fresh start leaves the orientation at 0.
        if (savedInstanceState != null) {
            mPreviousOrientation = savedInstanceState.getInt(BUNDLE_PREVIOUS_ORIENTATION);
        }

        if (null != intent) {
            // Defaults when an extra is missing are promo id 0, status hidden and outlet -1.
            mPromoActivityId = intent.getLongExtra(TAG_PROMO_ID, 0);
            mShowPromoStatus = intent.getBooleanExtra("TAG_SHOW_PROMO_STATUS", false);
            mOutletId = intent.getLongExtra("TAG_OUTLET_ID", -1);
        }
        mFragmentManager = getSupportFragmentManager();
        showDetailsFragment();
    }

    @Override
    protected boolean onBackPress() {
        // The result is set before finish() so the caller receives it.
        setResult(RESULT_CODE_PROMO_DETAILS_ON_CHANGE_SCREEN_ORIENTATION, new Intent());
        finish();
        return super.onBackPress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(BUNDLE_PREVIOUS_ORIENTATION, mPreviousOrientation);
        super.onSaveInstanceState(outState);
    }

    private void showDetailsFragment() {
        // After recreation the fragment manager already holds the tagged fragment, so it is
        // attached again rather than replaced with a second copy.
        PromoDetailsFragment fragment = (PromoDetailsFragment)
                mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
        if (fragment == null) {
            // The fragment takes the promo id as a string.
            fragment = PromoDetailsFragment.getInstance(String.valueOf(mPromoActivityId), mShowPromoStatus, mOutletId);
            mFragmentManager.beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment, FRAGMENT_PROMO_DETAILS_TAG)
                    .commit();
        } else mFragmentManager.beginTransaction()
                .attach(fragment)
                .commit();
    }

    /**
     * Shortcut that always shows the promo status.
     */
    public static Intent getPromoDetailsActivityIntent(Context context, long promoActivityId, long outletId) {
        return getPromoDetailsActivityIntent(context, promoActivityId, true, outletId);
    }

    public static Intent getPromoDetailsActivityIntent(Context context, long promoActivityId, boolean showPromoStatus, long outletId) {
        final Intent intent = new Intent(context, PromoDetailsActivity.class);
        intent.putExtra(TAG_PROMO_ID, promoActivityId);
        intent.putExtra("TAG_SHOW_PROMO_STATUS", showPromoStatus);
        intent.putExtra("TAG_OUTLET_ID", outletId);
        return intent;
    }

}
