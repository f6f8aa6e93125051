package com.solroren.sw.general.outlets_task.tasks_list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;

/**
 * Execution obligation choices of a task; each row shows its title string. Positions differ from the
 * stored values (value 1 is listed in supervisor mode only), so getItemIndex maps back.
 */
public class ExecutionObligationAdapter extends ArrayAdapter<ExecutionObligationModel> {

    public ExecutionObligationAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /** Position of the item with this value, or 0 when it is not listed. */
    public int getItemIndex(int value) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).mValue == value)
                return i;
        }
        return 0;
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

    private View setTitle(View view, int position) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).mTitleStr);
        return view;
    }
}
