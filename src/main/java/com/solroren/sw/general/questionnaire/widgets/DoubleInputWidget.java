/*
 * Turns the inherited text field into a signed decimal entry whose text is parsed to a Double.
 * Each edit goes through isChanged, which compares the parsed number with the last accepted one in
 * mOldObj and updates that field as a side effect. The listener is told only of changed text of
 * the form digits, dot, digits, and fixValue completes shorter text to that form.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

public class DoubleInputWidget extends StringInputWidget {

    public DoubleInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mValueEditText.setSelectAllOnFocus(true);
        // The pattern describes an optional minus, an integer part of 0 or of up to nine digits
        // with no leading zero, a dot and one to six decimals.
        mValueEditText.setFilters(new InputFilter[] {
               new PartialRegexInputFilter("(-?(0|([1-9](\\d{1,8})?))\\.\\d{1,6})")
        });
    }
    
    @Override
    protected Object convert(String text) {
        
        Double result = null;
        
        try {
            // Empty text, a lone minus or a lone dot make valueOf throw, and the catch turns any
            // such failure into null.
            result = Double.valueOf(text);
        } catch (Exception e) {
        }
        
        return result;
    }

    @Override
    protected boolean isEqual(Object objOne, Object objOther) {
        
        // A null on either side counts as not equal, so text that does not parse is always
        // reported as a change.
        return objOther != null  &&
               objOne != null    &&
               ((Double) objOne).compareTo((Double) objOther) == 0;
    }

    @Override
    public void afterTextChanged(Editable editableText) {
        
        String s = editableText.toString();

        if (isChanged(s)) {
            if (isCorrectData(s)) {
                mActionListener.onValueChanged();
            }
        }
    }

    @Override
    protected void updateInputValueText(String newStrValue) {
        
        Object value = convert(newStrValue);
        
        // Text is written only when the number differs from the last accepted one and the field
        // has no focus, so an outside update does not overwrite what the user is typing.
        if ( !isEqual(mOldObj, value) && !mValueEditText.hasFocus() ) {
            mValueEditText.setText(newStrValue);
        }
    }

    @Override
    protected boolean isChanged(String newText) {
        
        Object newObj = convert(newText);
        
        boolean isChanged = !isEqual(mOldObj, newObj);
        
        // Typing "1.5" twice stores 1.5 and returns true the first time; the second time the
        // values match, so it returns false and resets mOldObj to null, which makes a third "1.5"
        // a change again.
        if (isChanged && isCorrectData(newText)) {
            mOldObj = newObj;
        } else {
            mOldObj = null;
        }
        
        return isChanged;
    }
    
    protected boolean isCorrectData(Object observable) {

        boolean status = true;
        
        if (observable instanceof String) {
            // "-2.25" passes, while "5", "5." and ".5" fail because both sides of the dot need
            // digits.
            status = ((String) observable).matches("^[\\-]?[0-9]+\\.[0-9]+$");
        }
        
        return status;
    }
    
    @Override
    protected boolean reqFix(String s) {
        
        return !isCorrectData(s);
    }
    
    @Override
    protected void fixValue(String value) {
        
        // "" becomes "0.0", "5" becomes "5.0" and "5." becomes "5.0"; each rewrite notifies the
        // listener.
        if (value.length() == 0) {
            mValueEditText.setText("0.0");
            mActionListener.onValueChanged();
        } else {
            int ind = value.indexOf(".");
            
            if (ind != -1) {
                if (!isCorrectData(value)) {
                    mValueEditText.setText(value + "0");
                    mActionListener.onValueChanged();
                }
            } else {
                mValueEditText.setText(value + ".0");
                mActionListener.onValueChanged();
            }
        }
    }
}
