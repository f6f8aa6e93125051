/*
 * Lists the outlets, warehouses or merch-audit outlets of a visit as an expandable list whose
 * children are sessions, and opens EventExecuteActivity in review mode for a tapped session.
 * StructVisitData, passed in through getInstance and kept in saved state across recreation,
 * selects both the database query and the adapter. Its mItemsType drives the same three-way switch
 * in view creation, child clicks and group clicks. Group clicks record the open group in the
 * adapter, and restoreExpandedGroups reads that record from saved state to reopen those groups
 * after recreation.
 */
package com.solroren.sw.supervisor.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletSession;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.calendar.db.EventWarehouseModel;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.visit.adapter.EditMerchVisitExpandableListAdapter;
import com.solroren.sw.supervisor.visit.adapter.EditVisitExpandableListOutletAdapter;
import com.solroren.sw.supervisor.visit.adapter.EditVisitExpandableListWarehouseAdapter;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EditVisitListFragment extends SWFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    public static final String ARG_VISIT_DATA = "ARG_VISIT_DATA";
    private StructVisitData mVisitData;
    /**
     * Declared as the outlet adapter type but may hold the warehouse or merch adapter, which
     * therefore extend it. It is created in onCreateView, so onSaveInstanceState and the click
     * handlers rely on the view having been built.
     */
    private EditVisitExpandableListOutletAdapter mExpAdapter;


    /**
     * Used instead of a constructor so the visit data rides in the fragment arguments and survives
     * the system recreating the fragment.
     */
    public static EditVisitListFragment getInstance(StructVisitData visitData){
        Bundle args = new Bundle();
        args.putSerializable(ARG_VISIT_DATA, visitData);
        EditVisitListFragment editVisitListFragment = new EditVisitListFragment();
        editVisitListFragment.setArguments(args);
        return editVisitListFragment;
    }

    @Override
    public Integer getFragmentName() {
        return mVisitData.mTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first creation reads the arguments; later ones read the copy that
        // onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            mVisitData = (StructVisitData) getArguments().getSerializable(ARG_VISIT_DATA);
        } else {
            mVisitData = (StructVisitData) savedInstanceState.getSerializable(ARG_VISIT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(mVisitData.mTitle);
        View view = inflater.inflate(R.layout.frg_edit_visit_list, null);
        ExpandableListView expListView = (ExpandableListView) view.findViewById(R.id.frg_edit_visit_list_expand_list);

        // Example: with mItemsType Warehouse, mItems goes to DbWarehouses as warehouse ids and the
        // warehouse adapter is built. Outlet and MerchOutlets both read outlets through
        // DbVisitOutlets, but with different queries and adapters.
        switch (mVisitData.mItemsType){
            case Outlet:
                List<MerchAuditOutletsModel> c = DbVisitOutlets.getCursorAllOutletsByIds(mVisitData.mItems);
                mExpAdapter = new EditVisitExpandableListOutletAdapter(getActivity(),
                        c, mVisitData.mEventId, mVisitData.mIsNewVisit);
                break;
            case Warehouse:
                List<EventWarehouseModel> cW = DbWarehouses.getCursorAllWarehouseById(mVisitData.mItems);
                mExpAdapter = new EditVisitExpandableListWarehouseAdapter(getActivity(),
                        cW, mVisitData.mEventId, mVisitData.mIsNewVisit);
                break;
            case MerchOutlets:
                List<MerchAuditOutletsModel> merchAuditOutlets =
                        DbVisitOutlets.getOutlets(mVisitData.mItems).getItems();
                // The merch adapter always gets false for the new-visit flag, whatever mIsNewVisit
                // holds.
                mExpAdapter = new EditMerchVisitExpandableListAdapter(getActivity(),
                        merchAuditOutlets, mVisitData.mEventId, false);
        }
        expListView.setGroupIndicator(null);
        expListView.setAdapter(mExpAdapter);
        expListView.setOnGroupClickListener(this);
        expListView.setOnChildClickListener(this);
        // On recreation the adapter first reloads its expanded-group map from the bundle, and only
        // then are those groups reopened; the order matters because restoreExpandedGroups reads
        // that map.
        if (savedInstanceState != null) {
            mExpAdapter.onRestoreInstanceState(savedInstanceState);
            restoreExpandedGroups(mExpAdapter, expListView);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the adapter's expanded groups and the visit data into the bundle that onCreate and
        // onCreateView read back.
        mExpAdapter.onSaveInstanceState(outState, false);
        outState.putSerializable(ARG_VISIT_DATA, mVisitData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(getContext(), EventExecuteActivity.class);
        // Group models are cast according to mItemsType, so the adapter's groups must match the
        // type chosen in onCreateView. Outlet groups send an outlet id and warehouse groups a
        // warehouse id, each together with the child's session id.
        EditVisitOutletSession child = mExpAdapter.getChild(groupPosition, childPosition);
        switch (mVisitData.mItemsType){
            case Outlet:
                EditVisitOutletModel editVisitOutletModel =
                        (EditVisitOutletModel) mExpAdapter.getGroup(groupPosition);
                intent.putExtra("EXTRA_OUTLET_ID", editVisitOutletModel.mOL_Id);
                intent.putExtra("EXTRAS_SESSION_ID", child.sessionId);
                break;
            case Warehouse:
                EventWarehouseModel eventWarehouseModel =
                        (EventWarehouseModel) mExpAdapter.getGroup(groupPosition);
                intent.putExtra("EXTRA_WAREHOUSES_ID", eventWarehouseModel.mW_Id);
                intent.putExtra("EXTRAS_SESSION_ID", child.sessionId);
                break;
            case MerchOutlets:
                MerchAuditOutletsModel merchAuditOutletModel =
                        (MerchAuditOutletsModel) mExpAdapter.getGroup(groupPosition);
                intent.putExtra("EXTRAS_SESSION_ID", child.sessionId);
                intent.putExtra("EXTRA_OUTLET_ID", merchAuditOutletModel.mOL_Id);
        }
        // Every launch opens in review mode with the event's name and id, and the click is
        // reported as handled.
        intent.putExtra("EXTRA_KEY_REVIEW_MODE", true);
        intent.putExtra("EXTRA_EVENT_TITLE", mVisitData.mEventName);
        intent.putExtra("EXTRA_EVENT_ID", mVisitData.mEventId);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Keys the expanded entry by outlet id as a string, or by warehouse id, together with the
        // group position. Returning false lets ExpandableListView go on to expand or collapse the
        // group itself.
        switch (mVisitData.mItemsType){
            case Outlet:
                EditVisitOutletModel editVisitOutletModel =
                        (EditVisitOutletModel)mExpAdapter.getGroup(groupPosition);
                mExpAdapter.setExpanded(String.valueOf(editVisitOutletModel.mOL_Id),
                        groupPosition);
                break;
            case Warehouse:
                EventWarehouseModel eventWarehouseModel =
                        (EventWarehouseModel) mExpAdapter.getGroup(groupPosition);
                mExpAdapter.setExpanded(eventWarehouseModel.mW_Id, groupPosition);
                break;
            case MerchOutlets:
                MerchAuditOutletsModel merchAuditOutletModel =
                        (MerchAuditOutletsModel) mExpAdapter.getGroup(groupPosition);
                mExpAdapter.setExpanded(
                        String.valueOf(merchAuditOutletModel.mOL_Id), groupPosition);
        }
        return false;
    }

    /**
     * Only the map's values, which are group positions, are used; the keys are the ids given to
     * setExpanded.
     */
    private <T extends EditVisitExpandableListOutletAdapter> void restoreExpandedGroups(T adapter, ExpandableListView traffExpListView) {
        if (adapter == null || adapter.getExpandedGroups().isEmpty()) {
            return;
        }
        for (Integer groupNumber : (Collection<Integer>) adapter.getExpandedGroups().values()) {
            traffExpListView.expandGroup(groupNumber);
        }
    }

    /**
     * Serializable so it can travel in fragment arguments, Intent extras and saved state; mTitle
     * is a string resource id used both for the action bar title and for getFragmentName.
     */
    public static class StructVisitData implements Serializable {
        public ItemsType mItemsType;
        public String mItems; // either outletsId or warehousesId or auditOutletAndMerch
        public int mTitle;
        public String mEventId;
        public String mEventName;
        public boolean mIsNewVisit;
    }

    public enum ItemsType{
        Outlet, Warehouse, MerchOutlets
    }

}
