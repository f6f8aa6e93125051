/*
 * Shows spare part records as list rows, each with a name and up to six optional sections: group,
 * quantity, price, current, voltage and power. newView inflates the row and caches both each
 * section's wrapping layout and its value view in a ViewHolder tag. bindView shows or hides each
 * section from the model and fills its value only when the section is shown.
 */
package com.solroren.sw.general.pos.requests.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.pos.requests.PosSparePartModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class PosSparePartListAdapter extends EntityListAdapter<PosSparePartModel> {

    public PosSparePartListAdapter(Context context, List<PosSparePartModel> objects) {
        super(context, objects);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();

        View v = LayoutInflater.from(mContext).inflate(R.layout.item_pos_spare_part_row, null);
        // Setting the tag before filling the holder works because the tag refers to the same
        // object that the lines below fill in.
        v.setTag(holder);

        holder.sparePartName = v.findViewById(R.id.item_pos_spare_part_name);

        holder.groupHolder = v.findViewById(R.id.item_pos_spare_part_group_holder);
        holder.quantityHolder = v.findViewById(R.id.item_pos_spare_part_quantity_holder);
        holder.priceHolder = v.findViewById(R.id.item_pos_spare_part_price_holder);
        holder.currentHolder = v.findViewById(R.id.item_pos_spare_part_current_holder);
        holder.voltageHolder = v.findViewById(R.id.item_pos_spare_part_voltage_holder);
        holder.powerHolder = v.findViewById(R.id.item_pos_spare_part_power_holder);

        holder.group = v.findViewById(R.id.item_pos_spare_part_group);
        holder.quantity = v.findViewById(R.id.item_pos_spare_part_quantity);
        holder.price = v.findViewById(R.id.item_pos_spare_part_price);
        holder.current = v.findViewById(R.id.item_pos_spare_part_current);
        holder.voltage = v.findViewById(R.id.item_pos_spare_part_voltage);
        holder.power = v.findViewById(R.id.item_pos_spare_part_power);
        return v;
    }

    @Override
    protected void bindView(View v, int i) {
        ViewHolder holder = (ViewHolder) v.getTag();
        final PosSparePartModel model = mCollection.get(i);

        holder.sparePartName.setText(model.sparePartName);
        // Group is the one section driven by the data itself: an empty or null type name hides it,
        // and there is no separate show flag.
        if (TextUtils.isEmpty(model.sparePartTypeName)) {
            holder.groupHolder.setVisibility(View.GONE);
        } else {
            holder.groupHolder.setVisibility(View.VISIBLE);
            holder.group.setText(model.sparePartTypeName);
        }

        // Each remaining section follows its own show flag. Text is written only when the section
        // is visible, so a hidden section of a recycled row may still hold the old item's value,
        // but it is not seen.
        if (!model.showQuantity) {
            holder.quantityHolder.setVisibility(View.GONE);
        } else {
            holder.quantityHolder.setVisibility(View.VISIBLE);
            holder.quantity.setText(model.quantity);
        }

        if (!model.showPrice) {
            holder.priceHolder.setVisibility(View.GONE);
        } else {
            holder.priceHolder.setVisibility(View.VISIBLE);
            holder.price.setText(model.price);
        }

        if (!model.showCurrent) {
            holder.currentHolder.setVisibility(View.GONE);
        } else {
            holder.currentHolder.setVisibility(View.VISIBLE);
            holder.current.setText(model.current);
        }

        if (!model.showVoltage) {
            holder.voltageHolder.setVisibility(View.GONE);
        } else {
            holder.voltageHolder.setVisibility(View.VISIBLE);
            holder.voltage.setText(model.voltage);
        }

        if (!model.showPower) {
            holder.powerHolder.setVisibility(View.GONE);
        } else {
            holder.powerHolder.setVisibility(View.VISIBLE);
            holder.power.setText(model.power);
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, -1, so ids from this adapter cannot identify an item.
        return -1;
    }

    /**
     * Static, so it holds no reference to the adapter; the holder layouts are toggled for
     * visibility and the TextViews inside them receive the values.
     */
    private static class ViewHolder {
        TextView sparePartName;

        LinearLayout groupHolder;
        LinearLayout quantityHolder;
        LinearLayout priceHolder;
        LinearLayout currentHolder;
        LinearLayout voltageHolder;
        LinearLayout powerHolder;

        TextView group;
        TextView quantity;
        TextView price;
        TextView current;
        TextView voltage;
        TextView power;
    }
}
