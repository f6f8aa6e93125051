/*
 * Abstract LinearLayout base for questionnaire inputs. It inflates the given layout into itself
 * and finds an optional content indicator and caption label. Subclasses supply value, caption,
 * error and listener handling. The enabled state is kept in its own field rather than read from
 * View.
 */
package com.solroren.sw.module.questionnaire.widgets.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.Utils;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.enums.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.ContentIndicatorWidget;

public abstract class BaseQuestionnaireWidget extends LinearLayout {

    protected boolean mEnabled;
    protected TextView mCaptionTextView;
    protected ContentIndicatorWidget mContentIndicator;

    public BaseQuestionnaireWidget(Context context, AttributeSet attrs, int resource) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(resource, this, true);

        // These lookups may return null when the layout lacks the ids; setMDBContentState checks
        // for that.
        mContentIndicator = findViewById(R.id.content_indicator);
        mCaptionTextView = findViewById(R.id.input_label);
    }

    public abstract void setErrorText(String text);

    public abstract void setValueChangedListener(ActionListener listener);

    public abstract void performClickOnInput();

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public abstract String getCaption();

    public void setBarcodeScanningVisibility(boolean visibility){};

    /**
     * The indicator is shown only when it is INVISIBLE (a GONE indicator stays hidden) and the
     * state is not CannotCreate. The state is passed on to the indicator in every case.
     */
    public void setMDBContentState(MDBContentState mdbContentState, ResponseFormat responseFormat) {
        if (mContentIndicator == null) {
            return;
        }
        if ((mContentIndicator.getVisibility() == INVISIBLE) && (mdbContentState != MDBContentState.CannotCreate)) {
            mContentIndicator.setVisibility(VISIBLE);
        }
        mContentIndicator.setMDBContentState(mdbContentState, responseFormat);
    }

    public void updateScanImage(SectionItem item) {};

    /**
     * Returns the local field, which defaults to false, so a widget reports disabled until
     * setEnabled(true) is called.
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        // Disabling also runs Utils.disableViews on this view tree; enabling only sets the flag
        // and calls View.setEnabled.
        if(!mEnabled){
            Utils.disableViews(this);
        }
        super.setEnabled(enabled);
    }
}
