/*
 * Shows pre-ordered products as list rows backed by a cursor collection. newView inflates a row
 * and keeps its four text views in a ViewHolder stored as the view's tag. bindView reads that tag
 * back and fills the fields from the model at the given position, so it relies on the view having
 * come from newView.
 */
package com.solroren.sw.SWE.visit.pre_order;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.pre_order.db.PreOrderModel;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

import java.util.Locale;

@Deprecated
public class PreOrderListAdapter extends DbCollectionAdapter<PreOrderModel> {

    public PreOrderListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pre_order_row, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mName = (TextView) view.findViewById(R.id.item_pre_order_row_name);
        viewHolder.mPrice = (TextView) view.findViewById(R.id.item_pre_order_row_price);
        viewHolder.mQuantity = (TextView) view.findViewById(R.id.item_pre_order_row_quantity);
        viewHolder.mUnits = (TextView) view.findViewById(R.id.item_pre_order_row_units);
        // Keeping the holder in the tag lets bindView reach the text views without another
        // findViewById on each rebind.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The row's data comes from the adapter's cursor collection by list position, so positions
        // match the order of the cursor rows.
        PreOrderModel item = mCollection.getItem(position);

        viewHolder.mName.setText(item.mProductName);
        // English locale keeps a dot as the decimal separator and two places, e.g. a price of 12.5
        // shows as "12.50" whatever the device locale.
        viewHolder.mPrice.setText(String.format(Locale.ENGLISH, "%.2f", item.mPrice));
        viewHolder.mQuantity.setText(item.mQuantity);
        viewHolder.mUnits.setText(item.mUnits);

    }

    private class ViewHolder {
        public TextView mName;
        public TextView mPrice;
        public TextView mQuantity;
        public TextView mUnits;
    }
}
