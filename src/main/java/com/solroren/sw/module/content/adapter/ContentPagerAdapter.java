/*
 * Supplies one ContentFragment page per EntityArg in the list. getItem first writes the outlet and
 * file filter into that page's config, then picks the fragment variant by the config's entity
 * target, with target 1 also passing the file count limit. Returning POSITION_NONE makes the pager
 * treat every page as changed after a data change.
 */
package com.solroren.sw.module.content.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.EntityArg;

import java.util.ArrayList;

public class ContentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<EntityArg> mEntities;
    private long mOutlet;
    private String mPhotoSufix;
    private int mTitleId;
    private String mContentFileFilter;

    public ContentPagerAdapter(FragmentManager fm, ArrayList<EntityArg> entities, long outlet, String photoSufix, String contentFileFilter) {
        super(fm);
        this.mEntities = entities;
        this.mOutlet = outlet;
        this.mPhotoSufix = photoSufix;
        this.mContentFileFilter = contentFileFilter;
    }

    public ContentPagerAdapter(FragmentManager fm, ArrayList<EntityArg> entities, long outlet, int titleId, String photoSufix, String contentFileFilter) {
        this(fm, entities, outlet, photoSufix, contentFileFilter);
        this.mTitleId = titleId;
    }

    @Override
    public Fragment getItem(int position) {
        EntityArg config = mEntities.get(position);
        // -1 leaves the config's own outlet unchanged; note the EntityArg held in the list is
        // modified in place.
        if (mOutlet != -1)
            config.setOutlet(mOutlet);
        if (mContentFileFilter != null)
            config.setContentFileFilter(mContentFileFilter);
        ContentFragment f;
        switch (config.getEntityTarget()) {
            case 0:
                if (mTitleId != 0) {
                    f = ContentFragment.getInstance(config, false,
                            ContentUtils.determineBundleTitle(null, mTitleId), mPhotoSufix);
                } else {
                    f = ContentFragment.getInstance(config, false, mPhotoSufix);
                }
                break;
            case 1:
                Bundle args = new Bundle();
                // Only target 1 passes the file count limit, and only through the title bundle
                // when a title id is set.
                args.putInt("ContentFragment.PHOTOS_OF_THE_VISIT_LIMIT", config.getFileCountLimit());
                if (mTitleId != 0) {
                    f = ContentFragment.getInstance(config, true,
                            ContentUtils.determineBundleTitle(args, mTitleId), mPhotoSufix);
                } else {
                    f = ContentFragment.getInstance(config, true, mPhotoSufix);
                }
                break;
            default:
                // Any entity target other than 0 or 1 is rejected.
                throw new IllegalStateException();
        }
        return f;
    }

    @Override
    public int getCount() {
        return mEntities.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The entity title is a string resource id resolved with the application context.
        return CoreApplication.getContext().getString(mEntities.get(position).getEntityTitle());
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
