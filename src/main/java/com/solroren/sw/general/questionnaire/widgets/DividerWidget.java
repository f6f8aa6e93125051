/*
 * Layout-only separator in a questionnaire: it inflates the divider layout, reports null as its
 * value and ignores every value, hint, listener and error call.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.SWE.R;

public class DividerWidget extends QuestionnaireWidget {

    public DividerWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_divider_layout);
    }

    @Override
    public Object getValue() {
        // Null here means there is no answer to collect.
        return null;
    }

    @Override
    public void setValue(Object value) {
    }

    @Override
    public void setHint(Object valHint) {
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
    }

    @Override
    public void setErrorText(String errorText) {
        // Do nothing
    }
}
