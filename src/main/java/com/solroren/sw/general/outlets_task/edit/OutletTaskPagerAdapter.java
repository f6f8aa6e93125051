/*
 * Builds the page list once in the constructor as three parallel lists of fragment class, tag and
 * title, indexed by page position, and serves a ViewPager from them. New pages are created by
 * reflection from the stored class and added under their tag, while pages the fragment manager
 * already holds are attached again. Pages leaving the screen are detached, and all these changes
 * are gathered in one transaction that finishUpdate commits. setPrimaryItem keeps only the current
 * page menu-visible and user-visible.
 */
package com.solroren.sw.general.outlets_task.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.outlets_task.edit.requisite.RequisiteFragment;
import com.solroren.sw.general.outlets_task.edit.subjects.OutletsFragment;
import com.solroren.sw.general.outlets_task.edit.subjects.SubjectsTypesFragment;
import com.solroren.sw.general.outlets_task.edit.user_types.UserTypesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the task edit screen, kept under fixed tags (PAGE_TAG_*) so that OutletTaskFragment finds
 * them by tag when saving. Requisites are page 0; page 1 is either the outlets (outlets tab) or the
 * subject types, which are followed by the user types (journal mode).
 */
public class OutletTaskPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final FragmentManager mFragmentManager;
    /**
     * mTypes, mTags and mTitles are written only through addPage, so index i in each describes the
     * same page.
     */
    private final List<Class<? extends Fragment>> mTypes = new ArrayList<>();
    private final List<String> mTags = new ArrayList<>();
    private final List<Integer> mTitles = new ArrayList<>();
    private final boolean mShowSubjects;
    private final boolean mShowOutletsTab;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    /**
     * @param editOnlyEndDate only the end date may change; the pages stay the same (the subjects are
     *                        then not validated by the caller).
     */
    public OutletTaskPagerAdapter(Context context, FragmentManager fm, boolean showAsJournal, boolean editOnlyEndDate, boolean showOutletsTab) {
        mContext = context;
        mFragmentManager = fm;
        // The outlets tab wins over journal mode. With showOutletsTab true there are two pages
        // (requisites, outlets) whatever showAsJournal is; journal alone gives three pages;
        // neither gives only requisites.
        mShowSubjects = showAsJournal && !showOutletsTab;
        mShowOutletsTab = showOutletsTab;
        addPage(RequisiteFragment.class, "PAGE_TAG_REQUISITE", R.string.label_outlet_task_requisite);
        if (mShowOutletsTab) {
            addPage(OutletsFragment.class, "PAGE_TAG_OUTLETS", R.string.label_outlet_task_outlets);
        } else if (mShowSubjects) {
            addPage(SubjectsTypesFragment.class, "PAGE_TAG_SUBJECTS", R.string.label_outlet_task_subjects);
            addPage(UserTypesFragment.class, "PAGE_TAG_USER_TYPES", R.string.label_outlet_task_users);
        }
    }

    private void addPage(Class<? extends Fragment> type, String tag, int title) {
        mTypes.add(type);
        mTags.add(tag);
        mTitles.add(title);
    }

    public boolean showSubjects() {
        return mShowSubjects;
    }

    public boolean showOutletsTab() {
        return mShowOutletsTab;
    }

    /**
     * Position must be below getCount(), otherwise the list throws IndexOutOfBoundsException.
     */
    public String getPageTag(int position) {
        return mTags.get(position);
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mTitles.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();
        String tag = mTags.get(position);
        // A fragment the manager still holds under this tag (recreation) is attached again.
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                // Needs a public no-argument constructor in each page class. Any reflection
                // failure becomes an IllegalStateException.
                fragment = mTypes.get(position).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            mCurTransaction.add(container.getId(), fragment, tag);
        } else {
            mCurTransaction.attach(fragment);
        }
        // New and re-attached pages start hidden until setPrimaryItem picks them.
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
        // Detach keeps the fragment and its state in the manager under its tag, so it is found
        // again rather than recreated.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the page changes: the previous page loses menu and visibility hint, and
        // the new one gains them. A null object just clears the previous one.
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
        // State loss is allowed, so paging after the state is saved does not throw.
        if (mCurTransaction != null) {
            // Executed at once, so findFragmentByTag sees the pages immediately.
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
