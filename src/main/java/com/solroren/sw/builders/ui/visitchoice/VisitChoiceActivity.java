/*
 * Hosts three list pages (projects, organizations and other) in a pager beneath the action bar.
 * Page fragments are created by reflection from FRAGMENT_TYPES and cached in mFragments.
 * instantiateItem overwrites each cache entry with the fragment the pager actually shows, so
 * getItem and the page listener use that same instance. When the pager settles on a page, that
 * page's fragment receives the activity's action bar and the soft keyboard is hidden. mFragments
 * and mPager must both exist before VisitPagerAdapter is constructed.
 */
package com.solroren.sw.builders.ui.visitchoice;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.builders.base.XFragment;
import com.solroren.sw.core.widget.LockableViewPager;

public class VisitChoiceActivity extends BaseActionBarFrAct
{
    private LockableViewPager mPager;
    private InputMethodManager mInputMethodManager;

    /**
     * Indexed in parallel with FRAGMENT_TYPES: getCount uses the length of the types array and
     * getPageTitle indexes this array, so both arrays need the same length and order.
     */
    private static final int[] FRAGMENT_TITLES = new int[] {
        R.string.bld_projects_pager, R.string.bld_organizations_pager, R.string.bld_other_pager
    };

    @SuppressWarnings("rawtypes")
    private static final Class[] FRAGMENT_TYPES = new Class[] {
        ProjectListFragment.class, OrganizationListFragment.class, OtherListFragment.class
    };

    /**
     * Fragments by page position, as the pager shows them (restored ones after recreation), created
     * on first request and never removed.
     */
    private SparseArray<XFragment> mFragments;
    /**
     * The page the pager last settled on, updated in onPageScrolled.
     */
    private int mCurrentPage = 0;
    private VisitPagerAdapter mPagerAdapter;

    @Override
    protected void onCreateAct(Bundle savedInstanceState)
    {
        mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.bld_common_actionbar_frg_layout);

        // Must run before the adapter is built, because the adapter's constructor already writes
        // into mFragments.
        initializeFragments();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        // viewPager
        mPager = new LockableViewPager(this, true);
        // The pager's fragments are added to it and found again after recreation by its id.
        mPager.setId(R.id.view_pager);
        // mPager is assigned before this line because the adapter's constructor passes it to
        // instantiateItem.
        mPagerAdapter = new VisitPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(mPageChangeListener);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // A zero height with weight 1 lets the pager take all the space left in root.
        params.weight = 1;
        root.addView(mPager, params);

        ((FrameLayout) findViewById(R.id.bld_fragment_place)).addView(root);
    }

    private void initializeFragments()
    {
        mFragments = new SparseArray<XFragment>();
    }

    private class VisitPagerAdapter extends FragmentPagerAdapter
    {
        public VisitPagerAdapter(FragmentManager fm)
        {
            super(fm);
            // Instantiates the last page at once, which records its fragment in mFragments before
            // the pager requests any page.
            instantiateItem(mPager, 2);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // pages are kept attached
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // After recreation the pager shows the restored fragment, so getItem must return it too.
            XFragment fragment = (XFragment) super.instantiateItem(container, position);
            // Overwrites any instance that getFragmentByPosition created, so later getItem calls
            // return the fragment the pager shows.
            mFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int index)
        {
            // Returns the cached fragment for the position, creating one by reflection on first
            // use.
            return getFragmentByPosition(index);
        }

        @Override
        public int getCount()
        {
            return FRAGMENT_TYPES.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return getString(FRAGMENT_TITLES[position]);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }

    private XFragment getFragmentByPosition(int position)
    {
        XFragment result = mFragments.get(position);
        if (result == null)
        {
            try
            {
                // Requires each page class to have an accessible no-argument constructor; if
                // creation fails, the stack trace is printed and null is returned.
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

    private ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // A zero offset means the pager has come to rest on position; only then are the action
            // bar handed over and the keyboard hidden.
            if (positionOffset == 0 && positionOffsetPixels == 0)
            {
                if (mCurrentPage != position)
                {
                    mCurrentPage = position;
                }
                mPager.setCurrentItem(mCurrentPage);
                // getItem returns the instance recorded by instantiateItem, so the action bar goes
                // to the fragment that is on screen.
                XFragment fragment = (XFragment) mPagerAdapter.getItem(mCurrentPage);
                fragment.setActionBar(getSWActionBar());
                if (mInputMethodManager.isAcceptingText())
                    mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    };
}
