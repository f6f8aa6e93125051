/*
 * Renders each MultipleChoiceModel as a row with a checkbox and its ruleValue text, and writes
 * every checkbox tap back into the model list it was given, then refreshes the list.
 */
package com.solroren.sw.general.questionnaire.widgets.multiple_choice_input_widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.List;

public class MultipleChoiceDialogListAdapter extends ArrayAdapter<MultipleChoiceInputWidget.MultipleChoiceModel> {

    /**
     * Caches the row's two child views and is stored as the row's tag, so recycled rows skip the
     * view lookups.
     */
    class ViewHolder {
        public CheckBox mSelectedRowCheckmark;
        public TextView mSelectedRowTextView;
    }

    private List<MultipleChoiceInputWidget.MultipleChoiceModel> mListSource;


    public MultipleChoiceDialogListAdapter(Context context, int resource,
            List<MultipleChoiceInputWidget.MultipleChoiceModel> objects) {
        super(context, resource, objects);
        // Kept as the same list reference, so check changes land in the caller's model objects.
        mListSource = objects;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        if (itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.row_multiple_choice_list, parent, false);
            ViewHolder holder = new ViewHolder();

            holder.mSelectedRowCheckmark = (CheckBox) itemView.findViewById(R.id.row_multiple_choice_list_checkbox);
            holder.mSelectedRowTextView = (TextView) itemView.findViewById(R.id.row_multiple_choice_list_text);

            itemView.setTag(holder);
        }

        // Every row inflated above got a holder tag, so this works for fresh and recycled rows
        // alike.
        ViewHolder holder = (ViewHolder) itemView.getTag();
        holder.mSelectedRowTextView.setText(mListSource.get(position).ruleValue);
        // Set on every bind, since a recycled row still shows the previous row's checked state.
        holder.mSelectedRowCheckmark.setChecked(mListSource.get(position).isChecked);
        // Replaced on every bind so the captured position matches the row now shown.
        holder.mSelectedRowCheckmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View selectedItem) {
                CheckBox cb = (CheckBox) selectedItem.findViewById(R.id.row_multiple_choice_list_checkbox);
                // The CheckBox has already toggled when onClick runs, so this stores the new
                // state.
                mListSource.get(position).isChecked = cb.isChecked();
                notifyDataSetChanged();
            }
        });
        return itemView;
    }
}
