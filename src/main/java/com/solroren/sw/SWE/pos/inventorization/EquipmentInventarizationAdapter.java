/*
 * Draws each row of the equipment inventory list from a DbCollection of InventorizationModel built
 * over the given cursor. newView inflates a row and keeps its child views in a ViewHolder stored
 * as the row's tag. bindView reads the model at the position and fills those views, so it needs a
 * view made by newView. getCollection exposes the collection so the activity model can scan the
 * items' results.
 */
package com.solroren.sw.SWE.pos.inventorization;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.text.SimpleDateFormat;

public class EquipmentInventarizationAdapter extends DbCollectionAdapter<InventorizationModel>{

/**
 * One formatter shared by every row. yearProduction holds a Julian day number and is shown as
 * day-month-year.
 */
private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");

    protected EquipmentInventarizationAdapter(Context context, Cursor cursor) {
        super(context, cursor, InventorizationModel.class);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_pos_inventorization_row, null);
        ViewHolder holder = new ViewHolder();
        holder.mName = (TextView) row.findViewById(R.id.item_pos_inventorization_row_name);
        holder.mGroup = (TextView) row.findViewById(R.id.item_pos_inventorization_row_group);
        holder.mType = (TextView) row.findViewById(R.id.item_pos_inventorization_row_type);
        holder.mBrand = (TextView) row.findViewById(R.id.item_pos_inventorization_row_brand);
        holder.mLabel = (TextView) row.findViewById(R.id.item_pos_inventorization_row_label);
        holder.mSerial = (TextView) row.findViewById(R.id.item_pos_inventorization_row_serial_no);
        holder.mYearProduction = (TextView) row.findViewById(R.id.item_pos_inventorization_row_date_production);
        holder.mResult = (ImageView) row.findViewById(R.id.item_pos_inventorization_row_result);
        holder.mContentIcon = (ImageView) row.findViewById(R.id.item_pos_inventorization_row_content);
        holder.mBLEIndicator = (ImageView) row.findViewById(R.id.item_pos_inventorization_row_ble_indicator);
        row.setTag(holder);
        return row;
    }

    @Override
    protected void bindView(View view, int position) {
        InventorizationModel model = getCollection().getItem(position);

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mName.setText(model.posName);
        holder.mGroup.setText(model.posGroupName);
        holder.mType.setText(model.posTypeName);
        holder.mBrand.setText(model.posBrandName);
        // "Yes" only when both the serial and the production date are present; if either is null
        // the row shows "No".
        holder.mLabel.setText(model.serial != null && model.yearProduction != null ? R.string.label_yes : R.string.label_no);
        holder.mSerial.setText(model.serial != null ? model.serial : "-");
        // A null date shows "-". Otherwise the Julian day value is converted to a Date and then
        // formatted with DATE_FORMAT.
        holder.mYearProduction.setText(model.yearProduction != null ? DATE_FORMAT.format(JulianDay.julianDayToDate(model.yearProduction.doubleValue())) : "-");
        // -1 and every code without its own case show the unchecked icon; for example, the 9
        // written for an empty inventory is drawn as unchecked.
        switch (model.result) {
            case -1:
                holder.mResult.setImageResource(R.drawable.ic_pos_inventory_unchecked);
                break;
            case 0:
                holder.mResult.setImageResource(R.drawable.ic_pos_inventory_absent);
                break;
            case 1:
                holder.mResult.setImageResource(R.drawable.ic_pos_inventory_present);
                break;
            case 2:
                holder.mResult.setImageResource(R.drawable.ic_pos_inventory_edited);
                break;
            case 3:
                holder.mResult.setImageResource(R.drawable.ic_pos_inventory_new);
                break;
            default:
                holder.mResult.setImageResource(R.drawable.ic_pos_inventory_unchecked);
                break;
        }
        // INVISIBLE rather than GONE, so the icon keeps its space in the row even when hidden.
        holder.mContentIcon.setVisibility(model.isContentExisting ? View.VISIBLE : View.INVISIBLE);
        // mIsBLERecognized has three states: null hides the indicator, while true and false select
        // the active or the inactive Bluetooth icon.
        if(model.mIsBLERecognized == null)
            holder.mBLEIndicator.setVisibility(View.INVISIBLE);
        else {
            holder.mBLEIndicator.setImageResource(model.mIsBLERecognized ? R.drawable._ic_bluetooth_active_header : R.drawable._ic_bluetooth_nonactive_header);
            holder.mBLEIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the row's child views so that bindView does not look them up with findViewById on
     * every bind.
     */
    private class ViewHolder {
        TextView mName;
        TextView mGroup;
        TextView mType;
        TextView mBrand;
        TextView mLabel;
        TextView mSerial;
        TextView mYearProduction;
        ImageView mResult;
        ImageView mContentIcon;
        ImageView mBLEIndicator;
    }

    /**
     * onViewHide in EquipmentInventarizationActivityModel uses this to read each item's result.
     */
    public DbCollection<InventorizationModel> getCollection() {
        return mCollection;
    }
}
