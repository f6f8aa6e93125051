/*
 * Feeds a ViewPager with fragments that are looked up or created by fixed tag: one page without
 * supervisor rights, three with them. instantiateItem and destroyItem only collect adds, attaches
 * and detaches into one pending transaction, which finishUpdate commits and runs at once. Pages
 * leaving the screen are detached, not removed, so the manager keeps them under their tags and the
 * next instantiateItem attaches the same instance again. setPrimaryItem marks only the shown page
 * as menu-visible and user-visible.
 */
package com.solroren.sw.general.outlets_task;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.outlets_task.requisite.RequisiteFragment;
import com.solroren.sw.general.outlets_task.subjects.SubjectsTypesFragment;
import com.solroren.sw.general.outlets_task.user_types.UserTypesFragment;

/**
 * Pages of the older task edit screen: requisites, and for a supervisor the subject types and the
 * user types, kept under the tags (PAGE_TAG_*) OutletTaskFragment looks them up by.
 */
public class OutletTaskPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final boolean mShowSubjects;
    private final String[] mTags;
    private final int[] mTitles;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public OutletTaskPagerAdapter(Context context, FragmentManager fm, boolean showSubjects) {
        mContext = context;
        mFragmentManager = fm;
        mShowSubjects = showSubjects;
        mTags = showSubjects ? new String[]{"PAGE_TAG_REQUISITE", "PAGE_TAG_SUBJECTS", "PAGE_TAG_USER_TYPES"} : new String[]{"PAGE_TAG_REQUISITE"};
        // Always three titles; with a single page only the first is used.
        mTitles = new int[]{R.string.label_outlet_task_requisite, R.string.label_outlet_task_subjects, R.string.label_outlet_task_users};
    }

    public boolean showSubjects() {
        return mShowSubjects;
    }

    @Override
    public int getCount() {
        return mTags.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mTitles[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(mTags[position]);
        if (fragment == null) {
            // Position picks the class: 0 is requisites, 1 is subject types, and any other is user
            // types. Positions 1 and 2 exist only when showSubjects was true.
            fragment = position == 0 ? new RequisiteFragment() : position == 1 ? new SubjectsTypesFragment() : new UserTypesFragment();
            mCurTransaction.add(container.getId(), fragment, mTags[position]);
        } else {
            mCurTransaction.attach(fragment);
        }
        // Pages other than the current one start hidden from the menu and the visibility hint
        // until setPrimaryItem selects them.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Runs only on a change of page: the old page loses menu and visibility hint, and the new
        // one gains them.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // State loss is allowed, so paging after the state is saved does not throw.
            // executePendingTransactions then applies the changes at once, so a following
            // findFragmentByTag sees them.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to a fragment when it is that fragment's root view.
        return ((Fragment) object).getView() == view;
    }
}
