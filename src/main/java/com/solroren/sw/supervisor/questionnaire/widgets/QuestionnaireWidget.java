/*
 * Defines the contract shared by the questionnaire input widgets: a caption, a value, error text,
 * an enabled flag, and the two content indicator states. A registered ActionListener is told when
 * the value changes or when content is launched.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;

import com.solroren.sw.supervisor.questionnaire.CDBContentState;
import com.solroren.sw.supervisor.questionnaire.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;

public interface QuestionnaireWidget {
    public void setValueChangedListener(ActionListener listener);

    public String getCaption();
    public void setCaption(String caption);

    public Object getValue();
    public void setValue(Object value);

    public void setErrorText(String errorText);

    public boolean isEnabled();
    public void setEnabled(boolean state);
    /**
     * Callers pass the response format with the MDB state so the widget can forward both to its
     * content indicator.
     */
    public void setMDBContentState(MDBContentState state, ResponseFormat responseFormat);
    public void setCDBContentState(CDBContentState state);
    public Context getContext();
}
