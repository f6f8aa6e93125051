/*
 * Shows two fixed photo pages for one outlet card, the visit-start page and the visit-end page.
 * The constructor builds one EntityArg per page, keyed by the card id as a string, and resolves
 * both page titles once from each EntityArg's title resource. getItem then builds a
 * ContentFragment from the EntityArg and photo limit at the same position.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.solroren.sw.SWE.content.ContentFragment;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.content.EntityArg;

public class NewVisitPhotoPagerAdapter extends FragmentPagerAdapter {

    private final String TAG = NewVisitPhotoPagerAdapter.class.getSimpleName();

    private EntityArg mEntityArgs[];
    private String mTitles[];
    private long mOlCardId;
    private boolean isEditEnabled;
    private int[] mPhotosLimits;

    public NewVisitPhotoPagerAdapter(FragmentManager fm, Context context, long olCardId, boolean isEditEnabled, int[] photosLimits) {
        super(fm);
        mOlCardId = olCardId;
        this.isEditEnabled = isEditEnabled;
        // Page order is fixed here: position 0 is VisitStart and position 1 is VisitEnd, and the
        // titles and photo limits are indexed the same way.
        mEntityArgs = new EntityArg[]{
                new EntityArg(String.valueOf(mOlCardId), ContentTypes.VisitStart.getValue()),
                new EntityArg(String.valueOf(mOlCardId), ContentTypes.VisitEnd.getValue())
        };
        mTitles = new String[]{
                context.getString(mEntityArgs[0].getEntityTitle()),
                context.getString(mEntityArgs[1].getEntityTitle())
        };
        // Must hold at least two entries, one per page, or getItem fails for the missing position.
        mPhotosLimits = photosLimits;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        try {
            // The third argument is always false, and the last one is this page's photo limit, so
            // a limits array of {5, 3} gives the end page a limit of 3.
            result = ContentFragment.getInstance(mEntityArgs[position], isEditEnabled, false, mPhotosLimits[position]);
        } catch (Exception e) {
            // Any exception, such as an index past a short limits array, is logged, and null is
            // returned in place of a fragment.
            Log.e(TAG, "Failed to instantiate fragment " + e.getMessage());
        }
        return result;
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
