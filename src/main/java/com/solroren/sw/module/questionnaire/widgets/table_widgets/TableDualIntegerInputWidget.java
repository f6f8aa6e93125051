/*
 * An integer cell that caps input length at nine characters instead of using the parent's regex
 * filter.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

public class TableDualIntegerInputWidget extends TableIntegerInputWidget {
	private static int MAX_INTEGER_LENGHT = 9;

	public TableDualIntegerInputWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Sets the signed-number type on every device, replacing the manufacturer-dependent type
		// the parent chose.
		mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
		mValueEditText.setSelectAllOnFocus(true);
		mValueEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_INTEGER_LENGHT) });
	}
}
