/*
 * Shows repair requests in a list that the user can search, sort, filter, expand and multi-select,
 * and lets them change the status of the selected requests in bulk. onCreate restores or creates
 * the filter state holder, builds the list query command from it and feeds its items to the
 * adapter. Each toolbar callback writes into that shared holder and then calls refreshList, which
 * reruns the query and rebinds the adapter. In multi-select mode the selected ids are resolved to
 * their current statuses and passed to StatusDialog, whose save callback writes the changes and
 * refreshes the list. The temp-table setup call runs in onCreate before the command is built, and
 * its data is removed in onDestroy.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnDoneClickListener;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the action-mode callback for multi-select, as the adapter's selection listener and as
 * the StatusDialog save callback, so all three flows report back into this fragment's shared
 * state.
 */
public class RequestRepairsListFragment extends ToolbarFragment implements ActionMode.Callback,
        RequestRepairsListAdapter.OnItemSelectedListener,
        StatusDialog.IOnSaveCallBack {
    /**
     * Filter ids are both the keys of the SparseArray built in getFiltersList and the switch cases
     * in onFilterSelected, so each id must stay unique and match in both places.
     */
    private static final int FILTER_DEFAULT_ID = 0;
    private static final int FILTER_STATUS_ID = 1;
    private static final int FILTER_ORG_STRUCTURE_ID = 2;
    private static final int FILTER_POS_TYPE_ID = 3;
    private static final int FILTER_DATE = 4;
    private static final int FILTER_BREAKAGE = 5;
    private static final int FILTER_WAREHOUSE = 6;
    private static final int FILTER_OUTLET = 7;
    private static final int FILTER_SERVICE_CENTER = 8;
    private static final int FILTER_SYNC_POINT = 9;

    /**
     * One tag is shared by every filter this fragment builds.
     */
    private static final String FILTER_TAG = "RequestRepairsConfirmation.FILTER_TAG";

    /**
     * The same tag is used to show the status dialog and to find it again after recreation, so its
     * save callback can be reattached.
     */
    private static final String DIALOG_TAG = "FRAGMENT_DIALOG_TAG";

    /**
     * Bundle keys are written in onSaveInstanceState and read back in onCreate; a key changed in
     * one place must change in the other.
     */
    private static final String BUNDLE_FILTER_STATE_HOLDER = "BUNDLE_FILTER_STATE_HOLDER";
    private static final String BUNDLE_IS_ALL_EXPENDED = "BUNDLE_IS_ALL_EXPENDED";
    private static final String BUNDLE_IS_MULTI_SELECT = "BUNDLE_IS_MULTI_SELECT";
    private static final String BUNDLE_ADAPTER_STATE = "BUNDLE_ADAPTER_STATE";

    /**
     * Read once when the fragment is constructed; it only picks which label the breakage filter
     * shows.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();
    private ListViewEmpty mListView;

    private RequestRepairsListAdapter mAdapter;

    private MenuItem mMultiSelectMenuItem;
    private boolean mSelectedAll;
    /**
     * Non-null only while multi-select is active; onSaveInstanceState stores whether it is set,
     * and that becomes mIsMultiSelect on restore.
     */
    private ActionMode mActionMode;
    /**
     * Drives both the adapter's expand state and the expand menu item's icon and title, which
     * onCreateToolbarMenu and onMenuItemClick derive from it the same way.
     */
    private boolean mIsAllExpended;
    /**
     * Holds the restored multi-select flag so onCreateView can start the action mode again.
     */
    private boolean mIsMultiSelect;

    /**
     * Built once in onCreate from the filter holder and rerun with the current holder on every
     * refreshList.
     */
    private DbRepairsList.DbRepairsListCmd dbRepairsListCmd;
    private RepairsListFilterStateHolder mRepairsListFilterStateHolder;

    /**
     * Only a result carrying this request code and RESULT_OK triggers a refresh in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 101;
    public static final int SORT_DATE_ASC_ID = 1001;
    public static final int SORT_DATE_DESC_ID = 1002;
    public static final int SORT_STATUS_ASC_ID = 1003;
    public static final int SORT_STATUS_DESC_ID = 1004;

    /**
     * Set in onAttach when the host is an Activity; the cast throws ClassCastException if that
     * activity does not implement OnDoneClickListener.
     */
    protected OnDoneClickListener mDoneClick;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle adapterState = null;
        // With saved state, filters, expand and multi-select flags and the adapter state are
        // restored; on first creation a fresh holder is used and adapterState stays null.
        if (savedInstanceState != null) {
            mRepairsListFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER);
            mIsAllExpended = savedInstanceState.getBoolean(BUNDLE_IS_ALL_EXPENDED);
            mIsMultiSelect = savedInstanceState.getBoolean(BUNDLE_IS_MULTI_SELECT);
            adapterState = savedInstanceState.getBundle(BUNDLE_ADAPTER_STATE);
        } else {
            mRepairsListFilterStateHolder = new RepairsListFilterStateHolder();
        }

        // Runs before the list command is built, since the command's query is created right after
        // it.
        DbRepairsList.initTempTable();

        mShowNavigationBack = true;

        dbRepairsListCmd = DbRepairsList.getRepairsList(mRepairsListFilterStateHolder);

        // The adapter gets the initial items, this fragment as selection listener, a callback that
        // ignores its arguments and just refreshes the list, and the restored adapter state or
        // null.
        mAdapter = new RequestRepairsListAdapter(getActivity(),
                dbRepairsListCmd.getItems(),
                this,
                (repairsStatusMapWithIds, newStatusId, confirmedCount, comment) -> refreshList(),
                adapterState
        );

        Logger.log(Event.RequestRepairsList, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Title is the label followed by the unconfirmed count in parentheses, so a count of 5
        // gives "label(5)"; refreshList rebuilds it the same way.
        mFragmentToolbar.setTitle(getString(R.string.label_pos_request_repair) + "(" + DbRepairsList.getCountOfUnconfirmedRepairs(false) + ")");

        mListView = new ListViewEmpty(getActivity());
        mListView.setLayoutParams(new FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.MATCH_PARENT,
                FlowLayout.LayoutParams.MATCH_PARENT));

        // The listener is set here again, so the view always reports selections to this fragment.
        mAdapter.setOnItemSelectedListener(this);
        mListView.setAdapter(mAdapter);

        container.addView(mListView);
        // Restoring multi-select needs mListView and mAdapter from above;
        // refreshSelectMenuItemAndTitle uses mMultiSelectMenuItem, which onCreateActionMode
        // assigns when startMultiSelect starts the action mode.
        if (mIsMultiSelect) {
            startMultiSelect();
            refreshSelectMenuItemAndTitle();
        }

        // After recreation the dialog survives in the fragment manager but still holds its old
        // callback, so it is looked up by tag and pointed at this instance.
        StatusDialog oldDialog =
                (StatusDialog) requireActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (oldDialog != null) {
            oldDialog.setSaveCallBack(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.log(Event.RequestRepairsList, Activity.Open);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an Activity host is cast to OnDoneClickListener; with any other context mDoneClick
        // stays as it was.
        if (context instanceof android.app.Activity) {
            mDoneClick = (OnDoneClickListener) context;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results leave the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
            refreshList();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER, mRepairsListFilterStateHolder);
        outState.putBoolean(BUNDLE_IS_ALL_EXPENDED, mIsAllExpended);
        // is multi select
        outState.putBoolean(BUNDLE_IS_MULTI_SELECT, mActionMode != null);
        // The adapter's own state is saved so onCreate can pass it to the newly built adapter.
        outState.putBundle(BUNDLE_ADAPTER_STATE, mAdapter.getAdapterState());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Clears the data staged in onCreate's temp-table setup when the fragment is destroyed.
        DbRepairsList.removeTempTableData();
        super.onDestroy();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        // Each sort model carries an ORDER BY fragment that uses the r alias; onSortChanged stores
        // that string in the holder, so the alias must match the query DbRepairsList builds.
        ArrayList<SortHelper.SortModel> sortModels = new ArrayList<>();

        sortModels.add(new SortHelper.SortModel(SORT_DATE_ASC_ID,
                getString(R.string.label_request_to_repair_sort_date_asc),
                " r.POSRepairsDate ASC "));

        sortModels.add(new SortHelper.SortModel(SORT_DATE_DESC_ID,
                getString(R.string.label_request_to_repair_sort_date_desc),
                " r.POSRepairsDate DESC "));

        sortModels.add(new SortHelper.SortModel(SORT_STATUS_ASC_ID,
                getString(R.string.label_request_to_repair_sort_status_asc),
                " r.Status ASC "));

        sortModels.add(new SortHelper.SortModel(SORT_STATUS_DESC_ID,
                getString(R.string.label_request_to_repair_sort_status_desc),
                " r.Status DESC "));

        return sortModels;
    }

    @Override
    public void onSearchChanged(String filter) {
        super.onSearchChanged(filter);
        // The search text goes into the shared holder first, so the refresh below queries with it.
        mRepairsListFilterStateHolder.setSearchFilter(filter);
        refreshList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        // Only the SQL fragment of the chosen model is kept; the model id is not stored in the
        // holder.
        mRepairsListFilterStateHolder.setSortOrder(sortModel.mSortStr);
        refreshList();
    }

    @Override
    protected int getSelectedSortId() {
        // Date ascending is the sort reported as selected; the holder's own sort order is only
        // changed once onSortChanged runs.
        return SORT_DATE_ASC_ID;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();

        // When hasFilters() is true, super's array is returned unchanged and none of the filters
        // below are added again.
        if (hasFilters()) {
            return filters;
        }

        // The unconfirmed-only checkbox is added only when the status matrix allows the user to
        // work with repair requests, and its tick is taken from the holder so it survives
        // recreation.
        if (StatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest()) {
            Filter showUnconfirmedOnlyFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_DEFAULT_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_request_to_repair_only_unconfirmed_filter))
                    .build();
            showUnconfirmedOnlyFilter.setSelected(mRepairsListFilterStateHolder.isOnlyUnConfirmed());
            filters.put(FILTER_DEFAULT_ID, showUnconfirmedOnlyFilter);
        }

        // Each list filter wraps the values loaded from DbRepairsList in a ListAdapter; the
        // selected ListItemValueModel comes back in onFilterSelected.
        ListAdapter statusListAdapter = new ListAdapter(getActivity(), DbRepairsList.getStatusFilter());
        filters.put(FILTER_STATUS_ID,
                new Filter.FilterBuilder(Filter.Type.LIST, FILTER_STATUS_ID, FILTER_TAG)
                        .setFilterExtraData(statusListAdapter)
                        .setFilterName(getString(R.string.label_request_to_repair_status_filter))
                        .build());

        ListAdapter orgStructureListAdapter = new ListAdapter(getActivity(), DbRepairsList.getOrgstructureFilter(getActivity()));
        filters.put(FILTER_ORG_STRUCTURE_ID,
                new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ORG_STRUCTURE_ID, FILTER_TAG)
                        .setFilterExtraData(orgStructureListAdapter)
                        .setFilterName(getString(R.string.label_request_to_repair_org_structure_filter))
                        .build());

        ListAdapter posTypeListAdapter = new ListAdapter(getActivity(), DbRepairsList.getPosTypeFilter());
        filters.put(FILTER_POS_TYPE_ID,
                new Filter.FilterBuilder(Filter.Type.LIST, FILTER_POS_TYPE_ID, FILTER_TAG)
                        .setFilterExtraData(posTypeListAdapter)
                        .setFilterName(getString(R.string.label_request_to_repair_pos_type_filter))
                        .build());

        ListAdapter dateListAdapter = new ListAdapter(getActivity(), DbRepairsList.getAcceptanceDateFilter(getActivity()));
        filters.put(FILTER_DATE,
                new Filter.FilterBuilder(Filter.Type.LIST, FILTER_DATE, FILTER_TAG)
                        .setFilterExtraData(dateListAdapter)
                        .setFilterName(getString(R.string.label_request_to_repair_date_filter))
                        .build());

        ListAdapter breakageListAdapter = new ListAdapter(getActivity(), DbRepairsList.getBreakagesFilter());
        filters.put(FILTER_BREAKAGE,
                new Filter.FilterBuilder(Filter.Type.LIST, FILTER_BREAKAGE, FILTER_TAG)
                        .setFilterExtraData(breakageListAdapter)
                        .setFilterName(getString(mBatMode ?
                                R.string.label_pos_breakage_capture_bat :
                                R.string.label_request_to_repair_breakage_filter))
                        .build());

        ListAdapter warehouseListAdapter = new ListAdapter(getActivity(), DbRepairsList.getWarehousesFilter(getActivity()));
        filters.put(FILTER_WAREHOUSE,
                new Filter.FilterBuilder(Filter.Type.LIST, FILTER_WAREHOUSE, FILTER_TAG)
                        .setFilterExtraData(warehouseListAdapter)
                        .setFilterName(getString(R.string.label_request_to_repair_warehouse_filter))
                        .build());

        ListAdapter posListAdapter = new ListAdapter(getActivity(), DbRepairsList.getOutletsFilter(getActivity()));
        filters.put(FILTER_OUTLET,
                new Filter.FilterBuilder(Filter.Type.LIST, FILTER_OUTLET, FILTER_TAG)
                        .setFilterExtraData(posListAdapter)
                        .setFilterName(getString(R.string.label_request_to_repair_outlet_filter))
                        .build());

        ListAdapter serviceCenterListAdapter = new ListAdapter(getActivity(), DbRepairsList.getServiceCenterFilter(getActivity()));
        filters.put(FILTER_SERVICE_CENTER,
                new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SERVICE_CENTER, FILTER_TAG)
                        .setFilterExtraData(serviceCenterListAdapter)
                        .setFilterName(getString(R.string.label_request_to_repair_service_center_filter))
                        .build());

        ListAdapter syncPointListAdapter = new ListAdapter(getActivity(), DbRepairsList.getSyncPointFilter(getActivity()));
        filters.put(FILTER_SYNC_POINT,
                new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SYNC_POINT, FILTER_TAG)
                        .setFilterExtraData(syncPointListAdapter)
                        .setFilterName(getString(R.string.label_request_to_repair_sync_point_filter))
                        .build());

        return filters;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        int filterId = filter.getFilterId();
        // A null filter value means the filter was cleared and maps to a sentinel: MIN_VALUE for
        // int, long and double ids, null for string ids.
        switch (filterId) {
            case FILTER_DEFAULT_ID:
                mRepairsListFilterStateHolder.setOnlyUnConfirmed(filter.isSelected());
                break;
            case FILTER_STATUS_ID:
                mRepairsListFilterStateHolder.setStatusId(
                        filter.getFilterValue() == null
                                ? Integer.MIN_VALUE
                                : ((ListItemValueModel) filter.getFilterValue()).filterIntId
                );
                break;
            case FILTER_ORG_STRUCTURE_ID:
                mRepairsListFilterStateHolder.setOrgStructureId(
                        filter.getFilterValue() == null
                                ? null
                                : ((ListItemValueModel) filter.getFilterValue()).filterStringId
                );
                break;
            case FILTER_POS_TYPE_ID:
                mRepairsListFilterStateHolder.setPosTypeId(
                        filter.getFilterValue() == null
                                ? Integer.MIN_VALUE
                                : ((ListItemValueModel) filter.getFilterValue()).filterIntId
                );
                break;
            // The date arrives as the item's string id and is parsed as a double; a non-numeric id
            // makes parseDouble throw NumberFormatException. Double.MIN_VALUE is the smallest
            // positive double, not a negative value.
            case FILTER_DATE:
                mRepairsListFilterStateHolder.setAcceptanceDate(
                        filter.getFilterValue() == null
                                ? Double.MIN_VALUE
                                : Double.parseDouble(((ListItemValueModel) filter.getFilterValue()).filterStringId)
                );
                break;
            case FILTER_BREAKAGE:
                mRepairsListFilterStateHolder.setBreakageId(filter.getFilterValue() == null
                        ? Integer.MIN_VALUE
                        : ((ListItemValueModel) filter.getFilterValue()).filterIntId
                );
                break;
            case FILTER_WAREHOUSE:
                mRepairsListFilterStateHolder.setPosWarehouseId(filter.getFilterValue() == null
                        ? null
                        : ((ListItemValueModel) filter.getFilterValue()).filterStringId
                );
                break;
            case FILTER_OUTLET:
                // The outlet id is parsed from the string id, so a non-numeric value throws
                // NumberFormatException.
                mRepairsListFilterStateHolder.setOutletId(filter.getFilterValue() == null
                        ? Long.MIN_VALUE
                        : Long.parseLong(((ListItemValueModel) filter.getFilterValue()).filterStringId)
                );
                break;
            case FILTER_SERVICE_CENTER:
                mRepairsListFilterStateHolder.setServiceCenterId(filter.getFilterValue() == null
                        ? Integer.MIN_VALUE
                        : ((ListItemValueModel) filter.getFilterValue()).filterIntId
                );
                break;
            case FILTER_SYNC_POINT:
                mRepairsListFilterStateHolder.setSyncPointId(filter.getFilterValue() == null
                        ? Integer.MIN_VALUE
                        : ((ListItemValueModel) filter.getFilterValue()).filterIntId
                );
                break;
        }
        // The list is refreshed after every filter event, including ids the switch does not
        // handle.
        refreshList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Clears the holder's filters and reruns the query with it.
        mRepairsListFilterStateHolder.clearFilter();
        refreshList();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // Icon and title follow mIsAllExpended, so the item shows the right state after
        // recreation; onMenuItemClick flips them with the same mapping.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.request_repair_select_all_menu, Menu.NONE,
                mIsAllExpended
                        ? R.string.label_ol_limit_sb_hide_details
                        : R.string.label_ol_limit_sb_show_details)
                        .setIcon(mIsAllExpended
                                ? R.drawable.ic_add_list
                                : R.drawable.ic_add_full),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

        // The done action is always shown and is handled by forwarding to the host.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.request_repair_done, Menu.NONE,
                R.string.label_ol_limit_sb_done)
                        .setIcon(R.drawable._ic_ab_done),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.request_repair_select_all_menu:
                // Flips the flag first, then updates the item and tells the adapter to expand or
                // collapse all rows.
                mIsAllExpended = !mIsAllExpended;
                item.setIcon(mIsAllExpended
                        ? R.drawable.ic_add_list
                        : R.drawable.ic_add_full);
                item.setTitle(mIsAllExpended
                        ? R.string.label_ol_limit_sb_hide_details
                        : R.string.label_ol_limit_sb_show_details);
                mAdapter.setAllExpended(mIsAllExpended);
                return true;
            case R.id.request_repair_done:
                // mDoneClick is assigned in onAttach only when the host is an Activity.
                mDoneClick.onDoneClick();
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_request_repair;
    }

    /**
     * Hides the fragment toolbar and its group so the action mode bar takes their place, switches
     * the list to multiple choice and starts the action mode with this fragment as callback.
     * onCreateView calls it to restore multi-select after recreation.
     */
    void startMultiSelect() {
        mFragmentToolbar.setVisibility(View.INVISIBLE);
        mFragTollbarGroup.setVisibility(View.INVISIBLE);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter.setMultiSelectEnabled(true);
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
    }

    /**
     * Reruns the query with the current holder, hands the new items to the adapter and rebuilds
     * the title count; filter, sort and search changes, activity results, dialog saves and the
     * adapter callback all end here.
     */
    private void refreshList() {
        dbRepairsListCmd.update(mRepairsListFilterStateHolder);
        mAdapter.setItems(dbRepairsListCmd.getItems());

        mFragmentToolbar.setTitle(getString(R.string.label_pos_request_repair) + "("
                + DbRepairsList.getCountOfUnconfirmedRepairs(false) + ")");
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Kept in a field because refreshSelectMenuItemAndTitle later switches its icon and title
        // between select-all and unselect-all.
        mMultiSelectMenuItem = menu.add(Menu.NONE, R.id.ab_menu_multiselect, Menu.NONE,
                mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all)
                .setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        MenuItemCompat.setShowAsAction(mMultiSelectMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.request_to_repair_menu_status, Menu.NONE,
                R.string.label_request_to_repair_status)
                        .setIcon(R.drawable._ic_ab_status),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the action menu needs no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_menu_multiselect:
                // Toggles select-all on the adapter, then recomputes the flag from actual counts
                // in refreshSelectMenuItemAndTitle.
                mSelectedAll = !mSelectedAll;
                mAdapter.selectAll(mSelectedAll);
                refreshSelectMenuItemAndTitle();

                return true;
            case R.id.request_to_repair_menu_status:
                // The selected ids are copied to an array and joined with commas for the status
                // lookup; ids 7 and 12 give "7,12", in the set's iteration order.
                Set<Long> selectedItems = mAdapter.getSelectedItems();
                long[] idsArray = new long[selectedItems.size()];
                int index = 0;
                for (long id : selectedItems) {
                    idsArray[index++] = id;
                }

                HashMap<Long, Integer> statusMap =
                        DbRequestRepairs.getStatuses(StringUtils.join(ArrayUtils.toObject(idsArray), ","));

                // The dialog opens only when the status matrix finds a reachable status for the
                // current ones; otherwise the click is consumed and nothing appears.
                if (StatusMatrix.getInstance().hasAvailableStatuses(statusMap)) {
                    StatusDialog statusDialog = StatusDialog.newInstance(statusMap, mAdapter.getSelectedItemsCount());
                    // The dialog cannot be dismissed by back or outside taps, gets this fragment
                    // as save callback and uses the tag that onCreateView searches for.
                    statusDialog.setCancelable(false);
                    statusDialog.setSaveCallBack(this);
                    statusDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG);
                }
                return true;
            default:
                // Unknown items are not consumed.
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        destroyActionMode();
    }

    private void destroyActionMode() {
        // Clears multi-select state and restores the toolbar that startMultiSelect hid.
        // mSelectedAll is reset so the next action mode starts with the select-all label.
        mActionMode = null;
        mMultiSelectMenuItem = null;
        mAdapter.setMultiSelectEnabled(false);
        mFragmentToolbar.setVisibility(View.VISIBLE);
        updateInetToolbarFrGroupVisibility();
        mSelectedAll = false;
    }

    @Override
    public void onItemSelected() {
        // When the last item is deselected, the action mode is finished; finish() also leads to
        // onDestroyActionMode, so destroyActionMode's steps must tolerate running twice.
        if (mAdapter.getSelectedItemsCount() == 0) {
            mActionMode.finish();
            destroyActionMode();
        } else {
            refreshSelectMenuItemAndTitle();
        }
    }

    private void refreshSelectMenuItemAndTitle() {
        int selectedItemsCount = mAdapter.getSelectedItemsCount();
        // Select-all is derived from counts: 3 of 3 selected gives true and the unselect icon, 2
        // of 3 gives false; with 0 items and 0 selected it is also true.
        mSelectedAll = selectedItemsCount == mAdapter.getCount();
        mMultiSelectMenuItem.setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        mMultiSelectMenuItem.setTitle(mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);

        if (mActionMode != null) {
            // The action mode title is just the selected count, for example "2".
            mActionMode.setTitle("" + selectedItemsCount);
        }
    }

    @Override
    public void save(HashMap<Long, Integer> statusMap, int newStatusId, int countOfStatusChanges, String comment) {
        // Only entries whose current status still has an allowed transition are saved; the others
        // are dropped before the write.
        ArrayList<Long> availableIds = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : statusMap.entrySet()) {
            if (StatusMatrix.getInstance().hasAvailableStatuses(entry.getValue(), entry.getKey())) {
                availableIds.add(entry.getKey());
            }
        }
        // The returned count is the number of requests the write reports as changed, shown in the
        // toast against countOfStatusChanges.
        int count = DbRepairsList.saveStatusChanges(availableIds.toArray(new Long[availableIds.size()]),
                newStatusId,
                comment);

        // The list is refreshed before the toast so the rows and title count already show the new
        // statuses.
        refreshList();

        // The message is filled with the saved count and the requested count, so saving 3 of 5
        // selected requests shows 3 and 5.
        Toast.makeText(getContext(),
                String.format(getString(R.string.label_request_to_repair_approved_requests), count, countOfStatusChanges),
                Toast.LENGTH_SHORT)
                .show();
    }
}
