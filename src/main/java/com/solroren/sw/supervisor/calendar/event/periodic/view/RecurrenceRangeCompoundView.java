/*
 * Inflates the recurrence-range layout into a parent group and lets the user pick one of three
 * spinner modes: no end, end on a date, or end after a number of occurrences. The Builder creates
 * the instance and sets the start date, end date, count, fragment manager and listener. Its
 * create() attaches the layout, binds the widgets and reconnects a date-picker dialog already in
 * the fragment manager. selectedPosition holds the mode; the builder setters preset it, the
 * spinner updates it, and it decides what fillRecurrenceFields writes into a Recurrence. The
 * fragment manager and end date must be set before create, and the start date before a date is
 * picked.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.supervisor.calendar.event.periodic.view.viewmodels.BaseViewModel;
import com.solroren.sw.supervisor.inventorization.utils.InputFilterMinMax;

import java.util.Calendar;
import java.util.Date;

public class RecurrenceRangeCompoundView {

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
     */
    public static final String KEY_RANGE_SELECTION = "key_range_selection";
    public static final String KEY_END_DATE = "key_end_date";
    public static final String KEY_NUMBER_OF_OCCURRENCES = "key_number_of_occurrences";

    private View root;
    private ViewGroup parent;

    private Spinner spinner;
    private EditText number;
    private LinearLayout numberContainer;
    private Button endDateBtn;
    /**
     * Lets create find a picker dialog that the FragmentManager restored, so its listener can be
     * set again.
     */
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private DatePickerDialog mDatePickerDialog;

    /**
     * 0 means no end, 1 an end date and 2 a count of occurrences, matching the spinner switch.
     */
    private int selectedPosition;
    private Calendar mEndTime;
    private Calendar mStartDate;
    /**
     * Null means no count was supplied; the count field then starts at 1.
     */
    private Integer numberOfOccurences;

    private FragmentManager fragmentManager;

    private BaseViewModel.OnSelectionChangeListener listener;

    /**
     * Only inflates; nothing is attached until create.
     */
    private RecurrenceRangeCompoundView(ViewGroup parent, LayoutInflater inflater) {
        this.parent = parent;
        root = onCreateView(inflater);
    }

    private View onCreateView(LayoutInflater inflater) {
        // attachToRoot is false because create adds the view itself.
        return inflater.inflate(R.layout.part_reccurrence_range, parent, false);
    }

    private void create() {
        // Clearing first means a second create after restore leaves one copy of the layout in the
        // parent.
        parent.removeAllViews();
        parent.addView(root);
        parent.setVisibility(View.VISIBLE);
        bindView(root);
        // Needs fragmentManager set. The date listener is set again on a restored dialog because
        // its listener is not part of the saved fragment.
        mDatePickerDialog = (DatePickerDialog) fragmentManager.findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (mDatePickerDialog != null) {
            mDatePickerDialog.setOnDateSetListener(new DateListener());
        }
    }

    private void bindView(View root) {
        number = root.findViewById(R.id.range_number);
        numberContainer = root.findViewById(R.id.range_number_container);
        endDateBtn = root.findViewById(R.id.range_date);
        // Input is limited by InputFilterMinMax with the bounds "1" and "365".
        number.setFilters(new InputFilter[]{new InputFilterMinMax("1", "365")});
        initSpinner(root);
    }

    private void initSpinner(View view) {
        spinner = view.findViewById(R.id.range_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(view.getContext(),
                R.array.recurrence_ranges, R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored so that saving and fillRecurrenceFields follow the current mode.
                selectedPosition = position;
                switch (position) {
                    case 0:
                        //No end date
                        numberContainer.setVisibility(View.INVISIBLE);
                        endDateBtn.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        //end date
                        numberContainer.setVisibility(View.INVISIBLE);
                        endDateBtn.setVisibility(View.VISIBLE);
                        // Reads mEndTime, so setEndDate must have run first.
                        refreshDateTime();
                        break;
                    case 2:
                        //after
                        int numberOfOccurrencesToSet = numberOfOccurences != null ? numberOfOccurences : 1;
                        numberContainer.setVisibility(View.VISIBLE);
                        endDateBtn.setVisibility(View.INVISIBLE);
                        // Reports an empty count field to the listener as "nothing selected".
                        number.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (listener != null) {
                                    listener.onSelectionChanged(TextUtils.isEmpty(s));
                                }
                            }
                        });
                        // Set after the watcher is added, so the listener receives the initial
                        // state.
                        number.setText(String.valueOf(numberOfOccurrencesToSet));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Applies the preset mode; the resulting onItemSelected call sets visibility and fills the
        // matching control.
        spinner.setSelection(selectedPosition);
    }

    private void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    private class DateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int month, int day) {
            // time is mEndTime itself, so the picked date changes the calendar that save and fill
            // read.
            Calendar time = mEndTime;
            Calendar startTime = mStartDate;
            time.set(Calendar.YEAR, year);
            time.set(Calendar.MONTH, month);
            time.set(Calendar.DAY_OF_MONTH, day);
            // An end not after the start is reset to the start plus one hour. Start 10 Mar 09:00
            // and a pick of 5 Mar give 10 Mar 10:00. A 23:30 start rolls over to 00:30 the next
            // day because Calendar is lenient.
            if (time.before(startTime) || startTime.equals(time)) {
                time.setTimeInMillis(startTime.getTimeInMillis());
                time.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY) + 1);
            }
            long millis = time.getTimeInMillis();
            setDate(endDateBtn, millis);
        }
    }

    /**
     * Shows the end date and gives the button a new click listener that holds the current
     * mEndTime.
     */
    private void refreshDateTime() {
        long millis = mEndTime.getTimeInMillis();
        setDate(endDateBtn, millis);
        endDateBtn.setOnClickListener(new DateClickListener(mEndTime));
    }

    private void setDate(TextView photoTv, long millis) {
        // The text shows the abbreviated weekday and month, the day and the year, formatted for
        // the device locale.
        photoTv.setText(DateUtils.formatDateTime(parent.getContext(), millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY));
    }

    private class DateClickListener implements View.OnClickListener {
        private Calendar mTime;

        public DateClickListener(Calendar mTime) {
            this.mTime = mTime;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while the parent's window lacks focus.
            if (parent.hasWindowFocus()) {
                DateListener dateListener = new DateListener();
                // Any earlier dialog is dismissed, so at most one picker with this tag remains.
                if (mDatePickerDialog != null) {
                    mDatePickerDialog.dismiss();
                }

                // The year range comes from today's year, not from the end date being edited.
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                mDatePickerDialog = DatePickerDialog.newInstance(
                        mTime.get(Calendar.YEAR),
                        mTime.get(Calendar.MONTH),
                        mTime.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(dateListener);
                // Year Y allows picking from Y-1 through Y+1.
                mDatePickerDialog.setYearRange(currentYear - 1, currentYear + 1);
                mDatePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
                mDatePickerDialog.show(fragmentManager, DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        if (spinner.getChildCount() > 0) {
            // Child 0 is the spinner's displayed item view, recolored black or light gray when it
            // has been laid out.
            TextView view = (TextView) spinner.getChildAt(0);
            view.setTextColor(enabled ? 0xff000000 : 0xffcccccc);
        }
        spinner.setEnabled(enabled);
        number.setEnabled(enabled);
        numberContainer.setEnabled(enabled);
        endDateBtn.setEnabled(enabled);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Needs mEndTime set; the Calendar is saved as epoch millis.
        outState.putLong(KEY_END_DATE, mEndTime.getTimeInMillis());
        outState.putInt(KEY_RANGE_SELECTION, selectedPosition);
        String occurrencesText = number.getText().toString();
        // An empty count field is saved as -1.
        outState.putInt(KEY_NUMBER_OF_OCCURRENCES, TextUtils.isEmpty(occurrencesText) ? -1 : Integer.parseInt(occurrencesText));
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // getLong returns a primitive, so setEndDate always gets a value here, 0 if the key is
        // absent.
        Long endDate = savedInstanceState.getLong(KEY_END_DATE);
        setEndDate(endDate);
        selectedPosition = savedInstanceState.getInt(KEY_RANGE_SELECTION, 0);
        numberOfOccurences = savedInstanceState.getInt(KEY_NUMBER_OF_OCCURRENCES, 1);
        // Rebuilds with the restored values: re-adds the root, rebinds the widgets and reselects
        // the spinner mode.
        create();
    }

    public void setEndDate(Long date) {
        // A null date leaves the calendar at the current time.
        mEndTime = Calendar.getInstance();
        if (date != null) {
            mEndTime.setTimeInMillis(date);
        }
    }

    public void fillRecurrenceFields(Recurrence recurrence) {
        // Writes only the field for the selected mode and leaves the other Recurrence fields
        // untouched.
        switch (selectedPosition) {
            case 1:
                //end date
                recurrence.endDate = JulianDay.dateToJulianDay(new Date(mEndTime.getTimeInMillis()));
                break;
            case 2:
                //after
                String occurrencesText = number.getText().toString();
                // An empty field stores null rather than a number.
                recurrence.numberOfOccurences = TextUtils.isEmpty(occurrencesText) ? null : Integer.parseInt(occurrencesText);
                break;
            case 0:
            default:
                //Do Nothing
        }
    }

    public void setNumberOfOccurrences(Integer numberOfOccurrences) {
        this.numberOfOccurences = numberOfOccurrences;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setStartDate(double startDate) {
        mStartDate = Calendar.getInstance();
        // The Julian day value is converted to a Date, then to a Calendar.
        mStartDate.setTimeInMillis(JulianDay.julianDayToDate(startDate).getTime());
    }

    public void setOnSelectionChangeListener(BaseViewModel.OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        RecurrenceRangeCompoundView instance;

        public Builder(ViewGroup parent, LayoutInflater inflater) {
            // The field is always null in a new Builder, so each Builder makes exactly one view
            // instance.
            if (instance == null) {
                instance = new RecurrenceRangeCompoundView(parent, inflater);
            }
        }

        /**
         * A null end date sets the end to now and keeps the mode. A given date selects mode 1. If
         * a count is also given, whichever setter runs last sets the mode.
         */
        public Builder setEndDate(Double endDate) {
            if (endDate == null) {
                instance.setEndDate(Calendar.getInstance().getTimeInMillis());
            } else {
                instance.setSelectedPosition(1);
                instance.setEndDate(JulianDay.julianDayToDate(endDate).getTime());
            }
            return this;
        }

        public Builder setFragmentManager(FragmentManager fm) {
            instance.setFragmentManager(fm);
            return this;
        }

        public Builder setNumberOfOccurences(Integer numberOfOccurrences) {
            instance.setNumberOfOccurrences(numberOfOccurrences);
            // A non-null count selects mode 2; null leaves the mode unchanged.
            if (numberOfOccurrences != null) {
                instance.setSelectedPosition(2);
            }
            return this;
        }

        /**
         * Attaches and binds the configured instance; the required setters must already have run.
         */
        public RecurrenceRangeCompoundView create() {
            instance.create();
            return instance;
        }

        public Builder setStartDate(double startDate) {
            instance.setStartDate(startDate);
            return this;
        }

        public Builder setOnSelectionChangeListener(BaseViewModel.OnSelectionChangeListener listener) {
            instance.setOnSelectionChangeListener(listener);
            return this;
        }
    }
}
