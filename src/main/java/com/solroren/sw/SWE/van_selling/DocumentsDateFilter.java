/*
 * Toolbar filter that lets the user pick a start and end date for the documents list. getInstance
 * seeds both calendars from a DateRangeFilter, and onCreateView shows them on two buttons. A
 * button click opens a DatePickerDialog inside the filter holder; onDateSet then writes the picked
 * day into the matching calendar, keeps the start from passing the end and pushes both calendars
 * as the filter value. mCurrentDateTimePikker records which button opened the picker, so a click
 * has to come before the callback.
 */
package com.solroren.sw.SWE.van_selling;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class DocumentsDateFilter extends CustomViewFilter implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    private Button mStartDate;
    private Button mEndDate;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Live start and end values, followed by the pair that resetViewFilter copies back; nothing
     * else assigns the reset pair, so a reset returns both dates to the moment this object was
     * created.
     */
    private Calendar mStartDateValue = Calendar.getInstance();
    private Calendar mEndDateValue = Calendar.getInstance();
    private Calendar mStartDateValueReset = Calendar.getInstance();
    private Calendar mEndDateValueReset = Calendar.getInstance();
    /**
     * -1 until a button is clicked, afterwards the id of the button whose picker was opened;
     * onDateSet matches neither case while it is -1 and does nothing.
     */
    private int mCurrentDateTimePikker = -1;

    public static DocumentsDateFilter getInstance(DateRangeFilter dateRange) {
        DocumentsDateFilter filter = new DocumentsDateFilter();
        filter.init(dateRange);
        return filter;
    }

    private void init(DateRangeFilter dateRange) {
        // Only the time is copied with setTime, so later picks change these calendars and not the
        // caller's.
        mStartDateValue.setTime(dateRange.getDateFrom().getTime());
        mEndDateValue.setTime(dateRange.getDateTo().getTime());
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        final View root = inflater.inflate(R.layout.filter_documents_date, null);
        mStartDate = (Button) root.findViewById(R.id.filter_documents_date_date_start);
        mEndDate = (Button) root.findViewById(R.id.filter_documents_date_date_end);

        mStartDate.setOnClickListener(this);
        mEndDate.setOnClickListener(this);

        // Both buttons show weekday and date without the year, formatted by getFormatedDate.
        setDate(mStartDate, mStartDateValue.getTimeInMillis());
        setDate(mEndDate, mEndDateValue.getTimeInMillis());

        return root;
    }

    @Override
    public void resetViewFilter() {
        // Only the calendars are restored here; the button labels are not touched.
        mStartDateValue.setTime(mStartDateValueReset.getTime());
        mEndDateValue.setTime(mEndDateValueReset.getTime());
    }

    @Override
    public String getFilterTextValue() {
        // Summary text is "start - end", each side a numeric date without year in the activity's
        // locale format.
        return DateUtils.formatDateTime(getActivity(), mStartDateValue.getTimeInMillis(),
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR)
                + " - "
                + DateUtils.formatDateTime(getActivity(), mEndDateValue.getTimeInMillis(),
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
    }

    @Override
    public void onClick(View v) {
        // A new picker is made on every click, with the year hidden and fragment mode on, and is
        // seeded from the calendar of the pressed button; Calendar.MONTH is zero-based and is
        // passed unchanged.
        mDatePickerDialog = new DatePickerDialog();
        mDatePickerDialog.setYearVisibile(false);
        mDatePickerDialog.setFragmentMode(true);
        switch (v.getId()) {
            case R.id.filter_documents_date_date_start:
                if (mStartDateValue != null) {
                    mDatePickerDialog.initialize(
                            mStartDateValue.get(Calendar.YEAR),
                            mStartDateValue.get(Calendar.MONTH),
                            mStartDateValue.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.setOnDateSetListener(this);
                    mCurrentDateTimePikker = R.id.filter_documents_date_date_start;
                }
                showDateTimePiker();
                break;
            case R.id.filter_documents_date_date_end:
                if (mStartDateValue != null) {
                    mDatePickerDialog.initialize(
                            mEndDateValue.get(Calendar.YEAR),
                            mEndDateValue.get(Calendar.MONTH),
                            mEndDateValue.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.setOnDateSetListener(this);
                    mCurrentDateTimePikker = R.id.filter_documents_date_date_end;
                }
                showDateTimePiker();
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        switch (mCurrentDateTimePikker) {
            case R.id.filter_documents_date_date_start:
                // set(year, month, day) changes only the date fields, so the time of day already
                // in the calendar is kept and counts in the comparison below.
                mStartDateValue.set(year, monthOfYear, dayOfMonth);
                setDate(mStartDate, mStartDateValue.getTimeInMillis());
                // A start later than the end is pulled back to the end value; for example, with
                // the end on the 5th, picking the 10th as start leaves the start on the 5th.
                if (mStartDateValue.getTimeInMillis() > mEndDateValue.getTimeInMillis()) {
                    mStartDateValue.setTime(mEndDateValue.getTime());
                    setDate(mStartDate, mStartDateValue.getTimeInMillis());
                }
                // Both calendars are passed as a two-element array, start first.
                setFilterValueFromCalendarArray(new Calendar[]{mStartDateValue, mEndDateValue});
                break;
            case R.id.filter_documents_date_date_end:
                mEndDateValue.set(year, monthOfYear, dayOfMonth);
                setDate(mEndDate, mEndDateValue.getTimeInMillis());
                // An end picked before the start also moves the start down to the new end, so the
                // chosen end always stands.
                if (mStartDateValue.getTimeInMillis() > mEndDateValue.getTimeInMillis()) {
                    mStartDateValue.setTime(mEndDateValue.getTime());
                    setDate(mStartDate, mStartDateValue.getTimeInMillis());
                }
                setFilterValueFromCalendarArray(new Calendar[]{mStartDateValue, mEndDateValue});
                break;
        }
    }

    private void setDate(TextView v, long time) {
        String formatDate = getFormatedDate(time);
        v.setText(formatDate);
    }

    private String getFormatedDate(long dateInMillis) {
        int fDate = DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_NO_YEAR
                | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_WEEKDAY;
        String formatedDate;
        formatedDate = DateUtils.formatDateTime(getActivity(),
                dateInMillis, fDate);

        return formatedDate;
    }

    private void showDateTimePiker() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();
        ft.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_to_right);
        // The picker replaces the content of R.id.filter_holder and goes on the back stack, so
        // Back returns to the date buttons.
        ft.replace(R.id.filter_holder, mDatePickerDialog);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Interface for implementing in activity which use filter for specifying the date
     * range
     */
    public interface DateRangeFilter {
        Calendar getDateFrom();

        Calendar getDateTo();
    }

}
