/*
 * Shows the outlet tasks of the current visit, or of an outlet and route passed to the host
 * activity in read-only mode, as a list that can be sorted, searched and filtered, and opens the
 * chosen task's details. onCreate restores the saved TasksFilter and search clause, and
 * onActivityCreated resolves the outlet and route ids and builds the list command and adapter.
 * refresh() re-runs that command with the current sort, search clause and mTasksFilter and hands
 * the rows to the adapter, so it depends on both being set in onActivityCreated. Toolbar sort,
 * search and filter callbacks update this shared state and then call refresh(). The selected row
 * and the list scroll state are written into the fragment arguments so that a re-created fragment
 * restores them.
 */
package com.solroren.sw.SWE.visit.navigation.task;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTasksListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.journal.TasksFilter;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksFilters;
import com.solroren.sw.general.outlets_task.tasks_list.OutletTaskDetailsActivity;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletsTasksListAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportEnvironmentCallback;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class TaskFragment extends BizFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TaskDetailsFragment.TaskDetailsChangedListener {


    /**
     * Request code for the add-task screen; onActivityResult accepts OK results only for this code
     * and VIEW_TASK_ACTIVITY_CODE.
     */
    private static final int ADD_TASK_ACTIVITY_CODE = 100;
    /**
     * Key for the SQL search clause kept in the saved instance state.
     */
    public static final String EXTRAS_SEARCH_FILTER_KEY = "TaskFragment.EXTRAS_SEARCH_FILTER_KEY";
    /**
     * Key for the parcelled TasksFilter kept in the saved instance state.
     */
    public static final String EXTRAS_TASK_FILTER_KEY = "TaskFragment.EXTRAS_TASK_FILTER_KEY";
    /**
     * Key for the selected row, used both in the fragment arguments and in the saved state; an
     * argument value of -1 means select the first row if there is one.
     */
    public static final String EXTRAS_SELECTED_POS = "TaskFragment.EXTRAS_SELECTED_POS";
    /**
     * The read-only keys here and below are read from the host activity's intent extras, not from
     * the fragment arguments.
     */
    public static final String EXTRAS_ONLY_READ_MODE_KEY = "TaskFragment.EXTRAS_ONLY_READ_MODE_KEY";
    public static final String EXTRAS_OL_ID_FOR_READ_MODE_KEY = "TaskFragment.EXTRAS_OL_ID_FOR_READ_MODE_KEY";
    public static final String EXTRAS_ROUTE_ID_FOR_READ_MODE_KEY = "TaskFragment.EXTRAS_ROUTE_ID_FOR_READ_MODE_KEY";
    /**
     * Read from the fragment arguments in initValues; when true, the fragment shows back
     * navigation and no drawer toggle.
     */
    public static final String EXTRAS_IS_STARTED_FROM_CONTEXT_MENU = "isStartedFromContextMenu";

    /**
     * Tag given to every filter built in getFiltersList.
     */
    private static final String FILTER_TAG = "TaskFragment.FILTER_TAG";
    /**
     * Filter ids are the keys both of the filters SparseArray and of the last filtering state, and
     * onFilterSelected switches on them.
     */
    private static final int FILTER_ID_STATUS = 0;
    private static final int FILTER_ID_TYPES = 1;
    private static final int FILTER_ID_CUSTOM_FILTER = 2;
    private static final int FILTER_RULES_ID = 3;


    /**
     * Key for the list view's saved scroll state, stored in the fragment arguments.
     */
    private static final String EXTRAS_LIST_POSITION = "EXTRAS_LIST_POSITION";
    private static final String FORM_UUID = "{3A7A3166-5293-426A-AEB3-0809D69B37E4}";
    private static final int VIEW_TASK_ACTIVITY_CODE = 200;
    /**
     * Sort ids returned by getSortList; the default entry has a null sort string, so the query
     * gets no explicit ordering from it.
     */
    private static final int SORT_NAME_DEF = 1;
    private static final int SORT_ID_END_DATE = 1005;
    private static final int SORT_NAME_ASC = 2;
    private static final int SORT_NAME_DESC = 3;

    /**
     * Outlet and route ids come from the visit, or from the intent extras in read-only mode; both
     * are set in onActivityCreated.
     */
    private long mOutletId;
    private long mRouteId;
    /**
     * WHERE fragment built by Utils.genSearchStr over tt.Name and tt.Description; passed to the
     * list command on every refresh.
     */
    private String mSearchFilter;
    /**
     * Holds the status, type, custom, favourites and rules criteria; filter callbacks change it,
     * and it is saved in the instance state.
     */
    private TasksFilter mTasksFilter;
    private ActionBarDrawerToggle mDrawerToggle;

    private ListViewEmpty mListView;
    private OutletsTasksListAdapter mAdapter;
    /**
     * Created once in onActivityCreated and updated in place by refresh, so the adapter always
     * reads its rows from this one command.
     */
    private DbOutletTasks.DbOutletTasksListCmd mTasksListCmd;
    private boolean mShowAllTasksForOutlet;
    /**
     * True only when the host intent carries the read-only flag; it hides the add button and is
     * passed to the adapter and to the details screens.
     */
    private boolean mIsOnlyReadMode;
    private boolean mIsStartedFromContextMenu;
    private View mFABView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter and search clause are restored before the flags are read, so a recreated
        // fragment keeps the user's criteria.
        if (savedInstanceState != null) {
            mTasksFilter = savedInstanceState.getParcelable(EXTRAS_TASK_FILTER_KEY);
            mSearchFilter = savedInstanceState.getString(EXTRAS_SEARCH_FILTER_KEY);
        }
        initValues();
        mToolbarUseMode = 1;
        // A launch from a context menu gets back navigation and no navigation drawer.
        if (mIsStartedFromContextMenu) {
            mShowNavigationBack = true;
            mUseNavigationDrawer = false;
        }
        mShowAllTasksForOutlet = Preferences.getObj().B_SHOW_ALL_TASKS_FOR_OUTLET.get();
        // Guarantees a non-null filter, because the filter callbacks and refresh use mTasksFilter
        // without null checks.
        mTasksFilter = mTasksFilter == null ? new TasksFilter() : mTasksFilter;
        Logger.log(Event.TasksForOutlet, Activity.Create);
    }

    private void initValues() {
        // With no arguments the flag stays false.
        if (getArguments() != null)
            mIsStartedFromContextMenu = getArguments().getBoolean(EXTRAS_IS_STARTED_FROM_CONTEXT_MENU, false);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the parent, and the lookups below find the views
        // inside the newly attached layout.
        View root = inflater.inflate(R.layout.frg_tasks, parent, true);
        mListView = (ListViewEmpty) root.findViewById(R.id.frg_task_list_list);
        mFABView = root.findViewById(R.id.frg_task_list_add);
        mFABView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer toggle is set up only inside a BizActivity that was not opened from a context
        // menu; setDrawerToggle casts the parent fragment to TaskSingleView.
        if (getActivity() instanceof BizActivity) {
            if (!mIsStartedFromContextMenu) {
                setDrawerToggle();
            }
        }
        Bundle extras = getActivity().getIntent().getExtras();
        mIsOnlyReadMode = extras != null && extras.getBoolean(EXTRAS_ONLY_READ_MODE_KEY);
        // In read-only mode both ids come from the extras; otherwise they come from the current
        // visit of the biz model.
        mOutletId = mIsOnlyReadMode ? extras.getLong(EXTRAS_OL_ID_FOR_READ_MODE_KEY) : getBizModel().getVisit().getOutletId();
        mRouteId = mIsOnlyReadMode ? extras.getLong(EXTRAS_ROUTE_ID_FOR_READ_MODE_KEY) : getBizModel().getVisit().getRouteId();
        mFABView.setVisibility(mIsOnlyReadMode ? View.GONE : View.VISIBLE);

        // A null sort string is passed when no sort is selected.
        mTasksListCmd = DbOutletTasks.getOutletTasksList(mOutletId, mShowAllTasksForOutlet, getSort() != null ? getSort().mSortStr : null, mSearchFilter, mTasksFilter);

        mAdapter = new OutletsTasksListAdapter(getActivity(), mTasksListCmd.getItems(), mIsOnlyReadMode);
        // getInt returns 0 when the key is absent. Example: an argument of -1 with five rows
        // becomes 0, and with no rows it stays -1.
        int pos = getArguments().getInt(EXTRAS_SELECTED_POS);
        pos = pos == -1 ? mAdapter.getCount() > 0 ? 0 : -1 : pos;
        // A saved state replaces the argument position; the scroll state is restored from the
        // arguments in both branches.
        if (savedInstanceState != null) {
            pos = savedInstanceState.getInt(EXTRAS_SELECTED_POS);
            Parcelable state = getArguments().getParcelable(EXTRAS_LIST_POSITION);
            if (state != null) {
                mListView.getListView().onRestoreInstanceState(state);
            }
        } else {
            Parcelable state = getArguments().getParcelable(EXTRAS_LIST_POSITION);
            if (state != null) {
                mListView.getListView().onRestoreInstanceState(state);
            }
        }
        // Clamps the position to the last row. Example: position 7 with five rows becomes 4, and
        // an empty list always gives -1.
        if (mAdapter.getCount() > 0) {
            pos = pos > mAdapter.getCount() - 1 ? mAdapter.getCount() - 1 : pos;
        } else {
            pos = -1;
        }
        mAdapter.setSelectedPosition(pos);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        restoreSelection(pos);
    }

    /**
     * Shows details for the restored row only on a tablet in landscape, where the list and details
     * are on screen together; -1 shows nothing.
     */
    private void restoreSelection(int pos) {
        if (pos != -1 && isShowSingleView()) {
            OutletTasksListModel selectedItem = mAdapter.getItem(pos);
            setDetail(selectedItem, true);
        }
    }

    @Override
    protected View getFABView() {
        return mFABView;
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    /**
     * Runs the query again each time the fragment starts, so changes made on other screens appear
     * in the list.
     */
    @Override
    public void onStart() {
        super.onStart();
        refresh();
        Logger.log(Event.TasksForOutlet, Activity.Open);
    }

    /**
     * The report callback is registered here and unregistered in onPause, so it is active only
     * while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Reports.registerCallback(mReportCallback);
        autoSelect();
        // On a tablet in landscape the list scrolls to the row chosen by autoSelect.
        if (isTablet() && isLandscape()) {
            mListView.setSelection(mAdapter.getSelectedTaskPosition());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Reports.unregisterCallback(mReportCallback);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // The tasks item is always removed, the save items are removed when B_MARS_MODE is on, the
        // report item is added only when a report exists for the outlet-task activity, and the
        // comment item is removed when there is no activity id.
        menu.removeItem(R.id.ab_activity_tasks);
        if (Preferences.getObj().B_MARS_MODE.get()) {
            menu.removeItem(R.id.ab_activity_save);
            menu.removeItem(R.id.ab_activity_save_as_draft);
        }
        if (DbReport.hasReportForActivity(EReportActivity.act_OutletTask.getActValue())) {
            MenuItem item = menu.add(0, R.id.tasks_menu_action_bar_report, 0, R.string.label_reports)
                    .setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (TextUtils.isEmpty(getActivityId())) {
            menu.removeItem(R.id.ab_activity_comment);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.tasks_menu_action_bar_report) {
            Intent intentReport = new Intent(getActivity(), ReportActivity.class);
            intentReport.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_OutletTask.getValue());
            // Report values come from the visit when a biz model exists, and otherwise from the
            // ids read in read-only mode.
            intentReport.putExtra("ReportActivity.REPORT_VALUES", getBizModel() != null
                    ? TargetActivity.initDataForReportActivity(getBizModel().getVisit().getOutletId(), getBizModel().getVisit().getRouteId())
                    : TargetActivity.initDataForReportActivity(mOutletId, mRouteId));
            intentReport.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_OutletTask.getActValue());
            getActivity().startActivity(intentReport);
            return true;
        }
        return super.onMenuItemClick(item);
    }


    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        // Replaces the base sort list with four entries; both name sorts order first by the
        // execution-obligation field, then by localized name.
        ArrayList<SortHelper.SortModel> sortList = super.getSortList();
        sortList.clear();
        sortList.add(new SortHelper.SortModel(SORT_NAME_DEF, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(SORT_ID_END_DATE, R.string.label_tasks_sort_end_date, " EndDate ASC "));
        sortList.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, ExecutionObligationModel.getOrderingFieldSw() + ", Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, ExecutionObligationModel.getOrderingFieldSw() + ", Name COLLATE LOCALIZED DESC "));
        return sortList;
    }

    @Override
    protected int getSelectedSortId() {
        int sortId = super.getSelectedSortId();
        // A base id of 1000 is reported as SORT_NAME_DEF (1); any other id passes through
        // unchanged.
        return sortId == 1000 ? SORT_NAME_DEF : sortId;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        // Sorting takes effect only by running the query again.
        refresh();
    }

    @Override
    public void onSearchChanged(String searchQuery) {
        super.onSearchChanged(searchQuery);
        // Rebuilds the search clause from the new query before running the query again.
        mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name", "tt.Description"}, searchQuery);
        refresh();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // Builds the filters only while the base class has none; otherwise the existing list is
        // returned as it is. Each filter's value is restored from the last filtering state by
        // filter id, and the matching criterion is copied into mTasksFilter.
        if (!hasFilters()) {
            SparseArray<JSONObject> lastFilterState = getLastFilteringState();
            int lastFilterStateSize = lastFilterState.size();
            // The favourites filter is provided by the base class. Its saved state is
            // restored here, and it is put back into the list whether or not any state was saved.
            final Filter favoritesFilter = filters.get(CustomFilter.FILTER_FAVORITE_ID);
            if (favoritesFilter != null) {
                JSONObject favoritesFilterData = lastFilterState.get(CustomFilter.FILTER_FAVORITE_ID);
                if (favoritesFilterData != null) {
                    favoritesFilter.setFilterValue(new SqlExpressionValueModel().parseModel(favoritesFilterData));
                    mTasksFilter.setFavoritesFilter(((CustomFilter) favoritesFilter).getExpressionValue());
                }
                filters.put(CustomFilter.FILTER_FAVORITE_ID, favoritesFilter);
            }

            // Set only when a default custom filter is applied below; it is one of the triggers
            // for the refresh at the end.
            boolean haveDefCustomFilter = false;
            JSONObject filterStateData = lastFilterState.get(FILTER_ID_STATUS);
            List<ListItemValueModel> dbFilterData = DbTasksFilters.getFilterExecutionStatus(false);
            ListAdapter<ListItemValueModel> extraData = new ListAdapter<>(getActivity(), dbFilterData);
            Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_STATUS, FILTER_TAG)
                    .setFilterExtraData(extraData)
                    .setFilterName(getString(R.string.label_tasks_filter_execution_status))
                    .build();

            // With no saved state at all and the preference on, the status entry whose filterIntId
            // is 2 is preselected and the same status is put into mTasksFilter; a saved status
            // checked next would override it.
            boolean needShowActualTasks = Preferences.getObj().B_SHOW_ACTUAL_TASKS_MM.get();
            if (lastFilterStateSize == 0 && needShowActualTasks) {
                mTasksFilter.setTaskStatus(2);
                for (int i = 0; i < dbFilterData.size(); i++) {
                    ListItemValueModel item = dbFilterData.get(i);
                    if (item.filterIntId == 2) {
                        filter.setFilterValue(item);
                        extraData.setSelection(i);
                        break;
                    }
                }
            }


            // A saved status value takes precedence over the preselection above.
            if (filterStateData != null) {
                filter.setFilterValue(new ListItemValueModel().parseModel(filterStateData));
                mTasksFilter.setTaskStatus(((ListItemValueModel) filter.getFilterValue()).filterIntId);
            }
            filters.put(FILTER_ID_STATUS, filter);

            ListAdapter<ListItemValueModel> listData = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterTaskTypes());
            Filter filterTasksTypes = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TYPES, FILTER_TAG)
                    .setFilterExtraData(listData).setFilterName(getString(R.string.label_outlet_tasks_type)).build();
            filterStateData = lastFilterState.get(FILTER_ID_TYPES);
            if (filterStateData != null) {
                filterTasksTypes.setFilterValue(new ListItemValueModel().parseModel(filterStateData));
                mTasksFilter.setTaskType(((ListItemValueModel) filterTasksTypes.getFilterValue()).filterIntId);
            }
            filters.put(FILTER_ID_TYPES, filterTasksTypes);

            // The rules filter exists only when check rules are available. A saved set is turned
            // into one expression by joining the filterExpression of each checked rule in the
            // set's iteration order.
            if (!mCheckRuleFilterList.isEmpty()) {
                filterStateData = lastFilterState.get(FILTER_RULES_ID);
                Filter filterCheckRules = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name).build();
                if (filterStateData != null) {
                    filterCheckRules.setFilterValue(new IntegerHashSetValueModel().parseModel(filterStateData));
                    HashSet<Integer> filteringState = ((CustomFilter) filterCheckRules).getIntegerSetValue();
                    String expression = "";
                    if (filteringState != null) {
                        for (Integer checkRuleId : filteringState) {
                            expression += mCheckRuleFilterList.get(checkRuleId).filterExpression;
                        }
                    }
                    mTasksFilter.setRulesFilter(expression);
                }
                filters.put(FILTER_RULES_ID, filterCheckRules);
            }

            // The custom filter is added only when custom filters exist for "outletTasks". A
            // default filter is looked for only when no state was saved, and it then supplies the
            // prepared SQL and is marked as not taken from a previous state.
            if (DbCustomFilters.haveCustomFilters("outletTasks")) {
                Filter filterCustomFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM_FILTER, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("outletTasks")).build();
                filterStateData = lastFilterState.get(FILTER_ID_CUSTOM_FILTER);
                if (filterStateData != null) {
                    filterCustomFilter.setFilterValue(new SqlExpressionValueModel().parseModel(filterStateData));
                    mTasksFilter.setCustomFilter(((CustomFilter) filterCustomFilter).getExpressionValue());
                }
                if (lastFilterStateSize == 0) {
                    haveDefCustomFilter = CustomFilter.hasDefaultFilter("outletTasks", this, getToolbarActivity(), true);
                    if (haveDefCustomFilter) {
                        ((CustomFilter) filterCustomFilter).initDefaultFilter("outletTasks");
                        mTasksFilter.setCustomFilter(((CustomFilter) filterCustomFilter).getPreparedSql());
                        filterCustomFilter.setFromPreviousState(false);
                    }
                }
                filters.put(FILTER_ID_CUSTOM_FILTER, filterCustomFilter);
            }
            // The list is queried again and the filter bar redrawn when more than one state entry
            // was saved, a search query exists, the sort is not the base 1000, a default custom
            // filter was applied, or the actual-tasks preference is on. Example: one saved entry
            // with no search, the default sort and the preference off does not trigger it here.
            if (lastFilterStateSize > 1 || !TextUtils.isEmpty(getSearchQuery()) || (getSelectedSortId() != 1000) || haveDefCustomFilter || needShowActualTasks) {
                mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name", "tt.Description"}, getSearchQuery());
                refresh();
                refreshFiltersList();
            }
        }
        return filters;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_ID_STATUS:
                // A cleared status filter has a null value and is stored as -1.
                mTasksFilter.setTaskStatus(filter.getFilterValue() == null ? -1 : ((ListItemValueModel) filter.getFilterValue()).filterIntId);
                break;
            case FILTER_ID_CUSTOM_FILTER:
                mTasksFilter.setCustomFilter(((CustomFilter) filter).getPreparedSql());
                break;
            case CustomFilter.FILTER_FAVORITE_ID:
                mTasksFilter.setFavoritesFilter(((CustomFilter) filter).getPreparedSql());
                break;
            case FILTER_ID_TYPES:
                // A null type value or filterIntId -2 is stored as Integer.MIN_VALUE; any other id
                // is stored as it is.
                mTasksFilter.setTaskType(filter.getFilterValue() == null || ((ListItemValueModel) filter.getFilterValue()).filterIntId == -2 ? Integer.MIN_VALUE : ((ListItemValueModel) filter.getFilterValue()).filterIntId);
                break;
            case FILTER_RULES_ID:
                HashSet<Integer> checkedItems = ((CustomFilter) filter).getIntegerSetValue();
                // Joins the filterExpression of each checked rule, as in getFiltersList, so the
                // restored and selected rule filters build the same expression.
                StringBuilder expression = new StringBuilder();
                if (checkedItems != null) {
                    for (Integer checkRuleId : checkedItems) {
                        expression.append(mCheckRuleFilterList.get(checkRuleId).filterExpression);
                    }
                }
                mTasksFilter.setRulesFilter(expression.toString());
                break;
        }
        // Every filter change runs the query again with the updated mTasksFilter.
        refresh();
    }

    @Override
    public void onCheckRuleSelected(int checkRuleId, DbActivityCheckRule.CheckRuleModel checkRuleModel) {
        // The rule's expression is validated before anything changes. On success, all filters are
        // reset, the rules filter is set to this single rule in both its adapter and its value,
        // the bar is redrawn, and onFilterSelected applies the rule and refreshes.
        if (filterValidate(checkRuleModel.filterExpression)) {
            resetFilters();
            Filter filter = getFilter(FILTER_RULES_ID);
            HashSet<Integer> checkedItems = new HashSet<>();
            checkedItems.add(checkRuleId);
            ActivityCheckRuleFilter filterAdapter = (ActivityCheckRuleFilter) filter.getFilterExtraData();
            filterAdapter.resetValue(checkedItems);
            ((CustomFilter) filter).setFilterValueFromIntegerSet(checkedItems);
            getFiltersList().put(FILTER_RULES_ID, filter);
            refreshFiltersList();
            onFilterSelected(filter);
        } else {
            showFilterError();
        }
    }

    /**
     * Resets each filter by walking the SparseArray keys, then clears mTasksFilter and runs the
     * query through onFiltersReset.
     */
    private void resetFilters() {
        SparseArray<Filter> filters = getFiltersList();
        for (int i = 0; i < filters.size(); i++) {
            Filter filter = filters.get(filters.keyAt(i));
            filter.resetFilter(false);
        }
        onFiltersReset();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mTasksFilter.resetFilters();
        refresh();
    }

    @Override
    public boolean filterValidate(String filterExpression) {
        // A null expression, or one equal to the current custom filter, passes without a query.
        // Otherwise the expression is swapped in for a validation query and the previous custom
        // filter is put back, so the live filter is unchanged whatever the result.
        String filterSaveState = mTasksFilter.getCustomFilter();
        if (filterExpression == null) {
            return true;
        }
        if (!TextUtils.equals(filterExpression, filterSaveState)) {
            mTasksFilter.setCustomFilter(filterExpression);
            boolean isValid = DbOutletTasks.validateOutletTasksListQuery(mOutletId, mTasksFilter);
            mTasksFilter.setCustomFilter(filterSaveState);
            return isValid;
        }
        return true;
    }

    @Override
    public String getFilterSqlExpression() {
        // The filter SQL is taken from the current list command, so it matches the rows last
        // loaded.
        return FilterSqlCommand.getSqlFilterSafe(mTasksListCmd).toString();
    }

    /**
     * The add button opens the task editor in template mode 0 for this outlet with a newly created
     * template id; the OK result reloads the rows in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        Intent addTaskIntent = new Intent(getActivity(), OutletTaskActivity.class);
        addTaskIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 0);
        addTaskIntent.putExtra("TAG_OUTLET_TASK_OUTLET_ID", mOutletId);
        addTaskIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", DbOutletTaskTemplate.createOutletTaskTemplate());
        startActivityForResult(addTaskIntent, ADD_TASK_ACTIVITY_CODE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Storing the position and scroll state in the arguments lets onActivityCreated restore
        // them when the fragment is re-created.
        getArguments().putInt(EXTRAS_SELECTED_POS, pos);
        mAdapter.setSelectedPosition(pos);
        getArguments().putParcelable(EXTRAS_LIST_POSITION, mListView.getListView().onSaveInstanceState());
        getArguments().putInt(EXTRAS_SELECTED_POS, mAdapter.getSelectedTaskPosition());
        OutletTasksListModel selectedItem = mAdapter.getItem(pos);
        setDetail(selectedItem, false);
        Logger.log(Event.TasksForOutlet, Activity.Click);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_tasks_caption;
    }

    /**
     * A new task gets its status written before its details are shown. With a parent fragment,
     * that parent must implement OnTaskSelectedListener, since it is cast to it. Without one, the
     * right drawer is closed and locked before the details activity opens. A null model passes a
     * null task id.
     */
    private void setDetail(OutletTasksListModel taskModel, boolean autoSelect) {

        Fragment fragment = getParentFragment();
        if (taskModel != null) {
            if (taskModel.isNew) {
                DbTaskStatusChange.writeTaskStatus(taskModel.mTaskTemplateId);
            }
        }
        if (fragment != null) {
            ((OnTaskSelectedListener) fragment).onTaskSelected(mOutletId, taskModel != null ? taskModel.mTaskTemplateId : null, mIsOnlyReadMode, autoSelect);
        } else {
            getToolbarActivity().getDrawerLayout().closeDrawer(Gravity.RIGHT);
            getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            Intent intent = new Intent(getActivity(), OutletTaskDetailsActivity.class);
            intent.putExtra("OutletTaskDetailsActivity.EXTRAS_TASK_TEMPLATE_TAG", taskModel != null ? taskModel.mTaskTemplateId : null);
            intent.putExtra("OutletTaskDetailsActivity.EXTRAS_OUTLET_ID_TAG", mOutletId);
            intent.putExtra("OutletTaskDetailsActivity.EXTRAS_ONLY_READ_MODE_TAG", mIsOnlyReadMode);
            startActivityForResult(intent, VIEW_TASK_ACTIVITY_CODE);
        }
    }

    public interface OnTaskSelectedListener {
        /**
         * The last flag is true for automatic selections (restore and autoSelect) and false for
         * user clicks.
         */
        void onTaskSelected(long outletId, String taskId, boolean isReadMode, boolean fromSelect);
    }


    @Override
    protected int getFormId() {
        return -1;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The filter, search clause and selected row are saved; the adapter check covers saving
        // before onActivityCreated has built it.
        outState.putParcelable(EXTRAS_TASK_FILTER_KEY, mTasksFilter);
        outState.putString(EXTRAS_SEARCH_FILTER_KEY, mSearchFilter);
        if (mAdapter != null)
            outState.putInt(EXTRAS_SELECTED_POS, mAdapter.getSelectedTaskPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results from the add and view screens reload the list, and they reload it from
        // the existing command without running a new query.
        if ((resultCode == android.app.Activity.RESULT_OK) && ((requestCode == ADD_TASK_ACTIVITY_CODE) || (requestCode == VIEW_TASK_ACTIVITY_CODE))) {
            // A result that carries TASK_TEMPLATE_ID has that task's status written before the
            // rows are reloaded.
            if(data != null)
                if(data.hasExtra("TASK_TEMPLATE_ID"))
                    DbTaskStatusChange.writeTaskStatus(data.getStringExtra("TASK_TEMPLATE_ID"));
            mAdapter.setItems(mTasksListCmd.getItems());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the list query again with the current outlet, show-all flag, sort, search clause and
     * filter, then gives the new rows to the adapter; it needs the command and adapter from
     * onActivityCreated.
     */
    public void refresh() {
        mTasksListCmd.update(mOutletId, mShowAllTasksForOutlet, getSort() == null ? null : getSort().mSortStr, mSearchFilter, mTasksFilter);
        mAdapter.setItems(mTasksListCmd.getItems());
    }

    @Override
    public void onDetailsChanged(boolean needRefresh) {
        // Reloads the rows, querying again when a refresh is needed, then restores the selection
        // and checks rules again.
        if (needRefresh) {
            refresh();
        } else {
            mAdapter.setItems(mTasksListCmd.getItems());
        }
        autoSelect();
        delayCheckRule();
    }

    /**
     * Works only in tablet landscape. An existing selection is shown again; otherwise a non-empty
     * list selects its last row (three rows select position 2); an empty list clears the details
     * with a null task. The scroll state is saved into the arguments after each selection.
     */
    private void autoSelect() {
        if (isShowSingleView()) {
            boolean select = !mAdapter.isEmpty();
            int selectedPosition = mAdapter.getSelectedTaskPosition();
            OutletTasksListModel selectedItem = selectedPosition > -1 ? mAdapter.getItem(selectedPosition) : null;

            if (selectedItem != null) {
                setDetail(selectedItem, true);
                mListView.setSelection(mAdapter.getSelectedTaskPosition());
                getArguments().putParcelable(EXTRAS_LIST_POSITION, mListView.getListView().onSaveInstanceState());
            } else if (select) {
                int pos = mAdapter.getCount() - 1;
                mAdapter.setSelectedPosition(pos);
                setDetail(mAdapter.getItem(pos), true);
                mListView.setSelection(mAdapter.getSelectedTaskPosition());
                getArguments().putParcelable(EXTRAS_LIST_POSITION,
                        mListView.getListView().onSaveInstanceState());
                mAdapter.notifyDataSetChanged();
            } else {
                setDetail(null, false);
            }
        }
    }

    private boolean isShowSingleView() {
        return isLandscape() && isTablet();
    }

    /**
     * Attaches a drawer toggle to the parent fragment's toolbar and titles it with the localized
     * activity name, or the default caption when that name is empty; nothing happens when the
     * toolbar is null.
     */
    private void setDrawerToggle() {
        Toolbar toolbar = ((TaskSingleView) getParentFragment()).getFragmentToolbar();
        if (toolbar != null) {
            mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
                    ((ToolbarActivity) getActivity()).getDrawerLayout(), toolbar, 0, 0);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            ((ToolbarActivity) getActivity()).getDrawerLayout().setDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
            String activityName = DbActivityTemplates.getLocalizedActName(getActivityId());
            if (TextUtils.isEmpty(activityName)) {
                toolbar.setTitle(R.string.label_outlet_tasks_caption);
            } else {
                toolbar.setTitle(activityName);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle exists only when setDrawerToggle found a toolbar.
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Adds the outlet-task activity to the report environment; registered in onResume and removed
     * in onPause.
     */
    private ReportEnvironmentCallback mReportCallback = (values, set) -> {
        set.add(EReportActivity.act_OutletTask);
    };

}
