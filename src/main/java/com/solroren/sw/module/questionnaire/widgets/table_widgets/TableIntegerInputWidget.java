/*
 * Turns the string cell into a signed integer editor. A regex filter limits input, the text is
 * parsed as Integer and compared with the value last kept in mOldObj, and the listener is told of
 * changes. A lone minus sign is the only text treated as incorrect, and fixing it empties the
 * field.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

import java.util.Locale;

/**
 * widget for inline input of Integer values
 */
public class TableIntegerInputWidget extends TableStringInputWidget {
	
	public TableIntegerInputWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		// On devices isSamsung reports, the raw type 3 is set instead of the combined number
		// flags.
		mValueEditText.setInputType(isSamsung() ? 3 : InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
		mValueEditText.setSelectAllOnFocus(true);
		// An optional minus and one to nine digits, so any full match fits in an int.
		mValueEditText.setFilters(new InputFilter[] {new PartialRegexInputFilter("(-?\\d{1,9})")});
		mValueEditText.setHint("0");
	}

	@Override
	public void afterTextChanged(Editable pValue) {
		// isChanged runs first and updates mOldObj even when the text turns out to be a lone
		// minus.
		if (isChanged(pValue.toString()) && isCorrectData(pValue.toString())) {
			mActionListener.onValueChanged();
		}
	}

	public static boolean isSamsung() {
		String manufacturer = Build.MANUFACTURER;
		// Case-insensitive substring match on the manufacturer name.
		if (manufacturer.toLowerCase(Locale.ENGLISH).contains("samsung")) {
			return true;
		}
		return false;
	}

	@Override
	protected Object convert(String pStr) {
		Integer obj = null;
		try {
			obj = Integer.valueOf(pStr);
		} catch (Exception e) {
		}
		return obj;
	}

	@Override
	protected boolean isEqual(Object pOldObj, Object pNewObj) {
		return !(pNewObj == null || pOldObj == null || ((Integer) pOldObj).compareTo((Integer) pNewObj) != 0);
	}

	@Override
	protected void updateInputValueText(String pStr) {
		Object tempObj = convert(pStr);
		String text = mValueEditText.getText().toString();
		
		// Grouped as (!equal && !focused) || text differs, the same rule as in the decimal cell.
		if (!isEqual(mOldObj, tempObj) && !mValueEditText.hasFocus() || !text.equals(pStr)) {
			mValueEditText.setText(pStr);
		}
	}

	@Override
	protected boolean isChanged(String pStr) {
		Object tempObj = convert(pStr);
		
		boolean isChanged = !isEqual(mOldObj, tempObj);
		// A change to well-formed text is kept; otherwise mOldObj becomes null.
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
			int firstMicesPos = ((String) data).indexOf("-");
			int strLength = ((String) data).length();
			// Only "-" alone fails, since index 0 plus one equals its length of 1; "-5", "5" and
			// empty text pass.
			if (firstMicesPos == 0 && firstMicesPos + 1 == strLength) {
				isCorrect = false;
			}
		}
		return isCorrect;
	}

	@Override
	protected boolean reqFix(String pStr) {
		return (!isCorrectData(pStr));
	}

	@Override
	protected void fixValue(String pValue) {
		// A lone minus is cleared to empty rather than repaired, then reported to the listener.
		mValueEditText.setText("");
		mActionListener.onValueChanged();
	}
}
