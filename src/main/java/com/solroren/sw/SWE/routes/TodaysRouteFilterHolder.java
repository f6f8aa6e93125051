/*
 * Keeps the filter state behind today's route outlet list: a custom SQL filter, a favorites
 * filter, a last-sold filter, an outlets-with-requests flag, a responsible-person selection and a
 * search string. The toolbar passes its filter array to initFilterList, which builds and registers
 * the filters that preferences and equipment allow. After that, onFilterSelected, resetFilters and
 * onSearchChanged update the matching field and run the refresh callback. The values survive
 * recreation through the Bundle keys written in onSaveInstanceState and read back in the
 * constructor.
 */
package com.solroren.sw.SWE.routes;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterHolder;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.general.pos.db.DbPosEquipment;

public class TodaysRouteFilterHolder implements IFilterHolder {

    private static final String FILTER_TAG = "TodaysRouteFragment.FILTER_TAG";
    private static final String BUNDLE_KEY_SEARCHFILTER = "TodaysRouteFragment.BUNDLE_KEY_SEARCHFILTER";
    private static final String BUNDLE_KEY_CUSTOMFILTER = "TodaysRouteFragment.BUNDLE_KEY_CUSTOMFILTER";
    private static final String BUNDLE_KEY_FAVORITESFILTER = "TodaysRouteFragment.BUNDLE_KEY_FAVORITESFILTER";
    private static final String BUNDLE_KEY_LASTSOLDFILTER = "TodaysRouteFragment.BUNDLE_KEY_LASTSOLDFILTER";
    private static final String BUNDLE_KEY_OUTLETS_WITH_REQUESTS_FILTER = "TodaysRouteFragment.BUNDLE_KEY_OUTLETS_WITH_REQUESTS_FILTER";
    private static final String BUNDLE_KEY_RESPONSIBLE_FILTER = "TodaysRouteFragment.BUNDLE_KEY_RESPONSIBLE_FILTER";
    /**
     * These IDs are both the keys in the toolbar SparseArray and the values that getFilterId
     * returns in onFilterSelected, so each ID must stay unique. The favorites filter uses the
     * literal -777 there instead of a constant.
     */
    private static final int FILTER_ID_CUSTOM = 0;
    private static final int FILTER_LAST_SOLD = 1;
    private static final int FILTER_OUTLETS_WITH_REQESTS = 2;
    private static final int FILTER_RESPONSIBLE_PERSON = 3;

    private final Context mContext;
    private final Runnable mRefreshCallback;

    /**
     * The current filter values are public fields; null, or false for the flag, means no filter of
     * that kind applies, which is the state resetFilters returns to.
     */
    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mLastSoldFilter;
    public boolean mOutletsWithRequestsFilter = false;
    private boolean mBatMode;
    private boolean mIsBatTECH;
    private boolean mIsBatTMR;
    public MultiSelectValue mResponsibleFilter;

    public TodaysRouteFilterHolder(Context context, Bundle savedInstanceState, Runnable refreshCallback) {
        mContext = context;
        mRefreshCallback = refreshCallback;

        mBatMode = Preferences.getObj().B_BAT_MODE.get();
        mIsBatTECH = DbPosEquipment.isBatTECH();
        mIsBatTMR = DbPosEquipment.isBatTMR();

        // The requests flag gets a default before any saved state is read. For example, TECH
        // equipment with the confirmed-orders auto-activation preference on gives true, whatever
        // the TMR settings are.
        mOutletsWithRequestsFilter = (mIsBatTECH && UserPrefs.getObj().AUTO_ACTIVATE_FILTER_CONFIRMED_ORDERS.get())
                || (mIsBatTMR && UserPrefs.getObj().AUTO_ACTIVATE_FILTER_REPAIRED_ORDERS.get());

        // Restored values replace the defaults, including the requests flag, and getBoolean yields
        // false when its key is absent.
        if (savedInstanceState != null) {
            mCustomFilter = savedInstanceState.getString(BUNDLE_KEY_CUSTOMFILTER);
            mFavoritesFilter = savedInstanceState.getString(BUNDLE_KEY_FAVORITESFILTER);
            mLastSoldFilter = savedInstanceState.getString(BUNDLE_KEY_LASTSOLDFILTER);
            mOutletsWithRequestsFilter = savedInstanceState.getBoolean(BUNDLE_KEY_OUTLETS_WITH_REQUESTS_FILTER);
            mSearchFilter = savedInstanceState.getString(BUNDLE_KEY_SEARCHFILTER);
            mResponsibleFilter = savedInstanceState.getParcelable(BUNDLE_KEY_RESPONSIBLE_FILTER);
        }
    }

    /**
     * Writes exactly the keys the constructor reads back; a null bundle is ignored.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.putString(BUNDLE_KEY_CUSTOMFILTER, mCustomFilter);
            savedInstanceState.putString(BUNDLE_KEY_FAVORITESFILTER, mFavoritesFilter);
            savedInstanceState.putString(BUNDLE_KEY_LASTSOLDFILTER, mLastSoldFilter);
            savedInstanceState.putBoolean(BUNDLE_KEY_OUTLETS_WITH_REQUESTS_FILTER, mOutletsWithRequestsFilter);
            savedInstanceState.putString(BUNDLE_KEY_SEARCHFILTER, mSearchFilter);
            savedInstanceState.putParcelable(BUNDLE_KEY_RESPONSIBLE_FILTER, mResponsibleFilter);
        }
    }

    /**
     * Holds a reference to the toolbar's own array, not a copy, so puts and removes here change
     * what the toolbar holds; initFilterList or setFilterList sets it.
     */
    private SparseArray<Filter> mFiltersList;

    //region Filters interaction implementation
    @Override
    public void initFilterList(SparseArray<Filter> toolbarFilters, boolean startScreen) {

        mFiltersList = toolbarFilters;

        // On the start screen, the default "route" custom filter is applied and the data refreshed
        // before the filter is even registered in the list.
        final Filter customFilter = initCustomFilter();
        if (customFilter != null) {
            if (startScreen) {
                CustomFilter customFilterData = (CustomFilter) customFilter;
                customFilterData.initDefaultFilter("route");
                mCustomFilter = customFilterData.getPreparedSql();

                refreshData();
            }
            mFiltersList.put(FILTER_ID_CUSTOM, customFilter);
        }

        // initLastSoldFilter also sets mLastSoldFilter, so the assignment below only repeats the
        // value read from the same filter.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            final Filter lastSoldFilter = initLastSoldFilter();
            if (lastSoldFilter != null) {
                mFiltersList.put(FILTER_LAST_SOLD, lastSoldFilter);
                mLastSoldFilter = ((CustomFilter) lastSoldFilter).getStringValue();
            }
        }


        // Reads the mode and equipment flags again, so any change since construction decides
        // whether the requests checkbox appears.
        mBatMode = Preferences.getObj().B_BAT_MODE.get();
        mIsBatTECH = DbPosEquipment.isBatTECH();
        mIsBatTMR = DbPosEquipment.isBatTMR();

        if (mBatMode && (mIsBatTECH || mIsBatTMR)) {
            // Building this filter recomputes mOutletsWithRequestsFilter from user preferences,
            // which replaces any value restored from saved state.
            final Filter outletsWithRequestsFilter = initOutletsWithRequestsFilter();
            mFiltersList.put(FILTER_OUTLETS_WITH_REQESTS, outletsWithRequestsFilter);
        }

        final Filter responsibleFilter = initResponsiblePersonFilter();
        if (responsibleFilter != null) {
            mFiltersList.put(FILTER_RESPONSIBLE_PERSON, responsibleFilter);
            // Takes the filter's initial multi-select value as the active responsible-person
            // filter.
            mResponsibleFilter = ((MultiSelectValue) responsibleFilter.getFilterValue());
        }
    }

    @Override
    public void setFilterList(SparseArray<Filter> toolbarFilters) {
        mFiltersList = toolbarFilters;
    }

    @Override
    public void reinitFilters(SparseArray<Filter> filtersList) {
        reinitOutletLastSoldFilter(filtersList);
    }

    /**
     * Keeps the last-sold entry in step with the preference: it adds the entry when it is missing
     * and enabled, and removes it when it is present and disabled. For example, an entry that is
     * present after the preference was turned off gets removed, while the other two combinations
     * leave the list unchanged.
     */
    private void reinitOutletLastSoldFilter(SparseArray<Filter> filtersList) {
        Filter lastSoldFilter = filtersList.get(FILTER_LAST_SOLD);
        boolean lastSoldFilterIsNull = (lastSoldFilter == null);
        boolean lastSoldFilterIsVisible = !lastSoldFilterIsNull;

        boolean lastSoldFilterIsEnabledOnPrefs = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();

        // Creation can still fail when the filter has no data, and then nothing is put.
        if (lastSoldFilterIsNull && lastSoldFilterIsEnabledOnPrefs) {
            lastSoldFilter = initLastSoldFilter();
            if (lastSoldFilter != null) {
                filtersList.put(FILTER_LAST_SOLD, lastSoldFilter);
            }
        } else if (lastSoldFilterIsVisible && !lastSoldFilterIsEnabledOnPrefs) {
            filtersList.remove(FILTER_LAST_SOLD);
        }
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // Each case updates one field, logs the change and refreshes. The casts rely on the filter
        // with that ID being the kind built in this class.
        switch (filter.getFilterId()) {
            case FILTER_ID_CUSTOM: {
                final CustomFilter customFilter = (CustomFilter) filter;
                mCustomFilter = customFilter.getPreparedSql();
                Logger.log(Event.MainboardOutletListCustomFilters, Activity.Set);
                refreshData();
                break;
            }
            case FILTER_LAST_SOLD: {
                final CustomFilter lastSoldFilter = (CustomFilter) filter;
                mLastSoldFilter = lastSoldFilter.getStringValue();
                Logger.log(Event.MainboardOutletListStatusFilters, Activity.Set);
                refreshData();
                break;
            }
            case FILTER_OUTLETS_WITH_REQESTS: {
                mOutletsWithRequestsFilter = filter.isSelected();
                Logger.log(Event.MainboardOutletListOutletsWithRequestsFilters, Activity.Set);
                refreshData();
                break;
            }
            // The favorites filter is not built here, but its selection is still handled under
            // this fixed ID.
            case -777: {
                CustomFilter favoritesFilter = (CustomFilter) filter;
                mFavoritesFilter = favoritesFilter.getPreparedSql();
                Logger.log(Event.MainboardOutletListFavoriteFilters, Activity.Set);
                refreshData();
                break;
            }
            case FILTER_RESPONSIBLE_PERSON: {
                // Deselecting clears the responsible filter to null instead of keeping a stale
                // value.
                mResponsibleFilter = filter.isSelected() ? (MultiSelectValue) filter.getFilterValue() : null;
                Logger.log(Event.MainboardOutletListOutletsWithRequestsFilters, Activity.Set);
                refreshData();
            }

        }
    }

    /**
     * Clears every filter field but leaves the search string, and refreshes once for all of them.
     */
    @Override
    public void resetFilters() {
        mCustomFilter = null;
        mFavoritesFilter = null;
        mLastSoldFilter = null;
        mOutletsWithRequestsFilter = false;
        mResponsibleFilter = null;
        refreshData();
    }

    private String mSearchFilter;

    @Override
    public void onSearchChanged(String searchString) {
        // A null or unchanged string is ignored, so the same query does not refresh twice, for
        // example "ab" followed by "ab". An empty string still counts as a change, but the search
        // cannot be set back to null here.
        if (searchString != null && !searchString.equals(mSearchFilter)) {
            mSearchFilter = searchString;
            refreshData();
        }
    }

    @Override
    public String getSearchString() {
        return mSearchFilter;
    }

    //endregion

    private void refreshData() {
        // The callback may be null, and then filter changes only update the fields.
        if (mRefreshCallback != null)
            mRefreshCallback.run();
    }

    private Filter initCustomFilter() {
        int filterId = FILTER_ID_CUSTOM;
        // Returning null when no custom filters are stored for "route" tells initFilterList to
        // skip registering this filter.
        if (!DbCustomFilters.haveCustomFilters("route")) {
            return null;
        }

        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, filterId, FILTER_TAG)
                .setFilterName(mContext.getResources().getString(R.string.label_outlet_custom_filter))
                .setFilterExtraData(CustomFilters.getInstance("route"))
                .build();
    }

    private Filter initLastSoldFilter() {
        // The preference check is repeated here because reinitOutletLastSoldFilter and
        // initFilterList both call this method.
        if (!Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            return null;
        }

        final LastSoldOutletFilter lastSoldFilterData = LastSoldOutletFilter.getInstance();
        // Without last-sold data the filter would have no options, so null is returned and nothing
        // is registered.
        if (!lastSoldFilterData.hasData()) {
            return null;
        }

        final Filter outletClassesFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD, FILTER_TAG)
                .setFilterName(R.string.label_order_filter_focus_outlet)
                .setFilterExtraData(lastSoldFilterData)
                .build();

        // The cast assumes the builder returns a CustomFilter for the CUSTOM_VIEW type; otherwise
        // a ClassCastException is thrown.
        mLastSoldFilter = ((CustomFilter) outletClassesFilter).getStringValue();

        return outletClassesFilter;
    }

    private Filter initOutletsWithRequestsFilter() {
        Filter outletsWithRequestsFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_OUTLETS_WITH_REQESTS, FILTER_TAG)
                .setFilterName(R.string.label_outlet_with_requests_filter)
                .build();
        // Same rule as in the constructor: TECH equipment with the confirmed-orders preference, or
        // TMR equipment with the repaired-orders preference, turns the checkbox on.
        mOutletsWithRequestsFilter = mIsBatTECH && UserPrefs.getObj().AUTO_ACTIVATE_FILTER_CONFIRMED_ORDERS.get()
                || (mIsBatTMR && UserPrefs.getObj().AUTO_ACTIVATE_FILTER_REPAIRED_ORDERS.get());
        // Selects the checkbox to match the flag, so the UI and the field agree from the start.
        outletsWithRequestsFilter.setSelected(mOutletsWithRequestsFilter);

        return outletsWithRequestsFilter;
    }

    private Filter initResponsiblePersonFilter() {
        Filter responsiblePersonFilter = null;
        // Returns null unless the outlet-owner filter preference is on, and then initFilterList
        // leaves this slot empty.
        if (Preferences.getObj().B_DISPLAY_FILTER_BY_OUTLET_OWNER.get()) {
            final MultiSelectListAdapter multiSelectOrgStructure =
                    new MultiSelectListAdapter(mContext, DbRoute.getOrgStructureNames());

            responsiblePersonFilter = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_RESPONSIBLE_PERSON, FILTER_TAG)
                    .setFilterExtraData(multiSelectOrgStructure)
                    .setFilterName(mContext.getString(R.string.label_owner_of_the_outlet))
                    .build();
            responsiblePersonFilter.setFromPreviousState(true);
        }

        return responsiblePersonFilter;
    }
}
