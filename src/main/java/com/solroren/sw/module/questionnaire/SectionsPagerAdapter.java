/*
 * Supplies ViewPager pages for questionnaire sections taken from the navigator, building a full
 * view only for the navigator's current position and a spinner placeholder for the others.
 * getSectionView reuses a view cached on the section unless the section is a report. When it must
 * build a view for the current page, it picks the start mode, requeries the section with filters
 * from the filter provider, and creates the view through SectionViewCreator. refreshPager marks
 * the page not ready, loads the current section's items on a background task, then signals the
 * refresh listener. setFilterHolderProvider must be called before a current page without a usable
 * cached view is built, because getSectionView dereferences the provider.
 */
package com.solroren.sw.module.questionnaire;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.PagerAdapter;

import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.SectionItemData;
import com.solroren.sw.module.questionnaire.components.SectionViewCreator;
import com.solroren.sw.module.questionnaire.table_quest.QTableView;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SectionsPagerAdapter extends PagerAdapter implements QTableView.OnSaveLastScrolledPosition
{

    private static final String TAG = "SectionsPagerAdapter";
    private static final String BUNDLE_LAST_SCROLLED_POSITION = "BUNDLE_LAST_SCROLLED_POSITION";
    private SectionsNavigator mNavigator;
    private QuestionnairePagerFragment.RefreshListener mRefreshListener;
    private Context mContext;
    private QuestionnairePagerActivity.FilterProvider mFilterProvider;
    /**
     * Ids of sections that start in the mode isListMode reports as list mode. Ids are added here
     * when table mode is not possible, and the set is the caller's own object, so the caller sees
     * each addition.
     */
    private HashSet<String> mChangedModesSectionSet;
    /**
     * Result of the last checkPossibilityToStartInTableMode call with a non-zero count; a zero
     * count leaves the earlier value in place.
     */
    private boolean mCanStartInTableMode = false;
    private QTableView.OnSaveLastDialogDataListener mOnSaveLastDialogDataListener;
    /**
     * -1 means no saved scroll position; refreshPager resets it to -1, onSavePosition sets it, and
     * it is passed to each newly created section view.
     */
    private int mLastScrolledPosition = -1;
    private QTableView.OnClick mOnClickListener;
    /**
     * Volatile so a read on any thread sees the latest write; false from refreshPager until the
     * load task's onPostExecute.
     */
    private volatile boolean mCurrentPageIsReady;
    SectionItemData mSectionItemData;
    private boolean mDisableView;

    public SectionsPagerAdapter(Context context,
                                SectionsNavigator navigator,
                                QuestionnairePagerFragment.RefreshListener refreshListener,
                                QTableView.OnSaveLastDialogDataListener onSaveLastDialogDataListener,
                                SectionItemData sectionItemData,
                                boolean disableView,
                                HashSet<String> changedModesSectionSet,
                                QTableView.OnClick onClickListener)
    {
        mNavigator = navigator;
        mContext = context;
        mRefreshListener = refreshListener;
        // Starts ready because no load is pending yet.
        mCurrentPageIsReady = true;
        mOnSaveLastDialogDataListener = onSaveLastDialogDataListener;
        mSectionItemData = sectionItemData;
        mDisableView = disableView;
        mChangedModesSectionSet = changedModesSectionSet;
        mOnClickListener = onClickListener;
    }

    @Override
    public int getCount()
    {
        // While the navigator refreshes, the pager keeps the count from before the refresh instead
        // of the changing section count.
        if (mNavigator.isRefreshing())
        {
            return mNavigator.getPreRefreshCount();
        }
        else
        {
            return mNavigator.getSectionCount();
        }
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        Section sectionI = mNavigator.getSection(position);
        // Only the page at the navigator's current position gets a real view; every other position
        // gets the placeholder.
        View sectionView = getSectionView(sectionI, position == mNavigator.getCurrentPos());
        container.addView(sectionView, 0);
        return sectionView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        View view = (View) object;
        container.removeView(view);

        // Assumes mContext is an Activity; any other Context throws ClassCastException here.
        if ((((Activity) mContext).getWindow() != null) &&
                !(((Activity) mContext).getWindow().getCurrentFocus() instanceof SearchView.SearchAutoComplete))
        {
            // Focus moves to the removed page's view unless the search view's text field holds it,
            // so an active search keeps its input focus.
            view.requestFocus();
        }
    }
    
    @Override
    public int getItemPosition(@NonNull Object object)
    {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every
        // page, which is how updateCurrent, updateAll and the other update methods rebuild views.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o)
    {

        // Pages are keyed by the view itself, since instantiateItem returns the view as the page
        // object.
        return o.equals(view);
    }

    private View getFakeView()
    {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        ProgressBar progressBar = new ProgressBar(mContext);
        Resources resources = mContext.getResources();
        // Converts 60 dp to pixels; for example, a display density of 2.0 gives 120 px for both
        // width and height.
        int sizeInPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60,
                resources.getDisplayMetrics());
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(sizeInPx,
                sizeInPx));
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(resources.getColor(com.solroren.sw.corelib.R.color._color_blue), PorterDuff.Mode.SRC_IN);
        linearLayout.addView(progressBar);
        return linearLayout;
    }
    
    public void refreshPager()
    {
        // Clear the scroll position and readiness before notifying the listener and starting the
        // load, so the rebuilt view does not restore a stale position.
        mLastScrolledPosition = -1;
        mCurrentPageIsReady = false;
        mRefreshListener.onRefreshStart();
        new AsyncItemLoad(this).execute();
    }

    /**
     * Static and holding only a weak reference, so a pending load does not keep the adapter alive;
     * if the adapter is collected, both steps do nothing.
     */
    private static class AsyncItemLoad extends AsyncTask<Void, Void, Void>
    {

        private WeakReference<SectionsPagerAdapter> mPagerAdapter;

        public AsyncItemLoad(SectionsPagerAdapter pagerAdapter)
        {
            mPagerAdapter = new WeakReference<>(pagerAdapter);
        }

        @Override
        protected Void doInBackground(Void... args)
        {
            SectionsPagerAdapter pagerAdapter = mPagerAdapter.get();
            if (pagerAdapter != null)
            {
                // The returned list is discarded; only the call's work on the background thread
                // matters here.
                pagerAdapter.mNavigator.getCurrentSection().getItemList();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            SectionsPagerAdapter pagerAdapter = mPagerAdapter.get();
            if (pagerAdapter != null)
            {
                pagerAdapter.mCurrentPageIsReady = true;
                pagerAdapter.mRefreshListener.onRefreshEnd(true);
            }
        }
    }

    private View getSectionView(Section section, boolean isCurrent)
    {

        View sectionView = section.getCashedView();
        // Report sections are rebuilt on every instantiation, even when a cached view exists.
        if ((sectionView == null) || section.isReport())
        {
            //Only force requery when the section is the current one
            if (isCurrent)
            {
                int listModeToStart;
                if (section.isTable())
                {
                    // check if possibility to set the view in table mode
                    checkPossibilityToStartInTableMode(countAccessibleSectionItems(section));
                    // For a table section, the start mode is 0 when its id is already in the set
                    // or table mode is impossible, and 1 otherwise, which is also the value
                    // non-table sections get. For example, with 5 accessible items and a maximum
                    // of 10 the mode is 1; with 12 items it is 0 and the id is added.
                    listModeToStart = !mChangedModesSectionSet.contains(section.getId()) && (mCanStartInTableMode) ? 1 : 0;
                    // Once an id is added, later builds of that section keep mode 0, even if its
                    // item count drops below the maximum.
                    if (!mChangedModesSectionSet.contains(section.getId()))
                    {
                        if (!mCanStartInTableMode)
                        {
                            mChangedModesSectionSet.add(section.getId());
                        }
                    }
                }
                else
                {
                    listModeToStart = 1;
                }
                // Outlet and response ids are set on the section before the requery.
                section.setOutletId(mNavigator.getOutletId());
                section.setResponseId(mNavigator.getResponseId());
                section.requeryDataSet(listModeToStart, mFilterProvider.getFilterHolder(section), mFilterProvider.getHeaderFilterHolder(section.getId()));
                // Filter ids are passed only for sections with filter sorting; other sections get
                // an empty list.
                ArrayList<Integer> upLoIds = section.hasFilterSort() ? mFilterProvider.getUPLOlIdFilter() : new ArrayList<>();

                // Passes this adapter as the scroll listener, so the created view reports
                // positions back through onSavePosition.
                sectionView = SectionViewCreator.create(mContext, section, mOnSaveLastDialogDataListener, mSectionItemData, mDisableView, listModeToStart, upLoIds, this, mLastScrolledPosition, mOnClickListener);


                // Caching lets later instantiations reuse this view until updateCurrent clears it.
                section.cashView(sectionView);
            }
            else
            {
                sectionView = getFakeView();
            }
        }
        else if (isCurrent)
        {
            // With a cached view, the flag is recomputed from the full item list size rather than
            // from the accessible count.
            checkPossibilityToStartInTableMode(section.getItemList().size());
        }

        if (isCurrent)
        {
            // A web-page section starts the BI tool each time it is instantiated as the current
            // page, including rebuilds after notifyDataSetChanged.
            checkForWebPage(section);
        }

        return sectionView;
    }

    @Override
    public void restoreState(@Nullable Parcelable bundleParcelable, @Nullable ClassLoader classLoader)
    {
        if (bundleParcelable != null)
        {
            // Assumes the saved state is the Bundle produced by saveState; if the key is missing,
            // getInt yields 0.
            Bundle bundle = (Bundle) bundleParcelable;
            bundle.setClassLoader(classLoader);
            mLastScrolledPosition = bundle.getInt(BUNDLE_LAST_SCROLLED_POSITION);
        }
        else
        {
            super.restoreState(bundleParcelable, classLoader);
        }
    }

    @Override
    public Parcelable saveState()
    {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_LAST_SCROLLED_POSITION, mLastScrolledPosition);
        return bundle;
    }

    public void setFilterHolderProvider(QuestionnairePagerActivity.FilterProvider filterProvider)
    {
        mFilterProvider = filterProvider;
    }

    void updateCurrent()
    {
        // Dropping the cached view forces the next instantiateItem to requery and rebuild the
        // current section.
        mNavigator.getCurrentSection().cashView(null);
        notifyDataSetChanged();
    }

    void updateCurrentSectionId()
    {
        mNavigator.updateCurrentSectionId();
        notifyDataSetChanged();
    }

    void updateAll()
    {
        mNavigator.updateAll();
        notifyDataSetChanged();
    }
    
    void updatePages(String irPages)
    {
        mNavigator.updateIRPages(irPages);
        notifyDataSetChanged();
    }

    public boolean isListMode()
    {
        // List mode means the current section's id is in the changed-modes set.
        return mChangedModesSectionSet.contains(mNavigator.getCurrentSection().getId());
    }

    /**
     * Checks the possibility to display views in table mode
     *
     * @param count is an amount of view items in cursor
     */
    private void checkPossibilityToStartInTableMode(int count)
    {
        // A zero count returns early and keeps the previous flag, which may come from another
        // section.
        if (count == 0)
        {
            return;
        }
        // check if possibility to set the view in table mode
        mCanStartInTableMode = QuestionnaireUtils.maxFieldCount() >= count;
    }

    private void checkForWebPage(Section section)
    {

        if (section.isWebPage())
        {
            new BiToolHelper().startBiTool(mContext, section.getUrl());
        }
    }

    private int countAccessibleSectionItems(Section section)
    {
        // Counts only the items whose isAccessible is true; hidden state is not considered.
        List<SectionItem> listViewItems = section.getItemList();
        int accessibleCount = 0;
        for (int iPos = 0; iPos < listViewItems.size(); iPos++)
        {
            SectionItem sectionItem = listViewItems.get(iPos);
            if (sectionItem.isAccessible())
            {
                accessibleCount++;
            }
        }
        return accessibleCount;
    }

    public boolean getCanStartInTableMode()
    {
        return mCanStartInTableMode;
    }

    public void updateItemWithContent(String entityId)
    {
        SectionItem item = mNavigator.getCurrentSection().getItem(entityId);

        if (item != null)
        {
            // Pushes the item's own current string value back through its observable setter, or
            // null when it has no value.
            String mdbContent = item.getValue() != null ? item.getValue().getStrValue() : null;
            item.setValueFromObservable(mdbContent);
        }
    }
    
    public boolean currentPageIsReady()
    {
        return mCurrentPageIsReady;
    }

    @Override
    public void onSavePosition(int scrolledPosition)
    {
        // Called by table views created with this adapter as their listener; the value is saved by
        // saveState and reused on the next view creation.
        mLastScrolledPosition = scrolledPosition;
    }
}
