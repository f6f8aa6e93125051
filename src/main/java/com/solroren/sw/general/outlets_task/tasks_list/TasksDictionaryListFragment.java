/*
 * Shows task templates in an expandable list that is grouped either by task or by outlet, and
 * feeds the selected row into a sibling TasksDictionaryFragment. The toolbar's filter, sort and
 * search callbacks each write into one shared TasksFilter, the search string or the sort string,
 * and then call update(), which re-runs DbAllTasks.updateGroup on the current list command and
 * pushes the rows and criteria into the adapter. showList() builds that command and adapter for
 * the current grouping mode, so it has to run, from onCreateView or the mode toggle, before
 * update() or any click handler touches them. Expanded groups are tracked by group id and survive
 * recreation through the saved-state bundle, together with the filter, the search string, the mode
 * and the selected positions. The nested TaskDateFilter supplies the end-date filter views, which
 * use MaterialDatePicker.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryChildModel;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.GeographyFiltersMultiLevelAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CalendarValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksFilters;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletAltClassificationGroupMultyLevel;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletGroupMultyLevelAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.TasksDictionaryListAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbAllTasks;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * The fragment is its own listener for group and child clicks, group expand and collapse, the
 * adapter's group-indicator taps and the add button, so every callback below shares the same
 * mAdapter, mList and mTasksFilter state.
 */
public class TasksDictionaryListFragment extends ToolbarFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener, GroupIndicatorClickListener, View.OnClickListener {
    /**
     * Public bundle key for the parcelled TasksFilter; onSaveInstanceState writes it and onCreate
     * reads it back.
     */
    public static final String BUNDLE_FILTER = "AllTasksListFragment.BUNDLE_FILTER";
    /**
     * Public bundle key for the built search SQL fragment, saved so that a recreated list keeps
     * applying the same search.
     */
    public static final String BUNDLE_SEARCH = "AllTasksListFragment.BUNDLE_SEARCH";
    /**
     * Bundle key for mExpandedGroup, which holds group ids as strings rather than positions.
     */
    private static final String BUNDLE_EXPANDED_GROUPS_KEY = "expanded_groups";
    private static final String BUNDLE_GROUP_POSITION_KEY = "selected_group";
    private static final String BUNDLE_CHILD_POSITION_KEY = "selected_child";
    /**
     * Used both as the SharedPrefsHlpr key that persists the grouping mode across sessions and as
     * the bundle key that keeps it across recreation.
     */
    private static final String LIST_MODE_PREFERENCES_KEY = "tasks_dictionary_list_mode";
    /**
     * Returned by getFormUIID() to identify this screen to the toolbar base class.
     */
    private static final String FORM_UUID = "{B9E8C549-C151-4582-9E2B-2B496FE0066C}";
    /**
     * Sort ids are handed to SortHelper together with their SQL order clauses in getSortList();
     * 1000 to 1002 are used there as literals.
     */
    private static final int SORT_ID_END_DATE = 1005;
    private static final String FILTER_TAG = "tasks_all_filter_tag";
    private static final int SORT_ID_ADDITIONAL = 1006;
    /**
     * The two grouping modes. The menu toggle flips between them and showList() switches on them
     * to choose the query and how the adapter lays out rows.
     */
    public final static int GROUP_TASKS = 1;
    public final static int GROUP_OUTLETS = 2;
    /**
     * Filter ids below serve as keys in the SparseArray built by getFiltersList() and as the case
     * labels in onFilterSelected(), so each id must stay unique and match in both places.
     */
    private final int FILTER_TODAYS_TASKS_ID = 0;
    private final int FILTER_TASK_DATE_END_FROM = 1;
    private final int FILTER_TASK_DATE_END_TO = 2;
    private final int FILTER_TASK_TYPE_ID = 3;
    private final int FILTER_TASK_STATUS_ID = 4;
    private final int FILTER_ALT_CLASS_ID = 5;
    private final int FILTER_OUTLET_CLASS_ID = 6;
    private final int FILTER_GEOGRAPHY_ID = 7;
    private final int FILTER_SEGMENT_ID = 8;
    private final int FILTER_NETWORKS_ID = 9;
    private final int FILTER_FORMATS_ID = 10;
    private final int FILTER_EXTERNAL_FROMAT_ID = 11;
    private final int FILTER_NETWORK_TIERE_ID = 12;
    private final int FILTER_PROXIMITY_FACTORS_ID = 13;
    private final int FILTER_CUSTOM_ID = 14;
    private final int FILTER_LAST_SOLD_ID = 15;
    /**
     * Outlet ids taken from each group's mOlId in showList(); they are joined into
     * mInitialOutletsScope.
     */
    private ArrayList<String> mOutletsWithTasks;
    private ActionBarDrawerToggle mDrawerToggle;
    private AddFloatingActionButton mAddButton;
    private TasksDictionaryListAdapter mAdapter;
    private ExpandableListView mList;
    /**
     * Group ids as strings for the groups that are currently expanded. The expand and collapse
     * listeners keep this list up to date, and onViewCreated uses it to re-expand the matching
     * groups after recreation.
     */
    private ArrayList<String> mExpandedGroup;
    private boolean mIsLandOnTablet;
    private String mSearchFilter;
    /**
     * Either GROUP_TASKS or GROUP_OUTLETS; it chooses the query in showList() and the validation
     * query in filterValidate().
     */
    private int mListMode;
    /**
     * Single criteria object shared by the filter callbacks, update() and the adapter; it is
     * created in onCreate, so it is never null afterwards.
     */
    private TasksFilter mTasksFilter;
    /**
     * Query command built in showList(); update() re-runs it with new criteria, and
     * writeTaskStatusViewed re-reads its items without querying again.
     */
    private DbAllTasks.ListCmd mListCommand;
    /**
     * Last tapped group and child. A child value of -1 means that a group row, not a task row, was
     * chosen. When there is no saved state both start at 0.
     */
    private int mGroupPosition;
    private int mChildPosition;
    /**
     * Comma-joined outlet ids from the rows shown by the last showList(); the networks filter list
     * is loaded for this scope.
     */
    private String mInitialOutletsScope;

    /**
     * addTask is wrapped by SpamProtectedAction with 5000L, and the add button calls this wrapper
     * rather than addTask directly.
     */
    private final  Action0 mClickAddTask = new SpamProtectedAction<>(5000L, (Action0) this::addTask).getAction();

    /**
     * Callback the detail fragment implements. outletId is -1 when the selection is a whole group
     * rather than one task-outlet row.
     */
    public interface OnTaskSelectionListener {
        void onTaskSelection(String taskTemplateId, long outletId);
    }

    /**
     * Declared as a field initializer because AndroidX requires registerForActivityResult before
     * the fragment is created. On RESULT_OK it records a status for the returned template id, if
     * that extra is present, and reloads the list either way; other result codes change nothing.
     */
    private final ActivityResultLauncher<Intent> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null && data.hasExtra("TASK_TEMPLATE_ID")) {
                DbTaskStatusChange.writeTaskStatus(data.getStringExtra("TASK_TEMPLATE_ID"));
            }
            update();
        }
    });

    /**
     * A null args is replaced with an empty Bundle, so getArguments() on the new instance never
     * returns null.
     */
    public static TasksDictionaryListFragment getInstance(Bundle args) {
        TasksDictionaryListFragment instance = new TasksDictionaryListFragment();
        if (args == null) {
            args = new Bundle();
        }
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation every list setting comes from the bundle. Otherwise only the mode is
        // read from preferences, defaulting to GROUP_TASKS, and the expanded list starts empty.
        if (savedInstanceState != null) {
            mTasksFilter = savedInstanceState.getParcelable(BUNDLE_FILTER);
            mSearchFilter = savedInstanceState.getString(BUNDLE_SEARCH);
            mListMode = savedInstanceState.getInt(LIST_MODE_PREFERENCES_KEY);
            mGroupPosition = savedInstanceState.getInt(BUNDLE_GROUP_POSITION_KEY);
            mChildPosition = savedInstanceState.getInt(BUNDLE_CHILD_POSITION_KEY);
            mExpandedGroup = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY);
        } else {
            mListMode = SharedPrefsHlpr.getInt(LIST_MODE_PREFERENCES_KEY, GROUP_TASKS);
            mExpandedGroup = new ArrayList<>();

        }
        // Value passed to the ToolbarFragment base class; its meaning lies in that class.
        mToolbarUseMode = 2;
        // The filter is still null on a first start, or if the bundle held none under
        // BUNDLE_FILTER.
        if (mTasksFilter == null)
            mTasksFilter = new TasksFilter();
        Configuration config = getResources().getConfiguration();
        // True only for a landscape screen that is large or bigger. A large tablet held in
        // portrait gives false, so focusSingleView then leaves the detail pane alone.
        mIsLandOnTablet = config.orientation == Configuration.ORIENTATION_LANDSCAPE && (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        Logger.log(Event.TaskDictionary, Activity.Create);
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        setDrawerToggle();
        mList = new ExpandableListView(getActivity());
        mList.setGroupIndicator(null);
        mList.setId(R.id.task_dictionary_task_list);
        View emptyView = getEmptyView(null);
        mList.setEmptyView(emptyView);
        container.addView(emptyView);
        container.addView(mList);

        // The add button and its spacer footer appear only when the user preference allows
        // creating tasks from this screen.
        if ((boolean) UserPrefs.getObj().ALLOW_CREATION_TASKS_FROM_DICTIONARY.get()) {
            addFloatingButton(container);
            // empty footer so the list can scroll past the floating button
            Space space = new Space(getContext());
            // The footer is added before showList() sets the adapter, because ListView on older
            // Android versions rejects footers added after an adapter; the 300 px height keeps the
            // last rows from sitting under the button.
            space.setMinimumHeight(300);
            mList.addFooterView(space);
            mList.setFooterDividersEnabled(false);
        }

        // Creates mListCommand and mAdapter; onViewCreated and every handler below depend on them
        // being set here.
        showList();
    }

    /**
     * Pins the floating add button to the bottom-right corner with the base padding dimensions as
     * margins. Taps reach onClick, which sends them through the guarded mClickAddTask.
     */
    private void addFloatingButton(FrameLayout container) {
        mAddButton = new AddFloatingActionButton(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen._base_padding_lr), getResources().getDimensionPixelSize(R.dimen._base_padding_tb2));
        mAddButton.setLayoutParams(params);
        mAddButton.setColorNormalResId(R.color._color_brand);
        mAddButton.setColorPressedResId(R.color._color_status_bar);
        container.addView(mAddButton);
        mAddButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskDictionary, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        menu.add(Menu.NONE, R.id.ab_tasks_dictionary_switch_mode, Menu.NONE, R.string.label_tasks_journal_mode).setIcon(R.drawable._ic_ab_change).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.ab_tasks_dictionary_switch_mode) {
            mListMode = mListMode == GROUP_TASKS ? GROUP_OUTLETS : GROUP_TASKS;
            SharedPrefsHlpr.putInt(LIST_MODE_PREFERENCES_KEY, mListMode);
            showList();
            mExpandedGroup.clear();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onClick(View view) {
        if (view instanceof AddFloatingActionButton) {
            mClickAddTask.run();
        }
    }

    /**
     * Creates a new template record through DbOutletTaskTemplate before launching
     * OutletTaskActivity and passes its id in the extras; the result comes back through
     * mActivityResultLauncher.
     */
    private void addTask() {
        Logger.log(Event.TaskJournal, Activity.Click);
        Intent taskIntent = new Intent(getActivity(), OutletTaskActivity.class);
        taskIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 0);
        taskIntent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
        taskIntent.putExtra("BUNDLE_KEY_SHOW_OUTLETS_TAB", true);
        taskIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", DbOutletTaskTemplate.createOutletTaskTemplate());
        mActivityResultLauncher.launch(taskIntent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList.setOnGroupClickListener(this);
        mList.setOnGroupCollapseListener(this);
        mList.setOnGroupExpandListener(this);
        mList.setOnChildClickListener(this);
        // When the list is empty there is nothing to restore, which skips the loop over all
        // groups.
        if (mExpandedGroup.size() != 0) {
            int count = mAdapter.getGroupCount();
            for (int position = 0; position < count; position++) {
                long groupId = mAdapter.getGroupId(position);
                if (mExpandedGroup.contains(String.valueOf(groupId)))
                    mList.expandGroup(position);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(BUNDLE_FILTER, mTasksFilter);
        outState.putString(BUNDLE_SEARCH, mSearchFilter);
        outState.putInt(LIST_MODE_PREFERENCES_KEY, mListMode);
        outState.putInt(BUNDLE_GROUP_POSITION_KEY, mGroupPosition);
        outState.putInt(BUNDLE_CHILD_POSITION_KEY, mChildPosition);
        outState.putStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY, mExpandedGroup);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSearchChanged(String newText) {
        super.onSearchChanged(newText);
        mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name", "o.OLName", "o.OLTradingName"}, newText);
        update();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        // The extra order ranks rows by IsOverdue ascending. Overdue rows are then ordered by the
        // negated obligation field, which puts larger values first, and by end date; other rows
        // are ordered by end date and then by the negated field. Name and creation date break
        // ties.
        if (Preferences.getObj().B_SHOW_TASK_COMPLETION_LIST.get()) {
            sortList.add(new SortHelper.SortModel(SORT_ID_ADDITIONAL, R.string.label_tasks_sort_additional,
                    " IsOverdue, CASE WHEN IsOverdue THEN -" + ExecutionObligationModel.getOrderingFieldAsc() + " ELSE Date(tt.EndDate) END," +
                            " CASE WHEN IsOverdue THEN Date(tt.EndDate) ELSE - " + ExecutionObligationModel.getOrderingFieldAsc() + " END, " +
                            "tt.Name, tt.CreationDate ASC "));
        }
        sortList.add(new SortHelper.SortModel(SORT_ID_END_DATE, R.string.label_tasks_sort_end_date, " EndDate ASC "));
        sortList.add(new SortHelper.SortModel(1001, R.string.svm_sort_asc, " Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(1002, R.string.svm_sort_desc, " Name COLLATE LOCALIZED DESC "));
        return sortList;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        update();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        @SuppressWarnings("unchecked")
        SparseArray<Filter> filterList = super.getFiltersList();
        if (!hasFilters()) {
            Filter filter;
            filter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_TODAYS_TASKS_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_tasks_filter_todays))
                    .build();
            filterList.put(FILTER_TODAYS_TASKS_ID, filter);

            // From/to bounds on the task end date, each using its own TaskDateFilter view. An
            // empty default label leaves the row blank until a date is picked.
            filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_TASK_DATE_END_FROM, FILTER_TAG)
                    .setFilterExtraData(new TaskDateFilter())
                    .setFilterDefaultLabel("")
                    .setFilterName(getResources().getString(R.string.label_outlet_task_date_from) + " ")
                    .setIsStartOfNewGroup(true)
                    .setNewGroupName(getResources().getString(R.string.label_tasks_sort_expired_date))
                    .build();
            filterList.put(FILTER_TASK_DATE_END_FROM, filter);

            filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_TASK_DATE_END_TO, FILTER_TAG)
                    .setFilterExtraData(new TaskDateFilter())
                    .setFilterDefaultLabel("")
                    .setFilterName(getResources().getString(R.string.label_outlet_task_date_to) + " ")
                    .build();
            filterList.put(FILTER_TASK_DATE_END_TO, filter);

            ListAdapter<ListItemValueModel> taskTypeAdapter = new ListAdapter<>(getActivity(), DbTasksFilters.getFilterTaskTypes());
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TASK_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(taskTypeAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_types))
                    .setIsStartOfNewGroup(true)
                    .build();
            filterList.put(FILTER_TASK_TYPE_ID, filter);

            // The list is kept in a local so the preselection loop below can find the entry with
            // id 2 and its index.
            List<ListItemValueModel> statusList = DbTasksFilters.getFilterExecutionStatus(false);
            ListAdapter<ListItemValueModel> taskStatusAdapter = new ListAdapter<>(getActivity(), statusList);
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TASK_STATUS_ID, FILTER_TAG)
                    .setFilterExtraData(taskStatusAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_status))
                    .build();
            // When this preference is on, status 2 is written straight into mTasksFilter, and the
            // matching list entry is marked both as the filter value and as the adapter selection.
            // If no entry has id 2, the criteria still carry 2 but no row appears selected.
            if (Preferences.getObj().B_SHOW_ACTUAL_TASKS_MM.get()) {

                // preselect the "in progress" status
                mTasksFilter.setTaskStatus(2);

                for (int i = 0; i < statusList.size(); i++) {
                    ListItemValueModel value = statusList.get(i);
                    if (value.filterIntId == 2) {
                        filter.setFilterValue(value);
                        taskStatusAdapter.setSelection(i);
                        break;

                    }
                }
            }
            filterList.put(FILTER_TASK_STATUS_ID, filter);

            OutletAltClassificationGroupMultyLevel altClassificationAdapter = new OutletAltClassificationGroupMultyLevel(getActivity());
            filter = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ALT_CLASS_ID, FILTER_TAG)
                    .setFilterExtraData(altClassificationAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_altclassification))
                    .setIsStartOfNewGroup(true)
                    .build();
            filterList.put(FILTER_ALT_CLASS_ID, filter);

            OutletGroupMultyLevelAdapter typeAdapter = new OutletGroupMultyLevelAdapter(getActivity());
            filter = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_OUTLET_CLASS_ID, FILTER_TAG)
                    .setFilterExtraData(typeAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_oltypes))
                    .build();
            filterList.put(FILTER_OUTLET_CLASS_ID, filter);

            // The network choices are limited to the outlets in mInitialOutletsScope, which is the
            // list as it stood after the last showList().
            ListAdapter<ListItemValueModel> networksAdapter = new ListAdapter<>(getActivity(), DbAllTasks.getNetworksFilter(mInitialOutletsScope));
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_NETWORKS_ID, FILTER_TAG)
                    .setFilterExtraData(networksAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_networks))
                    .build();
            filterList.put(FILTER_NETWORKS_ID, filter);
            // The segment and network-tier filters exist only in mars mode. Without them their ids
            // never reach onFilterSelected, and the matching criteria keep their reset values.
            if (isMarsMode()) {
                ListAdapter<ListItemValueModel> segmentAdapter = new ListAdapter<>(getActivity(), DbAllTasks.getOutletSegments());
                filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SEGMENT_ID, FILTER_TAG)
                        .setFilterExtraData(segmentAdapter)
                        .setFilterName(getString(R.string.label_tasks_filter_proximity_outlet_seqments))
                        .build();
                filterList.put(FILTER_SEGMENT_ID, filter);
            }


            ListAdapter<ListItemValueModel> formatsAdapter = new ListAdapter<>(getActivity(), DbAllTasks.getFormats());
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_FORMATS_ID, FILTER_TAG)
                    .setFilterExtraData(formatsAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_formats))
                    .build();
            filterList.put(FILTER_FORMATS_ID, filter);

            ListAdapter<ListItemValueModel> proximityAdapter = new ListAdapter<>(getActivity(), DbAllTasks.getProximityFactors());
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_PROXIMITY_FACTORS_ID, FILTER_TAG)
                    .setFilterExtraData(proximityAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_proximity_factors))
                    .build();
            filterList.put(FILTER_PROXIMITY_FACTORS_ID, filter);

            ListAdapter<ListItemValueModel> externalformatsAdapter = new ListAdapter<>(getActivity(), DbAllTasks.getExternalFormats());
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_EXTERNAL_FROMAT_ID, FILTER_TAG)
                    .setFilterExtraData(externalformatsAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_network_external_formats))
                    .build();
            filterList.put(FILTER_EXTERNAL_FROMAT_ID, filter);
            if (isMarsMode()) {
                ListAdapter<ListItemValueModel> tiresAdapter = new ListAdapter<>(getActivity(), DbAllTasks.getNetworkTiers());
                filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_NETWORK_TIERE_ID, FILTER_TAG)
                        .setFilterExtraData(tiresAdapter)
                        .setFilterName(getString(R.string.label_tasks_filter_network_tiers))
                        .build();
                filterList.put(FILTER_NETWORK_TIERE_ID, filter);
            }


            // The default label is the name of the adapter's zero node, so an unset geography
            // shows that top-level name.
            GeographyFiltersMultiLevelAdapter geographyAdapter = new GeographyFiltersMultiLevelAdapter(getActivity(), false);
            filter = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_GEOGRAPHY_ID, FILTER_TAG)
                    .setFilterExtraData(geographyAdapter)
                    .setFilterName(getString(R.string.label_outlet_routes_geography))
                    .setFilterDefaultLabel(geographyAdapter.getZeroNode().getName())
                    .build();
            filterList.put(FILTER_GEOGRAPHY_ID, filter);
            // True when a stored default custom filter is applied below; together with the status
            // preselection it decides whether to load results right away.
            boolean useCustomFilterMM = false;
            // The custom filter is offered only when definitions exist for "outletTasksAll". If
            // one of them is a default, its SQL is put into mTasksFilter at once, without waiting
            // for a selection event.
            if (DbCustomFilters.haveCustomFilters("outletTasksAll")) {
                filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("outletTasksAll"))
                        .build();
                useCustomFilterMM = CustomFilter.hasDefaultFilter("outletTasksAll", this, getToolbarActivity(), true);
                if (useCustomFilterMM) {
                    ((CustomFilter) filter).initDefaultFilter("outletTasksAll");
                    mTasksFilter.setCustomFilter(((CustomFilter) filter).getPreparedSql());
                }
                filterList.put(FILTER_CUSTOM_ID, filter);
            }
            // Returns null when the preference is off or there is no data, and in that case no
            // entry is added.
            filter = initLastSoldFilter();
            if (filter != null) {
                filterList.put(FILTER_LAST_SOLD_ID, filter);
            }
            // Preset values set above do not pass through onFilterSelected, so here the selection
            // is reset to the first row, the list is reloaded and the first task is focused by
            // hand.
            if (useCustomFilterMM || Preferences.getObj().B_SHOW_ACTUAL_TASKS_MM.get()) {

                //set default position
                setSelectedPosition(0, 0);

                update();
                focusSingleView();
            }
        }

        return filterList;
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> mFilterList) {
        super.reinitFilters(mFilterList);
        reinitLastSoldFilter(mFilterList);
    }

    /**
     * Four cases: missing and required adds the filter, if it has data; present and no longer
     * required removes it; the other two leave the list unchanged.
     */
    private void reinitLastSoldFilter(SparseArray<Filter> mFilterList) {
        boolean isLastFilterMissing = (getFilter(FILTER_LAST_SOLD_ID) == null);
        boolean isLastSoldFilterRequired = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();

        if (isLastFilterMissing && isLastSoldFilterRequired) {
            Filter lastSoldFilter = initLastSoldFilter();
            if (lastSoldFilter != null) {
                mFilterList.put(FILTER_LAST_SOLD_ID, lastSoldFilter);
            }
        } else if (!isLastFilterMissing && !isLastSoldFilterRequired) {
            mFilterList.remove(FILTER_LAST_SOLD_ID);
        }
    }

    /**
     * Returns a filter only when the preference is on and LastSoldOutletFilter reports data, and
     * null otherwise; callers skip null.
     */
    private Filter initLastSoldFilter() {
        Filter lastSoldFilter = null;
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            LastSoldOutletFilter lastSoldOutletFilter = LastSoldOutletFilter.getInstance();
            if (lastSoldOutletFilter.hasData()) {
                lastSoldFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD_ID, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_focus_outlet)
                        .setFilterExtraData(lastSoldOutletFilter)
                        .build();
            }
        }
        return lastSoldFilter;
    }

    @Override
    public void onFilterSelected(@NonNull Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_TODAYS_TASKS_ID:
                mTasksFilter.setTodayTasks(filter.isSelected());
                break;
            case FILTER_TASK_DATE_END_FROM:
                // -1 marks an open bound. A selected date becomes a Julian day number through
                // JulianDay before it is stored.
                double dateFrom = -1;
                if (filter.isSelected()) {
                    CalendarValueModel model = (CalendarValueModel) filter.getFilterValue();
                    dateFrom = JulianDay.dateToJulianDay(model.getValue());
                }
                mTasksFilter.setEndDateFrom(dateFrom);
                break;
            case FILTER_TASK_DATE_END_TO:
                double dateTo = -1;
                if (filter.isSelected()) {
                    CalendarValueModel model = (CalendarValueModel) filter.getFilterValue();
                    dateTo = JulianDay.dateToJulianDay(model.getValue());
                }
                mTasksFilter.setEndDateTo(dateTo);
                break;
            case FILTER_TASK_TYPE_ID:
                // Integer.MIN_VALUE stands for no task type; the same pattern is used for status,
                // segment, network, format, proximity, external format and tier.
                int taskTypeId = Integer.MIN_VALUE;
                if (filter.isSelected() && filter.getFilterValue() != null) {
                    ListItemValueModel listItemValueModel = (ListItemValueModel) filter.getFilterValue();
                    taskTypeId = listItemValueModel.filterIntId;
                }
                mTasksFilter.setTaskType(taskTypeId);
                break;
            case FILTER_TASK_STATUS_ID:
                int statusId = Integer.MIN_VALUE;
                if (filter.isSelected() && filter.getFilterValue() != null) {
                    ListItemValueModel listItemValueModel = (ListItemValueModel) filter.getFilterValue();
                    statusId = listItemValueModel.filterIntId;
                }
                mTasksFilter.setTaskStatus(statusId);
                break;
            case FILTER_ALT_CLASS_ID:
                // The multilevel values are passed on without an isSelected check, so a cleared
                // filter hands its current value, possibly null, to TasksFilter.
                OutletAltClassificationGroupMultyLevel.OutletGroupValueModel altGroupValueModel = (OutletAltClassificationGroupMultyLevel.OutletGroupValueModel) filter.getFilterValue();
                mTasksFilter.setAltClassFilter(altGroupValueModel);
                break;
            case FILTER_OUTLET_CLASS_ID:
                OutletGroupMultyLevelAdapter.OutletGroupValueModel groupValueModel = (OutletGroupMultyLevelAdapter.OutletGroupValueModel) filter.getFilterValue();
                // The outlet-class setter also receives the mars-mode flag along with the chosen
                // group.
                mTasksFilter.setGroupFilter(groupValueModel, isMarsMode());
                break;
            case FILTER_GEOGRAPHY_ID:
                String geography = null;
                if (filter.isSelected()) {
                    GeographyFiltersMultiLevelAdapter.GeographyValueModel geographyFilterModel = (GeographyFiltersMultiLevelAdapter.GeographyValueModel) filter.getFilterValue();
                    geography = geographyFilterModel.getId();
                }
                mTasksFilter.setGeography(geography);
                break;
            case FILTER_SEGMENT_ID:
                int segmentId = Integer.MIN_VALUE;
                if (filter.isSelected() && filter.getFilterValue() != null) {
                    ListItemValueModel listItemValueModel = (ListItemValueModel) filter.getFilterValue();
                    segmentId = listItemValueModel.filterIntId;
                }
                mTasksFilter.setOutletSegment(segmentId);
                break;
            case FILTER_NETWORKS_ID:
                int networkId = Integer.MIN_VALUE;
                if (filter.isSelected() && filter.getFilterValue() != null) {
                    ListItemValueModel listItemValueModel = (ListItemValueModel) filter.getFilterValue();
                    networkId = listItemValueModel.filterIntId;
                }
                mTasksFilter.setNetworks(networkId);
                break;
            case FILTER_FORMATS_ID:
                int formatId = Integer.MIN_VALUE;
                if (filter.isSelected() && filter.getFilterValue() != null) {
                    ListItemValueModel listItemValueModel = (ListItemValueModel) filter.getFilterValue();
                    formatId = listItemValueModel.filterIntId;
                }
                mTasksFilter.setFormat(formatId);
                break;
            case FILTER_PROXIMITY_FACTORS_ID:
                int proxymityFactorId = Integer.MIN_VALUE;
                if (filter.isSelected() && filter.getFilterValue() != null) {
                    ListItemValueModel listItemValueModel = (ListItemValueModel) filter.getFilterValue();
                    proxymityFactorId = listItemValueModel.filterIntId;
                }
                mTasksFilter.setProximity(proxymityFactorId);
                break;

            case FILTER_EXTERNAL_FROMAT_ID:
                int externalId = Integer.MIN_VALUE;
                if (filter.isSelected() && filter.getFilterValue() != null) {
                    ListItemValueModel listItemValueModel = (ListItemValueModel) filter.getFilterValue();
                    externalId = listItemValueModel.filterIntId;
                }
                mTasksFilter.setExternalFormat(externalId);
                break;
            case FILTER_NETWORK_TIERE_ID:
                int tiresNetworkId = Integer.MIN_VALUE;
                if (filter.isSelected() && filter.getFilterValue() != null) {
                    ListItemValueModel listItemValueModel = (ListItemValueModel) filter.getFilterValue();
                    tiresNetworkId = listItemValueModel.filterIntId;
                }
                mTasksFilter.setNetworkTier(tiresNetworkId);
                break;
            // The custom filter and the favorites filter provide ready SQL, while the last-sold
            // filter provides a plain string value.
            case FILTER_CUSTOM_ID:
                CustomFilter customFilter = (CustomFilter) filter;
                mTasksFilter.setCustomFilter(customFilter.getPreparedSql());
                break;
            case FILTER_LAST_SOLD_ID:
                CustomFilter lastSoldfilter = (CustomFilter) filter;
                mTasksFilter.setLastSoldFilter(lastSoldfilter.getStringValue());
                break;
            // Id defined by CustomFilter itself, so the base class can add this filter without an
            // entry in getFiltersList().
            case CustomFilter.FILTER_FAVORITE_ID:
                // favorites filter
                CustomFilter favoriteFilter = (CustomFilter) filter;
                mTasksFilter.setFavoritesFilter(favoriteFilter.getPreparedSql());
                break;

            default:
                break;
        }
        setSelectedPosition(0, 0);
        update();
        focusSingleView();
    }

    @Override
    public boolean filterValidate(String customFilterSql) {
        boolean isValidSql = true;
        String oldSql = mTasksFilter.getCustomFilter();
        if (customFilterSql != null && !TextUtils.equals(customFilterSql, oldSql)) {
            mTasksFilter.setCustomFilter(customFilterSql);
            isValidSql = (mListMode == GROUP_TASKS) ? DbAllTasks.validateGroupTaskQuery(mTasksFilter) : DbAllTasks.validateGroupOutletsQuery(mTasksFilter);
            mTasksFilter.setCustomFilter(oldSql);
        }
        return isValidSql;
    }

    @Override
    public String getFilterSqlExpression() {
        return FilterSqlCommand.getSqlFilterSafe(mListCommand).toString();
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mTasksFilter.resetFilters();
        setSelectedPosition(0, 0);
        update();
        focusSingleView();
    }

    /**
     * Re-runs the current command with the latest criteria, search and sort, then gives the same
     * values to the adapter so that its own lookups use them. mListCommand and mAdapter must
     * already exist, which showList() ensures.
     */
    public void update() {
        DbAllTasks.updateGroup(mListCommand, mTasksFilter, mSearchFilter, getSort().mSortStr);
        mAdapter.setItems(mListCommand.getGroupItems());
        mAdapter.setFilters(mTasksFilter);
        mAdapter.setSearch(mSearchFilter);
        mAdapter.setSortOrder(getSort().mSortStr);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onIndicatorClick(int groupPosition) {
        if (mExpandedGroup.contains(String.valueOf(mAdapter.getGroupId(groupPosition)))) {
            mList.collapseGroup(groupPosition);
        } else {
            mList.expandGroup(groupPosition);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
        TasksDictionaryGroupModel model = mAdapter.getGroup(groupPosition);
        performGroupSelection(model);
        setSelectedPosition(groupPosition, -1);
        mGroupPosition = groupPosition;
        mChildPosition = -1;
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        mExpandedGroup.remove(String.valueOf(mAdapter.getGroupId(groupPosition)));
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        String groupId = String.valueOf(mAdapter.getGroupId(groupPosition));
        if (!mExpandedGroup.contains(groupId))
            mExpandedGroup.add(groupId);
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        TasksDictionaryChildModel taskModel = mAdapter.getChild(groupPosition, childPosition);
        performSelection(taskModel);
        setSelectedPosition(groupPosition, childPosition);
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
        return true;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_tasks_dictionary_title;
    }

    /**
     * Changes only the adapter's highlight; mGroupPosition and mChildPosition are set by the click
     * handlers and not here.
     */
    private void setSelectedPosition(int parentPosition, int childPosition) {
        mAdapter.setSelectedPosition(parentPosition, childPosition);
    }

    private void showList() {
        // Builds a new command and adapter for the current mode. In task mode the saved selection
        // is applied before setAdapter, and in outlet mode after it.
        switch (mListMode) {
            case GROUP_TASKS:
                mListCommand = DbAllTasks.createGroupTask(mTasksFilter, mSearchFilter);
                mAdapter = new TasksDictionaryListAdapter(getActivity(), this, mListCommand.getGroupItems(), mListMode);
                if (mGroupPosition != -1) {
                    setSelectedPosition(mGroupPosition, mChildPosition);
                }
                mList.setAdapter(mAdapter);
                break;
            case GROUP_OUTLETS:
                mListCommand = DbAllTasks.createGroupOutlets(mTasksFilter, mSearchFilter);
                mAdapter = new TasksDictionaryListAdapter(getActivity(), this, mListCommand.getGroupItems(), mListMode);
                mList.setAdapter(mAdapter);
                if (mGroupPosition != -1) {
                    setSelectedPosition(mGroupPosition, mChildPosition);
                }
                break;
        }
        // Collects mOlId from every group now in the adapter and joins the values with commas, for
        // example ids 12 and 40 give "12,40". The networks filter uses this as its scope.
        mOutletsWithTasks = new ArrayList<>();
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mOutletsWithTasks.add(String.valueOf(mAdapter.getGroup(i).mOlId));
        }
        mInitialOutletsScope = TextUtils.join(",", mOutletsWithTasks);
        // The new adapter gets the current criteria, search and sort, and update() then re-queries
        // with the active sort order.
        mAdapter.setFilters(mTasksFilter);
        mAdapter.setSearch(mSearchFilter);
        mAdapter.setSortOrder(getSort().mSortStr);
        update();
    }

    /**
     * Finds the first TasksDictionaryFragment among the parent manager's fragments, sends it the
     * template and outlet of the tapped row, and marks a new task as viewed.
     */
    private void performSelection(TasksDictionaryChildModel taskModel) {
        TasksDictionaryFragment fragment = null;
        List<Fragment> fragmentList = getParentFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment frg : fragmentList) {
                if (frg instanceof TasksDictionaryFragment) {
                    fragment = (TasksDictionaryFragment) frg;
                    break;
                }
            }
        }
        fragment.onTaskSelection(taskModel.mTaskTemplateId, taskModel.mOlId);
        if (taskModel.isNew) {
            writeTaskStatusViewed(taskModel.mTaskTemplateId);
        }
    }

    /**
     * Forwards a group tap to the detail fragment. In task mode this happens only when tasks are
     * not run from the dictionary: it sends the template with outlet -1 and marks a new task as
     * viewed. In outlet mode it sends null and -1.
     */
    private void performGroupSelection(TasksDictionaryGroupModel groupModel) {
        TasksDictionaryFragment fragment = null;
        List<Fragment> fragmentList = getParentFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment frg : fragmentList) {
                if (frg instanceof TasksDictionaryFragment) {
                    fragment = (TasksDictionaryFragment) frg;
                    break;
                }
            }
        }
        switch (mListMode) {
            case GROUP_TASKS:
                if (!Preferences.getObj().B_EXECUTE_TASK_FROM_DICTIONARY.get()) {
                    if (fragment != null) {
                        fragment.onTaskSelection(groupModel.mTaskTemplateId, -1);
                    }
                    if (groupModel.isNew) {
                        writeTaskStatusViewed(groupModel.mTaskTemplateId);
                    }
                }
                break;
            case GROUP_OUTLETS:
                fragment.onTaskSelection(null, -1);
                break;
        }
    }

    /**
     * Stores the viewed status, refreshes the rows from the existing command without re-querying,
     * and asks MainBoardActivity, which is the expected host, to update its badge count.
     */
    private void writeTaskStatusViewed(String mTaskTemplateId) {
        DbTaskStatusChange.writeTaskStatus(mTaskTemplateId);
        mAdapter.setItems(mListCommand.getGroupItems());
        mAdapter.notifyDataSetChanged();
        ((MainBoardActivity) getActivity()).updateBadgeCount();
    }

    /**
     * Scrolls to the top and, on a landscape tablet, opens the first child of the first group in
     * the detail fragment. Nothing happens when the list is empty or the first group has no
     * children.
     */
    private void focusSingleView() {
        TasksDictionaryFragment fragment = null;
        List<Fragment> fragmentList = getParentFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment frg : fragmentList) {
                if (frg instanceof TasksDictionaryFragment) {
                    fragment = (TasksDictionaryFragment) frg;
                    break;
                }
            }
        }
        if (mGroupPosition != -1) {
            if ((mAdapter.getGroupCount() != 0) && (mAdapter.getChildrenCount(0) != 0)) {
                String taskTemplateId = mAdapter.getChild(0, 0).mTaskTemplateId;
                long outletId = mAdapter.getChild(0, 0).mOlId;
                mList.smoothScrollToPosition(0);
                if (mIsLandOnTablet) {
                    fragment.onTaskSelection(taskTemplateId, outletId);
                }
            }
        }
    }

    /**
     * Connects the host's drawer to the fragment toolbar; it runs only when the base class has
     * created mFragmentToolbar. The 0, 0 arguments are the accessibility string resources, and
     * syncState() makes the icon match the drawer's current state.
     */
    private void setDrawerToggle() {

        if (mFragmentToolbar != null) {
            mDrawerToggle = new ActionBarDrawerToggle(getActivity(), ((ToolbarActivity) getActivity()).getDrawerLayout(), mFragmentToolbar, 0, 0);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            ((ToolbarActivity) getActivity()).getDrawerLayout().addDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
            mFragmentToolbar.setTitle(R.string.label_tasks_dictionary_title);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Reads the mars-mode preference each time, so filter building and the outlet-class filter
     * follow its current value.
     */
    private boolean isMarsMode() {
        return Preferences.getObj().B_MARS_MODE.get();
    }

    /**
     * Date view for the end-date filter: one button opens a MaterialDatePicker and one clears the
     * value. The chosen date is kept in mCalendar and passed on as the filter value.
     */
    public static class TaskDateFilter extends CustomViewFilter implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
        /**
         * The button label and the text value are shown only while this is true. It is set by a
         * positive picker click and cleared by the clean button.
         */
        boolean mIsSelected = false;
        private Calendar mCalendar;
        private Button mDateButton;
        private MaterialDatePicker<Long> mDatePickerDialog;

        @Override
        protected void onRestoreStateFromValue() {
            mCalendar = mFilter.getCalendarValue();

        }

        @Override
        public View onCreateView(LayoutInflater inflater) {
            View v = inflater.inflate(R.layout.date_filter_simple_clean_layout, null);
            v.findViewById(R.id.date_filter_date_clean_button).setOnClickListener(this);
            mDateButton = v.findViewById(R.id.date_filter_date_button);
            mDateButton.setOnClickListener(this);
            setDate(mCalendar);

            return v;
        }

        @Override
        public void onResume() {
            super.onResume();

            mDatePickerDialog = (MaterialDatePicker) getActivity().getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_DATE_PICKER");
            if (mDatePickerDialog != null) {
                mDatePickerDialog.clearOnPositiveButtonClickListeners();
                mDatePickerDialog.addOnPositiveButtonClickListener(selection -> {
                    mIsSelected = true;
                    onDateSet(selection);
                });
            }
        }

        @Override
        public void resetViewFilter() {
            mCalendar = null;
            if (mDateButton != null)
                setDate(null);
        }

        /**
         * Empty by design; the picker's positive-button listener calls onDateSet(Long) instead.
         */
        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        }

        @Override
        public String getFilterTextValue() {
            String ret = "";
            if (mIsSelected && mCalendar != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy ");
                Date date = JulianDay.julianDayToDate(JulianDay.dateToJulianDay(mCalendar));
                ret = sdf.format(date);
            }
            return ret;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.date_filter_date_clean_button:
                    mIsSelected = false;
                    mCalendar = null;
                    setDate(null);
                    setFilterValue(null);
                    break;
                case R.id.date_filter_date_button:
                    if (mCalendar == null) {
                        mCalendar = Calendar.getInstance();
                    }
                    mDatePickerDialog = MaterialDatePicker.Builder.datePicker().setTitleText(R.string.select_date).setSelection(Utils.getTimeForSelection(mCalendar)).build();
                    mDatePickerDialog.addOnPositiveButtonClickListener(selection -> {
                        mIsSelected = true;
                        onDateSet(selection);
                    });
                    mDatePickerDialog.show(getActivity().getSupportFragmentManager(), "DIALOG_TAG_DATE_PICKER");
                    break;
                default:
                    break;
            }
        }

        /**
         * selection is epoch milliseconds from MaterialDatePicker at UTC midnight. Its UTC date is
         * written into the local calendar as local midnight and then pushed as the filter value.
         */
        private void onDateSet(Long selection) {
            // The first pick after a clear arrives with no calendar, so one is created to receive
            // the date.
            if (mCalendar == null) {
                mCalendar = Calendar.getInstance();
            }

            // The fields are read in UTC because the value is UTC midnight. On a UTC−5 device the
            // same instant reads as 19:00 on the previous day, which would shift the filter by one
            // day.
            Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utcCalendar.setTimeInMillis(selection);
            mCalendar.set(utcCalendar.get(Calendar.YEAR), utcCalendar.get(Calendar.MONTH), utcCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            setDate(mCalendar);
            // Setting the filter value starts the owning toolbar's selection flow, which ends in
            // onFilterSelected and a re-query.
            setFilterValueFromCalendar(mCalendar);
        }

        /**
         * Writes the formatted date onto the button, or clears it when nothing is selected or the
         * calendar is null; the button must already exist.
         */
        private void setDate(Calendar calendar) {
            String time = "";
            if (mIsSelected && calendar != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy ");
                Date date = JulianDay.julianDayToDate(JulianDay.dateToJulianDay(calendar));
                time = sdf.format(date);
            }
            mDateButton.setText(time);

        }
    }
}
