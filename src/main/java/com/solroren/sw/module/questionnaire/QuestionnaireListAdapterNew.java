/*
 * List adapter over a List of QuestionnaireListModel that draws rows with the
 * item_questionnaire_list layout and sorts each row into one of three view types by its answered
 * and draft flags. getItemViewType compares each row with the row before it. The first executed
 * row after a non-executed one gets a header and the executed background; later executed rows get
 * only the background. bindView reads the ViewHolder that newView stored as the view tag and calls
 * getItemViewType to pick the styling. The QuestionnaireExtender queries read the same
 * mCollection.
 */
package com.solroren.sw.module.questionnaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class QuestionnaireListAdapterNew extends EntityListAdapter<QuestionnaireListModel> implements QuestionnaireExtender {

    @Override
    public int getItemViewType(int position) {
        // A row counts as executed when it is answered and not a draft. Example: rows [unanswered,
        // answered, answered, answered draft, answered] give types 11, 10, 12, 11, 10. The
        // position == 0 test short-circuits before getItem(position - 1), so the first row never
        // reads index -1.
        if ((position == 0 || (getItem(position - 1).isDraft
                || !getItem(position - 1).isAnswered))
                && getItem(position).isAnswered && !getItem(position).isDraft) {
            return FIRST_EXECUTED_ITEM;
        } else if (getItem(position).isAnswered && !getItem(position).isDraft) {
            return EXECUTED_ITEM;
        } else {
            return UNEXECUTED_ITEM;
        }
    }

    /**
     * Type codes returned by getItemViewType, which bindView compares against.
     */
    private static final int UNEXECUTED_ITEM = 11;
    private static final int FIRST_EXECUTED_ITEM = 10;
    private static final int EXECUTED_ITEM = 12;
    private static final int QUESTIONNAIRE_CYCLE_ONCE_LIVE_IT = 6;

    /**
     * Inner ViewHolder class
     */
    private class ViewHolder {
        public RelativeLayout mConatainer;
        public TextView mName;
        public TextView mLastFillingDate;
        public TextView mExecutionHeader;
        public ImageView mInfo;
        public ImageView mState;
        public TextView mType;

    }

    public QuestionnaireListAdapterNew(Context context, List<QuestionnaireListModel> questionnaireList) {
        super(context, questionnaireList);
    }


    @Override
    protected View newView(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.item_questionnaire_list, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        view.setTag(viewHolder);
        viewHolder.mConatainer = view.findViewById(R.id.svm_item_questionnaire_container);
        viewHolder.mName = view.findViewById(R.id.svm_item_questionnaire_list_name);
        viewHolder.mLastFillingDate = view.findViewById(R.id.svm_item_questionnaire_list_filling_date);
        viewHolder.mInfo = view.findViewById(R.id.svm_item_questionnaire_list_info);
        viewHolder.mExecutionHeader = view.findViewById(R.id.svm_item_questionnaire_ex_header);
        viewHolder.mState = view.findViewById(R.id.svm_item_questionnaire_list_state_ico);
        viewHolder.mType = view.findViewById(R.id.svm_item_questionnaire_list_status);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        QuestionnaireListModel questionnaireListModel = mCollection.get(position);

        viewHolder.mName.setText(questionnaireListModel.name);
        if (questionnaireListModel.lastFillin != null) {
            viewHolder.mLastFillingDate.setText(questionnaireListModel.lastFillin);
            viewHolder.mLastFillingDate.setVisibility(View.VISIBLE);
        } else
            viewHolder.mLastFillingDate.setVisibility(View.GONE);

        // Answered drafts show the draft flag, other answered rows the done icon, and unanswered
        // rows the not-done icon.
        viewHolder.mState.setImageDrawable(mContext.getResources().getDrawable(questionnaireListModel.isAnswered ? (questionnaireListModel.isDraft ? R.drawable._ic_flag_draft : com.solroren.sw.corelib.R.drawable.icon_task_done) : com.solroren.sw.corelib.R.drawable.icon_task_not_done));

        // isObligatory 1 maps to the obligatory label, 2 to recommended, and any other value to
        // not obligatory.
        viewHolder.mType.setText(mContext.getResources().getString(((questionnaireListModel.isObligatory == 1) ? R.string.questionnaire_type_obligatory : (questionnaireListModel.isObligatory == 2) ? R.string.questionnaire_type_recommended : R.string.questionnaire_type_not_obligatory)));
        if (getItemViewType(position) == FIRST_EXECUTED_ITEM) {
            viewHolder.mExecutionHeader.setVisibility(View.VISIBLE);
            // Header row: only the executed colour is set, replacing whatever background the
            // recycled view had.
            view.setBackgroundColor(mContext.getResources().getColor(com.solroren.sw.corelib.R.color.svm_questionnaire_executed));
        } else {
            viewHolder.mExecutionHeader.setVisibility(View.GONE);
            // The row selector is applied first, so every non-header row gets it. Executed rows
            // then have it replaced by the plain executed colour, while unexecuted rows keep the
            // selector.
            view.setBackground(mContext.getResources().getDrawable(com.solroren.sw.corelib.R.drawable.c__row_selector));
            if (getItemViewType(position) == EXECUTED_ITEM) {
                view.setBackgroundColor(mContext.getResources().getColor(com.solroren.sw.corelib.R.color.svm_questionnaire_executed));
            }
        }


        // The info icon is hidden on every bind.
        viewHolder.mInfo.setVisibility(View.GONE);
        // Left and right padding both come from _base_padding_lr, and top and bottom from
        // _base_padding_tb; they are reapplied on each bind.
        int padding = mContext.getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_lr);
        viewHolder.mConatainer.setPadding(
                mContext.getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_lr),
                mContext.getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_tb),
                padding,
                mContext.getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_tb));
    }

    private void showDetails(QuestionnaireListModel model, View v) {
        new AlertDialog.Builder(mContext, com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setMessage(model.details)
                .show();
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    //region QuestionnaireExtender implementation

    @Override
    public boolean hasActualResponse(int nPos) {
        // Only isAnswered is checked here, so an answered draft reports true even though
        // getItemViewType treats it as unexecuted.
        return mCollection.get(nPos).isAnswered;
    }

    @Override
    public boolean useCycle(int nPos) {
        // False only when cycle equals 6.
        return mCollection.get(nPos).cycle != QUESTIONNAIRE_CYCLE_ONCE_LIVE_IT;
    }

    //endregion
}
