/*
 * Lists groups from EditMerchAuditGroupModel, each expanding into visit dates that DbVisitOutlets
 * loads by the group's org structure id, with one radio selection across all children. Children
 * are loaded on the first getChildrenCount for a position and cached, so getChild and getChildView
 * assume the count was read first. setSelected records the selected pair, getChildView checks each
 * row's radio against it, and the listener is told only when that child is loaded. Expanded groups
 * are tracked in a map from a string key to group position, which can be saved to and restored
 * from a Bundle; getTotalChildren sums their children into mRowsCount.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.visit.EditMerchAuditChildModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditMerchAuditGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.util.HashMap;
import java.util.List;

public class EditMerchAuditExpandableListAdapter extends BaseExpandableListAdapter {

    private List<EditMerchAuditGroupModel> mMerchList;
    /**
     * Both selection fields start at 0, so before setSelected runs, the first child of the first
     * group renders as checked.
     */
    private int mSelectedChildPosition;
    private int mSelectedGroupPosition;
    private Context mContext;
    private SparseArray<List<EditMerchAuditChildModel>> mChildren;
    private OnChildCheckedListener mOnChildCheckedListener;
    /**
     * Maps a caller-supplied string key to the group position expanded under it; this map is the
     * state saved to a Bundle.
     */
    private HashMap<String, Integer> mExpandedGroups = new HashMap<>();
    /**
     * Total child rows of the expanded groups as last summed by getTotalChildren, reduced by
     * setExpanded when a group collapses.
     */
    private int mRowsCount = 0;

    public EditMerchAuditExpandableListAdapter(Context context,
                                               List<EditMerchAuditGroupModel> groups, OnChildCheckedListener listener) {
        mMerchList = groups;
        mContext = context;
        mChildren = new SparseArray<>();
        mOnChildCheckedListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mMerchList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<EditMerchAuditChildModel> childrenArray = mChildren.get(groupPosition);
        // Loaded only on the first count for a position and reused afterwards, so later database
        // changes are not picked up by this adapter instance.
        if (childrenArray == null) {
            childrenArray = DbVisitOutlets.getVisitDatesForMerch(mMerchList.get(groupPosition).mOrgStructureId);
            mChildren.put(groupPosition, childrenArray);
        }
        return childrenArray.size();
    }

    @Override
    public EditMerchAuditGroupModel getGroup(int groupPosition) {
        return mMerchList.get(groupPosition);
    }

    @Override
    public EditMerchAuditChildModel getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the hash of the org structure id, and child ids hash the visit date
        // string; hasStableIds reports false, so these ids are not declared stable.
        return mMerchList.get(groupPosition).mOrgStructureId.hashCode();
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return String.valueOf(mChildren.get(groupPosition).get(childPosition).mVisitDate).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merch_audit_expandable_parent_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        EditMerchAuditGroupModel group = mMerchList.get(groupPosition);
        holder.mTitle.setText(group.mOrgStructureName);
        // Delegated groups use the shared emphasis color from EntityListAdapter, and all others
        // use its shared black.
        holder.mTitle.setTextColor(group.mIsDelegated ? EntityListAdapter.mColorEmphasis : EntityListAdapter.mColorBlack);
        holder.mExpandIcon.setImageResource(isExpanded ? R.drawable.svm_ic_collapse_small : R.drawable.svm_ic_expand_small);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merch_audit_expandable_child_group, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        EditMerchAuditChildModel child = getChild(groupPosition, childPosition);
        holder.mTitle.setText(child.mVisitDateString);
        // Only one radio in the whole list is checked: with child 2 of group 1 selected, only the
        // row matching both positions is on.
        holder.mChoose.setChecked(mSelectedChildPosition == childPosition && mSelectedGroupPosition == groupPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        // The map is stored as a Serializable under the key EXPANDED_GROUPS, and restoring
        // replaces the current map with it whole.
        outState.putSerializable("EXPANDED_GROUPS", mExpandedGroups);
    }

    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mExpandedGroups = (HashMap<String, Integer>) savedInstanceState.getSerializable("EXPANDED_GROUPS");
    }

    /**
     * The positions are stored before the check, so rows repaint to the new selection even when
     * the listener is not told.
     */
    public void setSelected(int childPosition, int groupPosition) {
        mSelectedChildPosition = childPosition;
        mSelectedGroupPosition = groupPosition;

        // The listener fires only when this group's children are already cached and the entry at
        // that index is not null.
        if (mChildren.get(groupPosition) == null || mChildren.get(groupPosition).get(childPosition) == null)
            return;
        mOnChildCheckedListener.onChildChecked(childPosition, groupPosition);
    }

    /**
     * Toggles a key: a key that is already expanded is removed; otherwise the key is added only if
     * its group has at least one child.
     */
    public void setExpanded(String postAddress, int groupPosition) {
        if (mExpandedGroups.containsKey(postAddress)) {
            // Subtracts the child count of the position stored for the key, not the argument; a
            // total of 5 with a 3-child group leaves 2, and a total of 0 stays 0.
            if (mRowsCount != 0) {
                mRowsCount = mRowsCount - getChildrenCount(mExpandedGroups.get(postAddress));
            }
            mExpandedGroups.remove(postAddress);
        } else {
            if (getChildrenCount(groupPosition) > 0 && !mExpandedGroups.containsKey(postAddress)) {
                mExpandedGroups.put(postAddress, groupPosition);
            }
        }
    }

    /**
     * Returns the number of expanded groups, 0 when none is expanded.
     */
    public int isExpanded() {
        return mExpandedGroups.size();
    }

    public int getTotalChildren() {
        // Recomputed from scratch on each call, and counting may load children for groups not yet
        // cached.
        mRowsCount = 0;
        for (final String key : mExpandedGroups.keySet()) {
            if (getChildrenCount(mExpandedGroups.get(key)) > 0) {
                mRowsCount += getChildrenCount(mExpandedGroups.get(key));
            }
        }
        return mRowsCount;
    }

    private static class GroupViewHolder {

        private final TextView mTitle;
        private final ImageView mExpandIcon;

        private GroupViewHolder(View view) {
            mTitle = view.findViewById(R.id.item_merch_audit_expandable_parent_group_title);
            mExpandIcon = view.findViewById(R.id.item_merch_audit_expandable_icon);
        }
    }

    private static class ChildHolder {

        private final TextView mTitle;
        private final RadioButton mChoose;

        private ChildHolder(View view) {
            mTitle = view.findViewById(R.id.item_merch_audit_expandable_list_child_title);
            mChoose = view.findViewById(R.id.item_merch_audit_expandable_list_child_radio);
        }
    }

    public interface OnChildCheckedListener {
        void onChildChecked(int childPosition, int groupPosition);
    }
}
