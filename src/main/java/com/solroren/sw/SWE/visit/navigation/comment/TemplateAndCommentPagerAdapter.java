/*
 * Supplies the two pages of the templates-and-comments pager. Position 0 is a TemplatesFragment
 * and any other position is a CommentsFragment for the outlet given to the constructor. Each page
 * title is its resource string with the first letter made upper case.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.SWE.R;

public class TemplateAndCommentPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private long mOutletId;

    public TemplateAndCommentPagerAdapter(Context context, FragmentManager fm, long outletId) {
        super(fm);
        mContext = context;
        mOutletId = outletId;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new TemplatesFragment();
        } else {
            // getCount allows only positions 0 and 1, so this branch serves the comments page.
            return new CommentsFragment(mOutletId);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // For example, "templates" becomes "T" + "emplates" = "Templates". An empty
                // resource string would make substring(0, 1) throw.
                return mContext.getResources().getString(R.string.title_templates_name).substring(0, 1)
                        .toUpperCase() + mContext.getResources().getString(R.string.title_templates_name).substring(1);
            case 1:
                return mContext.getResources().getString(R.string.title_comments_name).substring(0, 1)
                        .toUpperCase() + mContext.getResources().getString(R.string.title_comments_name).substring(1);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // This count must agree with the cases in getItem and getPageTitle.
        return 2;
    }

}
