/*
 * Adapts UseCase items for a spinner. Both the closed view and each dropdown row come from the
 * platform's one-line layouts. After the base ArrayAdapter inflates or reuses a row, setTitle
 * overwrites text1 with the item's value field, so the text shown does not come from the item's
 * toString.
 */
package com.solroren.sw.general.outlets_task.tasks_list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solroren.sw.general.outlets_task.tasks_list.model.UseCase;

/**
 * Use cases of the all-tasks list (grouped by tasks or by outlets); each row shows its title string.
 */
public class UseCaseArrayAdapter extends ArrayAdapter<UseCase> {

    public UseCaseArrayAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return setTitle(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return setTitle(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Shared by getView and getDropDownView; it expects a non-null item at the position and passes
     * its value field to setText as it is.
     */
    private View setTitle(View view, int position) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).value);
        return view;
    }
}
