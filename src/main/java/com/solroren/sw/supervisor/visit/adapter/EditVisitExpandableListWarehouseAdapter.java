/*
 * Lists the event's warehouses as expandable groups, with their recorded visit sessions as
 * children, on top of the outlet adapter's expansion, caching and state-saving logic. The parent
 * receives a null outlet list, and every parent method that reads mOutletList is overridden here
 * to use mWarehouseList instead. Sessions come from the warehouse query in DbVisitOutlets and are
 * cached by group position, as in the parent.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletSession;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.db.EventWarehouseModel;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.util.List;

public class EditVisitExpandableListWarehouseAdapter extends EditVisitExpandableListOutletAdapter<EventWarehouseModel> {

    /**
     * The source of every group here; it holds the list the constructor received as outletList.
     */
    protected List<EventWarehouseModel> mWarehouseList;

    public EditVisitExpandableListWarehouseAdapter(Context context, List<EventWarehouseModel> outletList, String eventId, boolean isNewVisit) {
        super(context, null, eventId, isNewVisit);
        mWarehouseList = outletList;
    }


    @Override
    public int getGroupCount() {
        // No setMaxDisplayItems limit is applied to warehouses.
        return mWarehouseList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (!mNewVisit) {
            List<EditVisitOutletSession> childList = mSessionList.get(groupPosition);

            if (childList == null) {
                // Queried by the warehouse id mW_Id and the event id. Any returned list, empty or
                // not, is cached under this group position.
                childList = DbVisitOutlets.getCursorAllWarehouseSessions(mWarehouseList.get(groupPosition).mW_Id, mEventId);
                mSessionList.put(groupPosition, childList);
            }

            return childList.size();

        } else {
            return 0;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup viewgroup) {
        ChildHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_territory_audit_expandable_child_group, null);
            holder = new ChildHolder(v);
            v.setTag(holder);
        } else {
            holder = (ChildHolder) v.getTag();
        }

        // Only the date is bound; the coordinate icon and text views that ChildHolder finds in the
        // shared child layout are not set here.
        EditVisitOutletSession session = mSessionList.get(groupPosition).get(childPosition);
        holder.mTitle.setText(session.date);

        return v;
    }

    @Override
    public EventWarehouseModel getGroup(int groupPosition) {
        return mWarehouseList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Hash of the warehouse id itself, with no string conversion.
        return mWarehouseList.get(groupPosition).mW_Id.hashCode();
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup viewgroup) {
        GroupViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_territory_audit_expandable_parent_group, null);
            holder = new GroupViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (GroupViewHolder) v.getTag();
        }
        EventWarehouseModel warehouseModel = mWarehouseList.get(groupPosition);

        int iconResId = 0;
        int labelColor = android.R.color.black;

        if (!mNewVisit) {
            // Here mExpanded is looked up by mW_Id directly, so callers of setExpanded must pass
            // that id as the key for the icons to match.
            if (getChildrenCount(groupPosition) > 0 && mExpanded.containsKey(warehouseModel.mW_Id)) {
                iconResId = R.drawable.svm_ic_collapse_small;
                labelColor = android.R.color.holo_blue_light;
            } else if (getChildrenCount(groupPosition) > 0 && !mExpanded.containsKey(warehouseModel.mW_Id)) {
                iconResId = R.drawable.svm_ic_expand_small;
                labelColor = android.R.color.holo_blue_light;
            }

            if (getChildrenCount(groupPosition) != 0) {
                holder.mExpandIcon.setImageResource(iconResId);
                holder.mExpandIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mExpandIcon.setVisibility(View.INVISIBLE);
            }
        }

        // Only the name and label color are bound; the address and last-sold views of the shared
        // parent layout are not set here.
        holder.mTitle.setTextColor(mContext.getResources().getColor(labelColor));
        holder.mTitle.setText(warehouseModel.mName);

        return v;
    }
}
