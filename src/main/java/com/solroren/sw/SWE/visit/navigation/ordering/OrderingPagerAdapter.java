/*
 * Supplies ViewPager pages for the ordering screens as fragments found or created by each page's
 * tag. instantiateItem and destroyItem queue add, attach and remove steps on one shared
 * transaction that finishUpdate commits. The order number set through setOrderNO goes into the
 * arguments of new fragments and is pushed through setOrderNo to reused ones. Other helpers answer
 * navigation questions from the page list set by init.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.order.OrderFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.OrderTotalFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.PreOrderTotalFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductFilterFragment;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;

public class OrderingPagerAdapter extends PagerAdapter {

    /**
     * One page: its title resource, the fragment class to create, the fragment tag, and whether a
     * detail container is shown.
     */
    public static class Page {
        public int                       title;
        public Class<? extends Ordering> type;
        public String                    tag;
        public boolean                   showDetailContainer;

        public Page(int titleRes, Class<? extends Ordering> cls, String tag, boolean detail) {
            title = titleRes;
            type = cls;
            this.tag = tag;
            showDetailContainer = detail;
        }
    }

    private ArrayList<Page> mPages = new ArrayList<>();
    /**
     * Applied to page fragments only when they are next instantiated; fragments already showing
     * are not updated by setOrderNO.
     */
    private long mOrderNO = -2L;
    private FragmentTransaction mCurTransaction = null;
    private final FragmentManager mFragmentManager;

    public OrderingPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public void init(ArrayList<Page> pages) {
        mPages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One transaction collects all changes until finishUpdate commits it, so several pages
        // change in a single commit.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String tag = mPages.get(position).tag;
        // A fragment already registered under the page tag is reused and switched to the current
        // order instead of being created again.
        Ordering fragment = (Ordering) mFragmentManager.findFragmentByTag(tag);

        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putLong("BUNDLE_ORDER_NO", mOrderNO);
            fragment = createPageFragment(position, bundle);
            mCurTransaction.add(container.getId(), fragment, tag);
        } else {
            fragment.setOrderNo(mOrderNO);
            mCurTransaction.attach(fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {

            mCurTransaction = mFragmentManager.beginTransaction();
        }



        // Removing rather than detaching means a page scrolled away and back is rebuilt through
        // createPageFragment.
        mCurTransaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commit();
            mCurTransaction = null;
        }
    }

    public boolean hasPrevious(int position) {
        // True for every valid position except the first.
        return position > 0 && position < getCount();
    }

    public boolean hasNext(int position) {
        // True for every valid position except the last.
        return position >= 0 && position < getCount() - 1;
    }

    public boolean isCurrentPageProduct(int position) {
        return mPages.get(position).tag.equals(ProductFilterFragment.class.getName());
    }

    /**
     * True only for the product filter, order, order total and pre-order total pages, matched by
     * tag against their class names.
     */
    public boolean canChangeDocument(int position) {
        String tag = mPages.get(position).tag;
        return    tag.equals(ProductFilterFragment.class.getName())
                || tag.equals(OrderFragment.class.getName())
                || tag.equals(OrderTotalFragment.class.getName())
                || tag.equals(PreOrderTotalFragment.class.getName());
    }

    public void setOrderNO(long mOrderNO) {
        this.mOrderNO = mOrderNO;
    }

    private Ordering createPageFragment(int position, Bundle bundle) {
        Ordering fragment = null;
        try {
            // Creates the fragment through the page's class no-arg constructor; an exception is
            // printed and null is returned.
            fragment = mPages.get(position).type.newInstance();
            fragment.setArguments(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public Ordering getFragment(int index) {
        final String tag = mPages.get(index).tag;
        return (Ordering) mFragmentManager.findFragmentByTag(tag);
    }


    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < getCount(); i++) {
            if (getPage(i).type.equals(object)){
                return i;
            }
        }
        return super.getItemPosition(object);
    }

    public Page getPage(int position) {

        // A position past the end is logged and answered with a new order-title Page tagged "fake"
        // instead of throwing.
        if (mPages.size() > position) {
            return mPages.get(position);
        } else {
            Log.d("OrderingPagerAdapter", "getPage: mPages.size() = " + mPages.size() + ", position = " + position);
            return new Page(R.string.label_order_title, OrderFragment.class, "fake", true);
        }
    }


}
