/*
 * Binds rows of POS relocation requests from a cursor-backed collection into a list. newView
 * inflates one row, caches its text views and visibility containers in a ViewHolder stored as the
 * view's tag, and sets the reason label once from the request type fixed at construction. bindView
 * later reads that tag, fills each text field from the request at the position, and then
 * updateVisibility hides the containers of fields that have no value. A view must therefore pass
 * through newView before bindView can use it.
 */
package com.solroren.sw.SWE.visit.navigation.pos.requests.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestList;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class PosRelocationRequestAdapter extends DbCollectionAdapter<DbPosRequestList.PosRequestListModel> {

    /**
     * Cached child views of one row, looked up once in newView so bindView avoids repeated
     * findViewById calls; the LinearLayout fields are the containers that updateVisibility shows
     * or hides.
     */
    private class ViewHolder {
        ImageView contextMenuIcon;
        TextView warehouseName;
        TextView outletTo;
        TextView equipmentName;
        TextView type;
        TextView expectedDate;
        TextView reason;
        TextView comment;
        TextView expectedOutletCode;
        LinearLayout outletNameVisibility;
        LinearLayout equipmentNameVisibility;
        LinearLayout equipmentTypeVisibility;
        LinearLayout reasonVisibility;
        LinearLayout commentVisibility;
        LinearLayout expectedOutletVisibility;
    }

    /**
     * Set by the caller and never changed, so the label chosen in newView stays right when a row
     * is recycled for another request.
     */
    private int mRequestType;

    public PosRelocationRequestAdapter(Context context, Cursor cursor, int requestType) {
        super(context, cursor);
        mRequestType = requestType;
    }

    @Override
    protected View newView(ViewGroup list, int position) {
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_pos_relocation_request_row, null);
        view.setTag(holder);
        holder.contextMenuIcon = view.findViewById(R.id.item_pos_relocation_request_row_menu);
        holder.warehouseName = view.findViewById(R.id.item_pos_relocation_request_row_warehous_name);
        holder.outletTo = view.findViewById(R.id.item_pos_relocation_request_row_outlet_name);
        holder.equipmentName = view.findViewById(R.id.item_pos_relocation_request_row_equipment_name);
        holder.type = view.findViewById(R.id.item_pos_relocation_request_row_equipment_type);
        holder.expectedDate = view.findViewById(R.id.item_pos_relocation_request_row_expected_date);
        holder.reason = view.findViewById(R.id.item_pos_relocation_request_row_reason);
        holder.comment = view.findViewById(R.id.item_pos_relocation_request_row_comment);
        holder.expectedOutletCode = view.findViewById(R.id.item_pos_relocation_request_row_expected_outlet);
        holder.outletNameVisibility = view.findViewById(R.id.item_pos_relocation_request_row_outlet_name_visibility);
        holder.equipmentNameVisibility = view.findViewById(R.id.item_pos_relocation_request_row_equipment_name_visibility);
        holder.equipmentTypeVisibility = view.findViewById(R.id.item_pos_relocation_request_row_equipment_type_visibility);
        holder.reasonVisibility = view.findViewById(R.id.item_pos_relocation_request_row_reason_visibility);
        holder.commentVisibility = view.findViewById(R.id.item_pos_relocation_request_row_comment_visibility);
        holder.expectedOutletVisibility = view.findViewById(R.id.item_pos_relocation_request_row_expected_outlet_visibility);
        // The label is set here rather than in bindView because it depends only on mRequestType,
        // not on the request shown in the row.
        TextView reasonLabel = (TextView) view.findViewById(R.id.item_pos_relocation_request_row_reason_label);
        // request type 1 is deinstallation, anything else is movement
        reasonLabel.setText(mRequestType == 1
                ? R.string.label_pos_deinstall_reason : R.string.label_pos_movement_reason);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        DbPosRequestList.PosRequestListModel request = mCollection.getItem(position);
        holder.warehouseName.setText(request.warehouseName);
        holder.expectedDate.setText(request.expectedDate);
        // Null or empty values are written as an empty string, so every text field is overwritten
        // on each bind and a recycled row keeps no text from the request it showed before.
        holder.outletTo.setText(!TextUtils.isEmpty(request.outletName)? request.outletName : "");
        holder.equipmentName.setText(!TextUtils.isEmpty(request.euqipmentName) ? request.euqipmentName : "");
        holder.type.setText(!TextUtils.isEmpty(request.posTypeName)? request.posTypeName : "");
        holder.reason.setText(!TextUtils.isEmpty(request.reason) ? request.reason : "");
        holder.comment.setText(!TextUtils.isEmpty(request.comment) ? request.comment : "");
        holder.expectedOutletCode.setText(!TextUtils.isEmpty(request.olCodeTo)? request.olCodeTo : "");
        updateVisibility(holder, request);
    }

    /**
     * Two rules apply here. Equipment name, equipment type and outlet name are hidden only when
     * null, so an empty string keeps their container visible with blank text. Comment, reason and
     * expected outlet code are hidden when null or empty. Every container gets an explicit state
     * on each bind, so a container hidden on a recycled row becomes visible again when the next
     * request has a value.
     */
    private void updateVisibility(ViewHolder holder, DbPosRequestList.PosRequestListModel request) {
        holder.equipmentNameVisibility.setVisibility(request.euqipmentName != null ? View.VISIBLE : View.GONE);
        holder.equipmentTypeVisibility.setVisibility(request.posTypeName != null ? View.VISIBLE : View.GONE);
        holder.outletNameVisibility.setVisibility(request.outletName != null ? View.VISIBLE : View.GONE);
        holder.commentVisibility.setVisibility(TextUtils.isEmpty(request.comment) ? View.GONE : View.VISIBLE);
        holder.reasonVisibility.setVisibility(TextUtils.isEmpty(request.reason) ? View.GONE : View.VISIBLE);
        holder.expectedOutletVisibility.setVisibility(TextUtils.isEmpty(request.olCodeTo) ? View.GONE : View.VISIBLE);

    }
}
