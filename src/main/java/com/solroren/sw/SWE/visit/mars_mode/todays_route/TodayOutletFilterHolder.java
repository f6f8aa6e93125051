/*
 * Builds and maintains the toolbar filters for today's route outlet list, turning each filter
 * selection or search into fields of a shared ListStateHolder and then running a refresh callback
 * so the list reloads. initFilterList fills a caller-supplied SparseArray keyed by the FILTER_ID
 * constants, adding the segments, territories, custom and last-sold entries only when preferences
 * or database content allow. reinitFilters later adds or drops the last-sold entry as its
 * preference changes. onFilterSelected and onSearchChanged write list state and then refresh,
 * while resetFilters clears the filter widgets and the list state without running the refresh
 * callback.
 */
package com.solroren.sw.SWE.visit.mars_mode.todays_route;

import android.content.Context;
import android.util.SparseArray;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.territory.adapter.OutletClassFilterAdapter;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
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
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;
import com.solroren.sw.general.territory.model.OutletTerClassValueModel;

public class TodayOutletFilterHolder implements IFilterHolder {

    /**
     * These ids are both the keys in the filter SparseArray and the case labels in
     * onFilterSelected, alongside CustomFilter.FILTER_FAVORITE_ID; a duplicate value among them
     * would not compile as a switch label.
     */
    public static final int FILTER_ID_CLASSIFICATION = 0;
    public static final int FILTER_ID_NETWORKS = 1;
    public static final int FILTER_ID_SEGMENTS = 2;
    public static final int FILTER_ID_TERRITORIES = 3;
    public static final int FILTER_ID_CUSTOM = 4;
    public static final int FILTER_ID_LAST_SOLD = 5;
    private static final String FILTER_TAG = "com.solroren.sw.SWE.territory.TerritoryFilterHolder.FILTER_TAG";
    private final Context mContext;
    private final ListStateHolder mListState;
    private final Runnable mRefreshCallback;
    /**
     * Computed once in the constructor, so the territories filter is built and reset only if
     * multiple territories existed when this holder was created; later changes are not picked up.
     */
    private final boolean mIsTerritoryFilterVisible;
    /**
     * Set by setFilterList, setFiltersList or initFilterList; resetFilters dereferences it, so one
     * of those must run before a reset.
     */
    private SparseArray<Filter> mFiltersList;

    public TodayOutletFilterHolder(Context context, ListStateHolder listState, Runnable refreshCallback) {
        mContext = context;
        mListState = listState;
        mRefreshCallback = refreshCallback;
        mIsTerritoryFilterVisible = DbTerritoryFilters.hasMultipleTerritory(false);
    }

    @Override
    public String getSearchString() {
        // No search string is kept here, so this always returns null.
        return null;
    }

    @Override
    public void onSearchChanged(String searchStr) {
        // A null search is ignored and the previous search text in the list state stays in effect.
        if (searchStr == null) {
            return;
        }
        // The raw input is turned into a search expression over today's route search projection,
        // and that expression, not the raw text, is what gets compared and stored.
        String searchText = Utils.genSearchStr(DbTodayRoute.getSearchProjection(), searchStr);
        // Refreshing only when the expression differs means typing that yields the same expression
        // does not reload the list.
        if (!searchText.equals(mListState.mSearchText)) {
            mListState.mSearchText = searchText;
            refreshData();
        }
    }

    private void refreshData() {
        // The callback is optional; with null, state still changes but nothing reloads.
        if (mRefreshCallback != null) {
            mRefreshCallback.run();
        }
    }

    @Override
    public void setFilterList(SparseArray<Filter> filterList) {
        mFiltersList = filterList;
    }

    @Override
    public void initFilterList(SparseArray<Filter> filterList, boolean isLeftListFilters) {
        // The caller's array is filled in place, so the caller sees every entry added below.
        mFiltersList = filterList;

        mFiltersList.put(FILTER_ID_CLASSIFICATION, initClassificationFilter());
        mFiltersList.put(FILTER_ID_NETWORKS, initNetworksFilter());
        // The segments filter exists only in mars mode.
        if (Preferences.getObj().B_MARS_MODE.get()) {
            mFiltersList.put(FILTER_ID_SEGMENTS, initSegmentsFilter());
        }
        if (mIsTerritoryFilterVisible) {
            mFiltersList.put(FILTER_ID_TERRITORIES, initTerritoriesFilter());
        }

        Filter customFilter = initCustomFilter();
        if (customFilter != null) {
            // Only for the left-list variant is the default "route" custom filter applied and its
            // prepared SQL copied into list state at once, so the list starts filtered before any
            // selection event.
            if (isLeftListFilters) {
                ((CustomFilter) customFilter).initDefaultFilter("route");
                mListState.mCustomFilter = ((CustomFilter) customFilter).getPreparedSql();
            }
            mFiltersList.put(FILTER_ID_CUSTOM, customFilter);
        }

        Filter soldFilter = initLastSoldFilter();
        if (soldFilter != null) {
            mFiltersList.put(FILTER_ID_LAST_SOLD, soldFilter);
        }
    }

    @Override
    public void reinitFilters(SparseArray<Filter> filterList) {
        reinitLastSoldFilter(filterList);
    }

    private void reinitLastSoldFilter(SparseArray<Filter> filterList) {
        // The flag is true when the array has no last-sold entry. Absent with the preference on
        // adds the filter if it has data; present with the preference off removes it; the other
        // two combinations leave the array unchanged.
        boolean hasInFilters = filterList.get(FILTER_ID_LAST_SOLD) == null;
        boolean hasInPrefs = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();
        if (hasInFilters && hasInPrefs) {
            Filter lastSoldFilter = initLastSoldFilter();
            if (lastSoldFilter != null) {
                filterList.put(FILTER_ID_LAST_SOLD, lastSoldFilter);
            }
        } else if (!hasInFilters && !hasInPrefs) {
            filterList.remove(FILTER_ID_LAST_SOLD);
        }
    }

    public void setFiltersList(SparseArray<Filter> list) {
        mFiltersList = list;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        switch (filter.getFilterId()) {
            case FILTER_ID_CLASSIFICATION:
                // A null value means the filter was cleared, and zero type and subtype ids stand
                // for no classification restriction.
                if (filter.getFilterValue() == null) {
                    mListState.mTypeId = 0;
                    mListState.mSubTypeId = 0;
                } else {
                    // The classification filter is built as MULTILEVEL with
                    // OutletTerClassValueModel values, which is what makes this cast hold.
                    OutletTerClassValueModel filterValue = (OutletTerClassValueModel) filter.getFilterValue();
                    mListState.mTypeId = filterValue.mTypeId;
                    mListState.mSubTypeId = filterValue.mSubTypeId;
                }
                Logger.log(Event.TodaysRouteClassificationFilters, Activity.Set);
                break;
            case FILTER_ID_NETWORKS:
                // Networks and segments use the integer id of the chosen list item, with 0 for
                // cleared.
                mListState.mNetworkId = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0;
                Logger.log(Event.TodaysRouteNetworksFilters, Activity.Set);
                break;
            case FILTER_ID_SEGMENTS:
                mListState.mSegmentId = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0;
                Logger.log(Event.TodaysRouteSegmentsFilters, Activity.Set);
                break;
            case FILTER_ID_TERRITORIES:
                // Territories use the string id instead, so cleared is null rather than 0.
                mListState.mTerritoryId = filter.getFilterValue() == null ? null : ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                Logger.log(Event.TodaysRouteTerritoriesFilters, Activity.Set);
                break;
            case FILTER_ID_CUSTOM:
                // The custom filter contributes its prepared SQL, which replaces any default set
                // in initFilterList.
                mListState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.TodaysRouteCustomFilters, Activity.Set);
                break;
            case FILTER_ID_LAST_SOLD:
                // Last-sold stores the filter's string value and is logged under the custom filter
                // event.
                mListState.mLastSold = ((CustomFilter) filter).getStringValue();
                Logger.log(Event.TodaysRouteCustomFilters, Activity.Set);
                break;
            // favorites filter
            case CustomFilter.FILTER_FAVORITE_ID:
                mListState.mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.TodaysRouteFavoriteFilters, Activity.Set);
                break;
        }
        // Runs for every selection, including ids that match no case.
        refreshData();
    }

    @Override
    public void resetFilters() {
        // Outside mars mode only the custom and last-sold filters are reset here. In mars mode
        // this relies on the segments entry that initFilterList adds under the same preference.
        if (Preferences.getObj().B_MARS_MODE.get()) {
            mFiltersList.get(FILTER_ID_SEGMENTS).resetFilter(false);
            mFiltersList.get(FILTER_ID_NETWORKS).resetFilter(false);
            mFiltersList.get(FILTER_ID_CLASSIFICATION).resetFilter(false);
            if (mIsTerritoryFilterVisible) {
                mFiltersList.get(FILTER_ID_TERRITORIES).resetFilter(false);
            }
        }
        Filter customFilter = mFiltersList.get(FILTER_ID_CUSTOM);
        if (customFilter != null) {
            customFilter.resetFilter(false);
        }
        Filter lastSoldFilter = mFiltersList.get(FILTER_ID_LAST_SOLD);
        if (lastSoldFilter != null) {
            lastSoldFilter.resetFilter(false);
        }
        // List state is cleared, but no refreshData call is made here.
        mListState.resetFilter();
    }

    private Filter initTerritoriesFilter() {
        // Territory items come from the same limited-outlets flag that the other list filters use,
        // so the choices match the outlet set being shown.
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TERRITORIES, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_territories))
                .setFilterExtraData(new ListAdapter(mContext,
                        DbTerritoryFilters.getTerritories(mListState.mIsLimitedOutlets, true))).build();
    }

    private Filter initSegmentsFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SEGMENTS, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_segments))
                .setFilterExtraData(new ListAdapter(mContext,
                        DbTerritoryFilters.getSegments(mListState.mIsLimitedOutlets))).build();
    }

    private Filter initNetworksFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORKS, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_networks))
                .setFilterExtraData(new ListAdapter(mContext,
                        DbTerritoryFilters.getNetworks(mListState.mIsLimitedOutlets))).build();
    }

    private Filter initClassificationFilter() {
        // The classification adapter is built from the limited-outlets flag rather than from a
        // preloaded list.
        return new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ID_CLASSIFICATION, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_classification))
                .setFilterExtraData(new OutletClassFilterAdapter(mContext, mListState.mIsLimitedOutlets)).build();
    }

    private Filter initCustomFilter() {
        // Returns null when no custom filters exist for "route", and initFilterList then leaves
        // that key unset.
        if (DbCustomFilters.haveCustomFilters("route")) {
            return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM, FILTER_TAG)
                    .setFilterName(mContext.getString(R.string.label_outlet_custom_filter))
                    .setFilterExtraData(CustomFilters.getInstance("route")).build();
        }
        return null;
    }

    private Filter initLastSoldFilter() {
        // The filter needs both the preference and data in LastSoldOutletFilter; with the
        // preference on but no data it returns null, so reinitLastSoldFilter leaves the entry
        // absent.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            LastSoldOutletFilter extraData = LastSoldOutletFilter.getInstance();
            if (extraData.hasData()) {
                return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_LAST_SOLD, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_focus_outlet).setFilterExtraData(extraData).build();
            }
        }
        return null;
    }
}
