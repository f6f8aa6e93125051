/*
 * Shows a list of breakage options as checkable rows, one CheckedTextView per
 * CheckBoxListValueModel. getView reuses a recycled row when it gets one, then sets the row's
 * text, checked state and enabled flag from the model at that position. getCount sizes the list
 * from the same list the constructor stored and handed to the superclass.
 */
package com.solroren.sw.SWE.visit.navigation.pos.requests.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.ArrayList;

public class BreakageListAdapter extends ArrayAdapter<CheckBoxListValueModel> {

    private ArrayList<CheckBoxListValueModel> mBreakagesList;
    private boolean mReadOnly;

    public BreakageListAdapter(Context context, ArrayList<CheckBoxListValueModel> list, boolean readOnly) {
        super(context, R.layout.item_pos_breakage_row, list);
        mBreakagesList = list;
        mReadOnly = readOnly;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView checkbox;
        // The row layout's root must be a CheckedTextView, since both the freshly inflated view
        // and convertView are cast to it.
        if(convertView == null) {
            checkbox = (CheckedTextView) LayoutInflater.from(getContext()).inflate(R.layout.item_pos_breakage_row, null);
        } else {
            checkbox = (CheckedTextView) convertView;
        }

        CheckBoxListValueModel filterRow = mBreakagesList.get(position);
        checkbox.setText(filterRow.filterValue);
        checkbox.setChecked(filterRow.mChecked);
        // In read-only mode every row is disabled, so the user cannot change the checkmarks, which
        // show the stored mChecked values.
        checkbox.setEnabled(!mReadOnly);

        return checkbox;
    }

    @Override
    public int getCount() {
        return mBreakagesList.size();
    }
}
