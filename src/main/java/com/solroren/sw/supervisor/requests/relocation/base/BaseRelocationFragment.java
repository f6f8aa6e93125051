/*
 * Shows relocation requests in a list, with toolbar search, sort and filter controls, a
 * multi-select action mode and an expand-all toggle. Every search, sort or filter change is
 * written into mFilterState and then passed on through refreshList, which asks the host activity
 * to refresh its tab titles. Subclasses set mAdapter (it is never assigned here) and override the
 * empty filter-item getters that feed the list filters. The expand flag, multi-select flag, filter
 * state and adapter bundle are saved and restored across recreation. The host activity must
 * implement UpdateTitlesListener and OnDoneClickListener, and the multi-select code casts it to
 * AppCompatActivity.
 */
package com.solroren.sw.supervisor.requests.relocation.base;

import android.app.Activity;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.BaseRelocation;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;
import com.solroren.sw.supervisor.requests.relocation.StatusDialog;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.db.RelocationFilterState;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnDoneClickListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnExpandAllListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnMultiSelectListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.UpdateTitlesListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Generic over the relocation row type T shown by the adapter; the fragment is its own ActionMode
 * callback and also receives selection, detail, multi-select and expand-all events.
 */
public abstract class BaseRelocationFragment<T extends BaseRelocation> extends ToolbarFragment implements ActionMode.Callback,
        BaseRelocationAdapter.OnItemSelectedListener, BaseRelocationAdapter.OnSelectedItemDetailsChangedListener, OnMultiSelectListener, OnExpandAllListener {

    /**
     * Keys for values saved in onSaveInstanceState and read back in onCreate; only the
     * filter-state key is public.
     */
    private static final String BUNDLE_IS_MULTI_SELECT = "BUNDLE_IS_MULTI_SELECT";
    public static final String BUNDLE_FILTER_STATE = "BUNDLE_FILTER_STATE";
    private static final String BUNDLE_ADAPTER_STATE = "BUNDLE_ADAPTER_STATE";

    /**
     * Filter ids serve both as SparseArray keys in getFiltersList and as switch cases in
     * onFilterSelected, so each must stay unique.
     */
    private static final int FILTER_DEFAULT_ID = 0;
    private static final int FILTER_STATUS_ID = 1;
    private static final int FILTER_DATE = 2;
    private static final int FILTER_EXPECTED_DATE = 3;
    private static final int FILTER_ORG_STRUCTURE_ID = 4;
    private static final int FILTER_SYNC_POINT = 5;
    private static final int FILTER_POS_TYPE_ID = 6;
    private static final int FILTER_POS_BRAND = 7;
    private static final String FILTER_TAG = "BaseRelocationFragment.FILTER_TAG";

    private static final String STATUS_DIALOG_TAG = "STATUS_DIALOG_TAG";

    /**
     * Passed to startActionForResult for the details screen; onActivityResult reloads only for
     * this code with RESULT_OK.
     */
    private static final int REQUEST_CODE = 1;
    private static final String BUNDLE_IS_ALL_EXPENDED = "BUNDLE_IS_ALL_EXPENDED";

    /**
     * getSelectedSortId returns the ascending date id as the default sort.
     */
    private static final int SORT_DATE_ASC_ID = 1001;
    private static final int SORT_DATE_DESC_ID = 1002;

    private static final int SORT_STATUS_ASC_ID = 1003;
    private static final int SORT_STATUS_DESC_ID = 1004;

    /**
     * Read only after restore, where onCreateView uses it to reopen the action mode.
     */
    private boolean mIsMultiSelect;
    private ActionMode mActionMode;
    private MenuItem mMultiSelectMenuItem;
    /**
     * Drives the select-all item's icon and title; recomputed from adapter counts and flipped on
     * click.
     */
    private boolean mSelectedAll;
    /**
     * True when every adapter row is expanded; picks the icon and title of the expand-all toolbar
     * item.
     */
    private boolean mIsAllExpended;
    private MenuItem mExpandAllMenuItem;

    /**
     * Never assigned in this class; most handlers dereference it, so a subclass must set it before
     * the view is created or any menu is used.
     */
    protected BaseRelocationAdapter<T> mAdapter;
    /**
     * The shape at the elements of this variable depends on implementation of subclass
     */
    protected Bundle mAdapterState;
    /**
     * Holds the current search text, sort order and filter values; created fresh on first launch
     * and unparcelled on recreation.
     */
    protected RelocationFilterState mFilterState;

    private ListViewEmpty mListView;

    /**
     * Both listeners are the host activity itself, cast in onAttach.
     */
    protected UpdateTitlesListener mUpdateTitles;
    protected OnDoneClickListener mDoneClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null unless the saved bundle holds an adapter state.
        mAdapterState = null;
        if (savedInstanceState != null) {
            mIsAllExpended = savedInstanceState.getBoolean(BUNDLE_IS_ALL_EXPENDED);
            mIsMultiSelect = savedInstanceState.getBoolean(BUNDLE_IS_MULTI_SELECT);
            mAdapterState = savedInstanceState.getBundle(BUNDLE_ADAPTER_STATE);
            mFilterState = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE);
        } else {
            mFilterState = new RelocationFilterState();
        }
        mShowNavigationBack = true;
        mToolbarUseMode = 2;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts must succeed; either failure throws a RuntimeException, so the activity must
        // implement both interfaces even though the message names only one.
        try {
            mUpdateTitles = (UpdateTitlesListener) activity;
            mDoneClick = (OnDoneClickListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException("Activity not not implemented UpdateTitlesListener");
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The list is built in code and placed in the container that ToolbarFragment supplies,
        // filling it in both directions.
        mListView = new ListViewEmpty(getActivity());
        mListView.setLayoutParams(new FlowLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(mListView);
        // Restores multi-select after recreation by reopening the action mode and refreshing its
        // title; if the restored adapter has no selected rows, the refresh closes the mode again
        // at once.
        if (mIsMultiSelect) {
            onStartMultiSelect();
            onRefreshSelectMenuItemAndTitle();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results are ignored; on success the titles are refreshed and the adapter redraws
        // its rows.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshList();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_IS_ALL_EXPENDED, mIsAllExpended);
        // Saves whether an action mode is really open now, not the restored flag, so a mode closed
        // since restore is not reopened.
        outState.putBoolean(BUNDLE_IS_MULTI_SELECT, mActionMode != null);
        outState.putParcelable(BUNDLE_FILTER_STATE, mFilterState);
        // With no adapter yet, nothing is written and onCreate later reads a null adapter state.
        if (mAdapter != null) {
            outState.putBundle(BUNDLE_ADAPTER_STATE, mAdapter.getAdapterState());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // The expand-all item uses the request_repair_select_all_menu id; its icon and title come
        // from mIsAllExpended so a restored state shows correctly.
        mExpandAllMenuItem = menu.add(Menu.NONE, R.id.request_repair_select_all_menu, Menu.NONE,
                mIsAllExpended ? R.string.label_ol_limit_sb_hide_details : R.string.label_ol_limit_sb_show_details)
                .setIcon(mIsAllExpended ? R.drawable.ic_add_list : R.drawable.ic_add_full);
        MenuItemCompat.setShowAsAction(mExpandAllMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

        MenuItem done = menu.add(Menu.NONE, R.id.request_repair_done, Menu.NONE,
                R.string.label_ol_limit_sb_done).setIcon(R.drawable._ic_ab_done);
        // Done is always shown and is handled by the host activity through onMenuItemClick.
        MenuItemCompat.setShowAsAction(done, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.request_repair_done:
                mDoneClick.onDoneClick();
                return true;
            case R.id.request_repair_select_all_menu:
                // Flips the flag, updates this item's icon and title, then expands or collapses
                // every row in the adapter.
                mIsAllExpended = !mIsAllExpended;
                item.setIcon(mIsAllExpended ? R.drawable.ic_add_list : R.drawable.ic_add_full);
                item.setTitle(mIsAllExpended ? R.string.label_ol_limit_sb_hide_details : R.string.label_ol_limit_sb_show_details);
                mAdapter.setAllExpended(mIsAllExpended);
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onItemSelected() {
        // Called by the adapter after a selection change; deselecting the last row ends
        // multi-select, otherwise the count and select-all item are updated.
        if (mAdapter.getSelectedItemsCount() == 0)
            destroyActionMode();
        else
            onRefreshSelectMenuItemAndTitle();
    }

    @Override
    public void onSelectedItemDetailsChanged(Intent relocationDetailsIntent) {
        // Opened for result with REQUEST_CODE so that an OK return refreshes the list.
        startActivityForResult(relocationDetailsIntent, REQUEST_CODE);
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortModels = new ArrayList<>();
        // The third argument is an SQL ORDER BY fragment: SQLite julianday turns ExpectedDate into
        // a day number at local start of day, so requests on the same day sort as equal.
        // onSortChanged copies this string into the filter state.
        sortModels.add(new SortHelper.SortModel(SORT_DATE_ASC_ID,
                getString(R.string.label_request_to_repair_sort_date_asc),
                " julianday(ExpectedDate, 'localtime', 'start of day') ASC "));
        sortModels.add(new SortHelper.SortModel(SORT_DATE_DESC_ID,
                getString(R.string.label_request_to_repair_sort_date_desc),
                " julianday(ExpectedDate, 'localtime', 'start of day') DESC "));
        return sortModels;
    }

    @Override
    protected int getSelectedSortId() {
        // Always the ascending date sort, whatever was chosen before recreation.
        return SORT_DATE_ASC_ID;
    }

    @Override
    public void onSearchChanged(String searchStr) {
        super.onSearchChanged(searchStr);
        // The search text is kept in the filter state before the refresh, so later reloads see it.
        mFilterState.setSearchFilter(searchStr);
        refreshList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        super.onSortChanged(sort);
        mFilterState.setSortOrder(sort.mSortStr);
        refreshList();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // Filters are built only while the base class holds none, so they are not recreated on
        // later calls. The unconfirmed-only checkbox is added only when the status matrix lets the
        // user work with repairs requests.
        SparseArray<Filter> filters = super.getFiltersList();
        if (!hasFilters()) {
            if (RelocationStatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest())
                filters.put(FILTER_DEFAULT_ID, initDefaultFilter());
            filters.put(FILTER_STATUS_ID, initStatusFilter());
            filters.put(FILTER_DATE, initAcceptanceDateFilter());
            filters.put(FILTER_EXPECTED_DATE, initExpectedDateFilter());
            filters.put(FILTER_ORG_STRUCTURE_ID, initOrgStructureFilter());
            filters.put(FILTER_SYNC_POINT, initSyncPointFilter());
            filters.put(FILTER_POS_TYPE_ID, initPosTypeFilter());
            filters.put(FILTER_POS_BRAND, initPosBrandFilter());
        }
        return filters;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_STATUS_ID: {
                // A cleared filter has a null value and maps to a sentinel: Integer.MIN_VALUE for
                // int ids, null for org structure, Double.MIN_VALUE for dates and an empty string
                // for brand. Double.MIN_VALUE is the smallest positive double, not a negative one.
                mFilterState.setStatusId(filter.getFilterValue() == null ? Integer.MIN_VALUE : ((ListItemValueModel) filter.getFilterValue()).filterIntId);
                break;
            }
            case FILTER_DEFAULT_ID: {
                // The checkbox filter carries no value; its selected flag alone sets the
                // unconfirmed-only switch.
                mFilterState.setOnlyUnConfirmed(filter.isSelected());
                break;
            }
            case FILTER_ORG_STRUCTURE_ID: {
                mFilterState.setOrgStructureId(filter.getFilterValue() == null ? null : ((ListItemValueModel) filter.getFilterValue()).filterStringId);
                break;
            }
            case FILTER_POS_TYPE_ID: {
                mFilterState.setPosTypeId(filter.getFilterValue() == null ? Integer.MIN_VALUE : ((ListItemValueModel) filter.getFilterValue()).filterIntId);
                break;
            }
            case FILTER_DATE: {
                // Date values travel as text in filterStringId and are parsed here; a non-numeric
                // string throws NumberFormatException.
                mFilterState.setAcceptanceDate(filter.getFilterValue() == null ? Double.MIN_VALUE : Double.parseDouble(((ListItemValueModel) filter.getFilterValue()).filterStringId));
                break;
            }
            case FILTER_EXPECTED_DATE: {
                mFilterState.setExpectedDate(filter.getFilterValue() == null ? Double.MIN_VALUE : Double.parseDouble(((ListItemValueModel) filter.getFilterValue()).filterStringId));
                break;
            }
            case FILTER_POS_BRAND: {
                mFilterState.setPosBrand(filter.getFilterValue() == null ? "" : ((ListItemValueModel) filter.getFilterValue()).filterStringId);
                break;
            }
            case FILTER_SYNC_POINT: {
                mFilterState.setSyncPointId(filter.getFilterValue() == null ? Integer.MIN_VALUE : ((ListItemValueModel) filter.getFilterValue()).filterIntId);
                break;
            }
        }
        // Runs after every selection, including ids no case matches.
        refreshList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Clears the stored filter values as well as the toolbar filters, then refreshes.
        mFilterState.resetFilters();
        refreshList();
    }

    /**
     * @return checkbox item that shows only requests waiting for confirmation
     */
    private Filter initDefaultFilter() {
        Filter defaultFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_DEFAULT_ID, FILTER_TAG)
                .setFilterName(getString(R.string.label_request_for_relocation_confirmation_filter)).build();
        // The checkbox starts from the stored state, so a restored fragment shows the same
        // selection.
        defaultFilter.setSelected(mFilterState.isOnlyUnConfirmed());
        return defaultFilter;
    }

    /**
     * @return filter of status dialog
     */
    private Filter initStatusFilter() {
        // Items come from the overridable getter; the base version returns an empty list, so the
        // dialog is empty unless a subclass fills it.
        ListAdapter statusAdapter = new ListAdapter<>(getActivity(), getStatusFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_STATUS_ID, FILTER_TAG)
                .setFilterExtraData(statusAdapter)
                .setFilterName(getString(R.string.label_request_for_relocation_status_filter)).build();
    }

    /**
     * @return filter for organization structure dialog
     */
    private Filter initOrgStructureFilter() {
        ListAdapter orgStructureAdapter = new ListAdapter<>(getActivity(), getOrgstructureFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ORG_STRUCTURE_ID, FILTER_TAG)
                .setFilterExtraData(orgStructureAdapter)
                .setFilterName(getString(R.string.label_request_for_relocation_org_structure_filter)).build();

    }

    /**
     * @return filter for Pos type dialog
     */
    private Filter initPosTypeFilter() {
        ListAdapter posTypeAdapter = new ListAdapter<>(getActivity(), getPosTypeFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_POS_TYPE_ID, FILTER_TAG)
                .setFilterExtraData(posTypeAdapter)
                .setFilterName(getString(R.string.label_request_for_relocation_pos_type_filter)).build();
    }

    /**
     * @return filter that contains list of dates in which the request was accepted
     */
    private Filter initAcceptanceDateFilter() {
        ListAdapter dateFilterAdapter = new ListAdapter<>(getActivity(), getAcceptanceDateFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_DATE, FILTER_TAG)
                .setFilterExtraData(dateFilterAdapter)
                .setFilterName(getString(R.string.label_request_for_relocation_date_filter)).build();
    }

    /**
     * @return filter that contains list of dates in which the request was expected
     */
    private Filter initExpectedDateFilter() {
        ListAdapter expectedDateFilterAdapter = new ListAdapter<>(getActivity(), getExpectedDateFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_EXPECTED_DATE, FILTER_TAG)
                .setFilterExtraData(expectedDateFilterAdapter)
                .setFilterName(getString(R.string.label_request_for_relocation_expected_date_filter)).build();
    }

    /**
     * @return filter that contains list of pos brands
     */
    private Filter initPosBrandFilter() {
        ListAdapter posBrandAdapter = new ListAdapter<>(getActivity(), getPosBrandFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_POS_BRAND, FILTER_TAG)
                .setFilterExtraData(posBrandAdapter)
                .setFilterName(getString(R.string.label_request_for_relocation_pos_brand_filter)).build();
    }

    /**
     * @return filter that contains list synchronization points
     */
    private Filter initSyncPointFilter() {
        ListAdapter syncPointAdapter = new ListAdapter<>(getActivity(), getSyncPointFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SYNC_POINT, FILTER_TAG)
                .setFilterExtraData(syncPointAdapter)
                .setFilterName(getString(R.string.label_request_for_relocation_sync_point_filter)).build();
    }

    @Override
    public void onStartMultiSelect() {
        // Hides the toolbar and its group, switches the list to multiple choice and enables
        // adapter multi-select. startSupportActionMode calls onCreateActionMode, which creates
        // mMultiSelectMenuItem before any refresh uses it.
        mFragmentToolbar.setVisibility(View.INVISIBLE);
        mFragTollbarGroup.setVisibility(View.INVISIBLE);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter.setMultiSelectEnabled(true);
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
    }

    @Override
    public void onRefreshSelectMenuItemAndTitle() {
        int selectedCount = mAdapter.getSelectedItemsCount();
        // All rows count as selected when the counts match, e.g. 3 of 3 shows the unselect icon;
        // an empty adapter gives 0 == 0, but the zero check below then closes the mode.
        mSelectedAll = (selectedCount == mAdapter.getCount());
        if (mActionMode != null) {
            mMultiSelectMenuItem.setIcon(mSelectedAll
                    ? R.drawable._ic_ab_unselect
                    : R.drawable._ic_ab_select_all);
            mMultiSelectMenuItem.setTitle(mSelectedAll
                    ? R.string.ab_label_unselect_all
                    : R.string.ab_label_select_all);
            // The action mode title is just the selected count, e.g. "2".
            mActionMode.setTitle("" + selectedCount);
        }
        // Zero selected rows end multi-select, whether reached by deselecting or by unselect-all.
        if (selectedCount == 0)
            destroyActionMode();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Built from the current mSelectedAll so the first icon and title match the adapter state.
        mMultiSelectMenuItem = menu.add(Menu.NONE, R.id.ab_menu_multiselect, Menu.NONE,
                mSelectedAll
                        ? R.string.ab_label_unselect_all
                        : R.string.ab_label_select_all)
                .setIcon(mSelectedAll
                        ? R.drawable._ic_ab_unselect
                        : R.drawable._ic_ab_select_all);
        MenuItemCompat.setShowAsAction(mMultiSelectMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem status = menu.add(Menu.NONE, R.id.request_to_repair_menu_status, Menu.NONE,
                R.string.label_request_to_repair_status)
                .setIcon(R.drawable._ic_ab_status);
        MenuItemCompat.setShowAsAction(status, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing in the menu changes on prepare, so false tells the framework no update is
        // needed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_menu_multiselect:
                // Flips between selecting and clearing every row; clearing drops the count to
                // zero, and the refresh then ends the mode.
                mSelectedAll = !mSelectedAll;
                mAdapter.selectAll(mSelectedAll);
                onRefreshSelectMenuItemAndTitle();
                return true;
            case R.id.request_to_repair_menu_status:
                // The status dialog opens only when the selected rows have at least one status
                // key. It gets the selected statuses, adapter type, flag and document data read
                // from the database for those keys, and the selected count.
                Set<String> mapKeySet = mAdapter.getSelectedItemsStatusesKeys();
                if (mapKeySet.size() > 0) {
                    StatusDialog statusDialog = StatusDialog.newInstance(
                            mAdapter.mSelectedItemsStatuses,
                            mAdapter.getType(),
                            DbRequestRelocation.getFlagAndDocsData(mapKeySet.toArray(new String[mapKeySet.size()]), mAdapter.getType()),
                            mAdapter.getSelectedItemsCount());
                    statusDialog.show(getFragmentManager(), STATUS_DIALOG_TAG);
                }
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Also reached when the system closes the mode, such as by the back key, so the fragment's
        // own state is cleaned up either way.
        destroyActionMode();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page, such as by swiping to another tab, ends multi-select; the mode argument
        // is unused, so null is passed.
        if (!isVisibleToUser && mActionMode != null)
            onDestroyActionMode(null);
    }

    @Override
    public void onRefreshExpandAllMenuItem() {
        // Same counting rule as selection, e.g. 5 expanded of 5 shows hide details; the item is
        // null until the toolbar menu has been created.
        mIsAllExpended = (mAdapter.getExpandedItemsCound() == mAdapter.getCount());
        if (mExpandAllMenuItem != null) {
            mExpandAllMenuItem.setIcon(mIsAllExpended ? R.drawable.ic_add_list : R.drawable.ic_add_full);
            mExpandAllMenuItem.setTitle(mIsAllExpended ? R.string.label_ol_limit_sb_hide_details : R.string.label_ol_limit_sb_show_details);
        }
    }

    /**
     * Lets subclasses attach their adapter once the list view exists; calling it before
     * onCreateView hits a null list.
     */
    public void setBaseListView(android.widget.ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * Does nothing itself but ask the host activity to refresh tab titles; it is public and
     * overridable.
     */
    public void refreshList() {
        mUpdateTitles.refreshTabsTitle();
    }

    /**
     * @return list of items for status filter
     */
    protected List<ListItemValueModel> getStatusFilter() {
        // Base versions of the seven getters return new empty lists; subclasses override them to
        // fill the filter dialogs.
        return new ArrayList<>();
    }

    /**
     * @return list of items for organisation structure filter
     */
    protected List<ListItemValueModel> getOrgstructureFilter() {
        return new ArrayList<>();
    }

    /**
     * @return list of items for POS type filter
     */
    protected List<ListItemValueModel> getPosTypeFilter() {
        return new ArrayList<>();
    }

    /**
     * @return list of items(dates) for acceptance date filter
     */
    protected List<ListItemValueModel> getAcceptanceDateFilter() {
        return new ArrayList<>();
    }

    /**
     * @return list of items(dates) for expected date filter
     */
    protected List<ListItemValueModel> getExpectedDateFilter() {
        return new ArrayList<>();
    }

    /**
     * @return list of items(str) for pos brand filter
     */
    protected List<ListItemValueModel> getPosBrandFilter() {
        return new ArrayList<>();
    }

    /**
     * @return list of items(str) for sync point filter
     */
    protected List<ListItemValueModel> getSyncPointFilter() {
        return new ArrayList<>();
    }

    /**
     * Finishes action mode and leaves multi-select mode
     */
    private void destroyActionMode() {
        // Finishes the mode only if one is open, then clears the references, turns off adapter
        // multi-select and shows the toolbar again; the base class decides the toolbar group's
        // visibility. Resetting mSelectedAll makes the next action mode start with select-all.
        if (mActionMode != null)
            mActionMode.finish();
        mActionMode = null;
        mMultiSelectMenuItem = null;
        mAdapter.setMultiSelectEnabled(false);
        mFragmentToolbar.setVisibility(View.VISIBLE);
        updateInetToolbarFrGroupVisibility();
        mSelectedAll = false;
    }
}
