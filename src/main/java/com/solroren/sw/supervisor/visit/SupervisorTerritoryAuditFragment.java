/*
 * Lists the outlets in the supervisor's territory-audit scope, lets the user open an outlet's
 * event, delete its events, create a new audit route, view the outlets on a map, and sort the list
 * by distance. The scope is written into the shared mListState by refreshOutletScope, and
 * outletsListCmd then queries the list with that same state, so any change to events rebuilds the
 * scope first and then the list. Two dialogs, an event chooser and a delete confirmation, are
 * driven by mSelectedOl, mDelOutlet and mSelectedEvents. Those fields and the dialogs' visibility
 * are saved on rotation and restored in onCreateView and onActivityCreated.
 */
package com.solroren.sw.supervisor.visit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.visit.EventModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.OutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.visit.adapter.EventsArrayAdapter;
import com.solroren.sw.supervisor.visit.adapter.OutletsArrayAdapter;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;

import java.util.ArrayList;
import java.util.HashMap;

public class SupervisorTerritoryAuditFragment extends BaseSupervisorVisit
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code for the location permission asked before opening the map;
     * onRequestPermissionsResult uses it to resume that action.
     */
    public static final int CODE_PERMISSION_LOCATION = 1002;
    /**
     * Separate request code so that a permission grant for distance sorting resumes the sort
     * rather than opening the map.
     */
    private final static int CODE_PERMISSION_LOCATION_DISTANCE_SORT = 1003;

    private ListView mAuditList;
    private OutletsArrayAdapter mListAdapter;
    private DbSvmVisit.OutletsListCmd outletsListCmd;
    private TextView mEmptyMessage;
    private View mEmptyLayout;
    private EventsArrayAdapter mEventsAdapter;
    private EventsArrayAdapter mEventsForDelAdapter;
    /**
     * Outlet whose events fill the chooser dialog when it has more than one event.
     */
    private String mSelectedOl;
    /**
     * Outlet whose events are listed in the delete dialog.
     */
    private String mDelOutlet;
    private String BUNDLE_DIALOG_DELETE_STATE = "BUNDLE_DIALOG_DELETE_STATE";
    private String BUNDLE_DIALOG_SELECT_STATE = "BUNDLE_DIALOG_SELECT_STATE";
    private String BUNDLE_KEY_SORT_BY_DISTANCE = "BUNDLE_KEY_SORT_BY_DISTANCE";
    private String BUNDLE_OUTLET_SELECTED = "BUNDLE_OUTLET_SELECTED";
    private String BUNDLE_OUTLET_FOR_DELETE_SELECTED = "BUNDLE_OUTLET_FOR_DELETE_SELECTED";
    private String BUNDLE_EVENTS_SELECTED_REMOVE = "BUNDLE_EVENTS_SELECTED_REMOVE";
    /**
     * Event ids ticked for deletion; the same list is also passed to mEventsForDelAdapter when
     * that adapter is built.
     */
    private ArrayList<String> mSelectedEvents;

    private final int REQUEST_CODE_CREATE_AUDIT = 1;
    private final int REQUEST_CODE_START_VISIT = 3;

    private AlertDialog mSelectEventDialog;
    private AlertDialog mWarningDelDialog;
    private SortHelper.SortModel mSort;

    public static SupervisorTerritoryAuditFragment getInstance() {
        return new SupervisorTerritoryAuditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The distance-sort flag must be known before super.onCreate runs, so it is read here from
        // the saved state, or the current value is kept on a fresh start.
        mSortByDistance = savedInstanceState != null ? savedInstanceState.getBoolean(BUNDLE_KEY_SORT_BY_DISTANCE) : mSortByDistance;
        // If location permission was revoked while the fragment was away, distance sorting is
        // turned off and the saved state is dropped, so the base class gets null and starts fresh
        // instead of restoring a distance order.
        if (mSortByDistance && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mSortByDistance = false;
            savedInstanceState = null;
        }
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 2;
        mShowNavigationBack = true;
        refreshOutletScope();
    }

    private void refreshOutletScope() {
        // Writes the territory-audit scope into mListState; the list query in refreshList reads it
        // afterwards.
        DbSvmVisit.initTerritoryAuditScope(mListState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frg_supervisor_territory_audit, container, false);

        mEmptyLayout = view.findViewById(R.id.layout_empty_state_list_container);
        mEmptyMessage = mEmptyLayout.findViewById(R.id.layout_empty_state_list_empty_message);
        mEmptyMessage.setText(R.string.svm_visit_audit_no_routes_to_display);

        // A fresh start gets an empty selection. Otherwise the selection is restored here, before
        // onActivityCreated reopens any dialog that reads these fields.
        if (savedInstanceState == null) {
            mSelectedEvents = new ArrayList<>();
        } else {
            mSelectedOl = savedInstanceState.getString(BUNDLE_OUTLET_SELECTED);
            mDelOutlet = savedInstanceState.getString(BUNDLE_OUTLET_FOR_DELETE_SELECTED);
            mSelectedEvents = savedInstanceState.getStringArrayList(BUNDLE_EVENTS_SELECTED_REMOVE);
        }

        container.addView(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.SupervisorTerritoryAudit, Activity.Open);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAuditList = (ListView) getView().findViewById(R.id.frg_supervisor_territory_audit_list);
        // Reuses the list state when the base class has one, so the saved filters and order apply
        // to the first query.
        if (mListState != null)
            outletsListCmd = DbSvmVisit.getOutletsTerritoryAudit(mListState);
        else
            outletsListCmd = DbSvmVisit.getOutletsTerritoryAudit();
        mListAdapter = new OutletsArrayAdapter(getActivity(), outletsListCmd.getItems());
        // The adapter's click listener is used for the per-row delete radio button, which is
        // handled in onClick; row taps go to onItemClick.
        mListAdapter.setOnClickListener(this);
        mAuditList.setAdapter(mListAdapter);
        mAuditList.setOnItemClickListener(this);

        // Reopens dialogs that were showing when the state was saved. They are rebuilt from the
        // restored mSelectedOl and mDelOutlet.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(BUNDLE_DIALOG_SELECT_STATE))
                getSelectEventDialog().show();
            if (savedInstanceState.getBoolean(BUNDLE_DIALOG_DELETE_STATE))
                getWarningDelete().show();
        }

        showList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        mSort = sort;
        super.onSortChanged(mSort);

        // Distance sorting needs location permission. If checkPermission does not return true, the
        // sort waits for onRequestPermissionsResult with the distance request code, which calls
        // sortByDistance once permission is granted.
        if (mSort.mId == R.id.outletlist_sort_by_distance) {
            Permissions permission = Permissions.getPermissionToLocation();
            permission.setToSnackBarView(R.id.frg_supervisor_territory_audit_list);
            if (Permissions.checkPermission(this, permission, CODE_PERMISSION_LOCATION_DISTANCE_SORT)) {
                sortByDistance();
            }
        } else {
            // Any other sort clears the distance flag and applies the chosen SQL order directly.
            mSortByDistance = false;
            mListState.mOrderSql = mSort.mSortStr;
            refreshList();
        }
    }

    private void sortByDistance() {
        // When checkGpsConection returns false, only the flag is set, and the order and list stay
        // as they are. When it returns true but there are no coordinates, a warning is shown and
        // the sort choice is cancelled.
        if (!checkGpsConection())
            mSortByDistance = true;
        else if (!hasGpsCoordinates()) {
            Toast.makeText(getContext(), getString(R.string.label_dialog_visgps_warning_body), Toast.LENGTH_LONG).show();
            cancelSortSelection();
        } else {
            mSortByDistance = true;
            mListState.mOrderSql = mSort.mSortStr;
            refreshList();
        }
    }

    @Override
    protected void onCreateToolbarMenu(android.view.Menu menu, MenuInflater inflater) {
        MenuItem menuItemPlan = menu.add(Menu.NONE, R.id.svm_visit_audit_territory_create, Menu.NONE, getString(R.string.svm_visit_audit_territory_menu_create_route));
        menuItemPlan.setIcon(R.drawable.ic_add_route);
        MenuItemCompat.setShowAsAction(menuItemPlan, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        super.onCreateToolbarMenu(menu, inflater);
        //Location Menu
        MenuItem menuItemMaps = menu.add(Menu.NONE, R.id.svm_visit_show_on_map, 500, R.string.svm_visit_menu_item_show_outlet_on_map);
        menuItemMaps.setIcon(R.drawable._ic_ab_map);
        MenuItemCompat.setShowAsAction(menuItemMaps, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.svm_visit_audit_territory_create: {
                Time now = new Time();
                now.setToNow();
                // Rounds the start time to the next half hour. For example, 10:17 becomes 10:30,
                // 10:45 becomes 11:00, and 10:00 or 10:30 stay unchanged. The same time is passed
                // as both start and end of the new event.
                if (now.minute > 30) {
                    now.hour += 1;
                    now.minute = 0;
                } else if (now.minute > 0 && now.minute < 30) {
                    now.minute = 30;
                }
                long start = now.toMillis(true);
                HashMap<Long, String> outlets = new HashMap<>();
                // Collects the id-to-name pairs of every outlet currently in the list.
                for (int i = 0, count = mListAdapter.getCount(); i < count; i++) {
                    OutletsModel listItem = mListAdapter.getItem(i);
                    outlets.put(listItem.mOL_IdL, listItem.mName);
                }
                Intent intent = EditVisitActivity.createNewEventIntent(getActivity(), start, start, 1, false);
                // Whatever the result, onActivityResult reloads the scope, filters and list for
                // this request code.
                startActivityForResult(intent, REQUEST_CODE_CREATE_AUDIT);
                return true;
            }
            case R.id.svm_visit_show_on_map: {
                Permissions permission = Permissions.getPermissionToLocation();
                permission.setToSnackBarView(R.id.frg_supervisor_territory_audit_list);
                if (Permissions.checkPermission(this, permission, CODE_PERMISSION_LOCATION)) {
                    startGMapsActivity();
                }
                return true;
            }
            default:
                return super.onMenuItemClick(item);
        }
    }

    private void startGMapsActivity() {
        StringBuilder outletsSb = new StringBuilder();
        OutletsModel listItem;
        for (int i = 0, count = mListAdapter.getCount(); i < count; i++) {
            // Builds a comma-separated id list for the map screen, e.g. "12, 57, 90"; the
            // separator is added only after the first id.
            if (outletsSb.length() > 0) {
                outletsSb.append(", ");
            }
            listItem = mListAdapter.getItem(i);
            outletsSb.append(listItem.mOL_Id);
        }

        final Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        intent.putExtra("OUTLET_LIST", outletsSb.toString());
        intent.putExtra("SHOW_VISIT_BUTTON", true);
        intent.putExtra("SHOW_ROUTE_ARROWS", 1);
        getActivity().startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (Permissions.validatePermission(grantResults)) {
                startGMapsActivity();
            }
        } else if (requestCode == CODE_PERMISSION_LOCATION_DISTANCE_SORT) {
            if (Permissions.validatePermission(grantResults)) {
                sortByDistance();
            }
        }
        // The base class still receives every result, including request codes handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Creating a route refreshes everything even when it is cancelled. A visit refreshes
            // only on RESULT_OK. The order matters: scope, then filter source, then filters, then
            // the list query that uses them.
            case REQUEST_CODE_CREATE_AUDIT:
                refreshOutletScope();
                reInitFilterSource();
                refreshFiltersList();
                refreshList();
                break;

            case REQUEST_CODE_START_VISIT:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    refreshOutletScope();
                    reInitFilterSource();
                    refreshFiltersList();
                    refreshList();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_OUTLET_SELECTED, mSelectedOl);
        outState.putString(BUNDLE_OUTLET_FOR_DELETE_SELECTED, mDelOutlet);
        outState.putStringArrayList(BUNDLE_EVENTS_SELECTED_REMOVE, mSelectedEvents);
        outState.putBoolean(BUNDLE_KEY_SORT_BY_DISTANCE, mSortByDistance);
        // The flags record whether each dialog was open. The dialogs are then dismissed, and
        // onActivityCreated rebuilds them after recreation.
        if (mSelectEventDialog != null) {
            outState.putBoolean(BUNDLE_DIALOG_SELECT_STATE, mSelectEventDialog.isShowing());
            mSelectEventDialog.dismiss();
        }
        if (mWarningDelDialog != null) {
            outState.putBoolean(BUNDLE_DIALOG_DELETE_STATE, mWarningDelDialog.isShowing());
            mWarningDelDialog.dismiss();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parrent, View view, int position, long id) {
        // One listener serves both the outlet list and the delete dialog's list, so the parent
        // view id tells which list was tapped.
        switch (parrent.getId()) {
            case R.id.frg_supervisor_territory_audit_list:
                OutletsModel item = mListAdapter.getItem(position);
                // An outlet with more than one event opens the chooser. Otherwise its single event
                // is opened directly.
                if (DbSvmVisit.getTotalEvents(item.mOL_Id, false) > 1) {
                    mSelectedOl = item.mOL_Id;
                    getSelectEventDialog().show();
                } else {
                    startDetailAct(item.mOL_Id, DbSvmVisit.getEvent(item.mOL_Id, false));
                }
                break;
            case R.id.dialog_delete_event_list:
                EventModel itemForDel = mEventsForDelAdapter.getItem(position);
                // Tapping a row in the delete dialog toggles that event id in or out of the
                // selection, and the list is redrawn to show the change.
                if (mSelectedEvents.contains(itemForDel.mEventId))
                    mSelectedEvents.remove(itemForDel.mEventId);
                else
                    mSelectedEvents.add(itemForDel.mEventId);
                mEventsForDelAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void refreshList() {
        // Reruns the query with the current mListState and swaps the adapter's items, then
        // switches between the list and the empty view.
        outletsListCmd.update(mListState, true);
        mListAdapter.setItems(outletsListCmd.getItems());
        showList();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_title_territory_audit_visit;
    }

    private void startDetailAct(String outlet, String eventId) {
        Logger.log(Event.SupervisorTerritoryAudit, Activity.Click);
        Intent intent = new Intent(getContext(), OutletDetailActivity.class);
        intent.putExtra("EXTRAS_EVENT_ID", eventId);
        // The outlet id arrives as a string and is parsed to a long, so it must be a decimal
        // number.
        intent.putExtra("EXTRAS_OUTLET", Long.parseLong(outlet));
        // A visit that ends with RESULT_OK triggers a full refresh in onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_START_VISIT);
    }

    private AlertDialog getSelectEventDialog() {
        // The adapter is reused between calls and reloaded with mSelectedOl's events. The dialog
        // itself is built anew each time.
        if (mEventsAdapter == null)
            mEventsAdapter = new EventsArrayAdapter(getActivity(), DbSvmVisit.getEventListByOutlet(mSelectedOl));
        else {
            mEventsAdapter.setItems(DbSvmVisit.getEventListByOutlet(mSelectedOl));
        }
        // Picking an event opens its detail screen. The dialog is not cancelable, so it closes
        // only through a choice or the cancel button.
        mSelectEventDialog = new AlertDialog.Builder(getContext(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setAdapter(mEventsAdapter, (dialog, which) -> {
                    EventModel item = mEventsAdapter.getItem(which);
                    startDetailAct(String.valueOf(item.mOlId), item.mEventId);
                })
                .setNegativeButton(R.string.button_cancel, null)
                .setCancelable(false)
                .create();
        return mSelectEventDialog;
    }

    private AlertDialog getWarningDelete() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_event, null);
        final ListView eventList = view.findViewById(R.id.dialog_delete_event_list);
        eventList.setOnItemClickListener(this);

        // Events for the delete dialog are loaded with the true flag, the same variant that
        // onClick counts and preselects from.
        if (mEventsForDelAdapter == null) {
            mEventsForDelAdapter = new EventsArrayAdapter(getContext(), DbSvmVisit.getEventListByOutlet(mDelOutlet, true), mSelectedEvents);
        } else {
            mEventsForDelAdapter.setItems(DbSvmVisit.getEventListByOutlet(mDelOutlet, true));
            mEventsForDelAdapter.notifyDataSetChanged();
        }
        eventList.setAdapter(mEventsForDelAdapter);
        mWarningDelDialog = new AlertDialog.Builder(getContext(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setView(view)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    // Deletes the ticked events, then rebuilds the scope, filters and list in the
                    // same order as after a visit, and finally empties the selection for the next
                    // use.
                    DbSvmVisit.removeEventsByOutlet(mDelOutlet, mSelectedEvents);
                    refreshOutletScope();
                    reInitFilterSource();
                    refreshFiltersList();
                    refreshList();
                    mSelectedEvents.clear();
                    eventList.setOnItemClickListener(null);
                })
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                    // Cancelling discards the selection, including an event that onClick
                    // preselected.
                    mSelectedEvents.clear();
                })
                .setCancelable(false)
                .create();
        return mWarningDelDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_event_radio_btn:
                // The row position is read from the button's tag.
                int position = (int) v.getTag();
                OutletsModel item = mListAdapter.getItem(position);
                mDelOutlet = item.mOL_Id;
                // When the outlet has exactly one deletable event, it is ticked in advance, so OK
                // deletes it without the user ticking anything.
                if (DbSvmVisit.getTotalEvents(mDelOutlet, true) == 1) {
                    mSelectedEvents.add(DbSvmVisit.getEvent(item.mOL_Id, true));
                }

                getWarningDelete().show();
                break;
        }
    }

    private void showList() {
        int cnt = mListAdapter.getCount();
        // Exactly one of the empty view and the list is visible: the empty message when the count
        // is 0, otherwise the list.
        mEmptyLayout.setVisibility(cnt == 0 ? View.VISIBLE : View.GONE);
        mAuditList.setVisibility(cnt > 0 ? View.VISIBLE : View.GONE);
    }
}
