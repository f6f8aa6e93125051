/*
 * Date-range filter view: two buttons show a start and an end date, each opening one shared
 * DatePickerDialog fragment, while Apply and Clean buttons commit or restore the range. The
 * Calendar objects passed to getInstance are stored, not copied, so picks, clearing and validation
 * all change the caller's objects in place. setDefaultValue parses the allowed bounds into the
 * reset calendars, which serve both as the reset target and as the inclusive window that
 * canFiltering checks the picked range against. Once Apply passes validation, mIsFilterSelected is
 * set and getFilterTextValue reports the range; resetViewFilter clears that flag again.
 */
package com.solroren.sw.SWE.directory.sales_plans;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SalesPlanesDataFilter extends CustomViewFilter implements View.OnClickListener, DatePickerDialog.OnDateSetListener{

    private Button mStartDate;
    private Button mEndDate;
    private Calendar mStartDateValue;
    private Calendar mEndDateValue;

    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Until setDefaultValue replaces them, both reset bounds hold the moment this filter was
     * constructed.
     */
    private Calendar mStartDateValueReset = Calendar.getInstance();
    private Calendar mEndDateValueReset = Calendar.getInstance();

    /**
     * True only between a successful Apply and the next resetViewFilter, and decides whether
     * getFilterTextValue returns any text.
     */
    private boolean mIsFilterSelected = false;

    // for holding value for last clicked button -- for all buttons in this filter this is one timer picker
    private int mCurrentDateTimePikker = -1;

    /**
     * Created lazily on the first click and reused for both date buttons; onDateSet uses
     * mCurrentDateTimePikker to tell which button it is answering.
     */
    private DatePickerDialog mDatePickerDialog;

    //Factory metods for getting instances
    public static SalesPlanesDataFilter getInstance(Calendar startDatePeriod, Calendar endDatePeriod){
        SalesPlanesDataFilter instance = new SalesPlanesDataFilter();
        // init must run before onCreateView, which reads both calendars without a null check.
        instance.init(
                startDatePeriod,
                endDatePeriod
        );
        return instance;
    }

    //Manual DI
    private void init(Calendar startDatePeriod, Calendar endDatePeriod){
        mStartDateValue = startDatePeriod;
        mEndDateValue = endDatePeriod;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        final View v = inflater.inflate(R.layout.frg_sales_planes_data_filter, null);

        mStartDate = (Button) v.findViewById(R.id.frg_sales_planes_filter_date_start);
        mEndDate = (Button) v.findViewById(R.id.frg_sales_planes_filter_date_end);

        View applyButton = v.findViewById(R.id.frg_sales_planes_filter_date_apply_button);
        applyButton.setOnClickListener(this);
        View cleanButton = v.findViewById(R.id.frg_sales_planes_filter_date_clean_button);
        cleanButton.setOnClickListener(this);
        mStartDate.setOnClickListener(this);
        mEndDate.setOnClickListener(this);
        // The buttons show the working values, not the reset bounds, so a recreated view keeps the
        // last picked range.
        setDate(mStartDate, mStartDateValue.getTimeInMillis());
        setDate(mEndDate, mEndDateValue.getTimeInMillis());

        return v;
    }

    @Override
    public void resetViewFilter() {
        mIsFilterSelected = false;
        // Until init has run and onCreateView has found the buttons, only the flag is cleared.
        if(mStartDateValue == null || mEndDateValue == null
            || mStartDate == null || mEndDate == null){ //prevent NPE
            return;
        }
        // Only the button texts go back to the reset bounds; the working calendars are left
        // untouched here, so callers such as canFiltering set them before calling this.
        setDate(mStartDate, mStartDateValueReset.getTimeInMillis());
        setDate(mEndDate, mEndDateValueReset.getTimeInMillis());
    }

    @Override
    public String getFilterTextValue() {
        // Both ends are formatted as numeric day and month without year, following the device
        // locale, and joined by " - ".
        if (mIsFilterSelected)
            return DateUtils.formatDateTime(getActivity(), mStartDateValue.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                            | DateUtils.FORMAT_NUMERIC_DATE)
                    + " - "
                    + DateUtils.formatDateTime(getActivity(), mEndDateValue.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                            | DateUtils.FORMAT_NUMERIC_DATE);
        else
            return "";
    }

    @Override
    public void onClick(View v) {
        // A single dialog with the year hidden serves both buttons and is shown as a fragment by
        // showDateTimePiker.
        if (mDatePickerDialog == null) {
            mDatePickerDialog = new DatePickerDialog();
            mDatePickerDialog.setYearVisibile(false);
            mDatePickerDialog.setFragmentMode(true);
        }

        switch (v.getId()) {
            case R.id.frg_sales_planes_filter_date_start: {
                if (mStartDateValue != null) {

                    mDatePickerDialog.initialize(mStartDateValue.get(Calendar.YEAR),
                            mStartDateValue.get(Calendar.MONTH),
                            mStartDateValue.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.setOnDateSetListener(this);
                    // Recorded so onDateSet knows which calendar and button to update.
                    mCurrentDateTimePikker = R.id.frg_sales_planes_filter_date_start;
                }
                showDateTimePiker();
                break;
            }
            case R.id.frg_sales_planes_filter_date_end: {
                if (mStartDateValue != null) {
                    mDatePickerDialog.initialize(mEndDateValue.get(Calendar.YEAR),
                            mEndDateValue.get(Calendar.MONTH),
                            mEndDateValue.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.setOnDateSetListener(this);
                    mCurrentDateTimePikker = R.id.frg_sales_planes_filter_date_end;
                }
                showDateTimePiker();
                break;
            }
            case R.id.frg_sales_planes_filter_date_apply_button: {
                // canFiltering may rewrite both calendars and show errors; on failure the filter
                // value is not published.
                boolean isFiltering = canFiltering();
                if (isFiltering) {
                    mIsFilterSelected = true;

                    // Passes the same calendar objects this filter keeps mutating, start first and
                    // end second.
                    setFilterValueFromCalendarArray(new Calendar[]{mStartDateValue, mEndDateValue});
                }

                break;
            }
            case R.id.frg_sales_planes_filter_date_clean_button: {

                // Only year, month and day are copied from the reset bounds, so the time of day
                // already in the working calendars is kept.
                mStartDateValue.set(mStartDateValueReset.get(Calendar.YEAR),
                        mStartDateValueReset.get(Calendar.MONTH),
                        mStartDateValueReset.get(Calendar.DATE));
                mEndDateValue.set(mEndDateValueReset.get(Calendar.YEAR),
                        mEndDateValueReset.get(Calendar.MONTH),
                        mEndDateValueReset.get(Calendar.DATE));
                resetFilter();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // If no button has set a target yet, mCurrentDateTimePikker is still -1, matches neither
        // case, and the pick is ignored.
        switch (mCurrentDateTimePikker) {
            case R.id.frg_sales_planes_filter_date_start: {
                // month goes straight into Calendar.set, so it stays zero-based, just as it was
                // read from Calendar.MONTH when the dialog was initialized.
                mStartDateValue.set(year, month, day);
                setDate(mStartDate, mStartDateValue.getTimeInMillis());
                break;
            }
            case R.id.frg_sales_planes_filter_date_end: {
                mEndDateValue.set(year, month, day);
                setDate(mEndDate, mEndDateValue.getTimeInMillis());
                break;
            }
        }
    }

    /**
     * Both strings must match yyyy-MM-dd; the bounds are assigned only after both parses succeed,
     * so if either parse fails the trace is printed and neither bound changes.
     */
    public void setDefaultValue(String startDate, String endDate) {
        try {
            Date newStartDate = formatter.parse(startDate);
            Date newEndDAte = formatter.parse(endDate);
            mStartDateValueReset.setTime(newStartDate);
            mEndDateValueReset.setTime(newEndDAte);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void setDate(TextView dateView, long timeInMillis) {
        dateView.setText(getFormatedDate(timeInMillis));

    }

    /**
     * Shows an abbreviated weekday and the date without year, worded by DateUtils for the device
     * locale.
     */
    private String getFormatedDate(long timeInMillis) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
        return DateUtils.formatDateTime(getActivity(), timeInMillis, flags);
    }

    /**
     * Runs two checks in order: a start after the end flags the buttons for 3000 ms, then both
     * dates must lie inside the reset bounds, inclusive. If they don't, the range is snapped back
     * to the bounds and the view is reset. Either failure returns false.
     */
    private boolean canFiltering() {
        boolean canFiltering = true;
        if (mStartDateValue.getTimeInMillis() > mEndDateValue.getTimeInMillis()) {
            canFiltering = false;
            // Request focus on start Date
            mStartDate.setFocusableInTouchMode(true);
            mStartDate.setError(getString(R.string.svm_attendee_filter_date_incorrect_date));
            mEndDate.setError("");
            mStartDate.requestFocus();
            // The Handler is bound to the calling UI thread, so after 3000 ms the runnable runs
            // there, clearing the errors and undoing the focus mode set above.
            Handler timer = new Handler();
            timer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mStartDate.setError(null);
                    mEndDate.setError(null);
                    mStartDate.setFocusableInTouchMode(false);
                    mStartDate.clearFocus();
                }
            }, 3000);

        }

        // The comparison is to the millisecond, so the time of day counts: if a working calendar
        // holds a later time of day than the bound parsed at midnight, a date on the last allowed
        // day fails.
        boolean isStartDateCorrect = mStartDateValue.getTimeInMillis() >= mStartDateValueReset.getTimeInMillis()
                && mStartDateValue.getTimeInMillis() <= mEndDateValueReset.getTimeInMillis();
        boolean isEndDateCorrect = mEndDateValue.getTimeInMillis() >= mStartDateValueReset.getTimeInMillis()
                && mEndDateValue.getTimeInMillis() <= mEndDateValueReset.getTimeInMillis();
        if (!isStartDateCorrect || !isEndDateCorrect){
            mStartDate.setFocusableInTouchMode(true);
            mStartDate.requestFocus();

            // This still runs after the start-after-end branch, so a single Apply can both flag
            // the order and snap the values back.
            mStartDateValue.set(mStartDateValueReset.get(Calendar.YEAR),
                    mStartDateValueReset.get(Calendar.MONTH), mStartDateValueReset.get(Calendar.DAY_OF_MONTH));
            mEndDateValue.set(mEndDateValueReset.get(Calendar.YEAR),
                    mEndDateValueReset.get(Calendar.MONTH), mEndDateValueReset.get(Calendar.DAY_OF_MONTH));

            // Only the button texts and the flag change there, since the calendars were just set
            // above.
            resetViewFilter();

            canFiltering = false;
        }

        return canFiltering;
    }

    private void showDateTimePiker() {
        // Needs a host activity with a support fragment manager and a filter_holder container;
        // addToBackStack lets Back remove the picker and restore what filter_holder showed before.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_to_right);
        ft.replace(R.id.filter_holder, mDatePickerDialog);
        ft.addToBackStack(null);
        ft.commit();
    }
}
