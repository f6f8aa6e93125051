/*
 * Step-based date or time picker: three text fields, each with plus and minus buttons, show parts
 * of mDateTime according to mWidgetType, which comes from a styled attribute or setWidgetType. A
 * tap changes one Calendar field by one unit through performChangeDateTime, which clamps the
 * result to the optional min and max, redraws the fields with updateLabels and reports to the
 * single change listener. A long press starts a chain of DateTimeUpdater runnables on the view's
 * Handler that repeats the step with a shrinking delay until a touch up or cancel clears
 * mAutoIncrementDecrement.
 */
package com.solroren.sw.SWE.widget;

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

import com.solroren.sw.SWE.R;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class DateTimeWidget extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * performChangeDateTime may replace this object with a clone of a bound, so a reference handed
     * to the listener earlier can stop tracking later changes.
     */
    private Calendar mDateTime = Calendar.getInstance();
    /**
     * Optional bounds, stored as copies; null means no limit on that side.
     */
    private Calendar mDateTimeMin;
    private Calendar mDateTimeMax;

    private static final Logger LOG = Logger.getLogger(DateTimeWidget.class);

    /**
     * Bound to the looper of the thread that constructs the view; the repeat runnables run there.
     */
    private final Handler mRepeatUpdateHandler = new Handler();
    /**
     * True while a long-press repeat is running; set in onLongClick and cleared in onTouch on
     * release or cancel.
     */
    private boolean mAutoIncrementDecrement = false;

    public static final int WIDGET_TYPE_DATE = 1;
    public static final int WIDGET_TYPE_TIME = 2;
    public static final int WIDGET_TYPE_SHORT_TIME = 3;
    public static final int WIDGET_TYPE_SHORT_DATE = 4;

    private static final String MINUTE_FORMAT = "mm";
    private static final String YEAR_FORMAT = "yyyy";
    private static final String MONTH_FORMAT = "MMM";
    private static final String SECOND_FORMAT = "ss";

    /**
     * Marker passed as a format so changeDateTime shows the month name from mMonths instead of
     * calling DateFormat.
     */
    private static final String FULL_MONTH_FORMAT = "FULL_MONTH_FORMAT";

    /**
     * Repeat timing in milliseconds: after the immediate first step the gaps are 240, 230 and so
     * on, reaching 10 ms after 24 steps and staying there.
     */
    private static final long REPEAT_DELAY_START = 250;
    private static final long REPEAT_DELAY_DELTA = 10;
    private static final long REPEAT_DELAY_MIN = 10;

    private TextView mTextFirst;
    private TextView mTextSecond;
    private TextView mTextThird;

    private long mAutoupdateDelay;
    private int mWidgetType;

    public interface OnChangedListener{
        void onChanged(Calendar newDate);
    }

    private OnChangedListener mListiner;

    /**
     * Indexed by Calendar.MONTH, which is zero-based, so entry 0 is shown for the first month and
     * the array needs at least twelve entries.
     */
    private final String[] mMonths;

    public DateTimeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMonths = context.getResources().getStringArray(R.array.months);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Widget);

        // Falls back to the date layout when the attribute is absent; the TypedArray is recycled
        // as soon as the value is read.
        mWidgetType = a.getInt(20, WIDGET_TYPE_DATE);
        a.recycle();

        LOG.debug("mWidgetType: " + mWidgetType);

        LayoutInflater.from(context).inflate(R.layout.widget_datetime_picker, this, true);

        // The views must be found before the buttons are wired and before any label text is
        // written.
        initializeTextView();
        initializeButtons();
        configureTextView();
        updateLabels();
    }

    /**
     * value must be non-null; only its time is copied, and no min/max clamping is applied here.
     */
    public void setDateTime(Calendar value){
        mDateTime.setTime(value.getTime());
        updateLabels();
    }

    public Calendar getDateTime(){
        // Returns a copy, so callers cannot change the widget's state through it.
        return (Calendar) mDateTime.clone();
    }

    /**
     * A null argument leaves the existing bound in place rather than clearing it.
     */
    public void setMinMax(Calendar min, Calendar max){
        if (min != null)
        mDateTimeMin = (Calendar) min.clone();
        if (max != null)
        mDateTimeMax = (Calendar) max.clone();
    }

    /**
     * No range check: a value other than the four types makes both switches do nothing, leaving
     * the old text.
     */
    public void setWidgetType(int widgetType){
        mWidgetType = widgetType;
        configureTextView();
        updateLabels();
    }

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    public void setOnChangeListiner(OnChangedListener listiner) {
        mListiner = listiner;
    }

    private void initializeTextView() {
        mTextFirst = (TextView) findViewById(R.id.widget_datetime_picker_first_text);
        mTextSecond = (TextView) findViewById(R.id.widget_datetime_picker_second_text);
        mTextThird = (TextView) findViewById(R.id.widget_datetime_picker_third_text);
    }

    /**
     * Each caller runs updateLabels right after this and it rewrites the same views, so for
     * WIDGET_TYPE_DATE the day, month, year order set there is what remains on screen.
     */
    private void configureTextView(){
        switch (mWidgetType) {
            case WIDGET_TYPE_DATE:
                mTextFirst.setText(DateFormat.format(YEAR_FORMAT, mDateTime));
                mTextSecond.setText(DateFormat.format(MONTH_FORMAT, mDateTime));
                mTextThird.setText(DateFormat.format("d", mDateTime));
                break;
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
                mTextFirst.setText(mMonths[mDateTime.get(Calendar.MONTH)]);
                mTextSecond.setText(DateFormat.format(YEAR_FORMAT, mDateTime));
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
     * Click does single steps, long click starts repeats and touch stops them, so each button
     * needs all three listeners.
     */
    private void setListeners(int id){
        View plus = findViewById(id);
        plus.setOnClickListener(this);
        plus.setOnLongClickListener(this);
        plus.setOnTouchListener(this);
    }

    /**
     * Short types write only the first two views and leave the third one untouched.
     */
    private void updateLabels(){
        switch (mWidgetType) {
            case WIDGET_TYPE_DATE:
                mTextFirst.setText(DateFormat.format("d", mDateTime));
                mTextSecond.setText(DateFormat.format(MONTH_FORMAT, mDateTime));
                mTextThird.setText(DateFormat.format(YEAR_FORMAT, mDateTime));
                break;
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
                mTextFirst.setText(mMonths[mDateTime.get(Calendar.MONTH)]);
                mTextSecond.setText(DateFormat.format(YEAR_FORMAT, mDateTime));
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_UP or ACTION_CANCEL clears the repeat flag. Returning false lets the button still
        // handle the event as a click or long click.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            switch (v.getId()) {
                case R.id.widget_datetime_picker_first_plus:
                case R.id.widget_datetime_picker_first_minus:
                case R.id.widget_datetime_picker_second_plus:
                case R.id.widget_datetime_picker_second_minus:
                case R.id.widget_datetime_picker_third_plus:
                case R.id.widget_datetime_picker_third_minus:
                    if (mAutoIncrementDecrement) {
                        mAutoIncrementDecrement = false;
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()) {
            case R.id.widget_datetime_picker_first_plus:
            case R.id.widget_datetime_picker_first_minus:
            case R.id.widget_datetime_picker_second_plus:
            case R.id.widget_datetime_picker_second_minus:
            case R.id.widget_datetime_picker_third_plus:
            case R.id.widget_datetime_picker_third_minus:
                mAutoIncrementDecrement = true;
                // The runnable is posted, not run, so it executes after this callback returns and
                // sees the 250 ms delay set on the next line.
                mRepeatUpdateHandler.post( new DateTimeUpdater(v.getId()));
                mAutoupdateDelay = REPEAT_DELAY_START;
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        performChangeDateTime(v.getId());
    }

    /**
     * Each run does one step and posts a fresh instance for the next; once the flag is false, a
     * pending run does nothing and the chain ends.
     */
    private class DateTimeUpdater implements Runnable {

        private int mButtonId;

        public DateTimeUpdater(int buttonId){
            mButtonId = buttonId;
        }

        public void run() {
            if (mAutoIncrementDecrement) {
                performChangeDateTime(mButtonId);
                // Example: the delay drops from 250 to 240 on the first run and reaches 10 after
                // 24 runs, where this check stops any further decrease.
                if (mAutoupdateDelay > REPEAT_DELAY_MIN)
                    mAutoupdateDelay -= REPEAT_DELAY_DELTA;
                mRepeatUpdateHandler.postDelayed( new DateTimeUpdater(mButtonId), mAutoupdateDelay);
            }
        }
    }

    private void incrementTime(int calendarField, TextView mainView, String format){
        changeDateTime(1, calendarField, mainView, null, format);
    }

    private void decrementTime(int calendarField, TextView mainView, String format){
        changeDateTime(-1, calendarField, mainView, null, format);
    }

    private void incrementDate(int calendarField, TextView mainView, TextView dependedView, String format){
        changeDateTime(1, calendarField, mainView, dependedView, format);
    }

    private void decrementDate(int calendarField, TextView mainView, TextView dependedView, String format){
        changeDateTime(-1, calendarField, mainView, dependedView, format);
    }

    /**
     * changeCount is +1 or -1, and Calendar.add carries into larger fields, e.g. 31 Jan plus one
     * day gives 1 Feb, and 23:59 plus one minute rolls into the next day.
     */
    private void changeDateTime(int changeCount, int calendarField, TextView mainView, TextView dependedView, String format){
        switch (mWidgetType){
            case WIDGET_TYPE_DATE:
            case WIDGET_TYPE_SHORT_DATE:
                mDateTime.add(calendarField, changeCount);
                // The day is refreshed too because adding months or years can clamp it, e.g. 31
                // Jan plus one month becomes the last day of February.
                if (dependedView != null) {
                    mainView.setText(TextUtils.isEmpty(format) || !format.equals(FULL_MONTH_FORMAT) ? DateFormat.format(format, mDateTime) : mMonths[mDateTime.get(Calendar.MONTH)]);
                    dependedView.setText(DateFormat.format("d", mDateTime));
                } else {
                    // Without a depended view the main view gets the day number unless the
                    // month-name marker was passed.
                    mainView.setText(TextUtils.isEmpty(format) || !format.equals(FULL_MONTH_FORMAT) ? DateFormat.format("d", mDateTime) : mMonths[mDateTime.get(Calendar.MONTH)]);
                }
                break;
            case WIDGET_TYPE_TIME:
            case WIDGET_TYPE_SHORT_TIME:
                mDateTime.add(calendarField, changeCount);
                // Time paths pass an empty string for hours, which selects the k pattern; format
                // must not be null on this branch.
                if (format.length() == 0)
                    mainView.setText(DateFormat.format("k", mDateTime));
                else
                    mainView.setText(DateFormat.format(format, mDateTime));
                break;
        }
    }

    /**
     * Button meaning depends on the type: for date the first, second and third rows change day,
     * month and year; for short date the first two change month and year; otherwise hours, minutes
     * and seconds. For any type but date, the third buttons change seconds. Text the helpers write
     * may land in another view, since updateLabels below rewrites them all.
     */
    private void performChangeDateTime(int buttonId){
        switch (buttonId) {
            case R.id.widget_datetime_picker_first_plus:
                if (mWidgetType == WIDGET_TYPE_DATE)
                    incrementDate(Calendar.DAY_OF_MONTH, mTextFirst, null, null);
                else if (mWidgetType == WIDGET_TYPE_SHORT_DATE)
                    incrementTime(Calendar.MONTH, mTextFirst, FULL_MONTH_FORMAT);
                else
                    incrementTime(Calendar.HOUR_OF_DAY, mTextThird, "");
                break;

            case R.id.widget_datetime_picker_first_minus:
                if (mWidgetType == WIDGET_TYPE_DATE)
                    decrementDate(Calendar.DAY_OF_MONTH, mTextFirst, null, null);
                else if (mWidgetType == WIDGET_TYPE_SHORT_DATE)
                    decrementTime(Calendar.MONTH, mTextFirst, FULL_MONTH_FORMAT);
                else
                    decrementTime(Calendar.HOUR_OF_DAY, mTextThird, "");
                break;

            case R.id.widget_datetime_picker_second_plus:
                if (mWidgetType == WIDGET_TYPE_DATE)
                    incrementDate(Calendar.MONTH, mTextSecond, mTextFirst, MONTH_FORMAT);
                else if (mWidgetType == WIDGET_TYPE_SHORT_DATE)
                    incrementTime(Calendar.YEAR, mTextSecond, YEAR_FORMAT);
                else
                    incrementTime(Calendar.MINUTE, mTextSecond, MINUTE_FORMAT);
                break;

            case R.id.widget_datetime_picker_second_minus:
                if (mWidgetType == WIDGET_TYPE_DATE)
                    decrementDate(Calendar.MONTH, mTextSecond, mTextFirst, MONTH_FORMAT);
                else if (mWidgetType == WIDGET_TYPE_SHORT_DATE)
                    decrementTime(Calendar.YEAR, mTextSecond, YEAR_FORMAT);
                else
                    decrementTime(Calendar.MINUTE, mTextSecond, MINUTE_FORMAT);
                break;

            case R.id.widget_datetime_picker_third_plus:
                if (mWidgetType == WIDGET_TYPE_DATE)
                    incrementDate(Calendar.YEAR, mTextThird, mTextFirst, YEAR_FORMAT);
                else
                    incrementTime(Calendar.SECOND, mTextFirst, SECOND_FORMAT);
                break;

            case R.id.widget_datetime_picker_third_minus:
                if (mWidgetType == WIDGET_TYPE_DATE)
                    decrementDate(Calendar.YEAR, mTextThird, mTextFirst, YEAR_FORMAT);
                else
                    decrementTime(Calendar.SECOND, mTextFirst, SECOND_FORMAT);
                break;
        }

        // Clamping replaces the object with a clone of the bound, e.g. stepping below a minimum
        // sets the value to exactly that minimum, time included.
        if (mDateTimeMin != null && mDateTime.before(mDateTimeMin))
            mDateTime = (Calendar) mDateTimeMin.clone();

        if (mDateTimeMax != null && mDateTime.after(mDateTimeMax))
            mDateTime = (Calendar) mDateTimeMax.clone();

        // Redraws every field from the final, clamped value.
        updateLabels();

        // The listener gets the widget's own instance, after min/max clamping.
        if (mListiner != null)
            mListiner.onChanged(mDateTime);
    }
}
