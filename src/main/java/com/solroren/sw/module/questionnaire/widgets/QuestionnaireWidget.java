/*
 * Common base for questionnaire inputs. It wires the error panel and the optional question hint
 * from the subclass layout. It also handles caption HTML, error text, caption styling and the base
 * class's content-state indicator. Subclasses supply a layout and implement setHint.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.enums.CDBContentState;
import com.solroren.sw.module.questionnaire.widgets.base.BaseQuestionnaireWidget;

abstract public class QuestionnaireWidget extends BaseQuestionnaireWidget {

    protected LinearLayout mError;
    protected TextView mQuestionHint;

    public QuestionnaireWidget(Context context, AttributeSet attrs, int layout) {
        super(context, attrs, layout);

        // Both views come from the subclass layout; mQuestionHint may be absent, which is why
        // setQRHint checks it for null.
        mError = findViewById(R.id.input_error);
        mQuestionHint = findViewById(R.id.input_hint);
    }

    @Override
    public String getCaption() {
        return mCaptionTextView.getText().toString();
    }

    public void setCaption(String caption) {
        // A null caption becomes empty text; any other string is rendered as HTML.
        mCaptionTextView.setText(caption == null ? "" : Html.fromHtml(caption));
    }

    @Override
    public void setErrorText(String errorText) {
        if (!TextUtils.isEmpty(errorText) && errorText.length() > 0) {
            // Child 1 of the error container must be a TextView, or this cast fails.
            TextView errorTextView = (TextView) mError.getChildAt(1);
            errorTextView.setText(Html.fromHtml(errorText));
            mError.setVisibility(VISIBLE);
        } else
            mError.setVisibility(GONE);
    }

    public void setQRHint(String hint) {
        if (mQuestionHint != null) {
            mQuestionHint.setVisibility(VISIBLE);
            mQuestionHint.setText(hint);
        }
    }

    abstract public void setHint(Object hint);

    public void setCaptionTextOptions(boolean italic, int color, boolean isGroup, int fontSize) {
        // The colour, and half alpha for groups, apply only when italic is true.
        if (italic) {
            mCaptionTextView.setTextColor(color);
            if(isGroup)
                mCaptionTextView.setAlpha(0.5f);
        }

        // Only font sizes 8 and 5 switch the caption to bold.
        if (fontSize == 8 || fontSize == 5) {
            mCaptionTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    public void setCDBContentState(CDBContentState state) {
        if(mContentIndicator == null)
            return;

        // The indicator is revealed for any state except NotExists and is never hidden here.
        if(mContentIndicator.getVisibility() == View.INVISIBLE && state != CDBContentState.NotExists) {
            mContentIndicator.setVisibility(View.VISIBLE);
        }

        mContentIndicator.setCDBContentState(state);
    }
}
