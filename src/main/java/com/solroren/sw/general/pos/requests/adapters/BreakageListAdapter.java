/*
 * Shows a list of checkable breakage entries as CheckedTextView rows, each taking its text and
 * check mark from the matching CheckBoxListValueModel, and can disable every row so the list is
 * view only.
 */
package com.solroren.sw.general.pos.requests.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.ArrayList;

public class BreakageListAdapter extends ArrayAdapter<CheckBoxListValueModel> {

    private final ArrayList<CheckBoxListValueModel> mBreakagesList;
    private final boolean mReadOnly;

    /**
     * The same list backs both the ArrayAdapter base and the count and binding below, and readOnly
     * stays fixed for the adapter's whole life.
     */
    public BreakageListAdapter(Context context, ArrayList<CheckBoxListValueModel> breakagesList, boolean readOnly) {
        super(context, R.layout.item_pos_breakage_row, breakagesList);
        mBreakagesList = breakagesList;
        mReadOnly = readOnly;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView breakageItemTextView;

        // A recycled row is reused and rebound; the layout's root must be a CheckedTextView or the
        // cast fails.
        if (convertView == null) {
            breakageItemTextView = (CheckedTextView) LayoutInflater.from(getContext()).inflate(R.layout.item_pos_breakage_row, null);
        } else {
            breakageItemTextView = (CheckedTextView) convertView;
        }

        CheckBoxListValueModel breakageItem = mBreakagesList.get(position);
        breakageItemTextView.setText(breakageItem.filterValue);
        breakageItemTextView.setChecked(breakageItem.mChecked);
        return breakageItemTextView;
    }

    @Override
    public int getCount() {
        return mBreakagesList.size();
    }

    /**
     * Every position gives the same answer, so readOnly true makes all rows unclickable in the
     * list.
     */
    @Override
    public boolean isEnabled(int position) {
        return !mReadOnly;
    }
}
