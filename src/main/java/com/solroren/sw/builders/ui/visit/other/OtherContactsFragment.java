/*
 * Shows two pages for the current organization in a `LockableViewPager`: a task list and a
 * questionnaire page, the latter dropped when the organization has no questionnaire entries. The
 * adapter creates page fragments by reflection from `FRAGMENT_TYPES` and caches them by position.
 * Each time scrolling settles on a page, that page receives the action bar and its `onPageShow` is
 * called. Back and save presses are passed to the first page.
 */
package com.solroren.sw.builders.ui.visit.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.solroren.sw.builders.ui.questionnaire.QuestionnaireFragment;
import com.solroren.sw.builders.ui.task.TasksListFragment;
import com.solroren.sw.core.widget.LockableViewPager;

import java.util.ArrayList;

public class OtherContactsFragment extends XFragmentWIP {
    /**
     * Titles and types are parallel arrays indexed by page position; the questionnaire page must
     * stay last so that lowering the count removes it.
     */
    private static final int FRAGMENT_TITLES[] = {
            R.string.bld_agreements,
            R.string.bld_questionnaires};
    private static final Class FRAGMENT_TYPES[] = {
            TasksListFragment.class,
            QuestionnaireFragment.class};

    private LockableViewPager mPager;
    private VisitPagerAdapter mPagerAdapter;
    private ArrayList<String> mSelectedOthers = new ArrayList<>();
    /**
     * Starts at two pages; `onCreateView` may lower it to one.
     */
    private int mPageCount = FRAGMENT_TYPES.length;

    private int mCurrentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the current organization is the only selected one
        mSelectedOthers.add("'" + getOrganizationID() + "'");
        // Uses the child fragment manager, so the page fragments belong to this fragment.
        mPagerAdapter = new VisitPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * hide Questionnaires tab if other doesn't have any questions.
         */
        if (DbQList.getQPList("'" + getOrganizationID() + "'").size() == 0) {
            // With no entries for the quoted organization id (quoted the same way as
            // `mSelectedOthers`), the count drops from 2 to 1 and only the tasks page remains.
            mPageCount = FRAGMENT_TYPES.length - 1;
        }

        LinearLayout rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // The pager is built in code. A height of 0 with weight 1 lets it take all the vertical
        // space of the root layout.
        mPager = new LockableViewPager(getActivity(), true);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(mPageChangeListener);
        LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0);
        pageParams.weight = 1;
        rootLayout.addView(mPager, pageParams);
        return rootLayout;
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {});
        swActionBar.setCapture(DbOrganization.getOrganizationModel(getOrganizationID()).mName);
    }

    @Override
    public boolean onBackPressed() {
        // Back is always routed to page 0, the tasks list, whichever page is showing; `getItem`
        // creates that page if it is not cached yet.
        return ((XFragment) mPagerAdapter.getItem(0)).onBackPressed();
    }

    @Override
    public boolean onSaveClick() {
        return ((XFragment) mPagerAdapter.getItem(0)).onSaveClick();
    }

    private ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Acts only when the offset is exactly zero, that is, when scrolling has come to rest
            // on a page. The page is then set as current and given the action bar, and its
            // `onPageShow` is called.
            if (positionOffset == 0.0f && positionOffsetPixels == 0) {
                if (mCurrentPage != position) {
                    mCurrentPage = position;
                }
                mPager.setCurrentItem(mCurrentPage);
                final Fragment fragment = mPagerAdapter.getItem(mCurrentPage);
                ((XFragment) fragment).setActionBar(swActionBar);
                ((IVisitPagerPage) fragment).onPageShow();
            }
        }
    };

    private class VisitPagerAdapter extends FragmentPagerAdapter {
        private SparseArray<XFragment> mFragments = new SparseArray<XFragment>();

        public VisitPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return getFragmentByPosition(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Caches the fragment the `FragmentManager` actually attaches, which may be a restored
            // instance rather than the one `getItem` built, so later lookups by position return
            // the live page.
            XFragment f = (XFragment) super.instantiateItem(container, position);
            mFragments.put(position, f);
            return f;
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(FRAGMENT_TITLES[position]);
        }

        private XFragment getFragmentByPosition(final int pos) {
            XFragment f = mFragments.get(pos);
            if (f == null) {
                try {
                    // `newInstance` needs a public no-argument constructor. If creation fails, the
                    // exception is printed and null is returned.
                    f = (XFragment) FRAGMENT_TYPES[pos].newInstance();
                    mFragments.put(pos, f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return f;
        }
    }

    /**
     * Returns the field itself, a one-element list holding the quoted organization id, so callers
     * that change the list change this fragment's state.
     */
    public ArrayList<String> getSelectedOthers() {
        return mSelectedOthers;
    }
}
