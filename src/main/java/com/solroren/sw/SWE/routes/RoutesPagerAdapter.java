package com.solroren.sw.SWE.routes;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/*
* Purpose: The adapter loads only page which are showed on screen, and keeps
           a couple others page preloaded from right and left sides
 */
public class RoutesPagerAdapter extends FragmentStatePagerAdapter {
    public static final int FRAGMENT_TODAY_ROUTES = 0;
    public static final int FRAGMENT_ROUTES = 1;

    private Context mContext;                           // needs for getting titles for tabs
    private ToolbarFragment mFragment;                     // the current fragment
    private final int[] mFragments;                        // what fragemnts to display


    public RoutesPagerAdapter(FragmentManager fm, Context context) {
        // Only the page on screen is resumed. Neighbouring preloaded pages stay started but not
        // resumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext=context;

        // Form what fragments need to show in pager
        // Routes pager contain two fragment Today's route and Routes
        mFragments = new int[] {FRAGMENT_TODAY_ROUTES, FRAGMENT_ROUTES};
    }


    @Override
    public Fragment getItem(int position) {
    	// Get fragment by position
        switch (mFragments[position]) {
            case FRAGMENT_TODAY_ROUTES:
                mFragment = new TodaysRouteFragment();
                break;
            case FRAGMENT_ROUTES:
                mFragment = new ListRoutesFragment();
                Bundle bundle = new Bundle();
                // Tells ListRoutesFragment it is hosted in the pager.
                bundle.putBoolean("BUNDLE_PAGER_MODE", true);
                mFragment.setArguments(bundle);
                break;
        }
        // mark the fragment as shown inside the pager
        mFragment.setIsInPager(true);
        return mFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // Get pager title by position
        switch (position) {
            case FRAGMENT_TODAY_ROUTES:
                title = mContext.getString(R.string.label_todays_route_tab_title);
                break;
            case FRAGMENT_ROUTES:
                title = FieldsNameCustomizer.getCustomFieldNameById(R.string.label_route_title, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap());
                break;
        }
        return title;
    }


    @Override
    public int getCount() {
    	// Returns quantity of pages
        return mFragments.length;
    }


    /**
     * Returns the fragment most recently created by getItem, or null before the first call.
     */
    public Fragment getFragment() {
        return mFragment;
    }

}
