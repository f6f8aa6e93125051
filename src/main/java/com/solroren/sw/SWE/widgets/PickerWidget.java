/*
 * Two-button numeric picker that shows its value zero-padded to two digits and wraps from one
 * bound to the other. The bounds and starting value come from styled attributes; then the layout
 * is inflated, the label is looked up and both buttons get click, long-click and touch listeners.
 * A click steps once. A long click starts a chain of delayed runnables on the handler, which keeps
 * stepping and speeds up until a touch up or cancel clears the shared repeat flag.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class PickerWidget extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Delays are in milliseconds: each repeat shortens the delay by 10, from 250 down to 10, which
     * is reached after 24 steps.
     */
    private static final long REPEAT_DELAY_START = 250L;
    private static final long REPEAT_DELAY_MIN = 10;
    private static final long REPEAT_DELAY_DELTA = 10;

    private int mMin;
    private int mMax;
    private int mValue;

    private TextView tw_value;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view.
     */
    private final Handler mRepeatUpdateHandler = new Handler();

    private long mAutoupdateDelay;
    /**
     * Shared by the touch, long-click and updater code; while it is true, each updater run steps
     * once and schedules the next.
     */
    private boolean mAutoIncrementDecrement = false;
    
    public PickerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.Widget);
        // indices into R.styleable.Widget: min, max and initial value
        mMin = ta.getInt(26, 0);
        // With no max attribute the upper bound is Integer.MAX_VALUE, so incrementing wraps only
        // from that value.
        mMax = ta.getInt(25, Integer.MAX_VALUE);
        mValue = ta.getInt(27, 0);
        ta.recycle();
        initializeWidget(context, attrs);
        initializeTextView();
        initializeButtons();
        updateLabels();
    }

    /**
     * Does not clamp or redraw the current value; a value above the new max goes to min on its
     * next increment.
     */
    public void setMinMax(int aMin, int aMax) {
        mMin = aMin;
        mMax = aMax;
    }

    private void initializeWidget(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_picker, this,true);
    }

    private void initializeTextView() {
        tw_value = (TextView) findViewById(R.id.widget_datetime_picker_value);
        changeViewValue(tw_value);
    }

    private void initializeButtons() {
        setListeners(R.id.widget_datetime_picker_up); //up
        setListeners(R.id.widget_datetime_picker_down); //down
    }

    private void setListeners(int id) {
        View btn = findViewById(id);
        btn.setOnClickListener(this);
        btn.setOnLongClickListener(this);
        btn.setOnTouchListener(this);
    }

    private void updateLabels() {
        changeViewValue(tw_value);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            switch (v.getId()) {
                case R.id.widget_datetime_picker_up:
                case R.id.widget_datetime_picker_down:
                    if(mAutoIncrementDecrement) {
                        mAutoIncrementDecrement = false;
                    }
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the button's own click and long-click
        // handling still runs.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.widget_datetime_picker_up:
            case R.id.widget_datetime_picker_down:
                mAutoIncrementDecrement = true;
                // post only queues the first step, so it runs after this method returns and sees
                // the start delay set just below.
                mRepeatUpdateHandler.post(new DateTimeUpdater(v.getId()));
                mAutoupdateDelay = REPEAT_DELAY_START;
            break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        performChangeValue(v.getId());
    }

    private void incrementValue(TextView tv) {
        if(mValue < mMax) {
             mValue++;
        } else {
            // Wrapping resets the repeat delay, so a held button slows down again after passing a
            // bound; with max 59, the value 59 steps to min and the next repeat waits 250 ms.
            mValue = mMin;
            mAutoupdateDelay = REPEAT_DELAY_START;
        }
        changeViewValue(tv);
    }

    private void decrementValue(TextView tv) {
        if(mValue > mMin) {
            mValue--;
        } else {
            mValue = mMax;
            mAutoupdateDelay = REPEAT_DELAY_START;
        }
        changeViewValue(tv);
    }

    private void changeViewValue(TextView tv) {
        // %02d pads to two digits, so 5 shows as 05 while 123 stays 123.
        tv.setText(String.format("%02d", mValue));
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int aValue) {
        mValue = aValue;
        changeViewValue(tw_value);
    }

    private void performChangeValue(int id) {
        switch (id) {
            case R.id.widget_datetime_picker_up:
                 incrementValue(tw_value);
            break;
            case R.id.widget_datetime_picker_down:
                decrementValue(tw_value);
            break;
        }
        updateLabels();
    }

    private class DateTimeUpdater implements Runnable {

        private int mButtonId;

        public DateTimeUpdater(int id) {
            mButtonId = id;
        }

        @Override
        public void run() {
            // Once the flag is cleared, a run that is already queued does nothing, which ends the
            // chain.
            if (mAutoIncrementDecrement) {
                performChangeValue(mButtonId);
                if(mAutoupdateDelay > REPEAT_DELAY_MIN) {
                    mAutoupdateDelay -= REPEAT_DELAY_DELTA;
                }
                // Each run posts a new updater with the shortened delay.
                mRepeatUpdateHandler.postDelayed(new DateTimeUpdater(mButtonId), mAutoupdateDelay);
            }
        }
    }
}
