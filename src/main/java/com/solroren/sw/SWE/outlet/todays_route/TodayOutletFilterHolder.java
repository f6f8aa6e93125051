/*
 * Builds the toolbar filters for today's route list and copies each filter choice into a shared
 * ListStateHolder. initFiltersList fills a caller-supplied SparseArray keyed by the FILTER_ID
 * constants, adding the territory filter only when DbTerritoryFilters.hasMultipleTerritory reports
 * true and the custom filter only when "route" custom filters exist; setFiltersList instead adopts
 * an already built array. onFilterSelected turns a chosen value into state fields, an empty value
 * becoming 0 or null, and resetFilters clears both the filter widgets and the state. One of the
 * two array setters must run before resetFilters.
 */
package com.solroren.sw.SWE.outlet.todays_route;

import android.content.Context;
import android.util.SparseArray;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.territory.adapter.OutletClassFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;
import com.solroren.sw.general.territory.model.OutletTerClassValueModel;

public class TodayOutletFilterHolder {
    private static final String FILTER_TAG = "com.solroren.sw.SWE.territory.TerritoryFilterHolder.FILTER_TAG";
    /**
     * These ids are the SparseArray keys and the values matched against getFilterId in
     * onFilterSelected.
     */
    public static final int FILTER_ID_CLASSIFICATION = 0;
    public static final int FILTER_ID_NETWORKS = 1;
    public static final int FILTER_ID_SEGMENTS = 2;
    public static final int FILTER_ID_TERRITORIES = 3;
    public static final int FILTER_ID_CUSTOM = 4;
    private Context mContext;
    private ListStateHolder mListState;

    private SparseArray<Filter> mFiltersList;
    /**
     * Decided once in the constructor; initFiltersList and resetFilters both check it, so reset
     * only touches the territory entry when it was created.
     */
    private boolean mIsTerritoryFilterVisible;

    public TodayOutletFilterHolder(Context context, ListStateHolder listState) {
        mContext = context;
        mListState = listState;
        mIsTerritoryFilterVisible = DbTerritoryFilters.hasMultipleTerritory(false);
    }

    public void initFiltersList(SparseArray<Filter> filtersList) {
        mFiltersList = filtersList;
        mFiltersList.put(FILTER_ID_CLASSIFICATION, initClassificationFilter());
        mFiltersList.put(FILTER_ID_NETWORKS, initNetworksFilter());
        mFiltersList.put(FILTER_ID_SEGMENTS, initSegmentsFilter());
        if (mIsTerritoryFilterVisible) {
            mFiltersList.put(FILTER_ID_TERRITORIES, initTerritoriesFilter());
        }
        Filter filter = initCustomFilter();
        if (filter != null) {
            mFiltersList.put(FILTER_ID_CUSTOM, filter);
        }
    }

    public void setFiltersList(SparseArray<Filter> filtersList) {
        mFiltersList = filtersList;
    }

    /**
     * Ids not listed here are ignored. Example: a networks filter whose value has filterIntId 5
     * sets mNetworkId to 5, and clearing it sets 0; custom and favorites filters store their
     * prepared SQL text instead of an id.
     */
    public void onFilterSelected(Filter filter) {
        switch (filter.getFilterId()) {
            // No filter with this id is built here, so resetFilters clears its state field but has
            // no widget of its own to reset.
            case -777: // favorites filter
                mListState.mFavoritesFilter = ((CustomFilter)filter).getPreparedSql();
                break;
            case FILTER_ID_CLASSIFICATION:
                if (filter.getFilterValue() == null) {
                    mListState.mTypeId = 0;
                    mListState.mSubTypeId = 0;
                } else {
                    // The classification filter is MULTILEVEL, so its value carries both type and
                    // subtype.
                    OutletTerClassValueModel tempOutletClass = (OutletTerClassValueModel) filter.getFilterValue();
                    mListState.mTypeId = tempOutletClass.mTypeId;
                    mListState.mSubTypeId = tempOutletClass.mSubTypeId;
                }
                break;
            case FILTER_ID_NETWORKS:
                mListState.mNetworkId = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0;
                break;
            case FILTER_ID_SEGMENTS:
                mListState.mSegmentId = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0;
                break;
            case FILTER_ID_TERRITORIES:
                mListState.mTerritoryId = filter.getFilterValue() == null ? null : ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                break;
            case FILTER_ID_CUSTOM:
                mListState.mCustomFilter = ((CustomFilter)filter).getPreparedSql();
                break;
        }
    }

    public void resetFilters() {
        // Segments, networks and classification are fetched without a null check because
        // initFiltersList always adds them.
        mFiltersList.get(FILTER_ID_SEGMENTS).resetFilter(false);
        mFiltersList.get(FILTER_ID_NETWORKS).resetFilter(false);
        mFiltersList.get(FILTER_ID_CLASSIFICATION).resetFilter(false);
        if (mIsTerritoryFilterVisible) {
            mFiltersList.get(FILTER_ID_TERRITORIES).resetFilter(false);
        }
        // The custom entry exists only when "route" custom filters were found, hence the null
        // check.
        Filter filter = mFiltersList.get(FILTER_ID_CUSTOM);
        if (filter != null) {
            filter.resetFilter(false);
        }
        // The state is cleared after the widgets, including the favorites and territory fields.
        mListState.resetFilter();
    }

    private Filter initTerritoriesFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TERRITORIES, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_territories))
                .setFilterExtraData(new ListAdapter(mContext, DbTerritoryFilters.getTerritories(false, true)))
                .build();
    }

    private Filter initSegmentsFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SEGMENTS, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_segments))
                .setFilterExtraData(new ListAdapter(mContext, DbTerritoryFilters.getSegments(false)))
                .build();
    }

    private Filter initNetworksFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORKS, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_networks))
                .setFilterExtraData(new ListAdapter(mContext, DbTerritoryFilters.getNetworks(false)))
                .build();
    }

    private Filter initClassificationFilter() {
        return new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ID_CLASSIFICATION, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_classification))
                .setFilterExtraData(new OutletClassFilterAdapter(mContext, false))
                .build();
    }

    /**
     * Returns null when there are no "route" custom filters, and initFiltersList then leaves the
     * custom slot empty.
     */
    private Filter initCustomFilter() {
        if (DbCustomFilters.haveCustomFilters("route")) {
            return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM, FILTER_TAG)
                    .setFilterName(mContext.getString(R.string.label_outlet_custom_filter))
                    .setFilterExtraData(CustomFilters.getInstance("route"))
                    .build();

        }
        return null;
    }
}
