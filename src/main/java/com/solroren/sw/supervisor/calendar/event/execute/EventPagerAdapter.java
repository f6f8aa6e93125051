package com.solroren.sw.supervisor.calendar.event.execute;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * The pages of an event execution, as {@link EventPagerNavigator} lists them. The host is told
 * once when the first page's fragment exists, so it can set up the filter drawer for it.
 */
public class EventPagerAdapter extends FragmentStatePagerAdapter {

    public interface IOnFirstPageCreated {
        void onFirstPageCreated(ToolbarFragment fragment);
    }

    private final EventPagerNavigator mNavigator;
    private final IOnFirstPageCreated mOnFirstPageCreated;
    private boolean mFirstPageReported;

    public EventPagerAdapter(FragmentManager fm, EventPagerNavigator navigator, IOnFirstPageCreated onFirstPageCreated) {
        super(fm);
        mNavigator = navigator;
        mOnFirstPageCreated = onFirstPageCreated;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mNavigator.createPageFragment(position);
        // the pages keep their search string in their arguments while hidden, as the visits pager's pages do
        if (fragment != null) fragment.setArguments(new Bundle());
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position == 0 && !mFirstPageReported && item instanceof ToolbarFragment && mOnFirstPageCreated != null) {
            mFirstPageReported = true;
            mOnFirstPageCreated.onFirstPageCreated((ToolbarFragment) item);
        }
        return item;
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
