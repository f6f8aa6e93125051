/*
 * Horizontal integer picker: a text line showing the label followed by the bold value, with minus
 * and plus buttons. A tap steps the value by one within the min and max limits and notifies the
 * listener. A long press starts a handler loop that keeps stepping with a shrinking delay, and the
 * release ends the loop and sends one notification with the final value. Bounds and start value
 * come from the Widget styleable attributes, and the constructor rejects a minimum that is not
 * below the maximum.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class NumberPickerHorizontalWidget extends RelativeLayout
		implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * The auto-repeat delay starts at 250 ms and drops by 10 ms per step until it reaches 10 ms,
     * where it stays.
     */
    private static final int REPEAT_DELAY_MIN = 10;

    private static final int REPEAT_DELAY_START = 250;
    private static final int REPEAT_DELAY_DELTA = 10;

    private static final int DEF_MAX_VALUE = 100;
    private static final int DEF_MIN_VALUE = 0;

    private final TextView mTextValue;
    private final View mButtonPlus;
    private final View mButtonMinus;

    private int mMin;
    private int mMax;

    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    private int mAutoupdateDelay;
    private int mValue;
    private String mValueStr = "";

    /**
     * Each pass steps once, updates the text without notifying, and reposts itself; it stops
     * reposting once onTouch clears both flags. On the first pass the delay 250 becomes 240 before
     * posting, so the second step comes 240 ms later, then 230 ms, down to 10 ms.
     */
    private Runnable mUpdateRunnable = new Runnable() {
	public void run() {
	    if (true == mAutoIncrement) {
		incrementValue();
	    } else if (true == mAutoDecrement) {
		decrementValue();
	    } else {
		return;
	    }

	    changeValue();

	    if (mAutoupdateDelay > REPEAT_DELAY_MIN) {
		mAutoupdateDelay -= REPEAT_DELAY_DELTA;
	    }

	    mHandler.postDelayed(mUpdateRunnable, mAutoupdateDelay);
	}
    };

    /**
     * Created with the constructing thread's looper, so the repeat steps run on that thread.
     */
    private Handler mHandler = new Handler();

    public NumberPickerHorizontalWidget(Context context, AttributeSet attrs) {
	super(context, attrs);

	TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Widget);

	mMin = typedArray.getInt(26, 0);
	mMax = typedArray.getInt(25, 100);
	// The start value defaults to the minimum and is not checked against the bounds.
	mValue = typedArray.getInt(27, mMin);
	// The label is put before a format whose %d is filled by changeValue and rendered as HTML, so
	// label "Qty" with value 5 shows "Qty" followed by a bold 5.
	mValueStr = typedArray.getString(R.styleable.Widget_label) + "  <b>%d</b>";

	typedArray.recycle();

	if (mMin >= mMax) {
	    throw new RuntimeException("minimum value can not be greater the maximum");
	}

	LayoutInflater.from(context).inflate(R.layout.widget_number_picker_horizontal, this, true);

	// find views
	mTextValue = (TextView) findViewById(R.id.widget_number_picker_horizontal_value);

	mButtonPlus = findViewById(R.id.widget_number_picker_horizontal_plus);
	mButtonPlus.setOnClickListener(this);
	mButtonPlus.setOnLongClickListener(this);
	mButtonPlus.setOnTouchListener(this);

	mButtonMinus = findViewById(R.id.widget_number_picker_horizontal_minus);
	mButtonMinus.setOnClickListener(this);
	mButtonMinus.setOnLongClickListener(this);
	mButtonMinus.setOnTouchListener(this);

	changeValue();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
	int action = event.getAction();
	// Only a release or cancel can end auto-repeat; other events pass through to the button.
	if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
	    return false;
	}

	if (mAutoDecrement || mAutoIncrement) {
	    mAutoIncrement = false;
	    mAutoDecrement = false;
	    changeValueAndNotify();
	    // The view does not see the consumed release, so its pressed state is cleared here.
	    v.setPressed(false);
	    return true;
	}
	return false;
    }

    @Override
    public boolean onLongClick(View v) {
	switch (v.getId()) {
	case R.id.widget_number_picker_horizontal_minus:
	    mAutoDecrement = true;
	    mAutoupdateDelay = REPEAT_DELAY_START;
	    break;
	case R.id.widget_number_picker_horizontal_plus:
	    mAutoIncrement = true;
	    mAutoupdateDelay = REPEAT_DELAY_START;
	    break;
	}

	// The first step happens at once on the long press, not after a delay.
	mUpdateRunnable.run();
	return false;
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.widget_number_picker_horizontal_minus:
	    decrementValue();
	    break;
	case R.id.widget_number_picker_horizontal_plus:
	    incrementValue();
	    break;
	}

	changeValueAndNotify();
    }

    @Override
    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);

	mButtonPlus.setEnabled(enabled);
	mButtonMinus.setEnabled(enabled);
	mTextValue.setEnabled(enabled);
    }

    private void incrementValue() {
	// At the limit a held button keeps the loop running, but the value stops changing.
	if (mValue >= mMax) {
	    return;
	}

	++mValue;
    }

    private void decrementValue() {
	if (mValue <= mMin) {
	    return;
	}

	--mValue;
    }

    private void changeValue() {
	mTextValue.setText(Html.fromHtml(String.format(mValueStr,mValue)));
    }

    private OnValueChanged mValueChangedListener = null;

    public interface OnValueChanged {
	public abstract void onValueChanged(View v, int value);
    }

    private void changeValueAndNotify() {
	changeValue();
	if (null != mValueChangedListener) {
	    mValueChangedListener.onValueChanged(this, mValue);
	}
    }

    public int getValue() {
	synchronized (this) {
	    return mValue;
	}
    }

    /**
     * Accepts any value, without a bounds check and without notifying the listener.
     */
    public void setValue(int value) {
	synchronized (this) {
	    mValue = value;
	    changeValue();
	}
    }

    public void setChangeListener(OnValueChanged listener) {
	mValueChangedListener = listener;
    }

}
