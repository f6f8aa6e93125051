/*
 * Turns the string cell into a signed decimal editor. Input is limited by a regex filter and
 * parsed as Double, and the value-changed listener is told only when the parsed value differs from
 * the one last kept in mOldObj and the text has digits on both sides of a point. fixValue pads
 * incomplete text into that form.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

public class TableDoubleInputWidget extends TableStringInputWidget {

    public TableDoubleInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        mValueEditText.setSelectAllOnFocus(true);
        // The pattern allows an optional minus, then 0 or one to nine digits without a leading
        // zero, a point and one to six decimals.
        mValueEditText.setFilters(new InputFilter[]{new PartialRegexInputFilter("(-?(0|([1-9](\\d{1,8})?))\\.\\d{1,6})")});
        mValueEditText.setHint("0.0");
    }

    @Override
    protected Object convert(String pStr) {
        // Unparsable text, including empty text, gives null.
        Double obj = null;
        try {
            obj = Double.valueOf(pStr);
        } catch (Exception e) {
        }
        return obj;
    }

    @Override
    protected boolean isEqual(Object pOldObj, Object pNewObj) {
        // Null on either side counts as different, so an empty or unparsable value is always
        // reported as changed.
        return !(pNewObj == null
                || pOldObj == null
                || ((Double) pOldObj).compareTo(((Double) pNewObj)) != 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String value = s.toString();
        if (isChanged(value) && isCorrectData(value)) {
            mActionListener.onValueChanged();
        }
    }

    @Override
    protected void updateInputValueText(String pStr) {
        Object tempObj = convert(pStr);
        String text = mValueEditText.getText().toString();

        // Grouped as (!equal && !focused) || text differs: the field is rewritten when its text
        // differs from pStr, or when the value changed while the field has no focus.
        if (!isEqual(mOldObj, tempObj) && !mValueEditText.hasFocus() || !text.equals(pStr)) {
            mValueEditText.setText(pStr);
        }
    }

    @Override
    protected boolean isChanged(String pStr) {
        Object tempObj = convert(pStr);

        // A change to well-formed text stores the new value; anything else resets mOldObj to null,
        // so the next comparison counts as a change.
        boolean isChanged = !isEqual(mOldObj, tempObj);
        if (isChanged && isCorrectData(pStr)) {
            mOldObj = tempObj;
        } else {
            mOldObj = null;
        }

        return isChanged;
    }

    protected boolean isCorrectData(Object data) {
        boolean isCorrect = true;
        if (data instanceof String && !TextUtils.isEmpty((String) data)) {
            // Digits are required on both sides of the point: -1.5 passes, while 1., .5 and 7
            // fail. Empty text and non-strings pass.
            isCorrect = ((String) data).matches("^[\\-]?[0-9]+\\.[0-9]+$");
        }
        return isCorrect;
    }

    @Override
    protected boolean reqFix(String value) {
        return !isCorrectData(value);
    }

    @Override
    protected void fixValue(String value) {
        StringBuilder builder = new StringBuilder();
        // Empty text becomes 0.0, 3. becomes 3.0 and 12 becomes 12.0; each rewrite calls the
        // listener.
        if (value.length() == 0) {
            mValueEditText.setText("0.0");
            mActionListener.onValueChanged();
        } else if (value.indexOf(".") != -1) {
            if (!isCorrectData(value)) {
                builder.append(value);
                builder.append("0");
                value = builder.toString();
                mValueEditText.setText(value);
                mActionListener.onValueChanged();
            }
        } else {
            builder.append(value);
            builder.append(".0");
            value = builder.toString();
            mValueEditText.setText(value);
            mActionListener.onValueChanged();
        }
    }
}
