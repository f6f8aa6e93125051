/*
 * List adapter over a caller-supplied List of QuestionnaireListModel that draws each entry with
 * the svm_item_questionnaire_list layout and answers QuestionnaireExtender queries from the same
 * list. newView inflates the row and stores a ViewHolder as its tag. bindView reads that tag and
 * the model at mCollection.get(position), so positions must be valid indices of that list. Unlike
 * the loader-based adapter, it shows the last fill-in date when one is present.
 */
package com.solroren.sw.module.questionnaire;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class QuestionnaireListAdapter extends EntityListAdapter<QuestionnaireListModel> implements QuestionnaireExtender {

    /**
     * The only cycle value for which useCycle returns false.
     */
    private static final int QUESTIONNAIRE_CYCLE_ONCE_LIVE_IT = 6;

    /**
     * Inner ViewHolder class
     */
    private class ViewHolder {
        public TextView mName;
        public TextView mLastFillinDate;
        public ImageView mState;
        public TextView mOrgStructureName;
    }

    public QuestionnaireListAdapter(Context context, List<QuestionnaireListModel> questionnaireList) {
        super(context, questionnaireList);
    }


    @Override
    protected View newView(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.svm_item_questionnaire_list, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        view.setTag(viewHolder);
        viewHolder.mName = view.findViewById(R.id.svm_item_questionnaire_list_name);
        viewHolder.mLastFillinDate = view.findViewById(R.id.svm_item_questionnaire_list_fillin_date);
        viewHolder.mState = view.findViewById(R.id.svm_item_questionnaire_list_state_ico);
        viewHolder.mOrgStructureName = view.findViewById(R.id.svm_item_questionnaire_list_org_structure_name);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        QuestionnaireListModel questionnaireListModel = mCollection.get(position);

        viewHolder.mName.setText(questionnaireListModel.name);
        // Only null hides the date with GONE; an empty string still leaves the date view visible
        // with no text.
        if (questionnaireListModel.lastFillin != null) {
            viewHolder.mLastFillinDate.setText(questionnaireListModel.lastFillin);
            viewHolder.mLastFillinDate.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.mLastFillinDate.setVisibility(View.GONE);
        }

        // Reset to VISIBLE before branching, since a recycled row may still be INVISIBLE from an
        // earlier unanswered, non-obligatory item.
        viewHolder.mState.setVisibility(View.VISIBLE);
        viewHolder.mName.setEnabled(!questionnaireListModel.isAnswered);
        // Answered items show the draft flag when isDraft is set and the completed flag otherwise;
        // isObligatory is ignored for them.
        if (questionnaireListModel.isAnswered) {
            viewHolder.mState.setImageDrawable(mContext.getResources().getDrawable(questionnaireListModel.isDraft ? R.drawable._ic_flag_draft: R.drawable._flag_completed));
        } else {
            if ( questionnaireListModel.isObligatory == 1) {
                viewHolder.mState.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_urgent));
            } else if (questionnaireListModel.isObligatory == 2) {
                viewHolder.mState.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_recomended));
            } else {
                viewHolder.mState.setVisibility(View.INVISIBLE);
            }
        }
        viewHolder.mOrgStructureName.setText(questionnaireListModel.orgStructureName);
        // Collapsed with GONE when the org structure name is null or empty.
        viewHolder.mOrgStructureName.setVisibility(TextUtils.isEmpty(questionnaireListModel.orgStructureName) ? View.GONE: View.VISIBLE);
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for every position, so ids cannot tell rows apart.
        return -1;
    }

    //region QuestionnaireExtender implementation

    @Override
    public boolean hasActualResponse(int nPos) {
        // Reads the live list at call time; an index outside the list throws from List.get.
        return mCollection.get(nPos).isAnswered;
    }

    @Override
    public boolean useCycle(int nPos) {
        // Example: cycle 6 returns false, and any other value such as 0 or 7 returns true.
        return mCollection.get(nPos).cycle != QUESTIONNAIRE_CYCLE_ONCE_LIVE_IT;
    }

    //endregion
}
