/*
 * Feeds a ViewPager with one page per section from the navigator. It builds a real view only for
 * the current section and caches it on the section; other positions without a cached view get a
 * centred spinner. getItemPosition returns POSITION_NONE for every page, so each
 * notifyDataSetChanged makes the pager rebuild its pages, and a placeholder is replaced by the
 * real view once that section becomes current. refreshPager marks the current page as not ready
 * and loads the current section's items in a background AsyncTask. When the task completes, it
 * sets the flag back and ends the refresh through the listener.
 */
package com.solroren.sw.general.questionnaire;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.questionnaire.components.Section;
import com.solroren.sw.general.questionnaire.components.SectionViewCreator;

import java.lang.ref.WeakReference;

public class SectionsPagerAdapter extends PagerAdapter {
    private SectionsNavigator mNavigator;
    private Context mContext;
    private QuestionnairePagerActivity.RefreshListener mRefreshListener;
    /**
     * False only between refreshPager and the end of its background load.
     */
    private boolean mCurrentPageIsReady;

    public SectionsPagerAdapter(Context context, SectionsNavigator navigator, QuestionnairePagerActivity.RefreshListener refreshListener) {
        mNavigator = navigator;
        mContext = context;
        mRefreshListener = refreshListener;
        mCurrentPageIsReady = true;
    }

    @Override
    public int getCount() {
        // During a navigator refresh the old count is kept; for example, 5 sections trimmed to 3
        // still show 5 pages until refreshDone.
        return mNavigator.isRefreshing() ? mNavigator.getPreRefreshCount() : mNavigator.getSectionCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // the current section gets its real view, other sections a progress placeholder unless already cached
        View view = getSectionView(mNavigator.getSection(position), position == mNavigator.getCurrentPos());
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so the view and the key
        // are compared directly.
        return object.equals(view);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private View getFakeView() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(mContext);
        Resources resources = mContext.getResources();
        // 60 dp converted to pixels for the screen density, e.g. 120 px at density 2.0.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, size);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setIndeterminate(true);
        // SRC_IN tints only the spinner's drawn pixels with the app blue, leaving the transparent
        // areas untouched.
        progressBar.getIndeterminateDrawable().setColorFilter(
                resources.getColor(R.color._color_blue),
                PorterDuff.Mode.SRC_IN);
        linearLayout.addView(progressBar);
        return linearLayout;
    }

    public void refreshPager() {
        mCurrentPageIsReady = false;
        mRefreshListener.onRefreshStart();
        new AsyncItemLoad(this).execute();
    }

    private View getSectionView(Section section, boolean isCurrent) {
        // A cached view is reused whether or not the section is current, so each section's view is
        // built once for as long as its cache is kept.
        View view = section.getCashedView();
        if (view == null) {
            if (isCurrent) {
                // requeryDataSet runs before the view is created, so the new view is built from
                // the requeried data.
                section.requeryDataSet();
                view = SectionViewCreator.create(mContext, section);
                section.cashView(view);
            }
            else
                view = getFakeView();
        }

        return view;
    }

    public boolean currentPageIsReady() {
        return mCurrentPageIsReady;
    }

    private static class AsyncItemLoad extends AsyncTask<Void, Void, Void> {

        private WeakReference<SectionsPagerAdapter> mPagerAdapter;

        public AsyncItemLoad(SectionsPagerAdapter pagerAdapter) {
            mPagerAdapter = new WeakReference<>(pagerAdapter);
        }

        @Override
        protected Void doInBackground(Void... params) {
            SectionsPagerAdapter mAdapter = mPagerAdapter.get();
            if (mAdapter != null) {
                // Runs on a background thread; getItemList is called only for its side effect of
                // loading rows, and its result is discarded.
                Section currentSection = mAdapter.mNavigator.getCurrentSection();
                // sometimes we should load section rows from db. This method will do that, if necessary.
                currentSection.getItemList();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SectionsPagerAdapter mAdapter = mPagerAdapter.get();
            if (mAdapter != null) {
                // Runs on the main thread; it marks the page ready and ends the refresh that
                // refreshPager started.
                mAdapter.mCurrentPageIsReady = true;
                mAdapter.mRefreshListener.onRefreshEnd();
            }
        }
    }
}
