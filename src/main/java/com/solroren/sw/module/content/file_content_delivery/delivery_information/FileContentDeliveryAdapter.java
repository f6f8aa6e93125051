/*
 * Pages a fixed list of two fragments, downloads first and uploads second, into a ViewPager, and
 * runs the fragment transactions itself. instantiateItem returns a fragment found by the page's
 * tag, or creates one from the page's class and queues an add. destroyItem queues a remove.
 * finishUpdate commits whatever was queued in one synchronous step and then clears it. The pending
 * transaction is state shared by these three methods, so every add and remove queued during one
 * pager update is committed together.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.dowload.FileContentDownloadInfoFragment;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.upload.FileContentUploadInfoFragment;

import java.util.HashMap;

public class FileContentDeliveryAdapter extends PagerAdapter {

    private Context mContext;
    private FragmentManager mFragmentManager;

    public FileContentDeliveryAdapter(Context context, FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        mContext = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // A fragment matches a view only when that view is the fragment's root view. Before the
        // fragment has created its view, no view matches it.
        return ((Fragment) o).getView() == view;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Page page = PAGES[position];
        // Looking up by tag first returns a fragment that is still in the manager, such as one
        // restored after recreation, instead of creating a duplicate.
        Fragment fragment = mFragmentManager.findFragmentByTag(page.tag);
        if (fragment == null) {
            try {
                fragment = page.type.newInstance();
                try {
                    // Arguments are attached only when mArgs holds a bundle for this page's tag. A
                    // failure here is swallowed, and the fragment is still added without
                    // arguments.
                    Bundle args = mArgs.get(page.tag);
                    if (args != null)
                        fragment.setArguments(args);
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                fragment = null;
            }
            // The transaction is opened lazily and kept open across calls, so finishUpdate can
            // commit every queued change at once.
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.add(container.getId(), fragment, page.tag);
        }
        return fragment;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // Committing now, rather than scheduling the commit, makes the added fragments present
            // before the pager continues. Allowing state loss means a commit after the state has
            // been saved does not throw. Clearing the field lets the next update start a fresh
            // transaction.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The removal is only queued here and takes effect when finishUpdate commits.
        mCurTransaction.remove(fragment);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(PAGES[position].tittle);
    }

    private HashMap<String, Bundle> mArgs = new HashMap<>();
    private FragmentTransaction mCurTransaction = null;

    private static class Page {
        public int tittle;
        public Class<? extends Fragment> type;
        public String tag;

        Page(Class<? extends Fragment> type, int tittle, String tag) {
            this.tittle = tittle;
            this.type = type;
            this.tag = tag;
        }
    }

    /**
     * A page's index in this array is its pager position: 0 is downloads and 1 is uploads. Each
     * tag must be unique so that the tag lookup in instantiateItem finds the right fragment.
     */
    private final static Page[] PAGES = new Page[]{
            new Page(FileContentDownloadInfoFragment.class, R.string.file_content_delivery_page_downloads, FileContentDownloadInfoFragment.TAG),
            new Page(FileContentUploadInfoFragment.class, R.string.file_content_delivery_page_upload, "FileContentUploadInfoFragment")
    };
}
