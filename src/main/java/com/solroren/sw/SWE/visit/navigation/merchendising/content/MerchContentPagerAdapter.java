/*
 * Supplies the two pages of the content screen: one for the start facing-place content type and
 * one for the end type, both keyed by the same composite id of outlet card and facing place. The
 * entity-argument and title arrays are built once in the constructor and indexed by page position,
 * which keeps getItem, getCount and getPageTitle in step.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.content;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.solroren.sw.SWE.content.ContentFragment;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.content.EntityArg;

public class MerchContentPagerAdapter extends FragmentPagerAdapter {
    private final String TAG = MerchContentPagerAdapter.class.getSimpleName();

    private EntityArg[] mEntityArgs;
    private boolean isEditEnabled;
    private String[] mTitles;

    public MerchContentPagerAdapter(FragmentManager fm, Context context, long olCardId, String fpId, boolean isEditEnabled) {
        super(fm);
        this.isEditEnabled = isEditEnabled;
        //"OL ID" + "/" + "FP ID"
        String concatenatedId = String.valueOf(olCardId) + "/" + fpId;
        mEntityArgs = new EntityArg[]{
                new EntityArg(concatenatedId, ContentTypes.FacingPlacesStart.getValue()),
                new EntityArg(concatenatedId, ContentTypes.FacingPlacesEnd.getValue())
        };
        // Titles are resolved from string resources once, here, with the context passed in; the
        // adapter keeps no reference to that context.
        mTitles = new String[]{context.getString(mEntityArgs[0].getEntityTitle()), context.getString(mEntityArgs[1].getEntityTitle())};
    }

    @Override
    public Fragment getItem(int position) {
        // If ContentFragment.getInstance throws, the error is logged and null is returned for that
        // position.
        Fragment fragment = null;
        try {
            fragment = ContentFragment.getInstance(mEntityArgs[position], isEditEnabled);
        } catch (Exception e) {
            Log.e(TAG, "Failed to instantiate fragment " + e.getMessage());
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Always 2, the same length as mTitles.
        return mEntityArgs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
