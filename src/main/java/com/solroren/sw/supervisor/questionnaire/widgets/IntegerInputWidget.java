/*
 * Limits the inherited text field to signed whole numbers, and makes the parent's change detection
 * compare parsed Integer values instead of raw text.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

public class IntegerInputWidget extends StringInputWidget {
    public IntegerInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mValueEditText.setSelectAllOnFocus(true);
        // The pattern allows an optional minus and one to nine digits, so a full match is at most
        // 999999999 in size and always fits in an int.
        mValueEditText.setFilters(new InputFilter[]{new PartialRegexInputFilter("(-?\\d{1,9})")});
    }

    @Override
    protected Object convert(String text) {
        // Text that does not parse, such as an empty field or a lone "-", yields null.
        Integer result = null;
        try {
            result = Integer.valueOf(text);
        } catch (Exception e) {
            // do nothing
        }

        return result;
    }

    @Override
    protected boolean isEqual(Object objOne, Object objOther) {
        // Two nulls are treated as the same by the parent's isSame, so this only needs to handle
        // non-null numbers; "05" and "5" compare equal.
        return objOther != null && objOne != null && ((Integer) objOne).compareTo((Integer) objOther) == 0;
    }
}
