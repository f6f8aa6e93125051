/*
 * Base for the questionnaire input views: the constructor inflates a layout chosen by the subclass
 * into this LinearLayout and looks up the caption, error box and content indicator that subclasses
 * share. Subclasses supply value, hint and listener handling. This class handles caption text,
 * error display, content indicator state and an enabled flag kept apart from View's own.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.questionnaire.enums.CDBContentState;
import com.solroren.sw.general.questionnaire.enums.MDBContentState;
import com.solroren.sw.general.questionnaire.enums.ResponseFormat;

/**
 * QuestionnaireWidget
 * Base class for the questionnaire custom widgets.
 *
 */

public abstract class QuestionnaireWidget extends LinearLayout {
    protected TextView mCaptionTextView;
    protected ContentIndicatorWidget mContentIndicator;
    protected LinearLayout mError;
    protected boolean mEnabled;

    /**
     * colorID is passed unchanged to setTextColor, which takes a color value, and only when
     * overrideColors is true.
     */
    public void setCaptionTextColor(boolean overrideColors, int colorID) {
        if (overrideColors) {
            mCaptionTextView.setTextColor(colorID);
        }
    }

    public QuestionnaireWidget(Context context, AttributeSet attrs, int idResourceInflator) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached to this view before the lookups below, and subclass field
        // initializers that call findViewById depend on this having happened.
        inflater.inflate(idResourceInflator, this, true);

        mError = (LinearLayout) findViewById(R.id.input_error);
        mCaptionTextView = (TextView) findViewById(R.id.input_label);
        mContentIndicator = (ContentIndicatorWidget) findViewById(R.id.content_indicator);
    }


    public String getCaption() {
        return mCaptionTextView.getText().toString();
    }


    public void setCaption(String caption) {
        // Null becomes empty text.
        if (caption == null) {
            caption = "";
        }
        mCaptionTextView.setText(caption);
    }

    public void setErrorText(String errorText) {
        // The text is shown as HTML in the error container's second child, which must be a
        // TextView; empty text hides the container.
        if (errorText.length() > 0) {
            ((TextView) mError.getChildAt(1)).setText(Html.fromHtml(errorText));
            mError.setVisibility(VISIBLE);
        } else {
            mError.setVisibility(GONE);
        }
    }

    public void setMDBContentState(MDBContentState mdbContentState, ResponseFormat responseFormat) {
        if (mContentIndicator != null) {
            // The indicator is made visible when hidden unless the state is CannotCreate; this
            // method never hides it.
            if(mContentIndicator.getVisibility() == GONE && mdbContentState != MDBContentState.CannotCreate){
                mContentIndicator.setVisibility(VISIBLE);
            }
            mContentIndicator.setMDBContentState(mdbContentState, responseFormat);
        }
    }

    public void setCDBContentState(CDBContentState cdbContentState) {
        if (mContentIndicator != null) {
            if(mContentIndicator.getVisibility() == GONE && cdbContentState != CDBContentState.NotExists){
                mContentIndicator.setVisibility(VISIBLE);
            }
            mContentIndicator.setCDBContentState(cdbContentState);
        }
    }

    /**
     * Returns only the flag set below, not View's own enabled state, which setEnabled here leaves
     * unchanged.
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public abstract void setHint(Object valHint);

    public abstract void setValueChangedListener(ActionListener listener);
}
