/*
 * Caps the inherited value field at 18 characters; setFilters replaces the whole array, so any
 * filter the parent put on that field is dropped.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

public class DualLongInputWidget extends DualIntegerInputWidget {
    private static int MAX_LONG_LENGHT = 18;

    public DualLongInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mValueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LONG_LENGHT)});
    }
}
