/*
 * Runs a filter drawer: it inflates the drawer into a host container, keeps the filters in a
 * sparse array keyed by filter id, and switches between the filter list, a filter's content panel
 * and a config panel. The constructor restores state from a Bundle. initHelper must run before
 * initHelperValues, which wires views, the list adapter and the default favorite, and does nothing
 * without a container. Open filter views register on a stack of bar-state listeners; header
 * buttons notify the top or all of them, and the top entry decides which header buttons show.
 * Favorites are saved and checked per form tag through DbFavoriteFilter, and a recent last-known
 * location is written into custom filters that take GPS arguments.
 */
package com.solroren.sw.core.toolbar.filter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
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

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.core.toolbar.filter.custom.db.DbFavoriteFilter;
import com.solroren.sw.core.toolbar.filter.custom.model.FavoriteFilterModel;
import com.solroren.sw.core.toolbar.filter.custom.view.FilterFavoriteViewFragment;
import com.solroren.sw.core.toolbar.filter.ml_list.MLWidgetFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class FilterHelper implements IFilterValidateCallback, IFilterStateListener
{

    /**
     * Button ids passed to listeners' onButtonClicked and to onRequestRequiredBtn; only
     * ADD_FAVORITE, EDIT and RESET map to a header button there.
     */
    public static final int FILTER_RESET = 1;
    public static final int FILTER_APPLY = 2;
    public static final int FILTER_BACK = 3;
    public static final int FILTER_DESTROY = 4;
    public static final int FILTER_EDIT = 5;
    public static final int FILTER_ADD_FAVORITE = 6;

    /**
     * Bundle keys written by onSaveInstanceState and read back in the constructor.
     */
    private static final String BUNDLE_LAST_FILTER_TAG_KEY = "last_opened_filter_tag";
    private static final String BUNDLE_FILTERS_LIST_KEY = "debts_filters_list";
    private static final String BUNDLE_FILTERS_CUSTOM_STATE_KEY = "custom_state_filter_key";
    private static final String BUNDLE_FAVORITES_SUPPORT = "FAV_SUPPORT";
    private static final String BUNDLE_GPS = "gps";
    private static final String BUNDLE_DEFAULT_VALUES = "BUNDLE_DEFAULT_VALUES";
    private static final String BUNDLE_LAST_SQL = "BUNDLE_LAST_SQL";
    private static final String BUNDLE_ENTERED_VALUE = "BUNDLE_ENTERED_VALUE";
    private static final String BUNDLE_DIALOG_SHOWING = "BUNDLE_DIALOG_SHOWING";
    private static final String BUNDLE_FILTERS_FORM_TAG = "BUNDLE_FILTERS_FORM_TAG";

    /**
     * Read once from the saved Bundle; when true, initHelperValues reopens the save-favorite
     * dialog.
     */
    private final boolean mDialogShowing;
    /**
     * Name typed into the save dialog before recreation, put back into the field by initHelper.
     */
    private final String mEnteredName;

    /**
     * Filter views registered through onFilterCreated; the top is the most recently pushed one and
     * drives the header buttons after a back step.
     */
    private Stack<IFilterBarStateListener> mStateListeners;
    /**
     * Keyed by filter id; key -777 is the favorites entry, which sorts first because SparseArray
     * keeps keys ascending.
     */
    private SparseArray<Filter> mFilters;
    /**
     * Tag of the filter whose content panel is open; null means the filter list is showing.
     */
    private String mLastOpenedFilterTag;
    private String mFormTag;
    private IFilterValidateCallback mFilterValidateListener;

    /**
     * True when built from saved state, which stops initHelperValues from applying the default
     * favorite again.
     */
    private boolean mIsRestored;
    private boolean mHasFavSupport;
    /**
     * Default values per filter id; under -777 it holds the id of the default favorite loaded by
     * initDefaultFilter.
     */
    private HashMap<Integer, String> mDefaultValues;

    private final LocationManager mLocationManager;
    /**
     * Cached location used for GPS arguments; the static copy feeds the static setupGps, which has
     * no instance to read from.
     */
    private Location mRelevantCoord;
    private static Location mStRelevantCoord;

    private AlertDialog mSaveFavoriteDialog;
    /**
     * Trimmed SQL captured when the favorites button is tapped, later saved under the name entered
     * in the dialog.
     */
    private String mLastSql;
    //view layout
    private ImageButton mEditBtn;
    private EditText mFavFilterName;
    private FiltersAdapter mFiltersAdapter;
    private ViewGroup mContainerLayout;
    private FrameLayout mFilterConfigContainer;
    private FrameLayout mFilterContentContainer;
    /**
     * When set, isFilterSelected reports true even if no filter in the list is selected.
     */
    private boolean mCustomSelectedFilterState;
    private TextView mDrawerTitleTextView;
    private View mNavigationBackView;
    private ImageButton mFavorites;
    private View mResetButton;
    private ListView mFiltersListView;

    private FragmentActivity mContextActivity;

    private IFilterListener mFilterSelectedListener;

    /**
     * Set by onSaveInstanceState so that resetIfDest leaves the filters alone on this instance.
     */
    private boolean mHadSave;


    /**
     * A null Bundle means a fresh start: mFilters stays null so initHelperValues builds it through
     * initList, and the default map starts empty.
     */
    public FilterHelper(Bundle savedInstanceState)
    {
        mLastOpenedFilterTag = savedInstanceState == null ? null : savedInstanceState.getString(BUNDLE_LAST_FILTER_TAG_KEY);
        mFilters = savedInstanceState != null ? savedInstanceState.<Filter>getSparseParcelableArray(BUNDLE_FILTERS_LIST_KEY) : null;
        mDefaultValues = savedInstanceState != null ? (HashMap<Integer, String>) savedInstanceState.getSerializable(BUNDLE_DEFAULT_VALUES) : new HashMap<Integer, String>();
        mCustomSelectedFilterState = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_FILTERS_CUSTOM_STATE_KEY);
        // Taken from the application context, so the helper can query locations before any view is
        // attached.
        mLocationManager = (LocationManager) SalesWorksApplication.getContext().getSystemService(Activity.LOCATION_SERVICE);
        // On a fresh start the field is still at its default null here.
        mRelevantCoord = savedInstanceState != null ? (Location) savedInstanceState.getParcelable(BUNDLE_GPS) : mRelevantCoord;
        mIsRestored = savedInstanceState != null;
        mStateListeners = new Stack<IFilterBarStateListener>();
        mDialogShowing = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_DIALOG_SHOWING);
        mLastSql = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_LAST_SQL) : "";
        mEnteredName = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_ENTERED_VALUE) : "";
        mFormTag = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_FILTERS_FORM_TAG) : null;
    }

    /**
     * Replaces whatever the container held with the drawer layout and builds the save-favorite
     * dialog; with a null container no views are set up and initHelperValues later skips its work.
     */
    public void initHelper(FrameLayout container)
    {
        if (container != null)
        {
            mContainerLayout = container;
            // The container's context must be a FragmentActivity; the fragment manager from it is
            // used in onPause.
            mContextActivity = (FragmentActivity) mContainerLayout.getContext();
            mContainerLayout.removeAllViews();
            // Asks the container's parent and its ancestors not to intercept touches.
            mContainerLayout.getParent().requestDisallowInterceptTouchEvent(true);
            mContainerLayout.addView(LayoutInflater.from(mContextActivity)
                    .inflate(R.layout.drawer_filters_container, null));

            final View saveFavoriteLayout = LayoutInflater.from(mContextActivity).inflate(R.layout.drawer_filters_save_favorites, null, false);
            mFavFilterName = (EditText) saveFavoriteLayout.findViewById(R.id.drawer_filters_favorites_favoritename);
            // Puts back a name typed before recreation and selects it so typing replaces it.
            mFavFilterName.setText(mEnteredName);
            mFavFilterName.selectAll();
            // The positive button gets a null listener here; its real handler is attached once the
            // dialog is shown, so a failed check does not close the dialog.
            mSaveFavoriteDialog =
                    new AlertDialog.Builder(mContextActivity, R.style._AlertDialogTheme)
                            .setTitle(R.string.drawer_title_filter_save)
                            .setView(saveFavoriteLayout)
                            .setPositiveButton(R.string.label_yes, null)
                            .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Cancelling clears the name so the next opening starts empty.
                                    mFavFilterName.setText("");
                                }
                            })
                            .create();

            // getButton only returns the button after the dialog is shown, which is why the
            // handler is attached in onShow.
            mSaveFavoriteDialog.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface dialog)
                {
                    Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // Checks run in order: an empty name and then a title already used for
                            // this form tag each show a field error; otherwise the favorite is
                            // saved with mLastSql.
                            final int size = mFavFilterName.getText().length();
                            final String title = mFavFilterName.getText().toString();
                            if (size == 0)
                            {
                                mFavFilterName.setError(mContextActivity.getString(R.string.drawer_title_filter_empty));
                                // Clears the field error 2000 ms later so it does not stay on
                                // screen.
                                mFavFilterName.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mFavFilterName.setError(null);
                                    }
                                }, 2000);
                            } else if (DbFavoriteFilter.isFavoriteTitleExists(mFormTag, title))
                            {
                                mFavFilterName.setError(mContextActivity.getString(R.string.drawer_title_filter_duplicate));
                                mFavFilterName.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mFavFilterName.setError(null);
                                    }
                                }, 2000);
                            } else
                            {
                                // After saving, setupFavorite adds the favorites entry if this was
                                // the first favorite for the form, and the adapter is refreshed to
                                // show it.
                                saveFavoriteFilter(title, mLastSql);
                                setupFavorite();
                                mFiltersAdapter.notifyDataSetChanged();
                                mFavFilterName.setText("");
                                mSaveFavoriteDialog.dismiss();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Needs initHelper to have set a container first. Merges the caller's filters into mFilters,
     * binds the header and list, reopens a previously open filter, applies the default favorite
     * and decides whether favorites are supported.
     */
    public void initHelperValues(IFilterListener listener, IFilterValidateCallback filterValidateListener, SparseArray<Filter> filtersList, String formTag)
    {
        if (mContainerLayout != null)
        {
            mFilterSelectedListener = listener;
            mFilterValidateListener = filterValidateListener;
            // Only on a fresh start: initList creates the array and takes formTag; on restore the
            // array and mFormTag come from the Bundle and formTag is not used.
            if (mFilters == null)
                initList(formTag);

            // put replaces any restored entry with the same id by the caller's object, while a
            // restored favorites entry at -777 stays.
            for (int i = 0; i < filtersList.size(); i++)
                mFilters.put(filtersList.keyAt(i), filtersList.valueAt(i));

            mFiltersListView = (ListView) mContainerLayout.findViewById(R.id.widget_richlistview_drawer_filters_layout);

            mFilterContentContainer = (FrameLayout) mContainerLayout.findViewById(R.id.widget_filters_container);
            mFilterConfigContainer = (FrameLayout) mContainerLayout.findViewById(R.id.widget_filter_config_container);
            mEditBtn = (ImageButton) mContainerLayout.findViewById(R.id.drawer_filters_list_header_favorites_setupdefault);
            mResetButton = mContainerLayout.findViewById(R.id.widget_richlistview_drawer_reset_button);

            mEditBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    notifyClick(FILTER_EDIT, true, false);
                }
            });

            // Both branches set the same layout params; only the reset button's visibility depends
            // on whether the caller passed any filters.
            if (filtersList.size() > 0)
            {
                mFiltersListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                mResetButton.setVisibility(View.VISIBLE);

                mResetButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The top listener hears RESET first, then every filter is reset and the
                        // listener and list are updated.
                        notifyClick(FILTER_RESET, true, false);
                        resetFilters();
                        mFilterSelectedListener.onFiltersReset();
                        mFiltersAdapter.notifyDataSetChanged();
                    }

                });
            } else
            {
                mFiltersListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                mResetButton.setVisibility(View.GONE);
            }
            // Must run before the adapter setup and the mFavorites use below, since it assigns the
            // title, back view and favorites button.
            addDrawerHeader();
            mFiltersAdapter = new FiltersAdapter(this, mFilters, mFormTag);
            mFiltersListView.setAdapter(mFiltersAdapter);
            // A filter that was open before recreation is reopened; otherwise both panels are
            // hidden and only the list shows.
            if (mLastOpenedFilterTag != null)
            {
                mFiltersAdapter.restoreState(getFilterWithTag(mLastOpenedFilterTag));
            } else
            {
                mFilterConfigContainer.setVisibility(View.GONE);
                mFilterContentContainer.setVisibility(View.GONE);
                mFiltersListView.setVisibility(View.VISIBLE);
            }

            // With keys {-777, 3, 5}, index 0 is the favorites entry and index 1 is filter 3,
            // which is marked as the start of a new group; the default favorite is applied only on
            // a fresh start and when it is not already selected.
            if (mFilters.size() > 1 && mFilters.valueAt(0).getFilterId() == -777)
            {
                final Filter favFilter = mFilters.valueAt(0);
                if (!favFilter.isSelected() && !mIsRestored)
                {
                    initDefaultFilter(favFilter);
                    favFilter.setFilterView(FilterFavoriteViewFragment.getInstanse(mFormTag, getDefaultValue(-777)));
                    checkFilterValues(favFilter, true);
                }
                mFilters.valueAt(1).setIsStartOfNewGroup(true);
            }

            mHasFavSupport = false;
            // Favorites are offered only when the validator returns a non-null SQL expression and
            // a form tag is known.
            final String sql = mFilterValidateListener.getFilterSqlExpression();
            mHasFavSupport = sql != null && mFormTag != null;
            mFavorites.setVisibility(!mHasFavSupport ? View.GONE : View.VISIBLE);

            if (mDialogShowing)
                mSaveFavoriteDialog.show();
        }
    }

    /**
     * Starts a new empty array, stores the form tag and, for a non-empty tag, adds the favorites
     * entry if the database holds favorites; the returned array is the one the helper keeps.
     */
    public SparseArray<Filter> initList(String formTag)
    {
        mFilters = new SparseArray<Filter>();
        mFormTag = formTag;
        if (!TextUtils.isEmpty(formTag))
        {
            setupFavorite();
        }
        return mFilters;
    }

    /**
     * The config panel and content panel are shown one at a time; the back handler uses the config
     * panel's visibility to decide which one to close.
     */
    public void showFilterConfigContainer()
    {
        mFilterConfigContainer.setVisibility(View.VISIBLE);
        mFilterContentContainer.setVisibility(View.GONE);
    }

    public void hideFilterConfigContainer()
    {
        mFilterConfigContainer.setVisibility(View.GONE);
        mFilterContentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when no filter has that id.
     */
    public Filter getFilter(int id)
    {
        return mFilters.get(id);
    }

    /**
     * Returns the live array, so changes made by callers affect the helper.
     */
    public SparseArray<Filter> getFilters()
    {
        return mFilters;
    }

    /**
     * Writes every Bundle key read by the constructor and marks the helper as saved so resetIfDest
     * skips the reset.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString(BUNDLE_LAST_FILTER_TAG_KEY, mLastOpenedFilterTag);
        outState.putSparseParcelableArray(BUNDLE_FILTERS_LIST_KEY, mFilters);
        outState.putBoolean(BUNDLE_FILTERS_CUSTOM_STATE_KEY, mCustomSelectedFilterState);
        outState.putBoolean(BUNDLE_FAVORITES_SUPPORT, mHasFavSupport);
        outState.putParcelable(BUNDLE_GPS, mRelevantCoord);
        outState.putSerializable(BUNDLE_DEFAULT_VALUES, mDefaultValues);
        outState.putString(BUNDLE_LAST_SQL, mLastSql);
        // The field is null when initHelper never had a container, in which case an empty name is
        // stored.
        outState.putString(BUNDLE_ENTERED_VALUE, mFavFilterName != null ? mFavFilterName.getText().toString() : "");
        outState.putBoolean(BUNDLE_DIALOG_SHOWING, mSaveFavoriteDialog != null && mSaveFavoriteDialog.isShowing());
        outState.putString(BUNDLE_FILTERS_FORM_TAG, mFormTag);
        mHadSave = true;
    }

    /**
     * Reopens the last open filter once the adapter exists.
     */
    public void onResume()
    {
        if (mLastOpenedFilterTag != null && mFiltersAdapter != null)
        {
            mFiltersAdapter.restoreState(getFilterWithTag(mLastOpenedFilterTag));
        }
    }

    /**
     * With a filter open, its fragment is detached, allowing state loss; otherwise each filter's
     * MLWidgetFragment, found by filter tag, is removed. Nothing happens before initHelper sets
     * the activity.
     */
    public void onPause()
    {
        if (mContextActivity != null)
        {
            final FragmentManager fm = mContextActivity.getSupportFragmentManager();
            if (mLastOpenedFilterTag != null)
            {
                final Fragment fragmentByTag = fm.findFragmentByTag(mLastOpenedFilterTag);
                if (fragmentByTag != null)
                {
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.detach(fragmentByTag).commitAllowingStateLoss();
                }
            } else if (mFilters != null)
            {
                for (int i = 0; i < mFilters.size(); i++)
                {
                    // get(keyAt(i)) returns the same object as valueAt(i).
                    final Filter filter = mFilters.get(mFilters.keyAt(i));
                    final Fragment frg = fm.findFragmentByTag(filter.getFilterTag());
                    if (frg != null && frg instanceof MLWidgetFragment)
                    {
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.remove(frg).commit();
                    }
                }
            }
        }
    }

    /**
     * Switches to the content panel titled with the filter's name, hides the list and header
     * buttons, and records the tag so back, resume and recreation know which filter is open.
     */
    public void changeTitle(Filter filter)
    {
        mDrawerTitleTextView.setText(filter.getFilterName());
        mNavigationBackView.setVisibility(View.VISIBLE);
        mFiltersListView.setVisibility(View.GONE);
        mResetButton.setVisibility(View.GONE);
        mFavorites.setVisibility(View.GONE);
        mFilterContentContainer.setVisibility(View.VISIBLE);
        mLastOpenedFilterTag = filter.getFilterTag();
    }

    /**
     * Same switch as changeTitle(Filter), with a caller-supplied title.
     */
    public void changeTitle(Filter filter, String title)
    {
        mDrawerTitleTextView.setText(title);
        mNavigationBackView.setVisibility(View.VISIBLE);
        mFiltersListView.setVisibility(View.GONE);
        mResetButton.setVisibility(View.GONE);
        mFavorites.setVisibility(View.GONE);
        mFilterContentContainer.setVisibility(View.VISIBLE);
        mLastOpenedFilterTag = filter.getFilterTag();
    }

    /**
     * For a custom filter with a GPS argument, current coordinates are inserted only when a recent
     * location exists; otherwise its SQL is left unchanged. Default loads then skip opening the
     * filter's panel.
     */
    public void checkFilterValues(Filter selectedFilter, boolean isDefaultFilterLoad)
    {
        if (selectedFilter instanceof CustomFilter)
        {
            if (((CustomFilter) selectedFilter).hasGpsArg() && hasGpsCoordinates())
                ((CustomFilter) selectedFilter).putGps(mRelevantCoord.getLatitude(), mRelevantCoord.getLongitude());
        }

        if (isDefaultFilterLoad)
            onSelectFilterDefault(selectedFilter);
        else
            onSelectFilter(selectedFilter);
    }

    /**
     * Marks the filter selected unless it was restored from previous state, then notifies the
     * listener without opening any panel.
     */
    public void onSelectFilterDefault(Filter selectedFilter)
    {
        if (!selectedFilter.isFromPreviousState())
            selectedFilter.setSelected(true);

        if (mFilterSelectedListener != null)
        {
            mFilterSelectedListener.onFilterSelected(selectedFilter);
        }
    }

    /**
     * Notifies the listener first; filters with depth then open their own content panel.
     */
    public void onSelectFilter(Filter selectedFilter)
    {
        if (mFilterSelectedListener != null)
        {
            mFilterSelectedListener.onFilterSelected(selectedFilter);
        }

        if (selectedFilter.isDepth())
        {
            changeTitle(selectedFilter);
        }
    }

    public FragmentActivity getContextActivity()
    {
        return mContextActivity;
    }

    /**
     * True when the custom state is set or at least one filter is selected; the loop stops at the
     * first selected filter.
     */
    public boolean isFilterSelected()
    {
        boolean result = mCustomSelectedFilterState;
        if (!result)
        {
            for (int i = 0; i < mFilters.size(); i++)
            {
                Filter filter = mFilters.valueAt(i);
                if (filter.isSelected())
                    return true;
            }
        }
        return result;
    }

    public void refreshFiltersList()
    {
        if (mFiltersAdapter != null)
            mFiltersAdapter.notifyDataSetChanged();
    }

    public void setCustomFilterState(boolean state)
    {
        mCustomSelectedFilterState = state;
    }

    /**
     * Duplicates are ignored; a new listener goes on top of the stack.
     */
    public void addFilterBarStateListener(IFilterBarStateListener listener)
    {
        if (!mStateListeners.contains(listener))
            mStateListeners.push(listener);
    }

    public void removeFilterBarStateListener(IFilterBarStateListener listener)
    {
        if (mStateListeners.contains(listener))
            mStateListeners.remove(listener);
    }

    public void removeDefault(int filterId)
    {
        if (mDefaultValues.containsKey(filterId))
            mDefaultValues.remove(filterId);
    }

    /**
     * Returns null when the id has no default.
     */
    public String getDefaultValue(int filterId)
    {
        return mDefaultValues.containsKey(filterId) ? mDefaultValues.get(filterId) : null;
    }

    /**
     * Drops the cached location so the next hasGpsCoordinates call queries the providers again.
     */
    public void resetCoord()
    {
        mRelevantCoord = null;
    }

    /**
     * A cached location wins. Otherwise the GPS, network and passive last-known locations are
     * checked in that order, and each one from the last 10 minutes overwrites the previous one; a
     * 3-minute-old GPS fix and a 1-minute-old passive fix leave the passive one stored.
     */
    public boolean hasGpsCoordinates()
    {

        boolean status = false;
        if (mRelevantCoord != null)
            status = true;
        else
        {
            Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null && isRelevant(location.getTime()))
            {
                mRelevantCoord = location;
                status = true;
            }

            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null && isRelevant(location.getTime()))
            {
                mRelevantCoord = location;
                status = true;
            }

            location = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location != null && isRelevant(location.getTime()))
            {
                mRelevantCoord = location;
                status = true;
            }
            // The static copy is updated after every query, including one that found no recent
            // fix.
            mStRelevantCoord = mRelevantCoord;
        }
        return status;
    }

    /**
     * GPS placeholders are filled with 0.0, 0.0 so an expression can be checked without a real
     * fix; the form's validator decides, and a failure also shows a snackbar.
     */
    @Override
    public boolean filterValidate(String sqlExpression)
    {
        boolean status;
        String tempSql = sqlExpression;

        if (CustomFilter.hasGpsArg(sqlExpression))
            tempSql = CustomFilter.putGps(sqlExpression, 0.0, 0.0);

        status = mFilterValidateListener.filterValidate(tempSql);

        if (!status)
            showError(R.string.drawer_message_filter_error);

        return status;
    }

    /**
     * Uses the coordinates stored by the latest hasGpsCoordinates query that had no cached
     * location.
     */
    public static String setupGps(String sqlExpr)
    {
        return CustomFilter.hasGpsArg(sqlExpr) ? CustomFilter.putGps(sqlExpr, mStRelevantCoord.getLatitude(), mStRelevantCoord.getLongitude()) : sqlExpr;
    }

    @Override
    public String getFilterSqlExpression()
    {
        // Null when no validator has been set by initHelperValues.
        return mFilterValidateListener != null ? mFilterValidateListener.getFilterSqlExpression() : null;
    }

    /**
     * Filter view fragments join the listener stack while they exist and leave it when destroyed.
     */
    @Override
    public void onFilterCreated(FilterViewFragment hoster)
    {
        addFilterBarStateListener(hoster);
    }

    @Override
    public void onFilterDestroyed(FilterViewFragment hoster)
    {
        removeFilterBarStateListener(hoster);
    }

    /**
     * Hides all three header buttons, then shows each one requested; the favorites button also
     * needs favorites support, unknown ids are ignored, and a null or empty request leaves all
     * hidden.
     */
    @Override
    public void onRequestRequiredBtn(Integer... btn)
    {
        hideAllButtons();
        if (btn != null)
        {
            for (int button : btn)
            {
                switch (button)
                {
                    case FILTER_ADD_FAVORITE:
                        mFavorites.setVisibility(mHasFavSupport ? View.VISIBLE : View.GONE);
                        break;
                    case FILTER_EDIT:
                        mEditBtn.setVisibility(View.VISIBLE);
                        break;
                    case FILTER_RESET:
                        mResetButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Every listener is told to refresh, from the bottom of the stack to the top, then the
     * favorites entry is dropped if the form has no favorites left.
     */
    @Override
    public void refreshFilter(Filter filter)
    {
        int size = mStateListeners.size();
        for (int i = 0; i < size; i++)
            mStateListeners.get(i).onFilterRefresh();

        removeFavorite();
    }

    private void resetFilters()
    {
        if (mFilters != null)
        {
            for (int i = 0; i < mFilters.size(); i++)
            {
                Filter filter = mFilters.valueAt(i);
                filter.resetFilter();
            }
        }
    }

    /**
     * Adds the favorites entry under -777 when it is missing and the database has favorites for
     * the form. The builder's result must be a CustomFilter for the cast to work. If the entry
     * already exists, only its view is rebuilt, without a default value.
     */
    private void setupFavorite()
    {
        if (mFormTag != null)
        {
            int position = mFilters.indexOfKey(-777);
            if (position == -1 && DbFavoriteFilter.hasFavorites(mFormTag))
            {
                final CustomFilter filter = (CustomFilter) new Filter.FilterBuilder(Filter.Type.FAVORITES, -777, "FAVORITE_FILTER" + mFormTag.hashCode()).setFilterName(R.string.drawer_filter_favorite).build();
                // Checked before the put, because once -777 is added it becomes index 0 and the
                // old first filter moves to index 1.
                if (mFilters.size() > 0 && mFilters.valueAt(0).getFilterId() != -777)
                    mFilters.valueAt(0).setIsStartOfNewGroup(true);

                // The new entry counts as restored if any existing filter was, so
                // onSelectFilterDefault will not mark it selected.
                filter.setFromPreviousState(isRebornedFilters());
                mFilters.put(-777, filter);
                filter.setFilterView(FilterFavoriteViewFragment.getInstanse(mFormTag, getDefaultValue(-777)));

            } else if (position != -1)
            {
                final Filter item = mFilters.valueAt(position);
                item.setFilterView(FilterFavoriteViewFragment.getInstanse(mFormTag, null));
            }
        }
    }

    /**
     * Linear search by tag; returns null when no filter has that tag, and every filter's tag must
     * be non-null for equals to be called on it.
     */
    private Filter getFilterWithTag(String mFilterTag)
    {
        Filter filter = null;
        for (int i = 0; i < mFilters.size(); i++)
        {
            if (mFilters.valueAt(i).getFilterTag().equals(mFilterTag))
            {
                filter = mFilters.valueAt(i);
                break;
            }
        }
        return filter;
    }

    /**
     * Shows a long snackbar on the root view with centered text in the brand color, found through
     * the support library's snackbar_text id.
     */
    private void showError(int message)
    {
        Snackbar s = Snackbar.make(mContainerLayout.getRootView(), message, Snackbar.LENGTH_LONG);
        TextView text = (TextView) s.getView().findViewById(R.id.snackbar_text);
        text.setTextColor(mContextActivity.getResources().getColor(R.color._color_brand));
        text.setGravity(Gravity.CENTER);
        s.show();
    }

    /**
     * True as soon as one filter reports that it came from previous state.
     */
    private boolean isRebornedFilters()
    {
        boolean status = false;
        final int size = mFilters.size();
        for (int i = 0; i < size; i++)
        {
            if (mFilters.valueAt(i).isFromPreviousState())
            {
                status = true;
                break;
            }
        }
        return status;
    }

    /**
     * Wires the title, done, back and favorites header controls and ends with the default button
     * bar, which needs mEditBtn and mResetButton already found by initHelperValues.
     */
    private void addDrawerHeader()
    {
        mDrawerTitleTextView = (TextView) mContainerLayout.findViewById(R.id.drawer_filters_list_header_title);
        mDrawerTitleTextView.setText(mContextActivity.getResources().getString(R.string.c_svm_label_filters));

        mContainerLayout.findViewById(R.id.drawer_filters_list_header_done).
                setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Unless the top listener is the params config view, filtering is finished
                        // and every listener hears APPLY; for the config view only that top
                        // listener hears APPLY and is popped, and the drawer stays open.
                        if (!mStateListeners.isEmpty())
                        {
                            final IFilterBarStateListener top = mStateListeners.peek();
                            if (!top.getFilterTag().equals("PARAMS_CONFIG"))
                            {
                                mFilterSelectedListener.onFilteringDone();
                                notifyClick(FILTER_APPLY, false, false);
                            } else
                                notifyClick(FILTER_APPLY, true, true);
                        } else
                        {
                            mFilterSelectedListener.onFilteringDone();
                        }
                    }
                });

        mNavigationBackView = mContainerLayout.findViewById(R.id.drawer_filters_list_header_back);
        mNavigationBackView.setVisibility(View.INVISIBLE);
        mNavigationBackView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no config panel open, the content panel is closed and cleared and the list
                // and header come back; otherwise the config panel closes and the last filter's
                // content panel and title return. Then the top listener hears BACK and is popped.
                if (mFilterConfigContainer.getVisibility() == View.GONE)
                {
                    mLastOpenedFilterTag = null;
                    mFilterContentContainer.setVisibility(View.GONE);
                    mFilterContentContainer.removeAllViews();
                    mFiltersListView.setVisibility(View.VISIBLE);
                    mResetButton.setVisibility(View.VISIBLE);
                    mFavorites.setVisibility(!mHasFavSupport ? View.GONE : View.VISIBLE);
                    mDrawerTitleTextView.setText(mContextActivity.getResources().getString(R.string.c_svm_label_filters));
                    mNavigationBackView.setVisibility(View.INVISIBLE);
                } else
                {
                    mFilterConfigContainer.setVisibility(View.GONE);
                    mFilterConfigContainer.removeAllViews();
                    mFilterContentContainer.setVisibility(View.VISIBLE);
                    if (mLastOpenedFilterTag != null)
                    {
                        final Filter item = getFilterWithTag(mLastOpenedFilterTag);
                        if (item != null)
                            changeTitle(item);
                    }
                }
                notifyClick(FILTER_BACK, true, true);
            }
        });

        mFavorites = (ImageButton) mContainerLayout.findViewById(R.id.drawer_filters_list_header_favorites);
        mFavorites.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saving needs a selected filter; the current SQL is trimmed, and an expression
                // already saved for this form is rejected before the name dialog opens.
                if (!mFiltersAdapter.hasSelectedFilter())
                {
                    showError(R.string.drawer_message_filter_select_required);
                } else
                {
                    mLastSql = getFilterSqlExpression();
                    //noinspection ConstantConditions
                    mLastSql = mLastSql.trim();
                    if (DbFavoriteFilter.isFavoriteExists(mFormTag, mLastSql))
                    {
                        showError(R.string.drawer_message_filter_favorite_exists);
                    } else
                    {
                        mSaveFavoriteDialog.show();
                    }
                }
            }
        });
        showDefaultBtnBar();
    }

    private void saveFavoriteFilter(String filterName, String expression)
    {
        DbFavoriteFilter.saveFavoriteFilter(mFormTag, filterName, expression);
    }

    /**
     * The absolute difference also accepts timestamps in the future, and toMinutes truncates: 10
     * min 59 s gives 10 and passes, while 11 min gives 11 and fails.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private boolean isRelevant(long time)
    {
        long currTime = new Date().getTime();
        long spent = Math.abs(currTime - time);
        return TimeUnit.MILLISECONDS.toMinutes(spent) <= 10;
    }

    /**
     * The default bar offers favorites (when supported) and reset, with edit hidden.
     */
    private void showDefaultBtnBar()
    {
        onRequestRequiredBtn(FILTER_ADD_FAVORITE, FILTER_RESET);
    }

    /**
     * Does nothing with an empty stack. needNotifyFirst notifies only the top listener; otherwise
     * all listeners are notified bottom to top when needRemove is false, or popped and notified
     * one by one when it is true. A BACK then shows the new top's buttons, or the default bar and
     * the list when the stack is empty.
     */
    private void notifyClick(int btnId, boolean needNotifyFirst, boolean needRemove)
    {
        if (!mStateListeners.isEmpty())
        {
            if (!needNotifyFirst)
            {
                if (!needRemove)
                {
                    int size = mStateListeners.size();
                    for (int i = 0; i < size; i++)
                        mStateListeners.get(i).onButtonClicked(btnId);
                } else
                    while (!mStateListeners.isEmpty())
                        mStateListeners.pop().onButtonClicked(btnId);
            } else
            {
                mStateListeners.peek().onButtonClicked(btnId);
            }

            if (needRemove)
                mStateListeners.pop();

            if (btnId == FILTER_BACK && !mStateListeners.isEmpty())
                onRequestRequiredBtn(mStateListeners.peek().getRequiredBtn());
            if (btnId == FILTER_BACK && mStateListeners.isEmpty())
            {
                showDefaultBtnBar();
                showFilterList();
            }
        }

    }

    /**
     * Returns to the plain list without touching the header title or back button.
     */
    private void showFilterList()
    {
        mFilterContentContainer.setVisibility(View.GONE);
        mFilterConfigContainer.setVisibility(View.GONE);
        mFiltersListView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the saved default favorite of the form. It falls back to a view with no default when
     * it needs GPS and no recent fix exists, or fails validation, which also shows a snackbar.
     * Otherwise it records the favorite's id under -777 (keeping any id already there), selects
     * the filter and gives it the favorite's SQL.
     */
    private void initDefaultFilter(Filter filter)
    {
        final FavoriteFilterModel favDefFilter = DbFavoriteFilter.getDefaultFilter(mFormTag);
        if (favDefFilter != null)
            if (CustomFilter.hasGpsArg(favDefFilter.mFilterExpression) && !hasGpsCoordinates())
            {
                filter.setFilterView(FilterFavoriteViewFragment.getInstanse(mFormTag, null));
            } else if (!filterValidate(favDefFilter.mFilterExpression))
            {
                filter.setFilterView(FilterFavoriteViewFragment.getInstanse(mFormTag, null));
            } else
            {
                if (!mDefaultValues.containsKey(-777))
                    mDefaultValues.put(-777, favDefFilter.mFilterId);

                filter.setTextValue(favDefFilter.mFilterName);
                filter.setSelected(true);
                final CustomFilter customFilter = (CustomFilter) filter;
                customFilter.setSourceSql(favDefFilter.mFilterExpression);
            }
    }

    /**
     * Removes the favorites entry once the database has none left for the form, then refreshes the
     * list.
     */
    private void removeFavorite()
    {
        if (mFormTag != null)
        {
            int index = mFilters.indexOfKey(-777);
            if (index != -1 && !DbFavoriteFilter.hasFavorites(mFormTag))
                mFilters.remove(mFilters.keyAt(index));

            mFiltersAdapter.notifyDataSetChanged();
        }
    }

    private void hideAllButtons()
    {
        mFavorites.setVisibility(View.GONE);
        mEditBtn.setVisibility(View.GONE);
        mResetButton.setVisibility(View.GONE);
    }

    /**
     * Resets every filter only when onSaveInstanceState never ran on this instance.
     */
    public void resetIfDest()
    {
        if (!mHadSave)
        {
            resetFilters();
        }
    }
}
