/*
 * Binds POS repair requests from a cursor-backed collection into list rows. The constructor loads
 * a map from status code to status text once. newView inflates a row and caches its views in a
 * ViewHolder set as the tag. bindView fills the request number, creation date and breakages text,
 * looks up the status label by status code in that map, and picks a status icon from the same
 * code.
 */
package com.solroren.sw.SWE.visit.navigation.pos.requests.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.PosBreakageStatusUtility;
import com.solroren.sw.SWE.visit.navigation.pos.db.PosRepairItemModel;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

import java.util.LinkedHashMap;

public class PosRepairAdapter extends DbCollectionAdapter<PosRepairItemModel> {

    static class ViewHolder {
        TextView mRequestNumberTextView;
        TextView mCreationDateTextView;
        TextView mRequestStatusTextView;
        TextView mBreakagesTextView;
        ImageView mMenuView;
        ImageView mRepairStatusIndicator;
    }

    /**
     * Built once in the constructor, so each bind is a single map lookup rather than a rebuild of
     * the status texts.
     */
    LinkedHashMap<Integer, String> mBreakagesMap;

    public PosRepairAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        mBreakagesMap = PosBreakageStatusUtility.getFullBreakagesStatusMap(context);
    }

    @Override
    protected View newView(ViewGroup list, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pos_repair_request_row, null);
        final ViewHolder holder = new ViewHolder();
        holder.mRequestNumberTextView = (TextView) view.findViewById(R.id.item_pos_repair_request_no);
        holder.mCreationDateTextView = (TextView) view.findViewById(R.id.item_pos_repair_creation_date);
        holder.mRequestStatusTextView = (TextView) view.findViewById(R.id.item_pos_repair_request_status);
        holder.mBreakagesTextView = (TextView) view.findViewById(R.id.item_pos_repair_breakages);
        holder.mMenuView = (ImageView) view.findViewById(R.id.item_pos_repair_menu);
        holder.mRepairStatusIndicator = (ImageView) view.findViewById(R.id.item_pos_repair_request_status_indicator);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        PosRepairItemModel itemModel = getItem(position);
        // The id is turned into a String first, since an int passed to setText would be read as a
        // string resource id.
        holder.mRequestNumberTextView.setText(String.valueOf(itemModel.mRequestId));
        // A status code absent from the map yields null here, and the status text then shows
        // empty.
        holder.mRequestStatusTextView.setText(mBreakagesMap.get(itemModel.mStatus));
        holder.mCreationDateTextView.setText(itemModel.mCreationDate);
        holder.mBreakagesTextView.setText(itemModel.mBreakages);
        // Status 4 gets the edit icon, 5, 15 and -1 share the equipment icon, and every other code
        // falls through to the view icon; status 7, for example, shows the view icon.
        if (itemModel.mStatus == 4) {
            holder.mRepairStatusIndicator.setImageResource(R.drawable._ic_application_edit_header);
        } else if (itemModel.mStatus == 5
                || itemModel.mStatus == 15
                || itemModel.mStatus == -1) {
            holder.mRepairStatusIndicator.setImageResource(R.drawable._ic_equipment_normal_header);
        } else {
            holder.mRepairStatusIndicator.setImageResource(R.drawable._ic_application_view_header);
        }
    }
}
