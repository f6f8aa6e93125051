/*
 * Shows a journal of outlet tasks as an expandable list, in either a task-grouped or an
 * outlet-grouped mode, with toolbar search, sort and filters, and an add button that starts task
 * creation. Each query change rebuilds or updates a DbTasksJournal list command, and its group
 * items feed a TasksJournalListAdapter. Taps on groups and children are reported to the hosting
 * activity through OnTaskSelectionListener. Search, sort, filter state, selection, expanded group
 * IDs and list mode are saved to the instance bundle, and the list mode is also kept in shared
 * preferences. onCreate must build the command and adapter before onCreateView attaches them and
 * onActivityCreated re-expands groups.
 */
package com.solroren.sw.general.outlets_task.journal;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.outlets_task.journal.GroupModel;
import com.solroren.dbProviders.mainDb.outlets_task.journal.ItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.journal.adapters.TasksJournalListAdapter;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksFilters;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksJournal;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.outlets.OutletFilters;

import java.util.ArrayList;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * Fragment that listens to its own list, its toolbar add button and a details pane, and keeps the
 * list's selection and expansion state in fields so they survive recreation.
 */
public class TasksJournalFragment extends ToolbarFragment implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener,
        GroupIndicatorClickListener, TaskDetailsFragment.TaskDetailsChangedListener,
        View.OnClickListener {

    /**
     * Sort IDs for the date sorts; the default and name sorts in getSortList use the literal IDs
     * 1000 to 1002.
     */
    private static final int SORT_ID_START_DATE = 1004;
    private static final int SORT_ID_END_DATE = 1005;

    /**
     * Intent extra flag that onClick sets when it opens the task editor from this journal.
     */
    public static final String IS_FROM_TASKS_JOURNAL = "IS_FROM_TASKS_JOURNAL";

    /**
     * Returned by getFormUIID as this screen's form identifier for the toolbar base class.
     */
    private static final String FORM_UUID = "{600A04BC-C503-43FC-9875-7340795AE943}";

    private static final String FILTER_TAG = "TasksJournalFragment.FILTER_TAG";
    /**
     * Task filters use negative keys so they cannot collide with the outlet filter keys 0 to 20 in
     * the same SparseArray; onFilterSelected dispatches on these keys and passes every other key
     * to mOutletFilters.
     */
    private static final int FILTER_ID_TASK_CREATION_DATE = -1;
    private static final int FILTER_ID_TASK_STATUS = -2;
    private static final int FILTER_ID_TASK_EXECUTION_STATUS = -3;
    private static final int FILTER_ID_TASK_TYPE = -4;
    private static final int FILTER_ID_TASK_ACTUAL = -5;

    private static final String BUNDLE_TASKS_FILTER_STATE_KEY = "tasks_filter_state";
    private static final String BUNDLE_TASKS_SORT_STRING_KEY = "tasks_sort_string";
    private static final String BUNDLE_TASKS_SEARCH_STRING_KEY = "tasks_search_string";
    private static final String BUNDLE_GROUP_POSITION_KEY = "selected_group";
    private static final String BUNDLE_CHILD_POSITION_KEY = "selected_child";
    private static final String BUNDLE_EXPANDED_GROUPS_KEY = "expanded_groups";
    /**
     * Serves both as the shared-preferences key for the persisted mode and as the bundle key in
     * onSaveInstanceState and onCreate.
     */
    private static final String LIST_MODE_PREFERENCES_KEY = "tasks_journal_list_mode";
    private static final String BUNDLE_OUTLET_FILTERS_KEY = "outlet_list_filters";

    /**
     * Request code that onActivityResult matches to recognise the return from OutletTaskActivity.
     */
    private static final int ADD_TASK_ACTIVITY_CODE = 100;

    /**
     * In tasks mode a group carries a task template ID and can be selected; in outlets mode a
     * group tap reports no task.
     */
    public static final int LIST_MODE_TASKS    = 1;
    public static final int LIST_MODE_OUTLETS = 2;

    /**
     * Holds the current query and its group items; initList replaces it when the mode changes, and
     * updateList re-runs it in place.
     */
    private DbTasksJournal.ListCmd mListCommand;
    private TasksJournalListAdapter mAdapter;

    private ObjectAnimator mFloatingButtonAnimation;

    private int mListMode;
    private ExpandableListView mList;
    /**
     * Selected group and child positions; -1 means nothing is selected, and onGroupClick stores a
     * child of -1 for a group-only selection.
     */
    private int mGroupPosition = -1;
    private int mChildPosition = -1;
    private AddFloatingActionButton mAddButton;
    private TasksFilter mTasksFilter;
    private OutletFilters mOutletFilters;
    private String mSortOrder;
    private String mSearchString;
    /**
     * Stores group IDs rather than positions, so expansion can be matched to the same groups after
     * the adapter is rebuilt; onGroupExpand and onGroupCollapse keep it in step with the list.
     */
    private ArrayList<String> mExpandedGroups = new ArrayList<>();
    private DataBridge mBlueBookHlp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // A fresh start takes the list mode from preferences, defaulting to tasks mode, and limits
        // outlet filters to the outlets that currently have tasks.
        if (savedInstanceState == null) {
            mTasksFilter = new TasksFilter();
            mListMode = SharedPrefsHlpr.getInt(LIST_MODE_PREFERENCES_KEY, LIST_MODE_TASKS);
            mOutletFilters = new OutletFilters();
            mOutletFilters.mInitialOutletsScope = DbTasksJournal.getOutletIds();
            // Runs only on a fresh start, not when state is restored after recreation.
            DbTaskStatusChange.writeNewTasks();
        }
        else {
            // Restores the values written under the same keys in onSaveInstanceState.
            mTasksFilter = savedInstanceState.getParcelable(BUNDLE_TASKS_FILTER_STATE_KEY);
            mSortOrder = savedInstanceState.getString(BUNDLE_TASKS_SORT_STRING_KEY);
            mSearchString = savedInstanceState.getString(BUNDLE_TASKS_SEARCH_STRING_KEY);
            mListMode = savedInstanceState.getInt(LIST_MODE_PREFERENCES_KEY);
            mGroupPosition = savedInstanceState.getInt(BUNDLE_GROUP_POSITION_KEY);
            mChildPosition = savedInstanceState.getInt(BUNDLE_CHILD_POSITION_KEY);
            mExpandedGroups = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY);
            mOutletFilters = savedInstanceState.getParcelable(BUNDLE_OUTLET_FILTERS_KEY);
        }
        // Passes the host activity and the saved state to the data bridge looked up by name from
        // ModuleManager.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);

        // Builds the command and adapter here, because onCreateView attaches mAdapter and
        // onActivityCreated reads its group count.
        initList();

        Logger.log(Event.TaskJournal, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layoutMain, Bundle savedInstanceState) {

        mFragmentToolbar.setTitle(R.string.label_tasks_journal_title);

        mList = new ExpandableListView(getActivity());
        mList.setGroupIndicator(null);

        mList.setId(R.id.task_journal_task_list);

        // The empty view is added to the layout beneath the list; setEmptyView then shows
        // whichever of the two applies.
        View emptyView = getEmptyView(null);
        mList.setEmptyView(emptyView);
        layoutMain.addView(emptyView);
        layoutMain.addView(mList);

        // ... for ADD task button
        mAddButton = new AddFloatingActionButton(getActivity());
        // Pins the add button to the bottom-right corner. onResume reads its bottom margin as the
        // base for the distance that hides it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen._base_padding_lr), getResources().getDimensionPixelSize(R.dimen._base_padding_tb2));
        mAddButton.setLayoutParams(params);
        mAddButton.setColorNormalResId(R.color._color_brand);
        mAddButton.setColorPressedResId(R.color._color_status_bar);
        layoutMain.addView(mAddButton);
        mAddButton.setOnClickListener(this);

        // Attaches the adapter that onCreate already built and reapplies a restored selection.
        showList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mList.setOnGroupClickListener(this);
        mList.setOnGroupCollapseListener(this);
        mList.setOnGroupExpandListener(this);
        mList.setOnChildClickListener(this);
        // Re-expands each group whose ID was saved. The listeners are already set, so
        // onGroupExpand runs for each one, and its contains check keeps the list free of
        // duplicates.
        if (mExpandedGroups.size() != 0) {
            int count = mAdapter.getGroupCount();
            for (int groupPosition = 0; groupPosition < count; groupPosition++) {
                long groupId = mAdapter.getGroupId(groupPosition);
                if (mExpandedGroups.contains(String.valueOf(groupId))) {
                    mList.expandGroup(groupPosition);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskJournal, Activity.Open);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the adapter from the command so that changes made while paused, such as in the
        // task editor, show up.
        refreshList();

        // Read on each resume, and a new scroll listener replaces the previous one each time.
        int baseBottomMargin = ((FrameLayout.LayoutParams)mAddButton.getLayoutParams()).bottomMargin;

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Scroll state from the previous onScroll call, used to detect the scroll direction;
            // both start at 0.
            private int lastVisibleItem = 0;
            private int lastY = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int scrollY = 0;
                View firstChild = view.getChildAt(0);

                if (firstChild != null) {
                    // The first child's top turns negative as that row scrolls up within the same
                    // first visible position.
                    scrollY = view.getChildAt(0).getTop();
                }

                // Content moving up, either to a later first row or to a higher top within the
                // same row, slides the button down by its margin plus height so it leaves the
                // screen; for example, a 24 px margin and 56 px height give a translation of 80.
                // Moving back restores 0. Equal values start no animation.
                if (firstVisibleItem > lastVisibleItem) {
                    startButtonAnimations(baseBottomMargin + mAddButton.getHeight());
                }
                else if (firstVisibleItem < lastVisibleItem) {
                    startButtonAnimations(0);
                }
                else if (scrollY < lastY) {
                    startButtonAnimations(baseBottomMargin + mAddButton.getHeight());
                }
                else if (scrollY > lastY) {
                    startButtonAnimations(0);
                }
                lastVisibleItem = firstVisibleItem;
                lastY = scrollY;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that the restore branch of onCreate reads.
        outState.putParcelable(BUNDLE_TASKS_FILTER_STATE_KEY, mTasksFilter);
        outState.putString(BUNDLE_TASKS_SORT_STRING_KEY, mSortOrder);
        outState.putString(BUNDLE_TASKS_SEARCH_STRING_KEY, mSearchString);
        outState.putInt(LIST_MODE_PREFERENCES_KEY, mListMode);
        outState.putInt(BUNDLE_GROUP_POSITION_KEY, mGroupPosition);
        outState.putInt(BUNDLE_CHILD_POSITION_KEY, mChildPosition);
        outState.putStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY, mExpandedGroups);
        outState.putParcelable(BUNDLE_OUTLET_FILTERS_KEY, mOutletFilters);

        // Hands the bundle to the data bridge before the base class saves its own state.
        mBlueBookHlp.put("onSaveInstanceState", outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels only the latest button animation, the one startButtonAnimations last stored.
        if (mFloatingButtonAnimation != null) {
            mFloatingButtonAnimation.cancel();
        }
    }

    @Override
    public void onSearchChanged(String searchText) {
        super.onSearchChanged(searchText);
        // searchText is dereferenced here, so it must not be null. Because the comparison ignores
        // case, a change in case alone does not re-query. A null mSearchString never compares
        // equal, so the first search always applies.
        if (!searchText.equalsIgnoreCase(mSearchString)) {
            mSearchString = searchText;
            updateList();
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortOrder) {
        super.onSortChanged(sortOrder);
        // The default sort model carries a null sort string, which is passed on to the query as it
        // is.
        mSortOrder = sortOrder.mSortStr;
        updateList();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // Each list filter passes the chosen item's filterIntId, or a sentinel when it is cleared
        // or has no value: Integer.MIN_VALUE for type, 0 for execution status and -1 for status.
        switch (filter.getFilterId()) {
            case FILTER_ID_TASK_ACTUAL:
                mTasksFilter.setTaskActual(filter.isSelected());
                break;
            case FILTER_ID_TASK_TYPE:
                mTasksFilter.setTaskType(filter.isSelected() && filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : Integer.MIN_VALUE);
                break;
            case FILTER_ID_TASK_EXECUTION_STATUS:
                mTasksFilter.setTaskStatus(filter.isSelected() && filter.getFilterValue() != null
                        ? ((ListItemValueModel) filter.getFilterValue()).filterIntId
                        : 0);
                break;
            case FILTER_ID_TASK_STATUS:
                mTasksFilter.setTaskStatus(filter.isSelected() && filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1);
                break;
            case FILTER_ID_TASK_CREATION_DATE:
                // Creation date is taken from the value alone, without checking isSelected; a null
                // value clears it.
                mTasksFilter.setTaskCreationDate(filter.getFilterValue() == null ? null
                        : filter.getFilterValue().getFilterTextValue());
                break;
            case R.string.label_outlet_custom_filter:
                // Custom and favorite filters arrive as CustomFilter and supply ready SQL for the
                // task filter.
                mTasksFilter.setCustomFilter(((CustomFilter) filter).getPreparedSql());
                break;
            // favorites filter
            case CustomFilter.FILTER_FAVORITE_ID:
                mTasksFilter.setFavoritesFilter(((CustomFilter) filter).getPreparedSql());
                break;
            default:
                // Outlet filters receive the full filter array so they can update the filters that
                // depend on them.
                mOutletFilters.onFilterSelected(filter, getFiltersList(), getContext());
                break;
        }
        // Every filter change moves the highlight to the first child of the first group,
        // re-queries, and then shows that first task.
        setSelectedPosition(0, 0);
        updateList();
        focusSingleView();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mTasksFilter.resetFilters();
        mOutletFilters.clean();
        // After clearing, rebuilds the route choices from the responsible-person filter (key 5)
        // and route filter (key 6), and the network choices from key 8, so the dependent lists are
        // no longer narrowed.
        mOutletFilters.refreshRouteList(getFilter(5), getFilter(6));
        mOutletFilters.refreshNetworkList(getFilter(8));
        setSelectedPosition(0, 0);
        updateList();
        focusSingleView();
    }

    @Override
    public boolean filterValidate(String expression) {
        String customFilterStorage = mTasksFilter.getCustomFilter();
        boolean isEmpty = true;
        // Swaps the candidate expression in, validates it against the database with the other
        // filters, and then restores the stored one. For example, with stored "A" and candidate
        // "B", the check runs with "B" and the filter ends as "A". A null or unchanged expression
        // returns true without querying.
        if (expression != null && !TextUtils.equals(expression, customFilterStorage)) {
            mTasksFilter.setCustomFilter(expression);
            isEmpty = DbTasksJournal.validateFilter(mTasksFilter, mOutletFilters);
            mTasksFilter.setCustomFilter(customFilterStorage);
        }
        return isEmpty;
    }

    @Override
    public String getFilterSqlExpression() {
        // Reads the SQL filter of the current list command, so it reflects the latest initList or
        // updateList.
        return FilterSqlCommand.getSqlFilterSafe(mListCommand).toString();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_activity_standard_view:
                // Passes the current session ID to the data bridge under "startFromVisit".
                mBlueBookHlp.put("startFromVisit", DbSession.getCurrentSessionId());
                return true;
            case R.id.ab_tasks_journal_switch_mode:
                // Toggles between the two modes, persists the choice, then rebuilds the command
                // and adapter. The saved group IDs belong to the previous mode's grouping, so they
                // are cleared.
                mListMode = mListMode == LIST_MODE_TASKS ? LIST_MODE_OUTLETS : LIST_MODE_TASKS;
                SharedPrefsHlpr.putInt(LIST_MODE_PREFERENCES_KEY, mListMode);
                initList();
                showList();
                mExpandedGroups.clear();
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful return from the add-task request.
        if (requestCode == ADD_TASK_ACTIVITY_CODE &&
                resultCode == android.app.Activity.RESULT_OK) {
            if (data != null && data.hasExtra("TASK_TEMPLATE_ID")) {
                // Records a status for the template ID that the editor returned, when one is
                // present.
                DbTaskStatusChange.writeTaskStatus(data.getStringExtra("TASK_TEMPLATE_ID"));
            }
            // Recomputes the outlet scope and filter choices before reloading, so that outlets
            // gained through the new task appear in the filters.
            refreshOutletFilters();
            refreshList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetailsChanged(boolean statusChanged) {
        // The outlet filter choices are rebuilt only when a task status changed; the list is
        // refreshed every time.
        if (statusChanged) {
            refreshOutletFilters();
        }
        refreshList();
    }

    @Override
    public void onClick(View view) {
        if (view instanceof AddFloatingActionButton) {
            Logger.log(Event.TaskJournal, Activity.Click);
            ((TasksJournalActivity) getActivity()).mShowListFragment = true;
            Intent intent = new Intent(getActivity(), OutletTaskActivity.class);
            intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 0);
            intent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
            intent.putExtra(IS_FROM_TASKS_JOURNAL, true);
            // Creates a new template before launching, so the editor opens on an existing template
            // ID, and asks it to save to the main table.
            intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", DbOutletTaskTemplate.createOutletTaskTemplate());
            startActivityForResult(intent, ADD_TASK_ACTIVITY_CODE);
        }
    }

    @Override
    public void onIndicatorClick(int groupPosition) {
        String groupId = String.valueOf(mAdapter.getGroupId(groupPosition));
        // Uses mExpandedGroups as the record of expansion, since the expand and collapse listeners
        // keep it in step with the list.
        if (mExpandedGroups.contains(groupId)) {
            mList.collapseGroup(groupPosition);
        }
        else {
            mList.expandGroup(groupPosition);
        }
    }


    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Logger.log(Event.TaskJournal, Activity.Click);
        performGroupSelection(mAdapter.getGroup(groupPosition));
        // In tasks mode the tapped group is highlighted; in outlets mode the highlight is cleared
        // to -1 and -1.
        setSelectedPosition(mListMode == LIST_MODE_TASKS ? groupPosition : -1, -1);
        mChildPosition = -1;
        mGroupPosition = mListMode != LIST_MODE_TASKS ? -1 : groupPosition;
        // Returning true consumes the tap, so ExpandableListView does not toggle the group itself;
        // expansion happens only through onIndicatorClick.
        return true;
    }


    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        Logger.log(Event.TaskJournal, Activity.Click);
        // Reports the task and outlet first; performSelection may also reload the list when the
        // item's status changed.
        performSelection(mAdapter.getChild(groupPosition, childPosition));
        setSelectedPosition(groupPosition, childPosition);
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
        // Consumes the click so the list applies no default handling.
        return true;
    }


    @Override
    public void onGroupCollapse(int groupPosition) {
        // Removes by ID value, so a group that is not in the list leaves it unchanged.
        mExpandedGroups.remove(String.valueOf(mAdapter.getGroupId(groupPosition)));
    }


    @Override
    public void onGroupExpand(int groupPosition) {
        String groupId = String.valueOf(mAdapter.getGroupId(groupPosition));
        // Keeps each ID at most once, even when a group is expanded again during restore.
        if (!mExpandedGroups.contains(groupId)) {
            mExpandedGroups.add(groupId);
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Adds the mode-switch action handled in onMenuItemClick, shown as an icon when there is
        // room.
        menu.add(Menu.NONE, R.id.ab_tasks_journal_switch_mode, Menu.NONE, R.string.label_tasks_journal_mode).
                setIcon(R.drawable._ic_ab_change).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        // Each sort string is an SQL ORDER BY fragment. The default entry is null, meaning no
        // explicit order, and the name sorts use Android's LOCALIZED collation.
        sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(SORT_ID_START_DATE, R.string.label_tasks_sort_start_date, " StartDate ASC "));
        sortList.add(new SortHelper.SortModel(SORT_ID_END_DATE, R.string.label_tasks_sort_end_date, " EndDate ASC "));
        sortList.add(new SortHelper.SortModel(1001, R.string.svm_sort_asc, " Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(1002, R.string.svm_sort_desc, " Name COLLATE LOCALIZED DESC "));
        return sortList;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();

        // Builds the filters only once, when the base class has none yet; later calls return the
        // existing array with its current selections.
        if (!hasFilters()) {
            ListAdapter taskTypeAdapter = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterTaskTypes());
            ListAdapter taskStatusAdapter = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterTaskStatus());
            ListAdapter taskCreationDateAdapter = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterTaskCreationDate());
            ListAdapter taskExecutionStatusAdapter = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterExecutionStatus(false));

            Filter fltActualTask = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_ID_TASK_ACTUAL, FILTER_TAG)
                .setFilterName(getString(R.string.label_tasks_filter_actual))
                .build();
            filters.put(FILTER_ID_TASK_ACTUAL, fltActualTask);

            // The "actual" checkbox starts from a stored preference, which is copied into
            // mTasksFilter so the first query matches the checkbox.
            boolean showActualTasks = Preferences.getObj().B_SHOW_ACTUAL_TASKS_SUPERVISOR.get();
            filters.get(FILTER_ID_TASK_ACTUAL).setSelected(showActualTasks);
            mTasksFilter.setTaskActual(showActualTasks);

            Filter fltTaskType = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_TYPE, FILTER_TAG)
                    .setFilterExtraData(taskTypeAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_types))
                    .build();
            filters.put(FILTER_ID_TASK_TYPE, fltTaskType);

            Filter taskTaskExecutionStatusFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_EXECUTION_STATUS, FILTER_TAG)
                    .setFilterExtraData(taskExecutionStatusAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_execution_status))
                    .build();
            filters.put(FILTER_ID_TASK_EXECUTION_STATUS, taskTaskExecutionStatusFilter);

            Filter taskTaskStatusFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_STATUS, FILTER_TAG)
                    .setFilterExtraData(taskStatusAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_status))
                    .build();
            filters.put(FILTER_ID_TASK_STATUS, taskTaskStatusFilter);

            Filter taskCreationDateFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TASK_CREATION_DATE, FILTER_TAG)
                    .setFilterExtraData(taskCreationDateAdapter)
                    .setFilterName(getResources().getString(R.string.label_tasks_creation_date))
                    .build();

            filters.put(FILTER_ID_TASK_CREATION_DATE, taskCreationDateFilter);

            Filter geographyFilter = mOutletFilters.initGeographyMultiLevelFilter(getActivity());
            // Starts a new visual group, separating the outlet filters from the task filters
            // above.
            geographyFilter.setIsStartOfNewGroup(true);
            filters.put(0, geographyFilter);

            Filter classificationFilter = mOutletFilters.initClassificationFilter(getActivity());
            filters.put(1, classificationFilter);

            Filter altClassificationFilter = mOutletFilters.initAltClassificationFilter(getActivity());
            filters.put(2, altClassificationFilter);

            // Route choices depend on the responsible-person filter, and network choices on the
            // network-type filter, so each parent is built first and passed in.
            Filter responsiblePersonFilter = mOutletFilters.initResponsiblePersonFilter(getActivity(), true);
            filters.put(5, responsiblePersonFilter);
            filters.put(6, mOutletFilters.initRouteFilter(getActivity(), responsiblePersonFilter));

            Filter networkTypesFilter = mOutletFilters.initNetworkTypeFilter(getActivity());
            filters.put(7, networkTypesFilter);
            filters.put(8, mOutletFilters.initNetworkFilter(getActivity(), networkTypesFilter));

            filters.put(9, mOutletFilters.initFormatFilter(getActivity()));
            filters.put(10, mOutletFilters.initStatusFilter(getActivity()));
            filters.put(12, mOutletFilters.initNetworkExtFormatsFilter(getActivity()));

            // The last-sold filter is optional; key 20 is left empty when it is not available.
            Filter lastSoldFilter = mOutletFilters.initLastSoldFilter(getActivity());
            if (lastSoldFilter != null) {
                filters.put(20, lastSoldFilter);
            }

            boolean shouldUpdateOutletScope = false;
            if (DbCustomFilters.haveCustomFilters("outletTasks")) {
                Filter customFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, R.string.label_outlet_custom_filter, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("outletTasks"))
                        .build();
                // When a default custom filter applies, its prepared SQL is applied at once so the
                // first list already reflects it.
                shouldUpdateOutletScope = CustomFilter.hasDefaultFilter("outletTasks", this, getToolbarActivity(), true);
                if (shouldUpdateOutletScope) {
                    CustomFilter defaultFilter = (CustomFilter) customFilter;
                    defaultFilter.initDefaultFilter("outletTasks");
                    mTasksFilter.setCustomFilter(defaultFilter.getPreparedSql());
                }
                filters.put(R.string.label_outlet_custom_filter, customFilter);
            }

            // Re-queries only when the starting state differs from an unfiltered list, either
            // through a default custom filter or through a preselected "actual" checkbox.
            if (shouldUpdateOutletScope || filters.get(FILTER_ID_TASK_ACTUAL).isSelected()) {
                setSelectedPosition(0, 0);
                updateList();
                focusSingleView();
            }
        }
        return filters;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_tasks_journal_title;
    }

    /**
     * Animates from the current translation to the absolute target over one second; each call
     * creates a new animator and keeps only the latest.
     */
    private void startButtonAnimations(float translationY) {
        mFloatingButtonAnimation = ObjectAnimator.ofFloat(mAddButton, View.TRANSLATION_Y, translationY);
        mFloatingButtonAnimation.setDuration(1000);
        mFloatingButtonAnimation.start();
    }

    private void showList() {
        mList.setAdapter(mAdapter);
        // A selection is reapplied only when both positions are set; initList has already passed
        // the same pair to the adapter.
        if (mGroupPosition != -1 && mChildPosition != -1) {
            setSelectedPosition(mGroupPosition, mChildPosition);
        }
    }

    private void initList() {
        // Chooses the grouping query for the mode; any other mode value leaves mListCommand
        // unchanged.
        switch (mListMode) {
            case LIST_MODE_OUTLETS:
                mListCommand = DbTasksJournal.createGroupOutletsModeCO(mSortOrder, mSearchString, mTasksFilter, mOutletFilters);
                break;
            case LIST_MODE_TASKS:
                mListCommand = DbTasksJournal.createGroupTasksModeCO(mSortOrder, mSearchString, mTasksFilter, mOutletFilters);
                break;
        }
        // A new adapter receives the current selection, filters, search and sort, so a rebuilt
        // list keeps showing the same state.
        mAdapter = new TasksJournalListAdapter(getActivity(), this, mListCommand.getGroupItems(), mListMode);
        mAdapter.setSelectedPosition(mGroupPosition, mChildPosition);
        mAdapter.setFilters(mTasksFilter, mOutletFilters);
        mAdapter.setSearch(mSearchString);
        mAdapter.setSortOrder(mSortOrder);
    }

    private void setSelectedPosition(int group, int child) {
        mAdapter.setSelectedPosition(group, child);
    }

    private void updateList() {
        // Re-runs the query with the current sort, search and filters, then gives the adapter the
        // new items and the state it shows with them.
        DbTasksJournal.update(mListCommand,
                mSortOrder, mSearchString, mTasksFilter, mOutletFilters);

        mAdapter.setItems(mListCommand.getGroupItems());
        mAdapter.setSearch(mSearchString);
        mAdapter.setSortOrder(mSortOrder);
        mAdapter.setFilters(mTasksFilter, mOutletFilters);
        mAdapter.notifyDataSetChanged();
    }

    private void refreshList() {
        // Reloads the items without passing new query parameters, for cases where only the data
        // may have changed.
        mAdapter.setItems(mListCommand.getGroupItems());
        mAdapter.notifyDataSetChanged();
    }

    private void performGroupSelection(GroupModel group) {
        // Tells the host which task was tapped. Outlets mode reports no task, and tasks mode
        // passes the group's ownership as the edit flag. The host must implement
        // OnTaskSelectionListener.
        switch (mListMode) {
            case LIST_MODE_OUTLETS:
                ((OnTaskSelectionListener) getActivity())
                        .onTaskSelection(null, -1, false);
                break;
            case LIST_MODE_TASKS:
                ((OnTaskSelectionListener) getActivity())
                        .onTaskSelection(group.mTaskTemplateId, -1, group.isOwner);
                break;
        }
    }

    private void performSelection(ItemModel item) {
        ((OnTaskSelectionListener) getActivity())
                .onTaskSelection(item.mTaskTemplateId, item.mOLId, true);
        // A positive mStatusChanged marks an item whose status change has not been handled;
        // updating it and reloading redraws the row.
        if (item.mStatusChanged > 0) {
            DbTaskStatusChange.updateTaskStatus(item.mTaskTemplateId, item.mOLId);
            mAdapter.setItems(mListCommand.getGroupItems());
            mAdapter.notifyDataSetChanged();
        }
    }

    private void focusSingleView() {
        // Runs only while a group is selected and the list has groups, and it assumes the first
        // group has at least one child; it scrolls to the top and reports that first child.
        if (mGroupPosition != -1 && mAdapter.getGroupCount() != 0) {
            String taskTemplateId = mAdapter.getChild(0, 0).mTaskTemplateId;
            long OLId = mAdapter.getChild(0, 0).mOLId;
            mList.smoothScrollToPosition(0);
            ((OnTaskSelectionListener) getActivity()).onTaskSelection(taskTemplateId, OLId, true);
        }
    }

    private void refreshOutletFilters() {
        // Recomputes the outlet scope first, because each filter built below draws its choices
        // from it.
        mOutletFilters.mInitialOutletsScope = DbTasksJournal.getOutletIds();

        Filter fltGeography = mOutletFilters.initGeographyMultiLevelFilter(getActivity());
        // Only the extra data of each existing toolbar filter is replaced, so the filter objects
        // registered in getFiltersList stay in place under the same keys.
        getFilter(0).resetFilterExtraData(fltGeography.getFilterExtraData());

        Filter fltClassification = mOutletFilters.initClassificationFilter(getActivity());
        getFilter(1).resetFilterExtraData(fltClassification.getFilterExtraData());

        Filter fltAltClassification = mOutletFilters.initAltClassificationFilter(getActivity());
        getFilter(2).resetFilterExtraData(fltAltClassification.getFilterExtraData());

        Filter fltResPerson = mOutletFilters.initResponsiblePersonFilter(getActivity(), true);
        getFilter(5).resetFilterExtraData(fltResPerson.getFilterExtraData());
        getFilter(6).resetFilterExtraData(mOutletFilters.initRouteFilter(getActivity(), fltResPerson).getFilterExtraData());

        Filter fltNetworkType = mOutletFilters.initNetworkTypeFilter(getActivity());
        getFilter(7).resetFilterExtraData(fltNetworkType.getFilterExtraData());
        // Here the network filter is built with a null parent, while getFiltersList passes the
        // network-type filter.
        getFilter(8).resetFilterExtraData(mOutletFilters.initNetworkFilter(getActivity(), null).getFilterExtraData());


        getFilter(9).resetFilterExtraData(mOutletFilters.initFormatFilter(getActivity()).getFilterExtraData());
        getFilter(10).resetFilterExtraData(mOutletFilters.initStatusFilter(getActivity()).getFilterExtraData());
        getFilter(12).resetFilterExtraData(mOutletFilters.initNetworkExtFormatsFilter(getActivity()).getFilterExtraData());

        Filter filter = getFilter(20);
        Filter newFilter = mOutletFilters.initLastSoldFilter(getActivity());
        // Key 20 exists only when getFiltersList found a last-sold filter, so both the old and the
        // new filter must be present.
        if ((filter != null) && (newFilter != null)) {
            filter.resetFilterExtraData(newFilter.getFilterExtraData());
        }
    }

    /**
     * An interface for containing activity OnTaskSelectionListener that will be executed on touch
     * on tasks from Journal List.
     */
    public interface OnTaskSelectionListener {
        /**
         * touch handler
         *
         * @param taskTemplateId tasks which was touched
         * @param OLId is id of outlet
         * @param isSingleEdit edit flag
         */
        void onTaskSelection(String taskTemplateId, long OLId, boolean isSingleEdit);
    }
}
