/*
 * Shows a caption and a content indicator only, with no answer value: getValue yields null and
 * setValue ignores its input. A tap on the indicator asks the ActionListener to launch content.
 * Validation errors appear as the label's own error rather than on a separate line.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.questionnaire.CDBContentState;
import com.solroren.sw.supervisor.questionnaire.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;

public class ContentOnlyWidget extends LinearLayout implements QuestionnaireWidget {
    protected TextView mLabelTextView;
    protected ContentIndicatorWidget mContentIndicator;
    protected ActionListener mActionListener;

    public ContentOnlyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.svm_questionnaire_content_only_widget, this, true);
        mLabelTextView = (TextView) findViewById(R.id.questionnaire_content_widget_label_text);

        mContentIndicator = (ContentIndicatorWidget) findViewById(R.id.questionnaire_content_widget_content_indicator);
        // The listener must be set through setValueChangedListener before the first tap, since
        // onLaunchContent is called without a null check.
        mContentIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mActionListener.onLaunchContent();
            }
        });
    }

    @Override
    public String getCaption() {
        return mLabelTextView.getText().toString();
    }

    @Override
    public void setCaption(String caption) {
        mLabelTextView.setText(caption == null ? "" : caption);
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void setValue(Object value) {
        // do nothing
    }

    @Override
    public void setErrorText(String errorText) {
        // errorText must be non-null. Focus is requested before setError because TextView displays
        // its error popup while it has focus; an empty string clears the error with null.
        if (errorText.length() > 0) {
            mLabelTextView.requestFocus();
            mLabelTextView.setError(Html.fromHtml(errorText));
        } else {
            mLabelTextView.setError(null);
        }
    }

    @Override
    public void setMDBContentState(MDBContentState state, ResponseFormat responseFormat) {
        // Makes a GONE indicator visible for any state except CannotCreate and never hides it
        // again; the indicator itself manages each image.
        if(mContentIndicator.getVisibility() == View.GONE && state != MDBContentState.CannotCreate) {
            mContentIndicator.setVisibility(View.VISIBLE);
        }

        mContentIndicator.setMDBContentState(state, responseFormat);
    }

    @Override
    public void setCDBContentState(CDBContentState state) {
        // As above, with NotExists as the state that leaves a GONE indicator hidden.
        if(mContentIndicator.getVisibility() == View.GONE && state != CDBContentState.NotExists) {
            mContentIndicator.setVisibility(View.VISIBLE);
        }

        mContentIndicator.setCDBContentState(state);
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }
}
