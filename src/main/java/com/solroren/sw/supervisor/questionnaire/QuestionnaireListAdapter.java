/*
 * Binds the rows of a questionnaire list collection to list items that show a name and a state
 * flag, and answers questions about the whole collection. Views are built in newView with a
 * ViewHolder stored in the tag, then filled in bindView. An answered questionnaire shows the
 * completed flag. Otherwise, isObligatory 1 shows the urgent flag, 2 the recommended flag, and any
 * other value hides the icon. isAllObligatoryAnswered applies the same value 1 rule against
 * isAnswered.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.supervisor.questionnaire.db.DbQuestionnaireList;

public class QuestionnaireListAdapter extends
        DbCollectionAdapter<DbQuestionnaireList.QuestionnaireListModel> {

    private class ViewHolder {
        public TextView mName;
        public ImageView mState;
    }

    public QuestionnaireListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View row = LayoutInflater.from(mContext).inflate(
                R.layout.svm_item_questionnaire_list, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        // The holder is stored in the tag so bindView can reuse these lookups; bindView expects
        // every view it receives to come from newView.
        row.setTag(viewHolder);
        viewHolder.mName = (TextView) row
                .findViewById(R.id.svm_item_questionnaire_list_name);
        viewHolder.mState = (ImageView) row
                .findViewById(R.id.svm_item_questionnaire_list_state_ico);
        return row;
    }

    @Override
    protected void bindView(View view, int position) {

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        DbQuestionnaireList.QuestionnaireListModel questionnare = mCollection.getItem(position);

        viewHolder.mName.setText(questionnare.name);
        // View.INVISIBLE below keeps the icon's space so names stay aligned.
        viewHolder.mState.setVisibility(View.VISIBLE);
        
        // Visibility is reset just above because a recycled view may still be INVISIBLE from an
        // earlier bind.
        if (questionnare.isAnswered) {

            viewHolder.mState.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable._flag_completed));

        } else {

            if (questionnare.isObligatory == 1) {
                viewHolder.mState.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable._flag_urgent));
            } else if (questionnare.isObligatory == 2) {
                viewHolder.mState.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable._flag_recomended));
            } else {
                viewHolder.mState.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns true for an empty collection and stops at the first questionnaire with isObligatory
     * 1 that is unanswered; value 2 never makes the result false.
     */
    public boolean isAllObligatoryAnswered() {
        boolean result = true;

        for (int i = 0; i < mCollection.getCount(); i++) {
            DbQuestionnaireList.QuestionnaireListModel questionnaire = mCollection.getItem(i);

            /*
             * If questionnaire is obligatory and not answered - set result -
             * false and finish the loop
             */
            if (questionnaire.isObligatory == 1 && !questionnaire.isAnswered) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * The position must be within the collection's range.
     */
    public boolean hasActualResponse(int position) {
        DbQuestionnaireList.QuestionnaireListModel questionnaire = mCollection.getItem(position);
        return questionnaire.isAnswered;
    }
}
