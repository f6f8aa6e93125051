/*
 * Lists events as groups of an expandable list whose children are the event's item ids, and sends
 * each tap to an execution, outlet-detail or visit screen. The query command dbEventCmd is built
 * from the shared mListState in onActivityCreated. Every sort change or refresh calls update on
 * that command with the same state, notifies the adapter and switches between the list and the
 * empty-state view, so these paths need onActivityCreated to have run first. Location permission
 * goes through Permissions with two request codes, one for the map action and one for distance
 * sort, and onRequestPermissionsResult resumes whichever action was waiting. Screens started with
 * REQUEST_CODE_EVENT reload the adapter items when they return RESULT_OK.
 */
package com.solroren.sw.supervisor.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.visit.adapter.AnotherVisitsExpandableListAdapter;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;
import com.solroren.sw.supervisor.visit.model.EventWithoutOutletsModel;

import java.util.ArrayList;
import java.util.List;

public class SupervisorAnotherEventsFragment extends BaseSupervisorVisit
        implements AnotherVisitsExpandableListAdapter.EventExecutionListener, ExpandableListView.OnChildClickListener {

    private ExpandableListView mAnotherEventsListView;
    private AnotherVisitsExpandableListAdapter mAnotherEventsListAdapter;
    private DbEvent.DbEventCmd dbEventCmd;
    private TextView mEmptyMessage;
    private View mEmptyLayout;
    /**
     * Tag under which the session dialog is shown in the fragment manager.
     */
    public static final String EVENT_SESSION_FRAGMENT = "EVENT_SESSION_FRAGMENT";
    /**
     * Shared by all three screens this fragment starts, so a RESULT_OK from any of them reloads
     * the list.
     */
    private static final int REQUEST_CODE_EVENT = 101;
    /**
     * Passed to Permissions.checkPermission and matched in onRequestPermissionsResult: 1003
     * resumes the map launch and 1004 resumes the distance sort.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;
    private static final int CODE_PERMISSION_LOCATION_DISTANCE_SORT = 1004;

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        if (sortModel.mId == R.id.outletlist_sort_by_distance) {
            Permissions geoPermissions = Permissions.getPermissionToLocation();
            geoPermissions.setToSnackBarView(R.id.frg_supervisor_another_event_list);

            if (Permissions.checkPermission(this, geoPermissions, CODE_PERMISSION_LOCATION_DISTANCE_SORT))
                sortByDistance();
        } else {
            // Ids equal to either permission code store the sort string as mLatitudeSearch and
            // clear mOrderSql, while any other id stores it as mOrderSql and clears
            // mLatitudeSearch, so only one of the two ordering fields is set at a time.
            if (sortModel.mId == CODE_PERMISSION_LOCATION
                    || sortModel.mId == CODE_PERMISSION_LOCATION_DISTANCE_SORT
                    || sortModel.mId == R.id.outletlist_sort_by_distance) {
                mListState.mLatitudeSearch = sortModel.mSortStr;
                mListState.mOrderSql = "";
                mSortByDistance = false;
            } else {
                mListState.mOrderSql = sortModel.mSortStr;
                mListState.mLatitudeSearch = "";
                mSortByDistance = false;
            }
            updateEvents();
        }
    }

    /**
     * Requeries with the current mListState and then picks list or empty view. dbEventCmd and the
     * adapter are only assigned in onActivityCreated.
     */
    private void updateEvents() {
        dbEventCmd.update(mListState);
        mAnotherEventsListAdapter.notifyDataSetChanged();
        showList();
    }

    /**
     * When checkGpsConection fails, it only records mSortByDistance and returns without a query.
     * Without coordinates it shows the warning and cancelSortSelection reverts the choice, so the
     * list keeps its old order.
     */
    private void sortByDistance() {
        if (!checkGpsConection()) {
            mSortByDistance = true;
            return;
        }

        if (!hasGpsCoordinates()) {
            Toast.makeText(
                    getContext(), getString(R.string.label_dialog_visgps_warning_body),
                    Toast.LENGTH_LONG).show();
            cancelSortSelection();
        } else {
            updateEvents();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.svm_visit_show_on_map) {
            Permissions geoPermissions = Permissions.getPermissionToLocation();
            geoPermissions.setToSnackBarView(R.id.frg_supervisor_another_event_list);

            if (Permissions.checkPermission(this, geoPermissions, CODE_PERMISSION_LOCATION))
                startGMapsActivity();
            return  true;
        }
        return super.onMenuItemClick(item);
    }

    private void startGMapsActivity() {
        // Walks every group, skips warehouse-type items, and collects each event id along with
        // that group's child strings. For example, children "12","15" in one group and "20" in the
        // next produce "12,15,20". An id listed under two groups appears twice.
        ArrayList<String> outlets = new ArrayList<>();
        int groupCount = mAnotherEventsListAdapter.getGroupCount();
        List<String> eventIds = new ArrayList<>();
        for(int i =0; i < groupCount; i++){
            EventWithoutOutletsModel item = (EventWithoutOutletsModel) mAnotherEventsListAdapter.getGroup(i);
            // warehouse items have no outlets to show on the map
            if(item.mItemTypeId != DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID){
                eventIds.add(item.mEventId);
                outlets.addAll(mAnotherEventsListAdapter.getChildrenForGroup(i));
            }
        }
        Log.d("BUG", "startGMapsActivity: outlets.size = " + outlets.size());
        Intent goToGMapActivity = new Intent(getActivity(), GoogleMapEventActivity.class);
        goToGMapActivity.putExtra("OUTLET_LIST", TextUtils.join(",", outlets));
        goToGMapActivity.putExtra("EVENT_IDS", eventIds.toArray(new String[eventIds.size()]));
        goToGMapActivity.putExtra("SHOW_VISIT_BUTTON", true);
        goToGMapActivity.putExtra("TYPE OF EVENT", 3);
        getActivity().startActivity(goToGMapActivity);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.menu_filter);
        MenuItem showOnMap = menu.add(500, R.id.svm_visit_show_on_map, 0,
                R.string.svm_visit_menu_item_show_outlet_on_map).setIcon(R.drawable._ic_ab_map);
        MenuItemCompat.setShowAsAction(showOnMap, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    public static SupervisorAnotherEventsFragment getInstance() {
        return new SupervisorAnotherEventsFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mListState already holds the scope set by refreshOutletScope in onCreate, so the first
        // query uses that territory audit scope.
        dbEventCmd = DbEvent.getEventsWithoutTT(mListState);

        mAnotherEventsListView = ((ExpandableListView) getView().findViewById(R.id.frg_supervisor_another_event_list));

        // The fragment passes itself as the EventExecutionListener, which is how the adapter calls
        // startEventExecution and startEditingEvent.
        mAnotherEventsListAdapter = new AnotherVisitsExpandableListAdapter(
                dbEventCmd.getItemsWithoutTT(), getActivity(), this, mListState);

        // Setting the indicator to null removes the default expand arrow.
        mAnotherEventsListView.setGroupIndicator(null);
        mAnotherEventsListView.setAdapter((mAnotherEventsListAdapter));
        mAnotherEventsListView.setOnChildClickListener(this);
        showList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbarUseMode = 2;
        mShowNavigationBack = true;
        refreshOutletScope();
    }

    private void refreshOutletScope() {
        DbSvmVisit.initTerritoryAuditScope(mListState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false and then added by hand to the container the base class
        // supplies.
        View rootView = inflater.inflate(R.layout.frg_supervisor_another_visit, container, false);
        mEmptyLayout = rootView.findViewById(R.id.layout_empty_state_list_container);
        mEmptyMessage = (TextView) mEmptyLayout.findViewById(R.id.layout_empty_state_list_empty_message);
        mEmptyMessage.setText(R.string.svm_visit_no_visits_to_display);
        container.addView(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.SupervisorAnotherEvents, Activity.Open);
        }
    }

    @Override
    protected void refreshList() {
        dbEventCmd.update(mListState);
        mAnotherEventsListAdapter.notifyDataSetChanged();
        showList();
    }

    private void showList() {
        // Zero groups shows the empty-state message and hides the list; any group reverses that.
        boolean isListShown = mAnotherEventsListAdapter.getGroupCount() != 0;

        mEmptyLayout.setVisibility(isListShown ? View.GONE : View.VISIBLE);
        mAnotherEventsListView.setVisibility(isListShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startEventExecution(EventWithoutOutletsModel item) {
        Logger.log(Event.SupervisorAnotherEvents, Activity.Click);

        Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
        intent.putExtra("EXTRA_EVENT_ID", item.mEventId);
        intent.putExtra("EXTRA_EVENT_TITLE", item.mName);
        intent.putExtra("EXTRA_KEY_EDIT_AVAILABILITY", true);

        startActivityForResult(intent, REQUEST_CODE_EVENT);
    }

    @Override
    public void startEditingEvent(String eventId, String eventSessionId) {
        EventSessionDialog eventSessionFragment = EventSessionDialog.newInstance(eventId, eventSessionId);
        eventSessionFragment.show(getFragmentManager(), EVENT_SESSION_FRAGMENT);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        EventWithoutOutletsModel event = (EventWithoutOutletsModel) mAnotherEventsListAdapter.getGroup(groupPosition);
        String outletId = (String) v.getTag(R.id.another_visit_outlet_id);
        if (event.mItemTypeId == DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID) {
            startEventExecution(event, outletId);
        } else {
            startEventExecution(event, Long.valueOf(outletId));
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == REQUEST_CODE_EVENT) {
            mAnotherEventsListAdapter.setItems(dbEventCmd.getItemsWithoutTT());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code picks which action to resume. A denial does nothing here, and super is
        // always called afterwards.
        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (Permissions.validatePermission(grantResults))
                startGMapsActivity();
        } else if (requestCode == CODE_PERMISSION_LOCATION_DISTANCE_SORT) {
            if (Permissions.validatePermission(grantResults))
                sortByDistance();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_title_visit_another;
    }

    /**
     * Non-warehouse path: opens outlet detail with the event id and the outlet id as a Long extra.
     */
    public void startEventExecution(EventWithoutOutletsModel event, Long outletId) {
        Logger.log(Event.SupervisorAnotherEvents, Activity.Click);
        Intent intent = new Intent(getContext(), OutletDetailActivity.class);
        intent.putExtra("EXTRAS_EVENT_ID", event.mEventId);
        intent.putExtra("EXTRAS_OUTLET", outletId);
        startActivityForResult(intent, REQUEST_CODE_EVENT);
    }

    /**
     * Warehouse path: an executed event reopens today's last session for this event and item, and
     * a non-executed one sends an empty session. The item type 4 is used both for the lookup and
     * for the extra.
     */
    public void startEventExecution(EventWithoutOutletsModel event, String outletId) {
        Logger.log(Event.SupervisorAnotherEvents, Activity.Click);
        Intent intent = new Intent(getContext(), SupervisorVisitPrefActivity.class);
        intent.putExtra("EXTRAS_EVENT_ID", event.mEventId);
        String session = event.mIsEventExecuted ?
                DbSvmVisit.getLastTodaySession(event.mEventId, outletId, 4) : "";
        intent.putExtra("EXTRAS_SESSION", session);
        intent.putExtra("EXTRAS_ITEM_ID", outletId);
        intent.putExtra("ETRAS_ITEM_TYPE", 4);
        startActivityForResult(intent, REQUEST_CODE_EVENT);
    }
}
