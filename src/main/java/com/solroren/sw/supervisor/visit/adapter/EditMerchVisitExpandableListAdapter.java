/*
 * Shows merchandising audit outlets as expandable groups whose children are that outlet's visit
 * sessions for one event. It reuses the parent adapter's shared state: the outlet list, the
 * session cache in mSessionList keyed by group position, and the mExpanded map from outlet-id
 * strings to group positions. getChildrenCount reads session lists from DbVisitOutlets the first
 * time it is asked about a group. getChild, getChildId and getChildView then serve them from the
 * cache, so a group's count must be asked before its children are read. In a new visit every group
 * reports no children.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletSession;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.util.HashMap;
import java.util.List;

/**
 * MerchAuditOutletsModel supplies mOL_Id, mName, mOlAddress, mWasVisited and mIsInRoute, which the
 * overrides below read directly without the cast to EditVisitOutletModel that the parent uses.
 */
public class EditMerchVisitExpandableListAdapter extends EditVisitExpandableListOutletAdapter<MerchAuditOutletsModel> {

    public EditMerchVisitExpandableListAdapter(Context context, List<MerchAuditOutletsModel> outletList, String eventId, boolean isNewVisit) {
        super(context, outletList, eventId, isNewVisit);
    }

    @Override
    public int getGroupCount() {
        // Counts every outlet, because the setMaxDisplayItems limit that the parent applies is not
        // checked here.
        return mOutletList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A new visit has no stored sessions, so nothing is queried and 0 is returned.
        if (!mNewVisit) {
            List<EditVisitOutletSession> childList = mSessionList.get(groupPosition);

            // The cache is keyed by group position, not by outlet id. Once a list is stored for a
            // position, later calls reuse it, even if it is empty.
            if (childList == null) {
                childList = DbVisitOutlets.getCursorAllOutletSesions(String.valueOf(mOutletList.get(groupPosition).mOL_Id), mEventId);
                mSessionList.put(groupPosition, childList);
            }

            return childList.size();

        } else {
            return 0;
        }
    }

    @Override
    public MerchAuditOutletsModel getGroup(int groupPosition) {
        return mOutletList.get(groupPosition);
    }

    @Override
    public EditVisitOutletSession getChild(int groupPosition, int childPosition) {
        // Works only after getChildrenCount has cached this group's list; otherwise the
        // SparseArray lookup returns null.
        return mSessionList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Derived from the outlet id's string form, e.g. id 17 gives "17".hashCode().
        return String.valueOf(mOutletList.get(groupPosition).mOL_Id).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mSessionList.get(groupPosition).get(childPosition).sessionId.hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup viewgroup) {
        GroupViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_merch_audit_expandable_parent_item, null);
            holder = new GroupViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (GroupViewHolder) v.getTag();
        }
        MerchAuditOutletsModel outletsModel = mOutletList.get(groupPosition);

        // These defaults stay in place when the group has no sessions or the visit is new.
        int labelColor = android.R.color.black;
        int iconResId = 0;
        // Groups that have sessions get the expand or collapse icon and a blue label. Others get
        // no icon, also on a reused row, and a black label.
        if (getChildrenCount(groupPosition) > 0 && !mNewVisit) {
            // mExpanded is keyed by the outlet id as a string, so callers of setExpanded must pass
            // that same string for this lookup to match.
            if (mExpanded.containsKey(String.valueOf(outletsModel.mOL_Id))) {
                iconResId = R.drawable.svm_ic_collapse_small;
                labelColor = android.R.color.holo_blue_light;
            } else {
                if (!mExpanded.containsKey(outletsModel.mOL_Id)) {
                    iconResId = R.drawable.svm_ic_expand_small;
                    labelColor = android.R.color.holo_blue_light;
                }
            }
        }
        holder.mExpandIcon.setImageResource(iconResId);
        holder.mTitle.setTextColor(mContext.getResources().getColor(labelColor));
        holder.mTitle.setText(outletsModel.mName);
        holder.mAddress.setText(outletsModel.mOlAddress);

        // mutate() gives this row its own drawable state, so tinting one pin does not recolor the
        // shared resource drawable used by other rows.
        Drawable d = mContext.getResources().getDrawable(R.drawable._ic_pin_small_white);
        int colorID;
        // Pin color: green when visited and in route, brown when visited off route, and red when
        // not visited. MULTIPLY tints the white pin with that color.
        if (outletsModel.mWasVisited) {
            if (outletsModel.mIsInRoute) {
                colorID = R.color._color_audit_green;
            } else {
                colorID = R.color._color_audit_brown_marker;
            }
        } else {
            colorID = R.color._color_audit_red_marker;
        }
        d.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(colorID), PorterDuff.Mode.MULTIPLY));

        holder.mIcon.setImageDrawable(d);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View v, ViewGroup viewgroup) {
        ChildHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_territory_audit_expandable_child_group, null);
            holder = new ChildHolder(v);
            v.setTag(holder);
        } else {
            holder = (ChildHolder) v.getTag();
        }
        // Merch children bind only the session date, without the coordinate line that the parent
        // adapter shows.
        EditVisitOutletSession session = mSessionList.get(groupPosition).get(childPosition);
        holder.mTitle.setText(session.date);
        return v;
    }

    public int getTotalChildren() {
        // Recomputed from scratch on each call, replacing the running value that setExpanded
        // adjusts.
        totalChildren = 0;
        // Values in mExpanded are group positions, so the session count of each expanded group is
        // summed. Example: groups 0 and 3 expanded with 2 and 5 sessions give 7.
        for (String key : mExpanded.keySet()) {
            if (getChildrenCount(mExpanded.get(key)) > 0)
                totalChildren += getChildrenCount(mExpanded.get(key));
        }
        return totalChildren;
    }

    public HashMap<String, Integer> getExpandedGroups() {
        return mExpanded;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void onSaveInstanceState(Bundle bundle, boolean clearGroups) {
        if (clearGroups) {
            // An empty map is saved so that a later restore starts with every group collapsed.
            bundle.putSerializable(EXPANDED_GROUPS, new HashMap<String, Integer>());
        } else {
            bundle.putSerializable(EXPANDED_GROUPS, mExpanded);
        }
    }

    public void setExpanded(String outletId, int position) {
        // Acts as a toggle. For an expanded key, its group's session count is taken off a nonzero
        // running total and the key is removed. Otherwise the key is added with its position, but
        // only if that group has sessions. Adding leaves totalChildren unchanged.
        if (mExpanded.containsKey(outletId)) {
            if (totalChildren != 0) {
                totalChildren -= getChildrenCount(mExpanded.get(outletId));
            }
            mExpanded.remove(outletId);
        } else if (getChildrenCount(position) > 0 && !mExpanded.containsKey(outletId)) {
            mExpanded.put(outletId, position);
        }
    }

    public int isExpanded() {
        // Returns how many groups are expanded, not a yes/no flag.
        return mExpanded.size();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Replaces the whole map with the bundle's value. That value is cast to HashMap<String,
        // Integer>, so the bundle should come from onSaveInstanceState.
        mExpanded = (HashMap<String, Integer>) savedInstanceState.getSerializable(EXPANDED_GROUPS);
    }

    /**
     * Caches the row's views once per inflated row, including the pin icon. It hides the parent's
     * holder of the same name.
     */
    private static class GroupViewHolder {

        private final TextView mTitle;
        private final ImageView mExpandIcon;
        private final TextView mAddress;
        private final ImageView mIcon;

        private GroupViewHolder(View v) {
            mTitle = (TextView) v.findViewById(R.id.item_merch_audit_expandable_parent_group_title);
            mAddress = (TextView) v.findViewById(R.id.item_merch_audit_expandable_parent_group_address);
            mIcon = (ImageView) v.findViewById(R.id.item_merch_audit_expandable_parent_group_icon);
            mExpandIcon = (ImageView) v.findViewById(R.id.item_merch_audit_expandable_icon);
        }
    }

    private static class ChildHolder {
        private final TextView mTitle;

        private ChildHolder(View v) {
            mTitle = (TextView) v.findViewById(R.id.item_merch_audit_expandable_list_child_title);
        }
    }
}
