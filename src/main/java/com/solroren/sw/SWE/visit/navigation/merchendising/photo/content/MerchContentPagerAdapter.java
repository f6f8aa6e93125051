/*
 * Supplies the two content pages, facing place start then end, which share one entity key made
 * from the outlet id, a slash and the facing place id. The constructors build the entity arguments
 * and tab titles up front. getItem later creates a ContentFragment for each position, adding a
 * bundle title only when the six-argument constructor supplied a non-zero title id. Count and
 * titles come from arrays of equal length, so positions 0 and 1 line up in both.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo.content;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.EntityArg;

/**
 * A {@link FragmentPagerAdapter} that serves the "before" and "after" content pages
 * of a facing place.
 */
public class MerchContentPagerAdapter extends FragmentPagerAdapter
{
    private final String TAG = "MerchContentPagerAdapter";
    private String [] mTitles;
    private EntityArg[] mEntityArgs;
    private boolean isEditEnabled;
    private int mTitleId;

    MerchContentPagerAdapter(FragmentManager fragmentManager, Context context, long outlet_id, String placing_id, boolean isEditEnabled)
    {
        super(fragmentManager);
        this.isEditEnabled = isEditEnabled;
        // For example, outlet 15 and place "A7" give the key "15/A7". A null placing id gives
        // "15/null" through string concatenation.
        String celKey = outlet_id + "/" + placing_id;
        mEntityArgs = new EntityArg[]{new EntityArg(celKey, ContentTypes.FacingPlacesStart.getValue()),
                                              new EntityArg(celKey, ContentTypes.FacingPlacesEnd.getValue())};

        // Tab titles are resolved once here from each EntityArg's title resource and do not depend
        // on mTitleId.
        mTitles = new String[] {context.getString(mEntityArgs[0].getEntityTitle()),
                                context.getString(mEntityArgs[1].getEntityTitle())};
    }

    MerchContentPagerAdapter(FragmentManager fragmentManager, Context context, long outlet_id, String placing_id, boolean isEditEnabled, int titleId)
    {
        this(fragmentManager, context, outlet_id, placing_id, isEditEnabled);
        // This is set after the chained constructor has run. A non-zero value switches getItem to
        // the titled factory call.
        mTitleId = titleId;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        try
        {
            // 0 is the field's default value and means no title id was supplied.
            if (mTitleId == 0)
                fragment = ContentFragment.getInstance(mEntityArgs[position], isEditEnabled, "");
            else
            {
                fragment = ContentFragment.getInstance(mEntityArgs[position], isEditEnabled,
                        ContentUtils.determineBundleTitle(null, mTitleId), "");
            }
        } catch (Exception e)
        {
            // On any exception the message is logged and the method returns null.
            Log.e(TAG, "Failed to instantiate fragment " + e.getMessage());
        }
        return fragment;
    }

    @Override
    public int getCount()
    {
        return mEntityArgs.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return mTitles[position];
    }
}
