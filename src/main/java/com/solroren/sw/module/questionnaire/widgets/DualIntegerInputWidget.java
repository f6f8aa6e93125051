/*
 * A signed whole-number input that shows the target value view and limits the text length.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

public class DualIntegerInputWidget extends StringInputWidget
{
    /**
     * Nine characters keep any entry below Integer.MAX_VALUE: 999999999 is under 2147483647. A
     * minus sign counts toward the nine.
     */
    private static int MAX_INTEGER_LENGHT = 9;

    public DualIntegerInputWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mValueEditText.setSelectAllOnFocus(true);
        mTargetValueTextView.setVisibility(VISIBLE);
        mValueEditText.setFilters(
                new InputFilter[] {new InputFilter.LengthFilter(DualIntegerInputWidget.MAX_INTEGER_LENGHT)}
        );
    }
}
