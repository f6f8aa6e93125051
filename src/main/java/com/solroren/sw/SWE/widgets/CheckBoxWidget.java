/*
 * An ImageView that draws a checkbox image chosen by a string state: checked, crossed, unchecked
 * or empty. toggle flips between unchecked and either checked or crossed, depending on the type
 * set through setType. The state is exposed to the binding framework as the "state" attribute.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;
import gueei.binding.viewAttributes.view.VisibilityViewAttribute;

public class CheckBoxWidget extends ImageView implements IBindableView<TextViewRowWidget> {
	private static final String XML_STATE = "state";
	private static final String XML_VISIBILITY = "visibility";

	// "1" checked, "2" crossed, "0" unchecked, anything else is empty
	private String mCurrentState = "-1";

	// 222 toggles check marks, 333 toggles crosses
	private int mCurrentType = 222;

	public CheckBoxWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		mCurrentType = type;
	}

	public void setState(String state) {
		// Any string is accepted; values other than "0", "1" and "2" show the empty image.
		mCurrentState = state;
		setImageForState();
		this.invalidate();
	}

	public String getStateId() {
		return mCurrentState;
	}

	public void toggle() {
		if (mCurrentType == 333) {
			toggleCross();
		} else {
			toggleCheck();
		}
	}

	private void toggleCheck() {
		// Any state other than "1" becomes "1", so "-1" and "2" both become checked.
		mCurrentState = getStateId().equals("1") ?
				"0" :
				"1";
		setImageForState();
		this.invalidate();
	}

	private void toggleCross() {
		// Any state other than "2" becomes "2", so an empty or checked box becomes crossed.
		mCurrentState = getStateId().equals("2") ?
                "0" :
                "2";
		setImageForState();
		this.invalidate();
	}

	private void setImageForState() {
		if (mCurrentState.equals("1")) {
			setImageResource(R.drawable.checkbox_small_on_background_light_white);
		} else if (mCurrentState.equals("2")) {
			setImageResource(R.drawable.checkbox_small_cross_on_background_light_white);
		} else if (mCurrentState.equals("0")) {
			setImageResource(R.drawable.checkbox_small_off_background_white);
		} else {
			setImageResource(R.drawable.checkbox_small_null_white);
		}
	}

	private final ViewAttribute<CheckBoxWidget, String> StateAttribute = new ViewAttribute<CheckBoxWidget, String>(
		String.class, this, XML_STATE) {
		@Override
		protected void doSetAttributeValue(Object newValue) {
			if (newValue instanceof String) {
				setState((String) newValue);
			}
		}

		@Override
		public String get() {
			return getStateId();
		}
	};

	@Override
	public ViewAttribute<? extends View, ?> createViewAttribute(String attributeId) {
		// The state attribute is one shared instance, while each visibility request gets a new
		// VisibilityViewAttribute; other ids get null.
		return (attributeId.equals(XML_STATE)) ? StateAttribute :
			(attributeId.equals(XML_VISIBILITY)) ? new VisibilityViewAttribute(this, attributeId) : null;
	}
}
