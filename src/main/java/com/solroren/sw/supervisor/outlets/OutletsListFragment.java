/*
 * Lets the user pick outlets from a list that can be searched, sorted and filtered, and returns
 * the picked set to the calling activity. On a fresh start, onCreate reads the selection, mode
 * flags and filter scope from the activity's intent extras. After recreation it reads them from
 * the state that onSaveInstanceState wrote. Search, sort, filter and map-filter changes all update
 * the shared mFiltersParams and then call refreshOutletsList, which goes through a DelayedAction
 * to re-query dbOutletsListCmd and update mAdapter. The adapter reads and changes the shared
 * mSelectedOutlets map through the list-helper callbacks, and the done menu item returns that map
 * in the result intent.
 */
package com.solroren.sw.supervisor.outlets;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.outlets.OutletListItem;
import com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchStopperListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchStopperThread;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.DelayedAction;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets.IOutletListHelper;
import com.solroren.sw.general.outlets.OutletsListAdapter;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.gps.dialogs.GpsInfoDialog;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.territory.TerritoryMapFilterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the list-helper callbacks that the adapter calls, the cancel callback of the GPS
 * dialog, and the callback the search stopper fires when it ends a typing pause.
 */
public class OutletsListFragment extends ToolbarFragment implements IOutletListHelper, GpsInfoDialog.OnCancellClickListener, ISearchStopperListener {
    private static final String FORM_UUID = "{4436EF35-3490-460B-A873-1A73A8324E76}";
    /**
     * Cap on the selection size. Select-all checks visible rows plus current selection against it,
     * isAllowedMultiSelect allows a further pick only while the selection is below it, and
     * showWarning puts it into the message text.
     */
    private static final int MAX_MULTI_SELECT_COUNT = 500;
    private static final int LOADER_ID = 8;

    /**
     * Request codes that onActivityResult uses to tell a map-filter result from a return from the
     * new-outlet editor.
     */
    private static final int REQUEST_CODE_MAP_FILTER = 101;
    private static final int REQUEST_CODE_NEW_OUTLET = 102;

    /**
     * Keys used only in the saved-instance bundle; onCreate reads them back only when
     * savedInstanceState is not null.
     */
    private static final String BUNDLE_KEY_COLLAPSED_STATE = "OutletsListFragment.BUNDLE_KEY_COLLAPSED_STATE";
    private static final String BUNDLE_KEY_SELECTED_OUTLETS = "OutletsListFragment.BUNDLE_KEY_SELECTED_OUTLETS";
    private static final String BUNDLE_KEY_MULTI_SELECT = "OutletsListFragment.EXTRAS_MULTI_SELECT";
    private static final String BUNDLE_ATTENDEE_FOR_FILTER = "OutletsListFragment.BUNDLE_ATTENDEE_FOR_FILTER";
    private static final String BUNDLE_KEY_EVENT_EXECUTED_OUTLETS = "OutletsListFragment.BUNDLE_KEY_EVENT_EXECUTED_OUTLETS";
    private static final String BUNDLE_FILTER_TYPE = "OutletsListFragment.FILTER_TYPE";
    private static final String BUNDLE_FILTER_DATA = "OutletsListFragment.FILTER_DATA";
    private static final String BUNDLE_FILTER_PARCELABLE_DATA = "OutletsListFragment.FILTER_EXTRA_DATA";
    private static final String BUNDLE_KEY_SELECTED_POSITION = "OutletsListFragment.BUNDLE_KEY_SELECTED_POSITION";
    private static final String BUNDLE_FILTERS_VALUE = "OutletsListFragment.BUNDLE_FILTERS_VALUE";

    /**
     * Keys read from the activity's intent in onCreate; EXTRAS_SELECTED_OUTLETS is also the key of
     * the result map put by the done action.
     */
    public static final String EXTRAS_SELECTED_OUTLETS = "OutletsListFragment.EXTRAS_SELECTED_OUTLETS";
    public static final String EXTRAS_MULTI_SELECT = "OutletsListFragment.EXTRAS_MULTI_SELECT";
    public static final String EXTRAS_ATTENDEE_FOR_FILTER = "OutletsListFragment.EXTRAS_ATTENDEE_FOR_FILTER";
    public static final String EXTRAS_EVENT_EXECUTED_OUTLETS = "OutletsListFragment.EXTRAS_EVENT_EXECUTED_OUTLETS";
    public static final String EXTRAS_EVENT_ID = "OutletsListFragment.EXTRAS_EVENT_ID";
    //extra field  - list of highlighted outlet ids
    public static final String EXTRAS_HIGHLIGHT_ITEM_LIST = "OutletsListFragment.EXTAS_HIGHLIGHT_ITEM_LIST";
    /**
     * EXTRAS_IS_CLONE and EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT also serve as saved-state keys, so
     * the same strings appear in both the intent and the bundle.
     */
    public static final String EXTRAS_IS_CLONE = "OutletsListFragment.EXTRAS_IS_CLONE";
    public static final String EXTRAS_OUTLETS_FOR_FILTER = "OutletsListFragment.EXTRAS_OUTLETS_FOR_FILTER";
    public static final String EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT = "OutletsListFragment.EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT";

    /**
     * When true, onCreateToolbarMenu adds the select-all item and initOutletList attaches the
     * listener that shows the selection count in the title.
     */
    boolean mIsMultiSelect;
    private String mAttendeesId = null;
    /**
     * Outlet id to outlet name. It is the same map the adapter gets from getSelectedItems, so row
     * taps and the menu actions change one shared selection. onActivityCreated calls size() on it,
     * so the extras or the saved state must supply a map.
     */
    private HashMap<Long, String> mSelectedOutlets;
    /**
     * onCreate replaces this empty map with whatever the extras or the saved state hold;
     * clearSelectedItems copies it back into the selection in clone mode.
     */
    private HashMap<Long, String> mInitialOutletsForEvent = new HashMap<>();

    /**
     * Created on the first search change after a refresh; performSearch sets it back to null, so
     * the next typing pause gets a new stopper.
     */
    private SearchStopperThread mThread;
    /**
     * Handed to the adapter, and also read by unselect-all to decide which visible outlets keep
     * their selection.
     */
    private HashMap<Long, String> mSessionExecutedOutletList;

    /**
     * True when the last-visit info is expanded for every row; it picks the hide label and list
     * icon, and is passed to the adapter on each toggle.
     */
    private boolean mCollapsedButtonState;

    /**
     * -1 means no map filter is active. onSaveInstanceState writes the three map-filter fields
     * only when the type is not -1, and onCreate restores the type with -1 as the default.
     */
    private int mMapFilterType;
    private double[] mMapFilterData;
    private Parcelable mMapFilterParcelableData;

    private OutletsListAdapter mAdapter;
    /**
     * Outlet ids kept as strings, so lookups such as the one in changeAllItemsState convert a long
     * id with String.valueOf first.
     */
    private ArrayList<String> mHighlightItems;
    /**
     * Restored from saved state and passed to the adapter before it is attached.
     * onSaveInstanceState writes the adapter's current position, not this field.
     */
    private int mSelectedPosition = -1;

    private GpsInfoDialog mGpsDialog;
    /**
     * Set when distance sort was chosen while the GPS provider was off. onResume re-runs the
     * current sort while it is true, and only onCancellClick clears it.
     */
    private boolean mSortByDistance;

    /**
     * Parameters used by every list query, by filterValidate and by showMapFilter. Filters, search
     * and sort write into this one object.
     */
    private OutletFilters mFiltersParams;
    private boolean mIsTerritoryFilterVisible;
    /**
     * Filters keyed by the OutletFilters ids; built by getFiltersList and read by
     * onFilterSelected, onFiltersReset and updateMapFilterTextValue.
     */
    private SparseArray<Filter> mFiltersList;
    private DbOutlets.DbOutletsListCmd dbOutletsListCmd;
    /**
     * Snapshot of the filter parameters, taken when the chosen-outlets filter is switched on and
     * copied back when it is switched off.
     */
    private OutletFilters newFilterParams;
    private boolean mIsClone;
    /**
     * Outlet ids from the intent. They are passed to initOutletIdsScope, to the list query at
     * creation and to the map-filter query.
     */
    private ArrayList<String> mOutletsFilter;

    /**
     * Every refresh goes through this DelayedAction wrapper around doUpdateList instead of calling
     * doUpdateList directly.
     */
    private final Action0 mUpdateListAction = new DelayedAction<>((Action0) this::doUpdateList).getAction();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        newFilterParams = new OutletFilters();
        // The extras are read before the saved-state branch, so the intent must carry extras even
        // when the fragment is recreated.
        Bundle extras = getActivity().getIntent().getExtras();
        // Both lists always come from the intent, including after recreation, because
        // onSaveInstanceState does not write them.
        mHighlightItems = extras.getStringArrayList(EXTRAS_HIGHLIGHT_ITEM_LIST);
        mOutletsFilter = extras.getStringArrayList(EXTRAS_OUTLETS_FOR_FILTER);
        if (savedInstanceState != null) {
            mSelectedOutlets = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_KEY_SELECTED_OUTLETS);
            mIsMultiSelect = savedInstanceState.getBoolean(BUNDLE_KEY_MULTI_SELECT);
            mAttendeesId = savedInstanceState.getString(BUNDLE_ATTENDEE_FOR_FILTER);
            mFiltersParams = savedInstanceState.getParcelable(BUNDLE_FILTERS_VALUE);
            mCollapsedButtonState = savedInstanceState.getBoolean(BUNDLE_KEY_COLLAPSED_STATE);
            // -1 is the default because this key is written only while a map filter was active.
            mMapFilterType = savedInstanceState.getInt(BUNDLE_FILTER_TYPE, -1);
            mMapFilterData = savedInstanceState.getDoubleArray(BUNDLE_FILTER_DATA);
            mMapFilterParcelableData = savedInstanceState.getParcelable(BUNDLE_FILTER_PARCELABLE_DATA);
            mSessionExecutedOutletList = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_KEY_EVENT_EXECUTED_OUTLETS);
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_POSITION);
            mIsClone = savedInstanceState.getBoolean(EXTRAS_IS_CLONE);
            mInitialOutletsForEvent = (HashMap<Long, String>) savedInstanceState.getSerializable(EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT);
        } else {
            mSelectedOutlets = (HashMap<Long, String>) extras.getSerializable(EXTRAS_SELECTED_OUTLETS);
            mIsMultiSelect = extras.getBoolean(EXTRAS_MULTI_SELECT);
            mAttendeesId = extras.containsKey(EXTRAS_ATTENDEE_FOR_FILTER) ? extras.getString(EXTRAS_ATTENDEE_FOR_FILTER) : null;
            mSessionExecutedOutletList = (HashMap<Long, String>) extras.getSerializable(EXTRAS_EVENT_EXECUTED_OUTLETS);
            // A fresh start builds new filter parameters; the event id is the only value taken
            // from the extras.
            mFiltersParams = new OutletFilters();
            mFiltersParams.eventId = extras.getString(EXTRAS_EVENT_ID);
            mIsClone = extras.getBoolean(EXTRAS_IS_CLONE, false);
            mInitialOutletsForEvent = (HashMap<Long, String>) extras.getSerializable(EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT);

            mMapFilterType = -1;
            // Called only on a fresh start, with the attendee id, the new parameters and the
            // outlet list. After recreation, mFiltersParams comes from the saved state instead.
            DbOutlets.initOutletIdsScope(mAttendeesId, mFiltersParams, mOutletsFilter);
        }
        Logger.log(Event.EditEventItemsOutletsList, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        // The list view is built in code. initOutletList creates the query and the adapter only
        // the first time; when the view is made again it only refreshes the list.
        ListViewEmpty oListView = new ListViewEmpty(getActivity());
        initOutletList(oListView, savedInstanceState);
        // getFiltersList reads this flag to decide whether to add the territory filter and what to
        // pass when it builds the responsible-person filter.
        mIsTerritoryFilterVisible = DbTerritoryFilters.hasMultipleTerritory(mFiltersParams.isLimitedOutlets);
        parent.addView(oListView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Appends the count only for a non-empty selection, so 3 picked outlets give the title
        // plus " (3)", and an empty selection gives the bare title.
        mFragmentToolbar.setTitle(getResources().getString(R.string.svm_select_outlets) + (mSelectedOutlets.size() > 0 ? " (" + String.valueOf(mSelectedOutlets.size()) + ")" : ""));
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.EditEventItemsOutletsList, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        // The label is chosen by comparing sizes only. With 10 rows and 10 selected ids it shows
        // unselect, even if some of those ids are outside the visible rows; updateMenu later
        // checks each visible row by id.
        if (mIsMultiSelect) {
            menu.add(0, R.id.ab_menu_multiselect, 0,
                    mSelectedOutlets.size() == mAdapter.getCount() ? R.string.ab_label_unselect_all : R.string.ab_label_select_all)
                    .setIcon(mSelectedOutlets.size() == mAdapter.getCount() ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        // The new-outlet item is added only when the user preference allows outlet creation and
        // B_MARS_MODE is off.
        boolean isCreationAllowed = UserPrefs.getObj().OUTLET_CREATION.get();
        if (isCreationAllowed && !Preferences.getObj().B_MARS_MODE.get()) {
            menu.add(0, R.id.outletlist_menu_action_bar_new, 0, R.string.label_outlet_menu_outlet_new)
                    .setIcon(R.drawable.ic_menu_actbar_outlet_new)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // The label and icon follow mCollapsedButtonState, so after recreation the menu matches
        // the restored state.
        menu.add(0, R.id.outlets_list_fragment_action_bar_expand_last_visit, 0,
                (mCollapsedButtonState ? R.string.label_hide_last_visit_info : R.string.label_show_last_visit_info))
                .setIcon(mCollapsedButtonState ? R.drawable.ic_add_list : R.drawable.ic_add_full)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, R.id.outlets_list_fragment_action_bar_done, 0, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putSerializable(BUNDLE_KEY_SELECTED_OUTLETS, mSelectedOutlets);
        outState.putBoolean(BUNDLE_KEY_MULTI_SELECT, mIsMultiSelect);
        outState.putString(BUNDLE_ATTENDEE_FOR_FILTER, mAttendeesId);
        outState.putParcelable(BUNDLE_FILTERS_VALUE, mFiltersParams);
        outState.putBoolean(BUNDLE_KEY_COLLAPSED_STATE, mCollapsedButtonState);
        outState.putSerializable(BUNDLE_KEY_EVENT_EXECUTED_OUTLETS, mSessionExecutedOutletList);
        // Writes the adapter's live position rather than mSelectedPosition, so a row picked since
        // start-up survives recreation.
        outState.putInt(BUNDLE_KEY_SELECTED_POSITION, mAdapter.getSelectedPosition());
        // Map-filter values are written only while a filter is active; on restore, a missing type
        // reads as -1 and the arrays read as null.
        if (mMapFilterType != -1) {
            outState.putInt(BUNDLE_FILTER_TYPE, mMapFilterType);
            outState.putDoubleArray(BUNDLE_FILTER_DATA, mMapFilterData);
            outState.putParcelable(BUNDLE_FILTER_PARCELABLE_DATA, mMapFilterParcelableData);
        }
        outState.putBoolean(EXTRAS_IS_CLONE, mIsClone);
        outState.putSerializable(EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT, mInitialOutletsForEvent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.ab_menu_multiselect:
                // After select-all or unselect-all, the title count is refreshed and the adapter
                // is redrawn so the row check states match the map.
                changeAllItemsState(menuItem);
                mFragmentToolbar.setTitle(getResources().getString(R.string.svm_select_outlets) + (mSelectedOutlets.size() > 0 ? " (" + String.valueOf(mSelectedOutlets.size()) + ")" : ""));
                mAdapter.notifyDataSetChanged();
                // Unlike the other cases this breaks instead of returning, so the base class's
                // onMenuItemClick also receives this item.
                break;
            case R.id.outletlist_menu_action_bar_new:
                // The editor's result comes back with REQUEST_CODE_NEW_OUTLET, and
                // onActivityResult then refreshes the list so a new outlet can appear.
                startActivityForResult(OutletPagerActivity.createIntent(getActivity(), -1, false, true), REQUEST_CODE_NEW_OUTLET);
                return true;
            case R.id.outlets_list_fragment_action_bar_done: {
                Logger.log(Event.EditEventItemsOutletsList, Activity.Set);
                final Intent data = new Intent();
                // The live selection map becomes the result extra under EXTRAS_SELECTED_OUTLETS,
                // and the activity finishes with RESULT_OK.
                data.putExtra(OutletsListFragment.EXTRAS_SELECTED_OUTLETS, mSelectedOutlets);
                getActivity().setResult(android.app.Activity.RESULT_OK, data);
                getActivity().finish();
                return true;
            }
            case R.id.outlets_list_fragment_action_bar_expand_last_visit:
                // Flips the state and updates the item's own icon and title in place, so the menu
                // does not need to be rebuilt.
                mCollapsedButtonState = !mCollapsedButtonState;
                menuItem.setIcon(mCollapsedButtonState ? R.drawable.ic_add_list : R.drawable.ic_add_full);
                menuItem.setTitle(mCollapsedButtonState ? R.string.label_hide_last_visit_info : R.string.label_show_last_visit_info);
                mAdapter.setLastVisitAllExpanded(mCollapsedButtonState);
                return true;
        }
        return super.onMenuItemClick(menuItem);
    }

    /**
     * - we have all of filtered items are selected - deselect all elements
     * - all the filtered items are not selected
     */
    private void changeAllItemsState(MenuItem itemMenu) {
        if (!isAllItemsSelected()) {
            // The cap check adds the visible row count to the current selection even when they
            // overlap. With 300 rows and 250 already selected, 550 exceeds 500, so the warning
            // shows and nothing is selected.
            if (mAdapter.getCount() + mSelectedOutlets.size() <= MAX_MULTI_SELECT_COUNT) {

                for (int i = 0; i < mAdapter.getCount(); i++) {
                    OutletListItem item = mAdapter.getItem(i);
                    // put replaces entries for ids that are already selected, so a row that was
                    // already picked does not enlarge the map.
                    mSelectedOutlets.put(item.getOutletId(), item.getOutletName());
                }
                itemMenu.setTitle(R.string.ab_label_unselect_all);
                itemMenu.setIcon(R.drawable._ic_ab_unselect);
            } else {
                showWarning();
            }
        } else {
            // Only visible rows are considered, so outlets selected under another filter or search
            // stay in the map.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                long itemId = mAdapter.getItem(i).getOutletId();
                if (mSelectedOutlets.containsKey(itemId)) {
                    // A visible outlet stays selected only if it is in the session-executed list
                    // (or that list is null) and also in the highlight list (or that list is
                    // null). When both lists are null, "unselect all" removes every visible outlet.
                    if ((mSessionExecutedOutletList != null || mHighlightItems != null)
                            && (mSessionExecutedOutletList == null || mSessionExecutedOutletList.containsKey(itemId))
                            && (mHighlightItems == null || mHighlightItems.contains(String.valueOf(itemId))))
                        continue;

                    mSelectedOutlets.remove(itemId);
                }
            }
            // The label switches to select-all even when some visible rows stayed selected because
            // of the session-executed and highlight lists.
            itemMenu.setTitle(R.string.ab_label_select_all);
            itemMenu.setIcon(R.drawable._ic_ab_select_all);
        }
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onSearchChanged(String newText) {
        super.onSearchChanged(newText);
        // Only the search clause is rebuilt here; the query runs when the search stopper calls
        // performSearch.
        mFiltersParams.search = Utils.genSearchStr(DbOutlets.getFilterProjection(), newText);
        if (mThread == null)
            mThread = new SearchStopperThread(this, 1000);

        // Each text change calls start on the current stopper; performSearch is the callback it
        // fires.
        mThread.start();
    }

    @Override
    public void performSearch() {
        // The refresh is posted to the view's thread. If the view is already gone, nothing runs
        // and mThread keeps its old value.
        if (getView() != null)
            getView().post(() -> {
                refreshOutletsList();
                mThread = null;
            });
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        super.onSortChanged(sort);
        // Distance sort is checked first for an enabled GPS provider and then for known
        // coordinates; either failure returns before sortOrder changes.
        if (sort.mId == R.id.outletlist_sort_by_distance) {
            if (!checkGpsConection()) {
                // With GPS off, the dialog is already showing; the flag makes onResume try the
                // same sort again.
                mSortByDistance = true;
                return;
            }
            if (!hasGpsCoordinates()) {
                Toast.makeText(getContext(), getString(R.string.label_dialog_visgps_warning_body), Toast.LENGTH_LONG).show();
                cancelSortSelection();
                return;
            }
        }
        // For every other sort, and for distance sort that passed both checks, the sort string
        // goes into the parameters and the list is re-queried.
        mFiltersParams.sortOrder = sort.mSortStr;
        refreshOutletsList();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        // The default entry has a null sort string, so choosing it sets sortOrder to null.
        sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(1001, R.string.svm_sort_asc, " OLName COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(1002, R.string.svm_sort_desc, " OLName COLLATE LOCALIZED DESC "));
        // The ISNULL term sorts first on whether both coordinates are missing, false before true,
        // so outlets with no position come last. The #GPS_ placeholders are not replaced in this
        // class.
        sortList.add(new SortHelper.SortModel(R.id.outletlist_sort_by_distance, R.string.label_outlet_sort_by_distance, " Latitude ISNULL AND Longitude ISNULL ASC, distance(#GPS_LATITUDE, #GPS_LONGITUDE, Latitude, Longitude) ASC "));
        return sortList;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // The keys are looked up elsewhere: the responsible-person, route and network filters in
        // onFiltersReset, the map filter in updateMapFilterTextValue, and the ids in
        // onFilterSelected. The map filter is added only in Supervisor mode, and the last-sold
        // filter only when it is not null. The list is built once, while hasFilters() is false.
        mFiltersList = super.getFiltersList();
        // Filters are created only while hasFilters() is false, so later calls return the same
        // list.
        if (!hasFilters()) {
            mFiltersList.put(OutletFilters.FILTER_GEOGRAPHY_ID, mFiltersParams.initGeographyMultiLevelFilter(getActivity()));
            mFiltersList.put(OutletFilters.FILTER_CLASSIFICATION_ID, mFiltersParams.initClassificationFilter(getActivity()));
            mFiltersList.put(OutletFilters.FILTER_ALT_CLASSIFICATION_ID, mFiltersParams.initAltClassificationFilter(getActivity()));
            mFiltersList.put(OutletFilters.FILTER_CUST_ID, mFiltersParams.initCustFilter(getActivity()));
            // The territory filter depends on the flag set in onCreateView, and the same flag,
            // negated, is passed to the responsible-person filter.
            if (mIsTerritoryFilterVisible)
                mFiltersList.put(OutletFilters.FILTER_TERRITORIES_ID, mFiltersParams.initTerritoriesFilter(getActivity()));

            // The route filter is built from this responsible-person filter, and the network
            // filter from the network-type filter, so each pair must be created in this order.
            Filter filter = mFiltersParams.initResponsiblePersonFilter(getActivity(), !mIsTerritoryFilterVisible);
            mFiltersList.put(OutletFilters.FILTER_RESPONSIBLE_PERSON_ID, filter);
            mFiltersList.put(OutletFilters.FILTER_ROUTE_ID, mFiltersParams.initRouteFilter(getActivity(), filter));

            filter = mFiltersParams.initNetworkTypeFilter(getActivity());
            mFiltersList.put(OutletFilters.FILTER_NETWORK_TYPE_ID, filter);
            mFiltersList.put(OutletFilters.FILTER_NETWORK_ID, mFiltersParams.initNetworkFilter(getActivity(), filter));

            mFiltersList.put(OutletFilters.FILTER_FORMAT_ID, mFiltersParams.initFormatFilter(getActivity()));
            mFiltersList.put(OutletFilters.FILTER_STATUS_ID, mFiltersParams.initStatusFilter(getActivity()));
            mFiltersList.put(OutletFilters.FILTER_CHOOSED_TT, mFiltersParams.initChoosedTTFilter(getActivity()));

            // The segments filter is added only when B_MARS_MODE is on.
            if (Preferences.getObj().B_MARS_MODE.get())
                mFiltersList.put(OutletFilters.FILTER_SEGMENTS_ID, mFiltersParams.initSegmentsFilter(getActivity()));

            if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
                mFiltersList.put(OutletFilters.FILTER_ID_MAP, mFiltersParams.initMapFilter(getActivity()));
                mFiltersList.put(OutletFilters.FILTER_ID_CUSTOM_FILTERS, mFiltersParams.initOutletCustFieldsFilter());
            }
            mFiltersList.put(OutletFilters.FILTER_NETWORK_EXTERNAL_FORMATS_ID, mFiltersParams.initNetworkExtFormatsFilter(getActivity()));

            // Set when a default custom filter is applied while the list is being built, so the
            // rows already shown can be re-queried with that filter.
            boolean dataChanged = false;
            if (DbCustomFilters.haveCustomFilters("svmOutletsList")) {
                Filter customFilter = mFiltersParams.initCustomFilterOutletsList();
                // When a default exists, its SQL goes into mFiltersParams right away, before any
                // user action on the filter.
                if (CustomFilter.hasDefaultFilter("svmOutletsList", this, getToolbarActivity(), true)) {
                    ((CustomFilter) customFilter).initDefaultFilter("svmOutletsList");
                    mFiltersParams.customFilterSQL = ((CustomFilter) customFilter).getPreparedSql();
                    dataChanged = true;
                }
                mFiltersList.put(OutletFilters.FILTER_CUSTOM_FILTER_ID, customFilter);
            }

            mFiltersList.put(OutletFilters.FILTER_ID_PROMO, mFiltersParams.initPromoFilter(getActivity()));
            mFiltersList.put(OutletFilters.FILTER_ID_MERCH_WITH_VISITS, mFiltersParams.initFilterMerchWithVisits(getActivity()));

            Filter lastSoldFilter = mFiltersParams.initLastSoldFilter(getActivity());
            if (lastSoldFilter != null)
                mFiltersList.put(OutletFilters.FILTER_LAST_SOLD, lastSoldFilter);

            // A single refresh after all filters are added picks up the default custom-filter SQL.
            if (dataChanged)
                refreshOutletsList();
        }
        return mFiltersList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            // When the chosen-outlets filter is switched on, the current parameters are copied
            // into newFilterParams. Switching it off copies that copy back, so other filter
            // changes made while it was on are dropped.
            case OutletFilters.FILTER_CHOOSED_TT:
                if (filter.isSelected()) {
                    mFiltersParams.choosed = (MultiSelectValue) filter.getFilterValue();
                    // The id set is stored in the form from the collection's toString, for example
                    // "[1, 2, 3]" for ids 1, 2 and 3, in the map's iteration order.
                    mFiltersParams.mSelectedOutlets = mSelectedOutlets.keySet().toString();
                    copyParams(mFiltersParams, newFilterParams);
                } else {
                    mFiltersParams.choosed = null;
                    copyParams(newFilterParams, mFiltersParams);
                }
                break;
            case OutletFilters.FILTER_ID_MAP:
                // Closes the filtering UI and opens the map screen; the map result is applied
                // later in onActivityResult.
                onFilteringDone();
                showMapFilter();
                break;
            default:
                // The full filter list is passed along so that one filter's choice can update the
                // filters that depend on it.
                mFiltersParams.onFilterSelected(filter, mFiltersList, getContext());
        }
        // Runs after every filter change, including the map filter, which refreshes once more when
        // its result returns.
        refreshOutletsList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int filteredOutletsCount = 0;

        if (requestCode == REQUEST_CODE_MAP_FILTER) {
            // useMapFilter is switched on only when the map screen reports at least one selected
            // outlet; with a count of 0, the returned type and data are kept but not applied.
            if (resultCode == android.app.Activity.RESULT_OK) {
                mMapFilterType = data.getIntExtra("FILTER_TYPE", -1);
                mMapFilterData = data.getDoubleArrayExtra("FILTER_DATA");
                mMapFilterParcelableData = data.getParcelableExtra("FILTER_EXTRA_DATA");
                filteredOutletsCount = data.getIntExtra("SELECTED_OUTLETS_COUNT", 0);
                mFiltersParams.useMapFilter = filteredOutletsCount > 0;
            } else {
                // A cancelled map screen clears the filter completely, including the stored
                // map-filtered outlets.
                clearMapFilter();
            }
            // On cancel the count stays 0, so the summary shows the unselected text and the filter
            // is marked as not selected.
            updateMapFilterTextValue(filteredOutletsCount);
            refreshOutletsList();
            refreshFiltersList();
            updateMenuItemIcon();
        } else if (requestCode == REQUEST_CODE_NEW_OUTLET) {
            // Refreshes whatever result code the editor returned.
            refreshOutletsList();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlets_title;
    }

    private void clearMapFilter() {
        // Deletes the stored map-filtered outlets through DbTerritory, then resets the map-filter
        // fields.
        DbTerritory.deleteMapFilteredOutlets();
        clearMapFilterData();
    }

    private void showMapFilter() {
        // query the outlets without the map filter applied
        boolean bTmpMapFilter = mFiltersParams.useMapFilter;
        mFiltersParams.useMapFilter = false;
        List<OutletModel> outlets = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, mOutletsFilter).getList();
        mFiltersParams.useMapFilter = bTmpMapFilter;

        // Builds an id-to-name map of every outlet matching the other filters, which is sent as
        // OUTLET_LIST to the map screen.
        HashMap<Long, String> filteredOutlets = new HashMap<>();
        for (OutletModel item : outlets)
            filteredOutlets.put(item.mId, item.mOutletName);
        Intent intentFilter = new Intent(getActivity(), TerritoryMapFilterActivity.class);
        intentFilter.putExtra("OUTLET_LIST", filteredOutlets);
        // The current filter type and data are sent back under the same extra keys that
        // onActivityResult reads, so the map screen starts from the last choice.
        intentFilter.putExtra("FILTER_TYPE", mMapFilterType);
        intentFilter.putExtra("FILTER_DATA", mMapFilterData);
        intentFilter.putExtra("FILTER_EXTRA_DATA", mMapFilterParcelableData);
        startActivityForResult(intentFilter, REQUEST_CODE_MAP_FILTER);
    }

    public void updateMapFilterTextValue(int filteredOutletsCount) {
        String summary = filteredOutletsCount <= 0 ?
                getContext().getString(R.string.label_svm_territory_map_filter_summary) :
                getContext().getString(R.string.label_svm_territory_map_filter_summary_selected);

        // Guards the call made before getFiltersList has built the list.
        if (mFiltersList != null) {
            Filter filter = mFiltersList.get(OutletFilters.FILTER_ID_MAP);
            filter.setTextValue(summary);
            // The map filter appears selected only when the count is above 0.
            filter.setSelected(filteredOutletsCount > 0);
        }
    }

    private void clearMapFilterData() {
        mMapFilterType = -1;
        mMapFilterParcelableData = null;
        mMapFilterData = null;
        // Resetting useMapFilter means the next query ignores the map filter.
        mFiltersParams.useMapFilter = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the flag is cleared only by onCancellClick, each resume re-applies distance
        // sort, including after an earlier attempt succeeded.
        if (mSortByDistance)
            onSortChanged(getSort());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the GPS dialog when pausing; a failed check on the next distance sort creates
        // a new one.
        if (mGpsDialog != null)
            mGpsDialog.dismiss();
    }

    @Override
    public void onCancellClick() {
        // Cancelling the GPS dialog undoes the distance sort choice and stops the retries in
        // onResume.
        cancelSortSelection();
        mSortByDistance = false;
    }

    private boolean checkGpsConection() {
        // With no activity, this returns true, so onSortChanged goes on to the coordinate check.
        if (getActivity() == null)
            return true;
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts the same as a disabled GPS provider: the dialog is
        // shown and false is returned.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            mGpsDialog = GpsInfoDialog.newInstance();
            mGpsDialog.setOnCancellClickListener(this);
            mGpsDialog.show(getActivity().getSupportFragmentManager(), "gpsInfo");
            return false;
        }
    }

    /**
     * Copies only the listed fields; search, sortOrder, choosed, mSelectedOutlets, useMapFilter
     * and eventId keep the values already in the target.
     */
    private void copyParams(OutletFilters from, OutletFilters to) {
        to.status = from.status;
        to.geographyGuid = from.geographyGuid;
        to.orgStructureId = from.orgStructureId;
        to.networkType = from.networkType;
        to.network = from.network;
        to.format = from.format;
        to.classification = from.classification;
        to.altClassification = from.altClassification;
        to.custId = from.custId;
        to.segmentId = from.segmentId;
        to.externalFormat = from.externalFormat;
        to.customFilterSQL = from.customFilterSQL;
        to.favoritesFilterSQL = from.favoritesFilterSQL;
        to.route = from.route;
        to.sessionStatus = from.sessionStatus;
        to.promo = from.promo;
        to.merchWithVisits = from.merchWithVisits;
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // The responsible-person, route and network filters must exist here, because the route
        // and network lists are rebuilt from them after the parameters are cleaned.
        mFiltersParams.clean();
        mFiltersParams.refreshRouteList(mFiltersList.get(OutletFilters.FILTER_RESPONSIBLE_PERSON_ID), mFiltersList.get(OutletFilters.FILTER_ROUTE_ID));
        mFiltersParams.refreshNetworkList(mFiltersList.get(OutletFilters.FILTER_NETWORK_ID));
        // The list is refreshed and then the map filter is cleared, including its stored outlets.
        refreshOutletsList();
        clearMapFilter();
    }

    @Override
    public boolean filterValidate(String cfSql) {
        String oldCf = mFiltersParams.customFilterSQL;
        boolean result = true;
        // Validation runs only for new, non-null SQL. An unchanged or null clause returns true
        // without building a query.
        if (cfSql != null && !TextUtils.equals(cfSql, oldCf)) {
            mFiltersParams.customFilterSQL = cfSql;
            // The candidate SQL is swapped in just for this check, with a null outlet list, and
            // the old clause is restored right after, so the live parameters are unchanged.
            result = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, null).validateSql();
            mFiltersParams.customFilterSQL = oldCf;
        }

        return result;
    }

    @Override
    public String getFilterSqlExpression() {
        // Depends on dbOutletsListCmd, which initOutletList creates.
        return dbOutletsListCmd.getFilter();
    }

    @Override
    public HashMap<Long, String> getSelectedItems() {
        // Returns the live map, so the adapter's changes go straight into the selection that the
        // done action returns.
        return mSelectedOutlets;
    }

    @Override
    public ArrayList<String> getHighlightedItems() {
        return mHighlightItems;
    }

    @Override
    public boolean isMultiSelect() {
        return mIsMultiSelect;
    }

    HashMap<Long, String> getSelectedOutlets() {
        return mSelectedOutlets;
    }

    void clearSelectedOutlets() {
        mSelectedOutlets.clear();
    }

    @Override
    public HashMap<Long, String> getInitialOutletsForEvent() {
        return mInitialOutletsForEvent;
    }

    @Override
    public String getEventId() {
        return mFiltersParams.eventId;
    }

    @Override
    public void clearSelectedItems() {
        // In clone mode, clearing restores the event's initial outlets instead of leaving the
        // selection empty.
        mSelectedOutlets.clear();
        if (mIsClone) {
            mSelectedOutlets.putAll(mInitialOutletsForEvent);
        }
    }

    @Override
    public void updateMenu() {
        // The item exists only in multi-select mode, so otherwise findItem returns null and
        // nothing changes.
        MenuItem itemMenu = mFragmentToolbar.getMenu().findItem(R.id.ab_menu_multiselect);
        if (itemMenu != null) {
            boolean isAllItemsSelected = isAllItemsSelected();
            itemMenu.setTitle(isAllItemsSelected ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
            itemMenu.setIcon(isAllItemsSelected ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        }
    }

    @Override
    public boolean isAllowedMultiSelect() {
        // Allows a further pick while the selection is below 500; at 500 it shows the warning and
        // returns false.
        boolean isAllowed = mSelectedOutlets.size() < MAX_MULTI_SELECT_COUNT;
        if (!isAllowed)
            showWarning();
        return isAllowed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initOutletList(ListViewEmpty oListView, Bundle savedInstanceState) {
        // The query and the adapter are created once per fragment instance; a later view creation
        // only refreshes the existing query.
        if (dbOutletsListCmd == null) {
            dbOutletsListCmd = DbOutlets.getOutletsWithExtendedLastVisitInfo(mAttendeesId, mFiltersParams, mOutletsFilter);
            // The adapter subclass loads its rows from dbOutletsListCmd, so each update reflects
            // the parameters set there by doUpdateList.
            mAdapter = new OutletsListAdapter(this, oListView, this, savedInstanceState) {
                @Override
                protected List<OutletModel> queryForItems() {
                    return dbOutletsListCmd.getList();
                }
            };
            mAdapter.setSessionExecutedOutlet(mSessionExecutedOutletList);
            mAdapter.setIsClone(mIsClone);

            // The count listener is attached only in multi-select mode; the title then follows
            // every change the adapter reports.
            if (mIsMultiSelect)
                mAdapter.setOnCountChangeListener(count ->
                        mFragmentToolbar.setTitle(getResources().getString(R.string.svm_select_outlets) + (count > 0 ? " (" + String.valueOf(count) + ")" : "")));

            // The restored position is set before the adapter is attached to the view.
            mAdapter.onSelectedPositionChanged(mSelectedPosition);
            oListView.setAdapter(mAdapter);
        } else
            refreshOutletsList();
    }

    private boolean isAllItemsSelected() {
        // Compares each visible row id with the selected keys. An empty list returns true, so the
        // menu shows unselect for zero rows.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (!mSelectedOutlets.keySet().contains(mAdapter.getItemId(i)))
                return false;
        }
        return true;
    }

    private void refreshOutletsList() {
        mUpdateListAction.run();
    }

    private void doUpdateList() {
        // Skipped until initOutletList has created the query. Only the attendee id and the filter
        // parameters are passed again; the outlet list from creation is not re-sent.
        if (dbOutletsListCmd != null) {
            dbOutletsListCmd.updateOutletsWithExtendedVisitInfo(mAttendeesId, mFiltersParams);
            mAdapter.update();
        }
    }

    private void showWarning() {
        // Needs the fragment's view. The message is formatted with the cap, and the text is
        // recoloured through the snackbar's own text view id.
        Snackbar warningSnack = Snackbar.make(getView(),
                String.format(getString(R.string.label_distribution_select_error), MAX_MULTI_SELECT_COUNT),
                Snackbar.LENGTH_LONG);
        TextView textView;
        textView = warningSnack.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color._color_brand));
        warningSnack.show();
    }
}
