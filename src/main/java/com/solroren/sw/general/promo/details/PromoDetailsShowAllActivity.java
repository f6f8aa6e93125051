/*
 * Hosts one PromoDetailsShowAllListFragment that lists a promo's products, supports or outlets.
 * onCreateActivity hides the action bar and the internet view and reads the promo id and list type
 * from the launching intent. showListFragment then adds the fragment under a fixed tag, or
 * reattaches the one the fragment manager already holds after recreation.
 */
package com.solroren.sw.general.promo.details;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Used for displaying requested supports, outlets and products.
 */


public class PromoDetailsShowAllActivity extends ToolbarActivity {
    /**
     * Has the same string value as PromoDetailsFragment.TAG_PROMO_ID, the key its show-all intents
     * use, so both constants read the same extra.
     */
    public static final String TAG_PROMO_ID = "TAG_PROMO_ID";
    public static final String TAG_ADAPTER_TYPE = "TAG_ADAPTER_TYPE";

    public static final String TAG_PROMO_OUTLETS_LIST = "TAG_PROMO_OUTLETS_LIST";

    public static final String TAG_PROMO_PRODUCTS_LIST = "TAG_PROMO_PRODUCTS_LIST";
    public static final String TAG_PROMO_SUPPORTS_LIST = "TAG_PROMO_SUPPORTS_LIST";

    /**
     * Fragment with list
     */
    public static final String FRAGMENT_PROMO_DETAILS_OUTLETS_LIST_TAG = "FRAGMENT_PROMO_DETAILS_OUTLETS_LIST_TAG";

    /**
     * promo activity Id
     */
    private String mPromoActivityId;
    /**
     * one of
     * {@link PromoDetailsShowAllActivity#TAG_PROMO_PRODUCTS_LIST},
     * {@link PromoDetailsShowAllActivity#TAG_PROMO_SUPPORTS_LIST},
     * {@link PromoDetailsShowAllActivity#TAG_PROMO_OUTLETS_LIST}
     */
    private String mAdapterTypeTag;

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        Intent intent = getIntent();
        // Without an intent both values stay null and are passed to getInstance as they are.
        if (intent != null) {
            mPromoActivityId = intent.getStringExtra(TAG_PROMO_ID);
            mAdapterTypeTag = intent.getStringExtra(TAG_ADAPTER_TYPE);
        }

        //instantiate fragment
        mFragmentManager = getSupportFragmentManager();
        showListFragment();
    }

    @Override
    protected boolean onBackPress() {
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    private void showListFragment() {
        Fragment listFragment = mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_OUTLETS_LIST_TAG);
        // A new fragment is created only when none with this tag exists; replace removes anything
        // else in the frame.
        if (listFragment == null) {
            listFragment = PromoDetailsShowAllListFragment.getInstance(mPromoActivityId, mAdapterTypeTag);
            mFragmentManager.beginTransaction().replace(R.id.activity_frame_layout, listFragment, FRAGMENT_PROMO_DETAILS_OUTLETS_LIST_TAG).commit();
        } else {
            // Otherwise the existing fragment is attached instead of creating a second copy.
            mFragmentManager.beginTransaction().attach(listFragment).commit();
        }

    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }


}
