/*
 * Supplies the two pages of the visit photo pager: a content page for the VisitStart content type
 * and one for VisitEnd, both keyed by the same card id. A page position indexes three parallel
 * arrays (entity args, titles and photo limits), so positions 0 and 1 must exist in each. getCount
 * follows the entity array length.
 */
package com.solroren.sw.SWE.activities;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;

public class NewVisitPhotoPagerAdapter extends FragmentPagerAdapter {

    private final String TAG = NewVisitPhotoPagerAdapter.class.getSimpleName();
    private long mOlCardId;
    private boolean isEditEnabled;
    private String[] mTitles;
    private EntityArg[] mEntityArgs;
    private int[] mPhotosLimits;

    public NewVisitPhotoPagerAdapter(FragmentManager fragmentManager, Context context, long olCardId, boolean isEditEnabled, int[] photosLimits) {
        super(fragmentManager);
        mOlCardId = olCardId;
        this.isEditEnabled = isEditEnabled;
        // The card id is passed to each entity as its decimal string form.
        mEntityArgs = new EntityArg[]{new EntityArg(String.valueOf(mOlCardId), ContentTypes.VisitStart.getValue()), new EntityArg(String.valueOf(mOlCardId), ContentTypes.VisitEnd.getValue())};
        // Titles are resolved once here, through the given context, from each entity's title
        // resource.
        mTitles = new String[]{context.getString(mEntityArgs[0].getEntityTitle()), context.getString(mEntityArgs[1].getEntityTitle())};
        mPhotosLimits = photosLimits;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            // Each page gets the photo limit at its own position, so limits {3, 5} give the start
            // page 3 and the end page 5.
            fragment = ContentFragment.getInstance(mEntityArgs[position], isEditEnabled, false, mPhotosLimits[position], "");
        } catch (Exception e) {
            // On any exception the error is logged and getItem returns null instead of a fragment.
            Log.e(TAG, "Failed to instantiate fragment " + e.getMessage());
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mEntityArgs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
