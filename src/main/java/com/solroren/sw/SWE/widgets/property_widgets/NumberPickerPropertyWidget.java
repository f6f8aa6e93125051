/*
 * A labelled numeric stepper with minus and plus buttons, whose settings and value come through
 * gueei binding attributes. The value is kept in mCurrentNumber, moved by mIncrement only while it
 * stays within mMinNumber and mMaxNumber, and rounded to two decimals. It is then shown as
 * whole-number or two-decimal text and published through NumberAttribute. A long press starts a
 * Handler loop of RepetitiveUpdater runs every REPEAT_DELAY ms that keeps stepping while
 * mAutoIncrement or mAutoDecrement is set. Releasing the button, or reaching a limit in
 * refreshEnability, clears the flag and ends the loop.
 */
package com.solroren.sw.SWE.widgets.property_widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;

import java.util.Locale;

@Deprecated
public class NumberPickerPropertyWidget extends LinearLayout implements
		IBindableView<NumberPickerPropertyWidget>, View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {

	/**
	 * These defaults apply until the matching bound attributes override them.
	 */
	private static final double MAXIMUM_NUMBER = 99.99;
	private static final double MINIMUM_NUMBER = 0.0;
	private static final double INCREMENT = 1.0;
	private static final long REPEAT_DELAY = 50;

	private static final String XML_MAX_NUMBER = "maxNumber";
	private static final String XML_MIN_NUMBER = "minNumber";
	private static final String XML_INCREMENT = "increment";
	private static final String XML_FORMAT_DECIMAL = "formatDecimal";

	private static final String XML_NUMBER = "number";
	private static final String XML_LABEL = "label";
	private static final String XML_ENABLED = "enabled";

	private static final String XML_LAYOUT_WEIGHT_LABEL = "layoutWeightLabel";
	private static final String XML_LAYOUT_WEIGHT_BUTTON = "layoutWeightButton";

	/**
	 * The value starts at the minimum and must stay non-null, because the step arithmetic unboxes
	 * it.
	 */
	private Double mCurrentNumber = MINIMUM_NUMBER;
	private Double mMaxNumber = MAXIMUM_NUMBER;
	private Double mMinNumber = MINIMUM_NUMBER;
	private Double mIncrement = INCREMENT;

	private Boolean mFormatDecimal = false;

	/**
	 * The Handler binds to the Looper of the constructing thread, so the repeat runs execute on
	 * that thread.
	 */
	private Handler mRepeatUpdateHandler = new Handler();
	private boolean mAutoIncrement = false;
	private boolean mAutoDecrement = false;

	private TextView mLabelView;
	private TextView mValueView;
	private View mButtonMinus;
	private View mButtonPlus;

	protected boolean mEnabled = true;

	public NumberPickerPropertyWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The layout is inflated with attachToRoot true so its views become children of this
		// LinearLayout and can be found by id below.
		LayoutInflater.from(context).inflate(R.layout.widget_number_picker,
				this, true);

		mLabelView = (TextView) findViewById(R.id.widget_number_picker_label);
		mValueView = (TextView) findViewById(R.id.widget_number_picker_value);

		mButtonMinus = findViewById(R.id.widget_number_picker_button_minus);
		// Each button gets three listeners: a click does one step, a long click starts repeating,
		// and a touch stops repeating on release.
		mButtonMinus.setOnClickListener(this);
		mButtonMinus.setOnLongClickListener(this);
		mButtonMinus.setOnTouchListener(this);

		mButtonPlus = findViewById(R.id.widget_number_picker_button_plus);
		mButtonPlus.setOnClickListener(this);
		mButtonPlus.setOnLongClickListener(this);
		mButtonPlus.setOnTouchListener(this);
	}

	@Override
	public void setEnabled(boolean state) {
		super.setEnabled(state);

		// Child views are enabled and disabled together with the container.
		mLabelView.setEnabled(state);
		mValueView.setEnabled(state);
		mButtonMinus.setEnabled(state);
		mButtonPlus.setEnabled(state);

		mEnabled = state;
	}

	@Override
	public ViewAttribute<? extends View, ?> createViewAttribute(String attr) {

		// An unrecognised attribute id yields null.
		return attr.equals(XML_LABEL) ? LabelAttribute : attr
				.equals(XML_NUMBER) ? NumberAttribute : attr
				.equals(XML_MAX_NUMBER) ? MaxNumberAttribute : attr
				.equals(XML_MIN_NUMBER) ? MinNumberAttribute : attr
				.equals(XML_ENABLED) ? EnabledAttribute : attr
				.equals(XML_INCREMENT) ? IncrementAttribute : attr
				.equals(XML_FORMAT_DECIMAL) ? FormatDecimalAttribute : attr
				.equals(XML_LAYOUT_WEIGHT_LABEL) ? LayoutWeightLabelAttribute: attr
				.equals(XML_LAYOUT_WEIGHT_BUTTON) ? LayoutWeightButtonAttribute: null;
		}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.widget_number_picker_button_minus) {
			decrement();
		} else if (v.getId() == R.id.widget_number_picker_button_plus) {
			increment();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.widget_number_picker_button_minus) {
			mAutoDecrement = true;
		} else if (v.getId() == R.id.widget_number_picker_button_plus) {
			mAutoIncrement = true;
		}
		// The first update is posted at once and each run reposts itself; returning false leaves
		// the long press unconsumed, so the view also performs its normal click on release.
		mRepeatUpdateHandler.post(new RepetitiveUpdater());
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.widget_number_picker_button_minus) {
			// ACTION_UP or ACTION_CANCEL clears the flag; refreshEnability also clears it once the
			// limit is reached.
			if ((event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
				mAutoDecrement = false;
			}
		} else if (v.getId() == R.id.widget_number_picker_button_plus) {
			if ((event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
				mAutoIncrement = false;
			}
		}
		// Returning false lets the button handle the event as usual, so click and long-click
		// detection still work.
		return false;
	}

	/**
	 * Each run checks the flags afresh, and nothing is reposted once both are false. If both flags
	 * are set, increment wins.
	 */
	class RepetitiveUpdater implements Runnable {
		public RepetitiveUpdater() {}

		@Override
		public void run() {
			if (mAutoIncrement) {
				increment();
				mRepeatUpdateHandler.postDelayed(new RepetitiveUpdater(),
						REPEAT_DELAY);
			} else if (mAutoDecrement) {
				decrement();
				mRepeatUpdateHandler.postDelayed(new RepetitiveUpdater(),
						REPEAT_DELAY);
			}
		}
	}

	public void increment() {
		// The step is applied only if the result stays within the maximum. For example, with a
		// value of 99.5, an increment of 1 and a maximum of 99.99, the sum 100.5 exceeds the
		// maximum, so the value stays 99.5.
		mCurrentNumber = mCurrentNumber + mIncrement <= mMaxNumber ? mCurrentNumber
				+ mIncrement
				: mCurrentNumber;
		// Rounding to two decimals removes floating drift: 0.1 + 0.2 gives 0.30000000000000004,
		// which times 100 rounds to 30 and so becomes 0.3.
		mCurrentNumber = ((double) Math.round(mCurrentNumber * 100)) / 100;
		setViewValue(mCurrentNumber);
		// This publishes the stepped value to the bound property.
		NumberAttribute.set(mCurrentNumber);
		refreshEnability();
	}

	public void decrement() {
		mCurrentNumber = mCurrentNumber - mIncrement >= mMinNumber ? mCurrentNumber
				- mIncrement
				: mCurrentNumber;
		mCurrentNumber = ((double) Math.round(mCurrentNumber * 100)) / 100;
		setViewValue(mCurrentNumber);
		NumberAttribute.set(mCurrentNumber);
		refreshEnability();
	}

	public void refreshEnability() {
		// Double.equals compares exact values, so a button is disabled only when the value equals
		// that limit exactly.
		boolean buttonMinusEnabled = mEnabled && !mCurrentNumber.equals(mMinNumber);
		boolean buttonPlusEnabled = mEnabled && !mCurrentNumber.equals(mMaxNumber);

		mButtonMinus.setEnabled(buttonMinusEnabled);
		mButtonPlus.setEnabled(buttonPlusEnabled);

		// Don't forget to turn off auto increment/decrement after widget become disabled
		mAutoDecrement = mAutoDecrement && buttonMinusEnabled;
		mAutoIncrement = mAutoIncrement && buttonPlusEnabled;
	}

	private void setViewValue(Double value) {
		// With mFormatDecimal set, 2.5 shows as "2.50"; otherwise the cast to long truncates it to
		// "2".
		mValueView.setText(mFormatDecimal ? String.format(Locale.ENGLISH,
				"%.02f", value)
				: String.format(Locale.ENGLISH, "%d", (long) value.doubleValue()));
	}

	private ViewAttribute<NumberPickerPropertyWidget, Double> NumberAttribute = new ViewAttribute<NumberPickerPropertyWidget, Double>(
			Double.class, this, XML_NUMBER) {

		@Override
		protected void doSetAttributeValue(Object value) {
			// Non-Double values, including Integers, are ignored. Setting the value directly skips
			// the min/max check that the step methods apply.
			if (value instanceof Double) {
				mCurrentNumber = (Double) value;
				setViewValue(mCurrentNumber);
				refreshEnability();
			}
		}

		@Override
		public Double get() {
			return mCurrentNumber;
		}
	};

	private ViewAttribute<NumberPickerPropertyWidget, Double> MaxNumberAttribute = new ViewAttribute<NumberPickerPropertyWidget, Double>(
			Double.class, this, XML_MAX_NUMBER) {

		@Override
		protected void doSetAttributeValue(Object value) {
			if (value instanceof Double) {
				// Changing a bound only refreshes the buttons and does not clamp the current
				// value.
				mMaxNumber = (Double) value;
				refreshEnability();
			}
		}

		@Override
		public Double get() {
			return null;
		}
	};

	private ViewAttribute<NumberPickerPropertyWidget, Double> MinNumberAttribute = new ViewAttribute<NumberPickerPropertyWidget, Double>(
			Double.class, this, XML_MIN_NUMBER) {

		@Override
		protected void doSetAttributeValue(Object value) {
			if (value instanceof Double) {
				mMinNumber = (Double) value;
				refreshEnability();
			}
		}

		@Override
		public Double get() {
			return null;
		}
	};

	private ViewAttribute<NumberPickerPropertyWidget, Double> IncrementAttribute = new ViewAttribute<NumberPickerPropertyWidget, Double>(
			Double.class, this, XML_INCREMENT) {

		@Override
		protected void doSetAttributeValue(Object value) {
			if (value instanceof Double) {
				// The new step takes effect on the next increment or decrement.
				mIncrement = (Double) value;
			}
		}

		@Override
		public Double get() {
			return null;
		}
	};

	private ViewAttribute<NumberPickerPropertyWidget, Boolean> FormatDecimalAttribute = new ViewAttribute<NumberPickerPropertyWidget, Boolean>(
			Boolean.class, this, XML_FORMAT_DECIMAL) {

		@Override
		protected void doSetAttributeValue(Object value) {
			if (value instanceof Boolean) {
				// Text already shown is not reformatted; the flag applies from the next
				// setViewValue call.
				mFormatDecimal = (Boolean) value;
			}
		}

		@Override
		public Boolean get() {
			return null;
		}
	};

	private ViewAttribute<NumberPickerPropertyWidget, Double> LayoutWeightLabelAttribute = new ViewAttribute<NumberPickerPropertyWidget, Double>(
			Double.class, this, XML_LAYOUT_WEIGHT_LABEL) {

		@Override
		protected void doSetAttributeValue(Object value) {
			if (value instanceof Double) {
				// The weight shares space among the LinearLayout's children, with MATCH_PARENT in
				// both dimensions.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, ((Double) value).floatValue());
				mLabelView.setLayoutParams(params);
			}
		}

		@Override
		public Double get() {
			return null;
		}
	};

	private ViewAttribute<NumberPickerPropertyWidget, Double> LayoutWeightButtonAttribute = new ViewAttribute<NumberPickerPropertyWidget, Double>(
			Double.class, this, XML_LAYOUT_WEIGHT_BUTTON) {

		@Override
		protected void doSetAttributeValue(Object value) {
			if (value instanceof Double) {
				// A single params object is shared by both buttons, so they always receive the
				// same weight.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, ((Double) value).floatValue());
				mButtonMinus.setLayoutParams(params);
				mButtonPlus.setLayoutParams(params);
			}
		}

		@Override
		public Double get() {
			return null;
		}
	};

	private ViewAttribute<NumberPickerPropertyWidget, Object> LabelAttribute = new ViewAttribute<NumberPickerPropertyWidget, Object>(
			Object.class, this, XML_LABEL) {

		@Override
		protected void doSetAttributeValue(Object value) {
			// An Integer is treated as a string resource id and a String is shown as given; other
			// types are ignored.
			if (value instanceof Integer) {
				mLabelView.setText(((Integer) value).intValue());
			} else if (value instanceof String) {
				mLabelView.setText((String) value);
			}
		}

		@Override
		public Object get() {
			return null;
		}
	};

	private ViewAttribute<NumberPickerPropertyWidget, Boolean> EnabledAttribute = new ViewAttribute<NumberPickerPropertyWidget, Boolean>(
			Boolean.class, this, XML_ENABLED) {

		@Override
		protected void doSetAttributeValue(Object value) {
			if (value instanceof Boolean) {
				mEnabled = (Boolean) value;
				// setEnabled turns both buttons on or off unconditionally, so refreshEnability
				// must follow to disable a button whose limit the value sits at.
				setEnabled(mEnabled);
				refreshEnability();
			}
		}

		@Override
		public Boolean get() {
			return mEnabled;
		}
	};
}
