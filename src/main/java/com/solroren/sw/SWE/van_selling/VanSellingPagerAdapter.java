/*
 * Pager adapter for three van selling tabs: requests, documents and remainders. FRAGMENT_TYPES and
 * TAB_TITLES are parallel arrays indexed by position, and the item count comes from the class
 * array. createFragment creates each fragment by reflection once and caches it in a SparseArray,
 * so later calls for the same position return the same instance.
 */
package com.solroren.sw.SWE.van_selling;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;

public class VanSellingPagerAdapter extends FragmentStateAdapter {

    private final SparseArray<VanSellingFragment> mFragments = new SparseArray<>();

    private final Class[] FRAGMENT_TYPES = new Class[]{
            VanRequestsFragment.class,
            VanDocumentsFragment.class,
            VanRemainderFragment.class
    };

    /**
     * Titles are read from resources when the adapter is constructed, in the same order as
     * FRAGMENT_TYPES.
     */
    private final String[] TAB_TITLES = new String[]{
            CoreApplication.getContext().getResources().getString(R.string.label_van_selling_requests),
            CoreApplication.getContext().getResources().getString(R.string.label_van_selling_documents),
            CoreApplication.getContext().getResources().getString(R.string.label_van_selling_stocks)
    };

    public VanSellingPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemCount() {
        return FRAGMENT_TYPES.length;
    }

    public CharSequence getPageTitle(int position) {
        return TAB_TITLES[position];
    }

    @Override
    public Fragment createFragment(int position) {
        VanSellingFragment fragment = mFragments.get(position);
        if (fragment == null) {
            try {
                // newInstance needs an accessible no-argument constructor; if it fails, a requests
                // fragment is used for that position instead.
                fragment = (VanSellingFragment) FRAGMENT_TYPES[position].newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
                fragment = new VanRequestsFragment();
            }
            // Every pager fragment gets an empty arguments bundle and is marked as hosted in a
            // pager before it is cached.
            fragment.setArguments(new Bundle());
            fragment.setIsInPager(true);
            mFragments.put(position, fragment);
        }

        return fragment;
    }
}
