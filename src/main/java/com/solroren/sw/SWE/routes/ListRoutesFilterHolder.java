/*
 * Holds the filter state for the route list and turns toolbar filter events into calls to a
 * refresh callback. The constructor sets a default for the outlets-with-requests flag from
 * equipment type and user preferences. When a saved Bundle is given, it then takes every field
 * from that Bundle; onSaveInstanceState writes the same six keys back. initFilterList builds the
 * available filters into a shared SparseArray keyed by fixed ids. onFilterSelected, resetFilters
 * and onSearchChanged then update the matching public field and run the callback, so the owner can
 * reread those fields.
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

public class ListRoutesFilterHolder implements IFilterHolder {
    /**
     * Keys for the saved Bundle. The constructor reads exactly the keys onSaveInstanceState
     * writes, so renaming one side without the other loses that filter when the screen is
     * recreated.
     */
    private static final String BUNDLE_KEY_CUSTOMFILTER = "ListRoutesFragment.BUNDLE_KEY_CUSTOMFILTER";
    private static final String BUNDLE_KEY_FAVORITESFILTER = "ListRoutesFragment.BUNDLE_KEY_FAVORITESFILTER";
    private static final String BUNDLE_KEY_LASTSOLDFILTER = "ListRoutesFragment.BUNDLE_KEY_LASTSOLDFILTER";
    private static final String BUNDLE_KEY_OUTLETS_WITH_REQUESTS_FILTER = "ListRoutesFragment.BUNDLE_KEY_OUTLETS_WITH_REQUESTS_FILTER";
    private static final String BUNDLE_KEY_RESPONSIBLE_FILTER = "ListRoutesFragment.BUNDLE_KEY_RESPONSIBLE_FILTER";
    private static final String BUNDLE_KEY_SEARCHFILTER = "ListRoutesFragment.BUNDLE_KEY_SEARCHFILTER";

    private static final String FILTER_TAG = "ListRoutesFragment.FILTER_TAG";

    /**
     * Keys into the shared SparseArray, and the values onFilterSelected matches through
     * getFilterId. Each filter is built with its own id so the switch can send it to the right
     * branch.
     */
    private static final int FILTER_ID_CUSTOM = 0;
    private static final int FILTER_LAST_SOLD = 1;
    private static final int FILTER_OUTLETS_WITH_REQESTS = 2;
    private static final int FILTER_RESPONSIBLE_PERSON = 3;

    /**
     * Current filter values, public so the list owner can read them when the refresh callback
     * runs. Null or false means that filter is off, which is what resetFilters sets.
     */
    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mLastSoldFilter;
    public boolean mOutletsWithRequestsFilter = false;
    public String mSearchFilter;
    public MultiSelectValue mResponsibleFilter;
    private boolean mBatMode;
    private boolean mIsBatTECH;
    private boolean mIsBatTMR;


    private final Runnable mRefreshCallback;
    private final Context mContext;
    private SparseArray<Filter> mFiltersList;

    public ListRoutesFilterHolder(Context context, Bundle savedInstanceState, Runnable refreshCallback) {
        mContext = context;
        mRefreshCallback = refreshCallback;
        mBatMode = Preferences.getObj().B_BAT_MODE.get();
        mIsBatTECH = DbPosEquipment.isBatTECH();
        mIsBatTMR = DbPosEquipment.isBatTMR();
        // && binds tighter than ||, so each equipment type is paired only with its own preference.
        // Example: on TECH equipment with the confirmed-orders auto-activate preference on, the
        // flag starts true whatever the repaired-orders preference says.
        mOutletsWithRequestsFilter = mIsBatTECH && UserPrefs.getObj().AUTO_ACTIVATE_FILTER_CONFIRMED_ORDERS.get() ||
                mIsBatTMR && UserPrefs.getObj().AUTO_ACTIVATE_FILTER_REPAIRED_ORDERS.get();

        // A saved state overrides the computed default. A Bundle missing a key yields null
        // strings, false and a null parcelable, so an absent value turns that filter off.
        if (savedInstanceState != null) {
            mCustomFilter = savedInstanceState.getString(BUNDLE_KEY_CUSTOMFILTER);
            mFavoritesFilter = savedInstanceState.getString(BUNDLE_KEY_FAVORITESFILTER);
            mLastSoldFilter = savedInstanceState.getString(BUNDLE_KEY_LASTSOLDFILTER);
            mOutletsWithRequestsFilter = savedInstanceState.getBoolean(BUNDLE_KEY_OUTLETS_WITH_REQUESTS_FILTER);
            mSearchFilter = savedInstanceState.getString(BUNDLE_KEY_SEARCHFILTER);
            mResponsibleFilter = savedInstanceState.getParcelable(BUNDLE_KEY_RESPONSIBLE_FILTER);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // A null outState is skipped rather than throwing.
        if (outState != null) {
            outState.putString(BUNDLE_KEY_CUSTOMFILTER, mCustomFilter);
            outState.putString(BUNDLE_KEY_FAVORITESFILTER, mFavoritesFilter);
            outState.putString(BUNDLE_KEY_LASTSOLDFILTER, mLastSoldFilter);
            outState.putBoolean(BUNDLE_KEY_OUTLETS_WITH_REQUESTS_FILTER, mOutletsWithRequestsFilter);
            outState.putString(BUNDLE_KEY_SEARCHFILTER, mSearchFilter);
            outState.putParcelable(BUNDLE_KEY_RESPONSIBLE_FILTER, mResponsibleFilter);
        }
    }

    @Override
    public void initFilterList(SparseArray<Filter> filterList, boolean applyBeforeRestore) {
        // The array is kept so later calls write into the same map the toolbar shows.
        mFiltersList = filterList;
        // Custom filters
        Filter customFilter = initCustomFilter();
        if (customFilter != null) {
            // When the default must be applied before any restore, the route default filter is
            // loaded, its SQL is stored and the list refreshes at once, before the filter is even
            // put into the array.
            if (applyBeforeRestore) {
                CustomFilter cf = (CustomFilter) customFilter;
                cf.initDefaultFilter("route");
                mCustomFilter = cf.getPreparedSql();
                refreshData();
            }
            mFiltersList.put(FILTER_ID_CUSTOM, customFilter);
        }

        // Last sold outlets filter
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            Filter lastSoldOutlets = initLastSoldFilter();
            if (lastSoldOutlets != null) {
                mFiltersList.put(FILTER_LAST_SOLD, lastSoldOutlets);
                mLastSoldFilter = ((CustomFilter) lastSoldOutlets).getStringValue();
            }
        }

        // Outlets with requests filter
        mBatMode = Preferences.getObj().B_BAT_MODE.get();
        mIsBatTECH = DbPosEquipment.isBatTECH();
        mIsBatTMR = DbPosEquipment.isBatTMR();
        if (mBatMode && (mIsBatTECH || mIsBatTMR)) {
            Filter outletsWithRequestsFilter = initOutletsWithRequestsFilter();
            mFiltersList.put(FILTER_OUTLETS_WITH_REQESTS, outletsWithRequestsFilter);
        }

        // Responsible person filter
        Filter responsiblePersonListFilter = initResponsiblePersonFilter();
        if (responsiblePersonListFilter != null) {
            mFiltersList.put(FILTER_RESPONSIBLE_PERSON, responsiblePersonListFilter);
            // The field takes whatever value the new filter starts with, so the first list load
            // matches the filter's initial state.
            mResponsibleFilter = (MultiSelectValue) responsiblePersonListFilter.getFilterValue();
        }
    }

    @Override
    public void setFilterList(SparseArray<Filter> filterList) {
        mFiltersList = filterList;
    }

    @Override
    public void reinitFilters(SparseArray<Filter> filterList) {
        // Only the last-sold entry is rebuilt here; every other entry in filterList stays as it
        // is.
        reinitOutletLastSoldFilter(filterList);
    }

    private void reinitOutletLastSoldFilter(SparseArray<Filter> filterList) {
        Filter lastSoldfilter = filterList.get(FILTER_LAST_SOLD);
        boolean isLatstSoldEmpty = lastSoldfilter == null;
        boolean isLastSoldActive =
                Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();

        // Four cases. If the filter is missing and the preference is on, it is built and added,
        // but only if its source has data. If it is present and the preference is off, it is
        // removed. In the other two cases the array is left unchanged.
        if (isLatstSoldEmpty && isLastSoldActive) {
            lastSoldfilter = initLastSoldFilter();
            if (lastSoldfilter != null) {
                filterList.put(FILTER_LAST_SOLD, lastSoldfilter);
            }
        } else if (!isLatstSoldEmpty && !isLastSoldActive) {
            filterList.remove(FILTER_LAST_SOLD);
        }
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // Each branch stores the new value, logs an event and refreshes. An id with no matching
        // case changes nothing and triggers no refresh.
        switch (filter.getFilterId()) {
            case FILTER_ID_CUSTOM:
                mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.MainboardOutletListCustomFilters, Activity.Set);
                refreshData();
                break;
            case -777:
                mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.MainboardOutletListFavoriteFilters, Activity.Set);
                refreshData();
                break;
            case FILTER_LAST_SOLD:
                mLastSoldFilter = ((CustomFilter) filter).getStringValue();
                Logger.log(Event.MainboardOutletListStatusFilters, Activity.Set);
                refreshData();
                break;
            case FILTER_OUTLETS_WITH_REQESTS:
                mOutletsWithRequestsFilter = filter.isSelected();
                Logger.log(Event.MainboardOutletListOutletsWithRequestsFilters, Activity.Set);
                refreshData();
                break;
            case FILTER_RESPONSIBLE_PERSON:
                // Deselecting stores null, so a cleared multi-select turns the owner filter off
                // instead of keeping the last value.
                mResponsibleFilter = filter.isSelected() ? (MultiSelectValue) filter.getFilterValue() : null;
                Logger.log(Event.MainboardOutletListStatusFilters, Activity.Set);
                refreshData();
                break;
        }
    }

    @Override
    public void resetFilters() {
        // mSearchFilter is not cleared, so the search text survives a reset. The callback runs
        // once, after all the fields are cleared.
        mCustomFilter = null;
        mFavoritesFilter = null;
        mLastSoldFilter = null;
        mOutletsWithRequestsFilter = false;
        mResponsibleFilter = null;
        refreshData();
    }

    @Override
    public void onSearchChanged(String filter) {
        // A null value is ignored, and unchanged text skips the refresh, so repeated events with
        // the same text do not reload the list. An empty string after non-empty text still counts
        // as a change.
        if (filter != null && !filter.equals(mSearchFilter)) {
            mSearchFilter = filter;
            refreshData();
        }
    }

    @Override
    public String getSearchString() {
        return mSearchFilter;
    }

    private void refreshData() {
        // A null callback is allowed; the fields still update, but nothing reloads.
        if (mRefreshCallback != null)
            mRefreshCallback.run();
    }

    private Filter initCustomFilter() {
        // Returns null when no custom route filters exist, and initFilterList then leaves slot 0
        // empty.
        boolean haveCustomFilters = DbCustomFilters.haveCustomFilters("route");
        return haveCustomFilters ? new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM, FILTER_TAG)
                .setFilterName(mContext.getResources().getString(R.string.label_outlet_custom_filter))
                .setFilterExtraData(CustomFilters.getInstance("route")).build()
                : null;
    }

    private Filter initLastSoldFilter() {
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            LastSoldOutletFilter filter = LastSoldOutletFilter.getInstance();
            // The filter is built only when the last-sold source has data; otherwise null is
            // returned and the slot stays empty. Building it also sets mLastSoldFilter as a side
            // effect.
            if (filter.hasData()) {
                Filter lastSoldFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_focus_outlet)
                        .setFilterExtraData(filter).build();
                mLastSoldFilter = ((CustomFilter) lastSoldFilter).getStringValue();
                return lastSoldFilter;
            }

        }

        return null;
    }

    private Filter initOutletsWithRequestsFilter() {
        Filter outletsWithRequestsFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX,
                FILTER_OUTLETS_WITH_REQESTS, FILTER_TAG).setFilterName(R.string.label_outlet_with_requests_filter)
                .build();
        // The selection is recomputed from the auto-activate preferences each time the filter is
        // built, not taken from the current field.
        mOutletsWithRequestsFilter = (mIsBatTECH && UserPrefs.getObj().AUTO_ACTIVATE_FILTER_CONFIRMED_ORDERS.get()) ||
                (mIsBatTMR && UserPrefs.getObj().AUTO_ACTIVATE_FILTER_REPAIRED_ORDERS.get());
        outletsWithRequestsFilter.setSelected(mOutletsWithRequestsFilter);
        return outletsWithRequestsFilter;
    }

    private Filter initResponsiblePersonFilter() {
        Filter responsiblePersonListFilter = null;
        if (Preferences.getObj().B_DISPLAY_FILTER_BY_OUTLET_OWNER.get()) {
            // The options are the org-structure names from DbRoute, fetched again on each call.
            MultiSelectListAdapter multiSelectOrgStructure = new MultiSelectListAdapter(mContext, DbRoute.getOrgStructureNames());
            responsiblePersonListFilter = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST,
                    FILTER_RESPONSIBLE_PERSON, FILTER_TAG).setFilterExtraData(multiSelectOrgStructure).setFilterName(mContext.getString(R.string.label_owner_of_the_outlet)).build();
            responsiblePersonListFilter.setFromPreviousState(true);
        }
        return responsiblePersonListFilter;
    }
}
