/*
 * A long cell whose only change is that the parent's regex filter is replaced by an 18-character
 * length cap, minus sign included.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

public class TableDualLongInputWidget extends TableLongInputWidget {
	private static int MAX_LONG_LENGHT = 18;

	public TableDualLongInputWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mValueEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LONG_LENGHT) });
	}
}
