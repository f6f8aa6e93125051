/*
 * Shows the user's personal tasks either as a flat list or as an expandable grouped list, and
 * keeps that choice in shared preferences. A PersonalTaskListState holds the search text, sort
 * order and filter values. Each toolbar callback writes into it and calls refreshList, which
 * re-runs the DbPersonalTasksCmd query and hands the rows to the adapter of the current mode. The
 * state is parcelled into the saved Bundle so it survives recreation. While the fragment is
 * resumed, a broadcast receiver refreshes the list. Supervisor mode changes the title, which
 * filters are offered, and whether a tap opens the edit or the details screen.
 */
package com.solroren.sw.general.personal_task.tasks_list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.personal_task.PersonalTaskItem;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CalendarValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.general.personal_task.adapter.PersonalTaskListState;
import com.solroren.sw.general.personal_task.adapter.PersonalTasksAdapter;
import com.solroren.sw.general.personal_task.adapter.PersonalTasksExpandAdapter;
import com.solroren.sw.general.personal_task.db.DbPersonalTasks;
import com.solroren.sw.general.personal_task.db.DbPersonalTasksFilters;
import com.solroren.sw.general.personal_task.notification.PersonalTaskNotifications;
import com.solroren.sw.general.personal_task.task_edit.PersonalTaskEditActivity;
import com.solroren.sw.general.personal_task.task_edit.users.PersonalTaskUsersFilter;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * Listens for taps from three sources: flat list rows, the add button, and expandable list
 * children. Both kinds of row tap end in handleClick.
 */
public class PersonalTasksListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Key under which mPersonalTaskListState is parcelled in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String BUNDLE_LIST_STATE_KEY = "PersonalTasksFragment.BUNDLE_LIST_STATE_KEY";
    private static final String FORM_UUID = "{86FF1838-AF81-4EE5-A68A-77CDD26B57FA}";
    private static final String FILTER_TAG = "PersonalTasksFragment.FILTER_TAG";
    /**
     * Key used both to check for stored custom filters and to fetch the CustomFilters instance
     * shown for them.
     */
    private static final String FILTER_KEY = "personalTasks";

    /**
     * Sort ids travel inside each SortModel, next to the literal ids 1000 to 1002 in getSortList,
     * so all of them must stay distinct.
     */
    private static final int SORT_ID_ADDITIONAL = 1007;
    private static final int SORT_ID_END_DATE = 1006;
    private static final int SORT_ID_START_DATE = 1005;
    /**
     * Each filter id is both the key in the SparseArray built by getFiltersList and a case in
     * onFilterSelected. Id 0 is the slot for the custom filter.
     */
    private static final int FILTER_CUSTOM_ID = 0;
    private final int FILTER_TASK_ACTUAL_ID = 1;
    private final int FILTER_TASK_TYPE_ID = 2;
    private final int FILTER_TASK_EXECUTION_STATUS_ID = 3;
    private final int FILTER_TASK_CONFIRMATION_STATUS_ID = 4;
    private final int FILTER_TASK_CREATION_SOURCE_ID = 5;
    private final int FILTER_TASK_EMPLOYEES_ID = 6;
    private final int FILTER_TASK_DATE_START_FROM = 7;
    private final int FILTER_TASK_DATE_START_TO = 8;
    private final int FILTER_TASK_DATE_END_FROM = 9;
    private final int FILTER_TASK_DATE_END_TO = 10;


    /**
     * Read in onCreate and written whenever the mode is toggled, so a new fragment instance opens
     * in the last mode used.
     */
    private static final String LIST_MODE_PREFERENCES_KEY = "personal_tasks_list_mode";

    public static final int LIST_MODE_TASKS = 0;
    public static final int LIST_MODE_USERS = 1;

    private PersonalTaskListState mPersonalTaskListState;
    private DbPersonalTasks.DbPersonalTasksCmd mTasksCmd;
    private boolean mIsSupervisorMode;
    private PersonalTasksAdapter mAdapter;
    private ListViewEmpty mListViewEmpty;
    private AddFloatingActionButton mAddButton;
    private PersonalTasksExpandAdapter mExpandAdapter;
    private ExpandableListView mExpandListView;
    /**
     * Holds LIST_MODE_TASKS or LIST_MODE_USERS. initList and refreshList branch on it and touch
     * only the view and adapter of that mode.
     */
    private int mListMode;

    public PersonalTasksListFragment() {
        // Read once, at construction. handleClick reads the preference again on every tap instead
        // of using this field.
        mIsSupervisorMode = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the "actual tasks" flag comes from the preference that matches the
        // mode. On recreation the whole state comes back from the Bundle, so filters and search
        // survive rotation.
        if (savedInstanceState == null) {
            mPersonalTaskListState = new PersonalTaskListState();
            // Example: a supervisor with B_SHOW_ACTUAL_TASKS_SUPERVISOR true gets true, and
            // B_SHOW_ACTUAL_TASKS_MM is not read at all. A non-supervisor gets the value of the MM
            // preference.
            mPersonalTaskListState.taskActual = (mIsSupervisorMode &&
                    Preferences.getObj().B_SHOW_ACTUAL_TASKS_SUPERVISOR.get())
                    || (!mIsSupervisorMode &&
                    Preferences.getObj().B_SHOW_ACTUAL_TASKS_MM.get());
        } else {
            mPersonalTaskListState = savedInstanceState.getParcelable(PersonalTasksListFragment.BUNDLE_LIST_STATE_KEY);
        }
        // Toolbar settings for the base ToolbarFragment: navigation drawer on and back arrow off.
        mUseNavigationDrawer = true;
        mShowNavigationBack = false;
        mToolbarUseMode = 2;

        // The mode must be known here because onCreateView calls initList, which branches on it.
        mListMode = SharedPrefsHlpr.getInt(LIST_MODE_PREFERENCES_KEY, LIST_MODE_TASKS);
    }

    @Override
    public Integer getFragmentNameId() {
        return mIsSupervisorMode ? R.string.label_main_menu_personal_tasks_journal : R.string.label_main_menu_personal_tasks;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // One layout holds both list views. initList shows one of them and hides the other.
        View view = inflater.inflate(R.layout.frg_personal_tasks, null);
        mListViewEmpty = view.findViewById(R.id.frg_personal_tasks_list_view);
        mExpandListView = view.findViewById(R.id.frg_personal_tasks_expand_list_view);
        container.addView(view);

        // Must run after both views are found, because it sets an adapter on one and changes the
        // visibility of both.
        initList();

        mAddButton = new AddFloatingActionButton(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the add button to the bottom-right corner, inset by the base padding dimensions.
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb2));
        mAddButton.setLayoutParams(lp);
        mAddButton.setColorNormalResId(R.color._color_brand);
        mAddButton.setColorPressedResId(R.color._color_status_bar);

        // Added to the FrameLayout after the content, so it draws on top of the list.
        container.addView(mAddButton);
        mAddButton.setOnClickListener(this);

        // The toolbar title is always the plain label. The activity title below switches to the
        // journal label in supervisor mode.
        mFragmentToolbar.setTitle(R.string.label_main_menu_personal_tasks);
        getActivity().setTitle(getActivity().getResources().getString(mIsSupervisorMode ?
                R.string.label_main_menu_personal_tasks_journal : R.string.label_main_menu_personal_tasks));
    }

    /**
     * Builds a new query command from the current state and a new adapter for the current mode. It
     * runs at view creation and on every mode toggle, so a switch rebuilds from scratch instead of
     * reusing the other mode's adapter.
     */
    private void initList() {
        if (mListMode == LIST_MODE_TASKS) {
            // Both branches run the same query; only the adapter and the view differ.
            mTasksCmd = DbPersonalTasks.getTasks(mPersonalTaskListState);
            mAdapter = new PersonalTasksAdapter(getActivity(), mTasksCmd.getItems());

            mListViewEmpty.setAdapter(mAdapter);
            mListViewEmpty.setOnItemClickListener(this);

            mListViewEmpty.setVisibility(View.VISIBLE);
            mExpandListView.setVisibility(View.GONE);
        } else {
            mTasksCmd = DbPersonalTasks.getTasks(mPersonalTaskListState);
            mExpandAdapter = new PersonalTasksExpandAdapter(getActivity(), mTasksCmd.getItems());

            mExpandListView.setAdapter(mExpandAdapter);
            mExpandListView.setOnChildClickListener(this);

            mExpandListView.setVisibility(View.VISIBLE);
            mListViewEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PersonalTasksListFragment.BUNDLE_LIST_STATE_KEY, mPersonalTaskListState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume so tasks changed in the edit or details screens show up on
        // return, then starts listening for broadcasts.
        refreshList();
        setupBroadcastReciver(true);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause. This pairs with the registration in onResume, so each
        // register gets exactly one unregister.
        setupBroadcastReciver(false);
        super.onPause();
    }

    private void setupBroadcastReciver(boolean isRegister) {
        if (isRegister) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PersonalTaskNotifications.PERSONAL_TASK_BROADCAST_ACTION);
            // From API 33 an export flag can be passed. RECEIVER_NOT_EXPORTED keeps broadcasts
            // from other apps away from this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireContext().registerReceiver(mRpcChangesRefreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                requireContext().registerReceiver(mRpcChangesRefreshReceiver, intentFilter);
            }
        } else {
            requireContext().unregisterReceiver(mRpcChangesRefreshReceiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as the index into mAdapter.
        handleClick(mAdapter.getItem(position));
    }

    /**
     * In supervisor mode, NotDefined and New open the edit screen, while Performed, Completed and
     * NotCompleted open the details screen. A status outside these cases starts nothing. In any
     * other mode a tap always opens the details screen.
     */
    private void handleClick(PersonalTaskItem record) {
        if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
            switch (PersonalTasksAdapter.ExecutionStatus.fromInt(record.mExecutionStatus)) {
                case NotDefined:
                case New:
                    startActivity(PersonalTaskEditActivity.createIntent(getActivity(), record.mPersonalTaskId));
                    break;
                case Performed:
                case Completed:
                case NotCompleted:
                    startActivity(PersonalTaskDetailsActivity.getIntent(getActivity(), record.mPersonalTaskId));
                    break;
            }
        } else
            startActivity(PersonalTaskDetailsActivity.getIntent(getActivity(), record.mPersonalTaskId));
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Adds an always-visible action that toggles the list mode, handled in onMenuItemClick.
        menu.add(0, R.id.ab_tasks_journal_switch_mode, 0, R.string.label_tasks_journal_mode)
                .setIcon(R.drawable._ic_ab_change)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_tasks_journal_switch_mode:
                // Flips between the two modes, saves the new mode, then rebuilds the list through
                // initList.
                mListMode = mListMode == LIST_MODE_TASKS ? LIST_MODE_USERS : LIST_MODE_TASKS;
                SharedPrefsHlpr.putInt(LIST_MODE_PREFERENCES_KEY, mListMode);
                initList();
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        // Each SortModel carries an SQL ordering fragment, which onSortChanged copies into the
        // state's sortOrder. The default entry has a null fragment.
        ArrayList<SortHelper.SortModel> list = new ArrayList<>();
        list.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));

        // Rows with IsOverdue 0 sort before overdue rows. Non-overdue rows order by end date, then
        // required before optional, since -IsRequired makes 1 sort as -1. Overdue rows order by
        // required first, then end date. TaskName breaks ties. Example: two non-overdue tasks
        // ending on the same day put the required one first.
        if (Preferences.getObj().В_USE_OVERDUE_SORTING_FOR_PERSONAL_TASKS.get()) {
            list.add(new SortHelper.SortModel(SORT_ID_ADDITIONAL, R.string.label_tasks_sort_additional,
                    " IsOverdue, CASE WHEN IsOverdue THEN -IsRequired ELSE Date(EndDate) END, " +
                            "CASE WHEN IsOverdue THEN Date(EndDate) ELSE -IsRequired END, TaskName "));
        }

        list.add(new SortHelper.SortModel(SORT_ID_START_DATE, R.string.label_tasks_sort_start_date,
                " StartDate ASC "));
        list.add(new SortHelper.SortModel(SORT_ID_END_DATE, R.string.label_tasks_sort_end_date,
                " EndDate ASC "));
        // COLLATE LOCALIZED uses Android's locale-aware SQLite collator, so names order by the
        // device language.
        list.add(new SortHelper.SortModel(1001, R.string.svm_sort_asc,
                " TaskName COLLATE LOCALIZED ASC "));
        list.add(new SortHelper.SortModel(1002, R.string.svm_sort_desc,
                " TaskName COLLATE LOCALIZED DESC "));
        return list;
    }

    @Override
    public void onFilterSelected(Filter record) {
        super.onFilterSelected(record);

        int id = record.getFilterId();

        switch (id) {
            case FILTER_TASK_ACTUAL_ID:
                // For the checkbox filter, the selection itself is the value.
                mPersonalTaskListState.taskActual = record.isSelected();
                break;
            case FILTER_TASK_TYPE_ID:
                // When selected, the chosen list row's filterIntId becomes the value.
                mPersonalTaskListState.taskTypeId = record.isSelected() ?
                        ((ListItemValueModel) record.getFilterValue()).filterIntId : -1;
                break;
            case FILTER_TASK_EXECUTION_STATUS_ID:
                mPersonalTaskListState.executionStatusId = record.isSelected() ?
                        ((ListItemValueModel) record.getFilterValue()).filterIntId : -1;
                break;
            case FILTER_TASK_CONFIRMATION_STATUS_ID:
                mPersonalTaskListState.confirmationStatusId = record.isSelected() ?
                        ((ListItemValueModel) record.getFilterValue()).filterIntId : -1;
                break;
            case FILTER_TASK_CREATION_SOURCE_ID:
                mPersonalTaskListState.creationSourceId = record.isSelected() ?
                        ((ListItemValueModel) record.getFilterValue()).filterIntId : -1;
                break;
            case FILTER_TASK_EMPLOYEES_ID:
                mPersonalTaskListState.employees = record.isSelected() ?
                        ((StringValueModel) record.getFilterValue()).getValue() : "";
                break;
            case FILTER_TASK_DATE_START_FROM:
                // Dates are stored as Julian day numbers, the same form JulianDay uses for display
                // in PersonalTaskDateFilter.
                mPersonalTaskListState.startDateFrom = record.isSelected() ?
                        JulianDay.dateToJulianDay(((CalendarValueModel) record.getFilterValue()).getValue()) : -1;
                break;
            case FILTER_TASK_DATE_START_TO:
                mPersonalTaskListState.startDateTo = record.isSelected() ?
                        JulianDay.dateToJulianDay(((CalendarValueModel) record.getFilterValue()).getValue()) : -1;
                break;
            case FILTER_TASK_DATE_END_FROM:
                mPersonalTaskListState.endDateFrom = record.isSelected() ?
                        JulianDay.dateToJulianDay(((CalendarValueModel) record.getFilterValue()).getValue()) : -1;
                break;
            case FILTER_TASK_DATE_END_TO:
                mPersonalTaskListState.endDateTo = record.isSelected() ?
                        JulianDay.dateToJulianDay(((CalendarValueModel) record.getFilterValue()).getValue()) : -1;
                break;
            // the custom filter reports this fixed id
            case CustomFilter.FILTER_FAVORITE_ID:
                // The custom filter hands over its prepared SQL text, which replaces the stored
                // value whole.
                mPersonalTaskListState.customFilter = ((CustomFilter) record).getPreparedSql();
                break;
        }
        refreshList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Clears every filter field of the state, then re-runs the query.
        mPersonalTaskListState.resetFilters();
        refreshList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel record) {
        super.onSortChanged(record);
        // Stores the fragment from getSortList; the default entry stores null.
        mPersonalTaskListState.sortOrder = record.mSortStr;
        refreshList();
    }

    @Override
    public void onSearchChanged(String str) {
        super.onSearchChanged(str);
        // The search text goes into the state, and refreshList re-runs the query with it.
        mPersonalTaskListState.searchText = str;
        refreshList();
    }

    @Override
    public String getFilterSqlExpression() {
        // Exposes the SQL filter of the current command, obtained through getSqlFilterSafe.
        return FilterSqlCommand.getSqlFilterSafe(mTasksCmd).toString();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> list = super.getFiltersList();
        if (!hasFilters()) {
            list.put(FILTER_TASK_ACTUAL_ID, new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_TASK_ACTUAL_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_tasks_filter_actual))
                    .build());
            // Starts the checkbox in the state's taskActual value, so it matches defaults or
            // restored state.
            list.get(FILTER_TASK_ACTUAL_ID).setSelected(mPersonalTaskListState.taskActual);

            ListAdapter typeAdapter = new ListAdapter(getActivity(), DbPersonalTasksFilters.getFilterTaskTypes());
            list.put(FILTER_TASK_TYPE_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TASK_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(typeAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_types))
                    .build());

            ListAdapter statusAdapter = new ListAdapter(getActivity(), DbPersonalTasksFilters.getFilterExecutionStatus());
            list.put(FILTER_TASK_EXECUTION_STATUS_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TASK_EXECUTION_STATUS_ID, FILTER_TAG)
                    .setFilterExtraData(statusAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_execution_status))
                    .build());

            ListAdapter confirmAdapter = new ListAdapter(getActivity(), DbPersonalTasksFilters.getFilterConfirmationStatus());
            list.put(FILTER_TASK_CONFIRMATION_STATUS_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TASK_CONFIRMATION_STATUS_ID, FILTER_TAG)
                    .setFilterExtraData(confirmAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_confirmation_status))
                    .build());

            ListAdapter creationAdapter = new ListAdapter(getActivity(), DbPersonalTasksFilters.getFilterCreationSource());
            list.put(FILTER_TASK_CREATION_SOURCE_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TASK_CREATION_SOURCE_ID, FILTER_TAG)
                    .setFilterExtraData(creationAdapter)
                    .setFilterName(getString(R.string.label_tasks_filter_creation_source))
                    .build());

            if (mIsSupervisorMode) {
                // Custom view for picking employees. Its current text becomes the default label.
                PersonalTaskUsersFilter filerEmplyees = new PersonalTaskUsersFilter();
                list.put(FILTER_TASK_EMPLOYEES_ID, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_TASK_EMPLOYEES_ID, FILTER_TAG)
                        .setFilterExtraData(filerEmplyees)
                        .setFilterDefaultLabel(filerEmplyees.getFilterTextValue())
                        .setFilterName(getString(R.string.label_outlet_task_employees))
                        .build());
            }

            // Every date bound gets its own PersonalTaskDateFilter instance. The "from" entry of
            // each pair opens a new group headed by the matching sort label.
            list.put(FILTER_TASK_DATE_START_FROM, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_TASK_DATE_START_FROM, FILTER_TAG)
                    .setFilterExtraData(new PersonalTaskDateFilter())
                    .setFilterDefaultLabel("")
                    .setFilterName(getResources().getString(R.string.label_outlet_task_date_from))
                    .setIsStartOfNewGroup(true)
                    .setNewGroupName(getResources().getString(R.string.label_tasks_sort_start_date))
                    .build());
            list.put(FILTER_TASK_DATE_START_TO, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_TASK_DATE_START_TO, FILTER_TAG)
                    .setFilterExtraData(new PersonalTaskDateFilter())
                    .setFilterDefaultLabel("")
                    .setFilterName(getResources().getString(R.string.label_outlet_task_date_to))
                    .build());

            list.put(FILTER_TASK_DATE_END_FROM, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_TASK_DATE_END_FROM, FILTER_TAG)
                    .setFilterExtraData(new PersonalTaskDateFilter())
                    .setFilterDefaultLabel("")
                    .setFilterName(getResources().getString(R.string.label_outlet_task_date_from) + " ")
                    .setIsStartOfNewGroup(true)
                    .setNewGroupName(getResources().getString(R.string.label_tasks_sort_end_date))
                    .build());
            list.put(FILTER_TASK_DATE_END_TO, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_TASK_DATE_END_TO, FILTER_TAG)
                    .setFilterExtraData(new PersonalTaskDateFilter())
                    .setFilterDefaultLabel("")
                    .setFilterName(getResources().getString(R.string.label_outlet_task_date_to) + " ")
                    .build());

            if (mIsSupervisorMode && DbCustomFilters.haveCustomFilters(FILTER_KEY)) {
                // Stored in slot 0. onFilterSelected recognises it by
                // CustomFilter.FILTER_FAVORITE_ID, not by this key.
                list.put(FILTER_CUSTOM_ID, initCustomFilter());
            }

        }
        return list;
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    private Filter initCustomFilter() {
        // Returns null when no stored custom filters exist. The caller checks the same condition
        // before calling.
        return DbCustomFilters.haveCustomFilters(FILTER_KEY)
                ? new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_ID, FILTER_TAG)
                .setFilterName(getResources().getString(R.string.label_outlet_custom_filter))
                .setFilterExtraData(CustomFilters.getInstance(FILTER_KEY)).build() : null;
    }

    /**
     * Re-runs the existing command with the current state and replaces the items of the current
     * mode's adapter. The view and adapter are kept; only the data changes.
     */
    private void refreshList() {
        if (mListMode == LIST_MODE_TASKS) {
            mTasksCmd.update(mPersonalTaskListState, false);
            mAdapter.setItems(mTasksCmd.getItems());
        } else {
            mTasksCmd.update(mPersonalTaskListState, false);
            mExpandAdapter.setItems(mTasksCmd.getItems());
        }
    }

    /**
     * Any broadcast with the task action triggers a refresh. The intent's contents are not read.
     */
    private final BroadcastReceiver mRpcChangesRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    @Override
    public void onClick(View v) {
        // Only the add button reacts. It opens the edit screen without a task id.
        if (v instanceof AddFloatingActionButton) {
            startActivity(PersonalTaskEditActivity.createIntent(getActivity()));
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returns true to mark the child click as handled.
        handleClick((PersonalTaskItem) mExpandAdapter.getChild(groupPosition, childPosition));
        return true;
    }

    /**
     * Filter view with a date button and a clear button. The chosen day is held in mCalendar,
     * shown on the button, and pushed to the filter through setFilterValueFromCalendar. Picking a
     * date goes through a MaterialDatePicker.
     */
    public static class PersonalTaskDateFilter extends CustomViewFilter implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
        private Calendar mCalendar;
        private Button mDateButton;
        private MaterialDatePicker<Long> mDatePickerDialog;
        /**
         * The button label and getFilterTextValue show the date only while this is true. It is set
         * when a picker selection is confirmed and cleared by the clear button.
         */
        boolean mIsSelected = false;

        @Override
        protected void onRestoreStateFromValue() {
            // Restores the date from the filter's stored value when the filter view is rebuilt.
            mCalendar = mFilter.getCalendarValue();
        }

        @Override
        public View onCreateView(LayoutInflater inflater) {
            View dateFilterView = inflater.inflate(R.layout.date_filter_simple_clean_layout, null);

            dateFilterView.findViewById(R.id.date_filter_date_clean_button).setOnClickListener(this);
            mDateButton = dateFilterView.findViewById(R.id.date_filter_date_button);
            mDateButton.setOnClickListener(this);
            // On a new instance mIsSelected is false, so the label starts empty even when a date
            // was restored.
            setDate(mCalendar);
            // Looks for a picker already shown under the same tag, for example one restored by the
            // fragment manager. Adding the listener here lets a confirmation from it still update
            // this view.
            mDatePickerDialog = (MaterialDatePicker<Long>) getParentFragmentManager().findFragmentByTag("DIALOG_TAG_DATE_PICKER");
            if (mDatePickerDialog != null) {
                mDatePickerDialog.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Long>) selection -> {
                    mIsSelected = true;
                    onDateSet(selection);
                });
            }
            return dateFilterView;
        }

        @Override
        public void resetViewFilter() {
            // mDateButton is null when the view has not been created yet, so the label is only
            // cleared when it exists.
            mCalendar = null;
            if (mDateButton != null)
                setDate(null);
        }

        @Override
        public String getFilterTextValue() {
            // The date passes through a Julian day round trip before formatting. The pattern uses
            // the default locale's month names and ends with a space.
            return mIsSelected && mCalendar != null ?
                    new SimpleDateFormat("dd MMM yyyy ").format(JulianDay.julianDayToDate(JulianDay.dateToJulianDay(mCalendar)))
                    : "";
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.date_filter_date_button:
                    // With no date set, the picker opens on today.
                    if (mCalendar == null)
                        mCalendar = Calendar.getInstance();

                    mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                            .setTitleText(R.string.select_date)
                            .setSelection(Utils.getTimeForSelection(mCalendar))
                            .build();
                    mDatePickerDialog.addOnPositiveButtonClickListener(selection -> {
                        mIsSelected = true;
                        onDateSet(selection);
                    });
                    // This tag is the one onCreateView searches for.
                    mDatePickerDialog.show(getActivity().getSupportFragmentManager(), "DIALOG_TAG_DATE_PICKER");
                    break;
                case R.id.date_filter_date_clean_button:
                    // Clears the flag, the date and the label, and sets the filter value to null,
                    // so the filter no longer applies.
                    mIsSelected = false;
                    mCalendar = null;
                    setDate(null);
                    setFilterValue(null);
                    break;
            }
        }

        private void onDateSet(Long millis) {
            if (mCalendar == null)
                mCalendar = Calendar.getInstance();
            // The calendar is reused. The picker's selection is UTC midnight, so its UTC date is
            // set as local midnight. The label is updated before the filter value.
            Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utcCalendar.setTimeInMillis(millis);
            // Example: millis 0 gives UTC 1 Jan 1970, so mCalendar becomes 1 Jan 1970 00:00 local
            // time. This holds even in a zone behind UTC, where millis 0 falls on 31 Dec 1969
            // locally.
            mCalendar.set(utcCalendar.get(Calendar.YEAR), utcCalendar.get(Calendar.MONTH), utcCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            // set() with six fields leaves milliseconds alone, so a calendar from getInstance
            // would keep the current millisecond unless it is cleared here.
            mCalendar.set(Calendar.MILLISECOND, 0);
            setDate(mCalendar);
            setFilterValueFromCalendar(mCalendar);
        }


        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

        }

        private void setDate(Calendar calendar) {
            // Requires mDateButton to exist. The text is empty unless a date was confirmed and a
            // calendar is present.
            mDateButton.setText(mIsSelected && calendar != null ?
                    new SimpleDateFormat("dd MMM yyyy ").format(JulianDay.julianDayToDate(JulianDay.dateToJulianDay(calendar)))
                    : "");
        }
    }
}
