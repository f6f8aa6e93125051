/*
 * Keeps the selected date in one Calendar and builds a spinner-style platform DatePicker from it,
 * bounded by the year range and first day of week. Every spinner change goes through
 * onDayOfMonthSelected, which updates the Calendar and tells every registered
 * OnDateChangedListener. In fragment mode the OnDateSetListener is also called at once; otherwise
 * it is called only when OK is pressed, which then dismisses the dialog. Setters must run before
 * onCreateView to take effect. The date and settings are written to the saved state and read back
 * in onCreate, ahead of view creation.
 */
package com.solroren.sw.corelib.widget.datetimepicker.date;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date picker, shown as a dialog (the date is reported when "done" is pressed) or placed into a
 * layout in fragment mode (every change is reported at once). Months are 0-based, as in Calendar.
 */
public class DatePickerDialog extends DialogFragment implements DatePickerController {

    /** Reports the picked date. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /** Told when the selected date changes. */
    public interface OnDateChangedListener {
        void onDateChanged();
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_MIN_YEAR = "min_year";
    private static final String KEY_MAX_YEAR = "max_year";
    private static final String KEY_FIRST_DAY = "first_day";
    private static final String KEY_FRAGMENT_MODE = "fragment_mode";
    private static final String KEY_YEAR_VISIBLE = "year_visible";

    /**
     * Starts at the current moment. Only year, month and day are ever set on it, so the time of
     * day from creation stays and is never reported.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * Filled by registerOnDateChangedListener. Listeners are never removed and are called in the
     * order added.
     */
    private final List<OnDateChangedListener> mChangedListeners = new ArrayList<>();
    private OnDateSetListener mCallBack;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Default year bounds, used by onCreateView for the picker's min and max dates unless
     * setYearRange changes them.
     */
    private int mMinYear = 1900;
    private int mMaxYear = 2100;
    private int mFirstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private boolean mFragmentMode;
    private boolean mYearVisible = true;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.initialize(year, month, day);
        return dialog;
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
        DatePickerDialog dialog = newInstance(year, month, day);
        dialog.setOnDateSetListener(listener);
        return dialog;
    }

    /**
     * Month is 0-based. Calendar is lenient by default, so an out-of-range day such as 32 rolls
     * into the next month rather than failing.
     */
    public void initialize(int year, int month, int day) {
        mCalendar.set(year, month, day);
    }

    public void initialize(OnDateSetListener listener, int year, int month, int day) {
        setOnDateSetListener(listener);
        initialize(year, month, day);
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        mCallBack = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
    }

    public void setYearRange(int minYear, int maxYear) {
        // Equal years are allowed and give a single-year range. An inverted range throws and
        // leaves the previous bounds unchanged.
        if (maxYear < minYear)
            throw new IllegalArgumentException("Year end must be larger than year start");
        mMinYear = minYear;
        mMaxYear = maxYear;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        mFirstDayOfWeek = firstDayOfWeek;
    }

    /** In fragment mode the picker has no "done" button and reports every change. */
    public void setFragmentMode(boolean fragmentMode) {
        mFragmentMode = fragmentMode;
    }

    public void setYearVisibile(boolean visible) {
        mYearVisible = visible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote. This runs before onCreateView, so the rebuilt
        // picker starts on the saved date and settings.
        if (savedInstanceState != null) {
            mCalendar.set(savedInstanceState.getInt(KEY_YEAR), savedInstanceState.getInt(KEY_MONTH),
                    savedInstanceState.getInt(KEY_DAY));
            mMinYear = savedInstanceState.getInt(KEY_MIN_YEAR);
            mMaxYear = savedInstanceState.getInt(KEY_MAX_YEAR);
            mFirstDayOfWeek = savedInstanceState.getInt(KEY_FIRST_DAY);
            mFragmentMode = savedInstanceState.getBoolean(KEY_FRAGMENT_MODE);
            mYearVisible = savedInstanceState.getBoolean(KEY_YEAR_VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        // Built in code with the platform spinner style. The calendar view is switched off, so
        // only the year, month and day spinners remain.
        DatePicker picker = new DatePicker(inflater.getContext(), null, 0, android.R.style.Widget_DatePicker);
        picker.setSpinnersShown(true);
        picker.setCalendarViewShown(false);
        picker.setFirstDayOfWeek(mFirstDayOfWeek);
        // Bounds are local midnight of 1 January of the min year and of 31 December of the max
        // year, from millis. With the defaults that is 1900-01-01 to 2100-12-31.
        picker.setMinDate(millis(mMinYear, Calendar.JANUARY, 1));
        picker.setMaxDate(millis(mMaxYear, Calendar.DECEMBER, 31));
        picker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> {
                    // Each spinner change updates the stored date and notifies change listeners.
                    // Only in fragment mode is the date-set callback fired here too, since there
                    // is no OK button then.
                    onDayOfMonthSelected(year, month, day);
                    if (mFragmentMode)
                        notifyDateSet();
                });
        if (!mYearVisible) {
            // The year spinner is looked up by the framework's internal id name. If no view is
            // found, the year stays visible.
            View year = picker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
            if (year != null)
                year.setVisibility(View.GONE);
        }
        root.addView(picker);

        // Dialog mode only: OK reports the current date and closes. Closing any other way reports
        // nothing.
        if (!mFragmentMode) {
            Button done = new Button(inflater.getContext());
            done.setText(android.R.string.ok);
            done.setOnClickListener(v -> {
                notifyDateSet();
                dismiss();
            });
            root.addView(done);
        }
        return root;
    }

    /**
     * Reads the date back from mCalendar, so it reports whatever onDayOfMonthSelected last stored.
     * Without a listener nothing happens.
     */
    private void notifyDateSet() {
        if (mCallBack != null)
            mCallBack.onDateSet(this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * clear() zeroes every field first, so the result is midnight of that date in the default time
     * zone, with no leftover time of day.
     */
    private static long millis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_YEAR, mCalendar.get(Calendar.YEAR));
        outState.putInt(KEY_MONTH, mCalendar.get(Calendar.MONTH));
        outState.putInt(KEY_DAY, mCalendar.get(Calendar.DAY_OF_MONTH));
        outState.putInt(KEY_MIN_YEAR, mMinYear);
        outState.putInt(KEY_MAX_YEAR, mMaxYear);
        outState.putInt(KEY_FIRST_DAY, mFirstDayOfWeek);
        outState.putBoolean(KEY_FRAGMENT_MODE, mFragmentMode);
        outState.putBoolean(KEY_YEAR_VISIBLE, mYearVisible);
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        // Listeners are told after the Calendar is updated, so getSelectedDay already returns the
        // new date when they run.
        mCalendar.set(year, month, day);
        for (OnDateChangedListener listener : mChangedListeners)
            listener.onDateChanged();
    }

    @Override
    public void onYearSelected(int year) {
        // Keeps the month and clamps the day to that month's length in the new year. For example,
        // 29 February 2024 with year 2023 becomes 28 February 2023, since February 2023 has 28
        // days.
        int month = mCalendar.get(Calendar.MONTH);
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        int day = Math.min(mCalendar.get(Calendar.DAY_OF_MONTH), first.getActualMaximum(Calendar.DAY_OF_MONTH));
        onDayOfMonthSelected(year, month, day);
    }

    @Override
    public void registerOnDateChangedListener(OnDateChangedListener listener) {
        mChangedListeners.add(listener);
    }

    @Override
    public SimpleMonthAdapter.CalendarDay getSelectedDay() {
        return new SimpleMonthAdapter.CalendarDay(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public int getMinYear() {
        return mMinYear;
    }

    @Override
    public int getMaxYear() {
        return mMaxYear;
    }
}
