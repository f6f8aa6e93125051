/*
 * Shows an expandable list of tasks, grouped either by task or by outlet, with the grouping picked
 * from a spinner placed in the toolbar. Toolbar filters, search and sort are turned into a
 * TasksFilter, a search SQL string and a sort clause. update(...) hands these to
 * DbAllTasks.updateGroup on the current ListCmd, then requery() reloads the group items into the
 * adapter and re-expands the saved groups. Expanded group ids, the selected child and the list
 * mode are copied after each change into a retained fragment keyed by tasks type, while the filter
 * and search go into the saved instance bundle. Child selections go to the host activity through
 * OnTaskSelectionListener.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.builders.base.Utils;
import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryChildModel;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryGroupModel;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.GeographyFiltersMultiLevelAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.AllOutletsListAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.AllTaskListAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletAltClassificationGroupMultyLevel;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletGroupMultyLevelAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.UseCaseArrayAdapter;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksFilters;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbAllTasks;
import com.solroren.sw.general.outlets_task.tasks_list.model.UseCase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as its own listener for list clicks, group expand and collapse, and spinner selection, and
 * receives list reloads through ListUpdater and TaskDetailsChangedListener.
 */
public class AllTasksListFragment extends ToolbarFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener, ListUpdater, TaskDetailsFragment.TaskDetailsChangedListener, AdapterView.OnItemSelectedListener {

    public static final String BUNDLE_SEARCH = "AllTasksListFragment.BUNDLE_SEARCH";
    public static final String BUNDLE_FILTER = "AllTasksListFragment.BUNDLE_FILTER";
    /**
     * Read from the arguments in onCreate; a missing value reads as 0, which still yields a valid
     * retain tag.
     */
    public static final String BUNDLE_TASKS_TYPE = "AllTasksListFragment.BUNDLE_TASKS_TYPE";
    /**
     * Filled with the tasks type, so type 3 gives "AllTasksListFragment#Retain#3" and each tasks
     * type keeps its own retained state.
     */
    private static final String RETAIN_TAG = "AllTasksListFragment#Retain#%d";

    /**
     * These mode values are also the UseCase ids in the spinner and match the retained fragment's
     * default mode of 1.
     */
    private static final int GROUP_TASKS = 1;
    private static final int GROUP_OUTLETS = 2;
    /**
     * Its concrete class follows mListMode, and the casts in setSelectedPosition and
     * setSubGroupFilter depend on that match.
     */
    private BaseExpandableListAdapter mAdapter;
    private FloatingGroupExpandableListView mList;
    private AlertDialog mDialHasUnexecTasks;
    private TasksFilter mTasksFilter;
    private String mSearchFilter;
    /**
     * Holds group ids from getGroupId, not positions, so restoreListState can find the same groups
     * again after a requery or reorder.
     */
    private HashSet<Long> mExpandedGroup;
    /**
     * -1 means nothing has been selected; focusSingleView does nothing while the group position is
     * -1.
     */
    private int mGroupPosition, mChildPosition;
    private boolean mIsLandOnTablet;
    /**
     * Built by showList for the current mode and reused by update, requery and
     * getFilterSqlExpression, so showList must run before any of them.
     */
    private DbAllTasks.ListCmd mCursorOrder;
    private static final String FORM_UUID = "{B9E8C549-C151-4582-9E2B-2B496FE0066C}";
    private String mTag;
    private int mListMode;
    private Spinner mUseCaseSpinner;
    private static final String FILTER_TAG = "tasks_all_filter_tag";
    private static final String BUNDLE_SELECTED_ITEM = "AllTasksListFragment.BUNDLE_SELECTED_ITEM";
    private TextView mUseCaseLable;
    /**
     * These ids are the keys in the filters SparseArray and the cases in onFilterSelected, so each
     * must stay distinct.
     */
    private final int FILTER_TASK_TYPE_ID = 0;
    private final int FILTER_TASK_STATUS_ID = 1;
    private final int FILTER_ALT_CLASS_ID = 2;
    private final int FILTER_OUTLET_CLASS_ID = 3;
    private final int FILTER_GEOGRAPHY_ID = 4;
    private final int FILTER_SEGMENT_ID = 5;
    private final int FILTER_NETWORKS_ID = 7;
    private final int FILTER_FORMATS_ID = 8;
    private final int FILTER_EXTERNAL_FROMAT_ID = 9;
    private final int FILTER_NETWORK_TIERE_ID = 10;
    private final int FILTER_PROXIMITY_FACTORS_ID = 11;
    private final int FILTER_CUSTOM_ID = 12;

    // region initialization
    public static AllTasksListFragment getInstance(Bundle state) {
        AllTasksListFragment fm = new AllTasksListFragment();
        // An empty Bundle is put in place of null so that getArguments() in onCreate always has a
        // bundle to read.
        fm.setArguments(state != null ? state : new Bundle());
        return fm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start both stay null; the filter is replaced below and the search stays null
        // until the user types.
        if (savedInstanceState != null) {
            mTasksFilter = (TasksFilter) savedInstanceState.getParcelable(BUNDLE_FILTER);
            mSearchFilter = savedInstanceState.getString(BUNDLE_SEARCH);
        }
        int tasksType = getArguments().getInt(BUNDLE_TASKS_TYPE);
        mShowNavigationBack = true;
        mTag = String.format(RETAIN_TAG, tasksType);
        // A newly created retained fragment supplies position (-1, -1), an empty expanded set and
        // mode 1.
        RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), mTag);
        int[] position = retainFragment.getPosition();
        mGroupPosition = position[0];
        mChildPosition = position[1];
        // The retained fragment hands back a clone, so this set is edited freely and copied back
        // only by store().
        mExpandedGroup = retainFragment.getExpandedGroup();
        mListMode = retainFragment.getListMode();
        mTasksFilter = mTasksFilter == null ? new TasksFilter() : mTasksFilter;
        Configuration conf = getResources().getConfiguration();
        // True only when the device is in landscape and the masked screen size is LARGE or bigger;
        // in that case focusSingleView also pushes the first child to the activity.
        mIsLandOnTablet = (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) && ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return super.onMenuItemClick(item);
    }

    /**
     * Highlights a row in the adapter of the active mode; any other mode value leaves the adapter
     * untouched.
     */
    private void setSelectedPosition(int parrent, int child) {
        switch (mListMode) {
            case GROUP_TASKS:
                ((AllTaskListAdapter) mAdapter).setSelectedPosition(parrent, child);
                break;
            case GROUP_OUTLETS:
                ((AllOutletsListAdapter) mAdapter).setSelectedPosition(parrent, child);
                break;
        }

    }

    /**
     * Builds a new query command and adapter for the current mode from the current filter and
     * search. It wraps the adapter in WrapperExpandableListAdapter for the floating-group list
     * view and ends with store() so the mode is kept.
     */
    private void showList() {
        switch (mListMode) {
            case GROUP_TASKS:
                mCursorOrder = DbAllTasks.createGroupTask(mTasksFilter, mSearchFilter);
                mAdapter = new AllTaskListAdapter(getActivity(), mCursorOrder.getGroupItems());

                // The saved highlight is reapplied only when both the group and child indices are
                // set.
                if (mGroupPosition != -1 && mChildPosition != -1) {
                    setSelectedPosition(mGroupPosition, mChildPosition);
                }
                mList.setAdapter(new WrapperExpandableListAdapter(mAdapter));
                break;
            case GROUP_OUTLETS:
                mCursorOrder = DbAllTasks.createGroupOutlets(mTasksFilter, mSearchFilter);
                mAdapter = new AllOutletsListAdapter(getActivity(), mCursorOrder.getGroupItems());
                mList.setAdapter(new WrapperExpandableListAdapter(mAdapter));
                if (mGroupPosition != -1 && mChildPosition != -1) {
                    setSelectedPosition(mGroupPosition, mChildPosition);
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        mAdapter.notifyDataSetChanged();
        store();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View useCase = LayoutInflater.from(getActivity()).inflate(R.layout.frg_all_tasks_list_actionbar_usecase, null);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.frg_all_tasks_list, null);

        mUseCaseSpinner = (Spinner) useCase.findViewById(R.id.useCase);
        mUseCaseLable = (TextView) useCase.findViewById(R.id.frg_all_tasks_list_actionbar_usecase_label);
        // The label opens the spinner's dropdown, so tapping the text acts like tapping the
        // spinner.
        mUseCaseLable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUseCaseSpinner.performClick();
            }
        });
        UseCaseArrayAdapter arrayAdapter = new UseCaseArrayAdapter(getActivity());
        // The spinner order is tasks at position 0 and outlets at position 1.
        arrayAdapter.add(new UseCase(GROUP_TASKS, R.string.label_usecase_tasks));
        arrayAdapter.add(new UseCase(GROUP_OUTLETS, R.string.label_usecase_outlets));
        mUseCaseSpinner.setAdapter(arrayAdapter);

        mFragmentToolbar.addView(useCase);

        mList = (FloatingGroupExpandableListView) root.findViewById(R.id.list);
        mScrollContainer.addView(root);

        // showList must come first because refresh and update use the adapter and mCursorOrder it
        // creates.
        showList();
        refresh();

        // The listeners are attached after the first load, so the expandGroup calls made during
        // that load run before the fragment listens.
        mList.setOnGroupCollapseListener(this);
        mList.setOnGroupExpandListener(this);
        mList.setOnChildClickListener(this);
        mUseCaseSpinner.setOnItemSelectedListener(this);

        // This selection fires onItemSelected, which returns at once when the item's id equals the
        // current mode.
        mUseCaseSpinner.setSelection(0);
        mUseCaseLable.setText(arrayAdapter.getItem(0).value);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The filter goes in as a Parcelable, so TasksFilter must stay Parcelable for this restore
        // to work.
        outState.putParcelable(BUNDLE_FILTER, mTasksFilter);
        outState.putString(BUNDLE_SEARCH, mSearchFilter);
    }

    @Override
    public void onSearchChanged(String searchQuery) {
        // The query is turned into an SQL condition on the column tt.Name, and that string is used
        // in both modes.
        mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name"}, searchQuery);
        setSubGroupFilter(mSearchFilter);
        update(mSearchFilter, mTasksFilter);
    }

    /**
     * Pushes the search string and the filter into the active adapter; the parameter has the same
     * name as the field and hides it inside this method.
     */
    private void setSubGroupFilter(String mSearchFilter) {
        switch (mListMode) {
            case GROUP_TASKS:
                ((AllTaskListAdapter) mAdapter).setFilter(mSearchFilter);
                ((AllTaskListAdapter) mAdapter).setFilter(mTasksFilter);
                break;
            case GROUP_OUTLETS:
                ((AllOutletsListAdapter) mAdapter).setSearch(mSearchFilter);
                ((AllOutletsListAdapter) mAdapter).setFilter(mTasksFilter);
                break;
        }
        // Redraws the list so the new sub-filter shows at once.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        // 1000 1001 1002 are local id for inside sort
        sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        // [SORT_FIELD] is replaced in update(...) by tt.Name in tasks mode or by an outlet name
        // column in outlets mode; the default entry has no clause, so a null sort order is passed.
        sortList.add(new SortHelper.SortModel(1001, R.string.svm_sort_asc, " [SORT_FIELD] COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(1002, R.string.svm_sort_desc, " [SORT_FIELD] COLLATE LOCALIZED DESC "));
        return sortList;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        super.onSortChanged(sort);
        update(mSearchFilter, mTasksFilter);
    }

    /**
     * Store current fragment state in a retain fragment
     */
    public void store() {
        // Runs after every change to expansion, selection or mode, so the retained copy always
        // matches the live fields.
        RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), mTag);
        retainFragment.setExpandedGroup(mExpandedGroup);
        retainFragment.setPosition(mGroupPosition, mChildPosition);
        retainFragment.setListMode(mListMode);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();

        // The filters are built only when the toolbar has none yet, so later calls return the
        // existing list unchanged.
        if (!hasFilters()) {
            ListAdapter<ListItemValueModel> adapter = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterTaskTypes());
            filtersList.put(FILTER_TASK_TYPE_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TASK_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_tasks_filter_types))
                    .build());

            ListAdapter<ListItemValueModel> adapterTaskStatus = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterExecutionStatus(false));
            filtersList.put(FILTER_TASK_STATUS_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TASK_STATUS_ID, FILTER_TAG)
                    .setFilterExtraData(adapterTaskStatus)
                    .setFilterName(getString(R.string.label_tasks_filter_status))
                    .build());

            OutletAltClassificationGroupMultyLevel altClassificationGroupMultyLevel = new OutletAltClassificationGroupMultyLevel(getActivity());
            filtersList.put(FILTER_ALT_CLASS_ID, new Filter.FilterBuilder((Filter.Type.MULTILEVEL), FILTER_ALT_CLASS_ID, FILTER_TAG)
                    .setFilterExtraData(altClassificationGroupMultyLevel)
                    .setFilterName(getString(R.string.label_tasks_filter_altclassification))
                    .setIsStartOfNewGroup(true)
                    .build());

            OutletGroupMultyLevelAdapter outletGroupMultyLevelAdapter = new OutletGroupMultyLevelAdapter(getActivity());
            filtersList.put(FILTER_OUTLET_CLASS_ID, new Filter.FilterBuilder((Filter.Type.MULTILEVEL), FILTER_OUTLET_CLASS_ID, FILTER_TAG)
                    .setFilterExtraData(outletGroupMultyLevelAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_oltypes))
                    .build());

            // The networks offered are limited to the outlets in the groups the adapter holds at
            // this moment; see getOutletsScope.
            ListAdapter<ListItemValueModel> adapterNetworks = new ListAdapter<>(getActivity(), DbAllTasks.getNetworksFilter(getOutletsScope()));
            filtersList.put(FILTER_NETWORKS_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_NETWORKS_ID, FILTER_TAG)
                    .setFilterExtraData(adapterNetworks)
                    .setFilterName(getString(R.string.label_tasks_filter_netwrks))
                    .build());

            // The segment filter, like the network tier filter below, is added only when
            // isMarsMode() returns true.
            if (isMarsMode()) {
                ListAdapter<ListItemValueModel> adapterSegments = new ListAdapter<>(getActivity(), DbAllTasks.getOutletSegments());
                filtersList.put(FILTER_SEGMENT_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SEGMENT_ID, FILTER_TAG)
                        .setFilterExtraData(adapterSegments)
                        .setFilterName(getString(R.string.label_tasks_filter_proximity_outlet_seqments))
                        .build());
            }
            ListAdapter<ListItemValueModel> adapterFormats = new ListAdapter<>(getActivity(), DbAllTasks.getFormats());
            filtersList.put(FILTER_FORMATS_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_FORMATS_ID, FILTER_TAG)
                    .setFilterExtraData(adapterFormats)
                    .setFilterName(getString(R.string.label_tasks_filter_formats))
                    .build());

            ListAdapter<ListItemValueModel> adapterProximityFactors = new ListAdapter<>(getActivity(), DbAllTasks.getProximityFactors());
            filtersList.put(FILTER_PROXIMITY_FACTORS_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_PROXIMITY_FACTORS_ID, FILTER_TAG)
                    .setFilterExtraData(adapterProximityFactors)
                    .setFilterName(getString(R.string.label_tasks_filter_proximity_factors))
                    .build());

            ListAdapter<ListItemValueModel> adapterExternalFormats = new ListAdapter<>(getActivity(), DbAllTasks.getExternalFormats());
            filtersList.put(FILTER_EXTERNAL_FROMAT_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_EXTERNAL_FROMAT_ID, FILTER_TAG)
                    .setFilterExtraData(adapterExternalFormats)
                    .setFilterName(getString(R.string.label_tasks_filter_network_external_formats))
                    .build());
            if (isMarsMode()) {
                ListAdapter<ListItemValueModel> adapterNetworkTiers = new ListAdapter<>(getActivity(), DbAllTasks.getNetworkTiers());
                filtersList.put(FILTER_NETWORK_TIERE_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_NETWORK_TIERE_ID, FILTER_TAG)
                        .setFilterExtraData(adapterNetworkTiers)
                        .setFilterName(getString(R.string.label_tasks_filter_network_tiers))
                        .build());
            }
            GeographyFiltersMultiLevelAdapter adapterGeo = new GeographyFiltersMultiLevelAdapter(getActivity(), false);

            Filter filter = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_GEOGRAPHY_ID, FILTER_TAG)
                    .setFilterExtraData(adapterGeo)
                    .setFilterName(getString(R.string.label_outlet_routes_geography))
                    .setFilterDefaultLabel(adapterGeo.getZeroNode().getName())
                    .build();

            filtersList.put(FILTER_GEOGRAPHY_ID, filter);

            // Adds a custom filter view only when custom filters exist under the key
            // "outletTasksAll".
            if (DbCustomFilters.haveCustomFilters("outletTasksAll")) {
                filtersList.put(FILTER_CUSTOM_ID, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("outletTasksAll"))
                        .build());
            }
        }

        return filtersList;
    }

    private boolean isMarsMode() {
        return Preferences.getObj().B_MARS_MODE.get();
    }

    @Override
    public void onFilterSelected(Filter selectedFilter) {
        super.onFilterSelected(selectedFilter);
        int defaultValue = Integer.MIN_VALUE;
        switch (selectedFilter.getFilterId()) {
            case CustomFilter.FILTER_FAVORITE_ID:
                mTasksFilter.setFavoritesFilter(((CustomFilter) selectedFilter).getPreparedSql());
                break;
            case FILTER_TASK_TYPE_ID:
                mTasksFilter.setTaskType(selectedFilter.isSelected() && selectedFilter.getFilterValue() != null ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : defaultValue
                );
                break;
            case FILTER_TASK_STATUS_ID:
                mTasksFilter.setTaskStatus(selectedFilter.isSelected() && selectedFilter.getFilterValue() != null ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : defaultValue);
                break;
            case FILTER_ALT_CLASS_ID:
                mTasksFilter.setAltClassFilter((OutletAltClassificationGroupMultyLevel.OutletGroupValueModel) selectedFilter.getFilterValue());
                break;
            case FILTER_OUTLET_CLASS_ID:
                mTasksFilter.setGroupFilter((OutletGroupMultyLevelAdapter.OutletGroupValueModel) selectedFilter.getFilterValue(), isMarsMode());
                break;
            case FILTER_GEOGRAPHY_ID:
                // Geography is cleared with null, not with MIN_VALUE.
                mTasksFilter.setGeography(selectedFilter.isSelected() ? ((GeographyFiltersMultiLevelAdapter.GeographyValueModel) selectedFilter.getFilterValue()).getId() : null);
                break;
            case FILTER_SEGMENT_ID:
                mTasksFilter.setOutletSegment(selectedFilter.isSelected() && selectedFilter.getFilterValue() != null ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : defaultValue);
                break;
            case FILTER_CUSTOM_ID:
                mTasksFilter.setCustomFilter(((CustomFilter) selectedFilter).getPreparedSql());
                break;
            case FILTER_NETWORKS_ID:
                mTasksFilter.setNetworks(selectedFilter.isSelected() && selectedFilter.getFilterValue() != null ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : defaultValue
                );
                break;
            case FILTER_FORMATS_ID:
                mTasksFilter.setFormat(selectedFilter.isSelected() && selectedFilter.getFilterValue() != null ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : defaultValue
                );
                break;
            case FILTER_EXTERNAL_FROMAT_ID:
                mTasksFilter.setExternalFormat(selectedFilter.isSelected() && selectedFilter.getFilterValue() != null ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : defaultValue
                );
                break;
            case FILTER_NETWORK_TIERE_ID:
                mTasksFilter.setNetworkTier(selectedFilter.isSelected() && selectedFilter.getFilterValue() != null ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : defaultValue
                );
                break;
            case FILTER_PROXIMITY_FACTORS_ID:
                mTasksFilter.setProximity(selectedFilter.isSelected() && selectedFilter.getFilterValue() != null ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : defaultValue
                );
                break;
        }
        // Only the adapter highlight moves here; mGroupPosition and mChildPosition keep their
        // values.
        setSelectedPosition(0, 0);
        update(mSearchFilter, mTasksFilter);
        focusSingleView();
    }

    @Override
    public boolean filterValidate(String sqlExpression) {
        boolean isOk = true;
        String savedFilter = mTasksFilter.getCustomFilter();

        if (sqlExpression != null && TextUtils.equals(sqlExpression, savedFilter) == false) {
            mTasksFilter.setCustomFilter(sqlExpression);
            if (mListMode == GROUP_TASKS) {
                isOk = DbAllTasks.validateGroupTaskQuery(mTasksFilter);
            } else {
                isOk = DbAllTasks.validateGroupOutletsQuery(mTasksFilter);
            }

            // Putting the old value back means a rejected condition never stays in mTasksFilter.
            mTasksFilter.setCustomFilter(savedFilter);
        }

        return isOk;
    }

    @Override
    public String getFilterSqlExpression() {
        // Returns the SQL filter of the current query command, so it reflects the last showList or
        // update.
        return FilterSqlCommand.getSqlFilterSafe(mCursorOrder).toString();
    }

    @Override
    protected String getFormUIID() {
        // Returns the constant form id that the toolbar base class asks for.
        return FORM_UUID;
    }

    /**
     * Expands group 0, scrolls to the top and, in landscape on a tablet, sends the first child of
     * group 0 to the activity. This runs only after a child has been selected, because
     * mGroupPosition starts at -1.
     */
    private void focusSingleView() {
        if (mGroupPosition == -1) return;
        // nothing to focus when the list has no groups
        if (mAdapter.getGroupCount() == 0) return;

        String taskTemplateId = null;
        long outlet = 0;
        mList.expandGroup(0);
        // The children in both modes are TasksDictionaryChildModel, so both cases share one
        // branch.
        switch (mListMode) {
            case GROUP_TASKS:
            case GROUP_OUTLETS:
                taskTemplateId = ((TasksDictionaryChildModel) mAdapter.getChild(0, 0)).mTaskTemplateId;
                outlet = ((TasksDictionaryChildModel) mAdapter.getChild(0, 0)).mOlId;
                break;
        }
        mList.smoothScrollToPosition(0);
        if (mIsLandOnTablet) {
            ((AllTasksListFragment.OnTaskSelectionListener) getActivity()).onTaskSelection(taskTemplateId, outlet);
        }
    }

    @Override
    public void onFiltersReset() {
        // Clears every filter value, moves the highlight to (0,0), reloads and refocuses the list,
        // in the same order as onFilterSelected.
        super.onFiltersReset();
        mTasksFilter.resetFilters();
        setSelectedPosition(0, 0);
        update(mSearchFilter, mTasksFilter);
        focusSingleView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-expands the groups saved before the pause.
        restoreListState();
    }

    public void refresh() {
        update(mSearchFilter, mTasksFilter);
    }

    @Override
    public void update(String selection, TasksFilter filter) {
        String sortOrder = null;
        switch (mListMode) {
            case GROUP_TASKS:
                DbAllTasks.updateGroup(mCursorOrder, filter, selection, getSort().mSortStr != null ? getSort().mSortStr.replace("[SORT_FIELD]", "tt.Name") : null);
                break;
            case GROUP_OUTLETS:
                // With the preference off, o.OLName is used; otherwise o.OLTradingName.
                final String sortField = Preferences.getObj().B_OUTLET_NAME_SHOW.get() == false ? "o.OLName" : "o.OLTradingName";
                DbAllTasks.updateGroup(mCursorOrder, filter, selection, getSort().mSortStr != null ? getSort().mSortStr.replace("[SORT_FIELD]", sortField) : sortOrder);
                break;
            default:
                break;
        }
        update();
    }

    @Override
    public void update() {
        setSubGroupFilter(mSearchFilter);
        requery();
        mAdapter.notifyDataSetChanged();
        restoreListState();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Object item = mAdapter.getChild(groupPosition, childPosition);
        performSelection(item);
        setSelectedPosition(groupPosition, childPosition);
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
        store();
        return true;
    }


    private void performSelection(Object item) {
        // Does nothing unless the host activity implements OnTaskSelectionListener.
        if (getActivity() instanceof OnTaskSelectionListener) {
            switch (mListMode) {
                case GROUP_TASKS:
                case GROUP_OUTLETS:
                    ((OnTaskSelectionListener) getActivity()).onTaskSelection(((TasksDictionaryChildModel) item).mTaskTemplateId, ((TasksDictionaryChildModel) item).mOlId);
                    break;
            }
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Works by group id, so collapsing removes the id and store() keeps the retained copy in
        // step.
        mExpandedGroup.remove(mAdapter.getGroupId(groupPosition));
        store();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        mExpandedGroup.add(mAdapter.getGroupId(groupPosition));
        store();
    }

    /**
     * expand previous expanded group
     */
    private void restoreListState() {
        if (mExpandedGroup == null || mExpandedGroup.size() == 0)
            return;

        final int count = mAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            final long id = mAdapter.getGroupId(i);
            if (mExpandedGroup.contains(id)) {
                mList.expandGroup(i);
            }
        }
    }
    //endregion

    @Override
    public void onDetailsChanged(boolean isNeedToUpdateDetailPane) {
        // This reloads the groups in place; the adapter, filters and expansion are kept.
        requery();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the adapter by its class, not by mListMode, so any adapter that is not
     * AllTaskListAdapter is treated as the outlets adapter.
     */
    private void requery() {
        List<TasksDictionaryGroupModel> items = mCursorOrder.getGroupItems();
        if (mAdapter instanceof AllTaskListAdapter) ((AllTaskListAdapter) mAdapter).setItems(items);
        else ((AllOutletsListAdapter) mAdapter).setItems(items);
    }

    /**
     * Comma-joined outlet ids of the groups now listed; the networks filter offers only their
     * networks.
     */
    private String getOutletsScope() {
        // For example, groups with outlet ids 12 and 40 give "12,40".
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < mAdapter.getGroupCount(); i++)
            ids.add(String.valueOf(((TasksDictionaryGroupModel) mAdapter.getGroup(i)).mOlId));
        return TextUtils.join(",", ids);
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // if selected group is already active, do nothing
        if (mListMode == ((UseCase) parent.getAdapter().getItem(position)).id) return;

        UseCase item = (UseCase) parent.getAdapter().getItem(position);
        mExpandedGroup.clear();
        mListMode = item.id;
        mUseCaseLable.setText(item.value);
        showList();
        setSelectedPosition(0, 0);
        refresh();
        ((OnTaskSelectionListener) getActivity()).onTaskSelection(null, 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Receives the task template id and outlet id of the chosen child; (null, 0) means no task is
     * selected.
     */
    public interface OnTaskSelectionListener {
        void onTaskSelection(String taskId, long outletId);
    }

    /**
     * Maintain an internal state of the fragment (expanded group, selected child position)
     */
    public static class RetainFragment extends Fragment {

        private HashSet<Long> mExpandedGroup = new HashSet<>();
        private int mGroupPosition = -1, mChildPosition = -1;
        private int mListMode = 1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retain this fragment across configuration changes.
            setRetainInstance(true);
        }

        public void setExpandedGroup(HashSet<Long> expandedGroup) {
            // Copies the caller's ids in, so later changes to the caller's set do not affect the
            // retained one.
            mExpandedGroup.clear();
            mExpandedGroup.addAll(expandedGroup);
        }

        public HashSet<Long> getExpandedGroup() {
            // Returns a shallow copy, so callers cannot change the retained set directly.
            return (HashSet<Long>) mExpandedGroup.clone();
        }

        public void setPosition(int groupPosition, int childPosition) {
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
        }

        public void setListMode(int mode) {
            mListMode = mode;
        }

        public int getListMode() {
            return mListMode;
        }

        public int[] getPosition() {
            // Builds a new array each time, holding {group, child}.
            return new int[]{mGroupPosition, mChildPosition};
        }
    }

    /**
     * Serializable holder of a selected group and item, both -1 by default.
     */
    private static class Item implements Serializable {
        private int mSelectedGroup = -1;
        private int mSelectedItem = -1;
    }

    private static long[] toLongArray(List<Long> list) {
        long[] ret = new long[list.size()];
        int i = 0;
        // Each Long is unboxed on assignment, so a null element throws NullPointerException.
        for (Long e : list) ret[i++] = e;
        return ret;
    }

    /**
     * Find the retain model or create a new one.
     *
     * @return retain fragment
     */
    private static RetainFragment findOrCreateRetainFragment(FragmentManager fm, String tag) {
        // Looks the fragment up by tag and adds a new one only if none is found.
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        RetainFragment retainFragment = (RetainFragment) fm.findFragmentByTag(tag);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fm.beginTransaction().add(retainFragment, tag).commitAllowingStateLoss();
        }
        return retainFragment;
    }
}
