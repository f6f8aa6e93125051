/*
 * Shows one facing cell either as black text for a numeric stock count or as a check-box image for
 * presence or absence tracking, and lets the presence and absence kinds flip between states. A
 * caller first calls one of the initControl methods, which fix the kind, rebuild the single child
 * view and push the value through setValue; toggle and setValue then update that child. The four
 * check-box drawables are static, so every instance shares the ones loaded by the first
 * constructor call.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class DistributionFacingWidget extends LinearLayout{
	
	/**
	 * Kinds of cell: STOCK gets a TextView child, PRESENCE and ABSENT get an ImageView, and
	 * NO_CHECK gets no child and the widget is hidden.
	 */
	public static final int TYPE_PRESENCE = 0;
	public static final int TYPE_STOCK = 1;
	public static final int TYPE_NO_CHECK = 2; 
	public static final int TYPE_ABSENT = 3;
	public static final String TYPE_STR_PRESENCE = "0";
	public static final String TYPE_STR_ABSENT = "3";
	
	/**
	 * Values understood by updateImage; any other string shows the null drawable.
	 */
	public static final String STATE_CHECKED = "1"; 
	public static final String STATE_CROSSED = "2";
	public static final String STATE_UNCHECKED = "0";
	public static final String STATE_NULL = "-1";
	
	private String widgetValue = "";
	private int widgetType = TYPE_NO_CHECK;
	
	private TextView textValue;	
	private ImageView imageValue;
		
	private static boolean mIsDrawableInitialized = false;
	
	private static Drawable mCheck;
	private static Drawable mCross;
	private static Drawable mUnchecked;
	private static Drawable mNull;

	/**
	 * This constructor for using in xml code.
	 * @param context
	 * @param attrs
	 */
	public DistributionFacingWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * The static flag makes the drawables load only once per process, from whichever context
	 * builds the first widget.
	 */
	private void init(Context context) {
		Resources res = context.getResources();
		if (!mIsDrawableInitialized) {
			mIsDrawableInitialized = true;
			mCheck = res.getDrawable(R.drawable.checkbox_small_on_background_light_white);
			mCross = res.getDrawable(R.drawable.checkbox_small_cross_on_background_light_white);
			mUnchecked = res.getDrawable(R.drawable.checkbox_small_off_background_white);
			mNull = res.getDrawable(R.drawable.checkbox_small_null_white);
		}
	}
			
	/**
	 * Parses an encoded facing: "-2" becomes ABSENT with value "2", and any other two-character
	 * string starting with '-' (such as "-1") becomes PRESENCE with its second character. An empty
	 * string becomes NO_CHECK, and anything else, such as "7", is a STOCK count kept as given. A
	 * null argument throws at facing.length().
	 */
	public void initControl(String facing) {
		int widget_type = TYPE_STOCK;
		String widget_value = facing;		
		if (facing.length() == 2 && facing.charAt(0) == '-') { 			
			widget_value = String.valueOf(facing.charAt(1));
			if (widget_value.equals(STATE_CROSSED)) {
				widget_type = TYPE_ABSENT;
			} else {
				widget_type = TYPE_PRESENCE;
			}
		} else if (facing.equals("")) {
			widget_type = TYPE_NO_CHECK;
		}
		
		initControl(widget_type, widget_value);
	}
	
	public void initControl(int type, String value) {
		widgetType = type;
		widgetValue = value;
		
		// Any child from an earlier call is dropped, so initControl can be called again to change
		// the kind.
		removeAllViews();
		setGravity(Gravity.CENTER);
		setVisibility(VISIBLE);
		
		if (widgetType == TYPE_STOCK) {
			textValue = new TextView(getContext());
			textValue.setTextColor(Color.BLACK);
			addView(textValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		} else if (widgetType == TYPE_PRESENCE || widgetType == TYPE_ABSENT) {
			imageValue = new ImageView(getContext());
			LayoutParams imParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imParams.gravity = Gravity.CENTER;
			addView(imageValue, imParams);
		} else {
			setVisibility(INVISIBLE);
		}
				
		setValue(widgetValue);
	}
	
	public void setValue(String value) {
		widgetValue = value;
		// A stock value must parse as a double, so a non-numeric string throws
		// NumberFormatException; a negative or null value is stored but leaves the shown text as
		// it was.
		if (widgetType == TYPE_STOCK && value != null && Double.valueOf(value) >= 0) {
			textValue.setText(value);
		} else if (widgetType == TYPE_PRESENCE || widgetType == TYPE_ABSENT) {
			updateImage();
		}
	}
	
	public String getValue() {
		return widgetValue;
	}
	
	public int getType() {
		return widgetType;
	}
	
	/**
	 * Only PRESENCE and ABSENT cells change. PRESENCE flips between "1" and "0", and ABSENT flips
	 * between "2" and "0". Any other current value goes to "1" or "2" respectively, so an ABSENT
	 * cell holding "1" becomes "2".
	 */
	public void toggle() {
		if (widgetType != TYPE_NO_CHECK && widgetType != TYPE_STOCK) {
			if (widgetType == TYPE_ABSENT) {
				if (widgetValue.equals(STATE_CROSSED)) {
					widgetValue = STATE_UNCHECKED;
				} else {
					widgetValue = STATE_CROSSED;
				}
			} else if (widgetType == TYPE_PRESENCE) {				
				if (widgetValue.equals(STATE_CHECKED)) {
					widgetValue = STATE_UNCHECKED;
				} else {
					widgetValue = STATE_CHECKED;
				}
			}
				
			updateImage();
		}
		
	}
	
	private void updateImage() {
		if (widgetValue.equals(STATE_CHECKED)) {
			imageValue.setImageDrawable(mCheck);
		} else if (widgetValue.equals(STATE_CROSSED)) {
			imageValue.setImageDrawable(mCross);
		} else if (widgetValue.equals(STATE_UNCHECKED)) {
			imageValue.setImageDrawable(mUnchecked);
		} else {
			imageValue.setImageDrawable(mNull);
		}
	}
}
