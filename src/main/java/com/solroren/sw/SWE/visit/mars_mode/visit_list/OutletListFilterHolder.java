/*
 * Holds the outlet list's filter state: a custom SQL filter, a favorites SQL filter, a last-sold
 * value, search text and a status id. It exposes these as public fields, apart from the search
 * text, which getSearchString returns. initFilterList builds Filter objects and stores them in a
 * SparseArray supplied by the caller, keyed by the ids below. onFilterSelected, resetFilters and
 * onSearchChanged update the matching value and then run the refresh Runnable so the owner can
 * reload its list. The constructor restores the values from a Bundle, and onSaveInstanceState
 * writes them back under the same keys.
 */
package com.solroren.sw.SWE.visit.mars_mode.visit_list;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterHolder;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.general.pos.requests.outlets.db.DbOutlets;

public class OutletListFilterHolder implements IFilterHolder {

    /**
     * These ids are both the SparseArray keys and the cases that onFilterSelected switches on, so
     * each one must stay unique.
     */
    private static final int FILTER_ID_CUSTOM = 0;
    private static final int FILTER_ID_STATUS = 1;
    private static final int FILTER_LAST_SOLD = 2;

    /**
     * -100 means no status is selected; deselecting the status filter and resetFilters both set it
     * back to this value.
     */
    public int mStatusFilter = -100;

    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mLastSoldFilter;


    private static final String FILTER_TAG = "OutletsListFragment.FILTER_TAG";

    private static final String BUNDLE_KEY_CUSTOMFILTER = "TodaysRouteFragment.BUNDLE_KEY_CUSTOMFILTER";
    private static final String BUNDLE_KEY_FAVORITESFILTER = "TodaysRouteFragment.BUNDLE_KEY_FAVORITESFILTER";
    private static final String BUNDLE_KEY_LASTSOLDFILTER = "TodaysRouteFragment.BUNDLE_KEY_LASTSOLDFILTER";
    private static final String BUNDLE_KEY_SEARCHFILTER = "TodaysRouteFragment.BUNDLE_KEY_SEARCHFILTER";
    private static final String BUNDLE_KEY_STATUSFILTER = "TodaysRouteFragment.BUNDLE_KEY_STATUSFILTER";

    /**
     * This is the caller's array, not a copy, so putting a filter here changes what the caller's
     * toolbar holds.
     */
    private SparseArray<Filter> mFiltersList;
    private final Runnable mRefreshCallback;

    private String mSearchFilter;

    /**
     * Passed to DbOutlets.getFilterStatus to choose which statuses the status list offers.
     */
    private final boolean mFilterInactiveStatus;

    private final Context mContext;

    public OutletListFilterHolder(Context context, Bundle savedInstanceState, Runnable refreshCallback, boolean filterInactiveStatus) {
        mContext = context;
        mRefreshCallback = refreshCallback;
        mFilterInactiveStatus = filterInactiveStatus;

        // A null bundle means a fresh start: the strings stay null and the status stays at -100.
        if (savedInstanceState != null) {
            mCustomFilter = savedInstanceState.getString(BUNDLE_KEY_CUSTOMFILTER);
            mFavoritesFilter = savedInstanceState.getString(BUNDLE_KEY_FAVORITESFILTER);
            mLastSoldFilter = savedInstanceState.getString(BUNDLE_KEY_LASTSOLDFILTER);
            mSearchFilter = savedInstanceState.getString(BUNDLE_KEY_SEARCHFILTER);
            mStatusFilter = savedInstanceState.getInt(BUNDLE_KEY_STATUSFILTER);
        }
    }

    /**
     * A null bundle is skipped, so nothing is saved in that case.
     */
    public void onSaveInstanceState(Bundle outState){
        if (outState != null) {
            outState.putString(BUNDLE_KEY_CUSTOMFILTER, mCustomFilter);
            outState.putString(BUNDLE_KEY_FAVORITESFILTER, mFavoritesFilter);
            outState.putString(BUNDLE_KEY_LASTSOLDFILTER, mLastSoldFilter);
            outState.putString(BUNDLE_KEY_SEARCHFILTER, mSearchFilter);
            outState.putInt(BUNDLE_KEY_STATUSFILTER, mStatusFilter);
        }
    }

    @Override
    public void initFilterList(SparseArray<Filter> filtersArray, boolean isFirstRun) {
        initFilterList(filtersArray, isFirstRun, false);
    }

    /**
     * When forceReload is true the status filter is not rebuilt, so the array keeps its existing
     * entry under key 1. The custom and last-sold filters are rebuilt either way.
     */
    public void initFilterList(SparseArray<Filter> filtersArray, boolean isFirstRun, boolean forceReload) {
        mFiltersList = filtersArray;

        Filter tmpFilter = initCustomFilter();
        if (tmpFilter != null) {

            // On the first run the default "route" custom filter is applied and its SQL is copied
            // before the first refresh, so the list loads already filtered. The refresh runs
            // before the filter is put into the array.
            if (isFirstRun) {
                CustomFilter cFilter = (CustomFilter)tmpFilter;
                cFilter.initDefaultFilter("route");
                //Update custom filter if it was applied
                mCustomFilter = cFilter.getPreparedSql();
                refreshData();
            }

            mFiltersList.put(FILTER_ID_CUSTOM, tmpFilter);
        }


        if (!forceReload) {
            tmpFilter = initStatusFilter();
            if (tmpFilter != null)
                mFiltersList.put(FILTER_ID_STATUS, tmpFilter);
        }


        // initLastSoldFilter already sets mLastSoldFilter, so the line after it reads the same
        // value from the same filter again.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            tmpFilter = initLastSoldFilter();
            if (tmpFilter != null) {
                mFiltersList.put(FILTER_LAST_SOLD, tmpFilter);
                mLastSoldFilter = ((CustomFilter) tmpFilter).getStringValue();
            }
        }
    }

    @Override
    public void setFilterList(SparseArray<Filter> filtersArray) {
        mFiltersList = filtersArray;
    }

    @Override
    public void reinitFilters(final SparseArray<Filter> filterSparseArray) {
        reinitOutletLastSoldFilter(filterSparseArray);
    }

    /**
     * Brings the last-sold entry in line with the preference. If the entry is missing and the
     * preference is on, it is added. If the entry is present and the preference is off, it is
     * removed. In the other two cases nothing changes. No refresh is run here.
     */
    private void reinitOutletLastSoldFilter(SparseArray<Filter> filterSparseArray) {
        Filter filterLastSold = filterSparseArray.get(FILTER_LAST_SOLD);

        boolean showLastsSold = filterLastSold == null;

        boolean shouldShowForOutlet = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();

        if (showLastsSold && shouldShowForOutlet) {
            Filter tmpFilter = initLastSoldFilter();
            if (tmpFilter != null)
                filterSparseArray.put(FILTER_LAST_SOLD, tmpFilter);
        } else if (!showLastsSold && !shouldShowForOutlet) {
            filterSparseArray.remove(FILTER_LAST_SOLD);
        }
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // Ids that are not handled fall to default and are ignored without a refresh.
        switch (filter.getFilterId()) {
            case FILTER_ID_CUSTOM:
                mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.MainboardOutletListCustomFilters, Activity.Set);
                refreshData();
                break;
            // The favorites id is not one of the ids this holder registers, so this filter comes
            // from outside this class.
            case CustomFilter.FILTER_FAVORITE_ID: // favorites filter
                mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.MainboardOutletListFavoriteFilters, Activity.Set);
                refreshData();
                break;
            case FILTER_ID_STATUS:
                // For example, selecting the list item whose filterIntId is 3 sets the status to
                // 3, and deselecting it sets the status back to -100.
                mStatusFilter = filter.isSelected() ?
                        ((ListItemValueModel)filter.getFilterValue()).filterIntId :
                        -100;
                Logger.log(Event.MainboardOutletListStatusFilters, Activity.Set);
                refreshData();
                break;
            case FILTER_LAST_SOLD:
                mLastSoldFilter = ((CustomFilter) filter).getStringValue();
                Logger.log(Event.MainboardOutletListStatusFilters, Activity.Set);
                refreshData();
                break;
            default:
                break;
        }
    }

    @Override
    public void resetFilters() {
        // The search text is deliberately left as it is, so a reset keeps the current search.
        mStatusFilter = -100;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mLastSoldFilter = null;
        refreshData();
    }

    @Override
    public void onSearchChanged(String searchText) {
        // Null text is ignored, and so is text equal to the current search, so no refresh runs for
        // it. To clear the search, pass an empty string.
        if (searchText != null && !searchText.equals(mSearchFilter)) {
            mSearchFilter = searchText;
            refreshData();
        }
    }

    @Override
    public String getSearchString() {
        return mSearchFilter;
    }

    private void refreshData() {
        // The callback is optional; without one, state still changes but nothing reloads.
        if (mRefreshCallback != null) {
            mRefreshCallback.run();
        }
    }

    private Filter initStatusFilter() {
        ListAdapter adapter = new ListAdapter(mContext, DbOutlets.getFilterStatus(mFilterInactiveStatus));
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_STATUS, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(mContext.getResources().getString(R.string.label_outlet_general_other_status))
                .build();
    }

    private Filter initCustomFilter() {
        // Returns null when no "route" custom filters exist, and initFilterList then leaves key 0
        // unset.
        return DbCustomFilters.haveCustomFilters("route") ?
                new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM, FILTER_TAG)
                        .setFilterName(mContext.getResources().getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("route"))
                        .build()
                :
                null;
    }

    /**
     * Returns null when the preference is off or LastSoldOutletFilter has no data. On success it
     * also updates mLastSoldFilter as a side effect.
     */
    private Filter initLastSoldFilter() {
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            LastSoldOutletFilter instance = LastSoldOutletFilter.getInstance();
            if (instance.hasData()) {
                Filter temp = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_focus_outlet)
                        .setFilterExtraData(instance)
                        .build();
                mLastSoldFilter = ((CustomFilter) temp).getStringValue();
                return temp;
            }
        }

        return null;
    }

}
