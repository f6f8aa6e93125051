/*
 * Base for a tappable row that shows a label, read from the Widget label attribute, above a value
 * text. It inflates its own layout and registers itself as its click handler, so subclasses supply
 * onClick.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public abstract class BaseButtonWidget extends RelativeLayout implements View.OnClickListener{

	/**
	 * Held for the widget's lifetime so subclasses can read more attributes through
	 * getAttributesArray.
	 */
	private final TypedArray mAttributesArray;
	private TextView tv_value;
	
	private final CharSequence txt_label;
	
	public BaseButtonWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttributesArray = context.obtainStyledAttributes(attrs, R.styleable.Widget);
		txt_label = mAttributesArray.getText(R.styleable.Widget_label);
		LayoutInflater.from(context).inflate(R.layout.widget_base_button, this, true);
		setOnClickListener(this);
		// Must follow inflate because it looks up the inflated views; it also binds tv_value,
		// which getValue and setValue use.
		initLabel(txt_label);
	}

	public CharSequence getValue(){
	    return tv_value.getText();
	}
	
	public void setValue(CharSequence value){
	    tv_value.setText(value);
	}
	
	public TypedArray getAttributesArray() {
        return mAttributesArray;
    }

	public CharSequence getLabel() {
	    return txt_label;
	}
	
	private void initLabel(CharSequence txt_label) {
		TextView tv_label = (TextView)findViewById(R.id.widget_edit_label);
		tv_label.setText(txt_label);
		tv_value = (TextView)findViewById(R.id.widget_edit_value);
	}
}
