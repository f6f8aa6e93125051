/*
 * Spinner adapter for choosing a sort order. The closed spinner always shows only an indicator
 * icon, whatever the position. The drop-down shows each SortItemModel's description and a
 * checkmark that is visible only on the row whose index equals mSelection. Drop-down rows are
 * reused through a ViewHolder kept in each view's tag.
 */
package com.solroren.sw.general.richlistview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.List;

/**
 * Spinner sort adapter
 */
@Deprecated
public class SortAdapter extends BaseAdapter {
    private Context mContext;
    private List<SortItemModel> mSortItems;
    private int mIndicatorIcon;
    /**
     * Starts at 0, so the first item shows as checked until setSelection is called.
     */
    private int mSelection;

    /**
     * SortAdapter constructor
     * @param sortItems sortable values
     */
    public SortAdapter(Context context, List<SortItemModel> sortItems) {
        mContext = context;
        mSortItems = sortItems;
        mIndicatorIcon = R.drawable.c__ic_ab_sort;
    }

    /**
     * Set custom icon for sort indicator
     * @param indicatorIcon sort indicator icon res id
     */
    public void setIndicatorIcon(int indicatorIcon) {
        mIndicatorIcon = indicatorIcon;
        // Redraws so views already on screen pick up the new icon.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSortItems.size();
    }

    @Override
    public SortItemModel getItem(int position) {
        return mSortItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list order changes.
        return position;
    }

    /**
     * Method for showing icon-indicator in sort Spinner
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view is assumed to be the ImageView made here, since it is cast without a
        // check.
        if (convertView == null) {
            convertView = new ImageView(mContext);
        }
        ((ImageView) convertView).setImageResource(mIndicatorIcon);

        return convertView;
    }

    /**
     * Method for showing sortable items in drop down menu
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_sort_row, parent, false);
            // The holder is made only for newly inflated rows; reused rows already carry theirs.
            convertView.setTag(fillHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Set on every bind so a reused row never keeps an earlier background.
        holder.mRowContainer.setBackgroundColor(Color.WHITE);
        holder.mSortDescriptionTextView.setText(getItem(position).getDescription());
        holder.mSelectedRowCheckmark.setChecked(mSelection == position);
        // The checkmark is both checked and shown only on the selected row; other rows hide it but
        // still take its space.
        holder.mSelectedRowCheckmark.setVisibility(mSelection != position ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    public void setSelection(int position) {
        // No redraw is triggered here; the mark moves the next time drop-down rows are bound.
        mSelection = position;
    }

    private ViewHolder fillHolder(View v) {
        ViewHolder holder = new ViewHolder();

        holder.mRowContainer = (ViewGroup) v.findViewById(R.id.item_sort_row_container);
        holder.mSortDescriptionTextView = (TextView) v.findViewById(R.id.item_sort_row_textview);
        holder.mSelectedRowCheckmark = (CheckedTextView) v.findViewById(R.id.item_sort_row_checkmark);

        return holder;
    }

    static class ViewHolder {
        public ViewGroup mRowContainer;
        public TextView mSortDescriptionTextView;
        public CheckedTextView mSelectedRowCheckmark;
    }
}
