/*
 * The integer cell widened to long: the same correctness check and clearing fix, but with an
 * 18-digit filter and Long parsing and comparison.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

/**
 * widget for inline input of Long values
 */
public class TableLongInputWidget extends TableIntegerInputWidget {

	public TableLongInputWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Eighteen digits stay below the 19-digit limit of long, so any full match parses.
		mValueEditText.setFilters(new InputFilter[] { new PartialRegexInputFilter(
				"(-?\\d{1,18})") });
	}

	@Override
	protected Object convert(String pStr) {
		Long obj = null;
		try {
			obj = Long.valueOf(pStr);
		} catch (Exception e) {
		}
		return obj;
	}

	@Override
	protected boolean isEqual(Object pOldObj, Object pNewObj) {
		return !(pNewObj == null
				|| pOldObj == null
				|| ((Long) pOldObj).compareTo(((Long) pNewObj)) != 0);
	}
}
