/*
 * Abstract list adapter that renders QuestionnaireListModel rows from an EntityLoaderAdapter using
 * the svm_item_questionnaire_list layout. newView inflates a row and caches its child views in a
 * ViewHolder stored as the view tag. bindView reads that tag back, so a row must come from newView
 * before it is bound. Each row shows the name, a state icon chosen from the answered, draft and
 * isObligatory fields, and the org structure name. The fill-in date is always hidden.
 */
package com.solroren.sw.module.questionnaire;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;

public abstract class QuestionnaireDbLoaderAdapter extends EntityLoaderAdapter<QuestionnaireListModel>{

    /**
     * Cycle value for which useCycle reports false; every other cycle value counts as cyclic.
     */
    private static final int QUESTIONNAIRE_CYCLE_ONCE_LIVE_IT = 6;

    /**
     * Inner ViewHolder class
     */
    private class ViewHolder {
        public TextView mName;
        public TextView mOrgStructureName;
        public ImageView mState;
    }

    public QuestionnaireDbLoaderAdapter(Fragment fragment, View empty) {
        super(fragment, empty);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(mFragment.getContext());
        final View view = inflater.inflate(R.layout.svm_item_questionnaire_list, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        view.setTag(viewHolder);
        viewHolder.mName = view.findViewById(R.id.svm_item_questionnaire_list_name);
        // Hidden once at inflation and never shown again, because bindView here never touches the
        // date view.
        view.findViewById(R.id.svm_item_questionnaire_list_fillin_date).setVisibility(View.GONE);
        viewHolder.mState = view.findViewById(R.id.svm_item_questionnaire_list_state_ico);
        viewHolder.mOrgStructureName = view.findViewById(R.id.svm_item_questionnaire_list_org_structure_name);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        QuestionnaireListModel questionnaireListModel = getItem(position);

        viewHolder.mName.setText(questionnaireListModel.name);

        // Reset to VISIBLE first, because a recycled row may have been left INVISIBLE by the else
        // branch below.
        viewHolder.mState.setVisibility(View.VISIBLE);
        // Answered rows get a disabled name, so their text is drawn in the disabled state.
        viewHolder.mName.setEnabled(!questionnaireListModel.isAnswered);
        if (questionnaireListModel.isAnswered) {
            viewHolder.mState.setImageDrawable(mFragment.getResources().getDrawable(questionnaireListModel.isDraft? R.drawable._ic_flag_draft : R.drawable._flag_completed));
        } else {
            // For unanswered rows, 1 shows the urgent flag and 2 the recommended flag; any other
            // value hides the icon but keeps its space.
            if ( questionnaireListModel.isObligatory == 1) {
                viewHolder.mState.setImageDrawable(mFragment.getResources().getDrawable(R.drawable._flag_urgent));
            } else if (questionnaireListModel.isObligatory == 2) {
                viewHolder.mState.setImageDrawable(mFragment.getResources().getDrawable(R.drawable._flag_recomended));
            } else {
                viewHolder.mState.setVisibility(View.INVISIBLE);
            }
        }
        viewHolder.mOrgStructureName.setText(questionnaireListModel.orgStructureName);
        // A null or empty org structure name collapses the line with GONE, so the row reserves no
        // space for it.
        viewHolder.mOrgStructureName.setVisibility(TextUtils.isEmpty(questionnaireListModel.orgStructureName) ? View.GONE: View.VISIBLE);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1.
        return -1;
    }

    //region QuestionnaireExtender implementation

    public boolean hasActualResponse(int nPos) {
        return getItem(nPos).isAnswered;
    }

    public boolean useCycle(int nPos) {
        // Example: cycle 6 gives false, while cycle 1 or 7 gives true.
        return getItem(nPos).cycle != QUESTIONNAIRE_CYCLE_ONCE_LIVE_IT;
    }

    //endregion
}
