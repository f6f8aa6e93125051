/*
 * Shows one date to filter daily plans by and lets the user change it with a date picker placed in
 * a frame inside the filter view. The working date, mDateValue, starts from the filter's stored
 * calendar in onRestoreStateFromValue, or from DbDailyPlans.getCurrentCalendarOnlyDate when none
 * was restored. onCreateView must run before picker callbacks, because it sets mDateButton, which
 * onDateSet and onClick write to. Picking a date only updates mDateValue and the button text. The
 * filter itself changes only when the apply or clean button calls setFilterValueFromCalendar.
 */
package com.solroren.sw.SWE.directory.daily_plans.filter;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.daily_plans.db.DbDailyPlans;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class DateFilter extends CustomViewFilter
        implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * Working date shared by every callback. getFilterTextValue and onClick read it without a null
     * check, so restore, onCreateView or resetViewFilter must have set it first.
     */
    private Calendar mDateValue;
    private Button mDateButton;
    private DatePickerDialog mDatePickerDialog;

    @Override
    protected void onRestoreStateFromValue() {
        mDateValue = mFilter.getCalendarValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        View dateFilter = inflater.inflate(R.layout.date_filter_simple_layout, null);
        dateFilter.findViewById(R.id.date_filter_date_apply_button).setOnClickListener(this);
        dateFilter.findViewById(R.id.date_filter_date_clean_button).setOnClickListener(this);

        mDateButton = (Button) dateFilter.findViewById(R.id.date_filter_date_button);
        mDateButton.setOnClickListener(this);

        // Falls back to the current date only when nothing was restored, so a restored value
        // survives the view being built again.
        if (mDateValue == null) {
            mDateValue = DbDailyPlans.getCurrentCalendarOnlyDate();
        }

        setDate(mDateButton, mDateValue.getTimeInMillis());

        return dateFilter;
    }

    @Override
    public void resetViewFilter() {
        Calendar calendar = DbDailyPlans.getCurrentCalendarOnlyDate();
        mDateValue = calendar;
        // Reset can run before any view exists. In that case only the value is replaced, and
        // onCreateView later shows the new value.
        if (mDateButton != null)
            setDate(mDateButton, mDateValue.getTimeInMillis());

    }

    @Override
    public String getFilterTextValue() {
        // Short numeric date without a year, used as the filter's text. The button shows a longer
        // format from setDate.
        return DateUtils.formatDateTime(getActivity(), mDateValue.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // Changes the shared Calendar in place. monthOfYear follows Calendar's zero-based months,
        // so it is passed on unchanged.
        mDateValue.set(year, monthOfYear, dayOfMonth);
        setDate(mDateButton, mDateValue.getTimeInMillis());
    }

    @Override
    public void onClick(View v) {
        // The dialog is built once with the year hidden and then reused on later clicks.
        if (mDatePickerDialog == null) {
            mDatePickerDialog = new DatePickerDialog();
            mDatePickerDialog.setYearVisibile(false);
            mDatePickerDialog.setFragmentMode(true);
        }
        switch (v.getId()) {
            case R.id.date_filter_date_button:
                // Seeds the picker with the working date on every open, so it shows the last
                // picked value.
                mDatePickerDialog.initialize(mDateValue.get(Calendar.YEAR), mDateValue.get(Calendar.MONTH), mDateValue.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(this);
                // Puts the picker into the filter's own calendar frame and adds it to the back
                // stack, so Back removes the picker.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.date_filter_calendar_frame, mDatePickerDialog).addToBackStack(null).commit();
                break;
            case R.id.date_filter_date_apply_button:
                setFilterValueFromCalendar(mDateValue);
                break;
            case R.id.date_filter_date_clean_button:
                // Clean resets to the current date and also commits it at once, without waiting
                // for apply.
                mDateValue = DbDailyPlans.getCurrentCalendarOnlyDate();
                setDate(mDateButton, mDateValue.getTimeInMillis());
                setFilterValueFromCalendar(mDateValue);
                break;
            default:
                break;
        }
    }


    /**
     * Writes an abbreviated weekday plus the date, without a year, as the button text.
     */
    private void setDate(TextView dateTxt, long dateMilliseconds) {
        dateTxt.setText(DateUtils.formatDateTime(getActivity(), dateMilliseconds, DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));
    }
}
