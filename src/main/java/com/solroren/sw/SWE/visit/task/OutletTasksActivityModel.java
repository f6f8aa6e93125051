/*
 * Runs the outlet-tasks screen of a visit: it lists the tasks for the outlet whose id arrives in
 * the launching intent and lets the user filter, sort, search and open them. Every change (spinner
 * selection, sort toggle, search text, a return from the add or detail screen, the view being
 * shown) ends in refresh(), which rebuilds the DbOutletTasks query from the shared fields
 * mOutletId, mShowAllTasksForOutlet, mSortOrder, mSearchFilter and mTasksFilter. postInflatingInit
 * must run before the action bar's filter reset or refresh, because it creates the widgets,
 * filter, query and adapter that these use. On leaving, pending required or recommended tasks
 * trigger warning dialogs.
 */
package com.solroren.sw.SWE.visit.task;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsSmartFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.AbsSortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.general.outlets_task.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.journal.TasksFilter;
import com.solroren.sw.general.outlets_task.tasks_list.OutletTaskDetailsActivity;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletsTasksListAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksDictionary;
import com.solroren.sw.general.report.ReportEnvironmentCallback;
import com.solroren.sw.general.report.ReportEnvironmentHelper;

import java.util.ArrayList;
import java.util.HashSet;

import ra.dbengine.CursorOrder;

/**
 * Visit page model for the outlet task list; the host activity supplies the intent extras, the
 * action bar and the activity results it reacts to.
 */
@Deprecated
public class OutletTasksActivityModel extends AbsVisitModel {

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the add screen (100)
     * from the detail screen (101) by them.
     */
    private static final int ADD_TASK_ACTIVITY_CODE = 100;
    private static final int DETAIL_TASK_ACTIVITY_CODE = 101;

    /**
     * Outlet whose tasks are shown; read once from the intent and passed to every query and to
     * both child screens.
     */
    private long mOutletId;

    // Spinner Status
    private SpinnerWidget mWidgetSpinnerStatus;

    // Spinner Type
    private SpinnerWidget mWidgetSpinnerType;


    /**
     * The layout must contain the two spinner ids and the list view id that postInflatingInit
     * looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.act_outlet_tasks;
    }

    /**
     * Looks up the widgets and initializes the screen data.
     *
     * @param modelView View
     */
    @Override
    public void postInflatingInit(View modelView) {
        // The host intent must carry the long extra "visitOutletId"; initData builds the first
        // query from it, so it is read first.
        mOutletId = getHostActivity().getIntent().getExtras().getLong("visitOutletId");

        mWidgetSpinnerStatus = (SpinnerWidget) modelView.findViewById(R.id.act_outlet_task_status);
        mWidgetSpinnerType = (SpinnerWidget) modelView.findViewById(R.id.act_outlet_task_type);

        mTasksListView = (ListView) modelView.findViewById(R.id.act_outlet_task_listview);

        // Runs last because it fills the spinners and sets the adapter on the views found above.
        initData();
    }

    @Override
    public boolean useBinding() {
        return false;
    }

    ///////////////////////////////////ActionBar Task//////////////////////////
    /**
     * called when ActionBar initialization stage is coming
     */
    @Override
    public void onInitActionBar() {
        // Creates mFilterAdapter, which stays null until now, so the action bar adapter below does
        // not return null for the filter; the menu, sort and search adapters are final fields and
        // already exist.
        initFilterAdapter();
        getActionBar().initActionBar(new AbsActionBarAdapter() {

            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }

            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }

            @Override
            public ISortAdapter getSortAdapter() {
                return mSortAdapter;
            }

            @Override
            public ISearchAdapter getSearchAdapter() {
                return mSearchAdapter;
            }
        });
    }
    /**
     * called back when 'back key' pressed
     */
    @Override
    protected void onBackPressed() {
        // The edit session is saved only when this page sits inside the visit flipper; in any
        // other host the activity just closes.
        if (getHostActivity() instanceof VisitFlipperActivity) {
            DbOutletTasks.saveEditSession();
        }

        getHostActivity().finish();
    }

    /**
     * Check availability to go out from the activity.
     */
    private boolean mIsFirstCheck = true;
    /**
     * Blocks leaving only while mIsFirstCheck is true. Pending required tasks give a
     * non-cancelable dialog and false on every call, since that path never clears the flag.
     * Pending recommended tasks give a warning and false once; showWarningMessage then clears the
     * flag, so every later call returns true without querying.
     */
    private boolean canOut(boolean defAnswer) {
        boolean answer = false;

        if (mIsFirstCheck) {
            if (DbOutletTasks.hasRequiredTasks(mOutletId, "")) {
                showNoCancelableWarningMessage();
                return answer;
            }
            else if (DbOutletTasks.hasRecomendedTasks(mOutletId)) {
                showWarningMessage(defAnswer);
                return answer;
            }
        }

        // Reached when the check was already done or no required or recommended tasks remain for
        // the outlet.
        return true;
    }

    /**
     * Only an OK button with no action, and the dialog cannot be cancelled, so the user stays on
     * the page.
     */
    private void showNoCancelableWarningMessage() {
        final AlertDialog.Builder ad = new AlertDialog.Builder(getHostActivity(), R.style._AlertDialogTheme);
        ad.setTitle("Warning").setMessage("You can't out from the Task. You have important tasks. You must to finish them.");
        ad.setCancelable(false);
        ad.setPositiveButton(android.R.string.ok, null);
        ad.create().show();
    }

    /**
     * With defAnswer true the No button finishes the host activity; with false both buttons only
     * close the dialog. onViewHide passes false.
     */
    private void showWarningMessage(boolean defAnswer) {
        if (defAnswer) {
            final AlertDialog.Builder ad = new AlertDialog.Builder(getHostActivity(), R.style._AlertDialogTheme);
            ad.setTitle("Warning").setMessage("You can't out from the Task. You have recomendet tasks. Would you want execute these tasks?.");
            ad.setCancelable(false);
            ad.setPositiveButton(android.R.string.ok, null);
            ad.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getHostActivity().finish();
                }
            });
            ad.create().show();

        } else {
            final AlertDialog.Builder ad = new AlertDialog.Builder(getHostActivity(), R.style._AlertDialogTheme);
            ad.setTitle("Warning").setMessage("You can't out from the Task. You have recomendet tasks. Would you want execute these tasks?.");
            ad.setCancelable(false);
            ad.setPositiveButton(android.R.string.ok, null);
            ad.setNegativeButton(android.R.string.no, null);
            ad.create().show();
        }

        // Cleared after either dialog variant, so the recommended-task warning appears only once
        // per model instance.
        mIsFirstCheck = false;
    }

    /**
     * The report callback is registered on resume and removed on pause, so reports see this page's
     * environment only while it is in front.
     */
    @Override
    protected void onResume() {
        registerReportCallback();
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReportCallback();
        super.onPause();
    }

    /**
     * Only direction 1 runs the exit check; any other direction lets the view hide.
     */
    @Override
    public boolean onViewHide(int direction) {
        boolean answer = true;
        if (direction == 1) {
            answer = canOut(false);
        }
        return answer;
    }

    /**
     * is called by framework when binder is going to be active
     */
    @Override
    public boolean onViewShow(int direction) {
        // Logs the page start, then reloads the list so changes made while it was hidden show up.
        SalesWorksTracker.getInstance().activityStart("Visit:OutletTasksActivityModel");

        refresh();
        return super.onViewShow(direction);
    }

    /**
     * updates data
     */
    @Override
    public void refresh() {
        // Called from onViewShow, activity results, the sort and search adapters and spinner
        // changes, so the list always reflects the latest state of the shared query fields.
        super.refresh();
        // The query is rebuilt from the current outlet, show-all flag, sort, search and spinner
        // filters first. The adapter then gets the rows read with it.
        mTasksCursorOrder.update(mOutletId, mShowAllTasksForOutlet, mSortOrder, mSearchFilter, mTasksFilter);
        mAdapter.setItems(mTasksCursorOrder.getItems());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Adding a task reloads only on RESULT_OK; returning from the detail screen always
        // reloads, whatever its result.
        switch (requestCode) {
            case ADD_TASK_ACTIVITY_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
            }

            case DETAIL_TASK_ACTIVITY_CODE: {
                refresh();
                break;
            }
        }
    }

    /////////////////////
    //** Data Block**//
    ///////////////////

    //Search
    private String mSearchFilter;

    //Show all tasks
    private boolean mShowAllTasksForOutlet;

    // TasksFilter
    private TasksFilter mTasksFilter;

    // Cursor order for adapter
    private DbOutletTasks.DbOutletTasksListCmd mTasksCursorOrder;

    // Sorting
    private String mSortOrder;

    // List view
    private ListView mTasksListView;

    // Adapter
    private OutletsTasksListAdapter mAdapter;

    /**
     * Sets the query inputs, fills both spinners, builds the first query and binds its rows to the
     * list. mSortOrder and mSearchFilter stay null until the sort or search adapter sets them.
     */
    private void initData(){
        // The stored show-all preference is read once here and reused by every later refresh.
        mShowAllTasksForOutlet = Preferences.getObj().B_SHOW_ALL_TASKS_FOR_OUTLET.get();
        mTasksFilter = new TasksFilter();
        mSearchFilter = null;

        initSpinnerTaskStatus();
        initSpinnerTaskType();

        // The query object is kept because refresh() updates it in place and reads its items
        // again.
        mTasksCursorOrder = DbOutletTasks.getOutletTasksList(mOutletId, mShowAllTasksForOutlet);
        mAdapter = new OutletsTasksListAdapter(getHostActivity(), mTasksCursorOrder.getItems(), false);
        mTasksListView.setAdapter(mAdapter);

        // Opens the detail screen for the tapped task; DETAIL_TASK_ACTIVITY_CODE makes
        // onActivityResult refresh on return.
        mTasksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelectedPosition(position);

                Intent i = new Intent(getHostActivity(), OutletTaskDetailsActivity.class);
                // Passes the tapped row's template id and the outlet id under the keys the detail
                // screen is started with.
                i.putExtra("OutletTaskDetailsActivity.EXTRAS_TASK_TEMPLATE_TAG", mAdapter.getItem(position).mTaskTemplateId);
                i.putExtra("OutletTaskDetailsActivity.EXTRAS_OUTLET_ID_TAG", mOutletId);
                getHostActivity().startActivityForResult(i, DETAIL_TASK_ACTIVITY_CODE);
            }
        });
    }

    //////////////////
    //**Filter**//
    ////////////////

    private IFilterAdapter mFilterAdapter = null;

    /**
     * The reset sets both spinners back to position 0 with notification, which fires
     * mOnDataChangeListener and so refreshes the list with the filter cleared.
     */
    private void initFilterAdapter() {
        mFilterAdapter = new AbsSmartFilterAdapter(getActionBar()) {

            @Override
            public void cleanFilter() {
                //Status
                mWidgetSpinnerStatus.setSelectedItemPositionAndNotify(0);

                //Type
                mWidgetSpinnerType.setSelectedItemPositionAndNotify(0);
            }
        };
    }

    ////////////////////////
    // **Task Status Spinner** //
    ////////////////////////

    private ArrayList<SpinnerItem> mSpinnerDataStatus = new ArrayList<SpinnerItem>();

    /**
     * Loads status choices from the task dictionary into mSpinnerDataStatus. The spinner shows
     * only their values, in the same order, so a spinner position indexes the same entry in the
     * list, which onDataChange relies on.
     */
    private void initSpinnerTaskStatus() {
        DbCollection<ListItemValueModel> collection = new DbCollection<>(ListItemValueModel.class, DbBase.open(DbTasksDictionary.getFilterTaskStatus(true)));

        if (collection != null) {
            for (ListItemValueModel listItem : collection.asList()) {
                mSpinnerDataStatus.add(new SpinnerItem(listItem.filterIntId, listItem.filterValue));
            }
        }

        // Only the display values go to the widget; the ids stay in mSpinnerDataStatus.
        ArrayList<Object> spinnerItems = new ArrayList<Object>();
        for(SpinnerItem item : mSpinnerDataStatus) {
            spinnerItems.add(item.getValue());
        }

        mWidgetSpinnerStatus.setItemSource(spinnerItems);
        mWidgetSpinnerStatus.setSelectedItemPosition(0);
        // The listener is attached after the first item source and selection are set.
        mWidgetSpinnerStatus.setOnDataChangeListener(mOnDataChangeListener);
    }

    ////////////////////////
    // ****Task Type Spinner**** //
    ////////////////////////

    private ArrayList<SpinnerItem> mSpinnerDataType = new ArrayList<SpinnerItem>();

    /**
     * Same scheme as the status spinner: mSpinnerDataType and the widget items share one order, so
     * positions match.
     */
    private void initSpinnerTaskType() {
        DbCollection<ListItemValueModel> collection = new DbCollection<>(ListItemValueModel.class, DbBase.open(DbTasksDictionary.getFilterTaskTypes()));

        if (collection != null) {
            for (ListItemValueModel listItem : collection.asList()) {
                mSpinnerDataType.add(new SpinnerItem(listItem.filterIntId, listItem.filterValue));
            }
        }

        ArrayList<Object> spinnerItems = new ArrayList<Object>();
        for(SpinnerItem item : mSpinnerDataType) {
            spinnerItems.add(item.getValue());
        }

        mWidgetSpinnerType.setItemSource(spinnerItems);
        mWidgetSpinnerType.setSelectedItemPosition(0);
        mWidgetSpinnerType.setOnDataChangeListener(mOnDataChangeListener);
    }

    ////////////////
    // ** Reports **//
    ///////////////

    private ReportEnvironmentCallback mReportCallback = new ReportEnvironmentCallback() {
        // Called by Reports while registered; fills the report context from the current visit and
        // marks this task screen as the calling activity.
        @Override
        public void getReportEnvironment(ContentValues vals, HashSet<EReportActivity> paramsSetActivities) {
            ReportEnvironmentHelper.fillEnvironment(vals, mVisit);

            paramsSetActivities.add(EReportActivity.act_OutletTask);
        }
    };

    /**
     * Paired with unregisterReportCallback in onPause so the same callback object is not left
     * registered after the page leaves the foreground.
     */
    private void registerReportCallback() {
        Reports.registerCallback(mReportCallback);
    }

    private void unregisterReportCallback() {
        Reports.unregisterCallback(mReportCallback);
    }

    //////////
    // ICONS //
    /////////

    private static final int REPORTS_ICON = R.drawable.ic_reports_html;
    /**
     * Icon ids used by the menu items below.
     */
    private static final int OUTLET_ADD_OUTLETS_TASK = R.drawable.ic_add_outlet_task;

    /////////////////////////////////
    //** Action Bar Menu Adapter**//
    ///////////////////////////////

    /**
     * Menu adapter for task screen.
     */
    private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {

        // Keys 2 and 0 become the items' tags; the click listener switches on the same numbers, so
        // the two must be changed together.
        @Override
        public SparseArray<MenuItem> getMenuItems() {
            SparseArray<MenuItem> menuItems = new SparseArray<MenuItem>();
            menuItems.put(2, new MenuItem(R.string.label_outlet_tasks_add, OUTLET_ADD_OUTLETS_TASK));
            menuItems.put(0, new MenuItem(R.string.label_reports, REPORTS_ICON));
            return menuItems;
        }

        @Override
        public IOnMenuClickListener getMenuItemClickListener() {
            return new IOnMenuClickListener() {
                @Override
                public boolean onMenuItemClick(View sender) {
                    // The view's tag is cast to Integer, so each menu view must carry the integer
                    // key it was registered under.
                    switch ((Integer) sender.getTag()) {
                        case 2:
                            Intent i = new Intent(getHostActivity(), OutletTaskActivity.class);
                            // Opens the task editor in template mode 0 for this outlet;
                            // ADD_TASK_ACTIVITY_CODE makes a RESULT_OK return refresh the list.
                            i.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 0);
                            i.putExtra("TAG_OUTLET_TASK_OUTLET_ID", mOutletId);
                            getHostActivity().startActivityForResult(i, ADD_TASK_ACTIVITY_CODE);
                            break;
                        case 0:
                            getHostActivity().startActivity(new Intent(getHostActivity(), ReportActivity.class));
                            break;
                    }
                    return true;
                }
            };
        }
    };

    /////////////////////////////////
    //** Action Bar Sort Adapter**//
    ///////////////////////////////

    /**
     * Sort adapter for task screen.
     */
    private final ISortAdapter mSortAdapter = new AbsSortAdapter() {

        // Only column 0 (task name) can be sorted; onToggleColumn ignores any other id.
        @Override
        public SparseArray<SortColumnData> getColumnsList() {
            SparseArray<SortColumnData> sortData = new SparseArray<SortColumnData>();
            sortData.put(0, new SortColumnData(R.string.label_sort_name));
            return sortData;
        }

        @Override
        public void onToggleColumn(int columnId, eSortType type) {
            switch (columnId) {
                case 0:
                    // With sorting on, the clause is "tt.Name COLLATE LOCALIZED ", the type's SQL
                    // operator, then a trailing comma and space; eOff gives an empty string.
                    // refresh() passes it unchanged to the query update.
                    mSortOrder = (type != eSortType.eOff) ? "tt.Name COLLATE LOCALIZED " + type.getSqlOperator() + ", " : "";
                    refresh();
                    break;
            }
        }
    };

    ///////////////////////////////////
    //** Action Bar Search Adapter**//
    /////////////////////////////////

    /**
     * Search adapter for task screen.
     */
    private final ISearchAdapter mSearchAdapter = new AbsSearchAdapter() {
        @Override
        public void onSearchTextChanged(String newSearchText) {
            // Builds the search condition over task name and description from the new text;
            // refresh() then applies it together with the other filters.
            mSearchFilter = Utils.genSearchStr(new String[]{"tt.Name", "tt.Description"}, newSearchText);
            refresh();
        }
    };

    ///////////////////////////
    //  ** On Data Change Listener **//
    /////////////////////////

    private OnDataChangeListener mOnDataChangeListener = new OnDataChangeListener() {
        // Fires on either spinner's change and copies both current selections into mTasksFilter
        // before reloading, so the filter always holds both values.
        @Override
        public void onDataChange(Object sender, Object data) {
            // The status position indexes mSpinnerDataStatus directly, since both lists share one
            // order.
            mTasksFilter.setTaskStatus(mSpinnerDataStatus.get(mWidgetSpinnerStatus.getSelectedItemPosition()).getId());
            // A non-null type entry whose id is not -2 passes its id; otherwise Integer.MIN_VALUE
            // goes to the filter. For example, an entry with id 7 gives 7, while id -2 gives
            // Integer.MIN_VALUE.
            mTasksFilter.setTaskType((mSpinnerDataType.get(mWidgetSpinnerType.getSelectedItemPosition()) != null) &&
                    (mSpinnerDataType.get(mWidgetSpinnerType.getSelectedItemPosition()).getId() != -2) ?
                    mSpinnerDataType.get(mWidgetSpinnerType.getSelectedItemPosition()).getId() : Integer.MIN_VALUE);
            // Reloads with the updated filter on every change, including the two notifications
            // cleanFilter sends.
            refresh();
        }
    };
}
