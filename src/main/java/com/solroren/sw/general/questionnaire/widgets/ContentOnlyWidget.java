/*
 * Questionnaire item that holds no answer and only offers content: tapping the content indicator
 * calls onLaunchContent on the listener, getValue always returns null, and setValue and setHint do
 * nothing. Errors show on the caption, and the indicator appears once either content state is
 * anything but its absent value.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.questionnaire.enums.CDBContentState;
import com.solroren.sw.general.questionnaire.enums.MDBContentState;
import com.solroren.sw.general.questionnaire.enums.ResponseFormat;

public class ContentOnlyWidget extends QuestionnaireWidget {

    protected ActionListener mActionListener;

    public ContentOnlyWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_content_only_widget);

        // setValueChangedListener must be called first, since the listener is used without a null
        // check.
        mContentIndicator.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActionListener.onLaunchContent();
                    }
                });
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void setValue(Object value) {
    }

    @Override
    public void setHint(Object valHint) {
    }

    @Override
    public void setErrorText(String errorText) {
        // errorText must be non-null; an empty string clears the error, while anything else is
        // parsed as HTML and shown on the caption after it takes focus.
        if (errorText.length() > 0) {
            mCaptionTextView.requestFocus();
            mCaptionTextView.setError(Html.fromHtml(errorText));
        } else {
            mCaptionTextView.setError(null);
        }
    }

    @Override
    public void setMDBContentState(MDBContentState contentState, ResponseFormat responseFormat) {
        // The indicator is only ever made visible here, never hidden, so a later CannotCreate
        // leaves it shown and the indicator hides its own icons instead.
        if (mContentIndicator.getVisibility() == View.GONE && contentState != MDBContentState.CannotCreate) {
            mContentIndicator.setVisibility(View.VISIBLE);
        }

        mContentIndicator.setMDBContentState(contentState, responseFormat);
    }

    @Override
    public void setCDBContentState(CDBContentState contentState) {
        if (mContentIndicator.getVisibility() == View.GONE && contentState != CDBContentState.NotExists) {
            mContentIndicator.setVisibility(View.VISIBLE);
        }

        mContentIndicator.setCDBContentState(contentState);
    }
    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mContentIndicator.setEnabled(enabled);
    }
}
