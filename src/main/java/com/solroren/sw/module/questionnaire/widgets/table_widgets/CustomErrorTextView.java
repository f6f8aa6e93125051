package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text cell of a table question that shows a validation error through setError.
 */
public class CustomErrorTextView extends AppCompatTextView {
    public CustomErrorTextView(Context context) {
        super(context);
    }

    public CustomErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomErrorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
