/*
 * Base class for screens that use a shared toolbar layout and hand their content to subclasses
 * through a protected onCreateView hook. It decides which toolbar the screen drives: its own, its
 * parent fragment's, or the hosting ToolbarActivity's. It also wires the search, sort and filter
 * helpers into that toolbar's menu according to a bitmask of allowed buttons. A scroll container
 * above the content slides away and back as a list scrolls, and a small indicator group shows
 * internet and service-content reachability, updated from InternetCheckService and a local
 * broadcast while the fragment is resumed. The lifecycle callbacks restore and save helper state,
 * report screen, search, sort and filter use to analytics, and post gamification activity changes.
 */
package com.solroren.sw.corelib.ui.toolbar;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.DatabaseClosedException;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.firebase.FirebaseHelper;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.service.InternetCheckService;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterValidateCallback;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchHelper;
import com.solroren.sw.corelib.ui.toolbar.sort.ISortListener;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper.SortModel;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.logback.Log;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ToolbarFragment extends Fragment implements Toolbar.OnMenuItemClickListener, ISearchListener, ISortListener,
        IFilterListener, IFilterValidateCallback, MenuItem.OnActionExpandListener {

    /**
     * Resource id of the screen name; when it is null, start tracking is skipped and analytics
     * fall back to the class simple name.
     */
    public abstract Integer getFragmentNameId();

    /**
     * Fills a ModuleEvent's property map with the lifecycle step name and the simple class names
     * of the fragment and of its activity.
     */
    public static class ToolbarFrgEvent extends ModuleEvent {

        public static final String EVENT_NAME = "ToolbarFragment.Event";

        public static final String EVENT_FRAGMENT_NAME = "EVENT_FRAGMENT_NAME";
        public static final String EVENT_ACTIVITY_NAME = "EVENT_ACTIVITY_NAME";
        public static final String EVENT = "EVENT";

        public ToolbarFrgEvent() {
            super(EVENT_NAME);
        }

        public void onCreate(ToolbarFragment fragment) {
            getProperty().put(EVENT, "onCreate");
            saveData(fragment);
        }

        /**
         * Overload for fragments that are not ToolbarFragment, so the same event type can describe
         * any fragment.
         */
        public void onCreate(Fragment fragment) {
            getProperty().put(EVENT, "onCreate");
            saveData(fragment);
        }

        /**
         * The activity name is only stored while the fragment is attached; a detached fragment
         * leaves the key as it was.
         */
        private void saveData(ToolbarFragment fragment) {
            getProperty().put(EVENT_FRAGMENT_NAME, fragment.getClass().getSimpleName());
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                getProperty().put(EVENT_ACTIVITY_NAME, activity.getClass().getSimpleName());
            }
        }

        private void saveData(Fragment fragment) {
            getProperty().put(EVENT_FRAGMENT_NAME, fragment.getClass().getSimpleName());
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                getProperty().put(EVENT_ACTIVITY_NAME, activity.getClass().getSimpleName());
            }
        }

        public void onStart(ToolbarFragment fragment) {
            getProperty().put(EVENT, "onStart");
            saveData(fragment);
        }

        public void onResume(ToolbarFragment fragment) {
            getProperty().put(EVENT, "onResume");
            saveData(fragment);
        }

    }

    /**
     * Where the fragment's toolbar comes from. The mode is read once, in onCreateView, so it must
     * be set before the view is created.
     */
    protected static final int TOOLBAR_USE_LOCAL = 0;
    protected static final int TOOLBAR_USE_PARENT_FRAGMENT = 1;
    protected static final int TOOLBAR_USE_ACTIVITY = 2;

    /**
     * Bit flags that are OR-ed together in getAllowedBtns. TOOLBAR_PANEL_ALL is 1|2|4.
     */
    protected static final int TOOLBAR_PANEL_NOTHING = 0;
    protected static final int TOOLBAR_PANEL_SEARCH = 1;
    protected static final int TOOLBAR_PANEL_SORT = 2;
    protected static final int TOOLBAR_PANEL_FILTER = 4;
    protected static final int TOOLBAR_PANEL_ALL = 7;

    protected boolean mShowCommonMenuToolbar = true;
    protected boolean mShowNavigationBack = false;
    /**
     * Pixels of the scroll container that stay visible when auto-hide slides it up. Zero hides it
     * completely.
     */
    protected int mUnScrollableHeight = 0;

    /**
     * After onCreateView this may point at the parent's or the activity's toolbar rather than the
     * one in this fragment's layout.
     */
    protected Toolbar mFragmentToolbar;
    protected int mToolbarUseMode = TOOLBAR_USE_LOCAL;

    private static final String EXTRA_USE_NAVIGATION_DRAWER = "EXTRA_USE_NAVIGATION_DRAWER";
    private static final String EXTRA_IS_IN_PAGER = "EXTRA_IS_IN_PAGER";

    protected boolean mIsTimingEnabled;

    protected LinearLayout mScrollContainer;

    protected SearchHelper mSearchHelper;
    protected SortHelper mSortHelper;
    protected FilterHelper mFilterHelper;
    protected View mFragTollbarGroup;
    protected View mFragInetAllAvailanility;
    protected View mFragInetServiceContentAvailanility;

    /**
     * Captured once in onCreate, so isLandscape and isTablet report the state at creation time,
     * not a live value.
     */
    private int mOrientation;
    private boolean mIsTablet;
    private boolean mSortInTableHeader = false;
    /**
     * Reused for every lifecycle report, so its property map keeps the last values written.
     */
    protected ToolbarFrgEvent mFragmentEvent = new ToolbarFrgEvent();
    protected boolean mUseNavigationDrawer;

    /**
     * A button is allowed when all of its bits are set in getAllowedBtns. For example, with
     * allowed 5 (search|filter), SORT gives 5&2=0, which is false, and SEARCH gives 5&1=1, which
     * is true. Passing TOOLBAR_PANEL_NOTHING is always true because x&0==0.
     */
    protected boolean isAllowedToolbarButton(int value) {
        return (getAllowedBtns() & value) == value || getAllowedBtns() == TOOLBAR_PANEL_ALL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework would not call onCreateOptionsMenu, and the common search,
        // sort and filter items would never be built.
        setHasOptionsMenu(true);
        fetchDeviceSpecific();

        // Each helper is rebuilt from the same bundle that onSaveInstanceState filled, so state
        // survives recreation. With a null bundle they start empty.
        mSearchHelper = new SearchHelper(savedInstanceState);
        mSortHelper = new SortHelper(savedInstanceState);
        mFilterHelper = new FilterHelper(savedInstanceState);
        mIsTimingEnabled = TimingsController.isVisitTimingEnabled();
        // On a fresh creation the flags keep whatever setUseNavigationDrawer and setIsInPager set
        // before onCreate; only a recreation reads them back from the bundle.
        if (savedInstanceState != null) {
            mUseNavigationDrawer = savedInstanceState.getBoolean(EXTRA_USE_NAVIGATION_DRAWER);
            mIsInPager = savedInstanceState.getBoolean(EXTRA_IS_IN_PAGER);
        }
        // A drawer screen always drives the activity toolbar, overriding any mode the subclass
        // chose.
        if (mUseNavigationDrawer) {
            mToolbarUseMode = TOOLBAR_USE_ACTIVITY;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // Final, so every subclass gets the same frame. Its own views go into
        // fragment_frame_layout through the overloaded onCreateView called below.
        View view = inflater.inflate(R.layout.c_toolbar_fragment, container, false);
        mScrollContainer = view.findViewById(R.id.fragment_scroll_container);
        mFragmentToolbar = view.findViewById(R.id.fragment_toolbar);
        initInetToolbarFrGroup(view);

        switch (mToolbarUseMode) {
            case TOOLBAR_USE_PARENT_FRAGMENT:
                // The parent must be a ToolbarFragment, or the cast throws, and its own view must
                // already exist so that its mFragmentToolbar is set.
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null) {
                    // Hide toolbar and use parent fragment toolbar
                    mFragmentToolbar.setVisibility(View.GONE);
                    mFragTollbarGroup.setVisibility(View.GONE);
                    mFragmentToolbar = ((ToolbarFragment) parentFragment).mFragmentToolbar;
                }
                break;

            case TOOLBAR_USE_ACTIVITY:
                // Hide toolbar and use activity toolbar
                mFragmentToolbar.setVisibility(View.GONE);
                mFragTollbarGroup.setVisibility(View.GONE);
                // getToolbarActivity throws if the host is not a ToolbarActivity.
                mFragmentToolbar = getToolbarActivity().mActivityToolbar;
                break;
        }

        // Passing null clears an icon or listener that another fragment may have left on a shared
        // parent or activity toolbar.
        if (!mUseNavigationDrawer) { // If navigation drawer is not used, use back navigation
            mFragmentToolbar.setNavigationOnClickListener(mShowNavigationBack ? mNavigationBackListener : null);
            mFragmentToolbar.setNavigationIcon(mShowNavigationBack ? getResources().getDrawable(R.drawable.c__ic_ab_home_as_up) : null);
        }

        if (mShowCommonMenuToolbar) { // Init filter panel if it is used
            // The filter panel is a view in the activity layout, not in this fragment.
            mFilterHelper.initHelper(getToolbarActivity().findViewById(R.id.drawer_layout_filter_panel));
        }
        FrameLayout frameLayout = view.findViewById(R.id.fragment_frame_layout);

        // Subclass views are added before the touch listeners below are installed, so they also
        // receive the search-focus clearing.
        onCreateView(inflater, frameLayout, savedInstanceState);

        View fabView = getFABView();
        // A view can only have one parent, so a FAB already placed in a layout is not passed to
        // the activity again.
        if (fabView != null && fabView.getParent() == null) {
            getToolbarActivity().initFAB(fabView);
        }
        // Reset for every new view, so the next onResume runs setupAutoHide once for this view
        // hierarchy.
        mIsPositionSetup = false;
        setTouchListener(view);

        // Avoids showing two connectivity indicators when the activity already shows its own,
        // separate group. In TOOLBAR_USE_ACTIVITY mode the fragment group is already hidden above.
        if (getToolbarActivity().mTollbarGroup.getVisibility()==View.VISIBLE &&
                    getToolbarActivity().mTollbarGroup != mFragTollbarGroup) {
            hideInetAvailabilityView();
        }
        return view;
    }

    private void initInetToolbarFrGroup(View view) {
        mFragTollbarGroup = view.findViewById(R.id.fragment_toolbar_group);
        mFragInetAllAvailanility = view.findViewById(R.id.inet_all_fr);
        mFragInetServiceContentAvailanility = view.findViewById(R.id.inet_service_content_fr);
        updateInetToolbarFrGroupVisibility();
    }

    protected void updateInetToolbarFrGroupVisibility(){
        // A negative DISPLAY_COMMUNICATION_INDICATORS value turns the indicators off. Otherwise
        // they are shown only when the service instance exists; if it doesn't, visibility stays as
        // the layout set it.
        if (UserPrefs.getObj().DISPLAY_COMMUNICATION_INDICATORS.get() < 0) {
            hideInetAvailabilityView();
        } else {
            InternetCheckService inetService = InternetCheckService.getIntance();
            if (inetService != null) {
                showInetAvailabilityView();
                setInetAvailibilityIndicator(inetService.isIndicatorInactive(), inetService.isSyncServerAvailable(), inetService.isServiceContentReachable());
            }
        }
    }

    /**
     * Only takes effect if called before onCreate, which turns the flag into TOOLBAR_USE_ACTIVITY.
     */
    public void setUseNavigationDrawer(boolean useNavigationDrawer) {
        mUseNavigationDrawer = useNavigationDrawer;
    }

    /**
     * Subclass hook for adding content to viewContainer. The default adds nothing.
     */
    protected void onCreateView(LayoutInflater inflater, FrameLayout viewContainer, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        mFragmentEvent.onStart(this);
        if (getFragmentNameId() != null) {
            // The name is resolved in the English locale, so tracking gets the same string
            // whatever the device language.
            String name = Utils.getStringInEnglishLocale(getFragmentNameId(), getActivity());
            SalesWorksTracker.getInstance(getContext()).activityStart(name);
        }
        logScreenFirebaseAnalytics();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a gamification change is posted each time the screen comes
        // back, when an activity id is given.
        startTrack();

        if (mFilterHelper != null) {
            if (mFilterHelper.getFilters() != null) {
                // Lets a subclass re-apply filters that already exist before the helper resumes.
                reinitFilters(mFilterHelper.getFilters());
            }
            mFilterHelper.onResume();
        }

        // Guarded so the ListView header spacer is added only once per view; repeated resumes
        // would otherwise stack extra spacers.
        if (!mIsPositionSetup) {
            setupAutoHide(getView());
            mIsPositionSetup = true;
        }
        // The receiver is registered only while the indicator group is visible, and onPause
        // unregisters it, so updates arrive only between resume and pause.
        if (mFragTollbarGroup.getVisibility() == View.VISIBLE) {
            InternetCheckService inetService = InternetCheckService.getIntance();
            if (inetService != null) {
                registerBroadcastReceiver();
                setInetAvailibilityIndicator(inetService.isIndicatorInactive(), inetService.isSyncServerAvailable(), inetService.isServiceContentReachable());
            }
        }
    }


    private void logScreenFirebaseAnalytics() {
        String fragmentName = null;
        if (getFragmentNameId() != null) {
            fragmentName = Utils.getStringInEnglishLocale(getFragmentNameId(), getActivity());
        }
        String activityTag = getClass().getSimpleName();
        // Uses the class simple name as both screen name and class when no name id is given.
        FirebaseHelper.logEventScreenView(getContext(),
                fragmentName != null ? fragmentName : activityTag,
                activityTag);
    }

    /**
     * Subclass hook to put extra key/value pairs into the gamification post made by startTrack.
     */
    protected void startCollectInfo(HashMap<String, String> extras) {

    }

    protected void startTrack() {
        // getCurrentActivityId returns null by default, so nothing is posted unless a subclass
        // overrides it.
        if (getCurrentActivityId() != null) {
            HashMap<String, String> extraInfo = new HashMap<>();
            startCollectInfo(extraInfo);
            ModuleManager.Gamification.ChangeActivity.post(getCurrentActivityId(), getActivityNotifyFilter(), getGamificationNotifyMode(), extraInfo);
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Invalidating the options menu makes onCreateOptionsMenu rebuild the toolbar menu with
        // the new search state. Returning true lets the action view expand.
        mSearchHelper.setSearchSelected(true);
        if (mFilterHelper != null) {
            mFilterHelper.setRestoreCustomFilter(true);
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Also returns true so the collapse proceeds. The menu is rebuilt for the unselected
        // search state.
        mSearchHelper.setSearchSelected(false);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        if (mFragmentToolbar != null) {
            // Cleared first because this runs again on every invalidateOptionsMenu; without the
            // clear, items would be duplicated, and a shared toolbar could keep another fragment's
            // items.
            mFragmentToolbar.getMenu().clear();

            if (mShowCommonMenuToolbar) { // Add common menu items to the menu
                mFragmentToolbar.inflateMenu(R.menu.c_common_toolbar_menu);
                Menu toolbarMenu = mFragmentToolbar.getMenu();

                MenuItem menuItem = toolbarMenu.findItem(R.id.menu_search);
                if (isAllowedToolbarButton(TOOLBAR_PANEL_SEARCH)) {
                    mSearchHelper.initHelper(mFragmentToolbar, this, getLastSearchQuery(), mIsInPager);
                    menuItem.setVisible(true);
                    menuItem.setOnActionExpandListener(this);
                } else {
                    menuItem.setVisible(false);
                }

                if (isAllowedToolbarButton(TOOLBAR_PANEL_SORT)) {
                    mSortHelper.initHelper(mFragmentToolbar, this, getSortList(), getSelectedSortId(), getSortView());
                    toolbarMenu.findItem(R.id.menu_sort).setVisible(true);

                    // In Supervisor mode the sort item may appear directly on the bar instead of
                    // in the overflow.
                    if (Preferences.getObj().getMMMode().equals(MobileModuleMode.Supervisor))
                        toolbarMenu.findItem(R.id.menu_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                    // With sorting in a table header, the sort helper is still set up but the
                    // toolbar button is hidden.
                    if (mSortInTableHeader) {
                        toolbarMenu.findItem(R.id.menu_sort).setVisible(false);
                    }
                } else {
                    toolbarMenu.findItem(R.id.menu_sort).setVisible(false);
                }

                if (isAllowedToolbarButton(TOOLBAR_PANEL_FILTER)) {
                    mFilterHelper.initHelperValues(this, this, getFiltersList(), getFormUIID());
                    toolbarMenu.findItem(R.id.menu_filter).setVisible(true);
                } else {
                    toolbarMenu.findItem(R.id.menu_filter).setVisible(false);
                }
            }
            // The same toolbar handler serves both toolbar clicks and onOptionsItemSelected.
            mFragmentToolbar.setOnMenuItemClickListener(this);

            if (!mUseNavigationDrawer && mShowNavigationBack) { // If navigation drawer is not used, use back navigation
                mFragmentToolbar.setNavigationOnClickListener(mNavigationBackListener);
            }
            // Runs after the common items, so subclass items sit alongside them in the same
            // cleared menu.
            onCreateToolbarMenu(mFragmentToolbar.getMenu(), menuInflater); // Add custom menu items to the menu

            // Must come after the visibility decisions, because icons are only updated on visible
            // items.
            updateMenuItemIcon();
        }
    }

    public View getSortView() {
        // Returns null when the toolbar has no view for the sort item.
        return mFragmentToolbar.findViewById(R.id.menu_sort);
    }

    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
    }

    private void fetchDeviceSpecific() {
        // The value is taken from the current configuration once, when the fragment is created.
        mOrientation = getResources().getConfiguration().orientation;
        mIsTablet = DeviceInfoHelper.isTablet();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return onMenuItemClick(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Hide keyboard if it is shown because of SearchView
        mSearchHelper.clearFocus();

        int id = item.getItemId();
        if (id == R.id.menu_sort) {
            mSortHelper.openSortPopup();

            return true;
        } else if (id == R.id.menu_filter) {
            getToolbarActivity().openFilterPanel();

            return true;
        }

        // Fragment's default returns false, so unhandled items report as not consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(EXTRA_USE_NAVIGATION_DRAWER, mUseNavigationDrawer);
        outState.putBoolean(EXTRA_IS_IN_PAGER, mIsInPager);
        // Only helpers for allowed panels write state, so a disallowed panel restores empty in
        // onCreate.
        if (isAllowedToolbarButton(TOOLBAR_PANEL_SEARCH)) {
            mSearchHelper.onSaveInstanceState(outState);
        }
        if (isAllowedToolbarButton(TOOLBAR_PANEL_SORT)) {
            mSortHelper.onSaveInstanceState(outState);
        }
        if (isAllowedToolbarButton(TOOLBAR_PANEL_FILTER)) {
            mFilterHelper.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Always called, unlike onSaveInstanceState and onDestroy, which check the allowed buttons
        // first.
        mFilterHelper.onPause();
        unRegisterBroadcastReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isAllowedToolbarButton(TOOLBAR_PANEL_FILTER)) {
            // A closed database while resetting filters is logged and swallowed, so the fragment
            // still finishes destroying.
            try {
                mFilterHelper.resetIfDest();
            } catch (DatabaseClosedException ex) {
                Log.e("DatabaseClosedException", "resetFilter: databaseClosed", ex);
            }
        }
    }

    /*
     * Search Interface
     */
    @Override
    public void onSearchChanged(String filter) {
        FirebaseHelper.logSearch(getContext(), getClass().getSimpleName());
    }

    /*
     * Sort Interface
     */
    @Override
    public void onSortChanged(SortModel sortModel) {
        FirebaseHelper.logSort(getContext(), getClass().getSimpleName());
    }

    public void setSortModel(SortModel sortModel) {
        mSortHelper.onSortChanged(sortModel);
    }

    /*
     * Filter Interface
     */
    @Override
    public void onFilterSelected(Filter filterModel) {
        FirebaseHelper.logFilterApply(getContext(),
                filterModel.getFilterTagSimple() ,
                filterModel.getFilterNameEn(),
                filterModel.isSelected());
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

    /**
     * Default accepts every tag. The two-argument form ignores invalidFilter and delegates here,
     * so overriding this one method covers both.
     */
    @Override
    public boolean filterValidate(String tag) {
        return true;
    }

    @Override
    public boolean filterValidate(String tag, int invalidFilter) {
        return filterValidate(tag);
    }

    /**
     * Filtering is possible only when the common menu, and so the filter panel, is set up.
     */
    public boolean canOpenFilter() {
        return mShowCommonMenuToolbar;
    }

    @Override
    public String getFilterSqlExpression() {
        return null;
    }

    /*
     * Listeners
     */
    protected View.OnClickListener mNavigationBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onNavigationBackClick();
        }
    };

    /**
     * Default behaves like the system back button of the host activity.
     */
    protected void onNavigationBackClick() {
        requireActivity().onBackPressed();
    }

    /*
     * Utility Methods
     */
    protected ListView getListView() {
        return null;
    }

    protected String getActivityNotifyFilter() {
        return null;
    }

    protected int getGamificationNotifyMode() {
        return 0;
    }

    protected String getCurrentActivityId() {
        return null;
    }

    protected boolean getAllowDeepTrack() {
        return false;
    }

    protected ToolbarActivity getToolbarActivity() {
        // Throws IllegalStateException when detached, and ClassCastException when the host is not
        // a ToolbarActivity.
        return (ToolbarActivity)requireActivity();
    }

    public void setIsInPager(boolean isInPager) {
        mIsInPager = isInPager;
    }

    private boolean mIsInPager;
    private boolean mIsPositionSetup;

    protected String getFormUIID() {
        return null;
    }

    protected String getLastSearchQuery() {
        return null;
    }

    protected int getSelectedSortId() {
        return 1000;
    }

    protected View getFABView() {
        return null;
    }

    protected View getEmptyView(final String title) {
        // A vertical, centred column holding an image and a text line, sized to fill its parent.
        LinearLayout emptyView = new LinearLayout(getActivity());
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        ImageView iv = new ImageView(getActivity());
        // The image carries android.R.id.empty, so it can be found by that standard id.
        iv.setId(android.R.id.empty);
        iv.setImageResource(R.drawable._ic_view_empty);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        emptyView.addView(iv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView tv = new TextView(getActivity());
        // A null or empty title falls back to the default no-data label.
        String lText = (TextUtils.isEmpty(title)) ? getResources().getString(R.string.label_empty_list_no_data) : title;
        tv.setText(lText);
        tv.setTextColor(getResources().getColor(R.color._color_black_600));
        // getDimension already returns pixels, so the size is applied in pixels to avoid scaling
        // it twice.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._text_size_body_1));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.addView(tv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        return emptyView;
    }

    public void setupAutoHide(View view) {
        // measure(0, 0) is an UNSPECIFIED spec, which yields the container's natural height
        // without parent limits.
        mScrollContainer.measure(0, 0);
        int height = mScrollContainer.getMeasuredHeight();

        /* The following set of code is responsible for placing the FrameLayout content below topContainer.
         * For this reason on ListFragment's this block is needed.
         */
        ListView listView = getListView();
        if (listView != null) {
            // A non-selectable header of the container's height starts the first real row below
            // the overlaying container.
            View spacer = new View(getActivity());
            spacer.setLayoutParams(new AbsListView.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height));

            if (Commons.hasKitKat()) {
                listView.addHeaderView(spacer, null, false);
            } else {
                ListAdapter adapter = listView.getAdapter();
                listView.setAdapter(null);
                listView.addHeaderView(spacer, null, false);
                listView.setAdapter(adapter);
            }
            listView.setOnScrollListener(mAutoHideScrollListener);
        } else {
            // Without a list, the content is pushed down by a top margin equal to the container
            // height.
            View layout = view.findViewById(R.id.fragment_frame_layout);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
            params.setMargins(params.leftMargin, height, params.rightMargin, params.bottomMargin);
            params.gravity = Gravity.BOTTOM;
            layout.setLayoutParams(params);
        }
    }

    /**
     * Hides the scroll container and FAB after the list scrolls down past a threshold, and shows
     * them after a scroll back up of the same size or when the first item is back at the top.
     */
    private AbsListView.OnScrollListener mAutoHideScrollListener = new AbsListView.OnScrollListener() {
        private static final int HIDE_THRESHOLD = 40;
        private int mScrolledDistance = 0;

        private int mLastDY = 0;

        private boolean mControlsVisible = true;
        private Integer mViewHeight = null;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // With no laid-out child there is no row height or offset to compute from.
            if (view.getChildAt(0) == null) {
                // No child views laid out yet
                return;
            }
            View topView = view.getChildAt(0);

            // The height is taken once from whichever child is first on the first call; every row
            // is then treated as having that height.
            if (mViewHeight == null) {
                mViewHeight = topView.getHeight();
            }

            // Estimated scroll offset in pixels. For example, with row height 100,
            // firstVisibleItem 3, top -20 and padding 0, dY = 300 - (-20) = 320. On the first call
            // mLastDY is 0, so moveBy equals dY.
            int dY = firstVisibleItem * mViewHeight - (topView.getTop() - view.getPaddingTop());

            int moveBy = dY - mLastDY;
            mLastDY = dY;

            // At the top, hidden controls always come back. Visible controls fall through and keep
            // accumulating, but hiding only happens away from the top.
            if (firstVisibleItem == 0) {
                if (!mControlsVisible) {
                    show();
                    mControlsVisible = true;
                    mScrolledDistance = 0;
                    return;
                }
            } else {

                // Only distance in the direction that would toggle is accumulated, so crossing 40
                // pixels one way flips the state and resets the counter.
                if ((mScrolledDistance > HIDE_THRESHOLD) && mControlsVisible) {
                    hide();
                    mControlsVisible = false;
                    mScrolledDistance = 0;
                    return;

                } else if ((mScrolledDistance < -HIDE_THRESHOLD) && !mControlsVisible) {
                    show();
                    mControlsVisible = true;
                    mScrolledDistance = 0;
                    return;
                }
            }

            // Downward moves count while visible and upward moves while hidden, so a scroll
            // against the current state does not pull the counter back.
            if ((mControlsVisible && moveBy > 0)
                    || (!mControlsVisible && moveBy < 0)) {
                mScrolledDistance = mScrolledDistance + moveBy;
            }
        }

        private void hide() {
            // The container slides up by its height minus mUnScrollableHeight. For example, height
            // 160 and 56 unscrollable gives -104, so 56 pixels stay visible.
            ObjectAnimator anim = ObjectAnimator.ofFloat(mScrollContainer, "translationY", 0f, -mScrollContainer.getHeight() + mUnScrollableHeight);
            anim.setDuration(200);
            anim.start();

            View fabView = getFABView();
            if (fabView != null) {
                int margin = ((FrameLayout.LayoutParams) fabView.getLayoutParams()).bottomMargin;
                // Integer 0 is Animation.ABSOLUTE, so the FAB moves down by its height plus bottom
                // margin. setFillAfter keeps it there after the animation ends.
                TranslateAnimation fabViewAnimation =
                        new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, fabView.getHeight() + margin);
                fabViewAnimation.setFillAfter(true);
                fabViewAnimation.setDuration(200);
                fabView.startAnimation(fabViewAnimation);
            }
        }

        private void show() {
            // The exact reverse of hide, from the same offset back to zero, over the same 200 ms.
            ObjectAnimator anim = ObjectAnimator.ofFloat(mScrollContainer, "translationY", -mScrollContainer.getHeight() + mUnScrollableHeight, 0f);
            anim.setDuration(200);
            anim.start();

            final View fabView = getFABView();
            if (fabView != null) {
                int margin = ((FrameLayout.LayoutParams) fabView.getLayoutParams()).bottomMargin;
                TranslateAnimation fabViewAnimation =
                        new TranslateAnimation(0, 0, 0, 0, 0, fabView.getHeight() + margin, 0, 0);
                fabViewAnimation.setFillAfter(true);
                fabViewAnimation.setDuration(200);
                fabView.startAnimation(fabViewAnimation);
            }
        }
    };

    /**
     * Must be called before the menu is built to hide the toolbar sort button.
     */
    protected void setSortInTableHeader() {
        mSortInTableHeader = true;
    }

    protected void sortItems() {
        mSortHelper.openSortPopup();
    }

    protected void updateMenuItemIcon() {
        // Menu lookup returns null when the common menu is not inflated, and hidden items are left
        // alone.
        MenuItem item = mFragmentToolbar.getMenu().findItem(R.id.menu_filter);
        if (item != null && item.isVisible()) {
            item.setIcon(mFilterHelper.isFilterSelected() ? R.drawable.c__ic_ab_filter_on : R.drawable.c__ic_ab_filter);
        }
        item = mFragmentToolbar.getMenu().findItem(R.id.menu_sort);
        if (item != null && item.isVisible()) {
            item.setIcon(mSortHelper.getSortIndicator());
        }
    }

    /**
     * Same as updateMenuItemIcon(), except the sort indicator is taken for the given table.
     */
    protected void updateMenuItemIcon(String table) {
        MenuItem item = mFragmentToolbar.getMenu().findItem(R.id.menu_filter);
        if (item != null && item.isVisible()) {
            item.setIcon(mFilterHelper.isFilterSelected() ? R.drawable.c__ic_ab_filter_on : R.drawable.c__ic_ab_filter);
        }
        item = mFragmentToolbar.getMenu().findItem(R.id.menu_sort);
        if (item != null && item.isVisible()) {
            item.setIcon(mSortHelper.getSortIndicator(table));
        }
    }

    /**
     * Refreshes the icons immediately, so the filter icon reflects the new custom state.
     */
    protected void setCustomFilterState(boolean isSelected) {
        mFilterHelper.setCustomFilterState(isSelected);
        updateMenuItemIcon();
    }

    /**
     * Subclass hook called from onResume when filters already exist. The default does nothing.
     */
    protected void reinitFilters(SparseArray<Filter> filters) {
    }

    protected ArrayList<SortModel> getSortList() {
        return mSortHelper.getDefSortList();
    }

    protected boolean hasGpsCoordinates() {
        return mFilterHelper.hasGpsCoordinates();
    }

    protected boolean isLandscape() {
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isTablet() {
        return mIsTablet;
    }

    /**
     * Default allows every panel; subclasses return a narrower OR of TOOLBAR_PANEL flags.
     */
    protected int getAllowedBtns() {
        return TOOLBAR_PANEL_ALL;
    }

    protected void cancelSortSelection() {
        mSortHelper.cancelSortSelection();
    }

    private void setTouchListener(View view) {
        // Returning false leaves the touch unconsumed, so normal handling continues. The listener
        // replaces any touch listener a view had at that moment.
        view.setOnTouchListener((v, event) -> {
            mSearchHelper.clearFocus();
            return false;
        });

        // Recurses through the whole tree, so a touch anywhere in the view takes focus off the
        // search field.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setTouchListener(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public SortModel getSort() {
        return mSortHelper.getSort();
    }

    public SortModel getSort(int parentId) {
        return mSortHelper.getSort(parentId);
    }

    protected SparseArray<Filter> getFiltersList() {
        // Falls back to building the list for getFormUIID when the helper holds none yet.
        return mFilterHelper.getFilters() == null ? mFilterHelper.initList(getFormUIID()) : mFilterHelper.getFilters();
    }

    /**
     * False if there are no filters or the only filter has the key -777
     */
    public boolean hasFilters() {
        // For example, filters {-777} gives false, while {-777, 5} gives true.
        boolean hasFilter = mFilterHelper.getFilters() != null
                && mFilterHelper.getFilters().size() > 0
                && !(mFilterHelper.getFilters().size() == 1
                && mFilterHelper.getFilters().keyAt(0) == -777);
        return hasFilter;
    }

    protected Filter getFilter(int filterKey) {
        // The helper is initialised on first access, so filters can be read before the menu has
        // been built.
        if (mFilterHelper.getFilters() == null) {
            mFilterHelper.initHelperValues(this, this, getFiltersList(), getFormUIID());
        }

        return mFilterHelper.getFilter(filterKey);
    }

    protected void refreshFiltersList() {
        mFilterHelper.refreshFiltersList();
    }

    protected void showFilterList() {
        mFilterHelper.showFilterList();
    }

    protected void resetLastOpenedFilterTag() {
        mFilterHelper.resetLastOpenedFilterTag();
    }

    /**
     * A single instance is registered in onResume and unregistered in onPause and
     * hideInetAvailabilityView.
     */
    private InetAvailibilityBroadcastReceiver mInetAvailibilityBroadcastReceiver = new InetAvailibilityBroadcastReceiver();
    private final class InetAvailibilityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Missing extras read as false. The second value colours the all-availability
            // indicator and the third the service-content indicator.
            if ("INET_AVAILABILITY".equals(action)) {

                boolean isInActive = intent.getBooleanExtra("INET_INACTIVE", false);
                boolean isConnectedToGoogle = intent.getBooleanExtra("INET_CONNECT_TO_GOOGLE", false);
                boolean isConnectedToSyncServer = intent.getBooleanExtra("INET_CONNECT_TO_SERVICE_CONTENT", false);

                setInetAvailibilityIndicator(isInActive, isConnectedToGoogle,isConnectedToSyncServer);
            }
        }
    }


    public void registerBroadcastReceiver() {
        if (getActivity() != null) {
            // From API 33 registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(mInetAvailibilityBroadcastReceiver,
                        new IntentFilter("INET_AVAILABILITY"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(mInetAvailibilityBroadcastReceiver,
                        new IntentFilter("INET_AVAILABILITY"));
            }
        }
    }

    public void unRegisterBroadcastReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored, so this can be called in any state.
        try {
            getActivity().unregisterReceiver(mInetAvailibilityBroadcastReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public void hideInetAvailabilityView() {
        // Also drops the receiver, so a hidden group is no longer updated.
        mFragTollbarGroup.setVisibility(View.GONE);
        mFragTollbarGroup.setOnClickListener(null);
        unRegisterBroadcastReceiver();
    }

    public void showInetAvailabilityView() {
        mFragTollbarGroup.setVisibility(View.VISIBLE);
        // A tap on the group asks the service to refresh its indicators.
        mFragTollbarGroup.setOnClickListener(onCheckInetClickedListener);
    }

    private View.OnClickListener onCheckInetClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InternetCheckService inetService = InternetCheckService.getIntance();
            if (inetService != null) {
                inetService.refreshInetIndicators();
            }
        }
    };

    private void setInetAvailibilityIndicator(boolean isInActive, boolean isConnectedToGoogle, boolean isConnectedToSyncServer) {
        // An inactive indicator greys out both views whatever the connection flags say.
        if (isInActive) {
            setInetIndicatorColor(mFragInetAllAvailanility, getResources().getColor(R.color._color_net_inactive));
            setInetIndicatorColor(mFragInetServiceContentAvailanility, getResources().getColor(R.color._color_net_inactive));
        } else {
            setInetIndicatorColor(mFragInetAllAvailanility,
                    getResources().getColor(isConnectedToGoogle ? R.color._color_net_available : R.color._color_net_not_available));
            setInetIndicatorColor(mFragInetServiceContentAvailanility,
                    getResources().getColor(isConnectedToSyncServer ? R.color._color_net_available : R.color._color_net_not_available));
        }
    }

    private void setInetIndicatorColor(View view, int color) {
        // Either indicator view may be missing from the layout; it is then skipped.
        if (view == null) {
            return;
        }
        // Create a new GradientDrawable instance
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable corner radius and stroke width are in pixels.
        shapeDrawable.setCornerRadius(5f);
        // Set the stroke line width and color of shape
        shapeDrawable.setStroke(1, Color.WHITE);
        shapeDrawable.setColor(color);
        view.setBackground(shapeDrawable);
    }

    protected String getSearchQuery() {
        return mSearchHelper.getSearchQuery();
    }

    /** True lets the hosting activity go back; a fragment with an open panel closes it and says false. */
    public boolean onBackPress() {
        return true;
    }
}
