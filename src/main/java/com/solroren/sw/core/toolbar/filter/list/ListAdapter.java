/*
 * Binds ListItemValueModel rows from a database collection into filter rows and marks at most one
 * of them as chosen. The chosen row is held as a position, with -1 meaning none. bindView compares
 * each bound position with it to check and show the checkmark, so a caller that changes the
 * selection must have the list rebound to see the change. getItemPosition maps a model back to its
 * index through equals, which lets the filter turn a value into a selection.
 */
package com.solroren.sw.core.toolbar.filter.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.corelib.db.collection.DbCollection;

public class ListAdapter extends DbCollectionAdapter<ListItemValueModel>
{
    /**
     * Position of the single chosen row; -1 means no choice and matches no row.
     */
    private int mSelection = -1;

    public ListAdapter(Context context, Cursor cursor)
    {
        super(context, cursor);
    }

    public ListAdapter(Context context, DbCollection<ListItemValueModel> dbCollection)
    {
        super(context, dbCollection);
    }

    /**
     * Stores the position only, so rows already on screen keep their old checkmark until they are
     * bound again; -1 clears the choice.
     */
    public void setSelection(int position)
    {
        mSelection = position;
    }

    @Override
    protected View newView(ViewGroup parent, int position)
    {
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.c_item_drawer_filter_row, parent, false);

        ViewHolder viewHolder = fillHolder(rowView);
        // The holder keeps the looked-up child views so that bindView reuses them instead of
        // searching the row again.
        rowView.setTag(viewHolder);

        return rowView;
    }

    @Override
    protected void bindView(View view, int position)
    {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mRowContainer.setBackgroundResource(R.drawable.c__row_selector);
        holder.mFilterValueTextView.setText(getItem(position).filterValue);

        // Only the chosen row is both checked and visible; every other row hides its checkmark
        // with INVISIBLE, so it still takes up layout space.
        holder.mSelectedRowCheckmark.setChecked(mSelection == position);
        holder.mSelectedRowCheckmark.setVisibility(mSelection == position ? View.VISIBLE : View.INVISIBLE);
    }

    private ViewHolder fillHolder(View convertView)
    {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mRowContainer = (ViewGroup) convertView.findViewById(R.id.item_drawer_filter_row_container);
        viewHolder.mFilterValueTextView = (TextView) convertView.findViewById(R.id.item_drawer_filter_row_textview);
        viewHolder.mSelectedRowCheckmark = (CheckedTextView) convertView.findViewById(R.id.item_drawer_filter_row_checkmark);

        return viewHolder;
    }

    /**
     * Lookup uses ListItemValueModel.equals, which compares the int id, string id and text; a
     * model with no match gives -1.
     */
    public int getItemPosition(ListItemValueModel modelToFind)
    {
        return mCollection.asList().indexOf(modelToFind);
    }

    public int getSelection()
    {
        return mSelection;
    }

    /**
     * Caches the three child views of one inflated row.
     */
    static class ViewHolder
    {
        public ViewGroup mRowContainer;
        public TextView mFilterValueTextView;
        public CheckedTextView mSelectedRowCheckmark;
    }

}
