/*
 * Supplies the two tabs of the outlet selector: a list page at position 0 and a map page at
 * position 1. The titles are read once from resources in the constructor. getCount follows the
 * title array, and getPageTitle checks the same two positions, so adding a page means extending
 * the array, getItem and that range check.
 */
package com.solroren.sw.SWE.visit.mars_mode;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.territory.TerritoryFragment;
import com.solroren.sw.SWE.visit.mars_mode.visit_list.OutletListFragment;
import com.solroren.sw.corelib.db.binders.Preferences;

public class OutletPagerAdapter extends FragmentStatePagerAdapter {
    public final static int FRAGMENT_LIST = 0;
    public final static int FRAGMENT_MAP = 1;

    private final String[] mTitles;

    public OutletPagerAdapter(FragmentManager fm, Context ctx){
        // Only the visible page is resumed and the other stays at most started. The state adapter
        // may destroy off-screen pages and later recreate them through getItem.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTitles = new String[]{
            ctx.getString(R.string.label_todays_route_list),
            ctx.getString(R.string.label_todays_route_map)
        };
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case FRAGMENT_LIST:
                // The preference is read each time the list page is created, so a recreated page
                // follows the current setting: true gives TerritoryFragment, false the plain
                // outlet list.
                return (Preferences.getObj().B_USE_TERRITORY.get())
                        ? new TerritoryFragment()
                        : OutletListFragment.getInstance(false);
            case FRAGMENT_MAP:
                return OutletMapSelectorFragment.getInstance(true);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (position >= FRAGMENT_LIST && position <= FRAGMENT_MAP)?
                mTitles[position]: "";
    }
}
