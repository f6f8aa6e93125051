/*
 * Feeds a ViewPager two RequestListFragment pages that differ only in the mode string passed as
 * ARG_FRAGMENT_MODE. It also keeps a reference to whichever page the pager reports as primary.
 */
package com.solroren.sw.SWE.ol_ca_requests.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.ol_ca_requests.RequestListFragment;

/** Two request lists: page 0 contragent requests, page 1 outlet requests. */
public class RequestListPagerAdapter extends FragmentPagerAdapter {

    /**
     * MODES and TITLES are indexed by the same page position, and getCount uses MODES.length. Both
     * arrays must therefore keep the same length and order.
     */
    private static final String[] MODES = {"FRG_CONTRAGENT_REQUESTS", "FRG_OUTLET_REQUESTS"};
    private static final int[] TITLES = {R.string.label_ol_ca_requests_tab_contragents, R.string.label_ol_ca_requests_tab_outlets};

    private final Context mContext;
    private Fragment mCurrentFragment;

    public RequestListPagerAdapter(Context context, FragmentManager fm) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the visible-hint callbacks on the pages, rather
        // than capping the lifecycle of pages that are not shown.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mContext = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putString("ARG_FRAGMENT_MODE", MODES[position]);
        RequestListFragment fragment = new RequestListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return MODES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(TITLES[position]);
    }

    @Override
    public void setPrimaryItem(@NonNull android.view.ViewGroup container, int position, @NonNull Object object) {
        // The pager calls this when the shown page settles, so mCurrentFragment follows the
        // visible page. It stays null until the first call.
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    /** The page shown now. */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
