/*
 * Edits one Calendar value through two buttons, one showing its date and one its time, each
 * opening a picker when tapped. Below SDK level 11 a DateTimeDialog is used; otherwise a
 * DatePickerDialog or TimePickerDialog fragment is shown through the hosting FragmentActivity's
 * support FragmentManager. Each picker callback copies only the picked fields into mDateTime,
 * keeping the rest, then refreshes both button labels and calls onValueChanged. Subclasses call
 * setDialogType to choose which buttons are visible, and taps on the content indicator go out
 * through onLaunchContent.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.enums.EDialogType;
import com.solroren.sw.supervisor.questionnaire.CDBContentState;
import com.solroren.sw.supervisor.questionnaire.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.supervisor.widget.datetimepicker.time.RadialPickerLayout;
import com.solroren.sw.supervisor.widget.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class DateTimeInputWidget extends LinearLayout implements QuestionnaireWidget {
    public static final String DATE_FORMAT = "d MMM yyyy";
    public static final String DATE_TIME_FORMAT = "d MMM yyyy k:mm:ss";
    public static final String TIME_FORMAT = "k:mm:ss";
    public static final String DAY_DATE_FORMAT = "EEEE, d MMMM";
    public static final String SHORT_TIME_FORMAT = "k:mm";

    /**
     * Fragment tags under which the picker dialogs are added to the FragmentManager.
     */
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private static final String DIALOG_TAG_TIME_PICKER = "DIALOG_TAG_TIME_PICKER";

    /**
     * Compared with Build.VERSION.SDK_INT to choose between the legacy dialog and the fragment
     * pickers.
     */
    private static final int ANDROID_VERSION_HONEYCOMB = 11;

    private final TextView mLabelTextView;
    private final Button mDateValueButton;
    private final Button mTimeValueButton;

    /**
     * Starts as the current time. After setValue it is the caller's own Calendar, which picker
     * callbacks change in place with setTimeInMillis, so the caller's object sees each edit.
     */
    private Calendar mDateTime;

    protected ContentIndicatorWidget mContentIndicator;

    private ActionListener mActionListener;
    /**
     * Created lazily on the first tap and reused afterwards, so their starting date or time is the
     * value at that first tap.
     */
    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mTimePickerDialog;
    /**
     * One legacy dialog field is shared by both buttons, so while a date dialog is showing,
     * tapping the time button opens nothing.
     */
    private DateTimeDialog mDateTimeDialog;
    private TextView mError;

    public DateTimeInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.svm_questionnaire_date_time_input_widget, this, true);

        mLabelTextView = (TextView) findViewById(R.id.questionnaire_base_date_time_input_label);
        mDateValueButton = (Button) findViewById(R.id.questionnaire_base_date_input_value);
        mTimeValueButton = (Button) findViewById(R.id.questionnaire_base_time_input_value);
        mContentIndicator = (ContentIndicatorWidget) findViewById(R.id.questionnaire_base_content_indicator);
        mError = (TextView) findViewById(R.id.questionnaire_base_date_time_input_error);

        // updateDateTime reads mDateTime, so the calendar is created before the labels are drawn
        // and before any listener can fire.
        mDateTime = Calendar.getInstance();
        updateDateTime();
        setListeners();
    }

    @Override
    public String getCaption() {
        return mLabelTextView.getText().toString();
    }

    @Override
    public void setCaption(String caption) {
        mLabelTextView.setText(caption == null ? "" : caption);
    }

    @Override
    public Object getValue() {
        // Returns the live Calendar held in the field, not a copy.
        return mDateTime;
    }

    @Override
    public void setValue(Object value) {
        // value must be a non-null Calendar: another type fails the cast, and null fails inside
        // updateDateTime. No onValueChanged is sent.
        mDateTime = (Calendar) value;
        updateDateTime();
    }

    @Override
    public void setErrorText(String errorText) {
        // errorText must be non-null; an empty string hides the error line with GONE, and anything
        // else is shown as parsed HTML.
        if (errorText.length() > 0) {
            mError.setText(Html.fromHtml(errorText));
            mError.setVisibility(View.VISIBLE);
        } else {
            mError.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMDBContentState(MDBContentState state, ResponseFormat responseFormat) {
        // Shows a GONE indicator for any state but CannotCreate and never hides it; the indicator
        // widget handles its own images.
        if (mContentIndicator.getVisibility() == View.GONE && state != MDBContentState.CannotCreate) {
            mContentIndicator.setVisibility(View.VISIBLE);
        }

        mContentIndicator.setMDBContentState(state, responseFormat);
    }

    @Override
    public void setCDBContentState(CDBContentState state) {
        // Same rule, with NotExists as the state that leaves a GONE indicator hidden.
        if (mContentIndicator.getVisibility() == View.GONE && state != CDBContentState.NotExists) {
            mContentIndicator.setVisibility(View.VISIBLE);
        }

        mContentIndicator.setCDBContentState(state);
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    protected void setDialogType(EDialogType dialogType) {
        // Date shows only the date button, xxxTime only the time button, and any other type shows
        // both; without a call, visibility is whatever the layout sets.
        switch (dialogType) {
            case Date:
                mTimeValueButton.setVisibility(View.GONE);
                mDateValueButton.setVisibility(View.VISIBLE);
                break;
            case xxxTime:
                mTimeValueButton.setVisibility(View.VISIBLE);
                mDateValueButton.setVisibility(View.GONE);
                break;
            default:
                mTimeValueButton.setVisibility(View.VISIBLE);
                mDateValueButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updateDateTime() {
        // Date label: weekday, day, month and year, with the weekday and month abbreviated.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
        String dateString = DateUtils.formatDateTime(getContext(), mDateTime.getTimeInMillis(), flags);
        mDateValueButton.setText(dateString);

        // Time label on a 24-hour clock; both labels are formatted from the same instant in
        // mDateTime.
        flags = DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_CAP_NOON | DateUtils.FORMAT_CAP_MIDNIGHT;
        String timeString = DateUtils.formatDateTime(getContext(), mDateTime.getTimeInMillis(), flags);
        mTimeValueButton.setText(timeString);
    }

    private void setListeners() {
        mDateValueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < ANDROID_VERSION_HONEYCOMB) {
                    // A new dialog is built only when none exists or the last one is closed, so
                    // repeated taps do not stack dialogs.
                    if (mDateTimeDialog == null || !mDateTimeDialog.isShowing()) {
                        mDateTimeDialog = new DateTimeDialog(getContext(), EDialogType.Date, mDateTime,
                                new DateTimeDialog.IOnDateTimeSetListener() {
                                    @Override
                                    public void onDateTimeSet(Calendar calendar) {
                                        // Starts from the current instant and replaces only year,
                                        // month and day, so hour, minute and second stay as they
                                        // were. Calendar and Time both count months from 0, so the
                                        // month copies over unchanged.
                                        Time time = new Time();
                                        time.set(mDateTime.getTimeInMillis());
                                        time.year = calendar.get(Calendar.YEAR);
                                        time.month = calendar.get(Calendar.MONTH);
                                        time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                                        // normalize(true) turns the edited fields into
                                        // milliseconds, ignoring the DST flag and rolling
                                        // out-of-range fields over; for example, monthDay 31 with
                                        // month 3 becomes day 1 of month 4.
                                        mDateTime.setTimeInMillis(time.normalize(true));
                                        updateDateTime();
                                        // setValueChangedListener must have been called before the
                                        // user picks, as the listener is used without a null
                                        // check.
                                        mActionListener.onValueChanged();
                                    }
                                });
                        mDateTimeDialog.show();
                    }
                } else {
                    if (mDatePickerDialog == null) {
                        mDatePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                                        Time time = new Time();
                                        time.set(mDateTime.getTimeInMillis());
                                        time.year = year;
                                        time.month = monthOfYear;
                                        time.monthDay = dayOfMonth;
                                        mDateTime.setTimeInMillis(time.normalize(true));
                                        updateDateTime();
                                        mActionListener.onValueChanged();
                                    }
                                },
                                mDateTime.get(Calendar.YEAR), mDateTime.get(Calendar.MONTH),
                                mDateTime.get(Calendar.DAY_OF_MONTH));
                    }

                    // The year limits are applied again on every tap, before the dialog is shown.
                    mDatePickerDialog.setYearRange(1970, 2036);

                    // The widget's context must be a FragmentActivity, or this cast fails.
                    FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
                    // Flushes pending transactions so that isAdded reflects a show started by a
                    // quick earlier tap; adding the same fragment twice throws
                    // IllegalStateException.
                    fm.executePendingTransactions();

                    if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                        mDatePickerDialog.show(fm,
                                DIALOG_TAG_DATE_PICKER);
                    }
                }
            }
        });

        mTimeValueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < ANDROID_VERSION_HONEYCOMB) {
                    // Legacy path for the time button, using the ShortTime dialog type and the
                    // same shared dialog field.
                    if (mDateTimeDialog == null || !mDateTimeDialog.isShowing()) {
                        mDateTimeDialog = new DateTimeDialog(getContext(), EDialogType.ShortTime, mDateTime,
                                new DateTimeDialog.IOnDateTimeSetListener() {
                                    @Override
                                    public void onDateTimeSet(Calendar calendar) {
                                        // Replaces only hour and minute; the date and seconds of
                                        // mDateTime are kept.
                                        Time time = new Time();
                                        time.set(mDateTime.getTimeInMillis());
                                        time.hour = calendar.get(Calendar.HOUR_OF_DAY);
                                        time.minute = calendar.get(Calendar.MINUTE);
                                        mDateTime.setTimeInMillis(time.normalize(true));
                                        updateDateTime();
                                        mActionListener.onValueChanged();
                                    }
                                });
                        mDateTimeDialog.show();
                    }
                } else {
                    // Created once with the hour and minute of mDateTime at the first tap, then
                    // reused.
                    if (mTimePickerDialog == null) {
                        mTimePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                                        Time time = new Time();
                                        time.set(mDateTime.getTimeInMillis());
                                        time.hour = hourOfDay;
                                        time.minute = minute;
                                        mDateTime.setTimeInMillis(time.normalize(true));
                                        updateDateTime();
                                        mActionListener.onValueChanged();
                                    }
                                },
                                mDateTime.get(Calendar.HOUR_OF_DAY), mDateTime.get(Calendar.MINUTE));
                    }

                    FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
                    // Same flush-then-isAdded check as the date picker, so a double tap adds the
                    // fragment only once.
                    fm.executePendingTransactions();
                    if (mTimePickerDialog != null && !mTimePickerDialog.isAdded()) {
                        mTimePickerDialog.show(fm, DIALOG_TAG_TIME_PICKER);
                    }
                }
            }
        });

        mContentIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Content taps are forwarded as onLaunchContent; the listener must already be set.
                mActionListener.onLaunchContent();
            }
        });
    }
}
