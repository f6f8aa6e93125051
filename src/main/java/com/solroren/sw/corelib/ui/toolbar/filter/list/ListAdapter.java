package com.solroren.sw.corelib.ui.toolbar.filter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Adapter for a single-select filter list
 */
public class ListAdapter<T extends ListItemValueModel> extends EntityListAdapter<T> {
    private int mSelection = -1;

    /**
     * Constructor
     * @param context activity
     * @param data items for list
     */
    public ListAdapter(Context context, List<T> data) {
        super(context, data);
    }

    /**
     * Get typed item from list
     * @param position position
     * @return data object
     */
    @Override
    public T getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Getting Id of current list item
     * @param position position of this item
     * @return item Id
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).filterIntId;
    }

    /**
     * Set current item
     * @param currentPos position of current item
     */
    public void setSelection(int currentPos) {
        mSelection = currentPos;
    }

    /**
     * Getting current selection
     * @return position of selected item
     */
    public int getSelection() {
        return mSelection;
    }

    /**
     * Getting  position of item by filter
     * @param item Filter value
     * @return position
     */
    public int getItemPosition(ListItemValueModel item) {
        return mCollection.indexOf(item);
    }

    /**
     * Creating view
     * @param parent parent of this view
     * @param position position of item
     * @return created view
     */
    protected View newView(ViewGroup parent, int position) {

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.c_item_drawer_filter_row,
                parent, false);
        view.setTag(fillHolder(view));
        return view;
    }

    /**
     * Data binding with view
     * @param v view
     * @param position position of item
     */
    protected void bindView(View v, int position) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        holder.mRowContainer.setBackgroundResource(R.drawable.c__row_selector);

        final T item = getItem(position);

        holder.mFilterValueTextView.setText(item.filterValue);

        //if it filter have colored logic
        if (item instanceof ListItemValueModelColored) {
            holder.mFilterValueTextView.setTextColor(((ListItemValueModelColored) item).filterIsColored ?
                    mColorEmphasis : mColorBlack);
        }
        holder.mSelectedRowCheckmark.setChecked(mSelection == position);
        holder.mSelectedRowCheckmark.setVisibility(mSelection == position ? View.VISIBLE : View.INVISIBLE);
    }

    private ViewHolder fillHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.mRowContainer = (ViewGroup) v.findViewById(R.id.item_drawer_filter_row_container);
        holder.mFilterValueTextView = (TextView) v.findViewById(R.id.item_drawer_filter_row_textview);
        holder.mSelectedRowCheckmark = (CheckedTextView) v.findViewById(R.id.item_drawer_filter_row_checkmark);

        return holder;
    }

    static class ViewHolder {
        public TextView mFilterValueTextView;
        public ViewGroup mRowContainer;
        public CheckedTextView mSelectedRowCheckmark;
    }

}
