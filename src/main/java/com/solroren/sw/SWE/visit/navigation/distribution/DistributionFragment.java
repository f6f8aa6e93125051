/*
 * Hosts the distribution list and the product details as child fragments and switches between them
 * by showing one holder view and hiding the other. On first creation it initialises the order
 * parameters and the product cache with the visit's outlet, OL card and customer ids. Selecting a
 * product opens its details and locks the filter drawer closed. Back from details returns to the
 * refreshed list with its last search. onSaveInstanceState saves the selected product id and the
 * details mode, and onCreateView uses them to reopen the details.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;

public class DistributionFragment extends BizFragment implements DistributionListFragment.OnListActionListener
{
    public static final String BUNDLE_DETAILS_MODE = "BUNDLE_DETAILS_MODE";
    public static final String BUNDLE_SELECTED_PRODUCT_ID = "BUNDLE_SELECTED_PRODUCT_ID";
    public static final int UNKNOWN_ID = -1;

    /**
     * UNKNOWN_ID (-1) means no product is selected, and showDetailFragment then does nothing.
     */
    private int mProductId = UNKNOWN_ID;
    private boolean mDetailsMode = false;

    private long mOLCardId;

    private View mListFragmentView = null;
    private View mDetailFragmentView = null;

    private DistributionListFragment listFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        // Skipped when state is being restored, so the caches are set up only on first creation.
        if (savedInstanceState == null)
        {
            OrderRecommendedParamHolder.init(null);
            ProductCache.setVisitInfo(Long.toString(getBizModel().getVisit().getOutletId()),
                    Long.toString(getBizModel().getVisit().getOlCardId()),
                    Integer.toString(getBizModel().getVisit().getCustId()));
            ProductCache.init(-1L, false);
        }

        mOLCardId = getBizModel().getVisit().getOlCardId();
    }

    private void showListFragment()
    {
        unlockFiltering();
        FragmentManager fm = getChildFragmentManager();

        // Looks up by class-name tag and reuses an existing list fragment, so the child manager
        // never gets a second copy after recreation.
        listFragment = (DistributionListFragment) fm.findFragmentByTag(DistributionListFragment.class.getName());

        if (listFragment == null)
        {
            listFragment = new DistributionListFragment();
            listFragment.setArguments(new Bundle());

            fm.beginTransaction().replace(R.id.distribution_list_container, listFragment, DistributionListFragment.class.getName())
                    .commit();
        }

        // Set on both a new and a reused fragment, so onProductSelect receives taps either way.
        listFragment.setOnProductSelectListener(this);
    }

    private void showDetailFragment()
    {
        FragmentManager fm = getChildFragmentManager();

        // With no selected product this is a no-op, e.g. a restored mDetailsMode of true with an
        // id of -1 stays on the list.
        if (mProductId != UNKNOWN_ID)
        {
            lockFiltering();
            ProductDetailsFragment detailsFragment = ProductDetailsFragment.getInstance(mProductId,
                    getBizModel().getVisit().getOlCardId(),
                    getBizModel().getVisit().getOutletId(),
                    false);

            fm.beginTransaction().replace(R.id.distribution_item_details_container,
                    detailsFragment, ProductDetailsFragment.class.getName())
                    .commitAllowingStateLoss();

            // Runs the transaction now, so the details fragment is attached before the holders
            // swap visibility.
            getChildFragmentManager().executePendingTransactions();

            mDetailFragmentView.setVisibility(View.VISIBLE);
            mListFragmentView.setVisibility(View.GONE);

            mDetailsMode = true;
        }
    }

    private void unlockFiltering()
    {
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void lockFiltering()
    {
        // Closes the right drawer first, then locks it closed, so filtering can't be used while
        // details are shown.
        getToolbarActivity().getDrawerLayout().closeDrawer(Gravity.RIGHT);
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    @Override
    public boolean onBackPress()
    {
        FragmentManager fm = getChildFragmentManager();
        Fragment detailsFragment = fm.findFragmentByTag(ProductDetailsFragment.class.getName());

        // Records the end time on every back press while timing is on, keyed by the OL card id.
        if (mIsTimingEnabled)
            TimingsController.setEndDateTimeForActivity(String.valueOf(mOLCardId), TimingsActivities.DISTRIBUTION.getActivityCode());


        // Back from details: the list is refreshed, its last search is reapplied, the details
        // fragment is removed and the list holder is shown again. The method returns false without
        // reaching super.onBackPress.
        if (detailsFragment != null && detailsFragment.isVisible())
        {
            unlockFiltering();
            mDetailFragmentView.setVisibility(View.GONE);

            if (listFragment != null)
            {
                listFragment.updateList();
                listFragment.setLastSearchAfterBackFromDetailFragment();
            }

            fm.beginTransaction().remove(detailsFragment).commitAllowingStateLoss();

            getChildFragmentManager().executePendingTransactions();

            mListFragmentView.setVisibility(View.VISIBLE);

            mDetailsMode = false;
            Logger.log(Event.DistributionDetails, Activity.Back);
            return false;
        }

        // This local variable shadows the listFragment field.
        Fragment listFragment = fm.findFragmentByTag(DistributionListFragment.class.getName());

        if (listFragment != null && listFragment.isVisible())
        {
            // The list fragment handles back first. When it returns false, back handling stops
            // here.
            boolean superOnBackPress = ((DistributionListFragment) listFragment).onBackPress();

            if (!superOnBackPress)
                return false;
        }

        // The distribution back event is logged only when isCheckRuleFinish is true.
        if (isCheckRuleFinish())
            Logger.log(Event.Distribution, Activity.Back);

        return super.onBackPress();
    }

    @Override
    public void onCheckRuleSelected(int documentStatus, DbActivityCheckRule.CheckRuleModel model)
    {
        // Forwarded only while the list fragment is visible.
        if (listFragment != null && listFragment.isVisible())
            listFragment.onCheckRuleSelected(documentStatus, model);
    }

    @Override
    public void onCreateView(LayoutInflater layoutInflater, FrameLayout frameLayout, Bundle savedInstanceState)
    {
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        View rootView = layoutInflater.inflate(R.layout.distribution_container_frg, null);
        frameLayout.addView(rootView);

        // Restored before showListFragment runs, so the check below can reopen the details for the
        // same product.
        if (savedInstanceState != null)
        {
            mProductId = savedInstanceState.getInt(BUNDLE_SELECTED_PRODUCT_ID, UNKNOWN_ID);
            mDetailsMode = savedInstanceState.getBoolean(BUNDLE_DETAILS_MODE, false);
        }

        mListFragmentView = rootView.findViewById(R.id.distribution_list_holder);
        mDetailFragmentView = rootView.findViewById(R.id.distribution_item_details_holder);

        showListFragment();

        if (mDetailsMode)
            showDetailFragment();

        // The product id is passed as text, so "-1" when nothing is selected.
        setActivityVisitedWithItemId(String.valueOf(mProductId));
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_outlet_menu_distribution;
    }

    @Override
    protected int getFormId()
    {
        return UNKNOWN_ID;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The drawer is unlocked on every resume.
        unlockFiltering();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView under the same keys.
        outState.putInt(BUNDLE_SELECTED_PRODUCT_ID, mProductId);
        outState.putBoolean(BUNDLE_DETAILS_MODE, mDetailsMode);
    }

    @Override
    public void onProductSelect(int productId)
    {
        // The id is stored first because showDetailFragment reads mProductId.
        mProductId = productId;
        showDetailFragment();
    }
}
