/*
 * Builds the two request list pages on demand, titles them from string resources, and tracks the
 * page the pager makes primary.
 */
package com.solroren.sw.SWE.requests.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.ProcessedRequestsListFragment;
import com.solroren.sw.SWE.requests.UnprocessedRequestsListFragment;

/** Two request lists: page 0 unprocessed requests, page 1 processed requests. */
public class RequestsListPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private Fragment mCurrentFragment;

    public RequestsListPagerAdapter(Context context, FragmentManager fm) {
        // With this behaviour, visibility reaches the pages through setUserVisibleHint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mContext = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the processed list. A new fragment is built only when
        // the FragmentManager has none for the position.
        return position == 0 ? new UnprocessedRequestsListFragment() : new ProcessedRequestsListFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(position == 0 ? R.string.label_unprocessed_requests : R.string.label_processed_requests);
    }

    @Override
    public void setPrimaryItem(@NonNull android.view.ViewGroup container, int position, @NonNull Object object) {
        // Stored before super so getCurrentFragment already returns the new page while super runs.
        // It is null until the first call.
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    /** The page shown now. */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
