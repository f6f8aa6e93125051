/*
 * Lists ListItemValueModel rows with checkboxes and tracks any number of checked rows as a list of
 * positions. Items are served from a cache of clones of the collection's items, filled on first
 * use by getItem, getItemPosition or getAllModels. The cache is never refilled once it is
 * non-empty, so it reflects the collection as of that first call. Selections given as models
 * become positions through equals lookups in that cache, and bindView checks each row whose
 * position is in the list. getCheckingStatus reduces the selection size to none, all or some.
 */
package com.solroren.sw.core.toolbar.filter.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectListAdapter extends DbCollectionAdapter<ListItemValueModel>
{
    /**
     * Lazy cache of cloned items; empty means not yet filled, so an empty collection makes every
     * call try the fill again.
     */
    private List<ListItemValueModel> mAllValues = new ArrayList<>();

    /**
     * Positions of the checked rows, in the order they were added.
     */
    private ArrayList<Integer> mSelectionList = new ArrayList<>();

    public MultiSelectListAdapter(Context context, Cursor cursor)
    {
        super(context, cursor);
    }

    public MultiSelectListAdapter(Context context, DbCollection<ListItemValueModel> dbCollection)
    {
        super(context, dbCollection);
    }

    /**
     * Replaces the whole selection; each model is turned into its cached index through
     * getItemPosition.
     */
    public void setSelection(ArrayList<ListItemValueModel> selection)
    {
        mSelectionList.clear();
        for (ListItemValueModel model : selection)
        {
            mSelectionList.add(getItemPosition(model));
        }
    }

    /**
     * Returns the live list, so changes the caller makes alter the checks.
     */
    public ArrayList<Integer> getSelection()
    {
        return mSelectionList;
    }

    public boolean isPositionChecked(int position)
    {
        return mSelectionList.contains(position);
    }

    /**
     * Checks every position from 0 up to the collection count minus 1.
     */
    public void selectAll()
    {
        mSelectionList.clear();
        for (int i = 0; i < mCollection.getCount(); i++)
        {
            mSelectionList.add(i);
        }
    }

    public List<ListItemValueModel> getAllModels()
    {
        if (mAllValues.isEmpty())
        {
            fillArray();
        }

        return mAllValues;
    }

    public void deSelectAll()
    {
        mSelectionList.clear();
    }

    /**
     * Serves items from the cache, so rows, lookups and getAllModels all use the same cloned
     * objects.
     */
    @Override
    public ListItemValueModel getItem(int position)
    {
        if (mAllValues.isEmpty())
        {
            fillArray();
        }

        return mAllValues.get(position);
    }

    public int getItemPosition(ListItemValueModel item)
    {
        if (mAllValues.isEmpty())
        {
            fillArray();
        }

        return mAllValues.indexOf(item);
    }

    private void fillArray()
    {
        // Appends only, and callers invoke it only when the cache is empty, so no item is added
        // twice.
        for (int i = 0; i < mCollection.getCount(); i++)
        {
            mAllValues.add((ListItemValueModel) mCollection.getItem(i).clone());
        }
    }

    // 0 - nothing selected, 1 - all selected, 2 - partly selected
    public short getCheckingStatus()
    {
        // The checks run in order, so the last match wins: with 5 rows, a size of 5 gives 1, a
        // size of 0 gives 0 and a size of 3 gives 2. With 0 rows and nothing checked, the first
        // check sets 1 and the second resets it to 0.
        short status = 0;
        if (mSelectionList.size() == mCollection.getCount())
        {
            status = 1;
        }

        if (mSelectionList.size() == 0)
        {
            status = 0;
        }

        if (mSelectionList.size() > 0 && mSelectionList.size() < mCollection.getCount())
        {
            status = 2;
        }

        return status;
    }

    @Override
    protected View newView(ViewGroup parent, int position)
    {
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.c_item_drawer_filter_row, parent, false);

        // The shared row layout's checkbox is made visible for this adapter.
        View checkBox = rowView.findViewById(R.id.item_drawer_filter_row_checkbox);
        checkBox.setVisibility(View.VISIBLE);

        ViewHolder viewHolder = fillHolder(rowView);
        rowView.setTag(viewHolder);

        return rowView;
    }

    @Override
    protected void bindView(View view, int position)
    {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mRowContainer.setBackgroundResource(R.drawable.c__row_selector);

        ListItemValueModel item = getItem(position);
        holder.mFilterValueTextView.setText(item.filterValue);

        // A row is checked when its position is in the selection list.
        holder.mChecked.setChecked(mSelectionList.contains(position));
    }

    private ViewHolder fillHolder(View convertView)
    {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mRowContainer = (ViewGroup) convertView.findViewById(R.id.item_drawer_filter_row_container);
        viewHolder.mFilterValueTextView = (TextView) convertView.findViewById(R.id.item_drawer_filter_row_textview);
        viewHolder.mChecked = (CheckBox) convertView.findViewById(R.id.item_drawer_filter_row_checkbox);

        return viewHolder;
    }

    /**
     * Caches the three child views of one inflated row.
     */
    static class ViewHolder
    {
        public ViewGroup mRowContainer;
        public TextView mFilterValueTextView;
        public CheckBox mChecked;
    }
}
