/*
 * Shows the supervisor's territory as a list of outlets and lets the user filter, search and sort
 * it, then act on the listed outlets from the toolbar. The shared ListState object holds every
 * filter, search and sort setting. The DbTerritory query command reads it, and refreshList re-runs
 * that command and passes the items to the adapter, so any change to ListState shows only after a
 * refresh. Menu actions pass the ids of the listed outlets to other screens. The map filter sends
 * the outlets to a map screen and gets back a shape, then stores in the database the ids of
 * outlets whose coordinates fall inside it. Distance sorting needs location permission and GPS
 * switched on, and a sort that waits for GPS is tried again on resume.
 */
package com.solroren.sw.supervisor.territory;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.maps.model.LatLng;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.RequestsListActivity;
import com.solroren.sw.SWE.requests.RequestsNotificationsDialog;
import com.solroren.sw.SWE.requests.TerritoryChooseDialog;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.SWE.territory.adapter.OutletsTerritoryAdapter;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.personal_task.task_edit.PersonalTaskEditActivity;
import com.solroren.sw.general.territory.ListState;
import com.solroren.sw.general.territory.TerritoryFilterHolder;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.general.territory.model.OutletTerritoryModel;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;
import com.solroren.sw.supervisor.gps.dialogs.GpsInfoDialog;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.territory.adapter.OutletSvmTerritoryAdapter;
import com.solroren.sw.supervisor.territory.mapfilter.CircleFilter;
import com.solroren.sw.supervisor.territory.mapfilter.LineFilter;
import com.solroren.sw.supervisor.territory.mapfilter.MarkerChecker;
import com.solroren.sw.supervisor.territory.mapfilter.RectFilter;
import com.solroren.sw.supervisor.territory.merch_audit.MerchAuditActivity;
import com.solroren.sw.supervisor.visit.EditVisitActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TerritoryFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, GpsInfoDialog.OnCancellClickListener {

    /**
     * Keys for state written in onSaveInstanceState and read back in onCreate and onCreateView;
     * the three map filter keys are written only while a map shape is active.
     */
    public static final String BUNDLE_FILTER_TYPE = "TerritoryFragment.FILTER_TYPE";
    public static final String BUNDLE_FILTER_DATA = "TerritoryFragment.FILTER_DATA";
    public static final String BUNDLE_FILTER_PARCELABLE_DATA = "TerritoryFragment.FILTER_EXTRA_DATA";
    public static final String BUNDLE_REQUESTS_NOTIFICATIONS_SHOW = "TerritoryFragment.BUNDLE_REQUESTS_NOTIFICATIONS_SHOW";
    public static final String BUNDLE_LIST_STATE_KEY = "TerritoryFragment.BUNDLE_LIST_STATE_KEY";
    /**
     * Selection and scroll keys are also written into the fragment arguments in onPause, so the
     * position can be restored when there is no saved-state bundle.
     */
    private static final String BUNDLE_SELECTED_OL_POSITION = "TerritoryFragment.BUNDLE_SELECTED_OL_POSITION";
    private static final String BUNDLE_SCROLL_POSITION = "TerritoryFragment.BUNDLE_SCROLL_POSITION";
    private static final String BUNDLE_REQUEST_INFO_MODEL = "TerritoryFragment.BUNDLE_REQUEST_INFO_MODEL";

    private static final String FORM_UUID = "{8938D091-DD37-4955-8927-D806B65355D0}";
    /**
     * Request codes tell results apart: the map filter and new outlet codes are handled in
     * onActivityResult. Of the two permission codes, the first opens the outlet map once granted
     * and the second resumes distance sorting.
     */
    private static final int REQUEST_CODE_MAP_FILTER = 1;
    private static final int REQUEST_CODE_NEW_OUTLET = 1002;
    private static final int CODE_PERMISSION_LOCATION = 1003;
    private static final int CODE_PERMISSION_LOCATION_DISTANCE_SORT = 1004;


    private ListViewEmpty mListViewEmpty;
    private OutletSvmTerritoryAdapter mAdapter;
    /**
     * Query command built from mListState; its item list feeds the adapter, its SQL feeds the
     * report action, and its filter SQL is returned by getFilterSqlExpression.
     */
    private DbTerritory.DbSvmTerritoryOutletsCmd dbSvmTerritoryOutletsCmd;

    /**
     * Map shape type as read by getFilterMarkerChecker: -1 none, 1 circle, 2 rectangle, 3 line.
     * mMapFilterData holds the shape's numbers passed to the checker's setData.
     */
    private int mMapFilterType = -1;
    private double[] mMapFilterData;
    private Parcelable mMapFilterParcelableData;
    private TerritoryFilterHolder mFilterHolder;
    private ListState mListState;
    private SortHelper.SortModel mSort;
    /**
     * Set when distance sort had to wait for GPS to be switched on; while true, onResume
     * re-applies the current sort, and cancelling the GPS dialog clears it.
     */
    private boolean mSortByDistance;
    /**
     * Keeps the requests notification dialog to one showing; the flag is saved, so recreation does
     * not show it again.
     */
    private boolean mIsRequestsNotificationsShow;
    /**
     * -1 means no outlet is selected.
     */
    private int mSelectedItemPosition;
    private int mFirstVisibleListPosition;
    private OutletsTerritoryAdapter.RequestInfoModel mRequestInfoModel;

    private MenuItem mAddToEventMenu;
    private MenuItem mMerchAuditMenu;

    private GpsInfoDialog mGpsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ListState must exist before the filter holder, query command and adapter are built
        // below, because each of them is given this same object.
        if (savedInstanceState != null) {
            mListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE_KEY);
        } else {
            mListState = new ListState(false);
        }
        // Distance sort needs location permission, which may have been revoked
        if (mListState.mSortByDistance
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mListState.mSortByDistance = false;
            mListState.mSortString = "";
        }

        mShowNavigationBack = true;
        // On first creation each field keeps its initial value: false here, -1 and nulls for the
        // map filter below.
        mIsRequestsNotificationsShow = savedInstanceState != null
                ? savedInstanceState.getBoolean(BUNDLE_REQUESTS_NOTIFICATIONS_SHOW) : mIsRequestsNotificationsShow;
        mFilterHolder = new TerritoryFilterHolder(getActivity(), mListState, null, true, true);
        mMapFilterType = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_FILTER_TYPE, -1) : mMapFilterType;
        mMapFilterData = savedInstanceState != null ? savedInstanceState.getDoubleArray(BUNDLE_FILTER_DATA) : mMapFilterData;
        mMapFilterParcelableData = savedInstanceState != null ? savedInstanceState.getParcelable(BUNDLE_FILTER_PARCELABLE_DATA) : mMapFilterParcelableData;
        // The adapter starts with the command's first result and gets requestActivityCall as its
        // callback for request actions on a row.
        dbSvmTerritoryOutletsCmd = DbTerritory.getOutletsSvm(mListState);
        mAdapter = new OutletSvmTerritoryAdapter(getActivity(), dbSvmTerritoryOutletsCmd.getItems(), mListState, this,
                this::requestActivityCall);

        Logger.log(Event.SupervisorTerritory, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout root, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_svm_territory_title);
        View view = inflater.inflate(R.layout.frg_svm_territory, null);
        mListViewEmpty = (ListViewEmpty) view.findViewById(R.id.frg_territory_list_view);
        mListViewEmpty.setAdapter(mAdapter);
        mListViewEmpty.setOnItemClickListener(this);

        root.addView(view);

        // Saved values are read first; with no saved state selection is -1 and scroll 0, which
        // makes the next block take both values from the arguments.
        mSelectedItemPosition = savedInstanceState == null ? -1 : savedInstanceState.getInt(BUNDLE_SELECTED_OL_POSITION);
        mFirstVisibleListPosition = savedInstanceState == null ? 0 : savedInstanceState.getInt(BUNDLE_SCROLL_POSITION);
        if (mAdapter != null) {
            Bundle args = getArguments();
            // If either saved value is at its default, both are replaced from the arguments
            // written in onPause. For example, a restored selection 5 with scroll 0 is
            // overwritten. Bundle.getInt yields 0 for an absent key, so a first open gives
            // selection 0 and scroll 0.
            if (mSelectedItemPosition == -1 || mFirstVisibleListPosition == 0) {
                mSelectedItemPosition = args.getInt(BUNDLE_SELECTED_OL_POSITION);
                mFirstVisibleListPosition = args.getInt(BUNDLE_SCROLL_POSITION);
            }

            // Posted so setSelection runs after the list has laid out the adapter's rows.
            mListViewEmpty.getListView().post(() -> mListViewEmpty.getListView().setSelection(mFirstVisibleListPosition));
            mAdapter.setSelectedItemPosition(mSelectedItemPosition);
        }

        // The pending request model is restored so a territory dialog that outlived recreation can
        // still start the request.
        if (savedInstanceState != null)
            mRequestInfoModel = (OutletsTerritoryAdapter.RequestInfoModel) savedInstanceState.getSerializable(BUNDLE_REQUEST_INFO_MODEL);

        // A territory dialog left open across recreation is given this instance's
        // startRequestActivity as its consumer.
        checkTerritoryDialogOpen();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SupervisorTerritory, Activity.Open);
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // MARS mode hides outlet creation but adds the requests and outlet-request items;
        // supervisor mode 1 labels the event items as routes.
        boolean isMars = Preferences.getObj().B_MARS_MODE.get();
        boolean isamSupervisorMode = Preferences.getObj().I_SUPERVISOR_MODE.get() == 1;

        // do not add new outlets in MARS mode
        if (UserPrefs.getObj().OUTLET_CREATION.get() && !isMars) {
            menu.add(Menu.NONE,
                    R.id.outletlist_menu_action_bar_new,
                    Menu.NONE,
                    R.string.label_outlet_menu_outlet_new)
                    .setIcon(R.drawable.ic_menu_actbar_outlet_new)
                    .setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_NEVER);

        }

        MenuItem item = menu.add(Menu.NONE,
                R.id.svm_territory_action_bar_create_event,
                Menu.NONE,
                isamSupervisorMode
                        ? R.string.label_svm_territory_menu_option_create_route
                        : R.string.label_svm_territory_menu_option_create_event);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);

        mAddToEventMenu = menu.add(Menu.NONE,
                R.id.svm_territory_action_bar_add_to_event,
                Menu.NONE,
                isamSupervisorMode
                        ? R.string.label_svm_territory_menu_option_add_to_route
                        : R.string.label_svm_territory_menu_option_add_to_event);
        // Visibility comes from the adapter here, while updateMenu later enables or disables the
        // item by row count.
        if (mAdapter.isPossibleAddToEvent()) {
            mAddToEventMenu.setVisible(true);
        } else {
            mAddToEventMenu.setVisible(false);
        }
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                R.id.svm_territory_action_bar_create_task,
                Menu.NONE,
                R.string.label_svm_territory_menu_option_create_task), MenuItemCompat.SHOW_AS_ACTION_NEVER);
        if (isMars) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                    R.id.svm_territory_action_bar_request,
                    Menu.NONE,
                    R.string.label_requests), MenuItemCompat.SHOW_AS_ACTION_NEVER);
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                    R.id.svm_territory_action_bar_create_outlet, Menu.NONE,
                    R.string.label_outlet_request_menu_create_outlet), MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                R.id.svm_territory_action_bar_show_map,
                Menu.NONE,
                R.string.label_outlet_menu_show_all_ol_on_map), MenuItemCompat.SHOW_AS_ACTION_NEVER);
        mMerchAuditMenu = menu.add(Menu.NONE,
                R.id.territory_action_bar_merch_audit,
                Menu.NONE,
                R.string.label_territory_menu_merch_audit);
        MenuItemCompat.setShowAsAction(mMerchAuditMenu, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                R.id.svm_territory_action_bar_report,
                Menu.NONE,
                R.string.label_reports), MenuItemCompat.SHOW_AS_ACTION_NEVER);
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                R.id.mainboard_item_personal_tasks,
                Menu.NONE,
                R.string.label_main_menu_create_personal_task), MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    public void updateMenu() {
        if (mMerchAuditMenu != null) {
            // Does nothing until the toolbar menu is built; mAddToEventMenu is assigned before
            // mMerchAuditMenu, so it is set whenever the check passes. With zero rows both items
            // are disabled.
            final boolean hasOutlets = mAdapter.getCount() > 0;
            mMerchAuditMenu.setEnabled(hasOutlets);
            mAddToEventMenu.setEnabled(hasOutlets);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.outletlist_menu_action_bar_new:
                // Opens the outlet editor with id -1 for a new outlet; its result code makes
                // onActivityResult reload the list.
                intent = OutletPagerActivity.createIntent(getActivity(), -1, false, true);
                startActivityForResult(intent, REQUEST_CODE_NEW_OUTLET);
                return true;

            case R.id.menu_filter:
                Logger.log(Event.TerritoryFormFilters, Activity.Open);
                return super.onMenuItemClick(item);

            case R.id.svm_territory_action_bar_create_event:
                // describe the location to insert in event
                HashMap<Long, String> locationIDs = new HashMap<>();
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    OutletTerritoryModel map = mAdapter.getItem(i);
                    locationIDs.put(map.mId, map.mName);
                }
                performCreateNewEvent(locationIDs, null, null);
                return true;

            case R.id.svm_territory_action_bar_create_task:
                // describe the location to insert in task
                ArrayList<String> taskPOS = new ArrayList<>();
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    taskPOS.add(Long.toString(mAdapter.getItem(i).mId));
                }
                performCreateTask(taskPOS);
                return true;

            case R.id.svm_territory_action_bar_report:
                // The report gets outlet ids derived from the list's current SQL command rather
                // than from adapter rows.
                String outletIds = DbReport.getOutletIds(dbSvmTerritoryOutletsCmd.getSqlCommand());
                intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Territory.getValue());
                intent.putExtra("BUNDLE_OUTLETS_lIST", outletIds);
                getActivity().startActivity(intent);
                return true;

            case R.id.svm_territory_action_bar_show_map:
                final Permissions permissions = Permissions.getPermissionToLocation();
                permissions.setToSnackBarView(R.id.frg_territory_list_view);
                // Opens the map only if permission is already held; otherwise the grant arrives in
                // onRequestPermissionsResult with CODE_PERMISSION_LOCATION, which opens it there.
                if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_LOCATION))
                    startGMapsActivity();
                return true;

            case R.id.territory_action_bar_merch_audit:
                intent = new Intent(getActivity(), MerchAuditActivity.class);
                // Passes the whole list state, filters, search and sort included, to the audit
                // screen.
                intent.putExtra("BUNDLE_KEY_OUTLETS_LIST_STATE", mListState);
                startActivity(intent);
                return true;

            case R.id.svm_territory_action_bar_add_to_event:
                // Builds a ", " separated id string such as "12, 40, 7" and passes it to the
                // dialog with the row count, here 3.
                StringBuilder outletList = new StringBuilder();
                int count = mAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    if (outletList.length() > 0)
                        outletList.append(", ");
                    outletList.append(mAdapter.getItem(i).mId);
                }
                AddOutletsToEventDialog dialog = AddOutletsToEventDialog.newInstance(outletList.toString(), count);
                dialog.show(getFragmentManager(), "add_to_event_dialog");
                return true;

            case R.id.mainboard_item_personal_tasks:
                startActivity(PersonalTaskEditActivity.createIntent(getActivity()));
                return true;

            case R.id.svm_territory_action_bar_request:
                intent = new Intent(getActivity(), RequestsListActivity.class);
                getActivity().startActivity(intent);
                return true;

            case R.id.svm_territory_action_bar_create_outlet:
                // Outlet creation has no outlet, so 0 is passed as the outlet id; it goes through
                // the same path as the adapter's row request actions.
                requestActivityCall(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletCreation.getId(), 0L));
                return true;

            default:
                return super.onMenuItemClick(item);
        }
    }

    private void startGMapsActivity() {
        // Uses the same ", " joined id list as add-to-event, taken from the rows currently shown.
        StringBuilder outletList = new StringBuilder();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (outletList.length() > 0)
                outletList.append(", ");
            outletList.append(mAdapter.getItem(i).mId);
        }

        Intent intent = new Intent(getActivity(),
                GoogleMapEventActivity.class);
        intent.putExtra("OUTLET_LIST", outletList.toString());
        intent.putExtra("SHOW_VISIT_BUTTON", true);
        intent.putExtra("SHOW_ROUTE_ARROWS", 0);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries a distance sort that was held back because GPS was off; sortByDistance checks
        // GPS again and may show the dialog again.
        if (mSortByDistance)
            onSortChanged(getSort());

        // Shown only if not yet shown by this fragment and there are requests not yet viewed.
        if (!mIsRequestsNotificationsShow && DbRequests.hasNotViewedRequests()) {
            RequestsNotificationsDialog.newInstance().show(getFragmentManager(), "requests_notifications_list");
            mIsRequestsNotificationsShow = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current selection and first visible row so they are not lost when the view
        // goes away.
        if (mGpsDialog != null)
            mGpsDialog.dismiss();
        if (mAdapter != null)
            mSelectedItemPosition = mAdapter.getSelectedItemPosition();
        if (mListViewEmpty != null)
            mFirstVisibleListPosition = mListViewEmpty.getFirstVisiblePosition();

        // Written into the arguments so onCreateView can restore the position when there is no
        // saved-state bundle.
        Bundle args = getArguments();
        args.putInt(BUNDLE_SELECTED_OL_POSITION, mSelectedItemPosition);
        args.putInt(BUNDLE_SCROLL_POSITION, mFirstVisibleListPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_LIST_STATE_KEY, mListState);
        outState.putBoolean(BUNDLE_REQUESTS_NOTIFICATIONS_SHOW, mIsRequestsNotificationsShow);
        outState.putInt(BUNDLE_SCROLL_POSITION, mFirstVisibleListPosition);
        outState.putInt(BUNDLE_SELECTED_OL_POSITION, mSelectedItemPosition);
        // With no shape the map filter keys are skipped, and onCreate then reads type -1 and null
        // data.
        if (mMapFilterType != -1) {
            outState.putInt(BUNDLE_FILTER_TYPE, mMapFilterType);
            outState.putDoubleArray(BUNDLE_FILTER_DATA, mMapFilterData);
            outState.putParcelable(BUNDLE_FILTER_PARCELABLE_DATA, mMapFilterParcelableData);
        }
        outState.putSerializable(BUNDLE_REQUEST_INFO_MODEL, mRequestInfoModel);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MAP_FILTER) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                // A confirmed map screen returns the shape type, its data and the count of outlets
                // inside. The list applies the map filter only when the count is above 0, so a
                // shape with no outlets leaves the list without it.
                mMapFilterType = data.getIntExtra("FILTER_TYPE", -1);
                mMapFilterData = data.getDoubleArrayExtra("FILTER_DATA");
                mMapFilterParcelableData = data.getParcelableExtra("FILTER_EXTRA_DATA");

                int countFilteredOutlets = data.getIntExtra("SELECTED_OUTLETS_COUNT", 0);
                mFilterHolder.updateMapFilterTextValue(countFilteredOutlets);

                mListState.mUseMapFilter = countFilteredOutlets > 0;
            } else {
                // Cancel clears the shape and the flag but keeps the outlet ids stored in the
                // database; only clearMapFilter deletes those.
                clearMapFilterData();
                mFilterHolder.updateMapFilterTextValue(0);
            }

            // Filters are rebuilt before the list is reloaded, and the toolbar icon is updated to
            // match.
            refreshFiltersList();
            refreshList();
            updateMenuItemIcon();
        } else if (requestCode == REQUEST_CODE_NEW_OUTLET) {
            // Reloads after the outlet editor returns, whatever its result code.
            refreshList();
        }
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // On the first build the holder creates the filter list and may apply the saved
        // "SMTerritories" default custom filter, which needs a reload. Later calls only rebind the
        // existing filters, and update() then refreshes the map filter counter from the database.
        if (!hasFilters()) {
            final boolean setDefaultFilter = CustomFilter.hasDefaultFilter("SMTerritories", this, getToolbarActivity(), true);
            mFilterHolder.initFilterList(filters, setDefaultFilter);
            if (setDefaultFilter) {
                refreshList();
            }
        } else {
            mFilterHolder.setFilterList(filters);
        }

        update();
        return filters;
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> filters) {
        super.reinitFilters(filters);
        mFilterHolder.reinitFilters(filters);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // 12 is the map filter
        if (filter.getFilterId() == 12) {
            // The map filter does not filter in place: the filter panel is closed and the map
            // screen opens if location permission is already held.
            onFilteringDone();
            final Permissions permissions = Permissions.getPermissionToLocation();
            permissions.setToSnackBarView(R.id.frg_territory_list_view);
            if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_LOCATION))
                showMapFilter();
        } else {
            super.onFilterSelected(filter);
            mFilterHolder.onFilterSelected(filter);
            // Other filters change which outlets match, so the shape is applied again to update
            // the stored ids and counter before the reload.
            recalculateMapFilter();

            refreshList();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_svm_territory_title;
    }

    private void update() {
        // The counter comes from the outlet ids stored in the database, not from the shape.
        int filterCount = DbTerritory.getMapFilteredOutletsCount();
        mFilterHolder.updateMapFilterTextValue(filterCount);
    }

    /**
     * Update map filter text value.
     * If it is necessary, recalculate map filter value (if list of outlets changed)
     */
    private void recalculateMapFilter() {
        MarkerChecker markerChecker = getFilterMarkerChecker(mMapFilterType);
        // With no shape the checker is null and neither the counter nor the stored ids change.
        if (markerChecker != null) {
            List<Long> mapFilteredOutlets = filterWithMapFilter(markerChecker);
            mFilterHolder.updateMapFilterTextValue(mapFilteredOutlets.size());
            DbTerritory.saveMapFilteredOutlets(mapFilteredOutlets.toArray(new Long[mapFilteredOutlets.size()]));
        }
    }

    private List<Long> filterWithMapFilter(MarkerChecker markerChecker) {
        List<Long> mapFilteredOutlets = new ArrayList<>();

        // The map filter flag is switched off just for this query, so the shape is tested against
        // every outlet matching the other filters rather than only those already inside it, then
        // the flag is restored.
        boolean useMapFilter = mListState.mUseMapFilter;
        mListState.mUseMapFilter = false;
        List<OutletTerritoryModel> listItems = DbTerritory.getOutletsSvm(mListState).getItems();
        mListState.mUseMapFilter = useMapFilter;

        List<Long> outletsToFilter = new ArrayList<>();

        for (OutletTerritoryModel entity : listItems) {
            outletsToFilter.add(entity.mId);
        }

        for (int i = 0; i < outletsToFilter.size(); i++) {
            // Outlets without coordinates are never counted as inside the shape, and only the
            // first coordinate row of each outlet is tested.
            if (DbOutletCoordinates.hasCoordinates(outletsToFilter.get(i))) {
                try (Cursor cr = MainDbProvider.query(DbOutletCoordinates.getCoordinatesByOlId(outletsToFilter.get(i)))) {
                    if (cr.moveToFirst()) {
                        LatLng latLng = new LatLng(cr.getDouble(cr.getColumnIndex("Latitude")),
                                cr.getDouble(cr.getColumnIndex("Longitude")));
                        if (markerChecker.contains(latLng.latitude, latLng.longitude)) {
                            mapFilteredOutlets.add(outletsToFilter.get(i));
                        }
                    }
                }
            }
        }

        return mapFilteredOutlets;
    }

    private MarkerChecker getFilterMarkerChecker(int mapFilterType) {
        MarkerChecker markerChecker = null;
        switch (mapFilterType) {
            // -1 returns null, so callers must check for it; a type outside -1 to 3 throws.
            case -1:
                break;
            case 1:
                markerChecker = new CircleFilter.MarkerCheckerImpl();
                markerChecker.setData(mMapFilterData);
                break;
            case 2:
                markerChecker = new RectFilter.MarkerCheckerImpl();
                markerChecker.setData(mMapFilterData);
                break;
            case 3:
                markerChecker = new LineFilter.MarkerCheckerImpl();
                markerChecker.setData(mMapFilterData);
                break;
            default:
                throw new RuntimeException("Unknown map filter type");
        }

        return markerChecker;
    }


    /**
     * Clear only map filter data, leaving filtered outlets
     */
    private void clearMapFilterData() {
        mMapFilterType = -1;
        mMapFilterParcelableData = null;
        mMapFilterData = null;
        mListState.mUseMapFilter = false;
    }

    /**
     * Clear map filter with list of filtered outlets
     */
    private void clearMapFilter() {
        // Unlike clearMapFilterData, this also deletes the stored outlet ids.
        DbTerritory.deleteMapFilteredOutlets();
        clearMapFilterData();

    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // A full reset clears the map shape and its stored ids, the holder's filters and the list
        // state before reloading.
        clearMapFilter();
        mFilterHolder.resetFilters();

        mListState.filterStateReset();
        updateMenuItemIcon();
        refreshList();
    }

    @Override
    public boolean filterValidate(String filterWhereClause) {
        String mCustomFilter = mListState.mCustomFilter;
        // Tests a new where clause by putting it into the shared ListState, validating the query
        // and restoring the old value. A null or unchanged clause is accepted without a query.
        if (filterWhereClause != null && !TextUtils.equals(mCustomFilter, filterWhereClause)) {
            mListState.mCustomFilter = filterWhereClause;
            boolean ok = DbTerritory.validateFilterSvmQuery(mListState);
            mListState.mCustomFilter = mCustomFilter;
            return ok;
        }
        return true;
    }

    @Override
    public String getFilterSqlExpression() {
        // Null before onCreate has built the command.
        return dbSvmTerritoryOutletsCmd == null ? null : dbSvmTerritoryOutletsCmd.getFilterSqlCommand();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        super.onSortChanged(sort);
        mSort = sort;
        // Distance sort needs location permission; when it is not yet held, the grant resumes
        // sortByDistance from onRequestPermissionsResult. Any other sort clears the distance flag
        // and uses the model's SQL.
        if (sort.mId == R.id.outletlist_sort_by_distance) {
            final Permissions permissions = Permissions.getPermissionToLocation();
            permissions.setToSnackBarView(R.id.frg_territory_list_view);
            if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_LOCATION_DISTANCE_SORT)) {
                sortByDistance();
            }
        } else {
            mListState.mSortByDistance = false;
            mListState.mSortString = mSort.mSortStr;
            refreshList();
        }
    }

    private void sortByDistance() {
        // With GPS off the GPS dialog is shown and the sort is retried on resume; with GPS on but
        // no coordinates available the user is told and the sort choice is cancelled.
        if (!checkGpsConection()) {
            mSortByDistance = true;
            return;
        }

        if (!hasGpsCoordinates()) {
            Toast.makeText(getContext(), getString(R.string.label_dialog_visgps_warning_body), Toast.LENGTH_LONG).show();
            cancelSortSelection();
            return;
        }
        // The sort string for distance holds the #GPS placeholders defined in getSortList.
        mListState.mSortByDistance = true;
        mListState.mSortString = mSort.mSortStr;
        refreshList();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = super.getSortList();
        // The first term is 1 only when both coordinates are null, so in ascending order outlets
        // with coordinates come first. They are then ordered by distance from the #GPS position.
        sortList.add(new SortHelper.SortModel(R.id.outletlist_sort_by_distance,
                R.string.label_outlet_sort_by_distance,
                " Latitude ISNULL AND Longitude ISNULL ASC, distance(#GPS_LATITUDE, #GPS_LONGITUDE, Latitude, Longitude) ASC "));
        return sortList;
    }


    @Override
    public void onSearchChanged(String newText) {
        super.onSearchChanged(newText);
        // Reloads only when the text really changed, so repeated callbacks with the same text do
        // not re-query.
        if (!mListState.getSearchString().equals(newText)) {
            mListState.setSearchString(newText);
            refreshList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each code resumes the action that asked for permission; a denial does nothing.
        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (Permissions.validatePermission(grantResults)) {
                startGMapsActivity();
            }
        } else if (requestCode == CODE_PERMISSION_LOCATION_DISTANCE_SORT) {
            if (Permissions.validatePermission(grantResults)) {
                sortByDistance();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.SupervisorTerritory, Activity.Click);

        // A negative position sends -1 to the host. The host activity must be a TerritoryActivity
        // for this cast to succeed.
        long outletID = position >= 0 ? mAdapter.getItem(position).mId : -1;
        ((TerritoryActivity) getActivity()).onOutletSelected(outletID);
        mAdapter.setSelectedItemPosition(position);
    }

    @Override
    public void onCancellClick() {
        // The user declined to switch on GPS, so the distance sort is dropped and no longer
        // retried on resume.
        cancelSortSelection();
        mSortByDistance = false;
    }

    private boolean checkGpsConection() {
        // With no activity there is nothing to show a dialog on, so GPS is treated as enabled.
        if (getActivity() == null) {
            return true;
        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        mGpsDialog = GpsInfoDialog.newInstance();
        mGpsDialog.setOnCancellClickListener(this);
        mGpsDialog.show(getActivity().getSupportFragmentManager(), "gpsInfo");
        return false;
    }

    private void performCreateNewEvent(HashMap<Long, String> _locations_id, String orgUnitID, Long planDate) {
        // calculate the time of the event
        Time t = new Time();
        t.setToNow();
        // Rounds the start time up to the next half hour: 10:12 becomes 10:30 and 10:45 becomes
        // 11:00, while 10:00 and 10:30 stay unchanged. Seconds are left as they are.
        if (t.minute > 30) {
            t.hour++;
            t.minute = 0;
        } else if (t.minute > 0 && t.minute < 30) {
            t.minute = 30;
        }
        long beginMillis = t.toMillis(true);
        // Mode 0 opens the event editor, adding org unit and plan date only when both are given
        // (the menu action passes neither); mode 1 opens the visit editor with equal begin and end
        // times; other modes open nothing.
        if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 0) {
            // call the event editor
            Intent intent;
            if (orgUnitID != null && planDate != null) {
                intent = EditEventActivity.createNewEventIntent(getActivity(), beginMillis, _locations_id,
                        orgUnitID, JulianDay.julianDateToJulianTime(planDate));
            } else
                intent = EditEventActivity.createNewEventIntent(getActivity(), beginMillis, _locations_id);
            getActivity().startActivity(intent);
        } else if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
            // call the event editor
            Intent intent = EditVisitActivity.createNewEventIntent(getActivity(), beginMillis, beginMillis, _locations_id, 1, false);
            getActivity().startActivity(intent);
        }
    }

    private void performCreateTask(ArrayList<String> _locations_id) {
        Intent i = new Intent(getActivity(), OutletTaskActivity.class);
        i.putExtra("BUNDLE_KEY_PRESELECTED_OUTLETS", _locations_id);
        i.putExtra("BUNDLE_KEY_FROM_TERRITORY", true);
        i.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
        i.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 0);
        // A new task template is created before launch, and the value it returns is passed as the
        // template id.
        i.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", DbOutletTaskTemplate.createOutletTaskTemplate());
        startActivity(i);
    }

    private void refreshList() {
        // Re-runs the query with the current ListState; this is the only place the adapter gets
        // new rows.
        dbSvmTerritoryOutletsCmd.update(mListState);
        mAdapter.setItems(dbSvmTerritoryOutletsCmd.getItems());
    }

    private void showMapFilter() {
        // Same temporary switch as filterWithMapFilter, so the map screen shows every outlet
        // matching the other filters. The current shape is passed so it can be edited.
        boolean useMapFilter = mListState.mUseMapFilter;
        mListState.mUseMapFilter = false;
        List<OutletTerritoryModel> listItems = DbTerritory.getOutletsSvm(mListState).getItems();
        mListState.mUseMapFilter = useMapFilter;

        HashMap<Long, String> outletsForMap = new HashMap<>();

        for (OutletTerritoryModel itm : listItems) {
            outletsForMap.put(itm.mId, itm.mName);
        }

        Intent intent = new Intent(getActivity(), TerritoryMapFilterActivity.class);
        intent.putExtra("OUTLET_LIST", outletsForMap);
        intent.putExtra("FILTER_TYPE", mMapFilterType);
        intent.putExtra("FILTER_DATA", mMapFilterData);
        intent.putExtra("FILTER_EXTRA_DATA", mMapFilterParcelableData);
        startActivityForResult(intent, REQUEST_CODE_MAP_FILTER);
    }

    private void requestActivityCall(OutletsTerritoryAdapter.RequestInfoModel infoModel) {
        // Stored and saved in instance state because, when the territory dialog is shown,
        // startRequestActivity runs later and reads it then. Without the dialog the org structure
        // id is null.
        mRequestInfoModel = infoModel;
        if (TerritoryChooseDialog.needToShowDialog()) {
            TerritoryChooseDialog.showDialog(getActivity(), this::startRequestActivity, "");
        } else {
            startRequestActivity(null, null);
        }
    }

    private void startRequestActivity(String id, String name) {
        // Reads mRequestInfoModel, so requestActivityCall must have set it first; the chosen
        // territory id is sent as the org structure id.
        Intent intent = new Intent(getActivity(), RequestCreationActivity.class);
        intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", mRequestInfoModel.getRequestId());
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", mRequestInfoModel.getOutletId());
        intent.putExtra("BUNDLE_KEY_ORG_STRUCTURE_ID", id);
        getActivity().startActivity(intent);
    }

    private void checkTerritoryDialogOpen() {
        // Found by the dialog's tag in the activity's fragment manager, the same manager used when
        // it was shown.
        TerritoryChooseDialog dialog = (TerritoryChooseDialog) getActivity().getSupportFragmentManager()
                .findFragmentByTag(TerritoryChooseDialog.DIALOG_TAG_TERRITORY);
        if (dialog != null) {
            dialog.setConsumer(this::startRequestActivity);
        }
    }
}
