/*
 * A questionnaire row that holds no answer, only a content indicator. A tap on the indicator, or
 * performClickOnInput, calls onLaunchContent on the listener given to setValueChangedListener. The
 * two state setters unhide the indicator before passing the state on.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.enums.CDBContentState;
import com.solroren.sw.module.questionnaire.enums.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;

public class ContentOnlyWidget extends QuestionnaireWidget {

    protected ActionListener mActionListener;

    public ContentOnlyWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_content_only_widget);
        // The lambda reads mActionListener when the click happens, so setValueChangedListener must
        // run before the indicator can be tapped.
        mContentIndicator.setOnClickListener(v -> mActionListener.onLaunchContent());
    }

    @Override
    public Object getValue() {
        // There is no answer to report, and setValue ignores its argument.
        return null;
    }

    @Override
    public void setValue(Object o) {

    }

    @Override
    public void setMDBContentState(MDBContentState mdbState, ResponseFormat responseFormat) {
        // This only unhides an indicator that is INVISIBLE, while the CDB setter below only
        // unhides one that is GONE.
        if (mContentIndicator.getVisibility() == INVISIBLE && mdbState != MDBContentState.CannotCreate) {
            mContentIndicator.setVisibility(VISIBLE);
        }
        mContentIndicator.setMDBContentState(mdbState, responseFormat);
    }

    @Override
    public void setCDBContentState(CDBContentState cdbState) {
        if (mContentIndicator.getVisibility() == GONE && cdbState != CDBContentState.NotExists)
            mContentIndicator.setVisibility(VISIBLE);
        mContentIndicator.setCDBContentState(cdbState);
    }

    @Override
    public void setValueChangedListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public void setHint(Object obj) {

    }

    @Override
    public void performClickOnInput() {
        // Goes through the same click listener as a real tap, so it launches content.
        mContentIndicator.performClick();
    }
}
