/*
 * Picker that edits one Calendar through up to three text labels, each with plus and minus buttons
 * whose meaning depends on the widget type: day, month and year for dates, month and year for
 * short dates, hour, minute and second for times. A button press goes through
 * performChangeDateTime, which shifts one Calendar field by one, clamps the result into the
 * optional min/max range, redraws all labels with updateLabels and notifies the listener. A long
 * press on the third minus button starts an accelerating auto-repeat on a Handler that stops when
 * the touch ends.
 */
package com.solroren.sw.corelib.compat.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.corelib.R;

import java.util.Calendar;

public class DateTimeWidget extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * The edited value; it starts at the current time, and performChangeDateTime may replace it
     * with a clone of a bound, so a reference held elsewhere can go stale.
     */
    private Calendar mDateTime = Calendar.getInstance();
    /**
     * Optional bounds, null when unset; they are only applied after a button press.
     */
    private Calendar mDateTimeMin;
    private Calendar mDateTimeMax;
	private OnChangedListener mListiner;
    /**
     * Widget for choosing day, month and year
     */
	public static final int WIDGET_TYPE_DATE = 1;
    /**
     * Widget for choose time only
     */
	public static final int WIDGET_TYPE_TIME = 2;
    /**
     * Widget for choose hours and minutes
     *
     */
	public static final int WIDGET_TYPE_SHORT_TIME = 3;
    /**
     * Short version of date widget. Diff: return only Month and Year, without day
     */
    public static final int WIDGET_TYPE_SHORT_DATE = 4;
	
	/**
	 * One of the WIDGET_TYPE_ constants; any other value leaves the labels untouched and makes the
	 * field change in changeDateTime a no-op.
	 */
	private int mWidgetType;
	
	private TextView mTextFirst, mTextSecond, mTextThird;
	
	/**
	 * Month names indexed by Calendar.MONTH, which is zero-based, so entry 0 must be January and
	 * the array needs all twelve.
	 */
	private final String[] mMonths;
	
	/**
	 * Created with no looper argument, it runs repeat steps on the looper of the thread that built
	 * the widget.
	 */
	private final Handler mRepeatUpdateHandler = new Handler();

	/**
	 * True while the long-press repeat is active; onTouch clears it, which ends the repeat at the
	 * next step.
	 */
	private boolean mAutoIncrementDecrement = false;
	/**
	 * Current pause between repeat steps in milliseconds, shrinking from REPEAT_DELAY_START by
	 * REPEAT_DELAY_DELTA down to REPEAT_DELAY_MIN.
	 */
	private long mAutoupdateDelay;
	
	private static final String MINUTE_FORMAT = "mm";
	private static final String MONTH_FORMAT = "MMM";
    /**
     * Not a date pattern but a marker that changeDateTime recognises to show the month name from
     * mMonths instead of formatting.
     */
    private static final String FULL_MONTH_FORMAT = "FULL_MONTH_FORMAT";
	private static final String YEAR_FORMAT = "yyyy";
	private static final String SECOND_FORMAT = "ss";

	private static final long REPEAT_DELAY_START = 250;
	private static final long REPEAT_DELAY_MIN = 10;
	private static final long REPEAT_DELAY_DELTA = 10;
	
	public DateTimeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mMonths = context.getResources().getStringArray(R.array.months);

        /*
          Widget type is read from a custom attribute
         */
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Widget);
        // The date picker is the default when the attribute is absent.
        mWidgetType = a.getInt(R.styleable.Widget_dialog_datetime_type,WIDGET_TYPE_DATE);
        a.recycle();
		
        LayoutInflater.from(context).inflate(R.layout.widget_datetime_picker, this, true);

		initializeTextView();
		initializeButtons();

		// configureTextView and updateLabels both write all labels; updateLabels runs last, so for
		// dates its day, month, year order is what shows.
		configureTextView();
        updateLabels();
    }	
	
	public void setDateTime(Calendar dateTime) {
		// Only the instant is copied; the value is not clamped to the bounds and the listener is
		// not called.
		mDateTime.setTime(dateTime.getTime());

        updateLabels();
	}
	
	public Calendar getDateTime() {
		// A clone, so callers cannot change the widget's value without going through it.
		return (Calendar)mDateTime.clone();
	}
	
	/**
	 * Limits the range of DateTime that can be chosen
	 * @param min smallest threshold
	 * @param max largest threshold
	 */
	public void setMinMax(Calendar min, Calendar max) {
		// A null argument keeps the earlier bound rather than clearing it; clones shield the
		// bounds from later changes by the caller, and the current value is not re-clamped here.
		if (min != null)
			mDateTimeMin = (Calendar)min.clone();
		if (max != null)
			mDateTimeMax = (Calendar)max.clone();

	}
	
	public void setWidgetType(int widgetType) {
		mWidgetType = widgetType;
		// Labels are rewritten right away so they match the new field layout.
		configureTextView();
		
        updateLabels();
	}

    public void setOnChangeListiner(OnChangedListener listiner) {
        mListiner = listiner;
    }

	private void initializeTextView() {
		mTextFirst = (TextView) findViewById(R.id.widget_datetime_picker_first_text);
		mTextSecond = (TextView) findViewById(R.id.widget_datetime_picker_second_text);
		mTextThird = (TextView) findViewById(R.id.widget_datetime_picker_third_text);
	}

	private void configureTextView() {
		switch (mWidgetType) {
		case WIDGET_TYPE_TIME:
			mTextFirst.setText(DateFormat.format("k", mDateTime));
			mTextSecond.setText(DateFormat.format(MINUTE_FORMAT, mDateTime));
			mTextThird.setText(DateFormat.format(SECOND_FORMAT, mDateTime));
			break;
			
		case WIDGET_TYPE_SHORT_TIME:
			mTextFirst.setText(DateFormat.format("k", mDateTime));
			mTextSecond.setText(DateFormat.format(MINUTE_FORMAT, mDateTime));
			break;

        case WIDGET_TYPE_SHORT_DATE:
            mTextFirst.setText(this.mMonths[this.mDateTime.get(Calendar.MONTH)]);
            mTextSecond.setText(DateFormat.format(YEAR_FORMAT, mDateTime));
            break;
			
		case WIDGET_TYPE_DATE:
			mTextFirst.setText(DateFormat.format(YEAR_FORMAT, mDateTime));
			mTextSecond.setText(DateFormat.format(MONTH_FORMAT, mDateTime));
			mTextThird.setText(DateFormat.format("d", mDateTime));
			break;

		default:
			break;
		}
	}

	private void initializeButtons() {
		setListeners(R.id.widget_datetime_picker_first_plus);
		setListeners(R.id.widget_datetime_picker_first_minus);
		setListeners(R.id.widget_datetime_picker_second_plus);
		setListeners(R.id.widget_datetime_picker_second_minus);
		setListeners(R.id.widget_datetime_picker_third_plus);
		setListeners(R.id.widget_datetime_picker_third_minus);
	}

	/**
	 * Every button gets all three listeners; only the third minus button reacts to long press and
	 * touch release.
	 */
	private void setListeners(int id) {
		View v = findViewById(id);
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);
		v.setOnTouchListener(this);
	}

	private void updateLabels() {
		switch (mWidgetType) {
		case WIDGET_TYPE_TIME:
			mTextFirst.setText(DateFormat.format("k", mDateTime));
			mTextSecond.setText(DateFormat.format(MINUTE_FORMAT, mDateTime));
			mTextThird.setText(DateFormat.format(SECOND_FORMAT, mDateTime));
			break;
			
		case WIDGET_TYPE_SHORT_TIME:
			mTextFirst.setText(DateFormat.format("k", mDateTime));
			mTextSecond.setText(DateFormat.format(MINUTE_FORMAT, mDateTime));
			break;

        case WIDGET_TYPE_SHORT_DATE:
            mTextFirst.setText(this.mMonths[this.mDateTime.get(Calendar.MONTH)]);
            mTextSecond.setText(DateFormat.format(YEAR_FORMAT, mDateTime));
            break;

		case WIDGET_TYPE_DATE:
			mTextFirst.setText(DateFormat.format("d", mDateTime));
			mTextSecond.setText(DateFormat.format(MONTH_FORMAT, mDateTime));
			mTextThird.setText(DateFormat.format(YEAR_FORMAT, mDateTime));
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Releasing or cancelling the touch on the third minus button stops the repeat; returning
		// false leaves the view's own click and long-click detection running.
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (R.id.widget_datetime_picker_third_minus == v.getId()
					&& mAutoIncrementDecrement) {
				mAutoIncrementDecrement = false;
			}
		}
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		if (R.id.widget_datetime_picker_third_minus == v.getId()) {
			mAutoIncrementDecrement = true;
			// When the handler's looper is the UI thread, the posted step runs after this method
			// returns, so it already sees the 250 ms delay set below.
			mRepeatUpdateHandler.post(new DateTimeUpdater(v.getId()));
			mAutoupdateDelay = REPEAT_DELAY_START;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		performChangeDateTime(v.getId());
    }
	
	private void incrementTime(int field, TextView label1, String format) {
		changeDateTime(1, field, label1, null, format);		
	}
	
	private void decrementTime(int field, TextView label1, String format) {
		changeDateTime(-1, field, label1, null, format);
	}
	
	private void incrementDate(int field, TextView label1, TextView label2, String format) {
		changeDateTime(1, field, label1, label2, format);		
	}
	
	private void decrementDate(int field, TextView label1, TextView label2, String format) {
		changeDateTime(-1, field, label1, label2, format);
	}	
	
	/**
	 * num is +1 or -1. Calendar.add carries into larger fields, e.g. one day after 31 January
	 * gives 1 February, and one month after 31 January gives the last day of February. The label
	 * written here is redrawn by updateLabels once performChangeDateTime finishes.
	 */
	private void changeDateTime(int num, int dateTimeField, TextView label1, TextView label2, String format) {
		switch (mWidgetType) {
		case WIDGET_TYPE_TIME:
		case WIDGET_TYPE_SHORT_TIME:
			mDateTime.add(dateTimeField,num);
			
			// In the time branch format must be non-null, since length() is called on it; an empty
			// format means the hour, shown with the "k" pattern.
			if (format.length() == 0)
				label1.setText(DateFormat.format("k", mDateTime));
			else
				label1.setText(DateFormat.format(format, mDateTime));
			break;
			
		case WIDGET_TYPE_SHORT_DATE:
        case WIDGET_TYPE_DATE:			
			mDateTime.add(dateTimeField,num);
			
            if (label2 != null) {
				if (TextUtils.isEmpty(format) || !format.equals(FULL_MONTH_FORMAT))
					label1.setText(DateFormat.format(format, mDateTime));
				else
					label1.setText(this.mMonths[mDateTime.get(Calendar.MONTH)]);
				label2.setText(DateFormat.format("d", mDateTime));
			}
			else {
                // With no second label, a null format, as the day buttons pass, shows the day of
                // month; the month marker shows the month name.
                if (TextUtils.isEmpty(format) || !format.equals(FULL_MONTH_FORMAT))
                    label1.setText(DateFormat.format("d", mDateTime));
                else
                    label1.setText(this.mMonths[mDateTime.get(Calendar.MONTH)]);
			}
			break;

		default:
			break;
		}

	}

    /**
     * Maps each of the six button ids to a field: for dates first, second and third are day, month
     * and year; for short dates first and second are month and year; for times hour, minute and
     * second.
     */
    private void performChangeDateTime(int id) {
        if (R.id.widget_datetime_picker_first_plus == id) {
            if (mWidgetType == WIDGET_TYPE_DATE)
                incrementDate(Calendar.DAY_OF_MONTH, mTextFirst, null, null);
            else if(mWidgetType == WIDGET_TYPE_SHORT_DATE)
                incrementTime(Calendar.MONTH, mTextFirst, FULL_MONTH_FORMAT);
            else
                incrementTime(Calendar.HOUR_OF_DAY, mTextThird, "");

        } else if (R.id.widget_datetime_picker_second_plus == id) {
            if (mWidgetType == WIDGET_TYPE_DATE)
                incrementDate(Calendar.MONTH, mTextSecond, mTextFirst, MONTH_FORMAT);
            else if(mWidgetType == WIDGET_TYPE_SHORT_DATE)
                incrementTime(Calendar.YEAR, mTextSecond, YEAR_FORMAT);
            else
                incrementTime(Calendar.MINUTE, mTextSecond, MINUTE_FORMAT);

        } else if (R.id.widget_datetime_picker_third_plus == id) {
            if (mWidgetType == WIDGET_TYPE_DATE)
                incrementDate(Calendar.YEAR, mTextThird, mTextFirst, YEAR_FORMAT);
            else
                incrementTime(Calendar.SECOND, mTextFirst, SECOND_FORMAT);

        } else if (R.id.widget_datetime_picker_first_minus == id) {
            if (mWidgetType == WIDGET_TYPE_DATE)
                decrementDate(Calendar.DAY_OF_MONTH, mTextFirst, null, null);
            else if(mWidgetType == WIDGET_TYPE_SHORT_DATE)
                decrementTime(Calendar.MONTH, mTextFirst, FULL_MONTH_FORMAT);
            else
                decrementTime(Calendar.HOUR_OF_DAY, mTextThird, "");

        } else if (R.id.widget_datetime_picker_second_minus == id) {
            if (mWidgetType == WIDGET_TYPE_DATE)
                decrementDate(Calendar.MONTH, mTextSecond, mTextFirst, MONTH_FORMAT);
            else if(mWidgetType == WIDGET_TYPE_SHORT_DATE)
                decrementTime(Calendar.YEAR, mTextSecond, YEAR_FORMAT);
            else
                decrementTime(Calendar.MINUTE, mTextSecond, MINUTE_FORMAT);

        } else if (R.id.widget_datetime_picker_third_minus == id) {
            if (mWidgetType == WIDGET_TYPE_DATE)
                decrementDate(Calendar.YEAR, mTextThird, mTextFirst, YEAR_FORMAT);
            else
                decrementTime(Calendar.SECOND, mTextFirst, SECOND_FORMAT);
        }

		// Clamping replaces the value with a copy of the bound, e.g. one day back from a minimum
		// of 1 March leaves the minimum itself, time of day included.
		if (mDateTimeMin != null && mDateTime.before(mDateTimeMin))
			mDateTime = (Calendar)mDateTimeMin.clone();

		if (mDateTimeMax != null && mDateTime.after(mDateTimeMax))
			mDateTime = (Calendar)mDateTimeMax.clone();
			
		// Redraws every label, which overrides whatever label changeDateTime wrote.
		updateLabels();

		// The listener receives the widget's own Calendar, not a clone as getDateTime gives.
		if (mListiner != null)
			mListiner.onChanged(mDateTime);
    }

    public interface OnChangedListener {
        void onChanged(Calendar calendar);
    }
	
	/**
	 * One step of the long-press repeat; each run schedules a fresh step until
	 * mAutoIncrementDecrement turns false.
	 */
	private class DateTimeUpdater implements Runnable {
		private int button;
		
		public DateTimeUpdater(int button) {
			this.button = button;
		}
		
		@Override
		public void run() {
			if (mAutoIncrementDecrement) {
				performChangeDateTime(button);
				
				// Delays run 240, 230 and so on down to 10 ms, reached after 24 steps, then stay
				// there.
				if (mAutoupdateDelay > REPEAT_DELAY_MIN)
					mAutoupdateDelay -= REPEAT_DELAY_DELTA;
				
				mRepeatUpdateHandler.postDelayed(new DateTimeUpdater(button), mAutoupdateDelay);
			}
		}
	}
}
