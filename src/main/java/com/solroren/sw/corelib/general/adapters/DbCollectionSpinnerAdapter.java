/*
 * Spinner adapter over SpinnerItemModel rows that by default shows a blank entry at position 0, so
 * every adapter position is one higher than its list index. getCount, getItem, both view methods
 * and getItemPositionByID all apply this shift while mNeedEmptyItem is true. An empty list gets no
 * blank entry. Rows are inflated directly from platform layouts in getView and getDropDownView,
 * which makes the newView and bindView overrides unneeded.
 */
package com.solroren.sw.corelib.general.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;

import java.util.List;

public class DbCollectionSpinnerAdapter extends EntityListAdapter<SpinnerItemModel> {

    private static final int EMPTY_POSITION_SHIFT = 1;

    private boolean mNeedEmptyItem = true;

    public DbCollectionSpinnerAdapter(Context context, List<SpinnerItemModel> collectionData) {
        super(context, collectionData);
    }

    public DbCollectionSpinnerAdapter(Context context, List<SpinnerItemModel> collectionData, boolean needEmptyItem ) {
        super(context, collectionData);
        mNeedEmptyItem = needEmptyItem;
    }

    @Override
    public int getCount() {
        int size = mCollection.size();
        // The blank entry is added only when there is at least one item, so an empty list reports
        // 0 rather than 1.
        if (size > 0) {
            return mNeedEmptyItem ? size + 1 : size;
        } else {
            return size;
        }
    }

    @Override
    public SpinnerItemModel getItem(int position) {
        // Position 0 is the blank entry and returns null. Example: with three items, position 2
        // reads list index 1.
        if (position == 0 && mNeedEmptyItem) {
            return null;
        } else {
            return mCollection.get(mNeedEmptyItem ? position - EMPTY_POSITION_SHIFT : position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            convertView.setPadding(0, 0, 0, 0);
        }

        // The blank entry is checked before getItem, because getItem returns null there and
        // reading mName would fail.
        String modelName = position == 0 && mNeedEmptyItem ? "" : getItem(position).mName;
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(modelName);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(position == 0 && mNeedEmptyItem ? "" : getItem(position).mName);

        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        convertView.setLayoutParams(layoutParams);

        return convertView;
    }

    /**
     * Finds the first item whose mId equals id and returns its adapter position, shifted past the
     * blank entry. An id that is not found gives 0, which is the blank entry when it is shown and
     * otherwise the first item.
     */
    public int getItemPositionByID(String id) {
        for (int i = 0; i < mCollection.size(); i++) {
            if (mCollection.get(i).mId.equals(id)) {
                return mNeedEmptyItem ? i + EMPTY_POSITION_SHIFT : i;
            }
        }
        return 0; // default
    }
}
