/*
 * Shows merch audit events as expandable groups whose children are outlets, and opens outlet
 * detail for a tapped outlet. mExpandedGroups records which group positions are open, in the order
 * they were opened. The expand and collapse listeners keep it current, onSaveInstanceState stores
 * it, and onActivityCreated re-expands from it. The map action sends only the expanded groups and
 * their outlets. The distance-sort flag is restored in onCreate and dropped there if fine location
 * is no longer granted. Returning from outlet detail with RESULT_OK rebuilds the scope, filters
 * and list in that order.
 */
package com.solroren.sw.supervisor.visit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.visit.AuditMerchModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.AuditOutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.visit.adapter.MerchAuditExpandebleListAdapter;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;

import java.util.ArrayList;

public class SupervisorMerchAuditFragment extends BaseSupervisorVisit
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener {

    private static final int CODE_PERMISSION_LOCATION = 1003;
    private static final int CODE_PERMISSION_LOCATION_DISTANCE_SORT = 1004;

    private ExpandableListView mExpandableList;
    private MerchAuditExpandebleListAdapter mExpandableListAdapter;
    private TextView mEmptyMessage;
    private View mEmptyLayout;

    /**
     * Positions of open groups, in opening order. The expand listener fills it, the map action
     * reads it, and refreshList clears it.
     */
    private ArrayList<Integer> mExpandedGroups;
    private DbSvmVisit.MerchListCmd merchListCmd;

    /**
     * Bundle key for mExpandedGroups.
     */
    private final String BUNDLE_SELECTED_GROUPS = "BUNDLE_SELECTED_GROUPS";
    /**
     * Bundle key for mSortByDistance.
     */
    private String BUNDLE_KEY_SORT_BY_DISTANCE = "BUNDLE_KEY_SORT_BY_DISTANCE";

    public static SupervisorMerchAuditFragment getInstance() {
        return new SupervisorMerchAuditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is read before super.onCreate. If location was revoked in the meantime, the
        // flag is cleared and super receives null instead of the saved bundle.
        mSortByDistance = savedInstanceState != null
                ? savedInstanceState.getBoolean(BUNDLE_KEY_SORT_BY_DISTANCE) : mSortByDistance;

        if (mSortByDistance) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                mSortByDistance = false;
                savedInstanceState = null;
            }
        }

        super.onCreate(savedInstanceState);

        // Start as not visible to the user
        setUserVisibleHint(false);

        // Toolbar mode and back navigation are set here, and the merch audit scope is loaded into
        // mListState before onCreateView builds the cursor from it.
        mToolbarUseMode = 2;
        mShowNavigationBack = true;
        refreshOutletScope();
    }

    private void refreshOutletScope() {
        DbSvmVisit.initMerchAuditOutletsScope(mListState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Inflated without a parent and added to the container at the end of this method.
        View rootView = inflater.inflate(R.layout.frg_supervisor_merch_audit, null);

        mExpandableList = (ExpandableListView) rootView.findViewById(R.id.frg_supervisor_merch_audit_list);

        mEmptyLayout = rootView.findViewById(R.id.layout_empty_state_list_container);
        mEmptyMessage = (TextView) mEmptyLayout.findViewById(R.id.layout_empty_state_list_empty_message);
        mEmptyMessage.setText(R.string.svm_visit_audit_no_routes_to_display);

        // With no list state, the no-argument cursor is used instead.
        if (mListState != null) {
            merchListCmd = DbSvmVisit.getMerchListCursor(mListState);
        } else {
            merchListCmd = DbSvmVisit.getMerchListCursor();
        }

        mExpandableList.setGroupIndicator(null);

        // The adapter is created here rather than in onActivityCreated, so showList can run before
        // the view is attached.
        mExpandableListAdapter = new MerchAuditExpandebleListAdapter(getActivity(), merchListCmd.getItems(), mListState);
        mExpandableList.setAdapter(mExpandableListAdapter);
        mExpandableList.setOnChildClickListener(this);
        mExpandableList.setOnGroupExpandListener(this);
        mExpandableList.setOnGroupCollapseListener(this);

        showList();
        container.addView(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.SupervisorMerchAudit, Activity.Open);
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);

        if (sortModel.mId == R.id.outletlist_sort_by_distance) {
            Permissions geoPermissions = Permissions.getPermissionToLocation();
            geoPermissions.setToSnackBarView(R.id.frg_supervisor_merch_audit_list);

            if (Permissions.checkPermission(this, geoPermissions, CODE_PERMISSION_LOCATION_DISTANCE_SORT))
                sortByDistance();
        } else {
            if (sortModel.mId == CODE_PERMISSION_LOCATION
                    || sortModel.mId == CODE_PERMISSION_LOCATION_DISTANCE_SORT
                    || sortModel.mId == R.id.outletlist_sort_by_distance) {
                mListState.mOrderSql = null;
                mSortByDistance = false;
            } else {
                mListState.mOrderSql = sortModel.mSortStr;
                mSortByDistance = false;
            }
            mListState.mOrderMerchOutletSql = sortModel.mSortStr;
            updateAuditMerch();
        }
    }

    private void updateAuditMerch() {
        // Requeries and replaces the adapter items. Unlike refreshList, it neither clears
        // mExpandedGroups nor calls showList.
        merchListCmd.update(mListState, true);
        mExpandableListAdapter.setItems(merchListCmd.getItems());
    }

    private void sortByDistance() {
        // When checkGpsConection fails, it only records the flag and returns. Without coordinates
        // it warns and reverts the selection. Otherwise it sets the flag and requeries.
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
            mSortByDistance = true;
            updateAuditMerch();
        }
    }

    /**
     * The saved positions are copied and the list cleared first. expandGroup fires onGroupExpand,
     * which appends each position back to this list.
     */
    private void restoreExpandedGroups() {
        ArrayList<Integer> saved = new ArrayList<>(mExpandedGroups);
        mExpandedGroups.clear();
        int size = saved.size();
        for (int i = 0; i < size; i++) {
            mExpandableList.expandGroup(saved.get(i));
        }
    }

    @Override
    protected void refreshList() {
        merchListCmd.update(mListState, true);
        mExpandedGroups.clear();

        mExpandableListAdapter.setItems(merchListCmd.getItems());

        showList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved bundle supplies the positions from onSaveInstanceState, and they are re-expanded
        // against the adapter built in onCreateView.
        if (savedInstanceState == null)
            mExpandedGroups = new ArrayList<>();
        else
            mExpandedGroups = (ArrayList<Integer>) savedInstanceState.getSerializable(BUNDLE_SELECTED_GROUPS);
        restoreExpandedGroups();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItem showOnMap = menu.add(500, R.id.svm_visit_show_on_map, 0,
                R.string.svm_visit_menu_item_show_outlet_on_map).setIcon(R.drawable._ic_ab_map);
        super.onCreateToolbarMenu(menu, inflater);
        MenuItemCompat.setShowAsAction(showOnMap, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.svm_visit_show_on_map) {
            Permissions geoPermissions = Permissions.getPermissionToLocation();
            geoPermissions.setToSnackBarView(R.id.frg_supervisor_merch_audit_list);

            if (Permissions.checkPermission(this, geoPermissions, CODE_PERMISSION_LOCATION))
                startGMapsActivity();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    private void startGMapsActivity() {
        // Only expanded groups are used, and eventIds follows opening order: with expanded
        // positions [2, 0], index 0 holds group 2's event id. With nothing expanded, both the
        // array and the outlet string are empty.
        String[] eventIds = new String[mExpandedGroups.size()];
        ArrayList<String> outlets = new ArrayList<>();
        ArrayList<DbMapOutlets.AuditOutletModel> outletsList = new ArrayList<>();

        for (int i = 0; i < mExpandedGroups.size(); i++) {
            int groupPos = mExpandedGroups.get(i);
            AuditMerchModel auditMerchModel = mExpandableListAdapter.getGroup(groupPos);
            eventIds[i] = auditMerchModel.mEventId;

            int childrenCount = mExpandableListAdapter.getChildrenCount(groupPos);
            for (int j = 0; j < childrenCount; j++) {
                AuditOutletModel item = mExpandableListAdapter.getChild(groupPos, j);
                // Outlets are deduplicated across groups by id. If group 2 has "7","9" and group 0
                // has "9","11", the result is "7,9,11", and outlet 9's model carries group 2's
                // date. Long.valueOf requires a numeric id.
                if (!outlets.contains(item.mId)) {
                    outlets.add(item.mId);
                    outletsList.add(new DbMapOutlets.
                            AuditOutletModel(
                                    Long.valueOf(item.mId),
                                    item.mName,
                                    item.mInRoute,
                                    item.mWasVisited,
                                    item.mHasSession,
                                    " ",
                                    auditMerchModel.mDate));
                }
            }
        }
        Intent goToGMapActivity = new Intent(getActivity(), GoogleMapEventActivity.class);
        goToGMapActivity.putExtra("EVENT_IDS", eventIds);
        goToGMapActivity.putExtra("OUTLET_LIST", TextUtils.join(",", outlets));
        goToGMapActivity.putExtra("AUDIT_TA_OUTLETS_LIST", outletsList);
        goToGMapActivity.putExtra("SHOW_VISIT_BUTTON", true);
        getActivity().startActivity(goToGMapActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_SELECTED_GROUPS, mExpandedGroups);
        outState.putBoolean(BUNDLE_KEY_SORT_BY_DISTANCE, mSortByDistance);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                                int childPosition, long id) {
        AuditOutletModel item = mExpandableListAdapter.getChild(groupPosition, childPosition);
        startDetailAct(item.mId, item.mEventId);
        return true;
    }

    /**
     * Checked in onActivityResult to recognise a return from outlet detail.
     */
    private final int REQUEST_CODE_DETAILS_ACTIVITY = 1;

    /**
     * The outlet id is parsed with Long.parseLong, so it must be numeric.
     */
    private void startDetailAct(String outletId, String eventId) {
        Logger.log(Event.SupervisorMerchAudit, Activity.Click);
        Intent intent = new Intent(getContext(), OutletDetailActivity.class);
        intent.putExtra("EXTRAS_EVENT_ID", eventId);
        intent.putExtra("EXTRAS_OUTLET", Long.parseLong(outletId));
        startActivityForResult(intent, REQUEST_CODE_DETAILS_ACTIVITY);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        if (mExpandedGroups.contains(groupPosition))
            mExpandedGroups.remove(mExpandedGroups.indexOf(groupPosition));
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        mExpandedGroups.add(groupPosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DETAILS_ACTIVITY && resultCode == android.app.Activity.RESULT_OK) {
            refreshOutletScope();
            reInitFilterSource();
            refreshFiltersList();
            refreshList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes the waiting map launch or distance sort only when validatePermission accepts the
        // grant results.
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
        return R.string.svm_title_merch_audit_visit;
    }

    private void showList() {
        // Zero groups shows the empty-state message; any group shows the list.
        mEmptyLayout.setVisibility(mExpandableListAdapter.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
        mExpandableList.setVisibility(mExpandableListAdapter.getGroupCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
