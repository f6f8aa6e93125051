/*
 * A date-range filter view for the attendee list. onCreateView builds two date buttons plus apply
 * and clean buttons, and all four route to one onClick. The date buttons open a shared
 * DatePickerDialog in the filter holder, and onDateSet writes the chosen day back to whichever
 * Calendar mCurrentDateTimePikker names. Apply checks that the start is not after the end, then
 * marks the filter selected and hands both Calendars to the superclass. getFilterTextValue returns
 * text only while that mark is set, and resetViewFilter sets both ends back to the current time.
 */
package com.solroren.sw.supervisor.attendees;

import android.os.Handler;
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

public class AttendeesDataFilter extends CustomViewFilter implements View.OnClickListener, DatePickerDialog.OnDateSetListener{
    
    /**
     * The range edited by the pickers. It is null until onCreateView runs, which is why
     * resetViewFilter checks it before touching it.
     */
    private Calendar mStartDateValue;
    private Calendar mEndDateValue;

    private Button mStartDate;
    private Button mEndDate;
    
    /**
     * Set only by a successful apply and cleared by reset; it decides whether getFilterTextValue
     * returns an empty string or the formatted range.
     */
    private boolean mIsFilterSelected = false;
    private DatePickerDialog mDatePickerDialog;
    
    /**
     * Id of the date button whose picker was opened last, or -1 before any picker; onDateSet
     * ignores a result when it matches neither button.
     */
    private int mCurrentDateTimePikker = -1;


    @Override
    public View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.svm_attendee_filter_date, null);
        mStartDate = (Button)view.findViewById(R.id.svm_attendee_filter_date_start);
        mEndDate = (Button)view.findViewById(R.id.svm_attendee_filter_date_end);
        
        view.findViewById(R.id.svm_attendee_filter_date_apply_button).setOnClickListener(this);
        view.findViewById(R.id.svm_attendee_filter_date_clean_button).setOnClickListener(this);
        
        mStartDate.setOnClickListener(this);
        mEndDate.setOnClickListener(this);

        // Both ends start at the current moment, and the end is created second, so an untouched
        // range passes the start-not-after-end check in canFiltring.
        mStartDateValue = Calendar.getInstance();
        mEndDateValue = Calendar.getInstance();
        
        setDate(mStartDate, mStartDateValue.getTimeInMillis());
        setDate(mEndDate, mEndDateValue.getTimeInMillis());
        
        return view;
    }

    @Override
    public void resetViewFilter() {
        mIsFilterSelected = false;
        if (mStartDateValue != null && mEndDateValue != null) {
            mStartDateValue.setTimeInMillis(System.currentTimeMillis());
            mEndDateValue.setTimeInMillis(System.currentTimeMillis());
            setDate(mStartDate, mStartDateValue.getTimeInMillis());
            setDate(mEndDate, mEndDateValue.getTimeInMillis());
        }
    }

    @Override
    public String getFilterTextValue() {
        String value = "";
        if (mIsFilterSelected) {
            // Each end is formatted as a numeric day and month without a year, and the two are
            // joined by " - ".
            value = DateUtils.formatDateTime(getActivity(), mStartDateValue.getTimeInMillis(), 
                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR)
                    + " - "
                    + DateUtils.formatDateTime(getActivity(), mEndDateValue.getTimeInMillis(),
                            DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        }
        return value;
    }

    @Override
    public void onClick(View v) {
        // One dialog is created lazily and reused for both buttons; initialize reloads it with the
        // clicked end's date on each open.
        if (mDatePickerDialog == null) {
            mDatePickerDialog = new DatePickerDialog();
            mDatePickerDialog.setYearVisibile(false);
            mDatePickerDialog.setFragmentMode(true);
        }
        switch (v.getId()) {
            case R.id.svm_attendee_filter_date_start:
                if (mStartDateValue != null) {
                    mDatePickerDialog.initialize(
                            mStartDateValue.get(Calendar.YEAR), 
                            mStartDateValue.get(Calendar.MONTH),
                            mStartDateValue.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.setOnDateSetListener(this);
                    mCurrentDateTimePikker = R.id.svm_attendee_filter_date_start;
                }
                showDateTimePiker();
                break;
            case R.id.svm_attendee_filter_date_end:
                if (mStartDateValue != null) {
                    mDatePickerDialog.initialize(
                            mEndDateValue.get(Calendar.YEAR), 
                            mEndDateValue.get(Calendar.MONTH),
                            mEndDateValue.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.setOnDateSetListener(this);
                    mCurrentDateTimePikker = R.id.svm_attendee_filter_date_end;
                }
                showDateTimePiker();
                break;
            case R.id.svm_attendee_filter_date_apply_button:
                if (canFiltring()) {
                    mIsFilterSelected = true;
                    // The superclass receives the start first and the end second.
                    setFilterValueFromCalendarArray(new Calendar[]{mStartDateValue, mEndDateValue});
                }
                break;
            case R.id.svm_attendee_filter_date_clean_button:
                resetFilter();
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        switch (mCurrentDateTimePikker) {
            case R.id.svm_attendee_filter_date_start:
                // Calendar.set with year, month and day keeps the existing time of day, so only
                // the date changes. The month is passed straight through, using the same numbering
                // the dialog was initialized with from Calendar.MONTH.
                mStartDateValue.set(year, monthOfYear, dayOfMonth);
                setDate(mStartDate, mStartDateValue.getTimeInMillis());
                break;
            case R.id.svm_attendee_filter_date_end:
                mEndDateValue.set(year, monthOfYear, dayOfMonth);
                setDate(mEndDate, mEndDateValue.getTimeInMillis());
                break;

            default:
                break;
        }
        
    }
    
    private void setDate(TextView dateTextView, long date) {
        dateTextView.setText(getFormatedDate(date));
    }
    
    private String getFormatedDate(long date) {
        return DateUtils.formatDateTime(getActivity(),
                date,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_WEEKDAY);
    }
    
    private boolean canFiltring(){
        boolean isValid = true;
        // Compares full timestamps. For example, a start of 12 May with an end of 10 May fails and
        // leaves the filter unapplied.
        if (mStartDateValue.getTimeInMillis() > mEndDateValue.getTimeInMillis()) {
            isValid = false;
            // The button has to be focusable in touch mode so that requestFocus takes effect and
            // the error on it is shown.
            mStartDate.setFocusableInTouchMode(true);
            mStartDate.setError(getString(R.string.svm_attendee_filter_date_incorrect_date));
            // Marks the end button as well, but with no message text.
            mEndDate.setError("");
            
            mStartDate.requestFocus();
            
            // clear the error marks after a short delay
            Handler handler = new Handler();
            // After 3000 ms both error marks are cleared, and the start button goes back to
            // non-focusable, undoing the steps above.
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    mStartDate.setError(null);
                    mEndDate.setError(null);
                    mStartDate.setFocusableInTouchMode(false);
                    mStartDate.clearFocus();
                }
            }, 3000);
        }
        return isValid;
    }
    
    private void showDateTimePiker() {
        // The picker replaces whatever the filter holder shows and is added to the back stack, so
        // back returns to the filter view.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_to_right);
        transaction.replace(R.id.filter_holder, mDatePickerDialog);
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
