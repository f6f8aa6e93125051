/*
 * Shows database list items as check rows of the platform's single- or multiple-choice layout.
 */
package com.solroren.sw.SWE.synchronization.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.synchronization.model.DbListItem;

import java.util.List;

/** Database names as checkable rows, single- or multiple-choice. */
public class DbListAdapter extends ArrayAdapter<DbListItem> {

    public DbListAdapter(Context context, List<DbListItem> items, boolean multipleChoice) {
        // Both platform layouts have their text view at android.R.id.text1.
        super(context, multipleChoice ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getValue());
        return view;
    }
}
