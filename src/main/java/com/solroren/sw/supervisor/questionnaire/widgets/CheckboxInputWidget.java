/*
 * Shows a labelled checkbox whose whole row toggles the box on tap and reports the tap to an
 * ActionListener. It also hosts a ContentIndicatorWidget whose tap asks that same listener to
 * launch content. Values pass in and out as Boolean, and the indicator follows the MDB and CDB
 * states pushed in by the caller.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.questionnaire.CDBContentState;
import com.solroren.sw.supervisor.questionnaire.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;

public class CheckboxInputWidget extends LinearLayout implements QuestionnaireWidget, View.OnClickListener {
    protected TextView mLabelTextView;
    protected CheckBox mCheckBox;
    protected ContentIndicatorWidget mContentIndicator;
    protected ActionListener mActionListener;
    protected TextView mError;

    public CheckboxInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.svm_questionnaire_checkbox_input_widget, this, true);

        mLabelTextView = (TextView) findViewById(R.id.questionnaire_widget_property_label_text);
        mCheckBox = (CheckBox) findViewById(R.id.questionnaire_widget_property_checkbox);
        mContentIndicator = (ContentIndicatorWidget) findViewById(R.id.questionnaire_widget_property_content_indicator);
        mError = (TextView) findViewById(R.id.questionnaire_widget_property_error);

        // Taps on the row, not only on the box, toggle the value; both click listeners route into
        // onClick, which tells them apart by view id.
        findViewById(R.id.svm_questionnaire_checkbox_input_widget_parent).setOnClickListener(this);
        mContentIndicator.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.svm_questionnaire_checkbox_input_widget_parent:
                // Toggles before notifying so that onValueChanged reads the new state through
                // getValue.
                mCheckBox.toggle();
                mActionListener.onValueChanged();
                break;
            case R.id.questionnaire_widget_property_content_indicator:
                mActionListener.onLaunchContent();
                break;
        }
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
        // Autoboxes to Boolean, the same type setValue accepts.
        return mCheckBox.isChecked();
    }

    @Override
    public void setValue(Object value) {
        // Null and non-Boolean values leave the box unchanged, and setting a value here fires no
        // onValueChanged.
        if (value != null && value instanceof Boolean) {
            mCheckBox.setChecked((Boolean) value);
        }
    }

    @Override
    public void setErrorText(String errorText) {
        // errorText must not be null; an empty string hides the error line with GONE so it takes
        // no space, otherwise the text is parsed as HTML.
        if (errorText.length() > 0) {
            mError.setText(Html.fromHtml(errorText));
            mError.setVisibility(View.VISIBLE);
        } else {
            mError.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMDBContentState(MDBContentState state, ResponseFormat responseFormat) {
        // The indicator is only ever made visible here, never hidden: CannotCreate leaves a GONE
        // indicator hidden, while the inner widget decides the visibility of each image.
        if(mContentIndicator.getVisibility() == View.GONE && state != MDBContentState.CannotCreate) {
            mContentIndicator.setVisibility(View.VISIBLE);
        }

        mContentIndicator.setMDBContentState(state, responseFormat);
    }

    @Override
    public void setCDBContentState(CDBContentState state) {
        // Same rule, with NotExists as the state that keeps a GONE indicator hidden.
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
