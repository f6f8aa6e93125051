package com.solroren.sw.supervisor.calendar.event.execute;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * The pages of an event execution, as {@link EventPagerNavigator} lists them. Each page's fragment
 * is kept in the fragment manager under its page tag ({@link EventPagerNavigator#getPageTag}),
 * where the host looks it up, and is detached while off screen. The host is told once when the
 * first page's fragment exists, so it can set up the filter drawer for it.
 */
public class EventPagerAdapter extends PagerAdapter {

    public interface IOnFirstPageCreated {
        void onFirstPageCreated(ToolbarFragment fragment);
    }

    private final FragmentManager mFragmentManager;
    private final EventPagerNavigator mNavigator;
    private final IOnFirstPageCreated mOnFirstPageCreated;
    private boolean mFirstPageReported;
    private FragmentTransaction mTransaction;
    private Fragment mPrimaryItem;

    public EventPagerAdapter(FragmentManager fm, EventPagerNavigator navigator, IOnFirstPageCreated onFirstPageCreated) {
        mFragmentManager = fm;
        mNavigator = navigator;
        mOnFirstPageCreated = onFirstPageCreated;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (mTransaction == null) mTransaction = mFragmentManager.beginTransaction();
        String tag = mNavigator.getPageTag(position);
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mTransaction.attach(fragment);
        } else {
            fragment = mNavigator.createPageFragment(position);
            // the pages keep their search string in their arguments while hidden, as the visits pager's pages do
            fragment.setArguments(new Bundle());
            mTransaction.add(container.getId(), fragment, tag);
        }
        if (fragment != mPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        if (position == 0 && !mFirstPageReported && fragment instanceof ToolbarFragment && mOnFirstPageCreated != null) {
            mFirstPageReported = true;
            mOnFirstPageCreated.onFirstPageCreated((ToolbarFragment) fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mTransaction == null) mTransaction = mFragmentManager.beginTransaction();
        mTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mPrimaryItem) {
            if (mPrimaryItem != null) {
                mPrimaryItem.setMenuVisibility(false);
                mPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitNowAllowingStateLoss();
            mTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getCount() {
        return mNavigator.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mNavigator.getPageTitle(position);
    }
}
