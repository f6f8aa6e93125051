/*
 * Signed decimal entry built on StringInputWidget, with text converted to Double and values
 * compared numerically.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

public class DoubleInputWidget extends StringInputWidget {

    public DoubleInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mValueEditText.setSelectAllOnFocus(true);
        // The pattern is an optional minus, an integer part of 0 or of up to nine digits without a
        // leading zero, a dot, and one to six fractional digits.
        mValueEditText.setFilters(new InputFilter[] { new PartialRegexInputFilter("(-?(0|([1-9](\\d{1,8})?))\\.\\d{1,6})") });
    }

    @Override
    protected Object convert(String text) {
        Double result = null;

        try {
            result = Double.valueOf(text);
        } catch (Exception e) {
            // do nothing
        }

        return result;
    }

    @Override
    protected boolean isEqual(Object objOne, Object objOther) {
        // False when either side is null; otherwise compareTo decides, so 1.5 and 1.50 match but
        // 0.0 and -0.0 do not.
        return objOther != null && objOne != null && ((Double)objOne).compareTo((Double)objOther) == 0;
    }
}
