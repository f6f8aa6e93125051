/*
 * Signed 32-bit integer input built on the string input widget. Text is parsed with
 * Integer.valueOf and compared as a number. A lone minus sign counts as incomplete: it is neither
 * reported nor kept as the baseline, reqFix flags it, and fixValue clears the field and notifies.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

import java.util.Locale;

public class IntegerInputWidget extends StringInputWidget {
    public IntegerInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mValueEditText.setInputType(isSamsung() ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mValueEditText.setSelectAllOnFocus(true);
        // The pattern allows an optional leading minus and 1 to 9 digits; 999999999 is below
        // Integer.MAX_VALUE (2147483647), so any matching text parses.
        mValueEditText.setFilters(new InputFilter[]{new PartialRegexInputFilter("(-?\\d{1,9})")});
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isChanged(s.toString())) {
            if (isCorrectData(s.toString()))
                mActionListener.onValueChanged();
        }
    }

    public static boolean isSamsung() {
        // Locale.ENGLISH keeps the lowercasing independent of the device language.
        return Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("samsung");
    }

    @Override
    protected Object convert(String str) {
        Integer result = null;
        try {
            result = Integer.valueOf(str);
        } catch (Exception ignored) {
        }

        return result;
    }

    @Override
    protected boolean isEqual(Object a, Object b) {
        // Null on either side is never equal, so two unparseable texts such as "" and "-" still
        // count as a change.
        return (b != null && a != null &&
                ((Integer) a).compareTo((Integer) b) == 0);
    }

    @Override
    protected void updateInputValueText(String inpValText) {
        Object newObj = convert(inpValText);
        String valText = mValueEditText.getText().toString();
        if ((!isEqual(mOldObj, newObj) && !mValueEditText.hasFocus()) || !valText.equals(inpValText))
            mValueEditText.setText(inpValText);
    }

    @Override
    protected boolean isChanged(String newValue) {
        Object newObj = convert(newValue);
        boolean result = !isEqual(mOldObj, newObj);

        // The new value becomes the baseline only when it differs and is not a lone minus;
        // otherwise the baseline becomes null, e.g. after "-" the text "-5" compares against null
        // and counts as a change.
        if (result && isCorrectData(newValue)) {
            mOldObj = newObj;

        } else {
            mOldObj = null;
        }

        return result;
    }

    protected boolean isCorrectData(Object newValue) {
        if (!(newValue instanceof String) || TextUtils.isEmpty((String) newValue))
            return true;
        String minus = "-";
        // False only for exactly "-": indexOf gives 0 and the length is 1, while "-5" and "" are
        // accepted.
        return !(newValue.toString().indexOf(minus) == 0 && newValue.toString().indexOf(minus) + 1 == newValue.toString().length());
    }

    @Override
    protected boolean reqFix(String newValue) {
        return !isCorrectData(newValue);
    }

    @Override
    protected void fixValue(String newValue) {
        mValueEditText.setText("");
        mActionListener.onValueChanged();
    }


}
