/*
 * Sets up the inherited text field for signed whole numbers of at most nine characters and makes
 * the target value view visible beside it.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

public class DualIntegerInputWidget extends StringInputWidget {
	
	private static int MAX_INTEGER_LENGHT = 9;

	public DualIntegerInputWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		mValueEditText.setSelectAllOnFocus(true);
		mTargetValueTextView.setVisibility(View.VISIBLE);
		// The nine characters include a minus sign, so a negative number keeps at most eight
		// digits.
		mValueEditText.setFilters(new InputFilter[] { 
				new InputFilter.LengthFilter(MAX_INTEGER_LENGHT)
		});
	}
}
