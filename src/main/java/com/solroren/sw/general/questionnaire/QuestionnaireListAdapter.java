/*
 * Shows rows of QuestionnaireListModel from a database collection, each with a name and a state
 * icon. A ViewHolder stored in the row's tag caches the view lookups, so bindView avoids
 * findViewById. The adapter also answers questions by position about whether a questionnaire is
 * answered, whether every obligatory one is answered, and whether its cycle is used.
 */
package com.solroren.sw.general.questionnaire;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.general.questionnaire.db.DbQuestionnaireList;

public class QuestionnaireListAdapter extends DbCollectionAdapter<DbQuestionnaireList.QuestionnaireListModel> {

    private class ViewHolder {
        public TextView mName;
        public ImageView mState;
    }

    public QuestionnaireListAdapter(Context context, Cursor cursor) {
        super(context, cursor);

    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View row = LayoutInflater.from(mContext).inflate(R.layout.svm_item_questionnaire_list, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        // Setting the tag before the fields are filled is fine, because the tag holds the same
        // holder object.
        row.setTag(viewHolder);
        viewHolder.mName = (TextView) row.findViewById(R.id.svm_item_questionnaire_list_name);
        viewHolder.mState = (ImageView) row.findViewById(R.id.svm_item_questionnaire_list_state_ico);
        return row;
    }

    @Override
    protected void bindView(View view, int position) {
        // This assumes the row came from newView, since the tag must already be a ViewHolder.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        DbQuestionnaireList.QuestionnaireListModel model = mCollection.getItem(position);
        viewHolder.mName.setText(model.name);
        // Visibility is reset on every bind because a recycled row may have been hidden by the
        // last branch below.
        viewHolder.mState.setVisibility(View.VISIBLE);
        // An answered questionnaire is shown with its name disabled.
        viewHolder.mName.setEnabled(!model.isAnswered);

        // Answered state takes priority over obligation. An answered item with isObligatory 1
        // shows the draft or completed flag, not the urgent one.
        if (model.isAnswered) {
            viewHolder.mState.setImageDrawable(mContext.getResources()
                    .getDrawable(model.isDraft ? R.drawable._ic_flag_draft : R.drawable._flag_completed));
        } else if (model.isObligatory == 1) {
            viewHolder.mState.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_urgent));
        } else if (model.isObligatory == 2) {
            viewHolder.mState.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_recomended));
        } else {
            // INVISIBLE keeps the icon's space, so names stay aligned with rows that do show an
            // icon.
            viewHolder.mState.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * @return true if obligatory questionnaire answered or no obligatory Questionnaire, otherwise return false
     */
    public boolean isAllObligatoryAnswered() {
        // The loop stops at the first unanswered item with isObligatory 1. An empty collection
        // returns true.
        boolean result = true;
        for (int pos = 0; pos < mCollection.getCount(); pos++) {
            DbQuestionnaireList.QuestionnaireListModel item = mCollection.getItem(pos);
            if(item.isObligatory == 1 && !item.isAnswered){
                result = false;
                break;
            }
        }
        return result;
    }

    public boolean hasActualResponse(int position) {
        DbQuestionnaireList.QuestionnaireListModel model = mCollection.getItem(position);
        return model.isAnswered;
    }

    public boolean useCycle(int position) {
        DbQuestionnaireList.QuestionnaireListModel model = mCollection.getItem(position);
        // Returns true for every cycle value except 6, so a cycle of 6 gives false.
        return model.cycle != 6;
    }
}
