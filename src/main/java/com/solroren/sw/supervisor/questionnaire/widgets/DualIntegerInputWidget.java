/*
 * Signed integer entry on StringInputWidget's edit field, with the inherited target-value text
 * view shown and input capped by length.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

public class DualIntegerInputWidget extends StringInputWidget {
    private static int MAX_INTEGER_LENGHT = 9;

    public DualIntegerInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mValueEditText.setSelectAllOnFocus(true);
        mTargetValueTextView.setVisibility(View.VISIBLE);
        // The cap counts characters, so a minus sign uses one of the nine; the widest value,
        // 999999999, still fits in an int.
        mValueEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_INTEGER_LENGHT)});
    }
}
