/*
 * Wraps subclass content under the fragment's own toolbar, adds common search, sort and filter
 * menu items backed by three helpers, and slides the toolbar area away while a list scrolls.
 * onCreateView is final: it inflates the shell, sets the back icon, hands the activity's right
 * drawer panel to the filter helper, then calls the overload that subclasses fill. The helpers are
 * created in onCreate from the saved bundle and write back to it in onSaveInstanceState, so
 * search, sort and filter choices carry over when the fragment is recreated. Auto-hide is wired
 * once per created view on the first onResume after it. Menu icons are refreshed whenever filters
 * change.
 */
package com.solroren.sw.core.toolbar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.FilterHelper;
import com.solroren.sw.core.toolbar.filter.IFilterListener;
import com.solroren.sw.core.toolbar.filter.IFilterValidateCallback;
import com.solroren.sw.core.toolbar.search.ISearchListener;
import com.solroren.sw.core.toolbar.search.SearchHelper;
import com.solroren.sw.core.toolbar.sort.ISortListener;
import com.solroren.sw.core.toolbar.sort.SortHelper;

import java.util.ArrayList;

public class ToolbarFragment extends Fragment implements Toolbar.OnMenuItemClickListener, ISearchListener, ISortListener,
        IFilterListener, IFilterValidateCallback {

    /**
     * Top area that slides up on hide; its measured height sizes the list spacer header or the
     * content top margin in setupAutoHide.
     */
    protected LinearLayout mScrollContainer;
    protected Toolbar mFragmentToolbar;

    /**
     * Both flags are read when the view and menu are built, so changing them later does not
     * rebuild the toolbar.
     */
    protected boolean mShowCommonMenuToolbar = true;
    protected boolean mShowNavigationBack = false;
    /**
     * Pixels of mScrollContainer left on screen when hidden; hide translates to minus the
     * container height plus this value, so a 120 px container with 0 here moves to -120.
     */
    protected int mUnScrollableHeight = 0;

    private FilterHelper mFilterHelper;
    private SearchHelper mSearchHelper;
    private SortHelper mSortHelper;

    private int mOrientation;
    private boolean mIsTablet;
    /**
     * Reset in each onCreateView and set after the first onResume, so auto-hide is attached once
     * per view rather than on every resume.
     */
    private boolean mIsPositionSetup;

    //
    // Methods for initialization
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu runs, where the fragment rebuilds its own toolbar menu.
        setHasOptionsMenu(true);

        // Each helper restores from the bundle, which is null on first creation.
        mSearchHelper = new SearchHelper(savedInstanceState);
        mSortHelper = new SortHelper(savedInstanceState);
        mFilterHelper = new FilterHelper(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.c_toolbar_fragment, container, false);
        mScrollContainer = (LinearLayout) rootView.findViewById(R.id.fragment_scroll_container);

        //
        // Set up empty toolbar for fragment
        //
        mFragmentToolbar = (Toolbar) rootView.findViewById(R.id.fragment_toolbar);

        // Without back navigation both the listener and the icon are cleared.
        mFragmentToolbar.setNavigationOnClickListener(mShowNavigationBack ? mNavigationBackListener : null);
        mFragmentToolbar.setNavigationIcon(mShowNavigationBack ? getResources().getDrawable(R.drawable.c__ic_ab_home_as_up) : null);

        //
        // Fetch devices specific fields
        //
        fetchDeviceSpecific();

        //
        // Init 'filter' drawer panel for activity
        //
        if (mShowCommonMenuToolbar) {
            // Gives the filter helper the hosting ToolbarActivity's right drawer panel as its
            // container; its filter values arrive later, in onCreateOptionsMenu.
            mFilterHelper.initHelper((FrameLayout) getToolbarActivity().findViewById(R.id.drawer_layout_filter_panel));
        }

        //
        // Create content of 'inner' fragment
        //
        onCreateView(inflater, (FrameLayout) rootView.findViewById(R.id.fragment_frame_layout), savedInstanceState);

        // A FAB view that already has a parent is not added to the activity frame again.
        View fabView = getFABView();
        if (fabView != null && fabView.getParent() == null) {
            getToolbarActivity().initFAB(fabView);
        }

        mIsPositionSetup = false;

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mFilterHelper != null)
            mFilterHelper.onResume();

        // Deferred to onResume so the subclass content, including any list from getListView,
        // already exists when the header or margin is set.
        if (!mIsPositionSetup) {
            setupAutoHide(getView());
            mIsPositionSetup = true;
        }
    }

    protected void onCreateView(LayoutInflater inflater, FrameLayout fragmentContainer, Bundle savedInstanceState) {
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated menu creation from duplicating items.
        mFragmentToolbar.getMenu().clear();

        //
        // Add common items to menu
        //
        if (mShowCommonMenuToolbar) {
            // The helpers are initialised after the common menu is inflated, receiving the toolbar
            // plus the last query, the sort list with selected sort id, and the filters list with
            // form id.
            mFragmentToolbar.inflateMenu(R.menu.c_common_toolbar_menu);

            //
            // Init helpers module
            //
            mSearchHelper.initHelper(mFragmentToolbar, this, getLastSearchQuery());
            mSortHelper.initHelper(mFragmentToolbar, this, getSortList(), getSelectedSortId());
            mFilterHelper.initHelperValues(this, this, getFiltersList(), getFormUIID());
        }
        //
        // Set menu item click listeners
        //
        mFragmentToolbar.setOnMenuItemClickListener(this);

        //
        // Add additional menu items
        //
        onCreateToolbarMenu(mFragmentToolbar.getMenu(), inflater);

        // Run last so the filter and sort icons match the helpers' current state.
        updateMenuItemIcon();
    }

    protected String getFormUIID() {
        return null;
    }

    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
    }

    private void fetchDeviceSpecific() {
        Configuration config = getResources().getConfiguration();
        mOrientation = getResources().getConfiguration().orientation;
        // Large and extra-large size classes count as tablet; orientation and size are read only
        // when the view is created, so isLandscape and isTablet do not follow later configuration
        // changes until the view is rebuilt.
        mIsTablet = ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Routes activity menu calls through the same handler as toolbar clicks.
        return onMenuItemClick(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the search helper is told about configuration changes.
        mSearchHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result;

        // Search and sort open popups anchored to the toolbar, filter opens the activity's right
        // drawer, and any other item falls back to the fragment's default options handling.
        switch (item.getItemId()) {
            case R.id.menu_search: {
                mSearchHelper.openSearchPopup(mFragmentToolbar);
            }
            result = true;
            break;
            case R.id.menu_sort: {
                mSortHelper.openSortPopup(mFragmentToolbar);
            }
            result = true;
            break;
            case R.id.menu_filter: {
                getToolbarActivity().openFilterPanel();
            }
            result = true;
            break;
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each helper stores its state in the bundle that onCreate later passes back to its
        // constructor.
        mSearchHelper.onSaveInstanceState(outState);
        mSortHelper.onSaveInstanceState(outState);
        mFilterHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The filter helper is paused only when hasFilters is true, although onResume resumes it
        // whenever it exists.
        if (hasFilters()) {
            mFilterHelper.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFilterHelper.resetIfDest();
    }

    //
    // all method which can be overriden
    //
    protected String getLastSearchQuery() {
        return null;
    }

    protected ArrayList<SortHelper.SortModel> getSortList() {
        // Default list comes from the sort helper; subclasses override to supply their own.
        return mSortHelper.getDefSortList();
    }

    //
    // implementations of interfaces
    //
    @Override
    public void onSearchChanged(String searchQuery) {
        // Override in extended fragment
    }

    @Override
    public void onSortChanged(SortHelper.SortModel mSort) {
        // Override in extended fragment
    }

    @Override
    public void onFilterSelected(Filter selected) {
        updateMenuItemIcon();
    }

    @Override
    public void onFiltersReset() {
        updateMenuItemIcon();
    }

    @Override
    public void onFilteringDone() {
        getToolbarActivity().closeFilterPanel();
    }

    @Override
    public boolean filterValidate(String header) {
        return true;
    }

    protected View getFABView() {
        return null;
    }

    protected ListView getListView() {
        return null;
    }

    protected boolean isLandscape() {
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isTablet() {
        return mIsTablet;
    }

    protected String getSearchQuery() {
        return mSearchHelper.getSearchQuery();
    }

    protected int getSelectedSortId() {
        return 1000;
    }

    protected SortHelper.SortModel getSort() {
        return mSortHelper.getSort();
    }

    protected SparseArray<Filter> getFiltersList() {
        // Builds the list from the form id only when the helper has none yet, so an existing list
        // is kept.
        return mFilterHelper.getFilters() == null ? mFilterHelper.initList(getFormUIID()) : mFilterHelper.getFilters();
    }

    @Override
    public String getFilterSqlExpression() {
        return null;
    }

    public boolean canOpenFilter() {
        return mShowCommonMenuToolbar;
    }

    public boolean hasFilters() {
        // False for a null or empty list, and also when the only entry has key -777.
        return mFilterHelper.getFilters() != null && mFilterHelper.getFilters().size() > 0
                && !(mFilterHelper.getFilters().size() == 1 && mFilterHelper.getFilters().keyAt(0) == -777);
    }

    protected Filter getFilter(int id) {
        return mFilterHelper.getFilter(id);
    }

    protected void refreshFiltersList() {
        mFilterHelper.refreshFiltersList();
    }

    /**
     * Installed only when mShowNavigationBack is true; by default it triggers the activity's back
     * handling, which passes through ToolbarActivity's drawer check.
     */
    private View.OnClickListener mNavigationBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onNavigationBackClick();
        }
    };

    protected ToolbarActivity getToolbarActivity() {
        // Unchecked cast, so the host activity must be a ToolbarActivity.
        return (ToolbarActivity) getActivity();
    }

    protected void onNavigationBackClick() {
        getActivity().onBackPressed();
    }

    //
    // auto hide/show (helper) methods, below
    //
    private AbsListView.OnScrollListener mAutoHideScrollListener = new AbsListView.OnScrollListener() {
        // Pixels of scroll toward the next toggle that must accumulate before the controls hide or
        // show.
        private static final int HIDE_THRESHOLD = 40;
        private int mScrolledDistance = 0;
        private int mLastDY = 0;
        private boolean mControlsVisible = true;
        // Row height taken from the first visible child on the first callback and reused for every
        // row, so the offset estimate assumes equal row heights.
        private Integer mViewHeight = null;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view.getChildAt(0) != null) {

                View v = view.getChildAt(0);

                if (mViewHeight == null) {
                    mViewHeight = v.getHeight();
                }

                // Estimated scroll offset: with 100 px rows, first visible item 3 and the top
                // child at -30 with no padding, curDY is 300 + 30 = 330; dy is the change since
                // the previous callback.
                int curDY = mViewHeight * firstVisibleItem - (v.getTop() - view.getPaddingTop());
                int dy = curDY - mLastDY;
                mLastDY = curDY;

                // At the top of the list hidden controls are always shown again.
                if (firstVisibleItem == 0) {
                    if (!mControlsVisible) {
                        show();
                        mControlsVisible = true;
                        mScrolledDistance = 0;
                        return;
                    }
                } else {
                    // Past 40 px of downward scroll while visible they hide, past 40 px upward
                    // while hidden they show, and the counter restarts after each toggle.
                    if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible) {
                        hide();
                        mControlsVisible = false;
                        mScrolledDistance = 0;
                        return;
                    } else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible) {
                        show();
                        mControlsVisible = true;
                        mScrolledDistance = 0;
                        return;
                    }
                }

                // Only movement toward the next toggle is counted; for example dy of 15, 15, 15
                // while visible sums to 45, and the threshold check on the following callback
                // hides the controls.
                if ((mControlsVisible && dy > 0) || (!mControlsVisible && dy < 0)) {
                    mScrolledDistance += dy;
                }

            }
        }

        private void hide() {
            // Moves the container up by its height minus mUnScrollableHeight over 200 ms.
            ObjectAnimator anim = ObjectAnimator.ofFloat(mScrollContainer, "translationY", 0, -mScrollContainer.getHeight() + mUnScrollableHeight);
            anim.setDuration(200);
            anim.start();

            View fabView = getFABView();
            if (fabView != null) {
                // The FAB slides down by its height plus bottom margin, and fill-after keeps it at
                // that position once the animation ends.
                int y = fabView.getHeight() + ((FrameLayout.LayoutParams) fabView.getLayoutParams()).bottomMargin;
                TranslateAnimation bottomAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, y);
                bottomAnimation.setFillAfter(true);
                bottomAnimation.setDuration(200);
                fabView.startAnimation(bottomAnimation);
            }
        }

        private void show() {
            // Reverse of hide: the container returns to 0 and the FAB slides back up from the same
            // offset.
            ObjectAnimator anim = ObjectAnimator.ofFloat(mScrollContainer, "translationY", -mScrollContainer.getHeight() + mUnScrollableHeight, 0);
            anim.setDuration(200);
            anim.start();

            View fabView = getFABView();
            if (fabView != null) {
                int y = fabView.getHeight() + ((FrameLayout.LayoutParams) fabView.getLayoutParams()).bottomMargin;
                TranslateAnimation bottomAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, y,
                        Animation.ABSOLUTE, 0);
                bottomAnimation.setFillAfter(true);
                bottomAnimation.setDuration(200);
                fabView.startAnimation(bottomAnimation);
            }
        }
    };

    public void setupAutoHide(View rootView) {
        // Measured with no size limit to get the container's full height for the spacer or margin.
        mScrollContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = mScrollContainer.getMeasuredHeight();

        ListView listView = getListView();
        if (listView != null) {
            // A non-selectable spacer header of that height keeps the first row from starting
            // under the container.
            View fakeHeader = new View(getActivity());
            fakeHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            // Before KitKat a header view could not be added once an adapter was set, so the
            // adapter is detached, the header added, and the adapter set again.
            if (Commons.hasKitKat()) {
                listView.addHeaderView(fakeHeader, null, false);
            } else {
                ListAdapter adapter = listView.getAdapter();
                listView.setAdapter(null);
                listView.addHeaderView(fakeHeader, null, false);
                listView.setAdapter(adapter);
            }
            listView.setOnScrollListener(mAutoHideScrollListener);
        } else {
            // Without a list, the content frame is pushed down by a top margin equal to the
            // container height and pinned to the bottom; no scroll listener is set, so nothing
            // auto-hides.
            View frameLayout = rootView.findViewById(R.id.fragment_frame_layout);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, height, layoutParams.rightMargin, layoutParams.bottomMargin);
            layoutParams.gravity = Gravity.BOTTOM;
            frameLayout.setLayoutParams(layoutParams);
        }
    }

    protected void updateMenuItemIcon() {
        MenuItem item = mFragmentToolbar.getMenu().findItem(R.id.menu_filter);
        if (item != null) {
            // Items not in the menu are skipped, as when the common menu is not shown; the filter
            // icon reflects whether a filter is selected and the sort icon comes from the sort
            // helper.
            item.setIcon(mFilterHelper.isFilterSelected() ? R.drawable.c__ic_ab_filter_on : R.drawable.c__ic_ab_filter);
        }
        item = mFragmentToolbar.getMenu().findItem(R.id.menu_sort);
        if (item != null) {
            item.setIcon(mSortHelper.getSortIndicator());
        }
    }

    protected void setCustomFilterState(boolean isFilterSelected) {
        // Sets the helper's filter-selected state directly, then refreshes the icons to match.
        mFilterHelper.setCustomFilterState(isFilterSelected);
        updateMenuItemIcon();
    }
}
