/*
 * Table cell that stores no answer: getValue always returns null and setValue ignores its
 * argument. Its only input is a content indicator, whose click calls onLaunchContent on the
 * listener given through setValueChangedListener, plus an error field below it. The listener has
 * to be set before the indicator is clicked.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.enums.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;

public class TableContentOnlyWidget extends TableQuestionnaireWidget {
    protected ActionListener mActionListener;
    private CustomErrorTextView mErrorView;

    public TableContentOnlyWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_grid_questionnaire_content_only_widget);

        // The lambda reads mActionListener when the click happens, so a listener set after
        // construction is still used.
        mContentIndicator.setOnClickListener(view -> mActionListener.onLaunchContent());
        mErrorView = findViewById(R.id.svm_questionnaire_content_only_error_field);
    }

    @Override
    public void setMDBContentState(MDBContentState state, ResponseFormat format) {
        // The indicator is shown once any state other than CannotCreate arrives; this method never
        // hides it again.
        if (mContentIndicator.getVisibility() == INVISIBLE && state != MDBContentState.CannotCreate) {
            mContentIndicator.setVisibility(VISIBLE);
        }
        mContentIndicator.setMDBContentState(state, format);
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void setValue(Object value) {

    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public void performClickOnInput() {
        mContentIndicator.performClick();
    }

    @Override
    public void setErrorText(String errorText) {
        // An empty string is turned into null, which clears the error; errorText itself must not
        // be null.
        mErrorView.setError(errorText.isEmpty() ? null : errorText);
    }
}
