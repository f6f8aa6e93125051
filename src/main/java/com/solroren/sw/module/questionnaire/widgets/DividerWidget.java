/*
 * A questionnaire row with no input: it only shows the divider layout. getValue returns null, and
 * the value, hint, listener, error and click methods all do nothing.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.module.questionnaire.R;

public class DividerWidget extends QuestionnaireWidget
{
    public DividerWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.layout.svm_questionnaire_divider_layout);
    }

    @Override
    public Object getValue()
    {
        return null;
    }

    @Override
    public void setValue(Object obj)
    {

    }

    @Override
    public void setValueChangedListener(ActionListener actionListener)
    {
    }

    @Override
    public void setErrorText(String errorText)
    {
    }

    @Override
    public void setHint(Object obj)
    {

    }

    @Override
    public void performClickOnInput() {

    }
}
