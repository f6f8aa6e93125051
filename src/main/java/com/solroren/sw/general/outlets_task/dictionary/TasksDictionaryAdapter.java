/*
 * Binds task-template rows from a database collection into list rows and highlights one selected
 * row. The selection is held both as a position and as the template id at that position, so the
 * highlight can follow the id when the cursor is requeried. bindView finds the row whose id
 * matches and moves the position there, and setSelectedPosition sets both values and forces a full
 * rebind.
 */
package com.solroren.sw.general.outlets_task.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class TasksDictionaryAdapter extends DbCollectionAdapter<TaskDictionaryModel> {

    /**
     * A value of -1 means no row is selected.
     */
    private int mSelectedPosition = -1;
    /**
     * The selected template id; null means no row can match it.
     */
    private String mOutletTaskTemplateId;

    public TasksDictionaryAdapter(Context context, Cursor restoredCursor) {
        super(context, restoredCursor);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder viewHolder = new ViewHolder();

        View rowContainer = LayoutInflater.from(mContext).inflate(R.layout.item_tasks_dictionary_row, parent, false);
        viewHolder.mNameTextView = (TextView) rowContainer.findViewById(R.id.item_tasks_name);
        viewHolder.mDescriptionTextView = (TextView) rowContainer.findViewById(R.id.item_tasks_description);
        viewHolder.mCreationDateTextView = (TextView) rowContainer.findViewById(R.id.item_tasks_date);
        viewHolder.mSelectorIndicator = rowContainer.findViewById(R.id.item_dictionary_tasks_selector_indicator);
        viewHolder.mExecutionObligation = (ImageView) rowContainer.findViewById(R.id.item_dictionary_tasks_execution_obligation);

        rowContainer.setTag(viewHolder);
        return rowContainer;
    }

    @Override
    protected void bindView(View view, int position) {
        TaskDictionaryModel taskItem = mCollection.getItem(position);
        ViewHolder viewHolder = (ViewHolder)view.getTag();

        viewHolder.mNameTextView.setText(taskItem.mName);
        viewHolder.mDescriptionTextView.setText(Html.fromHtml(taskItem.mDescription));
        viewHolder.mCreationDateTextView.setText(taskItem.mCreationDate);

        // Obligation codes other than 1 and 2, including 0, set the flag to GONE so a recycled row
        // does not keep a previous icon.
        switch (taskItem.mExecutionObligation){
            // urgent
            case 1:
                viewHolder.mExecutionObligation.setVisibility(View.VISIBLE);
                viewHolder.mExecutionObligation.setImageResource(R.drawable._flag_urgent);
                break;
            // recommended
            case 2:
                viewHolder.mExecutionObligation.setVisibility(View.VISIBLE);
                viewHolder.mExecutionObligation.setImageResource(R.drawable._flag_recomended);
                break;
            default:
                viewHolder.mExecutionObligation.setVisibility(View.GONE);
                break;
        }

        // If mTaskTemplateId is null this throws; a null mOutletTaskTemplateId just yields false.
        boolean isSelectedItem = taskItem.mTaskTemplateId.equals(mOutletTaskTemplateId);
        // For example, if the selected id sat at position 3 and a requery puts a different id
        // there, binding position 3 clears both values. After that the old id is no longer
        // highlighted even if it now sits at another position that is bound later.
        if(isSelectedItem) {
            mSelectedPosition = position;
        } else if (position == mSelectedPosition){
            mSelectedPosition = -1;
            mOutletTaskTemplateId = null;
        }
        viewHolder.mSelectorIndicator.setBackgroundResource(isSelectedItem ? R.color._color_brand : android.R.color.transparent);
    }

    @Override
    public TaskDictionaryModel getItem(int position) {
        return mCollection.getItem(position);
    }

    @Override
    public int getCount() {
        return mCollection.getCount();
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }


    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        // An out-of-range position such as 7 with 5 rows keeps mSelectedPosition at 7 but sets the
        // id to null, so no row shows as selected.
        mOutletTaskTemplateId = (position < 0 || position >= mCollection.getCount()) ? null : mCollection.getItem(mSelectedPosition).mTaskTemplateId;
        notifyDataSetInvalidated();
    }

    private static class ViewHolder {
        TextView mNameTextView, mDescriptionTextView, mCreationDateTextView;
        View mSelectorIndicator;
        ImageView mExecutionObligation;
    }
}
