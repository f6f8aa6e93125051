/*
 * Supplies one ContentFragment page per EntityArg, each titled by its entity's string resource. An
 * outlet of -1 leaves each entity's outlet alone; any other value is passed to the entity as its
 * page is created.
 */
package com.solroren.sw.SWE.content.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.content.ContentFragment;
import com.solroren.sw.SWE.content.EntityArg;

import java.util.ArrayList;

public class ContentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<EntityArg> mEntities;
    private long mOutlet;

    public ContentPagerAdapter(FragmentManager fm, ArrayList<EntityArg> entities, long outlet) {
        super(fm);
        mEntities = entities;
        mOutlet = outlet;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        EntityArg item = mEntities.get(position);
        if (mOutlet != -1) item.setOutlet(mOutlet);
        // Target 0 creates the fragment with false and target 1 with true; any other target
        // returns null.
        switch (item.getEntityTarget()) {
            case 0:
                fragment = ContentFragment.getInstance(item, false);
                break;
            case 1:
                fragment = ContentFragment.getInstance(item, true);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mEntities.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The entity title is a string resource id, resolved through the application context.
        int titleId = mEntities.get(position).getEntityTitle();
        return SalesWorksApplication.getContext().getString(titleId);
    }
}
