/*
 * Binds a list of alternative-classification entries to rows that show group and type names, and
 * highlights the row whose position matches the stored selected position. Rows are recycled
 * through a holder kept in the view's tag, so child views are looked up only when a row is first
 * inflated. Callers set the selection with setSelectedPosition and must refresh the list
 * themselves, because the setter does not notify observers.
 */
package com.solroren.sw.SWE.visit.alt_classification.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.alt_classification.model.OutletAltClassProps;

import java.util.List;

public class AltClassificationListAdapter extends BaseAdapter {

    private Context mContext;
    private List<OutletAltClassProps> mItemsList;
    /**
     * Defaults to 0, so the first row is drawn as selected until setSelectedPosition is called.
     */
    private int mSelectedLocation;

    public AltClassificationListAdapter(List<OutletAltClassProps> itemsList, Context context) {
        mItemsList = itemsList;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing instead of failing.
        int size = 0;
        if (mItemsList != null) {
            size = mItemsList.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return mItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public OutletAltClassProps getModel(int position) {
        // Returns null when no list was given.
        OutletAltClassProps model = null;
        if (mItemsList != null) {
            model = mItemsList.get(position);
        }
        return model;
    }
    
    public void setSelectedPosition(int pos) {
        mSelectedLocation = pos;
    }
    
    public int getSelectedPosition() {
        return mSelectedLocation;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        OutletAltClassProps altClasItem = mItemsList.get(position);
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so only a freshly inflated row
        // has to look up its TextViews.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(R.layout.item_alt_classification_row, null);
            viewHolder = new ViewHolder();
            viewHolder.mGroup = (TextView) rowView.findViewById(R.id.alt_classification_row_group);
            viewHolder.mType = (TextView) rowView.findViewById(R.id.alt_classification_row_type);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        viewHolder.mGroup.setText(altClasItem.getGroupName());
        viewHolder.mType.setText(altClasItem.getTypeName());
        // The background is set in both branches because a recycled row may still carry the
        // highlight of the position it showed before.
        if (mSelectedLocation == position) {
            rowView.setBackgroundResource(R.color.item_selected_white);
        } else {
            rowView.setBackgroundResource(R.drawable.list_selector_white);
        }

        return rowView;
    }

    private static class ViewHolder {
        public TextView mGroup;
        public TextView mType;
    }

}
