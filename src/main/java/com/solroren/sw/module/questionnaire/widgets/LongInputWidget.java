/*
 * Carries the integer widget's behaviour over to 64-bit values: text is parsed with Long.valueOf
 * and compared as a Long.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

public class LongInputWidget extends IntegerInputWidget {
    public LongInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Repeats the parent's setup so that the filter below replaces the 9-digit one set there.
        mValueEditText.setInputType(isSamsung() ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mValueEditText.setSelectAllOnFocus(true);
        // Allows up to 18 digits with an optional minus; eighteen nines stay below Long.MAX_VALUE,
        // which has 19 digits, so any matching text parses.
        mValueEditText.setFilters(new InputFilter[]{new PartialRegexInputFilter("(-?\\d{1,18})")});
    }

    @Override
    protected Object convert(String str) {
        Long result = null;
        try {
            result = Long.valueOf(str);
        } catch (Exception ignored) {
        }

        return result;
    }

    @Override
    protected boolean isEqual(Object a, Object b) {
        return (b != null && a != null &&
                ((Long) a).compareTo((Long) b) == 0);
    }
}
