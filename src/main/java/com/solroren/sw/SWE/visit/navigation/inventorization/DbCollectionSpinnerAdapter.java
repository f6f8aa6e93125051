/*
 * Supplies spinner rows built from cursor rows of ColumnId and ColumnName, showing each item's
 * name. It can put a blank choice at position 0: getCount adds one for it, getItem shifts
 * positions back by one, and getView and getDropDownView draw it as empty text. Rows are inflated
 * from the platform simple layouts inside getView and getDropDownView, so newView and bindView do
 * nothing here.
 */
package com.solroren.sw.SWE.visit.navigation.inventorization;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.corelib.db.collection.Column;

public class DbCollectionSpinnerAdapter extends DbCollectionAdapter<DbCollectionSpinnerAdapter.SpinnerItemModel> {
    /**
     * When true, position 0 is a blank choice and every collection index is shifted up by one.
     */
    private boolean mNeedEmptyItem;

    public DbCollectionSpinnerAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        // The two-argument constructor includes the blank choice by default.
        mNeedEmptyItem = true;
    }

    public DbCollectionSpinnerAdapter(Context context, Cursor cursor, boolean needEmptyItem) {
        super(context, cursor);
        mNeedEmptyItem = needEmptyItem;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    protected void bindView(View view, int position) {}

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so with a blank present the blank has id 0 and the first real
        // row has id 1.
        return position;
    }

    @Override
    public int getCount() {
        int count = mCollection.getCount();
        // The blank is added only when there are real rows, so an empty cursor gives zero items
        // rather than a lone blank.
        if (count > 0){
            count += mNeedEmptyItem ? 1 : 0;
        }
        return count;
    }

    @Override
    public SpinnerItemModel getItem(int position) {
        // For example, with a blank present, position 3 maps to collection index 2. getView and
        // getDropDownView test for position 0 before calling this.
        return mCollection.getItem(position - (mNeedEmptyItem ? 1 : 0));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1,
                    parent, false);
            // Padding is cleared only when the view is inflated; recycled views already have it
            // cleared.
            convertView.setPadding(0,0,0,0);
        }
        final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        // The blank choice shows empty text, and every other position shows the mapped item's
        // mName.
        textView.setText(position == 0 && mNeedEmptyItem ? "" : getItem(position).mName);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item,
                    parent, false);
        }
        final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(position == 0 && mNeedEmptyItem ? "" : getItem(position).mName);
        // Because the view was inflated against its parent it has layout params, and their height
        // is forced to wrap content so each dropdown row fits its text.
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        convertView.setLayoutParams(params);
        return convertView;
    }

    /**
     * Carries one spinner choice read from the query's ColumnId and ColumnName columns.
     */
    public static class SpinnerItemModel {
        @Column(name = "ColumnId")
        public String mId;
        @Column(name = "ColumnName")
        public String mName;
    }

}
