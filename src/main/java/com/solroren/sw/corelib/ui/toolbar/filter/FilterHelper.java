/*
 * Runs a filter drawer: it inflates the drawer into a host FrameLayout and keeps a SparseArray of
 * Filter objects keyed by filter id, with an optional favorites entry backed by DbFavoriteFilter.
 * Header buttons (done, back, reset, edit, add favorite) are routed to a stack of
 * IFilterBarStateListener views, whose top entry is the filter page currently open. Validation and
 * the current SQL expression come from an outside IFilterValidateCallback. The constructor,
 * initHelper and initHelperValues must be called in that order. State is saved through
 * onSaveInstanceState, and loadState reads it back; loadState may park the list as invalid so that
 * initHelperValues rebuilds it.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbFavoriteFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.FavoriteFilterModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.FilterFavoriteViewFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLWidgetFragment;

import java.util.HashMap;
import java.util.Stack;

public class FilterHelper implements IFilterValidateCallback, IFilterStateListener {

    /**
     * Bundle keys written by onSaveInstanceState and read by loadState; a key renamed in one place
     * must be renamed in the other or the value comes back null or false.
     */
    private static final String BUNDLE_FILTERS_LIST_KEY = "debts_filters_list";
    private static final String BUNDLE_LAST_FILTER_TAG_KEY = "last_opened_filter_tag";
    private static final String BUNDLE_GPS = "gps";
    private static final String BUNDLE_FILTERS_CUSTOM_STATE_KEY = "custom_state_filter_key";
    private static final String BUNDLE_DIALOG_SHOWING = "BUNDLE_DIALOG_SHOWING";
    private static final String BUNDLE_LAST_SQL = "BUNDLE_LAST_SQL";
    private static final String BUNDLE_ENTERED_VALUE = "BUNDLE_ENTERED_VALUE";
    private static final String BUNDLE_DEFAULT_VALUES = "BUNDLE_DEFAULT_VALUES";
    private static final String BUNDLE_FAVORITES_SUPPORT = "FAV_SUPPORT";
    private static final String BUNDLE_FILTERS_FORM_TAG = "BUNDLE_FILTERS_FORM_TAG";

    /**
     * Button codes passed to notifyClick, which hands them to listeners through onButtonClicked,
     * and to onRequestRequiredBtn, which picks the header buttons to show.
     */
    public static final int FILTER_RESET = 1;
    public static final int FILTER_APPLY = 2;
    public static final int FILTER_BACK = 3;
    public static final int FILTER_DESTROY = 4;
    public static final int FILTER_EDIT = 5;
    public static final int FILTER_ADD_FAVORITE = 6;

    // Key and id of the favorites filter in the filters list
    private static final int FAVORITES_FILTER_ID = -777;

    /**
     * Queried only by hasGpsCoordinates, for last known fixes; no location updates are requested.
     */
    private final LocationManager mLocationManager;

    private FragmentActivity mContextActivity;

    /**
     * Filters keyed by id, in ascending key order. The list is null until initList runs or a saved
     * state supplies it, and filterValidate sets it back to null when a restored filter is
     * invalid.
     */
    private SparseArray<Filter> mFilters;

    /**
     * Open filter views in the order they were opened; peek() is the page on screen. Listeners are
     * not saved with the state and register again through onFilterCreated.
     */
    private Stack<IFilterBarStateListener> mStateListeners;

    private TextView mDrawerTitleTextView;
    private View mNavigationBackView;
    private ListView mFiltersListView;
    private FrameLayout mFilterContentContainer;
    private FrameLayout mFilterConfigContainer;
    private View mResetButton;
    private ImageButton mEditBtn;
    private ImageButton mFavorites;

    /**
     * Tag of the filter whose page is open, also used as its fragment tag; null means the plain
     * filter list is showing.
     */
    private String mLastOpenedFilterTag;
    private FiltersAdapter mFiltersAdapter;

    private IFilterListener mFilterSelectedListener;
    private IFilterValidateCallback mFilterValidateListener;

    /**
     * When true, isFilterSelected reports a selection whatever the individual filters say.
     */
    private boolean mCustomSelectedFilterState;
    /**
     * Set by onSaveInstanceState; onResume restores the open page only after a save, and
     * resetIfDest skips resetting once a save has happened.
     */
    private boolean mHadSave;
    /**
     * When true, initHelperValues does not apply the stored default favorite.
     */
    private boolean restoreCustomFilter = false;

    /**
     * True once loadState has run; this also blocks applying the default favorite, so a restored
     * selection is not overwritten.
     */
    private boolean mIsRestored;
    /**
     * Restored flag that makes initHelperValues reopen the save-favorite dialog after recreation.
     */
    private boolean mDialogShowing;

    private AlertDialog mSaveFavoriteDialog;

    private EditText mFavFilterName;

    /**
     * Whole restored list parked by filterValidate because one entry failed isFilterValid;
     * initHelperValues reuses these objects with fresh extra data, then clears the field.
     */
    private SparseArray<Filter> mNotValidFilters;

    /**
     * Trimmed SQL taken when the favorites button was pressed; the dialog's save button stores it
     * under the entered title.
     */
    private String mLastSql;

    /**
     * Dialog text carried across recreation and put back into the name field by initHelper.
     */
    private String mEnteredName;

    private String mFormTag;

    /**
     * True only when the validate callback returns an SQL expression and a form tag is set; it
     * gates every time the favorites button is shown.
     */
    private boolean mHasFavSupport;

    private ViewGroup mContainerLayout;

    /**
     * Default value per filter id. For the favorites entry this is the id of the stored default
     * favorite, which is handed to FilterFavoriteViewFragment.
     */
    private HashMap<Integer,String> mDefaultValues;

    private Location mRelevantCoord;
    /**
     * Static copy of the last coordinate lookup, so the static setupGps can use it without an
     * instance; only hasGpsCoordinates updates it.
     */
    private static Location mStRelevantCoord;

    public FilterHelper(Bundle savedInstanceState) {

        // With no saved state everything starts empty; otherwise loadState fills the fields and
        // may park the filters as invalid.
        if (savedInstanceState == null) {
            mLastOpenedFilterTag = null;
            mFilters = null;
            mDefaultValues = new HashMap<>();
            mCustomSelectedFilterState = false;
            mRelevantCoord = null;
            mIsRestored = false;
            mDialogShowing = false;
            mLastSql = "";
            mEnteredName = "";
            mFormTag =  null;
        } else {
            loadState(savedInstanceState);
        }
        // Done after either branch so that both paths get the location manager and an empty
        // listener stack.
        mLocationManager = (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        mStateListeners = new Stack<>();

    }

    /**
     * Does nothing on a null container. The container's context is cast to FragmentActivity, so
     * the host must be one. Earlier content is cleared before the drawer layout is inflated into
     * it.
     */
    public void initHelper(FrameLayout containerLayout) {
        if (containerLayout != null) {
            mContainerLayout = containerLayout;
            mContextActivity = (FragmentActivity) containerLayout.getContext();
            containerLayout.removeAllViews();
            // Keeps the parent from intercepting touch events, so gestures inside the drawer reach
            // the filter views.
            containerLayout.getParent().requestDisallowInterceptTouchEvent(true);

            LayoutInflater.from(mContextActivity).inflate(R.layout.drawer_filters_container, containerLayout);

            // Inflated without a parent because it becomes the dialog's content view.
            View inputView = LayoutInflater.from(mContextActivity).inflate(R.layout.text_input, null);
            TextInputLayout inputContainer = inputView.findViewById(R.id.text_input_layout);
            mFavFilterName = inputContainer.getEditText();
            mFavFilterName.setText(mEnteredName);
            mFavFilterName.selectAll();
            inputContainer.setHint(mContextActivity.getString(R.string.drawer_filter_name));
            // The positive button gets a null listener here; its real handler is attached in the
            // show listener below.
            mSaveFavoriteDialog = new AlertDialog.Builder(mContextActivity, R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.drawer_title_filter_save)
                    .setView(inputView)
                    .setPositiveButton(R.string.label_save, null)
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                        mFavFilterName.setText("");
                    })
                    .create();

            // A handler set through getButton after the dialog is shown replaces the builder's
            // auto-dismiss, so an invalid name keeps the dialog open; dismiss is called only after
            // a successful save.
            mSaveFavoriteDialog.setOnShowListener(dialog -> {
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(view -> {
                    final int length = mFavFilterName.getText().length();
                    final String title = mFavFilterName.getText().toString();

                    // Empty or duplicate names show an error on the field, and the error is
                    // cleared again after 2000 ms.
                    if (length == 0) {
                        mFavFilterName.setError(mContextActivity.getString(R.string.drawer_title_filter_empty));
                        mFavFilterName.postDelayed(() -> mFavFilterName.setError(null), 2000);
                    } else if (DbFavoriteFilter.isFavoriteTitleExists(mFormTag, title)) {
                        mFavFilterName.setError(mContextActivity.getString(R.string.drawer_title_filter_duplicate));
                        mFavFilterName.postDelayed(() -> mFavFilterName.setError(null), 2000);
                    } else {
                        // setupFavorite adds the favorites entry when this is the first saved
                        // favorite; the adapter is refreshed so the list shows it.
                        saveFavoriteFilter(title, mLastSql);
                        setupFavorite();
                        mFiltersAdapter.notifyDataSetChanged();

                        mFavFilterName.setText("");
                        mSaveFavoriteDialog.dismiss();
                    }
                });
            });
        }
    }

    /**
     * Must follow initHelper, because nothing happens while mContainerLayout is null. It merges
     * the caller's filters into the list, wires the buttons and adapter, restores an open page,
     * and may apply the default favorite.
     */
    public void initHelperValues(IFilterListener listener,
                                 IFilterValidateCallback callback,
                                 SparseArray<Filter> filters,
                                 String formTag) {

        if (mContainerLayout != null) {
            mFilterSelectedListener = listener;
            mFilterValidateListener = callback;

            // A null list means a fresh start or a parked invalid list, so a new list is built. A
            // restored list only needs a fresh favorites view.
            if (mFilters == null) {
                initList(formTag);
            } else {
                setupFavorite();
            }

            // Incoming filters replace the list by key unless a parked list of the same size
            // exists. Example: a parked list of 4 (favorites plus 3) against 3 incoming filters
            // takes this branch, and fresh objects are used.
            if ( mNotValidFilters == null || mNotValidFilters.size() != filters.size()) {

                for (int i = 0; i < filters.size(); i++) {
                    int key = filters.keyAt(i);
                    Filter filter = filters.valueAt(i);

                    if (filter == null) {
                        // A null entry fails fast and names its key, instead of failing later in
                        // the adapter.
                        throw new IllegalArgumentException("Filter with next key:\"" + key + "\" has null reference");
                    }

                    mFilters.put(key, filter);
                }

            } else {

                // Keeps the parked filters' state and refreshes their extra data from the incoming
                // filter at the same index, so both arrays are assumed to hold the same ids in the
                // same order.
                for (int i = 0; i < filters.size(); i++) {
                    Filter filter = mNotValidFilters.valueAt(i);
                    filter.resetFilterExtraData(filters.valueAt(i).getFilterExtraData());
                    mFilters.put(filters.keyAt(i), filter);
                }
                mNotValidFilters = null;
            }

            mFiltersListView = mContainerLayout.findViewById(R.id.widget_richlistview_drawer_filters_layout);
            mFilterContentContainer = mContainerLayout.findViewById(R.id.widget_filters_container);
            mFilterConfigContainer = mContainerLayout.findViewById(R.id.widget_filter_config_container);

            mEditBtn = mContainerLayout.findViewById(R.id.drawer_filters_list_header_favorites_setupdefault);
            mResetButton = mContainerLayout.findViewById(R.id.widget_richlistview_drawer_reset_button);

            // Edit goes only to the page on top of the stack.
            mEditBtn.setOnClickListener(view -> {
                notifyClick(FILTER_EDIT, true, false);
            });

            // Both branches set the same layout; only the reset button's visibility depends on
            // whether any filters were given.
            if (filters.size() > 0) {
                mFiltersListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mResetButton.setVisibility(View.VISIBLE);

                // With a page open, only that filter is reset and every open view is refreshed.
                // From the list, the top view gets FILTER_RESET, all visible filters are reset and
                // the listener is told.
                mResetButton.setOnClickListener(view -> {
                    Logger.log(Event.FiltersReset, Activity.Click);
                    Filter filter = getFilterWithTag(mLastOpenedFilterTag);
                    if (filter != null) {
                        filter.resetFilter(true);
                        mFilterSelectedListener.onFilterSelected(filter);
                        for (int i = 0; i < mStateListeners.size(); i++) {
                            mStateListeners.get(i).onFilterRefresh();
                        }

                        mFiltersAdapter.notifyDataSetChanged();
                    } else {
                        notifyClick(FILTER_RESET, true, false);
                        resetFilters();
                        mFilterSelectedListener.onFiltersReset();

                        mFiltersAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                mFiltersListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mResetButton.setVisibility(View.GONE);
            }

            // Must run before mFavorites is used below, because it looks up the header views
            // including mFavorites.
            addDrawerHeader();

            mFiltersAdapter = new FiltersAdapter(this, mFilters, mFormTag);
            mFiltersListView.setAdapter(mFiltersAdapter);


            // The open tag may belong to a favorite page that is not in the list; its filter is
            // then taken from the FilterFavoriteViewFragment found by that tag, and restoreState
            // may receive null.
            if (mLastOpenedFilterTag != null) {
                Filter filter = getFilterWithTag(mLastOpenedFilterTag);
                if (filter == null) {
                    FragmentManager fragmentManager = mContextActivity.getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag(mLastOpenedFilterTag);
                    if (fragment != null && fragment instanceof FilterFavoriteViewFragment) {
                        filter = ((FilterFavoriteViewFragment) fragment).mFilter;
                    }
                }
                mFiltersAdapter.restoreState(filter);
            } else {
                mFilterConfigContainer.setVisibility(View.GONE);
                mFilterContentContainer.setVisibility(View.GONE);
                mFiltersListView.setVisibility(View.VISIBLE);
            }

            // Needs favorites at index 0 plus at least one other filter. The default favorite is
            // applied only on a fresh start with nothing selected. setFromPreviousState(true)
            // stops onSelectFilterDefault from selecting it again, so only initDefaultFilter
            // selects it.
            if (mFilters.size() > 1 && mFilters.valueAt(0).getFilterId() == FAVORITES_FILTER_ID) {
                Filter filter = mFilters.valueAt(0);
                if (!filter.isSelected() && !mIsRestored && !restoreCustomFilter) {
                    initDefaultFilter(filter);
                    filter.setFilterView(FilterFavoriteViewFragment.getInstanse(mFormTag, getDefaultValue(FAVORITES_FILTER_ID)));
                    filter.setFromPreviousState(true);
                    checkFilterValues(filter, true);
                }

                // The first ordinary filter begins a new group, visually separate from favorites.
                mFilters.valueAt(1).setIsStartOfNewGroup(true);
            }

            // With no SQL expression or no form tag, favorites cannot be saved, so the button
            // stays hidden.
            mHasFavSupport = (mFilterValidateListener.getFilterSqlExpression() != null && mFormTag != null);

            mFavorites.setVisibility(mHasFavSupport ? View.VISIBLE : View.GONE);

            // Reopens the save dialog if it was showing when state was saved.
            if (mDialogShowing) {
                mSaveFavoriteDialog.show();
            }
        }
    }

    /**
     * Replaces the list with an empty one and records the form tag. The favorites entry is added
     * only for a non-empty tag.
     */
    public SparseArray<Filter> initList(String filterTag) {
        mFilters = new SparseArray<>();
        mFormTag = filterTag;
        if (!TextUtils.isEmpty(filterTag)) {
            setupFavorite();
        }
        return mFilters;
    }
    /**
     * Config and content containers are shown one at a time; these two methods switch between
     * them.
     */
    public void showFilterConfigContainer() {
        mFilterConfigContainer.setVisibility(View.VISIBLE);
        mFilterContentContainer.setVisibility(View.GONE);
    }

    public void hideFilterConfigContainer() {
        mFilterConfigContainer.setVisibility(View.GONE);
        mFilterContentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when no filter has this key.
     */
    public Filter getFilter(int key) {
        return mFilters.get(key);
    }

    public SparseArray<Filter> getFilters() {
        return mFilters;
    }

    public void setRestoreCustomFilter(boolean restoreCustomFilter) {
        this.restoreCustomFilter = restoreCustomFilter;
    }

    /**
     * Listeners, views and the dialog itself are not saved; only the dialog's text and whether it
     * was showing are stored.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_LAST_FILTER_TAG_KEY, mLastOpenedFilterTag);
        outState.putSparseParcelableArray(BUNDLE_FILTERS_LIST_KEY, mFilters);
        outState.putBoolean(BUNDLE_FILTERS_CUSTOM_STATE_KEY, mCustomSelectedFilterState);
        outState.putBoolean(BUNDLE_FAVORITES_SUPPORT, mHasFavSupport);
        outState.putParcelable(BUNDLE_GPS, mRelevantCoord);
        outState.putSerializable(BUNDLE_DEFAULT_VALUES, mDefaultValues);
        outState.putString(BUNDLE_LAST_SQL, mLastSql);
        outState.putString(BUNDLE_ENTERED_VALUE, mFavFilterName != null? mFavFilterName.getText().toString() : "");
        outState.putBoolean(BUNDLE_DIALOG_SHOWING, mSaveFavoriteDialog != null && mSaveFavoriteDialog.isShowing());
        outState.putString(BUNDLE_FILTERS_FORM_TAG, mFormTag);

        // Marks that a save happened, which onResume and resetIfDest check.
        mHadSave = true;
    }

    /**
     * Reopens the saved page only after a state save, once the adapter exists.
     */
    public void onResume() {
        if (mLastOpenedFilterTag != null && mFiltersAdapter != null && mHadSave) {
            Filter filter = getFilterWithTag(mLastOpenedFilterTag);
            mFiltersAdapter.restoreState(filter);
        }
    }

    /**
     * Detaches the config fragment and the open page's fragment, with commitAllowingStateLoss so
     * the commit does not throw if state has already been saved. With no page open,
     * MLWidgetFragment instances found under filter tags are removed instead.
     */
    public void onPause() {
        if (mContextActivity != null) {
            FragmentManager fragmentManager = mContextActivity.getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.widget_filter_config_container);
            if (fragment != null) {
                fragmentManager.beginTransaction().detach(fragment).commitAllowingStateLoss();
            }

            if (mLastOpenedFilterTag != null) {
                fragment = fragmentManager.findFragmentByTag(mLastOpenedFilterTag);
                if (fragment != null) {
                    fragmentManager.beginTransaction().detach(fragment).commitAllowingStateLoss();
                }
            } else if (mFilters != null) {
                for (int i = 0; i < mFilters.size(); i++) {
                    fragment = fragmentManager.findFragmentByTag(mFilters.get(mFilters.keyAt(i)).getFilterTag());
                    if (fragment != null && fragment instanceof MLWidgetFragment) {
                        fragmentManager.beginTransaction().remove(fragment).commit();
                    }
                }
            }
        }
    }

    /**
     * Switches the drawer from the list to the filter's page: the title changes, back appears, the
     * list and favorites are hidden, and the tag is recorded for restore and reset.
     */
    public void changeTitle(Filter filter) {
        mDrawerTitleTextView.setText(filter.getFilterName());
        mNavigationBackView.setVisibility(View.VISIBLE);
        mFiltersListView.setVisibility(View.GONE);
        mFavorites.setVisibility(View.GONE);
        mFilterContentContainer.setVisibility(View.VISIBLE);
        mLastOpenedFilterTag = filter.getFilterTag();
    }

    /**
     * Same switch, but with a caller-given title, and the reset button is hidden as well.
     */
    public void changeTitle(Filter filter, String customeTitle) {
        mDrawerTitleTextView.setText(customeTitle);
        mNavigationBackView.setVisibility(View.VISIBLE);
        mFiltersListView.setVisibility(View.GONE);
        mResetButton.setVisibility(View.GONE);
        mFavorites.setVisibility(View.GONE);
        mFilterContentContainer.setVisibility(View.VISIBLE);
        mLastOpenedFilterTag = filter.getFilterTag();
    }

    /**
     * For a CustomFilter whose expression has a GPS argument, coordinates are filled in only when
     * a fix is available; otherwise the filter is selected unchanged. applyDefault picks the
     * default path, which can mark the filter selected, or the user path, which can open its page.
     */
    public void checkFilterValues(Filter filter, boolean applyDefault) {
        if (filter instanceof CustomFilter) {
            CustomFilter favoriteFilter = (CustomFilter) filter;
            if (favoriteFilter.hasGpsArg() && hasGpsCoordinates()) {
                favoriteFilter.putGps(mRelevantCoord.getLatitude(), mRelevantCoord.getLongitude());
            }
        }

        if (applyDefault) {
            onSelectFilterDefault(filter);
        } else {
            onSelectFilter(filter);
        }
    }

    /**
     * Filters that come from a restored state keep their own selected flag; only others are forced
     * to selected.
     */
    public void onSelectFilterDefault(Filter filter) {
        if (!filter.isFromPreviousState()) {
            filter.setSelected(true);
        }

        if (mFilterSelectedListener != null) {
            mFilterSelectedListener.onFilterSelected(filter);
        }
    }

    public void onSelectFilter(Filter filter) {
        if (mFilterSelectedListener != null) {
            mFilterSelectedListener.onFilterSelected(filter);
        }

        // Depth filters open a page of their own in the drawer.
        if (filter.isDepth()) {
            changeTitle(filter);
        }
    }

    public FragmentActivity getContextActivity() {
        return mContextActivity;
    }

    /**
     * The custom flag takes priority. Otherwise the first filter that is both selected and visible
     * gives true; hidden selected filters do not count.
     */
    public boolean isFilterSelected() {
        if (mCustomSelectedFilterState) {
            return mCustomSelectedFilterState;
        }

        for (int i = 0; i < mFilters.size(); i++) {
            int key = mFilters.keyAt(i);
            Filter filter = mFilters.get(key);

            if (filter.isSelected() && filter.isVisible()) {
                return true;
            }
        }
        return mCustomSelectedFilterState;
    }

    public void refreshFiltersList() {
        if (mFiltersAdapter != null) {
            mFiltersAdapter.notifyDataSetChanged();
        }
    }

    public void setCustomFilterState(boolean selectedCustomFilterState) {
        mCustomSelectedFilterState = selectedCustomFilterState;
    }

    /**
     * Duplicates are ignored, so a view registered twice stays at its first position and is not
     * moved to the top.
     */
    public void addFilterBarStateListener(IFilterBarStateListener listener) {
        if (!mStateListeners.contains(listener)) {
            mStateListeners.push(listener);
        }
    }

    public void removeFilterBarStateListener(IFilterBarStateListener listener) {
        if (mStateListeners.contains(listener)) {
            mStateListeners.remove(listener);
        }
    }

    public void removeDefault(int key) {
        if (mDefaultValues.containsKey(key)) {
            mDefaultValues.remove(key);
        }
    }

    /**
     * Returns null for an id with no default.
     */
    public String getDefaultValue(int key) {
        return mDefaultValues.containsKey(key) ? mDefaultValues.get(key) : null;
    }

    /**
     * Clears the cached fix so the next hasGpsCoordinates call queries the providers again.
     */
    public void resetCoord() {
        mRelevantCoord = null;
    }

    /**
     * A cached fix counts as available without a new query. Otherwise GPS, network and passive
     * fixes are read in that order, and a later non-null one overwrites an earlier one. Example:
     * if GPS and network both have fixes and passive has none, the network fix is kept.
     */
    public boolean hasGpsCoordinates() {
        if (mRelevantCoord == null) {
            Location lastGpsLocation;
            Location lastNetworkLocation;
            Location lastPassiveLocation;

            boolean hasCoord = false;

            lastGpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastGpsLocation != null) {
                mRelevantCoord = lastGpsLocation;
                hasCoord = true;
            }

            lastNetworkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastNetworkLocation != null) {
                mRelevantCoord = lastNetworkLocation;
                hasCoord = true;
            }

            lastPassiveLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (lastPassiveLocation != null) {
                mRelevantCoord = lastPassiveLocation;
                hasCoord = true;
            }

            // Also updates the static copy that setupGps uses, even when the lookup found nothing.
            mStRelevantCoord = mRelevantCoord;
            return hasCoord;
        }

        return true;
    }

    /**
     * Delegates to the outside validator and shows an error snackbar when it rejects the
     * expression.
     */
    @Override
    public boolean filterValidate(String expression, int length) {
        boolean isValid = mFilterValidateListener.filterValidate(expression, length);
        if (!isValid) {
            showError(R.string.drawer_message_filter_error);
        }

        return isValid;
    }

    @Override
    public boolean filterValidate(String expression) {
        // GPS placeholders are filled with 0,0 so the expression can be checked for syntax without
        // a real fix.
        if (CustomFilter.hasGpsArg(expression)) {
            expression = CustomFilter.putGps(expression, 0, 0);
        }
        boolean isValid = mFilterValidateListener.filterValidate(expression);
        if (!isValid) {
            showError(R.string.drawer_message_filter_error);
        }

        return isValid;
    }

    /**
     * Fills GPS placeholders with the coordinate from the last hasGpsCoordinates lookup of any
     * helper instance; expressions without a GPS argument come back unchanged.
     */
    public static String setupGps(String expression) {
        if (CustomFilter.hasGpsArg(expression)) {
            expression = CustomFilter.putGps(expression, mStRelevantCoord.getLatitude(), mStRelevantCoord.getLongitude());
        }

        return expression;
    }

    @Override
    public String getFilterSqlExpression() {
        return mFilterValidateListener != null ? mFilterValidateListener.getFilterSqlExpression() : null;
    }

    /**
     * Filter view fragments join the listener stack when created and leave it when destroyed, so
     * the stack tracks the pages that exist.
     */
    @Override
    public void onFilterCreated(FilterViewFragment listener) {
        addFilterBarStateListener(listener);
    }

    @Override
    public void onFilterDestroyed(FilterViewFragment listener) {
        removeFilterBarStateListener(listener);
    }

    /**
     * Every button is hidden first, and only the requested ones are shown, so null or empty input
     * leaves none visible. FILTER_BACK maps to no button here, and favorites still needs
     * mHasFavSupport.
     */
    @Override
    public void onRequestRequiredBtn(Integer... btns) {
        hideAllButtons();

        if (btns == null) {
            return;
        }

        for (int btn : btns) {
            switch (btn) {
                case FILTER_ADD_FAVORITE:
                    mFavorites.setVisibility(mHasFavSupport ? View.VISIBLE : View.GONE);
                    break;
                case FILTER_BACK:
                    break;
                case FILTER_RESET:
                    mResetButton.setVisibility(View.VISIBLE);
                    break;
                case FILTER_EDIT:
                    mEditBtn.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * After every open view refreshes, the favorites entry is dropped if the last stored favorite
     * is gone.
     */
    @Override
    public void refreshFilter(Filter filter) {
        for (int j = 0; j < mStateListeners.size(); j++) {
            mStateListeners.get(j).onFilterRefresh();
        }
        removeFavorite();
    }

    /**
     * The open page's fragment is detached before its tag is forgotten, so a later back or resume
     * does not find it.
     */
    public void resetLastOpenedFilterTag() {

        if (mContextActivity != null) {
            FragmentManager fragmentManager = mContextActivity.getSupportFragmentManager();
            if (mLastOpenedFilterTag != null) {
                Fragment fragment = fragmentManager.findFragmentByTag(mLastOpenedFilterTag);
                if (fragment != null) {
                    fragmentManager.beginTransaction().detach(fragment).commitAllowingStateLoss();
                }
            }
        }
        mLastOpenedFilterTag = null;
    }

    /**
     * Null strings and a null default map keep the current values; the tag, the filters and the
     * coordinate are taken as stored.
     */
    public void loadState(Bundle outState) {
        mLastOpenedFilterTag = outState.getString(BUNDLE_LAST_FILTER_TAG_KEY);
        mFilters = outState.getSparseParcelableArray(BUNDLE_FILTERS_LIST_KEY);
        HashMap<Integer,String> defaultValues = (HashMap<Integer,String>) outState.getSerializable(BUNDLE_DEFAULT_VALUES);
        mDefaultValues = defaultValues != null ? defaultValues : mDefaultValues;
        mCustomSelectedFilterState = outState.getBoolean(BUNDLE_FILTERS_CUSTOM_STATE_KEY);
        mRelevantCoord = outState.getParcelable(BUNDLE_GPS);
        mIsRestored = true;
        mDialogShowing = outState.getBoolean(BUNDLE_DIALOG_SHOWING);
        String lastSql = outState.getString(BUNDLE_LAST_SQL);
        mLastSql = lastSql != null ? lastSql : mLastSql;
        String enteredName = outState.getString(BUNDLE_ENTERED_VALUE);
        mEnteredName = enteredName != null ? enteredName : mEnteredName;
        mFormTag = outState.getString(BUNDLE_FILTERS_FORM_TAG);

        // Parks the restored list if any filter is no longer valid, so initHelperValues rebuilds
        // it from the caller's filters.
        filterValidate();
    }

    /**
     * Sends a module request before resetting, then resets only visible filters, with false passed
     * to resetFilter.
     */
    private void resetFilters() {
        if (mFilters != null) {
            ModuleRequest moduleRequest = new ModuleRequest("Filter.UplFilterName");
            ModuleManager.getInstance().sendRequest(moduleRequest);

            for (int i = 0; i < mFilters.size(); i++) {
                Filter filter = mFilters.valueAt(i);
                if (filter.isVisible()) {
                    filter.resetFilter(false);
                }

            }
        }
    }

    /**
     * One invalid filter is enough to park the whole list and null mFilters.
     */
    private void filterValidate() {
        if (mFilters != null) {
            for (int i = 0; i < mFilters.size(); i++) {
                Filter filter = mFilters.valueAt(i);
                if (!filter.isFilterValid()) {
                    mNotValidFilters = mFilters;
                    mFilters = null;
                    break;
                }
            }
        }
    }

    /**
     * Adds a favorites entry when none exists and the database holds favorites for this form. Its
     * tag is built from the form tag's hash, so each form gets its own fragment tag. An existing
     * entry only gets a fresh view with no default.
     */
    private void setupFavorite() {

        if (mFormTag != null) {
            int index = mFilters.indexOfKey(FAVORITES_FILTER_ID);

            if (index == -1 && DbFavoriteFilter.hasFavorites(mFormTag)) {
                CustomFilter filter = (CustomFilter) new Filter.FilterBuilder(Filter.Type.FAVORITES,
                        FAVORITES_FILTER_ID,
                        "FAVORITE_FILTER" + mFormTag.hashCode())
                        .setFilterName(R.string.drawer_filter_favorite)
                        .build();

                // The current first filter will sit after favorites, so it becomes the start of a
                // new group.
                if (mFilters.size() > 0 && mFilters.valueAt(0).getFilterId() != FAVORITES_FILTER_ID) {
                    mFilters.valueAt(0).setIsStartOfNewGroup(true);
                }

                // The new entry counts as restored if any filter in the list does, so a restored
                // selection is not overwritten.
                filter.setFromPreviousState(isRebornedFilters());

                mFilters.put(FAVORITES_FILTER_ID, filter);
                filter.setFilterView(FilterFavoriteViewFragment.getInstanse(mFormTag, getDefaultValue(FAVORITES_FILTER_ID)));

            } else if (index != -1) {
                Filter filter = mFilters.valueAt(index);

                filter.setFilterView(FilterFavoriteViewFragment.getInstanse(mFormTag, null));
            }
        }
    }

    /**
     * Linear scan by tag; returns null when nothing matches, including for a null tag.
     */
    private Filter getFilterWithTag(String filterTag) {
        Filter filter = null;
        for (int i = 0; i < mFilters.size(); i++) {
            if (mFilters.valueAt(i).getFilterTag().equals(filterTag)) {
                return mFilters.valueAt(i);
            }
        }

        return filter;
    }

    /**
     * Shows a long snackbar on the root view, with brand-colored, centered text.
     */
    private void showError(int textRes) {
        Snackbar snackbar = Snackbar.make(mContainerLayout.getRootView(), textRes, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(mContextActivity.getResources().getColor(R.color._color_brand));
        textView.setGravity(Gravity.CENTER);
        snackbar.show();
    }

    /**
     * True if at least one filter was carried over from a previous state.
     */
    private boolean isRebornedFilters() {
        int size = mFilters.size();
        for (int i = 0; i < size; i++) {
            if (mFilters.valueAt(i).isFromPreviousState()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Wires the header: title, done, back and favorites. It ends with the default button bar.
     */
    private void addDrawerHeader() {

        mDrawerTitleTextView = mContainerLayout.findViewById(R.id.drawer_filters_list_header_title);
        mDrawerTitleTextView.setText(mContextActivity.getResources().getString(R.string.c_svm_label_filters));

        View doneBtn = mContainerLayout.findViewById(R.id.drawer_filters_list_header_done);
        // An ordinary top page gets FILTER_APPLY sent to all open views after done is reported. A
        // "PARAMS_CONFIG" page gets it alone and is popped off the stack. With no pages open, only
        // done is reported.
        doneBtn.setOnClickListener(view -> {
            if (!mStateListeners.isEmpty()) {
                if (!mStateListeners.peek().getFilterTag().equals("PARAMS_CONFIG")) {
                    mFilterSelectedListener.onFilteringDone();
                    notifyClick(FILTER_APPLY, false, false);
                } else {
                    notifyClick(FILTER_APPLY, true, true);
                }
            } else {
                mFilterSelectedListener.onFilteringDone();
            }
        });

        mNavigationBackView = mContainerLayout.findViewById(R.id.drawer_filters_list_header_back);
        mNavigationBackView.setVisibility(View.INVISIBLE);
        mNavigationBackView.setOnClickListener(view -> navigationBackViewClick());

        // init category favourites
        mFavorites = mContainerLayout.findViewById(R.id.drawer_filters_list_header_favorites);

        // Saving needs a selection. The current SQL is trimmed before it is compared, so the same
        // expression with extra spaces counts as an existing favorite.
        mFavorites.setOnClickListener(view -> {
            if (!mFiltersAdapter.hasSelectedFilter()) {
                showError(R.string.drawer_message_filter_select_required);
            } else {
                mLastSql = getFilterSqlExpression();
                mLastSql = mLastSql.trim();
                if (DbFavoriteFilter.isFavoriteExists(mFormTag, mLastSql)) {
                    showError(R.string.drawer_message_filter_favorite_exists);
                } else {
                    mSaveFavoriteDialog.show();
                }
            }
        });

        showDefaultBtnBar();
    }

    /**
     * With no config panel showing, back returns to the filter list and forgets the open tag.
     * Otherwise it closes the config panel and goes back to the open filter's page. In both cases
     * the top view then gets FILTER_BACK and is popped.
     */
    public void navigationBackViewClick() {
        if (mFilterConfigContainer != null) {

            if (mFilterConfigContainer.getVisibility() == View.GONE) {
                mLastOpenedFilterTag = null;
                mFilterContentContainer.setVisibility(View.GONE);
                mFilterContentContainer.removeAllViews();
                mFiltersListView.setVisibility(View.VISIBLE);
                mResetButton.setVisibility(View.VISIBLE);
                mFavorites.setVisibility(mHasFavSupport ? View.VISIBLE : View.GONE);

                mDrawerTitleTextView.setText(mContextActivity.getResources().getString(R.string.c_svm_label_filters));
                mNavigationBackView.setVisibility(View.INVISIBLE);
            } else {
                mFilterConfigContainer.setVisibility(View.GONE);
                mFilterConfigContainer.removeAllViews();
                mFilterContentContainer.setVisibility(View.VISIBLE);
                if (mLastOpenedFilterTag != null) {
                    Filter filter = getFilterWithTag(mLastOpenedFilterTag);
                    if (filter != null) {
                        changeTitle(filter);
                    }
                }
            }
        }

        notifyClick(FILTER_BACK, true, true);
    }

    private void saveFavoriteFilter(String title, String expression) {
        DbFavoriteFilter.saveFavoriteFilter(mFormTag, title, expression);
    }

    /**
     * The default bar shows favorites (if supported) and reset.
     */
    private void showDefaultBtnBar() {
        onRequestRequiredBtn(FILTER_ADD_FAVORITE, FILTER_RESET);
    }

    /**
     * isTopOnly sends the code only to the top view. Otherwise it goes to every view from the
     * bottom up, or, when needRemove is set, each view is popped and notified from the top down.
     * After FILTER_BACK the bar follows the new top view's required buttons, or falls back to the
     * default bar and the list when none remain.
     */
    private void notifyClick(int btn, boolean isTopOnly, boolean needRemove) {

        if (!mStateListeners.isEmpty()) {
            if (isTopOnly) {
                mStateListeners.peek().onButtonClicked(btn);
            } else {
                if (!needRemove) {
                    for (int i = 0; i < mStateListeners.size(); i++) {
                        mStateListeners.get(i).onButtonClicked(btn);
                    }
                } else {
                    while (!mStateListeners.isEmpty()) {
                        mStateListeners.pop().onButtonClicked(btn);
                    }
                }
            }

            if (needRemove) {
                mStateListeners.pop();
            }

            if (btn == FILTER_BACK && !mStateListeners.isEmpty()) {
                onRequestRequiredBtn(mStateListeners.peek().getRequiredBtn());
            }

            if (btn == FILTER_BACK && mStateListeners.isEmpty()) {
                showDefaultBtnBar();
                showFilterList();
            }
        }
    }

    public void showFilterList(){
        mFilterContentContainer.setVisibility(View.GONE);
        mFilterConfigContainer.setVisibility(View.GONE);
        mFiltersListView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if the form has no stored default. A default that needs GPS without a fix, or
     * that fails validation, leaves favorites unselected with a plain view. Otherwise the default
     * id is stored once, and the entry takes its name and SQL and becomes selected.
     */
    private void initDefaultFilter(Filter defaultFilter) {
        FavoriteFilterModel filterModel = DbFavoriteFilter.getDefaultFilter(mFormTag);
        if (filterModel == null) {
            return;
        }

        if (CustomFilter.hasGpsArg(filterModel.mFilterExpression)) {
            if (!hasGpsCoordinates()) {
                defaultFilter.setFilterView(FilterFavoriteViewFragment.getInstanse(mFormTag, null));
                return;
            }
        }

        // A failed check here also shows the error snackbar through filterValidate.
        if (!filterValidate(filterModel.mFilterExpression)) {
            defaultFilter.setFilterView(FilterFavoriteViewFragment.getInstanse(mFormTag, null));
            return;
        }

        if (!mDefaultValues.containsKey(FAVORITES_FILTER_ID)) {
            mDefaultValues.put(FAVORITES_FILTER_ID, filterModel.mFilterId);
        }

        defaultFilter.setTextValue(filterModel.mFilterName);
        defaultFilter.setSelected(true);
        ((CustomFilter) defaultFilter).setSourceSql(filterModel.mFilterExpression);
    }

    /**
     * Removes the favorites entry only when the database has no favorites left for this form; the
     * adapter is refreshed either way.
     */
    private void removeFavorite() {
        if (mFormTag != null) {
            int index = mFilters.indexOfKey(FAVORITES_FILTER_ID);

            if (index != -1 && !DbFavoriteFilter.hasFavorites(mFormTag)) {
                mFilters.remove(mFilters.keyAt(index));
            }

            mFiltersAdapter.notifyDataSetChanged();
        }
    }

    private void hideAllButtons() {
        mFavorites.setVisibility(View.GONE);
        mEditBtn.setVisibility(View.GONE);
        mResetButton.setVisibility(View.GONE);
    }

    /**
     * Resets the visible filters only if this helper never saved state.
     */
    public void resetIfDest() {
        if (!mHadSave) {
            resetFilters();
        }
    }

}
