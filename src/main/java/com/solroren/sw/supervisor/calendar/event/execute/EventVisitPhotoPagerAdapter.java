/*
 * Supplies the event visit photo screen's pager with exactly one page: a ContentFragment for the
 * visit session. The constructor builds the entity argument for that session and resolves its
 * title string once, using the given context. getItem, getCount and getPageTitle all index the
 * same arrays by position. The photo limit for a page is read from the limits array at that page's
 * position.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;

public class EventVisitPhotoPagerAdapter extends FragmentPagerAdapter {
    private final String TAG = "EventVisitPhotoPagerAdapter";
    /**
     * Page titles, resolved in the constructor so getPageTitle needs no Context later.
     */
    private String[] mTitles;
    private EntityArg[] mEntityArgs;
    /**
     * Taken unchanged from the activity's startedFromOutletMenu value and passed to every fragment
     * as its edit flag.
     */
    private boolean isEditEnabled;
    /**
     * Must have at least getCount() entries, because getItem indexes it by position.
     */
    private int[] mPhotosLimits;

    public EventVisitPhotoPagerAdapter(FragmentManager fm, Context context, String sessionId, boolean startedFromOutletMenu, int[] photosOfTheVisitLimits, boolean isReviewMode) {
        super(fm);
        isEditEnabled = startedFromOutletMenu;
        // A single entry, so getCount() is 1 and only position 0 is ever requested.
        mEntityArgs = new EntityArg[]{new EntityArg(sessionId, ContentTypes.EventVisit.getValue(), isReviewMode)};
        mTitles = new String[mEntityArgs.length];
        for (int i = 0; i < mTitles.length; i++) {
            mTitles[i] = context.getString(mEntityArgs[i].getEntityTitle());
        }
        mPhotosLimits = photosOfTheVisitLimits;
    }

    @Override
    public Fragment getItem(int position) {
        ContentFragment fragment = null;
        try {
            // For the default limits {0, 0}, position 0 gets a limit of 0.
            fragment = ContentFragment.getInstance(mEntityArgs[position], isEditEnabled, false, mPhotosLimits[position], "");
        } catch (Exception e) {
            // On any exception the error is logged and the method returns null instead of a
            // fragment.
            Log.e(TAG, "Failed to instantiate fragment " + e.getMessage());
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mEntityArgs.length;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return mTitles[position];
    }
}
