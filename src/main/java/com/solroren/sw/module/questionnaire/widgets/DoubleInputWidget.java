/*
 * A decimal-number variant of the string input. The constructor sets a signed decimal keyboard and
 * a pattern filter. convert parses the text to a Double, with null for anything unparsable.
 * isChanged tracks the last accepted number in mOldObj. afterTextChanged notifies the listener
 * only when the text is both changed and well formed. fixValue completes text that lacks a decimal
 * point or a fraction.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

public class DoubleInputWidget extends StringInputWidget
{
    public DoubleInputWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mValueEditText.setSelectAllOnFocus(true);
        // The full pattern is an optional minus, 0 or up to nine digits with no leading zero, a
        // required point, and 1 to 6 fraction digits.
        mValueEditText.setFilters(
                new InputFilter[] {new PartialRegexInputFilter("(-?(0|([1-9](\\d{1,8})?))\\.\\d{1,6})")}
        );
    }

    @Override
    protected Object convert(String value)
    {
        Double newValue = null;
        try
        {
            // Any parse failure, such as "-" or empty text, leaves null.
            newValue = Double.valueOf(value);
        }
        catch (Exception ignore)
        {
        }
        return newValue;
    }

    @Override
    protected boolean isEqual(Object oldValue, Object newValue)
    {
        // Null on either side counts as unequal, so two nulls also differ. For example, "1.50" and
        // "1.5" convert to equal Doubles.
        return  (newValue != null && oldValue != null &&
                (((Double)oldValue).compareTo((Double)newValue) == 0));
    }

    @Override
    public void afterTextChanged(Editable s) {
        String newTxt = s.toString();
        // isChanged runs first on every edit because it also updates mOldObj.
        if (isChanged(newTxt) && isCorrectData(newTxt)) {
            mActionListener.onValueChanged();
        }
    }

    @Override
    protected void updateInputValueText(String newTxt) {
        Object newValue = convert(newTxt);
        String oldTxt = mValueEditText.getText().toString();
        // Text is written back only when it differs, or when the number changed and the field has
        // no focus. This avoids rewriting the text while the user types, which would reset the
        // cursor.
        if ((!isEqual(mOldObj, newValue) && !mValueEditText.hasFocus()) || !oldTxt.equals(newTxt)){
            mValueEditText.setText(newTxt);
        }
    }

    @Override
    protected boolean isChanged(String newTxt)
    {
        Object newValue = convert(newTxt);
        boolean result = !isEqual(mOldObj, newValue);
        // Otherwise mOldObj is cleared. An unchanged "1.5" sets it to null, so the next "1.5"
        // counts as changed again.
        if (result && isCorrectData(newTxt))
            mOldObj = newValue;
        else
            mOldObj = null;
        return result;
    }

    protected boolean isCorrectData(Object value)
    {
        if(value instanceof String) {
            String strValue = (String) value;
            if (!TextUtils.isEmpty(strValue))
                return strValue.matches("^[\\-]?[0-9]+\\.[0-9]+$");
        }
        return true;
    }

    @Override
    protected boolean reqFix(String txt)
    {
        return !isCorrectData(txt);
    }

    @Override
    protected void fixValue(String txt)
    {
        StringBuilder newTxt = new StringBuilder();
        // Empty text becomes "0.0", text with a point but no fraction gets a trailing 0 ("12."
        // becomes "12.0"), and text with no point gets ".0" ("12" becomes "12.0"). Each rewrite
        // notifies the listener.
        if (txt.length() == 0) {
            mValueEditText.setText(Double.toString(0.0));
            mActionListener.onValueChanged();
        }else if (txt.indexOf(".") != -1 ) {
            if (!isCorrectData(txt) ) {
                newTxt.append(txt).append("0");
                mValueEditText.setText(newTxt.toString());
                mActionListener.onValueChanged();
            }
        } else {
            newTxt.append(txt).append(".").append("0");
            mValueEditText.setText(newTxt.toString());
            mActionListener.onValueChanged();
        }
    }
}
