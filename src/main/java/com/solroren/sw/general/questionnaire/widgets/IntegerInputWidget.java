/*
 * Turns the inherited text field into a signed integer entry parsed to Integer, with the same
 * change tracking through mOldObj as the decimal widget. The listener is told of changed text
 * unless that text is a lone minus sign, and fixValue clears the field.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

public class IntegerInputWidget extends StringInputWidget {
	
	public IntegerInputWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		mValueEditText.setSelectAllOnFocus(true);
		// With at most nine digits, matching text stays below Integer.MAX_VALUE (999,999,999
		// against 2,147,483,647), so valueOf cannot overflow on it.
		mValueEditText.setFilters(new InputFilter[] {
				new PartialRegexInputFilter("(-?\\d{1,9})")
		});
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
    protected Object convert(String text) {
        
        Integer result = null;
        
        try {
            // Empty text or a lone minus makes valueOf throw, and the result is then null.
            result = Integer.valueOf(text);
        } catch (Exception e) {
        }
        
        return result;
    }
	
	@Override
    protected boolean isEqual(Object objOne, Object objOther) {
        
        return objOther != null  &&
               objOne != null    &&
               ((Integer) objOne).compareTo((Integer) objOther) == 0;
    }
	
	@Override
    protected void updateInputValueText(String newStrValue) {
        
        Object value = convert(newStrValue);
        
        if ( !isEqual(mOldObj, value) && !mValueEditText.hasFocus() ) {
            // Skipped while the field has focus, so an outside update does not replace text the
            // user is editing.
            mValueEditText.setText(newStrValue);
        }
    }

    @Override
    protected boolean isChanged(String newText) {
        
        Object newObj = convert(newText);
        
        boolean isChanged = !isEqual(mOldObj, newObj);
        
        // Only a changed and well-formed number is kept; any other outcome resets mOldObj to null,
        // so the next text counts as changed.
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

            String value = (String) observable;
            int minusIndex = value.indexOf("-");
            int size = value.length();

            // Only text that is exactly "-" fails, with the minus at index 0 and length 1; "" and
            // "-3" pass.
            if (minusIndex == 0 && minusIndex + 1 == size) {
                status = false;
            }
        }
        
        return status;
    }
    
    @Override
    protected boolean reqFix(String s) {
        
        return !isCorrectData(s);
    }
    
    @Override
    protected void fixValue(String value) {
        
    	// Any fix empties the field and notifies the listener, whatever the text was.
    	mValueEditText.setText("");
        mActionListener.onValueChanged();
    }
}
