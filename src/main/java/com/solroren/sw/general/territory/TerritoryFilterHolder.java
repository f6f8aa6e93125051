/*
 * Builds the outlet-list filters for a territory screen and turns each choice the user makes into
 * fields of a shared ListState. Filters are stored in a SparseArray keyed by the FILTER_ID
 * constants, and which ones exist depends on preferences (supervisor mode, B_MARS_MODE,
 * B_SELECT_GOODS_IN_ORDER) and on constructor flags. After a filter changes, onFilterSelected,
 * resetFilters and onSearchChanged update the state and then run the optional refresh callback.
 * The subordinate-territories filter drives the subordinate-routes filter: a new territory choice
 * re-queries the route list through the shared dbRouteListCmd. initFilterList or setFilterList
 * must run first, because the other handlers read mFiltersList and dbRouteListCmd.
 */
package com.solroren.sw.general.territory;

import android.content.Context;
import android.util.SparseArray;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.territory.adapter.OutletClassFilterAdapter;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterHolder;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.GeographyFiltersMultiLevelAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;
import com.solroren.sw.general.territory.model.OutletTerClassValueModel;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.outlets.OrganizationStructureAdapter;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.territory.OutletCustomFieldFilter;
import com.solroren.sw.supervisor.territory.model.CustomFieldFilterModel;

public class TerritoryFilterHolder implements IFilterHolder {
    /**
     * Every filter built here is given this tag.
     */
    private static final String FILTER_TAG = "com.solroren.sw.SWE.territory.TerritoryFilterHolder.FILTER_TAG";

    /**
     * These ids are the SparseArray keys and are also the cases matched in onFilterSelected, so
     * each id must stay unique.
     */
    public static final int FILTER_ID_GEOGRAPHY = 0;
    public static final int FILTER_ID_CLASSIFICATION = 1;
    public static final int FILTER_ID_TERRITORIES = 2;
    public static final int FILTER_ID_SUBORDINATES_TERRITORIES = 3;
    public static final int FILTER_ID_SUBORDINATES_ROUTES = 4;
    public static final int FILTER_ID_NETWORK_TYPES = 5;
    public static final int FILTER_ID_NETWORKS = 6;
    public static final int FILTER_ID_SEGMENTS = 7;
    public static final int FILTER_ID_FORMATS = 8;
    public static final int FILTER_ID_STATUS = 9;
    public static final int FILTER_ID_EXTERNAL_FORMATS = 10;
    public static final int FILTER_ID_CUSTOM = 11;
    public static final int FILTER_ID_MAP = 12;
    public static final int FILTER_ID_CUSTOM_FILTERS = 13;
    public static final int FILTER_ID_PROMO = 14;
    public static final int FILTER_ID_MERCH_WITH_VISITS = 15;
    public static final int FILTER_ID_LAST_SOLD = 16;


    private final Context mContext;
    private final ListState mListState;
    /**
     * Worked out once in the constructor, so the territories filter is either present for the
     * holder's whole life or never; resetFilters uses the same flag to know whether that filter
     * exists.
     */
    private final boolean mIsTerritoryFilterVisible;
    private SparseArray<Filter> mFiltersList;
    private boolean mIsOlCustFieldVisible;
    /**
     * Defaults to true, so a holder made with the two-argument constructor gets the map filter but
     * no custom-field filter and no refresh callback.
     */
    private boolean mIsMapFilerVisible = true;
    /**
     * Route-list query shared by the subordinate-routes filter; created in
     * initSubordinatesRoutesFilter or setFilterList and re-run by updateSubordinatesRoutesFilter
     * for the current subordinate ids.
     */
    private DbOutlets.DbRouteListCmd dbRouteListCmd;
    /**
     * Stays null with the two-argument constructor, in which case refreshData does nothing.
     */
    private Runnable mRefreshCallback;

    public TerritoryFilterHolder(Context context, ListState listState) {
        mContext = context;
        mListState = listState;
        // Passes the limited-outlets flag so the territory count is taken from the same outlet set
        // the list shows.
        mIsTerritoryFilterVisible = DbTerritoryFilters.hasMultipleTerritory(listState.isLimitedOutlets);
    }

    public TerritoryFilterHolder(
            Context context,
            ListState listState,
            Runnable refreshCallback,
            boolean isMapFilterVisible,
            boolean isOlCustFieldVisible) {
        // Delegates first so the context, list state and territory-visibility flag are set before
        // the optional flags are applied.
        this(context,listState);
        mIsMapFilerVisible = isMapFilterVisible;
        mIsOlCustFieldVisible = isOlCustFieldVisible;
        mRefreshCallback = refreshCallback;
    }

    @Override
    public void initFilterList(SparseArray<Filter> filterList, boolean isCitySelected) {
        // Kept so that later selection, reset and map-caption calls can reach filters by id.
        mFiltersList = filterList;
        // Classification and networks are always added, which is why resetFilters calls them
        // without a null check.
        filterList.put(FILTER_ID_CLASSIFICATION, initClassificationFilter());
        filterList.put(FILTER_ID_NETWORKS, initNetworksFilter());
        // Segments exist only in MARS mode; resetFilters null-checks them for that reason.
        if (Preferences.getObj().B_MARS_MODE.get())
            filterList.put(FILTER_ID_SEGMENTS, initSegmentsFilter());
        if (mIsTerritoryFilterVisible)
            filterList.put(FILTER_ID_TERRITORIES, initTerritoriesFilter());
        // Supervisor mode adds the subordinate, format, status, geography, promo and merch
        // filters; the routes filter it adds here also creates dbRouteListCmd.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
            filterList.put(FILTER_ID_SUBORDINATES_TERRITORIES, initSubordinatesTerritoriesFilter());
            filterList.put(FILTER_ID_SUBORDINATES_ROUTES, initSubordinatesRoutesFilter());
            filterList.put(FILTER_ID_NETWORK_TYPES, initNetworkTypes());
            filterList.put(FILTER_ID_FORMATS, initFormats());
            filterList.put(FILTER_ID_STATUS, initStatus());
            filterList.put(FILTER_ID_EXTERNAL_FORMATS, initExternalFormats());
            filterList.put(FILTER_ID_GEOGRAPHY, initGeography());
            filterList.put(FILTER_ID_PROMO, initPromoFilter(mContext));
            filterList.put(FILTER_ID_MERCH_WITH_VISITS, initFilterMerchWithVisits());

            // Null when no "SMTerritories" custom filters are defined, and then no custom entry is
            // added.
            Filter filter = initSVMCustomFilter();
            if (filter != null) {
                // With a city already selected, the default custom filter is applied and its SQL
                // is copied into the list state, so the first load is already filtered.
                if (isCitySelected) {
                    CustomFilter customFilter = (CustomFilter) filter;
                    customFilter.initDefaultFilter("SMTerritories");
                    mListState.mCustomFilter = customFilter.getPreparedSql();
                }

                filterList.put(FILTER_ID_CUSTOM, filter);
            }
        } else if (!Preferences.getObj().B_MARS_MODE.get()) {
            filterList.put(FILTER_ID_STATUS, initStatus());
        }
        if (mIsMapFilerVisible)
            filterList.put(FILTER_ID_MAP, initMapFilter());
        if (mIsOlCustFieldVisible)
            filterList.put(FILTER_ID_CUSTOM_FILTERS, initOutletCustFieldsFilter());

        // May be null (preference off or no data), and then the last-sold slot stays empty.
        Filter based = initOutletLastSoldFilter();
        if (based != null)
            filterList.put(FILTER_ID_LAST_SOLD, based);

    }

    /**
     * Takes an already filled array instead of building one, so none of the init methods run.
     * dbRouteListCmd is rebuilt here from the current subordinate ids because
     * updateSubordinatesRoutesFilter relies on it.
     */
    @Override
    public void setFilterList(SparseArray<Filter> filterList) {
        mFiltersList = filterList;

        dbRouteListCmd = DbOutlets.getRouteList(mListState.mSubordinateIds, mListState.isLimitedOutlets);
        Filter rssRouteFilter = mFiltersList.get(FILTER_ID_SUBORDINATES_ROUTES);
        if (rssRouteFilter != null) {
            // The routes filter exists only in supervisor mode, so its adapter is replaced with
            // fresh route rows only when it is present.
            rssRouteFilter.resetFilterExtraData(new ListAdapter<>(mContext, dbRouteListCmd.getColoredList()));
        }
    }

    @Override
    public void reinitFilters(SparseArray<Filter> filterList) {
        reinitOutletLastSoldFilter(filterList);
    }

    /**
     * Brings the last-sold filter in line with B_SELECT_GOODS_IN_ORDER: it is added when absent
     * and the preference is on (still skipped if there is no data) and removed when present and
     * the preference is off. The other two cases leave the array unchanged.
     */
    private void reinitOutletLastSoldFilter(SparseArray<Filter> filterList) {
        boolean isAbsent = filterList.get(FILTER_ID_LAST_SOLD) == null;
        boolean orderGoodsSharedPref = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();
        if (isAbsent && orderGoodsSharedPref) {
            Filter based = initOutletLastSoldFilter();
            if (based != null)
                filterList.put(FILTER_ID_LAST_SOLD, based);
        } else if (!isAbsent && !orderGoodsSharedPref) {
            filterList.remove(FILTER_ID_LAST_SOLD);
        }
    }

    /**
     * Copies the chosen value into the ListState field for the filter's id and casts it to that
     * filter's model type. A null value clears a string field to null and an int field to 0.
     * refreshData runs afterwards even when the id matches no case.
     */
    @Override
    public void onFilterSelected(Filter selectedFilter) {
        switch (selectedFilter.getFilterId()) {
            case FILTER_ID_GEOGRAPHY:
                mListState.mGeography = selectedFilter.getFilterValue() != null
                        ? ((GeographyFiltersMultiLevelAdapter.GeographyValueModel) selectedFilter.getFilterValue()).getId()
                        : null;
                Logger.log(Event.TerritoryGeographyFilters, Activity.Set);
                break;
            case FILTER_ID_FORMATS:
                mListState.mFormats = selectedFilter.getFilterValue() != null
                        ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterStringId
                        : null;
                Logger.log(Event.TerritoryFormatsFilters, Activity.Set);
                break;
            case FILTER_ID_NETWORK_TYPES:
                mListState.mNetworkType = selectedFilter.getFilterValue() != null
                        ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterStringId
                        : null;
                Logger.log(Event.TerritoryNetworkTypesFilters, Activity.Set);
                break;
            case FILTER_ID_EXTERNAL_FORMATS:
                mListState.mExternalFormats = selectedFilter.getFilterValue() != null
                        ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterStringId
                        : null;
                Logger.log(Event.TerritoryExternalFormatsFilters, Activity.Set);
                break;
            case FILTER_ID_SEGMENTS:
                // Segment and network ids are ints, so "no selection" is stored as 0 rather than
                // null.
                mListState.mSegmentId = selectedFilter.getFilterValue() != null
                        ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : 0;
                Logger.log(Event.TerritorySegmentsFilters, Activity.Set);
                break;
            case FILTER_ID_SUBORDINATES_ROUTES:
                mListState.mSubordinateRouteId = selectedFilter.getFilterValue() != null
                        ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterStringId
                        : null;
                Logger.log(Event.TerritorySubordinatesRoutesFilters, Activity.Set);
                break;
            case FILTER_ID_NETWORKS:
                mListState.mNetworkId = selectedFilter.getFilterValue() != null
                        ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : 0;
                Logger.log(Event.TerritoryNetworksFilters, Activity.Set);
                break;
            case FILTER_ID_TERRITORIES:
                mListState.mTerritoryId = selectedFilter.getFilterValue() != null
                        ? ((ListItemValueModelColored) selectedFilter.getFilterValue()).filterStringId
                        : null;
                Logger.log(Event.TerritoryTerritoriesFilters, Activity.Set);
                break;
            case FILTER_ID_CLASSIFICATION:
                // No value clears both type and subtype to 0. A value sets both from the
                // multilevel model, so a type with no subtype carries whatever subtype the model
                // holds.
                if (selectedFilter.getFilterValue() == null) {
                    mListState.mTypeId = 0;
                    mListState.mSubTypeId = 0;
                } else {
                    OutletTerClassValueModel classValueModel = (OutletTerClassValueModel) selectedFilter.getFilterValue();
                    mListState.mTypeId = classValueModel.mTypeId;
                    mListState.mSubTypeId = classValueModel.mSubTypeId;
                }
                Logger.log(Event.TerritoryClassificationFilters, Activity.Set);
                break;
            case FILTER_ID_STATUS:
                // The status int id is stored as text, for example 3 becomes "3"; no selection
                // gives null.
                mListState.mStatus = selectedFilter.getFilterValue() != null
                        ? String.valueOf(((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId)
                        : null;
                Logger.log(Event.TerritoryStatusFilters, Activity.Set);
                break;
            case FILTER_ID_SUBORDINATES_TERRITORIES:
                // Uses isSelected rather than a null value check, stores the selection's text
                // form, and then rebuilds the routes filter for the new territories.
                mListState.mSubordinateIds = selectedFilter.isSelected()
                        ? selectedFilter.getFilterValue().getFilterTextValue()
                        : null;
                Logger.log(Event.TerritorySubordinatesTerritoriesFilters, Activity.Set);
                updateSubordinatesRoutesFilter();
                break;
            case FILTER_ID_CUSTOM:
                mListState.mCustomFilter = ((CustomFilter) selectedFilter).getPreparedSql();
                Logger.log(Event.TerritoryCustomFilters, Activity.Set);
                break;
            case FILTER_ID_CUSTOM_FILTERS:
                mListState.mCustomFiledModel = selectedFilter.getFilterValue() != null
                        ? (CustomFieldFilterModel) selectedFilter.getFilterValue()
                        : null;
                Logger.log(Event.TerritoryCustomFieldFilters, Activity.Set);
                break;
            case FILTER_ID_PROMO:
                // Stores the multi-select value only when at least one item is picked, so an empty
                // selection clears the promo criterion to null.
                mListState.promo = ((MultiSelectValue) selectedFilter.getFilterValue()).getSelectedSize() != 0
                        ? (MultiSelectValue) selectedFilter.getFilterValue()
                        : null;
                break;
            case FILTER_ID_MERCH_WITH_VISITS:
                mListState.mMerchWithVisitsId = selectedFilter.getFilterValue() != null
                        ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterStringId
                        : null;
                break;
            case FILTER_ID_LAST_SOLD:
                // Stores the custom filter's string value and not prepared SQL, unlike the custom
                // and favorites cases.
                mListState.mLastSoldFilter = ((CustomFilter) selectedFilter).getStringValue();
                break;
            case CustomFilter.FILTER_FAVORITE_ID:
                mListState.mFavoritesFilter = ((CustomFilter) selectedFilter).getPreparedSql();
                Logger.log(Event.TerritoryFavoriteFilters, Activity.Set);
                break;
        }
        refreshData();
    }

    /**
     * Resets filters that may have been added conditionally only after a null check. The reset of
     * subordinate territories comes before updateSubordinatesRoutesFilter so the route list is
     * rebuilt for the cleared selection. After that the list state is cleared and the list is
     * refreshed once.
     */
    @Override
    public void resetFilters() {
        Filter segmentFilter = mFiltersList.get(FILTER_ID_SEGMENTS);
        if(segmentFilter != null){
            segmentFilter.resetFilter(false);
        }

        mFiltersList.get(FILTER_ID_NETWORKS).resetFilter(false);
        mFiltersList.get(FILTER_ID_CLASSIFICATION).resetFilter(false);

        // Guarded by the same flag that decided whether the territories filter was created.
        if (mIsTerritoryFilterVisible)
            mFiltersList.get(FILTER_ID_TERRITORIES).resetFilter(false);

        Filter customFilter = mFiltersList.get(FILTER_ID_CUSTOM);
        if (customFilter != null) {
            customFilter.resetFilter(false);
        }

        Filter rssTerritoryFilter = mFiltersList.get(FILTER_ID_SUBORDINATES_TERRITORIES);
        if (rssTerritoryFilter != null) {
            rssTerritoryFilter.resetFilter(false);
        }
        Filter promoFilter = mFiltersList.get(FILTER_ID_PROMO);
        if (promoFilter != null) {
            promoFilter.resetFilter(false);
        }
        // Also clears the stored route id and, in supervisor mode, disables the routes filter
        // again because no territory is selected.
        updateSubordinatesRoutesFilter();

        // The custom-field filter exists only when the constructor flag was set, so the same flag
        // guards its reset.
        if (mIsOlCustFieldVisible) {
            mFiltersList.get(FILTER_ID_CUSTOM_FILTERS).resetFilter(false);
        }

        mListState.filterStateReset();
        refreshData();
    }

    @Override
    public void onSearchChanged(String searchString) {
        // A null search is ignored, and an unchanged string causes no refresh, so repeated
        // callbacks with the same text do not reload the list.
        if (searchString != null && !searchString.equals(mListState.getSearchString())) {
            mListState.setSearchString(searchString);
            refreshData();
        }
    }

    @Override
    public String getSearchString() {
        return mListState.getSearchString();
    }

    private void refreshData() {
        if (mRefreshCallback != null) mRefreshCallback.run();
    }

    /**
     * Opens a new group in the filter list; its rows come from the territories the current outlet
     * set can reach.
     */
    private Filter initTerritoriesFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TERRITORIES, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_territories))
                .setIsStartOfNewGroup(true)
                .setFilterExtraData(new ListAdapter<>(mContext,
                        DbTerritoryFilters.getTerritories(mListState.isLimitedOutlets, true)))
                .build();
    }

    private Filter initSegmentsFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SEGMENTS, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_segments))
                .setIsStartOfNewGroup(true)
                .setFilterExtraData(new ListAdapter<>(mContext,
                        DbTerritoryFilters.getSegments(mListState.isLimitedOutlets)))
                .build();
    }

    private Filter initNetworksFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORKS, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_networks))
                .setFilterExtraData(new ListAdapter<>(mContext,
                        DbTerritoryFilters.getNetworks(mListState.isLimitedOutlets)))
                .build();
    }

    /**
     * Multilevel filter whose adapter turns a choice into type and subtype ids, which
     * onFilterSelected reads back from OutletTerClassValueModel.
     */
    private Filter initClassificationFilter() {
        OutletClassFilterAdapter classAdapter = new OutletClassFilterAdapter(mContext, mListState.isLimitedOutlets);
        return new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ID_CLASSIFICATION, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_classification))
                .setFilterExtraData(classAdapter)
                .build();
    }

    /**
     * Returns null when no "SMTerritories" custom filters exist, so callers must check before
     * adding it.
     */
    private Filter initSVMCustomFilter() {
        if (DbCustomFilters.haveCustomFilters("SMTerritories")) {
            return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM, FILTER_TAG)
                    .setFilterName(mContext.getString(R.string.label_outlet_custom_filter))
                    .setFilterExtraData(CustomFilters.getInstance("SMTerritories"))
                    .build();
        } else {
            return null;
        }
    }

    /**
     * The name depends on MARS mode. The default label is the name of the adapter's zero node. It
     * opens a group only when the territories filter is absent.
     */
    private Filter initSubordinatesTerritoriesFilter() {
        OrganizationStructureAdapter nodeAdapter = new OrganizationStructureAdapter(mContext, mListState.isLimitedOutlets);
        Filter.FilterBuilder filterBuilder = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ID_SUBORDINATES_TERRITORIES, FILTER_TAG)
                .setFilterExtraData(nodeAdapter);
        if (Preferences.getObj().B_MARS_MODE.get())
            filterBuilder.setFilterName(mContext.getString(R.string.label_territory_by_responsible));
        else
            filterBuilder.setFilterName(mContext.getString(R.string.label_filter_name_subordinates_territories));
        return filterBuilder
                .setFilterDefaultLabel(nodeAdapter.getZeroNode().getName())
                .setIsStartOfNewGroup(!mIsTerritoryFilterVisible)
                .build();
    }

    /**
     * Keeps the routes filter in step with the subordinate selection. A repeat of the last ids
     * enables it; new ids become the remembered ones. The chosen route is always cleared. In
     * supervisor mode the route list is re-queried, the adapter is swapped, and the filter is
     * enabled only if the list has rows and territories are selected, so this overrides the
     * earlier enable. Example: first choice "A" stores "A" as last, then enables only if A has
     * routes.
     */
    private void updateSubordinatesRoutesFilter() {
        if (mListState.mSubordinateIds != null) {
            if (mListState.mSubordinateIds.equals(mListState.mLastSubordinateId))
                mFiltersList.get(FILTER_ID_SUBORDINATES_ROUTES).setEnabled(true);
            else
                mListState.mLastSubordinateId = mListState.mSubordinateIds;
        }
        mListState.mSubordinateRouteId = null;
        if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
            Filter rssTerritoryFilter = mFiltersList.get(FILTER_ID_SUBORDINATES_TERRITORIES);
            Filter rssRouteFilter = mFiltersList.get(FILTER_ID_SUBORDINATES_ROUTES);
            dbRouteListCmd.update(mListState.mSubordinateIds, mListState.isLimitedOutlets);
            rssRouteFilter.resetFilterExtraData(new ListAdapter<>(mContext, dbRouteListCmd.getColoredList()));
            rssRouteFilter.setEnabled(!((ListAdapter) rssRouteFilter.getFilterExtraData()).isEmpty() && rssTerritoryFilter.isSelected());
            // Clears the displayed route choice, to match the route id nulled above.
            rssRouteFilter.resetFilter(false);
        }
    }

    /**
     * Creates the shared route query that updateSubordinatesRoutesFilter later updates; the filter
     * starts disabled until a subordinate territory is chosen.
     */
    private Filter initSubordinatesRoutesFilter() {
        // With no subordinate ids selected yet, the query is built from whatever mSubordinateIds
        // holds at that point.
        dbRouteListCmd = DbOutlets.getRouteList(mListState.mSubordinateIds, mListState.isLimitedOutlets);

        Filter.FilterBuilder filterBuilder = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SUBORDINATES_ROUTES, FILTER_TAG);
        if (Preferences.getObj().B_MARS_MODE.get())
            filterBuilder.setFilterName(mContext.getString(R.string.label_route_title));
        else
            filterBuilder.setFilterName(mContext.getString(R.string.label_filter_name_subordinates_routes));

        Filter subordinatesRoutesFilter = filterBuilder
                .setFilterExtraData(new ListAdapter<>(mContext, dbRouteListCmd.getColoredList()))
                .build();
        subordinatesRoutesFilter.setEnabled(false);

        return subordinatesRoutesFilter;
    }

    private Filter initFormats() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_FORMATS, FILTER_TAG)
                .setFilterName(R.string.label_svm_filter_format)
                .setFilterExtraData(new ListAdapter<>(mContext,
                        DbTerritoryFilters.getFormats(mListState.isLimitedOutlets)))
                .build();
    }

    private Filter initNetworkTypes() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORK_TYPES, FILTER_TAG)
                .setFilterName(R.string.label_svm_filter_network_type)
                .setIsStartOfNewGroup(true)
                .setFilterExtraData(new ListAdapter<>(mContext,
                        DbTerritoryFilters.getNetworkTypes(mListState.isLimitedOutlets)))
                .build();
    }

    /**
     * Disabled when there are no promotions to pick, so the user cannot open an empty list.
     */
    private Filter initPromoFilter(Context context) {
        MultiSelectListAdapter promoAdapter = new MultiSelectListAdapter(context, DbTerritoryFilters.getPromoList(mListState.isLimitedOutlets));
        Filter promoFilter = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_ID_PROMO, FILTER_TAG)
                .setFilterExtraData(promoAdapter)
                .setFilterName(R.string.label_outlet_routes_promotions)
                .setIsStartOfNewGroup(true)
                .build();
        promoFilter.setEnabled(!promoAdapter.isEmpty());
        return promoFilter;
    }

    private Filter initStatus() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_STATUS, FILTER_TAG)
                .setFilterName(R.string.label_svm_filter_status)
                .setFilterExtraData(new ListAdapter<>(mContext, DbTerritoryFilters.getStatus(mListState.isLimitedOutlets)))
                .build();
    }

    private Filter initExternalFormats() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_EXTERNAL_FORMATS, FILTER_TAG)
                .setFilterName(R.string.label_svm_filter_external_formats)
                .setFilterExtraData(new ListAdapter<>(mContext,
                        DbTerritoryFilters.getExternalFormats(mListState.isLimitedOutlets)))
                .build();
    }

    /**
     * The default label comes from the adapter's zero node, the same way as for the
     * subordinate-territories filter.
     */
    private Filter initGeography() {
        GeographyFiltersMultiLevelAdapter geographyAdapter = new GeographyFiltersMultiLevelAdapter(mContext, mListState.isLimitedOutlets);
        return new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ID_GEOGRAPHY, FILTER_TAG)
                .setFilterName(R.string.label_svm_filter_geography)
                .setFilterExtraData(geographyAdapter)
                .setFilterDefaultLabel(geographyAdapter.getZeroNode().getName())
                .build();
    }

    /**
     * Carries no extra data; its caption starts as the plain summary and is later changed by
     * updateMapFilterTextValue.
     */
    private Filter initMapFilter() {
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW_EMPTY, FILTER_ID_MAP, FILTER_TAG)
                .setFilterName(R.string.label_svm_territory_map_filter_name)
                .setFilterDefaultLabel(mContext.getString(R.string.label_svm_territory_map_filter_summary))
                .build();
    }

    private Filter initOutletCustFieldsFilter() {
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM_FILTERS, FILTER_TAG)
                .setFilterName(R.string.label_outlet_menu_outlet_cust_fields)
                .setFilterExtraData(new OutletCustomFieldFilter())
                .build();
    }

    /**
     * Builds the filter only when B_SELECT_GOODS_IN_ORDER is on and the shared
     * LastSoldOutletFilter has data; otherwise returns null. When built, it also seeds the list
     * state with the filter's current string value, so the first load already uses it.
     */
    private Filter initOutletLastSoldFilter() {
        boolean boolSharedPref = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();
        if (boolSharedPref) {
            LastSoldOutletFilter lastSoldOutletFilter = LastSoldOutletFilter.getInstance();
            if (lastSoldOutletFilter.hasData()) {
                Filter based = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_LAST_SOLD, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_focus_outlet)
                        .setFilterExtraData(lastSoldOutletFilter)
                        .build();

                mListState.mLastSoldFilter = ((CustomFilter) based).getStringValue();

                return based;
            }
        }

        return null;
    }

    /**
     * List of merch choices whose string id onFilterSelected stores in mMerchWithVisitsId.
     */
    private Filter initFilterMerchWithVisits() {
        ListAdapter listAdapter = new ListAdapter<>(mContext,
                DbTerritoryFilters.getMerchWithVisits(mListState.isLimitedOutlets));
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_MERCH_WITH_VISITS, FILTER_TAG)
                .setFilterName(R.string.svm_visit_filter_label_merch_visits)
                .setFilterExtraData(listAdapter)
                .build();
    }


    /**
     * A count of zero or less shows the plain summary and marks the filter unselected; for example
     * 3 shows the "selected" caption and marks it selected. Before a filter list is set this does
     * nothing.
     */
    public void updateMapFilterTextValue(int countSelectedTerritories) {
        String mapCaption = countSelectedTerritories <= 0
                ? mContext.getString(R.string.label_svm_territory_map_filter_summary)
                : mContext.getString(R.string.label_svm_territory_map_filter_summary_selected);

        if (mFiltersList != null) {
            Filter filter = mFiltersList.get(FILTER_ID_MAP);
            filter.setTextValue(mapCaption);
            filter.setSelected(countSelectedTerritories > 0);
        }

    }
}
