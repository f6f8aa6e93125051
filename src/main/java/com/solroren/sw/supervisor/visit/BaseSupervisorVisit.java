/*
 * Base screen for supervisor visit outlet lists: it builds the toolbar filters and sort options,
 * records each filter or search change in a shared ListState and then asks the subclass to reload
 * through refreshList. ListState carries both the user's selections and the initial scopes that
 * feed each filter's data source, so filters built or rebuilt later see the same scope. ListState
 * and the sort-by-distance flag go into the saved-instance bundle and are read back in onCreate.
 * The search string is also mirrored into the arguments bundle, so a hidden page keeps its query.
 * A GPS check can show a dialog whose cancel button turns the distance sort off.
 */
package com.solroren.sw.supervisor.visit;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.GeographyMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.OutletAltClassificationMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.OutletClassificationMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.supervisor.gps.dialogs.GpsInfoDialog;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;
import com.solroren.sw.supervisor.visit.db.ListState;

import java.util.ArrayList;

/**
 * Implements the GPS dialog's cancel listener so the dialog created in checkGpsConection can call
 * onCancellClick on this fragment.
 */
public abstract class BaseSupervisorVisit extends ToolbarFragment implements GpsInfoDialog.OnCancellClickListener {

    /**
     * One tag shared by every filter built here, so all of them are registered under the same
     * group.
     */
    private final String FILTER_TAG = "FILTER_TAG";

    /**
     * Each id is used as a SparseArray key in getFiltersList, as a switch case in
     * reInitFilterSource and as a switch case in onFilterSelected, so one number must mean the
     * same filter in all three places and no two ids may share a value.
     */
    private final int FILTER_ID_GEOGRAPHY = 1;
    private final int FILTER_ID_MAIN_CLASSIFICATION = 2;
    private final int FILTER_ID_ALT_CLASSIFICATION = 3;
    private final int FILTER_ID_SYNC_POINT = 4;
    private final int FILTER_ID_RESPONCE_PERSON = 5;
    private final int FILTER_ID_NETWORK_TYPE = 6;
    private final int FILTER_ID_NETWORK = 7;
    private final int FILTER_ID_FORMAT = 8;
    private final int FILTER_ID_STATUS = 9;
    private final int FILTER_ID_EXTERNAL_FORMAT = 10;
    private final int FILTER_ID_SCHEDULED = 11;
    private final int FILTER_ID_VISITED_OUTLETS = 12;
    private final int FILTER_ID_MERCH_WITH_VISITS = 13;
    private final int FILTER_ID_LAST_SOLD = 14;


    //region SortIds
    public static final int DEF_SORT_VISITED = 1003;
    /**
     * Public so subclasses can match these ids against the chosen sort model. Both are handed to
     * SortHelper.SortModel in getSortList.
     */
    public static final int DEF_SORT_NOT_VISITED = 1004;
    //endregion

    private GpsInfoDialog mGpsDialog;

    /**
     * Bundle key under which mListState is written in onSaveInstanceState and read in onCreate.
     */
    private String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";

    /**
     * Created in onCreate, so it is null before then; setUserVisibleHint checks for that.
     * Protected so subclasses can read the selections when refreshList runs.
     */
    protected ListState mListState;

    //region sort_by_distance
    protected boolean mSortByDistance;
    /**
     * Bundle key for mSortByDistance, which is saved so a recreated fragment can reapply the
     * distance sort in onResume.
     */
    private String BUNDLE_KEY_SORT_BY_DISTANCE = "BUNDLE_KEY_SORT_BY_DISTANCE";
    /**
     * Built once in onCreate and handed out by getSortList; onResume passes this same instance to
     * onSortChanged.
     */
    private SortHelper.SortModel mSortByDistanceModel;
    /**
     * Mirrors the last setUserVisibleHint call; onSaveInstanceState reads it to decide where the
     * search string comes from.
     */
    boolean isVisibleToUser;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must run first, because the filter builders and the search and sort
        // plumbing used below come from it.
        super.onCreate(savedInstanceState);

        // On a fresh start there is nothing saved, so an empty ListState is used and
        // mSortByDistance keeps its default of false.
        if (savedInstanceState == null) {
            mListState = new ListState();
        } else {
            // Can return null if the bundle has no entry under this key, so the next line checks
            // before using it.
            mListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);

            if (mListState != null) {
                // Copies the restored search back into the arguments so getLastSearchQuery finds
                // it; the fragment must have an arguments bundle, otherwise this call throws
                // NullPointerException.
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mListState.mSearchString);
            }

            // getBoolean returns false when the key is missing, which leaves the distance sort
            // off.
            mSortByDistance = savedInstanceState.getBoolean(BUNDLE_KEY_SORT_BY_DISTANCE);
        }

        // outlets without coordinates go first, the rest by distance from the current position
        mSortByDistanceModel = new SortHelper.SortModel(R.id.outletlist_sort_by_distance, R.string.label_outlet_sort_by_distance,
                " Latitude ISNULL AND Longitude ISNULL ASC, distance(#GPS_LATITUDE, #GPS_LONGITUDE, Latitude, Longitude) ASC ");
    }

    /**
     * The filters are built only while hasFilters() is false; on later calls the inherited list is
     * returned unchanged. SparseArray keeps its keys sorted, so the put order below does not
     * matter and iteration always runs from id 1 to id 14.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> list = super.getFiltersList();
        if(!hasFilters()) {
            list.put(FILTER_ID_GEOGRAPHY, initGeography());
            list.put(FILTER_ID_SYNC_POINT, initFilterSyncPoint());
            list.put(FILTER_ID_MAIN_CLASSIFICATION, initFilterGenClass());
            list.put(FILTER_ID_ALT_CLASSIFICATION, initFilterAltClass());

            list.put(FILTER_ID_RESPONCE_PERSON, initFilterRespPerson());
            list.put(FILTER_ID_MERCH_WITH_VISITS, initFilterMerchWithVisits());
            list.put(FILTER_ID_NETWORK_TYPE, initFilterNetworkType());
            list.put(FILTER_ID_NETWORK, initFilterNetwork());
            list.put(FILTER_ID_FORMAT, initFilterFormat());
            list.put(FILTER_ID_STATUS, initFilterStatus());

            list.put(FILTER_ID_EXTERNAL_FORMAT, initFilterExternalFormat());
            list.put(FILTER_ID_SCHEDULED, initFilterPlanned());
            list.put(FILTER_ID_VISITED_OUTLETS, initVisitedFilter());

            // The last-sold filter is optional, so key 14 may be missing from the list;
            // reInitFilterSource only touches keys that are present.
            Filter filter = initLastSoldFilter();
            if(filter != null)
                list.put(FILTER_ID_LAST_SOLD, filter);
        }
        return list;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the GPS dialog opened by checkGpsConection so it does not stay on screen while
        // the fragment is paused.
        if(mGpsDialog != null)
            mGpsDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the distance sort was active, including a flag restored in onCreate, the sort is
        // selected again on every resume through the model built in onCreate.
        if (mSortByDistance)
            onSortChanged(mSortByDistanceModel);
    }

    /**
     * The navigation drawer is locked only when this instance is a SupervisorAnotherEventsFragment
     * and unlocked for every other subclass; the host activity must be a ToolbarActivity or the
     * cast throws ClassCastException.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        ((ToolbarActivity) getActivity()).setDrawerLocked(this instanceof SupervisorAnotherEventsFragment);
    }

    /**
     * A tree-list filter over geography scoped by mInitialGeographyOls. Unlike list filters, tree
     * filters get their adapter through a cast after build(), and they start with an empty
     * TreeListValueModel as their value.
     */
    protected Filter initGeography() {
        GeographyMLMSFilterAdapter adapter = new GeographyMLMSFilterAdapter(getActivity(), mListState.mInitialGeographyOls);
        Filter filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_GEOGRAPHY, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.label_outlet_routes_geography))
                .build();
        ((TreeListFilter) filter).setFilterExtraData(adapter);
        filter.setFilterValue(new TreeListValueModel());
        return filter;
    }

    /**
     * Same tree-list pattern as initGeography, with the alternative outlet classification as the
     * source, also scoped by mInitialGeographyOls.
     */
    protected Filter initFilterAltClass() {
        OutletAltClassificationMLMSFilterAdapter adapter = new OutletAltClassificationMLMSFilterAdapter(getActivity(), false, mListState.mInitialGeographyOls);
        Filter filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_ALT_CLASSIFICATION, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_alt_classification))
                .build();
        ((TreeListFilter) filter).setFilterExtraData(adapter);
        filter.setFilterValue(new TreeListValueModel());
        return filter;
    }

    /**
     * Same tree-list pattern for the main outlet classification; onFilterSelected stores its value
     * in mClassification.
     */
    protected Filter initFilterGenClass() {
        OutletClassificationMLMSFilterAdapter adapter = new OutletClassificationMLMSFilterAdapter(getActivity(), false, mListState.mInitialGeographyOls);
        Filter filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_MAIN_CLASSIFICATION, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_classification))
                .build();
        ((TreeListFilter) filter).setFilterExtraData(adapter);
        filter.setFilterValue(new TreeListValueModel());
        return filter;

    }

    /**
     * List filter of customers limited to mInitialOutletsScope; the adapter goes in through the
     * builder, and an empty choice is allowed so the filter can be cleared.
     */
    protected Filter initFilterSyncPoint() {
        ListAdapter adapter = new ListAdapter(getActivity(), DbCustomers.getCustomerList(mListState.mInitialOutletsScope));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SYNC_POINT, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_customer))
                .setFilterExtraData(adapter)
                .build();
        return filter;
    }

    /**
     * The only source that takes two scopes, the initial responsible persons and the outlet scope;
     * the chosen row is stored by its string id, not its int id.
     */
    protected Filter initFilterRespPerson() {
        ListAdapter adapter = new ListAdapter(getActivity(), DbSvmVisit.getResponsePerson(mListState.mInitialRespPersons, mListState.mInitialOutletsScope));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_RESPONCE_PERSON, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_response_person))
                .setFilterExtraData(adapter)
                .build();
        return filter;
    }

    /**
     * Lists merchandisers with visits inside the outlet scope; the choice is also kept by its
     * string id.
     */
    protected Filter initFilterMerchWithVisits() {
        ListAdapter adapter = new ListAdapter(getActivity(), DbSvmVisit.getMerchWithVisits(mListState.mInitialOutletsScope));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_MERCH_WITH_VISITS, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_merch_visits))
                .setFilterExtraData(adapter)
                .build();
        return filter;
    }

    /**
     * Network types inside the outlet scope; the int id of the chosen row is stored as a string in
     * mNetworkTypes.
     */
    protected Filter initFilterNetworkType() {
        ListAdapter adapter = new ListAdapter(getActivity(), DbSvmVisit.getNetworkTypes(mListState.mInitialOutletsScope));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORK_TYPE, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_network_type))
                .setFilterExtraData(adapter)
                .build();
        return filter;
    }

    /**
     * Networks inside the outlet scope, stored the same way as network types.
     */
    protected Filter initFilterNetwork() {
        ListAdapter adapter = new ListAdapter(getActivity(), DbSvmVisit.getNetworks(mListState.mInitialOutletsScope));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORK, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_network))
                .setFilterExtraData(adapter)
                .build();
        return filter;
    }

    /**
     * Formats inside the outlet scope; unlike network and status, the string id is kept.
     */
    protected Filter initFilterFormat() {
        ListAdapter adapter = new ListAdapter(getActivity(), DbSvmVisit.getFormats(mListState.mInitialOutletsScope));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_FORMAT, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_format))
                .setFilterExtraData(adapter)
                .build();
        return filter;
    }

    /**
     * Outlet statuses inside the outlet scope; the int id is kept as text.
     */
    protected Filter initFilterStatus() {
        ListAdapter adapter = new ListAdapter(getActivity(), DbSvmVisit.getStatus(mListState.mInitialOutletsScope));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_STATUS, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_status))
                .setFilterExtraData(adapter)
                .build();
        return filter;
    }

    protected Filter initFilterExternalFormat() {
        // The first argument is true only when mInitialOutletsScope holds text: TextUtils.isEmpty
        // treats both null and "" as empty, so either one gives false. The geography scope is
        // passed alongside it.
        ListAdapter adapter = new ListAdapter(
                getActivity(),
                DbOutlets.getNetworkExtFormatsList(
                        !TextUtils.isEmpty(mListState.mInitialOutletsScope),
                        mListState.mInitialGeographyOls));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_EXTERNAL_FORMAT, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterExtraData(adapter)
                .setFilterName(getString(R.string.svm_visit_filter_label_external_format))
                .build();
        return filter;
    }

    /**
     * Uses its own scope, mPlannedInitScope, rather than the outlet scope.
     */
    protected Filter initFilterPlanned() {
        ListAdapter adapter = new ListAdapter(getActivity(), DbSvmVisit.getPlanned(mListState.mPlannedInitScope));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SCHEDULED, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_planned_outlet))
                .setFilterExtraData(adapter)
                .build();
        return filter;
    }

    /**
     * Uses mVisitedInitScope; the chosen int id is stored as an int in mVisitState, not as text.
     */
    protected Filter initVisitedFilter() {
        ListAdapter adapter = new ListAdapter(getActivity(), DbSvmVisit.getVisitedFilter(mListState.mVisitedInitScope));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_VISITED_OUTLETS, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_visited_outlets))
                .setFilterExtraData(adapter)
                .build();
        return filter;
    }

    /**
     * Returns null unless the goods-in-order preference is on and the LastSoldOutletFilter
     * singleton has data. The filter is a custom view that carries the singleton itself and does
     * not enable the empty choice.
     */
    protected Filter initLastSoldFilter() {
        if(Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            LastSoldOutletFilter ctrl = LastSoldOutletFilter.getInstance();
            if(ctrl.hasData()) {
                return  new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_LAST_SOLD, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_focus_outlet)
                        .setFilterExtraData(ctrl)
                        .build();
            }
        }
        return null;
    }

    /**
     * Rebuilds each existing filter's data source from the current ListState scopes while keeping
     * the Filter objects and the user's picks. Because hasFilters() is true here, getFiltersList
     * returns the inherited list without building new filters.
     */
    protected void reInitFilterSource() {
        if (hasFilters()) {
            SparseArray<Filter> filters = getFiltersList();
            // The size is read once; the loop does not add or remove entries, so it stays valid.
            int length = filters.size();
            for (int i = 0; i < length; i++) {
                int key = filters.keyAt(i);
                // Looking up by the key from keyAt returns the same filter as position i.
                Filter filter = filters.get(key);
                switch (key) {
                    case FILTER_ID_GEOGRAPHY:
                        // The three tree-list filters are rebuilt with the same adapter type and
                        // scope used by their init methods.
                        filter.resetFilterExtraData(new GeographyMLMSFilterAdapter(getActivity(), mListState.mInitialGeographyOls));
                        break;
                    case FILTER_ID_ALT_CLASSIFICATION:
                        filter.resetFilterExtraData(new OutletAltClassificationMLMSFilterAdapter(getActivity(), false, mListState.mInitialGeographyOls));
                        break;
                    case FILTER_ID_MAIN_CLASSIFICATION:
                        filter.resetFilterExtraData(new OutletClassificationMLMSFilterAdapter(getActivity(), false, mListState.mInitialGeographyOls));
                        break;
                    case FILTER_ID_SYNC_POINT:
                        filter.resetFilterExtraData(new ListAdapter(getActivity(), DbCustomers.getCustomerList(mListState.mInitialOutletsScope)));
                        break;
                    case FILTER_ID_RESPONCE_PERSON:
                        filter.resetFilterExtraData(new ListAdapter(getActivity(), DbSvmVisit.getResponsePerson(mListState.mInitialRespPersons, mListState.mInitialOutletsScope)));
                        break;
                    case FILTER_ID_NETWORK_TYPE:
                        filter.resetFilterExtraData(new ListAdapter(getActivity(), DbSvmVisit.getNetworkTypes(mListState.mInitialOutletsScope)));
                        break;
                    case FILTER_ID_NETWORK:
                        filter.resetFilterExtraData(new ListAdapter(getActivity(), DbSvmVisit.getNetworks(mListState.mInitialOutletsScope)));
                        break;
                    case FILTER_ID_FORMAT:
                        filter.resetFilterExtraData(new ListAdapter(getActivity(), DbSvmVisit.getFormats(mListState.mInitialOutletsScope)));
                        break;
                    case FILTER_ID_STATUS:
                        filter.resetFilterExtraData(new ListAdapter(getActivity(), DbSvmVisit.getStatus(mListState.mInitialOutletsScope)));
                        break;
                    case FILTER_ID_EXTERNAL_FORMAT:
                        // Uses the same scope test as initFilterExternalFormat: null or "" becomes
                        // false.
                        filter.resetFilterExtraData(new ListAdapter(
                                getActivity(),
                                DbOutlets.getNetworkExtFormatsList(
                                        !TextUtils.isEmpty(mListState.mInitialOutletsScope),
                                        mListState.mInitialGeographyOls))
                        );
                        break;
                    case FILTER_ID_SCHEDULED:
                        filter.resetFilterExtraData(new ListAdapter(getActivity(), DbSvmVisit.getPlanned(mListState.mPlannedInitScope)));
                        break;
                    case FILTER_ID_VISITED_OUTLETS:
                        filter.resetFilterExtraData(new ListAdapter(getActivity(), DbSvmVisit.getVisitedFilter(mListState.mVisitedInitScope)));
                        break;
                    case FILTER_ID_MERCH_WITH_VISITS:
                        filter.resetFilterExtraData(new ListAdapter(getActivity(), DbSvmVisit.getMerchWithVisits(mListState.mInitialOutletsScope)));
                        break;
                    case FILTER_ID_LAST_SOLD:
                        // With the preference switched off, the last-sold filter keeps its
                        // previous extra data instead of being reset.
                        if(Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                            filter.resetFilterExtraData(LastSoldOutletFilter.getInstance());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Copies the selected filter's value into the matching ListState field and then calls
     * refreshList. A cleared filter sets its field to null, or -1 for the visited filter.
     */
    @Override
    public void onFilterSelected(Filter selectedFilter) {
        super.onFilterSelected(selectedFilter);
        switch (selectedFilter.getFilterId()) {
            case FILTER_ID_GEOGRAPHY:
                // Geography tests whether the value is null, not isSelected like the other
                // filters, so it keeps any non-null value even when the filter is not marked
                // selected.
                mListState.mGeographyGuide = selectedFilter.getFilterValue() != null ? (TreeListValueModel) selectedFilter.getFilterValue() : null;
                break;

            case FILTER_ID_ALT_CLASSIFICATION:
                mListState.mAltClassification = selectedFilter.isSelected() ? (TreeListValueModel) selectedFilter.getFilterValue() : null;
                break;

            case FILTER_ID_MAIN_CLASSIFICATION:
                mListState.mClassification = selectedFilter.isSelected() ? (TreeListValueModel) selectedFilter.getFilterValue() : null;
                break;

            case FILTER_ID_SYNC_POINT:
                // The int id becomes text; for example, a customer row with filterIntId 42 sets
                // mFilterSyncPoint to "42".
                mListState.mFilterSyncPoint = selectedFilter.isSelected() ? String.valueOf(((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId) : null;
                break;

            case FILTER_ID_RESPONCE_PERSON:
                // The responsible person is kept by its string id, so no conversion is needed.
                mListState.mRespPerson = selectedFilter.isSelected() ? (((ListItemValueModel) selectedFilter.getFilterValue()).filterStringId) : null;
                break;

            case FILTER_ID_NETWORK_TYPE:
                mListState.mNetworkTypes = selectedFilter.isSelected() ? String.valueOf(((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId) : null;
                break;

            case FILTER_ID_NETWORK:
                mListState.mNetwork = selectedFilter.isSelected() ? String.valueOf(((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId) : null;
                break;

            case FILTER_ID_FORMAT:
                mListState.mFormat = selectedFilter.isSelected() ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterStringId : null;
                break;

            case FILTER_ID_STATUS:
                mListState.mStatus = selectedFilter.isSelected() ? String.valueOf(((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId) : null;
                break;

            case FILTER_ID_EXTERNAL_FORMAT:
                mListState.mExternalFormat = selectedFilter.isSelected() ? (String.valueOf(((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId)) : null;
                break;

            case FILTER_ID_SCHEDULED:
                mListState.mPlanned = selectedFilter.isSelected() ? String.valueOf(((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId) : null;
                break;

            case FILTER_ID_VISITED_OUTLETS:
                // Stays an int, with -1 meaning no visited-state choice.
                mListState.mVisitState = selectedFilter.isSelected() ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : -1;
                break;

            case FILTER_ID_MERCH_WITH_VISITS:
                mListState.mMerchWithVisits = selectedFilter.isSelected() ? (((ListItemValueModel) selectedFilter.getFilterValue()).filterStringId) : null;
                break;

            case FILTER_ID_LAST_SOLD:
                // This filter was built as CUSTOM_VIEW, so the cast gives access to its string
                // value, which is stored without an isSelected check.
                CustomFilter f = (CustomFilter)selectedFilter;
                mListState.mLastSold = f.getStringValue();
                break;

            // Ids not handled here, such as any filters added by the base class, leave ListState
            // unchanged but still reach refreshList.
            default:
                break;
        }
        // Runs after every selection, so the subclass always reloads from the just-updated
        // ListState.
        refreshList();
    }

    /**
     * Adds three sorts after the inherited ones. Visited sorts WasVisited descending, so visited
     * outlets come first, then names A to Z under Android's LOCALIZED collation. Not-visited sorts
     * WasVisited ascending and also reverses name order. The distance model comes last.
     */
    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> list = super.getSortList();

        list.add(new SortHelper.SortModel(DEF_SORT_VISITED, R.string.svm_visit_sort_label_value_visited_outlets, " WasVisited DESC, Name COLLATE LOCALIZED ASC "));
        list.add(new SortHelper.SortModel(DEF_SORT_NOT_VISITED, R.string.svm_visit_sort_label_value_not_unvisited_outlets, " WasVisited ASC, Name COLLATE LOCALIZED DESC "));
        list.add(mSortByDistanceModel);

        return list;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // mListState is null until onCreate runs, and this hint can arrive earlier, which is why
        // the condition below checks for null.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (mListState != null && !isVisibleToUser) {
            // When the page becomes hidden its current query is saved in the arguments, where
            // getLastSearchQuery and onSaveInstanceState read it back.
            getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mListState.mSearchString);
        }
    }

    @Override
    public void onSearchChanged(String search) {
        super.onSearchChanged(search);
        // Null and unchanged strings are ignored, so typing "ab" and then sending "ab" again
        // refreshes only once; an empty string that differs still triggers a refresh.
        if (search != null && !search.equals(mListState.mSearchString)) {
            mListState.mSearchString = search;
            refreshList();
        }
    }

    @Override
    protected String getLastSearchQuery() {
        // Reads the query mirrored into the arguments and passes it through onSearchChanged, which
        // updates ListState and refreshes only when it differs. A missing argument gives null,
        // which leaves the current query in place, and that query is what gets returned.
        String search = getArguments().getString("BUNDLE_KEY_SEARCH_STRING");
        onSearchChanged(search);
        return mListState.mSearchString;
    }

    @Override
    public void onCancellClick() {
        // Cancelling the GPS dialog drops the sort selection and clears the flag, so onResume will
        // not select the distance sort again.
        cancelSortSelection();
        mSortByDistance = false;
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // The base class resets its own filter UI first; ListState then clears its stored
        // selections before the list reloads.
        mListState.resetFilters();
        refreshList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A hidden page may have a stale query in its search helper, so the helper gets the query
        // kept in the arguments before state is written.
        if (!isVisibleToUser) {
            mSearchHelper.onSearchChanged(getArguments().getString("BUNDLE_KEY_SEARCH_STRING"));
        }

        // Both values are written before super.onSaveInstanceState, and onCreate reads them back
        // under the same keys.
        outState.putParcelable(BUNDLE_LIST_STATE, mListState);
        outState.putBoolean(BUNDLE_KEY_SORT_BY_DISTANCE, mSortByDistance);

        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true when there is no host activity, or when the GPS provider is enabled. Otherwise
     * it shows the info dialog, with this fragment as the cancel listener, and returns false,
     * leaving the caller to stop whatever needed a location. The dialog is kept in mGpsDialog so
     * onPause can dismiss it.
     */
    protected boolean checkGpsConection() {
        if(getActivity() == null)
            return true;

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            mGpsDialog = GpsInfoDialog.newInstance();
            mGpsDialog.setOnCancellClickListener(this);
            mGpsDialog.show(getActivity().getSupportFragmentManager(), "gpsInfo");
            // False means the dialog is now showing; the caller must not assume a position is
            // available.
            return false;
        }
    }


    /**
     * Called after every filter selection, filter reset and real search change; subclasses reload
     * their list from mListState.
     */
    protected abstract void refreshList();
}
