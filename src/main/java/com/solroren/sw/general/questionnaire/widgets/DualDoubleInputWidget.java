package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * DualDoubleInputWidget
 * Double input widget that also shows the target value.
 *
 */
public class DualDoubleInputWidget extends DoubleInputWidget {

    /**
     * Follows the input rules of DoubleInputWidget. It only makes mTargetValueTextView visible.
     */
    public DualDoubleInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTargetValueTextView.setVisibility(View.VISIBLE);
    }
}
