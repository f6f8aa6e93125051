/*
 * Builds the list rows for saved (favorite) filters in one of two modes. In mode 1 each row shows
 * a checkbox that is ticked when the filter id is in the selected-id list. In mode 2 each row
 * shows a radio button for the default filter and a remove icon wired to a shared delete listener.
 * newView inflates the layout for the mode and stores a ViewHolder in the row's tag, and bindView
 * reads that holder back to fill it. Rows whose filter expression has a GPS argument are disabled
 * when no GPS coordinates are available.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.FavoriteFilterModel;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFilterAdapter extends EntityListAdapter<FavoriteFilterModel>
{
    /**
     * Mode 1 gives checkable rows and mode 2 gives default/removable rows; any other value
     * inflates the default layout, but fillHolder then sets nothing mode-specific.
     */
    private int mMode;
    /**
     * Ids of the checked filters, compared with mFilterId in mode 1; the caller's list reference
     * is kept, so its later changes show on the next bind.
     */
    private ArrayList<String> mSelectedItems;
    private boolean mHasGpsCoord;
    /**
     * Shared listener for every remove icon; the clicked view's tag holds the row position.
     */
    private View.OnClickListener mTryDelete;

    public FavoriteFilterAdapter(Context context, List<FavoriteFilterModel> objects, int mode, ArrayList<String> list, boolean hasGps)
    {
        super(context, objects);
        this.mMode = mode;
        this.mSelectedItems = list;
        mHasGpsCoord = hasGps;
    }


    @Override
    protected void bindView(View v, int position)
    {
        // Relies on the holder that createView stored as the row's tag.
        bindHolder((ViewHolder) v.getTag(), position);
    }

    @Override
    protected View newView(ViewGroup containerView, int position)
    {
        // The position is ignored because the layout depends only on the mode.
        return createView();
    }

    private View createView()
    {
        View rowView;
        // mode 1 shows checkable rows, any other mode shows the default-filter rows
        if (mMode == 1)
            rowView = LayoutInflater.from(mContext).inflate(R.layout.row_favorite_filter_select, null);
        else
            rowView = LayoutInflater.from(mContext).inflate(R.layout.row_favorite_filter_select_default, null);
        ViewHolder holder = new ViewHolder();

        holder.mChecked = rowView.findViewById(R.id.row_favorite_filter_checked);
        holder.mTitle = rowView.findViewById(R.id.row_favorite_filter_title);
        holder.mFilterSelected = rowView.findViewById(R.id.row_favorite_filter_selected);
        holder.mFilterRemove = rowView.findViewById(R.id.row_favorite_filter_remove);

        holder.mRowContainer = rowView;

        rowView.setTag(holder);
        return rowView;
    }

    private void bindHolder(ViewHolder mHolder, int position)
    {
        mHolder.mRowContainer.setBackgroundResource(R.drawable.c__row_selector);

        FavoriteFilterModel item = getItem(position);

        // Enabled unless the expression needs GPS and there are no coordinates: for example, with
        // hasGps false a GPS filter is disabled, while a filter without a GPS argument stays
        // enabled.
        mHolder.mRowContainer.setEnabled(!CustomFilter.hasGpsArg(item.mFilterExpression) || mHasGpsCoord);
        mHolder.mTitle.setText(item.mFilterName);

        fillHolder(item, mHolder, position);
    }

    public void setOnFilterDeleteListener(View.OnClickListener listener)
    {
        mTryDelete = listener;
    }

    private void fillHolder(FavoriteFilterModel filterModel, ViewHolder holder, int position)
    {
        switch (mMode)
        {
            case 1:
                holder.mChecked.setChecked(mSelectedItems.contains(filterModel.mFilterId));
                if (CustomFilter.hasGpsArg(filterModel.mFilterExpression))
                    holder.mChecked.setEnabled(mHasGpsCoord);
                // Not focusable or clickable, so taps reach the row instead of the checkbox.
                holder.mChecked.setFocusable(false);
                holder.mChecked.setClickable(false);
                break;
            case 2:
                // Lets the one shared listener tell which row's icon was tapped.
                holder.mFilterRemove.setTag(position);
                // Rows bound before setOnFilterDeleteListener is called keep the listener that was
                // set at bind time.
                holder.mFilterRemove.setOnClickListener(mTryDelete);
                holder.mFilterRemove.setFocusable(false);
                // the "-1" entry cannot be removed
                holder.mFilterRemove.setVisibility(filterModel.mFilterId.equals("-1")
                        ? View.INVISIBLE : View.VISIBLE);
                holder.mFilterSelected.setChecked(filterModel.mIsDefault == 1);
                break;
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports -1, so ids cannot tell rows apart.
        return -1;
    }

    public class ViewHolder
    {
        private CheckBox mChecked;
        private TextView mTitle;
        private RadioButton mFilterSelected;
        private ImageView mFilterRemove;

        private View mRowContainer;
    }
}
