/*
 * Serves the outlet pager's pages from the creator, which decides both their count and their
 * fragments, and remembers the page the pager last made primary.
 */
package com.solroren.sw.SWE.pure.outlet.pager.view.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.component_creators.OutletPageFragmentCreator;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;

/**
 * Pages of the outlet pager, made by the creator; remembers the page shown.
 */
public class OutletPagerAdapter extends FragmentPagerAdapter {
    private final OutletPageFragmentCreator mCreator;
    private OutletPageFragment mPrimaryItem;

    public OutletPagerAdapter(FragmentManager fm, OutletPageFragmentCreator creator) {
        super(fm);
        mCreator = creator;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when the FragmentManager holds no fragment for
        // that position yet.
        return mCreator.getOutletPageFragment(position);
    }

    @Override
    public int getCount() {
        return mCreator.getPageCount();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast requires every page from the creator to be an OutletPageFragment.
        mPrimaryItem = (OutletPageFragment) object;
    }

    /**
     * Null until the pager has made a page primary.
     */
    public OutletPageFragment getPrimaryItem() {
        return mPrimaryItem;
    }
}
