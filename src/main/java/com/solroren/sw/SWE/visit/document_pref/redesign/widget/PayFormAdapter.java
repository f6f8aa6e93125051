/*
 * Adapts a cursor of payment-form rows for a spinner in which rows with rowType 0 act as group
 * headers and all other rows are choosable entries. The closed spinner shows only the row name as
 * a plain, unpadded, left-aligned line. The drop-down builds either a caption-styled header or a
 * single-choice row with horizontal padding. isEnabled and areAllItemsEnabled together keep
 * headers from being picked. getItemPositionByID maps a saved Payform back to a list position by
 * matching both its id and its type.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.corelib.db.collection.Column;

public class PayFormAdapter extends DbCollectionAdapter<PayFormAdapter.PayFormModel> {

    public PayFormAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    protected void bindView(View view, int position) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is inflated on each call and convertView is not reused, so no state from
        // a recycled view carries over.
        final PayFormModel item = getItem(position);
        TextView view = (TextView) LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        // The list-item default inset is removed so the name lines up with the spinner's own
        // bounds.
        view.setPadding(0, 0, 0, 0);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        view.setText(item.name);

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows (rowType 0) report disabled, so the drop-down will not select them; any
        // non-zero rowType is selectable.
        return getItem(position).rowType != 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list framework ask isEnabled for each position instead of
        // treating every row as clickable.
        return false;
    }

    /**
     * A linear scan returns the first row whose id and type both equal the Payform's; for example,
     * id 3 with type 1 will not match a row with id 3 and type 2. It returns -1 when nothing
     * matches.
     */
    public int getItemPositionByID(Payform item) {
        for (int i = 0; i < mCollection.getCount(); i++) {
            PayFormModel itemModel = getItem(i);
            if (itemModel.id == item.getPayformId() && itemModel.type == item.getPayformType())
                return i;
        }
        return -1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final PayFormModel item = getItem(position);

        TextView rowLayoutId;
        Resources res = mContext.getResources();
        // The dimension resource is converted to pixels, with the fraction truncated, and is used
        // as the left and right padding below.
        int px = (int) res.getDimension(R.dimen._base_padding_lr);

        // header rows (rowType == 0) use caption style, selectable rows use single-choice layout
        if (item.rowType == 0) {
            rowLayoutId = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            rowLayoutId.setTextAppearance(mContext, R.style._TextAppearance_Caption);
            rowLayoutId.setHeight((int) res.getDimension(R.dimen._row_height_30));
        } else {
            rowLayoutId = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            rowLayoutId.setTextAppearance(mContext, R.style._TextAppearance_Body1);
            rowLayoutId.setHeight((int) res.getDimension(R.dimen._row_height_64));
        }
        // Both row kinds get the same horizontal padding so header and entry text start in one
        // column.
        rowLayoutId.setPadding(px, 0, px, 0);

        rowLayoutId.setText(item.name);

        return rowLayoutId;
    }

    public static class PayFormModel {
        @Column(name = "PayForm_Id")
        public long id;
        @Column(name = "Name")
        public String name;
        @Column(name = "PayFormType")
        public Integer type;
        @Column(name = "RowType")
        public int rowType;
    }
}
