/*
 * Supplies the three pages of the supervisor visit screen to a pager, building each page's
 * fragment on demand and taking its title from string resources. Page order comes from mFragments,
 * and mTitles must list the titles in that same order. Fragments the pager creates are recorded by
 * position in a sparse array and removed when the pager destroys them.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.supervisor.visit.BaseSupervisorVisit;
import com.solroren.sw.supervisor.visit.SupervisorAnotherEventsFragment;
import com.solroren.sw.supervisor.visit.SupervisorMerchAuditFragment;
import com.solroren.sw.supervisor.visit.SupervisorTerritoryAuditFragment;

public class VisitFragmentsAdapter extends FragmentStatePagerAdapter
{
    /**
     * Kind codes that getItem maps to fragment types; they are not page positions.
     */
    private final int FRAGMENT_AUDIT_TERRITORY = 0;
    private final int FRAGMENT_AUDIT_MERCH = 1;
    private final int FRAGMENT_VISIT_WITHOUT_TT = 2;

    /**
     * Fragments the pager currently holds, keyed by page position.
     */
    private SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();
    private int[] mFragments;
    private String[] mTitles;

    public VisitFragmentsAdapter(FragmentManager fm)
    {
        super(fm);
        mTitles = new String[]{SalesWorksApplication.getContext().getString(R.string.svm_title_merch_audit_visit),
            SalesWorksApplication.getContext().getString(R.string.svm_title_territory_audit_visit),
            SalesWorksApplication.getContext().getString(R.string.svm_title_visit_another)};
        
        // Page order: position 0 is merch audit, 1 is territory audit and 2 is other events,
        // matching the order of the titles above.
        mFragments   =  new int[] { 
                FRAGMENT_AUDIT_MERCH, 
                FRAGMENT_AUDIT_TERRITORY, 
                FRAGMENT_VISIT_WITHOUT_TT
        };
    }

    @Override
    public Fragment getItem(int pos)
    {
        BaseSupervisorVisit fragment = null;
        // The position is first translated through mFragments. For example, pos 0 reads code 1
        // (FRAGMENT_AUDIT_MERCH) and returns the merch audit fragment. Because the array holds
        // only the three handled codes, the null result is not reached for positions 0 to 2.
        switch (mFragments[pos])
        {
            case FRAGMENT_AUDIT_TERRITORY:
                fragment = SupervisorTerritoryAuditFragment.getInstance();
                break;
            case FRAGMENT_AUDIT_MERCH:
                fragment = SupervisorMerchAuditFragment.getInstance();
                break;

            case FRAGMENT_VISIT_WITHOUT_TT:
                fragment = SupervisorAnotherEventsFragment.getInstance();
                break;
        }

        if (fragment != null)
        {
            // Each fragment returned gets a fresh, empty Bundle as its arguments.
            fragment.setArguments(new Bundle());
        }

        return fragment;
    }

    @Override
    public int getCount()
    {
        return mFragments.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // super can hand back a fragment that already exists or was restored instead of calling
        // getItem, so recording it here keeps the map correct in both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The entry is removed before calling super, so the map never holds a fragment the pager
        // has released.
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // The position must be 0 to 2, and the titles follow the page order in mFragments.
        return mTitles[position];
    }
}
