/*
 * Shows the tasks of one outlet while an event is executed or reviewed, backed by a list command
 * whose items feed an OutletsTasksListAdapter. onCreate resolves the outlet and builds the command
 * and adapter before any view exists. onActivityCreated then restores the selection, search and
 * filter state and wires the list. Search, sort and toolbar filter callbacks each change the
 * shared TasksFilter, search fragment or sort, then call refreshTasksList, which re-runs the
 * command and pushes its items into the adapter. Tapping a task opens a details activity and the
 * add button opens the task editor; onActivityResult refreshes the list when they return.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTasksListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.presentation.DbPresentation;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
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
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletsTasksListAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Execution page for outlet tasks, also acting as the task-details change callback and as the
 * click listener for the add button.
 */
public class EventTasksListFragment extends EventExecuteFragment implements TaskDetailsFragment.TaskDetailsChangedListener, View.OnClickListener {

    private static final String TAG = "EventTasksListFragment";
    /**
     * Keys for the state written in onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String BUNDLE_SEARCH_STRING = "TasksListFragment.BUNDLE_SEARCH_STRING";
    private static final String BUNDLE_SELECTED_TASK_POSITION = "TasksListFragment.BUNDLE_SELECTED_TASK_POSITION";
    private static final String BUNDLE_FILTERS_TAG = "TasksListFragment.BUNDLE_FILTERS_TAG";
    /**
     * Tag passed to every filter this page builds.
     */
    private static final String FILTER_TAG = "TasksListFragment.FILTER_TAG";

    /**
     * Request codes that onActivityResult uses to tell a finished add from a finished view.
     */
    private static final int ADD_TASK_ACTIVITY_CODE = 100;
    private static final int VIEW_TASK_ACTIVITY_CODE = 200;

    /**
     * Filter ids are both the SparseArray keys in getFiltersList and the cases in
     * onFilterSelected; the check-rule filter arrives separately as id 100.
     */
    private static final int SORT_ID_END_DATE = 1005;
    private static final int FILTER_ID_TASK_ACTUAL = 0;
    private static final int FILTER_ID_TASK_TYPE = 1;
    private static final int FILTER_ID_TASK_STATE = 2;
    private static final int FILTER_ID_CUSTOM_FILTER = 3;

    private ListViewEmpty mListView;
    private OutletsTasksListAdapter mAdapter;
    private long mOutletId;
    private String mSessionId;
    private boolean mIsReviewMode;
    private View mFABView;
    private String mSearchString;
    /**
     * SQL search condition built from mSearchString over tt.Name and tt.Description, and passed to
     * every command update.
     */
    private String mSearchFilter;
    /**
     * Shared filter state, created in onActivityCreated; the filter callbacks and refreshTasksList
     * expect it to be non-null by then.
     */
    private TasksFilter mTasksFilter;
    /**
     * Created in onCreate and re-run in place by refreshTasksList, so the adapter always reads its
     * items from this one command.
     */
    private DbOutletTasks.DbOutletTasksListCmd mTasksListCmd;
    /**
     * Obtained in onActivityCreated; the save-state and menu handlers forward data to it, so they
     * depend on that call having run.
     */
    private DataBridge mBlueBookHlp;
    private static final String FORM_UUID = "{FF616B2D-B60F-4CC9-A58D-7E0CB6EAE7AB}";

    @Override
    protected String getActivityId() {
        // Also used as the key for the localized toolbar title in onCreateView.
        return "svm_Task";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // In review mode the outlet comes from the session id in the intent, otherwise from the
        // current session.
        mIsReviewMode = intent.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        mSessionId = getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");
        mOutletId = mIsReviewMode ? DbOutletTasks.getOutletIdForReviewEvent(intent.getStringExtra("EXTRAS_SESSION_ID")) :
                DbSession.getOutletIdForCurrentSession();
        // The command is built here so the adapter can start with its items before the views are
        // created.
        mTasksListCmd = DbOutletTasks.getOutletTasksList(mOutletId, true);
        mAdapter = new OutletsTasksListAdapter(getActivity(), mTasksListCmd.getItems(), false);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The layout is attached directly to the container supplied by the base fragment.
        View rootView = inflater.inflate(R.layout.svm_tasks_list_frg, container, true);

        mListView = rootView.findViewById(R.id.svm_tasks_list_frg_list);
        mFABView = rootView.findViewById(R.id.svm_tasks_list_frg_add);
        // In review mode the add button is hidden and gets no listener, so no task can be added.
        if (mIsReviewMode) {
            mFABView.setVisibility(View.GONE);
        } else {
            mFABView.setOnClickListener(this);
        }

        // Set toolbar title to the localized activity name or the default one
        String activityName = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (TextUtils.isEmpty(activityName))
            mFragmentToolbar.setTitle(R.string.svm_event_execution_title_tasks);
        else
            mFragmentToolbar.setTitle(activityName);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bridge receives the host activity and the saved-state bundle, which is null on a
        // first start.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);

        if (savedInstanceState != null) {
            // getInt returns 0 when the key is missing, so the first row is selected then.
            int position = savedInstanceState.getInt(BUNDLE_SELECTED_TASK_POSITION);
            mAdapter.setSelectedPosition(position);
            mListView.getListView().smoothScrollToPosition(position);
            // onSaveInstanceState writes these keys only while the fragment is visible, so the
            // filter may be absent and falls back to an empty TasksFilter.
            mTasksFilter = savedInstanceState.getParcelable(BUNDLE_FILTERS_TAG);
            if (mTasksFilter == null)
                mTasksFilter = new TasksFilter();
            mSearchString = savedInstanceState.getString(BUNDLE_SEARCH_STRING);
            mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name", "tt.Description"}, mSearchString);
            // The list is re-queried only when a search was restored; without one, the items
            // loaded in onCreate are kept.
            if (!TextUtils.isEmpty(mSearchString))
                refreshTasksList();
        } else {
            mTasksFilter = new TasksFilter();
        }

        mListView.setAdapter(mAdapter);
        // Each tap logs the click, stores the selection and opens that task.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Logger.log(Event.EventTasksList, Activity.Click);
            mAdapter.setSelectedPosition(position);
            handleTaskSelection();
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, the current search is stored in the arguments so
        // getLastSearchQuery can apply it again later.
        if (isVisibleToUser) {
            Logger.log(Event.EventTasksList, Activity.Open);
        } else if (mSearchString != null) {
            getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mSearchString);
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

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The report item is added only if a report exists for the task activity; it goes before
        // the base class items and the comment item after them.
        if (DbReport.hasReportForActivity(EReportActivity.svm_Task.getActValue())) {
            MenuItem item = menu.add(0, R.id.tasks_menu_action_bar_report, 0, R.string.svm_navigation_html_reports);
            item.setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        super.onCreateToolbarMenu(menu, inflater);
        MenuItem item = menu.add(0, R.id.ab_activity_comment, 0, R.string.label_comment_comment);
        item.setIcon(R.drawable._ic_com_header);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.tasks_menu_action_bar_report:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Task.getValue());
                // An outlet id of 0 means no current session, so the id falls back to the intent
                // extra, which also defaults to 0.
                long outletId = DbSession.getOutletIdForCurrentSession();
                if (outletId == 0)
                    outletId = getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0);
                intent.putExtra("BUNDLE_OUTLET_ID", outletId);
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_Task.getActValue());
                getActivity().startActivity(intent);
                break;
            case R.id.ab_activity_comment:
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                break;
            case R.id.ab_activity_standard_view:
                // The standard-view action only passes the session id to the bridge and consumes
                // the click.
                mBlueBookHlp.put("startFromVisit", mSessionId);
                break;
            default:
                return super.onMenuItemClick(item);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is saved only while the fragment is visible; otherwise only the base class state
        // is saved.
        if (this.isVisible()) {
            mBlueBookHlp.put("onSaveInstanceState", outState);
            outState.putString(BUNDLE_SEARCH_STRING, mSearchString);
            outState.putInt(BUNDLE_SELECTED_TASK_POSITION, mAdapter.getSelectedTaskPosition());
            outState.putParcelable(BUNDLE_FILTERS_TAG, mTasksFilter);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // && binds tighter than ||, so a view result refreshes with any result code, while an add
        // result needs RESULT_OK; for example, add with RESULT_CANCELED does nothing.
        if (requestCode == VIEW_TASK_ACTIVITY_CODE || resultCode == android.app.Activity.RESULT_OK && requestCode == ADD_TASK_ACTIVITY_CODE) {
            // The task status is written only when the result carries a task template id.
            if (data != null && data.hasExtra("TASK_TEMPLATE_ID")) {
                DbTaskStatusChange.writeTaskStatus(data.getStringExtra("TASK_TEMPLATE_ID"));
            }
            // This re-runs the command with the current sort, search and filter.
            refreshTasksList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_event_execution_title_tasks;
    }


    @Override
    public void onSearchChanged(@Nullable String query) {
        super.onSearchChanged(query);

        // A null query or one equal to the current search is ignored, which avoids running the
        // same query twice.
        if (query != null && !query.equals(mSearchString)) {
            mSearchString = query;
            mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name", "tt.Description"}, mSearchString);
            refreshTasksList();
        }
    }

    @Override
    protected String getLastSearchQuery() {
        // The query stored in the arguments is applied through onSearchChanged, which re-queries
        // only when it differs from mSearchString.
        onSearchChanged(getArguments().getString("BUNDLE_KEY_SEARCH_STRING"));
        return mSearchString;
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        // Each entry pairs an id with an ORDER BY fragment; the default entry has a null fragment,
        // which refreshTasksList passes on unchanged.
        sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(SORT_ID_END_DATE, R.string.label_tasks_sort_end_date, " EndDate ASC "));
        sortList.add(new SortHelper.SortModel(1001, R.string.svm_sort_asc, " Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(1002, R.string.svm_sort_desc, " Name COLLATE LOCALIZED DESC "));
        return sortList;
    }

    @Override
    public void onSortChanged(@Nullable SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        refreshTasksList();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> list = super.getFiltersList();
        // The filters are built only when the base list has none yet, so later calls return the
        // existing list without touching mTasksFilter.
        if (!hasFilters()) {
            // The stored "actual" preference both checks the box and sets mTasksFilter, so the
            // first query matches what the filter panel shows.
            boolean isShowActualTasks = Preferences.getObj().B_SHOW_ACTUAL_TASKS_SUPERVISOR.get();

            //Show actual
            ListAdapter typesFilterAdapter = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterTaskTypes());
            Filter filter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_ID_TASK_ACTUAL, FILTER_TAG).setFilterName(getString(R.string.label_tasks_filter_actual)).build();
            filter.setSelected(isShowActualTasks);
            mTasksFilter.setTaskActual(isShowActualTasks);
            list.put(FILTER_ID_TASK_ACTUAL, filter);

            // Show Type
            list.put(FILTER_ID_TASK_TYPE, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_TYPE, FILTER_TAG)
                    .setFilterExtraData(typesFilterAdapter).setFilterName(getString(R.string.label_tasks_filter_types)).build());

            // Execution Status
            ListAdapter stateFilterAdapter = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterExecutionStatus(true));
            list.put(FILTER_ID_TASK_STATE, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_STATE, FILTER_TAG)
                    .setFilterExtraData(stateFilterAdapter).setFilterName(getString(R.string.label_tasks_filter_status)).build());

            // The base class adds the check-rule filter; its selections arrive in onFilterSelected
            // as id 100.
            addCheckRuleFilter(list, FILTER_TAG);

            // Show Custom Filter
            boolean isShowCustomFilters = false;
            // The custom filter is offered only when custom filters exist for "outletTasks".
            if (DbCustomFilters.haveCustomFilters("outletTasks")) {
                Filter customFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM_FILTER, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("outletTasks"))
                        .build();

                // When a default custom filter applies, its SQL is copied into mTasksFilter so the
                // list opens already filtered by it.
                isShowCustomFilters = CustomFilter.hasDefaultFilter("outletTasks", EventTasksListFragment.this, getToolbarActivity(), true);

                if (isShowCustomFilters) {
                    ((CustomFilter) customFilter).initDefaultFilter("outletTasks");
                    mTasksFilter.setCustomFilter(((CustomFilter) customFilter).getPreparedSql());
                }

                list.put(FILTER_ID_CUSTOM_FILTER, customFilter);
            }
            // The list is re-queried only when a preset filter is active; otherwise the list
            // loaded in onCreate stays.
            if (isShowCustomFilters || isShowActualTasks) {
                refreshTasksList();
            }
        }
        return list;
    }

    @Override
    public void onFilterSelected(Filter item) {
        super.onFilterSelected(item);
        // Each case updates one part of mTasksFilter, and the list is always re-queried after the
        // switch.
        switch (item.getFilterId()) {
            case FILTER_ID_TASK_ACTUAL:
                mTasksFilter.setTaskActual(item.isSelected());
                break;

            case FILTER_ID_TASK_TYPE:
                // Clearing the type filter or giving no value stores Integer.MIN_VALUE as the
                // type.
                mTasksFilter.setTaskType(item.isSelected() && item.getFilterValue() != null ? ((ListItemValueModel) item.getFilterValue()).filterIntId : Integer.MIN_VALUE);
                break;

            case FILTER_ID_TASK_STATE:
                // The event status is reset first; clearing the filter or giving no value then
                // stores status 0.
                mTasksFilter.resetStatusForEvent();
                mTasksFilter.setTaskStatus(item.isSelected() && item.getFilterValue() != null ? ((ListItemValueModel) item.getFilterValue()).filterIntId : 0);
                break;

            case FILTER_ID_CUSTOM_FILTER:
                mTasksFilter.setCustomFilter(((CustomFilter) item).getPreparedSql());
                break;

            // favorites filter
            case CustomFilter.FILTER_FAVORITE_ID:
                mTasksFilter.setFavoritesFilter(((CustomFilter) item).getPreparedSql());
                break;

            // check rule filter
            case 100:
                // The expressions of all selected rule ids are joined with spaces; for ids {2, 5}
                // the result is "expr2 expr5 ", and a null set gives an empty string.
                HashSet<Integer> checksId = ((CustomFilter) item).getIntegerSetValue();
                StringBuilder checkRule = new StringBuilder();
                if (checksId != null) {
                    for (Integer id : checksId) {
                        checkRule.append(mCheckRuleFilterList.get(id).filterExpression).append(" ");
                    }
                }
                mTasksFilter.setRulesFilter(checkRule.toString());
                break;
        }

        refreshTasksList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mTasksFilter.resetFilters();
        refreshTasksList();
    }

    @Override
    protected void resetFilters() {
        super.resetFilters();
        mTasksFilter.resetFilters();
    }

    @Override
    public boolean filterValidate(String filterSql) {
        // The candidate SQL is swapped in only for the validation query, and the previous value is
        // restored whatever the result.
        String prevSql = mTasksFilter.getCustomFilter();
        boolean isValid = true;
        // A null or unchanged filter counts as valid without running any query.
        if (filterSql != null && !TextUtils.equals(filterSql, prevSql)) {
            mTasksFilter.setCustomFilter(filterSql);
            isValid = DbOutletTasks.validateOutletTasksListQuery(mOutletId, mTasksFilter);
            mTasksFilter.setCustomFilter(prevSql);
        }
        return isValid;
    }

    @Override
    public String getFilterSqlExpression() {
        // Returns the filter SQL of the current list command.
        return FilterSqlCommand.getSqlFilterSafe(mTasksListCmd).toString();
    }

    @Override
    public void onDetailsChanged(boolean isStatusChanged) {
        // The adapter re-reads the items the command already holds, without re-running the query.
        mAdapter.setItems(mTasksListCmd.getItems());
    }

    @Override
    public void onClick(View v) {
        Logger.log(Event.EventTasksList, Activity.Click);
        Intent intent = new Intent(getActivity(), OutletTaskActivity.class);
        // Review mode sends template mode 3 and no new template; otherwise mode 0 and a freshly
        // created template id.
        intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", mIsReviewMode ? 3 : 0);
        intent.putExtra("TAG_OUTLET_TASK_OUTLET_ID", mOutletId);
        if (!mIsReviewMode)
            intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", DbOutletTaskTemplate.createOutletTaskTemplate());
        startActivityForResult(intent, ADD_TASK_ACTIVITY_CODE);
    }

    public void update() {
        // mAdapter is set in onCreate, so an update requested before then is ignored.
        if (mAdapter != null)
            refreshTasksList();
    }

    private void refreshTasksList() {
        // Re-runs the command with the current sort fragment, search condition and filter state,
        // then hands the fresh items to the adapter.
        mTasksListCmd.update(mOutletId, true, getSort().mSortStr, mSearchFilter, mTasksFilter);
        mAdapter.setItems(mTasksListCmd.getItems());
    }

    private void handleTaskSelection() {
        int position = mAdapter.getSelectedTaskPosition();
        OutletTasksListModel task = mAdapter.getItem(position);
        // A task flagged with a changed status has it updated before its details open.
        if (task != null && task.mStatusChanged) {
            DbTaskStatusChange.updateTaskStatus(task.mTaskTemplateId, mOutletId);
        }
        // The visit is recorded only outside review mode.
        if (!mIsReviewMode && task != null)
            DbPresentation.saveVisitedItem(mSessionId, ETransportActivity.svm_Task.getName(), task.mTaskTemplateId);

        Intent intent = new Intent(getActivity(), OutletTaskDetailsActivity.class);
        // If no task is at the selected position, the details activity still opens, with a null
        // template id.
        intent.putExtra(OutletTaskDetailsActivity.EXTRAS_TASK_TEMPLATE_ID_TAG, task != null ? task.mTaskTemplateId : null);
        intent.putExtra(OutletTaskDetailsActivity.EXTRAS_OUTLET_ID_TAG, mOutletId);
        // The details are read-only exactly when this page is in review mode.
        intent.putExtra(OutletTaskDetailsActivity.EXTRAS_ONLY_READ_MODE_TAG, mIsReviewMode);
        startActivityForResult(intent, VIEW_TASK_ACTIVITY_CODE);
    }
}
