/*
 * Lets the user pick a merch entry and an audit date from an expandable list, shows the outlets
 * loaded for that pick, and returns those outlets as the activity result. The expandable-list
 * adapter calls onChildChecked when a child is checked. That handler copies the child's date and
 * its group's org-structure id into mDate and mMerchId, reruns dbOutletsCmd and refills the outlet
 * adapter. Both list containers get explicit pixel heights from item counts. Those counts, the
 * selection and the two section flags are saved, then read back in onCreate before onCreateView
 * uses them.
 */
package com.solroren.sw.supervisor.visit;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditMerchAuditChildModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditMerchAuditGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.visit.adapter.EditMerchAuditExpandableListAdapter;
import com.solroren.sw.supervisor.visit.adapter.EditMerchAuditOutletsAdapter;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own listener for group clicks, child clicks, header clicks and the adapter's
 * child-checked callback, so every state change passes through the fields below.
 */
public class EditVisitMerchAuditItemsFragment extends ToolbarFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, View.OnClickListener, EditMerchAuditExpandableListAdapter.OnChildCheckedListener {

    /**
     * Result keys the caller reads after RESULT_OK: a Long-to-String map of outlet ids to names,
     * the merch id, the audit date and an ArrayList of DbMapOutlets.AuditOutletModel.
     */
    public static final String EXTRAS_SELECTED_OUTLETS = "EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_OUTLETS";
    public static final String EXTRAS_SELECTED_MERCH = "EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_MERCH";
    public static final String EXTRAS_SELECTED_DATE = "EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_DATE";
    public static final String EXTRAS_SELECTED_AUDIT_TA_OUTLETS_LIST = "EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_AUDIT_TA_OUTLETS_LIST";

    /**
     * Keys for this fragment's saved state; the HIDE_TP and HIDE_TT keys hold the agents and
     * outlets expanded flags, where true means the section is shown.
     */
    private static final String BUNDLE_HIDE_TT_LAYOUT = "EditVisitMerchAudititemsFragment.BUNDLE_HIDE_TT_LAYOUT";
    private static final String BUNDLE_HIDE_TP_LAYOUT = "EditVisitMerchAudititemsFragment.BUNDLE_HIDE_TP_LAYOUT";
    private static final String BUNDLE_AUDIT_DATE = "EditVisitMerchAudititemsFragment.BUNDLE_AUDIT_DATE";
    private static final String BUNDLE_SELECTED_GROUP_POSITION = "EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_GROUP_POSITION";
    private static final String BUNDLE_SELECTED_CHILD_POSITION = "EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_CHILD_POSITION";
    private static final String BUNDLE_PARENT_ITEM_NUMBER = "EditVisitMerchAuditItemsFragment.BUNDLE_PARENT_ITEM_NUMBER";
    private static final String BUNDLE_CHILD_ITEM_NUMBER = "EditVisitMerchAuditItemsFragment.BUNDLE_CHILD_ITEM_NUMBER";
    private static final String BUNDLE_OUTLET_ITEM_NUMBER = "EditVisitMerchAuditItemsFragment.BUNDLE_OUTLET_ITEM_NUMBER ";
    private static final String BUNDLE_MERCH_ID = "EditVisitMerchAudititemsFragment.BUNDLE_MERCH_ID";

    private static final String FORM_UUID = "{8938D091-DD37-4955-8927-D806B65355D0}";

    /**
     * Row heights in dp, multiplied by item counts and passed through dpToPx to size the list
     * containers.
     */
    private static final int PARENT_ITEM_HEIGHT = 60;
    private static final int CHILD_ITEM_HEIGHT = 50;
    private static final int OUTLET_ITEM_HEIGHT = 110;

    private EditMerchAuditExpandableListAdapter mExpandableListAdapter;
    private EditMerchAuditOutletsAdapter mOutletListAdapter;
    /**
     * Outlet query whose items back mOutletListAdapter; update reruns it for a merch id and date,
     * and getItems is read again after each update.
     */
    private DbVisitOutlets.DbOutletsCmd dbOutletsCmd;
    private LinearLayout mAgentsLayout, mOutletLayout;
    private ImageView mAgentsExpandIcon, mOutletExpandIcon;
    /**
     * Current pick, set by onChildChecked; both values go into the result intent and are used by
     * onResume to reload outlets.
     */
    private String mMerchId;
    private double mDate;
    /**
     * Item counts used for container heights; a zero parentItemNumber or outletItemNumber tells
     * onCreateView that no count has been recorded yet.
     */
    private int parentItemNumber = 0, childItemNumber = 0, outletItemNumber = 0, mSelectedChildPosition, mSelectedGroupPosition;
    private boolean mIsAgentsExpanded = true;
    private boolean mIsOutletsExpanded = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        // Restores before onCreateView runs, so the sizing and visibility there see the saved
        // values; on a first start the fields keep their defaults and both sections stay expanded.
        if (savedInstanceState != null) {
            parentItemNumber = savedInstanceState.getInt(BUNDLE_PARENT_ITEM_NUMBER);
            childItemNumber = savedInstanceState.getInt(BUNDLE_CHILD_ITEM_NUMBER);
            outletItemNumber = savedInstanceState.getInt(BUNDLE_OUTLET_ITEM_NUMBER);
            mSelectedChildPosition = savedInstanceState.getInt(BUNDLE_SELECTED_CHILD_POSITION);
            mSelectedGroupPosition = savedInstanceState.getInt(BUNDLE_SELECTED_GROUP_POSITION);
            mIsAgentsExpanded = savedInstanceState.getBoolean(BUNDLE_HIDE_TP_LAYOUT);
            mIsOutletsExpanded = savedInstanceState.getBoolean(BUNDLE_HIDE_TT_LAYOUT);
            mDate = savedInstanceState.getDouble(BUNDLE_AUDIT_DATE);
            mMerchId = savedInstanceState.getString(BUNDLE_MERCH_ID);
        }
        Logger.log(Event.OutletsForVisit, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OutletsForVisit, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {

        mFragmentToolbar.setTitle(getActivity().getResources().getString(R.string.svm_visit_title_outlet_for_visit));

        // Inflated without a parent and added to container only at the end, after all sizing and
        // visibility are applied.
        final View v = inflater.inflate(R.layout.frg_edit_visit_merch_audit_items, null);

        mAgentsLayout = v.findViewById(R.id.frg_edit_visit_outlet_layout_list_view_agents);
        mOutletLayout = v.findViewById(R.id.frg_edit_visit_outlet_layout_list_view_empty);

        final View agentHeader = v.findViewById(R.id.frg_edit_visit_outlet_header_tp_layout);
        agentHeader.setOnClickListener(this);
        final View outletHeader = v.findViewById(R.id.frg_edit_visit_outlet_header_tt_layout);
        outletHeader.setOnClickListener(this);

        mAgentsExpandIcon = v.findViewById(R.id.frg_edit_visit_outlet_expandable_tp_icon);
        mOutletExpandIcon = v.findViewById(R.id.frg_edit_visit_outlet_expandable_tt_icon);

        mExpandableListAdapter = new EditMerchAuditExpandableListAdapter(getActivity(), DbVisitOutlets.getMerchListForOutlets(), this);
        ExpandableListView listAgents = v.findViewById(R.id.frg_edit_visit_outlet_agents_list_view);
        listAgents.setGroupIndicator(null);
        listAgents.setAdapter(mExpandableListAdapter);

        // Adapter state shares the bundle with this fragment's keys; onSaveInstanceState writes it
        // first.
        if(savedInstanceState != null)
            mExpandableListAdapter.onRestoreInstanceState(savedInstanceState);

        // With no saved count the agents container fits only collapsed group rows, so 4 groups
        // give dpToPx(240). Saved counts include expanded children, so 3 groups with 5 children
        // give 3*60 + 5*50 = 430 dp.
        if(parentItemNumber == 0) {
            LinearLayout.LayoutParams lpAgentsLayout = new LinearLayout.LayoutParams(mAgentsLayout.getLayoutParams().width, dpToPx(PARENT_ITEM_HEIGHT * mExpandableListAdapter.getGroupCount()));
            mAgentsLayout.setLayoutParams(lpAgentsLayout);
        }
        else {
            LinearLayout.LayoutParams lpAgentsLayout = new LinearLayout.LayoutParams(mAgentsLayout.getLayoutParams().width, dpToPx(PARENT_ITEM_HEIGHT * parentItemNumber + CHILD_ITEM_HEIGHT * childItemNumber));
            mAgentsLayout.setLayoutParams(lpAgentsLayout);
        }

        // Starts from getOutlets(null); rows for a concrete merch and date are loaded later by
        // update in onResume and onChildChecked.
        dbOutletsCmd = DbVisitOutlets.getOutlets( null);
        mOutletListAdapter = new EditMerchAuditOutletsAdapter(getActivity(), dbOutletsCmd.getItems());
        ListViewEmpty listViewOutlets = v.findViewById(R.id.frg_edit_visit_outlet_list_view_empty);
        listViewOutlets.setAdapter(mOutletListAdapter);

        // A saved outlet count sizes the container at 110 dp per outlet, e.g. 3 outlets give 330
        // dp; with no count the container keeps its inflated height and the empty list's icon is
        // set to 0.
        if(outletItemNumber != 0){
            LinearLayout.LayoutParams lpOutletLayout = new LinearLayout.LayoutParams(mOutletLayout.getLayoutParams().width, dpToPx(OUTLET_ITEM_HEIGHT * outletItemNumber));
            mOutletLayout.setLayoutParams(lpOutletLayout);
        }
        else {
            listViewOutlets.setIcon(0);
        }

        listAgents.setOnChildClickListener(this);
        listAgents.setOnGroupClickListener(this);

        // Icons and visibility follow the restored flags, so a recreated screen opens and closes
        // the same sections.
        mAgentsExpandIcon.setImageResource(
                mIsAgentsExpanded ? R.drawable.svm_ic_collapse_small : R.drawable.svm_ic_expand_small);
        mOutletExpandIcon.setImageResource(
                mIsOutletsExpanded ? R.drawable.svm_ic_collapse_small : R.drawable.svm_ic_expand_small);
        mAgentsLayout.setVisibility(mIsAgentsExpanded ? View.VISIBLE : View.GONE);
        mOutletLayout.setVisibility(mIsOutletsExpanded ? View.VISIBLE : View.GONE);

        container.addView(v);
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Shown as an always-visible action; handling it is the only path that sets a result and
        // finishes the activity.
        MenuItem item = menu.add(0, R.id.event_item_edit_menu_action_bar_done, 0, R.string.svm_done_label);
        item.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.event_item_edit_menu_action_bar_done: {
                Logger.log(Event.OutletsForVisit, Activity.Save);

                final Intent intent = new Intent();

                // Each outlet row goes into both containers. The map keeps one name per id, so a
                // repeated id keeps the last name. The list keeps every row, with the fifth
                // argument fixed to false plus the current merch id and date.
                HashMap<Long, String> outlets = new HashMap<>();
                ArrayList<DbMapOutlets.AuditOutletModel> auditTaInfo = new ArrayList<>();

                for(int i = 0; i < mOutletListAdapter.getCount(); i++)
                {
                    MerchAuditOutletsModel _outletItem = mOutletListAdapter.getItem(i);
                    outlets.put(_outletItem.mOL_Id, _outletItem.mName);
                    auditTaInfo.add(new DbMapOutlets.AuditOutletModel(_outletItem.mOL_Id, _outletItem.mName, _outletItem.mIsInRoute, _outletItem.mWasVisited, false, mMerchId, mDate));
                }

                intent.putExtra(EXTRAS_SELECTED_OUTLETS, outlets);
                intent.putExtra(EXTRAS_SELECTED_AUDIT_TA_OUTLETS_LIST, auditTaInfo);

                intent.putExtra(EXTRAS_SELECTED_DATE, mDate);
                intent.putExtra(EXTRAS_SELECTED_MERCH, mMerchId);

                // Finishing right after setResult hands the intent back to the caller; before any
                // pick, mMerchId is null and mDate is 0 in it.
                getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                getActivity().finish();
                return true;
            }
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adapter state is written into the same bundle; onCreateView restores it from there.
        mExpandableListAdapter.onSaveInstanceState(outState);
        outState.putDouble(BUNDLE_AUDIT_DATE, mDate);
        outState.putString(BUNDLE_MERCH_ID, mMerchId);
        outState.putBoolean(BUNDLE_HIDE_TP_LAYOUT, mIsAgentsExpanded);
        outState.putBoolean(BUNDLE_HIDE_TT_LAYOUT, mIsOutletsExpanded);
        outState.putInt(BUNDLE_CHILD_ITEM_NUMBER, childItemNumber);
        outState.putInt(BUNDLE_PARENT_ITEM_NUMBER, parentItemNumber);
        outState.putInt(BUNDLE_OUTLET_ITEM_NUMBER, outletItemNumber);
        outState.putInt(BUNDLE_SELECTED_CHILD_POSITION, mSelectedChildPosition);
        outState.putInt(BUNDLE_SELECTED_GROUP_POSITION, mSelectedGroupPosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    /**
     * Scales by the system display density plus 0.03 and truncates: at density 2.0, 60 dp gives
     * (int)(60 * 2.03) = 121 px. It reads system resources, not the fragment's context.
     */
    public static int dpToPx(int dp)
    {
        return (int) (dp * (Resources.getSystem().getDisplayMetrics().density + 0.03f));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the click selection, then reloads outlets for the current pick so returning to
        // the screen shows fresh rows; the outlet container height is recalculated only in
        // onChildChecked, not here.
        mExpandableListAdapter.setSelected(mSelectedChildPosition, mSelectedGroupPosition);
        dbOutletsCmd.update(mMerchId, mDate, null);
        mExpandableListAdapter.notifyDataSetChanged();
        mOutletListAdapter.setItems(dbOutletsCmd.getItems());
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Only stores and marks the clicked child; outlets are loaded in onChildChecked, which the
        // adapter calls separately. Returning false leaves the click to the list's default
        // handling.
        mSelectedChildPosition = childPosition;
        mSelectedGroupPosition = groupPosition;
        mExpandableListAdapter.setSelected(mSelectedChildPosition, mSelectedGroupPosition);
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        childItemNumber = 0;
        // setExpanded runs before the counts are read, so getTotalChildren is read after the
        // adapter has recorded the toggle. The container is then resized: 3 groups with 4 children
        // give 3*60 + 4*50 = 380 dp. Returning false lets the list still toggle the group itself.
        EditMerchAuditGroupModel _groupItem = mExpandableListAdapter.getGroup(groupPosition);
        mExpandableListAdapter.setExpanded(_groupItem.mOrgStructureId, groupPosition);
        mExpandableListAdapter.setSelected(mSelectedChildPosition, mSelectedGroupPosition);

        parentItemNumber = mExpandableListAdapter.getGroupCount();
        childItemNumber = mExpandableListAdapter.getTotalChildren();
        LinearLayout.LayoutParams lpAgentsLayout = new LinearLayout.LayoutParams(mAgentsLayout.getLayoutParams().width, dpToPx(PARENT_ITEM_HEIGHT * parentItemNumber + CHILD_ITEM_HEIGHT * childItemNumber));
        mAgentsLayout.setLayoutParams(lpAgentsLayout);

        mExpandableListAdapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the two section headers are registered here; any other id falls through with no
        // effect.
        switch (v.getId()) {
            case R.id.frg_edit_visit_outlet_header_tp_layout:
                expandAgents();
                break;
            case R.id.frg_edit_visit_outlet_header_tt_layout:
                expandOutlets();
                break;
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_visit_title_outlet_for_visit;
    }

    @Override
    public void onChildChecked(int childPosition, int groupPosition) {

        // The child's visit date and its group's org-structure id become the current pick, and the
        // outlet query reruns for them. The outlet container is then sized at 110 dp per loaded
        // outlet, e.g. 2 outlets give 220 dp; with no outlets its height becomes 0.
        EditMerchAuditChildModel childItem = mExpandableListAdapter.getChild(groupPosition, childPosition);
        EditMerchAuditGroupModel parentItem = mExpandableListAdapter.getGroup(groupPosition);

        mDate = childItem.mVisitDate;
        mMerchId = parentItem.mOrgStructureId;
        dbOutletsCmd.update(mMerchId, mDate, null);

        mOutletListAdapter.setItems(dbOutletsCmd.getItems());

        outletItemNumber = mOutletListAdapter.getCount();
        LinearLayout.LayoutParams lpOutletLayout = new LinearLayout.LayoutParams(mOutletLayout.getLayoutParams().width, dpToPx(OUTLET_ITEM_HEIGHT * outletItemNumber));
        mOutletLayout.setLayoutParams(lpOutletLayout);

        mExpandableListAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the agents section. The flag is saved in onSaveInstanceState, so onCreateView
     * reopens the section the same way.
     */
    private void expandAgents() {
        int imageResource;
        if (mIsAgentsExpanded){
            mAgentsLayout.setVisibility(View.GONE);
            mIsAgentsExpanded = false;
            imageResource = R.drawable.svm_ic_expand_small;
        } else {
            mAgentsLayout.setVisibility(View.VISIBLE);
            mIsAgentsExpanded = true;
            imageResource = R.drawable.svm_ic_collapse_small;
        }
        mAgentsExpandIcon.setImageResource(imageResource);
    }

    /**
     * Same toggle for the outlets section, driven by mIsOutletsExpanded.
     */
    private void expandOutlets() {
        int imageResource;
        if (mIsOutletsExpanded){
            mOutletLayout.setVisibility(View.GONE);
            mIsOutletsExpanded = false;
            imageResource = R.drawable.svm_ic_expand_small;
        } else {
            mOutletLayout.setVisibility(View.VISIBLE);
            mIsOutletsExpanded = true;
            imageResource = R.drawable.svm_ic_collapse_small;
        }
        mOutletExpandIcon.setImageResource(imageResource);
    }
}
