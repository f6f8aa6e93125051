/*
 * Adapts beacon scan results into two kinds of list rows: group headers for items of type 0 and
 * name rows for every other type. newView inflates the row layout that matches the item's type and
 * stores a matching view holder as the tag. bindView then reads that holder back and sets the
 * item's name. Both methods test the type the same way, so the cast in bindView matches the holder
 * newView created.
 */
package com.solroren.sw.SWE.bluetooth_le.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.utils.POSBeaconItemModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class POSBeaconListAdapter extends EntityListAdapter<POSBeaconItemModel> {

    public static final int TYPES_COUNT = 2;

    public POSBeaconListAdapter(Context context, List<POSBeaconItemModel> items) {
        super(context, items);
    }

    @Override
    public int getItemViewType(int position) {
        // ListView requires this value to be below getViewTypeCount, which is TYPES_COUNT, so item
        // types must be 0 or 1.
        return getItem(position).type;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View v;
        // type 0 is a group header row
        if (getItemViewType(position) != 0) {
            v = LayoutInflater.from(mContext).inflate(R.layout.beacon_scan_result_list_row, null);
            v.setTag(new ItemViewHolder(v));
        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.beacon_scan_result_list_group_row, null);
            v.setTag(new GroupViewHolder(v));
        }
        return v;
    }

    @Override
    protected void bindView(View v, int position) {
        POSBeaconItemModel item = getItem(position);

        if (getItemViewType(position) != 0) {
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            holder.mItemName.setText(item.name);
        } else {
            GroupViewHolder holder = (GroupViewHolder) v.getTag();
            holder.mGroupTitle.setText(item.name);
        }
    }

    @Override
    public Drawable getSelectedPositionBackground() {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same ID, so the list has no per-row identity.
        return -1;
    }

    private static class ItemViewHolder {
        TextView mItemName;

        public ItemViewHolder(View v) {
            mItemName = (TextView) v.findViewById(R.id.beacon_scan_result_name);
        }
    }

    private static class GroupViewHolder {
        TextView mGroupTitle;

        public GroupViewHolder(View v) {
            mGroupTitle = (TextView) v.findViewById(R.id.beacon_scan_result_group_name);
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPES_COUNT;
    }

}
