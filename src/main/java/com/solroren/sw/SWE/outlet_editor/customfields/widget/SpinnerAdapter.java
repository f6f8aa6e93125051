/*
 * Adapts a list of spinner items to a spinner and shows the getValue text of each item. The closed
 * spinner shows a line from the app layout, with no padding, centred vertically and aligned left.
 * The drop-down uses the platform single-choice row with the app's body text style, wrap-content
 * size and horizontal padding from resources. The constructor casts the items to ISpinnerItem once
 * and copies them into a new list.
 */
package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.widgets.ISpinnerItem;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private List<ISpinnerItem> mData;

    /**
     * Every element must implement ISpinnerItem, or the cast throws ClassCastException. The list
     * is copied, so later additions to or removals from the passed list are not seen.
     */
    public SpinnerAdapter(Context context, List<Object> items) {
        this.mContext = context;
        mData = new ArrayList<>(items.size());
        for(Object item: items) {
            this.mData.add((ISpinnerItem) item);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ISpinnerItem item = ((ISpinnerItem) getItem(i));
        // Return application layout view
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_1, viewGroup, false);

        //clear default padding
        textView.setPadding(0, 0, 0, 0);
        // center view vertically, align left
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setText(item.getValue());
        return textView;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        final ISpinnerItem item = ((ISpinnerItem) getItem(i));
        // Return application layout view
        final Resources resources = mContext.getResources();
        // Get the _base_padding from resources
        final int basePadding = (int) resources.getDimension(R.dimen._base_padding_lr);
        // Inflated fresh on each call; the platform row is restyled below to match the app.
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, viewGroup, false);
        textView.setTextAppearance(mContext, R.style._TextAppearance_Body1);
        // Replaces the layout params from inflation with wrap-content in both directions.
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        textView.setPadding(basePadding, 0, basePadding, 0);
        textView.setText(item.getValue());
        return textView;
    }
}
