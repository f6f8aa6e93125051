/*
 * ArrayAdapter that shows choice models as checkable rows. It keeps the caller's list by
 * reference, so a tap writes isChecked straight into the models the owning widget reads. The
 * widget passes its own list, which means checks made in the dialog show up in its getValue.
 */
package com.solroren.sw.module.questionnaire.widgets.multiple_choice_input_widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.solroren.sw.module.questionnaire.R;

import java.util.List;

public class MultipleChoiceDialogListAdapter extends ArrayAdapter<MultipleChoiceInputWidget.MultipleChoiceModel> {
    private List<MultipleChoiceInputWidget.MultipleChoiceModel> mListSource;

    public MultipleChoiceDialogListAdapter(Context context, int textViewResourceId, List<MultipleChoiceInputWidget.MultipleChoiceModel> sourceList) {
        super(context, textViewResourceId, sourceList);
        mListSource = sourceList;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A recycled row already carries its ViewHolder; the holder is built only when a row is
        // inflated.
        View v = convertView;

        ViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.item_multiple_choice_dialog_list_adapter_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTextView = v.findViewById(android.R.id.text1);
            // The row's layout params object is reused for the text view, set to full width and
            // wrap-content height.
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHolder.mTextView.setLayoutParams(layoutParams);
            v.setTag(viewHolder);
            notifyDataSetChanged();
        }
        viewHolder = (ViewHolder) v.getTag();
        viewHolder.mTextView.setText(mListSource.get(position).ruleValue);
        viewHolder.mTextView.setChecked(mListSource.get(position).isChecked);
        // The listener is set again on every bind so that the captured position matches the row
        // now shown. The model is updated before the view, then the list is refreshed.
        viewHolder.mTextView.setOnClickListener(v1 -> {
            CheckedTextView currentTextView = (CheckedTextView) v1;
            boolean checked = !currentTextView.isChecked();
            mListSource.get(position).isChecked = checked;
            currentTextView.setChecked(checked);
            notifyDataSetChanged();
        });
        return v;
    }

    class ViewHolder {
        public CheckedTextView mTextView;
    }

}
