/*
 * Shows the task-template dictionary as a list with search, sort and toolbar filters, and reports
 * the chosen template to the host activity. A single CursorOrder built in onCreate feeds the
 * adapter. updateList rewrites it from the sort, search and TasksFilter state and then requeries
 * it, and several callbacks requery it directly. The selected position is stored in the fragment
 * arguments, so it is remembered across clicks and saved state. showDetails and updateList keep
 * the adapter highlight and the template id sent to OnTaskSelectionListener in step. In landscape
 * a selection is pushed to the listener when the view is created, while in portrait it is only
 * highlighted.
 */
package com.solroren.sw.general.outlets_task.dictionary;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.FilterSqlCommand;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.core.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.core.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.core.toolbar.filter.list.ListAdapter;
import com.solroren.sw.core.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.core.toolbar.sort.SortHelper;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.general.outlets_task.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.outlets_task.journal.TasksFilter;
import com.solroren.sw.general.outlets_task.journal.TasksJournalListFragment;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksDictionary;

import ra.dbengine.CursorOrder;

public class TasksDictionaryFragment extends ToolbarFragment implements AdapterView.OnItemClickListener,
        TaskDetailsFragment.TaskDetailsChangedListener, View.OnClickListener {

    /**
     * Form identifier handed to the toolbar base class through getFormUIID.
     */
    private static final String FORM_UUID = "{ED251361-8130-4381-8589-7515B784B188}";
    private static final String BUNDLE_SELECTED_ITEM_POSITION_KEY = "dictionary_selected_item_position";
    private static final String BUNDLE_TASKS_FILTER_STATE_KEY = "tasks_filter_state";
    private static final String BUNDLE_TASKS_SEARCH_STRING_KEY = "tasks_search_string";
    private static final String BUNDLE_TASKS_SORT_STRING_KEY = "tasks_sort_string";
    private static final String FILTER_TAG = "tasks_dictionary_filter_tag";
    /**
     * Request code checked in onActivityResult to requery after the add-task screen returns.
     */
    private static final int ADD_TASK_ACTIVITY_CODE = 100;

    private ListView mListView;
    private TasksDictionaryAdapter mAdapter;
    private CursorOrder mTasksCursorOrder;
    private TasksFilter mTasksFilter;
    private String mSearchFilter;
    private String mSortOrder;
    private ImageButton mAddTask;
    /**
     * Template id last sent to the selection listener, or null; updateList compares it with the
     * adapter's selected row.
     */
    private String mOutletTaskTemplateId = null;

    /**
     * Assigned by casting the host activity in onActivityCreated, so the host must implement
     * OnTaskSelectionListener or the cast throws.
     */
    public TasksJournalListFragment.OnTaskSelectionListener mTaskSelectionListener;

    /**
     * Replaces null args with an empty Bundle, so the later getArguments().putInt and getInt calls
     * never see null.
     */
    public static TasksDictionaryFragment getInstance(Bundle args){
        TasksDictionaryFragment fragment = new TasksDictionaryFragment();
        fragment.setArguments((args == null) ? new Bundle() : args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = true;
        mShowNavigationBack = true;

        // The adapter must exist before onActivityCreated, which queries its count and attaches it
        // to the list.
        mTasksCursorOrder = DbTasksDictionary.getTasksDictionary();
        mAdapter = new TasksDictionaryAdapter(getActivity(), DbBase.open(mTasksCursorOrder));
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.frg_task_disctionary, content);
        mListView = ((ListViewEmpty) rootView.findViewById(R.id.frg_task_dictionary_list)).getListView();
        mAddTask = (ImageButton) rootView.findViewById(R.id.frg_task_dictionary_add);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFragmentToolbar.setTitle(R.string.label_tasks_dictionary_title);
        // Must be assigned before showDetails or updateList run below, since both call the
        // listener.
        mTaskSelectionListener = (TasksJournalListFragment.OnTaskSelectionListener) getActivity();


        // Restored filter, search and sort values are applied to the query through updateList
        // before the selection is re-established; a fresh start builds an empty TasksFilter.
        if (savedInstanceState != null) {
            mTasksFilter = savedInstanceState.getParcelable(BUNDLE_TASKS_FILTER_STATE_KEY);
            mSearchFilter = savedInstanceState.getString(BUNDLE_TASKS_SEARCH_STRING_KEY);
            mSortOrder = savedInstanceState.getString(BUNDLE_TASKS_SORT_STRING_KEY);
            updateList();
        } else {
            mTasksFilter = new TasksFilter();
        }

        mAddTask.setOnClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        if(mAdapter.getCount() > 0) {

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The fallback of 0 applies only to restored state; getInt on the arguments also
                // yields 0 when no position was stored, so the first row is selected by default.
                int loadSelectedItemPosition = savedInstanceState == null ?
                        getArguments().getInt(BUNDLE_SELECTED_ITEM_POSITION_KEY) :
                        savedInstanceState.getInt(BUNDLE_SELECTED_ITEM_POSITION_KEY, 0);
                showDetails(loadSelectedItemPosition);
            } else {
                // Portrait only highlights the stored row and does not notify the listener.
                mAdapter.setSelectedPosition(getArguments().getInt(BUNDLE_SELECTED_ITEM_POSITION_KEY));
            }

        } else {
            // An empty list sends a null template id so the host can clear its detail pane.
            showDetails(-1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Portrait refreshes the list on every resume; the argument is ignored because
        // onDetailsChanged only requeries.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            onDetailsChanged(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored in the arguments so onActivityCreated and onSaveInstanceState can read the last
        // clicked position.
        getArguments().putInt(BUNDLE_SELECTED_ITEM_POSITION_KEY, position);
        showDetails(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ADD_TASK_ACTIVITY_CODE) {
            // Requeries for this request code whatever resultCode the add-task screen returned.
            DbBase.requery(mTasksCursorOrder);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the arguments' value, not the adapter's current selection.
        outState.putInt(BUNDLE_SELECTED_ITEM_POSITION_KEY, getArguments().getInt(BUNDLE_SELECTED_ITEM_POSITION_KEY));
        outState.putParcelable(BUNDLE_TASKS_FILTER_STATE_KEY, mTasksFilter);
        outState.putString(BUNDLE_TASKS_SEARCH_STRING_KEY, mSearchFilter);
        outState.putString(BUNDLE_TASKS_SORT_STRING_KEY, mSortOrder);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetailsChanged(boolean isNeedToUpdateDetailPane) {
        DbBase.requery(mTasksCursorOrder);
    }

    @Override
    public void onSearchChanged(String searchString) {
        // Search matches only the tt.Name column.
        mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name"}, searchString);
        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortString) {
        mSortOrder = sortString.mSortStr;
        updateList();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            // favorites filter
            case CustomFilter.FILTER_FAVORITE_ID:
                mTasksFilter.setFavoritesFilter(((CustomFilter) filter).getPreparedSql());
                break;
            case R.string.label_outlet_custom_filter:
                mTasksFilter.setCustomFilter(((CustomFilter) filter).getPreparedSql());
                break;
            case R.id.tasks_dictionary_filter_state_id:
                // A deselected status filter, or one with no value, falls back to 0.
                mTasksFilter.setTaskStatus(filter.isSelected() && (filter.getFilterValue() != null) ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0);
                break;
            case R.id.tasks_dictionary_filter_type_id:
                // A deselected type filter, or one with no value, falls back to Integer.MIN_VALUE.
                mTasksFilter.setTaskType(filter.isSelected() && (filter.getFilterValue() != null) ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : Integer.MIN_VALUE);
                break;
        }
        updateList();
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mTasksFilter.resetFilters();
        updateList();
    }

    @Override
    public boolean filterValidate(String currentFilterQuery) {
        // A null or unchanged query is accepted without hitting the database.
        boolean result = true;
        String filterBeforeValidation = mTasksFilter.getCustomFilter();

        if (currentFilterQuery != null && !TextUtils.equals(currentFilterQuery, filterBeforeValidation)) {
            // The candidate is swapped in only for validation and then the previous custom filter
            // is put back, so a rejected query never stays in mTasksFilter.
            mTasksFilter.setCustomFilter(currentFilterQuery);
            result = DbTasksDictionary.validateTasksDictionaryQuery(mTasksFilter);
            mTasksFilter.setCustomFilter(filterBeforeValidation);
        }
        return result;
    }

    @Override
    public String getFilterSqlExpression() {
        return FilterSqlCommand.getSqlFilterSafe(mTasksCursorOrder);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> result = super.getFiltersList();

        // The type and status filters are built only while the base class reports no filters,
        // which stops them being rebuilt on later calls.
        if (!hasFilters()) {
            ListAdapter adapter = new ListAdapter(getActivity(),
                    DbBase.open(DbTasksDictionary.getFilterTaskTypes()));

            result.put(R.id.tasks_dictionary_filter_type_id, new Filter.FilterBuilder(Filter.Type.LIST, R.id.tasks_dictionary_filter_type_id, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_tasks_filter_types))
                    .build());

            ListAdapter statusAdapter = new ListAdapter(getActivity(),
                    DbBase.open(DbTasksDictionary.getFilterTaskDictionaryStatus()));

            result.put(R.id.tasks_dictionary_filter_state_id, new Filter.FilterBuilder(Filter.Type.LIST, R.id.tasks_dictionary_filter_state_id, FILTER_TAG)
                    .setFilterExtraData(statusAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_status))
                    .build());

            // The custom filter is offered only when custom filters exist for the outletTaskDict
            // key.
            if (DbCustomFilters.haveCustomFilters("outletTaskDict")) {
                result.put(R.string.label_outlet_custom_filter, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, R.string.label_outlet_custom_filter, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("outletTaskDict"))
                        .build());
            }
        }

        return result;
    }

    /**
     * After a requery, a different row may sit at the old selected position. For example, if
     * template A was selected at position 2 and a search drops it, position 2 may now hold B. The
     * ids then differ, so the selection is cleared and the listener gets null. With no template id
     * stored, the selection is always kept. A null model from getItem counts as not actual.
     */
    private void updateList() {
        DbTasksDictionary.updateTasksDictionary(mTasksCursorOrder, mSortOrder, mSearchFilter, mTasksFilter);
        DbBase.requery(mTasksCursorOrder);

        TaskDictionaryModel selectedModel = mAdapter.getItem(mAdapter.getSelectedItemPosition());

        boolean selectedItemIsActual = (mOutletTaskTemplateId == null || (selectedModel != null && selectedModel.mTaskTemplateId.equals(mOutletTaskTemplateId)));

        if(!selectedItemIsActual) {
            mOutletTaskTemplateId = null;
            mTaskSelectionListener.onTaskSelection(mOutletTaskTemplateId, -1);
            mAdapter.setSelectedPosition(-1);
        }
    }

    private void showDetails(int position) {

        // A position of -1 means no selection and skips the adapter lookup; both branches notify
        // the listener with -1 as the second argument.
        if (position != -1) {
            TaskDictionaryModel selectedModel = mAdapter.getItem(position);
            mOutletTaskTemplateId = selectedModel.mTaskTemplateId;
            mTaskSelectionListener.onTaskSelection(mOutletTaskTemplateId, -1);
            mAdapter.setSelectedPosition(position);
        } else {
            mOutletTaskTemplateId = null;
            mTaskSelectionListener.onTaskSelection(mOutletTaskTemplateId, -1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_task_dictionary_add:
                Intent intent = new Intent(getActivity(), OutletTaskActivity.class);
                // Opens OutletTaskActivity with template mode 0 and the save-to-main-table flag,
                // and waits for a result under ADD_TASK_ACTIVITY_CODE.
                intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 0);
                intent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
                startActivityForResult(intent, ADD_TASK_ACTIVITY_CODE);
                break;
        }
    }
}
