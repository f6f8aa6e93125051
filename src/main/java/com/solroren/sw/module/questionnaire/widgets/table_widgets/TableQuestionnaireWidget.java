/*
 * Base for table-cell widgets that keeps the question caption; subclasses use getCaption as their
 * dialog title.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.solroren.sw.module.questionnaire.widgets.base.BaseQuestionnaireWidget;

public abstract class TableQuestionnaireWidget extends BaseQuestionnaireWidget {

    protected String mCaptionText;

    public TableQuestionnaireWidget(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs, layoutId);
    }

    @Override
    public String getCaption() {
        return mCaptionText;
    }

    public void setCaption(String caption, int rigorIsHidden) {
        // A null caption is stored as "", so getCaption returns null only before the first
        // setCaption.
        mCaptionText = caption == null ? "" : caption;
        // Only 0 shows the caption rendered as HTML; any other value hides the view.
        if (rigorIsHidden == 0) {
            mCaptionTextView.setText(Html.fromHtml(mCaptionText));
        } else {
            mCaptionTextView.setVisibility(View.GONE);
        }
    }
}
