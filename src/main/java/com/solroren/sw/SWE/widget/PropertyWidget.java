/*
 * A read-only label and value pair inflated from a layout and filled from the label and value XML
 * attributes. setValueText can replace the value text afterwards.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class PropertyWidget extends LinearLayout
{
	private TextView mLabel;
	private TextView mValue;
	public PropertyWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The views must be found before populateViewsData writes into them.
		initViews();
		populateViewsData(context, attrs);
	}
	
	private void initViews()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.widget_property, this, true);
		mLabel = (TextView)findViewById(R.id.widget_property_label);
		mValue = (TextView)findViewById(R.id.widget_property_value);
	}
	
	private void populateViewsData(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Widget);
		// An attribute left out yields null, which TextView shows as empty text.
		mLabel.setText(a.getString(R.styleable.Widget_label));
		mValue.setText(a.getString(R.styleable.Widget_value));
        a.recycle();
	}
	
	public void setValueText(String text)
	{
		mValue.setText(text);
	}
	

}
