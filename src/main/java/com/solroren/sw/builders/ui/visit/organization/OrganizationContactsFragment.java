/*
 * Shows an organization's contact work as swipeable pages for meetings, tasks and questionnaires,
 * built from the parallel FRAGMENT_TYPES and FRAGMENT_TITLES arrays. onCreate makes the pager
 * adapter, and onCreateView sets the page count and builds the pager. The adapter creates each
 * page by reflection and caches it by position. When the pager settles on a new page, the listener
 * hands that page the shared action bar and calls its onPageShow. Back and save are forwarded to
 * the page at index 1 whatever page is showing.
 */
package com.solroren.sw.builders.ui.visit.organization;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.db.units.Questionnaire.DbQList;
import com.solroren.sw.builders.base.IVisitPagerPage;
import com.solroren.sw.builders.base.XFragment;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.organization.DbOrganization;
import com.solroren.sw.builders.ui.organization.MeetingFragment;
import com.solroren.sw.builders.ui.questionnaire.QuestionnaireFragment;
import com.solroren.sw.builders.ui.task.TasksListFragment;
import com.solroren.sw.core.widget.LockableViewPager;

import java.util.ArrayList;

public class OrganizationContactsFragment extends XFragmentWIP
{

    /**
     * Parallel to FRAGMENT_TYPES: index i titles the page built from FRAGMENT_TYPES[i], and
     * getPageTitle reads it by pager position.
     */
    private static final int[] FRAGMENT_TITLES = {R.string.bld_options,
        R.string.bld_agreements,
        R.string.bld_questionnaires,
    };

    private static final Class[] FRAGMENT_TYPES = {MeetingFragment.class,
        TasksListFragment.class,
        QuestionnaireFragment.class,

    };

    private LockableViewPager mPager;
    private VisitPagerAdapter mPagerAdapter;
    private ArrayList<String> mSelectedProjects = new ArrayList<String>();

    /**
     * Page count reported by the adapter; it starts at all three pages and is only lowered, in
     * onCreateView.
     */
    private int mPageCount = FRAGMENT_TYPES.length;

    /**
     * Last page the listener announced; it starts at 0, so the first page gets no onPageShow from
     * the listener until the user leaves it and comes back.
     */
    private int mCurrentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the adapter and its page cache are kept
        // when the view is rebuilt; getChildFragmentManager nests the pages inside this fragment.
        mPagerAdapter = new VisitPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // If the organization, with its ID wrapped in single quotes, has no questionnaire list,
        // the count drops to 2 and the last page, QuestionnaireFragment, is never offered. This
        // runs before setAdapter below.
        if (DbQList.getQPList("\'" + getOrganizationID() + "\'").size() == 0) {
            mPageCount = FRAGMENT_TYPES.length - 1;
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        // fragment container
        mPager = new LockableViewPager(getActivity(), true);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(mPageChangeListener);
        // Height 0 with weight 1 makes the pager fill the vertical space left in root.
        LinearLayout.LayoutParams fLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        fLP.weight = 1;
        root.addView(mPager, fLP);

        return root;
    }

    @Override
    protected void initActionBar()
    {
        swActionBar.initActionBar(new AbsActionBarAdapter(true)
        {
        });
        // With no organization ID the name lookup is skipped and the caption ends in " - ".
        String s = TextUtils.isEmpty(getOrganizationID()) ? "" : DbOrganization.getOrganizationModel(getOrganizationID()).mName;
        swActionBar.setCapture(getString(R.string.bld_organization_contact) + " - " + s);
    }

    /**
     * ***********************************************************************
     * Activity events handlers
     * ***********************************************************************
     */
    @Override
    public boolean onBackPressed()
    {
        // Always delegated to position 1, the TasksListFragment, which getItem creates and caches
        // if it was not built yet.
        return ((XFragment) mPagerAdapter.getItem(1)).onBackPressed();
    }

    @Override
    public boolean onSaveClick()
    {
        return ((XFragment) mPagerAdapter.getItem(1)).onSaveClick();
    }

    public ArrayList<String> getSelectedProjects()
    {
        return mSelectedProjects;
    }

    public void setSelectedProjects(ArrayList<String> selectedProjects)
    {
        mSelectedProjects = selectedProjects;
    }

    /**
     * *********************************************************************
     * Fragment pager adapter
     * **********************************************************************
     */
    private class VisitPagerAdapter extends FragmentPagerAdapter
    {

        private SparseArray<XFragment> mFragments = new SparseArray<XFragment>();

        public VisitPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return getFragmentByPosition(position);
        }

        /**
         * Keeps the cache in step with the pages the FragmentManager actually holds, including
         * pages it restored itself after the activity was recreated.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object item = super.instantiateItem(container, position);
            // The cast means every FRAGMENT_TYPES entry must extend XFragment.
            mFragments.put(position, (XFragment) item);
            return item;
        }

        /**
         * Left empty so pages are never detached when scrolled off; each cached page stays
         * attached and the cache needs no pruning.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
        }

        @Override
        public int getCount()
        {
            return mPageCount;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return getString(FRAGMENT_TITLES[position]);
        }

        private XFragment getFragmentByPosition(int position)
        {
            XFragment result = mFragments.get(position);
            if (result == null)
            {
                try
                {
                    // Reflection needs a public no-argument constructor; on failure the trace is
                    // printed, nothing is cached and null is returned, so the next call tries
                    // again.
                    result = (XFragment) FRAGMENT_TYPES[position].newInstance();
                    mFragments.put(position, result);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * *********************************************************************
     * View pager events handlers.
     * Must notify fragments on page changed event.
     * **********************************************************************
     */
    private ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // Both offsets at zero mean the pager is at rest exactly on position, not mid-swipe.
            if (positionOffset == 0f && positionOffsetPixels == 0)
            {
                // A settled page that was already announced is not notified again.
                if (mCurrentPage != position)
                {
                    mCurrentPage = position;
                    // The page gets the host's action bar before onPageShow runs; every page type
                    // must also implement IVisitPagerPage or the cast below fails.
                    Fragment fragment = mPagerAdapter.getItem(mCurrentPage);
                    ((XFragment) fragment).setActionBar(swActionBar);

                    ((IVisitPagerPage) fragment).onPageShow();
                }
            }
        }
    };
}
