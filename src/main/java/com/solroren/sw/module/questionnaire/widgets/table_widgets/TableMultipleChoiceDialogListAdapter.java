/*
 * Backs a multiple-choice list dialog with CheckedTextView rows over the caller's list of models.
 * Taps only flip a pending copy of the checked flags held in mChanges. applyChanges writes that
 * copy into the models' isChecked, and discardChanges reloads it from them, giving separate
 * confirm and cancel paths.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.solroren.sw.module.questionnaire.R;

import java.util.List;

public class TableMultipleChoiceDialogListAdapter extends
        ArrayAdapter<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> {
    /**
     * The caller's own list, not a copy, so applyChanges changes the caller's models.
     */
    private List<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> mListSource;
    /**
     * One pending flag per model, sized once here; each index matches a list position.
     */
    private boolean[] mChanges;

    public TableMultipleChoiceDialogListAdapter(Context context, int resourceId,
                                                List<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> objects) {
        super(context, resourceId, objects);

        mListSource = objects;

        mChanges = new boolean[objects.size()];
        for (int i = 0; i < mListSource.size(); i++) {
            mChanges[i] = mListSource.get(i).isChecked;
        }
    }

    @Override
    public View getView(final int position, View pConvertView, ViewGroup pParent) {
        View convertView = pConvertView;

        ViewHolder holder;

        // Rows are inflated once and then reused through the tagged ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_multiple_choice_dialog_list_adapter_row,
                    pParent, false);

            holder = new ViewHolder();
            holder.mTextView = (CheckedTextView) convertView
                    .findViewById(android.R.id.text1);
            // The inflated row's params, set to full width and wrapped height, are given to the
            // text view.
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.mTextView.setLayoutParams(params);

            convertView.setTag(holder);

            notifyDataSetChanged();
        }

        holder = (ViewHolder) convertView.getTag();
        holder.mTextView.setText(mListSource.get(position).ruleValue);
        holder.mTextView.setChecked(mChanges[position]);
        // Rebound on every getView call, so a recycled row always toggles the flag of the position
        // it now shows.
        holder.mTextView.setOnClickListener(v -> {
            CheckedTextView textView = (CheckedTextView) v;
            boolean isChecked = !textView.isChecked();
            mChanges[position] = isChecked;
            textView.setChecked(isChecked);

            notifyDataSetChanged();
        });

        return convertView;
    }

    public void applyChanges() {
        for (int i = 0; i < mListSource.size(); i++) {
            mListSource.get(i).isChecked = mChanges[i];
        }
    }

    /**
     * Resets the pending flags to the models' current state, dropping taps not yet applied.
     */
    public void discardChanges() {
        for (int i = 0; i < mListSource.size(); i++) {
            mChanges[i] = mListSource.get(i).isChecked;
        }
    }

    class ViewHolder {
        public CheckedTextView mTextView;
    }
}
