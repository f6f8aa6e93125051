/*
 * Binds POS relocation request records to list rows showing warehouse, date, outlet, equipment or
 * type, reason, comment and target outlet code. newView inflates the row, caches its views in a
 * ViewHolder stored as the tag and sets the labels that depend only on the adapter. bindView then
 * reads that holder back and fills it from the model at the position. The request type and the BAT
 * mode flag choose label texts, while each model's fields decide which optional sections are
 * shown.
 */
package com.solroren.sw.general.pos.requests.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.pos.requests.PosRequestListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class PosRelocationRequestAdapter extends EntityListAdapter<PosRequestListModel> {

    /**
     * Only the value 1 is tested: 1 selects the deinstall reason label, and any other value
     * selects the movement one.
     */
    private int mRequestType;
    /**
     * Read once when the adapter is created, so a later change to the preference is not seen by
     * this adapter.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();

    public PosRelocationRequestAdapter(Context context, List<PosRequestListModel> objects, int requestType) {
        super(context, objects);
        mRequestType = requestType;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_pos_relocation_request_row, null);
        v.setTag(holder);

        holder.contextMenuIcon = v.findViewById(R.id.item_pos_relocation_request_row_menu);
        holder.warehouseName = v.findViewById(R.id.item_pos_relocation_request_row_warehous_name);
        holder.outletTo = v.findViewById(R.id.item_pos_relocation_request_row_outlet_name);
        holder.equipmentName = v.findViewById(R.id.item_pos_relocation_request_row_equipment_name);
        holder.type = v.findViewById(R.id.item_pos_relocation_request_row_equipment_type);
        holder.expectedDate = v.findViewById(R.id.item_pos_relocation_request_row_expected_date);
        holder.reason = v.findViewById(R.id.item_pos_relocation_request_row_reason);
        holder.comment = v.findViewById(R.id.item_pos_relocation_request_row_comment);
        holder.expectedOutletCode = v.findViewById(R.id.item_pos_relocation_request_row_expected_outlet);
        holder.outletNameVisibility = v.findViewById(R.id.item_pos_relocation_request_row_outlet_name_visibility);
        holder.equipmentNameVisibility = v.findViewById(R.id.item_pos_relocation_request_row_equipment_name_visibility);
        holder.equipmentTypeVisibility = v.findViewById(R.id.item_pos_relocation_request_row_equipment_type_visibility);
        holder.reasonVisibility = v.findViewById(R.id.item_pos_relocation_request_row_reason_visibility);
        holder.commentVisibility = v.findViewById(R.id.item_pos_relocation_request_row_comment_visibility);
        holder.expectedOutletVisibility = v.findViewById(R.id.item_pos_relocation_request_row_expected_outlet_visibility);

        // These labels are set here rather than in bindView because they depend on the adapter,
        // not on the item, so they stay correct when the row is recycled.
        TextView reason = v.findViewById(R.id.item_pos_relocation_request_row_reason_label);
        reason.setText(mRequestType == 1 ? R.string.label_pos_deinstall_reason : R.string.label_pos_movement_reason);

        if (mBatMode) {
            TextView typeTitle = v.findViewById(R.id.item_pos_relocation_request_row_equipment_type_label);
            typeTitle.setText(R.string.label_pos_type_bat);
        }
        return v;
    }

    @Override
    protected void bindView(View v, int i) {
        // Assumes v came from newView, since a view without a ViewHolder tag would fail the cast.
        ViewHolder holder = (ViewHolder) v.getTag();
        final PosRequestListModel model = mCollection.get(i);

        holder.warehouseName.setText(model.warehouseName);
        holder.expectedDate.setText(model.expectedDate);
        // Every field is set on each bind so a recycled row keeps none of the text from the item
        // it last showed; null and empty values both become an empty string.
        holder.outletTo.setText(!TextUtils.isEmpty(model.outletName) ? model.outletName : "");
        holder.equipmentName.setText(!TextUtils.isEmpty(model.euqipmentName) ? model.euqipmentName : "");
        holder.type.setText(!TextUtils.isEmpty(model.posTypeName) ? model.posTypeName : "");
        holder.reason.setText(!TextUtils.isEmpty(model.reason) ? model.reason : "");
        holder.comment.setText(!TextUtils.isEmpty(model.comment) ? model.comment : "");
        holder.expectedOutletCode.setText(!TextUtils.isEmpty(model.olCodeTo) ? model.olCodeTo : "");

        updateVisibility(holder, model);
    }

    /**
     * Equipment and outlet sections test for null while comment, reason and target outlet test for
     * emptiness, so an empty but non-null equipment name keeps its section visible with blank
     * text. Type is a fallback: with posTypeName set and euqipmentName null the type section
     * shows, but once a name exists the type is hidden even if present.
     */
    private void updateVisibility(ViewHolder holder, PosRequestListModel model) {
        holder.equipmentNameVisibility.setVisibility(model.euqipmentName != null ? View.VISIBLE : View.GONE);
        holder.equipmentTypeVisibility.setVisibility((model.posTypeName != null) && (model.euqipmentName == null) ? View.VISIBLE : View.GONE);
        holder.outletNameVisibility.setVisibility(model.outletName != null ? View.VISIBLE : View.GONE);
        holder.commentVisibility.setVisibility(TextUtils.isEmpty(model.comment) ? View.GONE : View.VISIBLE);
        holder.reasonVisibility.setVisibility(TextUtils.isEmpty(model.reason) ? View.GONE : View.VISIBLE);
        holder.expectedOutletVisibility.setVisibility(TextUtils.isEmpty(model.olCodeTo) ? View.GONE : View.VISIBLE);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, -1, so row ids cannot tell items apart.
        return -1;
    }

    /**
     * Holds the row's views, found once in newView, so bindView avoids repeated lookups; the
     * LinearLayout fields wrap each optional section and are what updateVisibility shows or hides.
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
}
