/*
 * Supplies the photo pager with one ScreenSlideFragment per content file, built from the list
 * passed in, and lets pages be removed from that list.
 */
package com.solroren.sw.module.content.photo_slider;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;

import java.util.ArrayList;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ContentFileModel> mContentFileList;

    public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<ContentFileModel> contentFileList) {
        // Only the visible page's fragment is resumed; neighbouring pages that the pager keeps
        // stay at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mContentFileList = contentFileList;
    }

    @Override
    public Fragment getItem(int position) {
        return ScreenSlideFragment.getInstance(mContentFileList.get(position), position);
    }

    @Override
    public int getCount() {
        return mContentFileList.size();
    }

    /**
     * Removes the entry from the same list the caller passed in, refreshes the pager, and returns
     * whether any photos remain. For example, removing the only item returns false.
     */
    public boolean removeView(int pos) {
        mContentFileList.remove(pos);
        notifyDataSetChanged();
        return !mContentFileList.isEmpty();
    }

    @Override
    public int getItemPosition(Object object) {
        if (mContentFileList.contains(object)) {
            return mContentFileList.indexOf(object);
        } else {
            return POSITION_NONE;
        }
    }
}
