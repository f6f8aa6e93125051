/*
 * Binds favorite filters read from a database cursor into list rows, in one of two modes.
 * createView picks a layout by the mode, looks up the row's child views once and keeps them in a
 * ViewHolder stored as the view's tag. bindView reads that holder back, sets the title and the
 * row's enabled state, then hands off to fillHolder for the controls of the current mode. Mode 1
 * checks a box when the filter id is in the shared selection list; mode 2 adds a remove button
 * wired to the delete listener and a radio button for the default filter.
 */
package com.solroren.sw.core.toolbar.filter.custom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.core.toolbar.filter.custom.model.FavoriteFilterModel;

import java.util.ArrayList;

public class FavoriteFilterAdapter extends DbCollectionAdapter<FavoriteFilterModel>{

    /**
     * Filter ids that show as checked in mode 1. The adapter keeps the caller's list object rather
     * than a copy, so the caller's later changes show on the next bind.
     */
    private ArrayList<String> mSelectedItems;
    private int mMode;
    /**
     * Each bind passes the current value of this field to the row's remove button. Rows bound
     * before setOnFilterDeleteListener is called keep whatever value the field held at that time.
     */
    private View.OnClickListener mTryDelete;
    private boolean mHasGpsCoord;

    public FavoriteFilterAdapter(Context context, Cursor cursor, int mode, ArrayList<String> selectedItems, boolean hasGpsCoord) {
        super(context, cursor);
        mMode = mode;
        mSelectedItems = selectedItems;
        mHasGpsCoord = hasGpsCoord;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return createView();
    }

    @Override
    protected void bindView(View v, int position) {
        // The tag was set in createView, so every view given to bindView must come from newView.
        ViewHolder vh = (ViewHolder) v.getTag();
        vh.mRowContainer.setBackgroundResource(R.drawable.c__row_selector);
        FavoriteFilterModel m = getItem(position);
        // A filter whose expression takes a GPS argument can only be used when coordinates are
        // known, so its row is disabled otherwise.
        vh.mRowContainer.setEnabled(!CustomFilter.hasGpsArg(m.mFilterExpression) || mHasGpsCoord);
        vh.mTitle.setText(m.mFilterName);
        fillHolder(m, vh, position);
    }

    // mode 1 shows check boxes for selection, any other mode uses the default row layout
    private View createView() {
        View view;
        switch (mMode) {
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.row_favorite_filter_select, null);
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.row_favorite_filter_select_default, null);
        }
        ViewHolder vh = new ViewHolder();
        vh.mChecked = (CheckBox) view.findViewById(R.id.row_favorite_filter_checked);
        vh.mTitle = (TextView) view.findViewById(R.id.row_favorite_filter_title);
        vh.mFilterSelected = (RadioButton) view.findViewById(R.id.row_favorite_filter_selected);
        vh.mFilterRemove = (ImageView) view.findViewById(R.id.row_favorite_filter_remove);
        vh.mRowContainer = view;
        view.setTag(vh);
        return view;
    }

    // mode 1: selection by check box; mode 2: remove button and default filter radio button
    private void fillHolder(FavoriteFilterModel m, ViewHolder v, int position) {
        switch (mMode) {
            case 1:
                v.mChecked.setChecked(mSelectedItems.contains(m.mFilterId));
                if (CustomFilter.hasGpsArg(m.mFilterExpression)) {
                    v.mChecked.setEnabled(mHasGpsCoord);
                }
                // The check box only shows state; making it neither focusable nor clickable leaves
                // taps to the row.
                v.mChecked.setFocusable(false);
                v.mChecked.setClickable(false);
                break;
            case 2:
                // The position tag lets the one shared delete listener tell which row's button was
                // pressed.
                v.mFilterRemove.setTag(position);
                v.mFilterRemove.setOnClickListener(mTryDelete);
                v.mFilterRemove.setFocusable(false);
                // -1 is the FilterId of the placeholder row that
                // DbFavoriteFilter.getFavoriteFilters can prepend, and that row has nothing to
                // delete.
                v.mFilterRemove.setVisibility(m.mFilterId.equals("-1") ? View.INVISIBLE : View.VISIBLE);
                v.mFilterSelected.setChecked(m.mIsDefault == 1);
                break;
        }
    }

    public void setOnFilterDeleteListener(View.OnClickListener onFilterDeleteListener) {
        mTryDelete = onFilterDeleteListener;
    }

    /**
     * Each mode reads only the views it needs, so the others are never touched for that mode.
     */
    public class ViewHolder {

        private View mRowContainer;
        private TextView mTitle;
        private CheckBox mChecked;
        private RadioButton mFilterSelected;
        private ImageView mFilterRemove;
    }
}
