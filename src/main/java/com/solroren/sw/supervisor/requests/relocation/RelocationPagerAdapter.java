/*
 * Supplies the three relocation pages (installation, uninstallation and movement) to a ViewPager,
 * with tab titles that show each page's unconfirmed request count. Pages are created on demand by
 * getItem. When notifyDataSetChanged is called on the adapter, each live page refreshes its list
 * inside getItemPosition and keeps its place instead of being rebuilt.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationFragment;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.installation.InstallationFragment;
import com.solroren.sw.supervisor.requests.relocation.movement.MovementFragment;
import com.solroren.sw.supervisor.requests.relocation.uninstallation.UnInstallationFragment;

public class RelocationPagerAdapter extends FragmentStatePagerAdapter
{
    public static final int FRAGMENT_INSTALLATION = 0;
    public static final int FRAGMENT_UN_INSTALLATION = 1;
    public static final int FRAGMENT_MOVEMENT = 2;


    private final Context mContext;
    /**
     * Page kinds in tab order; its length is the page count, and a position beyond it throws in
     * getItem.
     */
    private final int[] mFragments;
    /**
     * The page most recently created by getItem, which need not be the one on screen when adjacent
     * pages are preloaded.
     */
    private BaseRelocationFragment mFragment = null;

    public RelocationPagerAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        mContext = context;
        mFragments = new int[]{
                FRAGMENT_INSTALLATION,
                FRAGMENT_UN_INSTALLATION,
                FRAGMENT_MOVEMENT,
        };
    }

    @Override
    public Fragment getItem(int position)
    {
        switch (mFragments[position])
        {
            case FRAGMENT_INSTALLATION:
                mFragment = InstallationFragment.newInstance();
                break;
            case FRAGMENT_UN_INSTALLATION:
                mFragment = UnInstallationFragment.newInstance();
                break;
            case FRAGMENT_MOVEMENT:
                mFragment = MovementFragment.newInstance();
        }
        return mFragment;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // reload the page's list whenever the adapter is notified of changes
        if (object instanceof BaseRelocationFragment){
            ((BaseRelocationFragment) object).refreshList();
        }

        // The base result keeps every existing page at its position, so pages are refreshed in
        // place and never recreated here.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount()
    {
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Each position is also passed as the request type whose unconfirmed count goes into the
        // title, matching the page constants 0 to 2.
        switch (position)
        {
            case 0:
                return getString(R.string.label_relocation_request_install, 0);
            case 1:
                return getString(R.string.label_relocation_request_uninstall, 1);
            case 2:
                return  getString(R.string.label_relocation_request_movement, 2);
            default:
                return "";
        }
    }

    public BaseRelocationFragment getFragment()
    {
        return mFragment;
    }

    private String getString(int resId, int requestType)
    {
        // Builds the label plus the count in parentheses, for example the label then (2) when two
        // requests of that type are unconfirmed; the database is queried on every call.
        return mContext.getResources().getString(resId) + " (" + DbRequestRelocation.getCountOfUnconfirmedRequests(requestType) + ")";
    }
}
