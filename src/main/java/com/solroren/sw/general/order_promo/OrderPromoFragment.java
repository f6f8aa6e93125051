/*
 * Shows the promos of one outlet and order in one of two ways. On a landscape tablet it shows a
 * list beside a details pane; otherwise it shows a list that opens a separate details activity.
 * The selected promo id is the shared state: onPromoSelection sets it, navigate uses it with the
 * orientation to pick the layout on every resume, and it survives recreation through the saved
 * state. Child fragments are looked up by tag, so repeated resumes reuse them. When the details
 * activity returns its orientation-change result, the selection is cleared and the pane is told
 * about it.
 */
package com.solroren.sw.general.order_promo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.ThreadUtils;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;
import com.solroren.sw.general.promo.details.PromoDetailsFragment;

public class OrderPromoFragment extends ToolbarFragment implements PromoDetailsActivity.OnPromoSelectionListener {
    /**
     * Pairs the startActivityForResult call with the check in onActivityResult, so results from
     * other requests are ignored.
     */
    private static final int REQUEST_CODE_PROMO_DETAILS = 321;

    private static final String BUNDLE_OUTLET_ID = "OrderPromoFragment.BUNDLE_OUTLET_ID";
    private static final String BUNDLE_ORDER_NO = "OrderPromoFragment.BUNDLE_ORDER_NO";
    private static final String BUNDLE_PROMO_TEMPLATE_ID_TAG = "OrderPromoFragment.BUNDLE_PROMO_TEMPLATE_ID_TAG";

    private static final String FRAGMENT_PROMO_LIST_TAG = "FRAGMENT_PROMO_LIST_TAG";
    private static final String FRAGMENT_PROMO_DETAILS_TAG = "FRAGMENT_PROMO_DETAILS_TAG";

    private long mOutletId;
    private long mOrderNo;
    /**
     * The id is null when nothing is selected; otherwise it holds a numeric string that
     * startPromoDetailsActivity parses with Long.valueOf.
     */
    private String mPromoActivityId;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
        outState.putLong(BUNDLE_ORDER_NO, mOrderNo);
        outState.putString(BUNDLE_PROMO_TEMPLATE_ID_TAG, mPromoActivityId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbarUseMode = 2;

        // The arguments are the ones getInstance wrote, so the fragment must be created through
        // that factory or getArguments returns nothing usable here.
        if (savedInstanceState == null) {
            Bundle arguments = this.getArguments();
            mOutletId = arguments.getLong(BUNDLE_OUTLET_ID);
            mOrderNo = arguments.getLong(BUNDLE_ORDER_NO);
        } else {
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mOrderNo = savedInstanceState.getLong(BUNDLE_ORDER_NO);
        }
    }

    @Override
    protected void onCreateView(final LayoutInflater inflater, final FrameLayout container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated without a parent and then added to the container by hand, which
        // provides the list and details containers used below.
        View view = inflater.inflate(R.layout.outlet_task_container_frg, null);

        // The selection is restored here, not in onCreate, so it is in place before onResume calls
        // navigate.
        if (savedInstanceState != null) {
            mPromoActivityId = savedInstanceState.getString(BUNDLE_PROMO_TEMPLATE_ID_TAG);
        }
        container.addView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        navigate();
    }

    /**
     * Picks the layout for each resume. A landscape tablet gets the list and the pane. Otherwise
     * the list alone is shown when there is no selection, and with a selection the details
     * activity is also started. For example, returning to a phone screen that still holds a
     * selection reopens the details.
     */
    private void navigate() {
        if (isLandscape() && DeviceInfoHelper.isTablet())
        {
            showListFragment();
            showDetailsFragment();
        }
        else if (mPromoActivityId == null)
        {
            showListFragment();
        }
        else {
            showListFragment();
            // startPromoDetailsActivity is handed to ThreadUtils.sleep with 500 rather than called
            // directly after the list is added.
            ThreadUtils.sleep(500, this::startPromoDetailsActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On the orientation-change result, the selection is dropped before the pane is told, so a
        // later navigate does not reopen the activity.
        if (requestCode == REQUEST_CODE_PROMO_DETAILS && resultCode == PromoDetailsActivity.RESULT_CODE_PROMO_DETAILS_ON_CHANGE_SCREEN_ORIENTATION) {
            mPromoActivityId = null;
            Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
            if (fragment != null) {
                ((PromoDetailsActivity.OnPromoSelectionListener) fragment).onPromoSelection(null);
            }
        }
    }

    @Override
    public void onPromoSelection(String promoActivityId) {
        mPromoActivityId = promoActivityId;
        // On a landscape tablet the pane is updated in place; every other device opens the details
        // activity for the new id.
        if (DeviceInfoHelper.isTablet() && isLandscape()) {
            showDetailsFragment();
            showListFragment();
        }
        else {
            startPromoDetailsActivity();
        }
    }

    private void startPromoDetailsActivity() {
        // Nothing is started without a selection, because Long.valueOf would throw on a null or
        // non-numeric id.
        if (mPromoActivityId != null) {
            Intent intent = PromoDetailsActivity.getPromoDetailsActivityIntent(
                    getContext(),
                    Long.valueOf(mPromoActivityId),
                    mOutletId);
            startActivityForResult(intent, REQUEST_CODE_PROMO_DETAILS);
        }
    }

    public static OrderPromoFragment getInstance(long outletId, long orderNo) {
        OrderPromoFragment fragment = new OrderPromoFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_OUTLET_ID, outletId);
        args.putLong(BUNDLE_ORDER_NO, orderNo);

        fragment.setArguments(args);
        return fragment;
    }

    private void showListFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        OrderPromoListFragment fragment = (OrderPromoListFragment) fragmentManager.findFragmentByTag(FRAGMENT_PROMO_LIST_TAG);
        if (fragment == null) {
            fragment = OrderPromoListFragment.getInstance(mOutletId, mOrderNo);
            fragmentManager.beginTransaction()
                    .add(R.id.outlet_task_list_container, fragment, FRAGMENT_PROMO_LIST_TAG).commit();
        }
        // Selection highlighting depends only on landscape orientation and a current selection,
        // not on the tablet check. For example, a landscape phone with a selected promo passes
        // true, and a portrait tablet passes false.
        fragment.enableSelected(isLandscape() && mPromoActivityId != null);
    }

    private void showDetailsFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
        // The details fragment is created only when none is tagged; an existing one is told the
        // current selection.
        if (fragment == null) {
            // A null selection is passed through as well, so the pane can be created before any
            // promo is chosen.
            PromoDetailsFragment detailsFragment = PromoDetailsFragment.getInstance(mPromoActivityId, mOutletId);
            fragmentManager.beginTransaction()
                    .replace(R.id.outlet_task_details_container, detailsFragment, FRAGMENT_PROMO_DETAILS_TAG)
                    .commit();
        } else {
            ((PromoDetailsActivity.OnPromoSelectionListener) fragment).onPromoSelection(mPromoActivityId);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
