/*
 * Draws a row of dot images whose count and highlighted position come from two bound integer
 * attributes. Setting the count discards all dots and adds that many plain ones. Setting the
 * position repaints the dots, blue for the match and plain for the rest. The count must be set
 * before the position, because the repaint only walks the first count children.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;

import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;

public class PageIndicator extends LinearLayout implements IBindableView<PageIndicator>{
	
	private static final String XML_INDICATORS_COUNT = "indicatorsCount";
	private static final String XML_SELECTED_INDICATOR = "selectedIndicator";

	private int mIndicatorsCount;
	private int mSelectedPosition;
	
	public PageIndicator(Context context, AttributeSet attrs) {
		super(context);	
	}

	@SuppressWarnings("rawtypes")
	@Override
	public ViewAttribute<? extends View, ?> createViewAttribute(
			String attributeName) {
		if (attributeName.equals(XML_INDICATORS_COUNT))
			return IndicatorsCountAttribute;
		else if (attributeName.equals(XML_SELECTED_INDICATOR))
			return SelectedPositionAttribute;
		return null;
	}
	
	private ViewAttribute<PageIndicator, Integer> IndicatorsCountAttribute =
			new ViewAttribute<PageIndicator, Integer>(Integer.class, this, XML_INDICATORS_COUNT) {

				@Override
				protected void doSetAttributeValue(Object newValue) {
					if(newValue != null && newValue instanceof Integer) {
						mIndicatorsCount = (Integer)newValue;
						// Rebuilding resets every dot to plain, so a position set earlier is not
						// shown until the selection is set again.
						removeAllViews();						
						
						for(int i = 0; i < mIndicatorsCount; i++) {
							ImageView indicator = new ImageView(getContext());
							indicator.setImageResource(R.drawable.point_normal);
							addView(indicator);							
						}						
					}

				}
				@Override
				public Integer get() {
					return mIndicatorsCount;
				}
			};

	private ViewAttribute<PageIndicator, Integer> SelectedPositionAttribute =
			new ViewAttribute<PageIndicator, Integer>(Integer.class, this, XML_SELECTED_INDICATOR) {

				@Override
				protected void doSetAttributeValue(Object newValue) {
					if(newValue != null && newValue instanceof Integer) {
						mSelectedPosition = (Integer)newValue;
						
						for(int i = 0; i < mIndicatorsCount; i++) {														
							ImageView indicator = (ImageView) getChildAt(i); 
							// A position outside 0 to count minus one highlights nothing; for
							// example, count 4 and position 2 turns the third dot blue.
							if(i == mSelectedPosition)
								indicator.setImageResource(R.drawable.point_selected_blue);
							else
								indicator.setImageResource(R.drawable.point_normal);
						}
					}

				}
				@Override
				public Integer get() {
					return mSelectedPosition;
				}
			};
}
