/*
 * Shows the tasks of the current session's outlet and reloads them through a single DbOutletTasks
 * command whenever search, sort, filters or an added task change, and on every resume. The command
 * keeps the query state and the adapter takes its items after each update, so refreshTasksList is
 * the path from toolbar input to visible rows. Tapping a row records the position in the adapter
 * and opens OutletTaskDetailsActivity for that task; the floating button opens OutletTaskActivity
 * to add a task. The selected position and the TasksFilter are saved and restored across
 * recreation.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.core.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.core.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.core.toolbar.filter.list.ListAdapter;
import com.solroren.sw.core.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.core.toolbar.sort.SortHelper;
import com.solroren.sw.general.outlets_task.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksDictionary;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletsTasksListAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.report.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.report.HTMLReportActivity;


/**
 * Fragment contains list of outlet tasks
 * Toolbar: Search and filters
 */
public class TasksListFragment extends ToolbarFragment
        implements TaskDetailsFragment.TaskDetailsChangedListener, View.OnClickListener {
    private final static String TAG = TasksListFragment.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to reload the list after the add-task screen
     * returns.
     */
    private static final int ADD_TASK_ACTIVITY_CODE = 100;

    private static final String BUNDLE_FILTERS_TAG = "TasksListFragment.BUNDLE_FILTERS_TAG";

    private OutletsTasksListAdapter mAdapter;
    private ListView mListView;
    private View mFABView;
    private String mSearchFilter;
    private static final String BUNDLE_SELECTED_TASK_POSITION = "TasksListFragment.BUNDLE_SELECTED_TASK_POSITION";

    private static final String FORM_UUID = "{FF616B2D-B60F-4CC9-A58D-7E0CB6EAE7AB}";
    /**
     * Filter ids, used as SparseArray keys in getFiltersList and as the switch cases in
     * onFilterSelected.
     */
    private static final int FILTER_ID_TASK_TYPE = 0;
    private static final int FILTER_ID_TASK_STATE = 1;
    private static final int FILTER_ID_CUSTOM_FILTER = 2;
    /**
     * Holds the type, status, custom and favorites filter values passed to each list update; saved
     * as a Parcelable.
     */
    private com.solroren.sw.general.outlets_task.journal.TasksFilter mTasksFilter;
    private static final String FILTER_TAG = "TasksListFragment.FILTER_TAG";
    /**
     * Outlet of the current session, read once in onCreate.
     */
    private long mOutletId;
    private DbOutletTasks.DbOutletTasksListCmd mTasksListCmd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the command is built, because both the initial query and later updates use
        // it.
        mOutletId = DbSession.getOutletIdForCurrentSession();

        // One command for the fragment's life; later refreshes re-run it and hand its rows to the
        // adapter.
        mTasksListCmd = DbOutletTasks.getOutletTasksList(mOutletId, true);
        mAdapter = new OutletsTasksListAdapter(getActivity(), mTasksListCmd.getItems(), false);

    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.svm_tasks_list_frg, container, true);
        mListView = (ListView) view.findViewById(R.id.svm_tasks_list_frg_list);
        mFABView = view.findViewById(R.id.svm_tasks_list_frg_add);
        mFABView.setOnClickListener(this);
        mFragmentToolbar.setTitle(R.string.svm_event_execution_title_tasks);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Search text is not saved, so a recreated fragment starts without a search.
        mSearchFilter = null;

        // If the previously viewed position was saved
        if (savedInstanceState != null)
        {
            // Restores the highlighted row and scrolls to it.
            int pos = savedInstanceState.getInt(BUNDLE_SELECTED_TASK_POSITION);
            mAdapter.setSelectedPosition(pos);
            mListView.smoothScrollToPosition(pos);
            mTasksFilter = savedInstanceState.getParcelable(BUNDLE_FILTERS_TAG);

            // update details of the selected task in landscape mode
            if (pos >= 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                handleTaskSelection();
        } else
            mTasksFilter =  new com.solroren.sw.general.outlets_task.journal.TasksFilter();

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked in the adapter first, because handleTaskSelection reads the
                // selected position from there.
                mAdapter.setSelectedPosition(position);
                handleTaskSelection();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in other screens appear on return.
        refreshTasksList();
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
    public void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {

        // The report action is added only when DbReport has a report for the task activity.
        if (DbReport.hasReportForActivity(EReportActivity.svm_Task.getActValue())) {
            MenuItem item = menu.add(Menu.NONE, R.id.tasks_menu_action_bar_report, Menu.NONE, R.string.svm_navigation_html_reports);
            item.setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.tasks_menu_action_bar_report:
                Intent intent = new Intent(getActivity(), HTMLReportActivity.class);
                intent.putExtra("ActivityName", EReportActivity.svm_Task.getActValue());
                getActivity().startActivity(intent);
                result = true;
                break;
            default:
                result = super.onMenuItemClick(item);
                break;
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Position and filter are written before super; onActivityCreated reads them back.
        outState.putInt(BUNDLE_SELECTED_TASK_POSITION, mAdapter.getSelectedTaskPosition());
        outState.putParcelable(BUNDLE_FILTERS_TAG, mTasksFilter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any result from the add-task screen, since resultCode is not checked.
        if (requestCode == ADD_TASK_ACTIVITY_CODE)
            refreshTasksList();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(getActivity(), TAG);
    }

    @Override
    public void onSearchChanged(String searchQuery) {
        // Turns the query into the search value over tt.Name and tt.Description, which
        // refreshTasksList passes to the command.
        mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name", "tt.Description"}, searchQuery);
        refreshTasksList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        refreshTasksList();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {

        SparseArray<Filter> filters = super.getFiltersList();

        // The task filters are built only when hasFilters() is false.
        if (!hasFilters()) {

            // Task Type.
            {
                ListAdapter filterData = new ListAdapter(getActivity(), DbBase.open(DbTasksDictionary.getFilterTaskTypes()));

                Filter f = new Filter
                        .FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_TYPE, FILTER_TAG)
                        .setFilterExtraData(filterData)
                        .setFilterName(getString(R.string.label_tasks_filter_types))
                        .build();

                filters.put(FILTER_ID_TASK_TYPE, f);
            }

            // Task Status.
            {
                ListAdapter filterData = new ListAdapter(getActivity(), DbBase.open(DbTasksDictionary.getFilterTaskStatus(true)));

                Filter f = new Filter
                        .FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_STATE, FILTER_TAG)
                        .setFilterExtraData(filterData)
                        .setFilterName(getString(R.string.label_tasks_filter_status))
                        .build();

                filters.put(FILTER_ID_TASK_STATE, f);
            }

            // Custom filter.
            if (DbCustomFilters.haveCustomFilters("outletTasks"))
            {
                // The custom filter is offered only when custom filters exist for outletTasks.
                Filter f = new Filter
                        .FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM_FILTER, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("outletTasks"))
                        .build();

                filters.put(FILTER_ID_CUSTOM_FILTER, f);
            }
        }

        return filters;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        switch (filter.getFilterId()) {
            case FILTER_ID_TASK_TYPE:
                // An unselected or empty type filter stores Integer.MIN_VALUE, while the status
                // case below stores 0 in the same situation.
                mTasksFilter.setTaskType(filter.isSelected() && filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : Integer.MIN_VALUE);
                break;
            case FILTER_ID_TASK_STATE:
                mTasksFilter.setTaskStatus(filter.isSelected() && filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0);
                break;
            case FILTER_ID_CUSTOM_FILTER:
                // Custom and favorites filters store the prepared SQL of the CustomFilter.
                mTasksFilter.setCustomFilter(((CustomFilter) filter).getPreparedSql());
                break;
            // Favorites filter
            case CustomFilter.FILTER_FAVORITE_ID:
                mTasksFilter.setFavoritesFilter(((CustomFilter) filter).getPreparedSql());
                break;
            default:
                break;
        }
        // Every filter id, including ones handled only by super, triggers a reload.
        refreshTasksList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Local filter values are cleared after the base class resets its filters, then the list
        // reloads.
        mTasksFilter.resetFilters();
        refreshTasksList();

    }

    @Override
    public boolean filterValidate(String filter) {
        boolean isOk = true;

        String oldFilter = mTasksFilter.getCustomFilter();
        if ((filter != null) && !TextUtils.equals(filter, oldFilter)) //skip validation in custom case, if there is no changing in prepared statement (save button)
        {
            // The candidate is set only for the validation query, and the previous custom filter
            // is restored afterwards, so a failed check leaves the active filter unchanged.
            mTasksFilter.setCustomFilter(filter);

            isOk = DbOutletTasks.validateOutletTasksListQuery(mOutletId, mTasksFilter);
            mTasksFilter.setCustomFilter(oldFilter);
        }

        return isOk;

    }

    @Override
    public String getFilterSqlExpression() {
        // Derives the filter SQL from the list command's current state.
        return FilterSqlCommand.getSqlFilterSafe(mTasksListCmd).toString();
    }

    @Override
    public void onDetailsChanged(boolean isNeedToUpdateDetailPane) {
       // Re-runs the command, keeping its sort, search and filters.
       mAdapter.setItems(mTasksListCmd.getItems());
    }

    @Override
    public void onClick(View v) {
        // Opens the add-task screen for this outlet with template mode 0; its result comes back to
        // onActivityResult under ADD_TASK_ACTIVITY_CODE.
        Intent intent = new Intent(getActivity(), OutletTaskActivity.class);
        intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 0);
        intent.putExtra("TAG_OUTLET_TASK_OUTLET_ID", mOutletId);
        startActivityForResult(intent, ADD_TASK_ACTIVITY_CODE);
    }

    /**
     * The command queries again with the outlet, the current sort string, the search text and the
     * filters, then the adapter receives the new items.
     */
    private void refreshTasksList() {
        mTasksListCmd.update(mOutletId, true, getSort().mSortStr, mSearchFilter, mTasksFilter);
        mAdapter.setItems(mTasksListCmd.getItems());
    }


    /**
     * A negative position means no selection and sends a null template id with outlet id -1;
     * otherwise it sends the row's template id and this fragment's outlet.
     */
    private void handleTaskSelection()
    {
        int position = mAdapter.getSelectedTaskPosition();

        String taskTemplateId = position < 0 ? null
                : mAdapter.getItem(position).mTaskTemplateId;
        long outletId = position < 0 ? -1
                : mOutletId;

        Intent i = new Intent(getActivity(), OutletTaskDetailsActivity.class);
        i.putExtra("OutletTaskDetailsActivity.EXTRAS_TASK_TEMPLATE_TAG", taskTemplateId);
        i.putExtra("OutletTaskDetailsActivity.EXTRAS_OUTLET_ID_TAG", outletId);
        startActivity(i);
    }
}
