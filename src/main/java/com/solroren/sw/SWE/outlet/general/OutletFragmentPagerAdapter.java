/*
 * Feeds the outlet screen's ViewPager five pages in fixed order: Information, Documents, Debts,
 * Invoices, Payments. Each page is a PageModel pairing a localized title with a Fragment class.
 * getCount and getPageTitle read that list. getItem creates a fragment by reflection only when the
 * FragmentManager has none stored for that position. instantiateItem and destroyItem keep a
 * position-to-fragment map of the pages currently attached.
 */
package com.solroren.sw.SWE.outlet.general;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class OutletFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Filled in instantiateItem and cleared in destroyItem, so it holds only fragments live
     * between those calls.
     */
    private SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

    private ArrayList<PageModel> mAllPages = new ArrayList<>();

    /**
     * List order fixes tab order and positions; for example, position 2 is the Debts page.
     */
    public OutletFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mAllPages.add(new PageModel(context.getString(R.string.label_main_menu_information), OutletInformationFragment.class));
        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_documents), DocumentsFragment.class));
        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_debts), DebtsFragment.class));
        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_invoices), InvoicesFragment.class));
        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_payments), PaymentsFragment.class));
    }

    @Override
    public int getCount() {
        return mAllPages.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            // newInstance uses the class's no-argument constructor; if any exception is thrown,
            // fragment stays null and null is returned.
            fragment = mAllPages.get(position).mFragmentClass.newInstance();
        } catch (Exception e) {
            //do nothing
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment already held by the FragmentManager if one exists,
        // otherwise it calls getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mAllPages.get(position).mTitle;
    }
}
