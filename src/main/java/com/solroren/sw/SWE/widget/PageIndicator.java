/*
 * Shows paging state either as a row of dot images, one per page with the selected page
 * highlighted, or as a single full-width image tagged TAG_MAIN whose drawable shows whether
 * previous and next pages exist. The dot mode relies on mIndicatorsCount and mSelectedPosition.
 * setPagesCount rebuilds the dots and reapplies the stored selection, and setSelectedPosition
 * repaints every dot as normal before marking one. The single-image mode is entered through the
 * indicatorType attribute or setNextPrevIndicatorType, and setPagerIndicatorState updates it.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;

public class PageIndicator extends LinearLayout
{
	private static final String TAG_MAIN = "pageIndicator";
	
	public final int CIRCLE_INDICATOR = 0;
	public final int PREV_NEXT_INDICATOR = 1;
	
	private int mIndicatorsCount = 0;
	private int mSelectedPosition = 0;
	private int mIndicatorType = 0;
	
	public PageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Widget);
        int indicatorType = a.getInteger(R.styleable.Widget_indicatorType, CIRCLE_INDICATOR);
        // Any indicatorType value other than 0 selects the single-image mode.
        if(indicatorType != CIRCLE_INDICATOR)
        	setNextPrevIndicatorType();
        a.recycle();
	}
	
	public int getIndicatorType()
	{
		return mIndicatorType;
	}
	
	public void setPagesCount(int pagesCount)
	{
		mIndicatorsCount = pagesCount;
		removeAllViews();
		createIndicators();
		// Reapplies the earlier selection to the new dots; a position at or past the new count is
		// logged as invalid.
		setSelectedPosition(mSelectedPosition);
	}
	
	public void setSelectedPosition(int selectedPosition)
	{
		mSelectedPosition = selectedPosition;
		repaintIndicators();
		// getChildAt returns null for an index outside the children, and the resulting
		// NullPointerException is caught and logged instead of thrown.
		try
		{
			((ImageView) getChildAt(mSelectedPosition)).setImageResource(R.drawable.point_selected_blue);
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			Log.e("PageIndicator", "Invalid selected position");
		}
	}
	
	public void setNextPrevIndicatorType()
	{
		mIndicatorType = PREV_NEXT_INDICATOR;
		removeAllViews();
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(R.drawable.pager_white);
		imageView.setTag(TAG_MAIN);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(layoutParams);
		addView(imageView);
	}
	
	public static enum pagerStates
	{
		HAS_NONE(0),
		HAS_PREV(1),
		HAS_NEXT(2),
		HAS_PREV_NEXT(3);
		int state;
		pagerStates(int i)
		{
			this.state = i;
		}
	}
	
	public void setPagerIndicatorState(pagerStates state)
	{
		// Requires single-image mode, since only setNextPrevIndicatorType adds the tagged view.
		ImageView imageView = (ImageView)findViewWithTag(TAG_MAIN);
		switch (state)
		{
			case HAS_NEXT:
				imageView.setImageResource(R.drawable.pager_right_white);
				break;
			case HAS_PREV:
				imageView.setImageResource(R.drawable.pager_left_white);
				break;
			case HAS_PREV_NEXT:
				imageView.setImageResource(R.drawable.pager_white);
				break;
			case HAS_NONE:
				imageView.setBackgroundDrawable(null);
			default:
				break;
		}
	}
	
	private void repaintIndicators()
	{
		// Assumes the first mIndicatorsCount children are the dot ImageViews added by
		// createIndicators.
		for(int i = 0; i < mIndicatorsCount; i++)
		{
			((ImageView) getChildAt(i)).setImageResource(R.drawable.point_normal);
		}
	}
	
	private void createIndicators()
	{
		for(int i = 0; i < mIndicatorsCount; i++)
		{
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(R.drawable.point_normal);
			addView(imageView);
		}
	}
	
}
