/*
 * A decimal input that also shows the target value view next to the entry field.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DualDoubleInputWidget extends DoubleInputWidget
{
	public DualDoubleInputWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTargetValueTextView.setVisibility(View.VISIBLE);
	}
}
