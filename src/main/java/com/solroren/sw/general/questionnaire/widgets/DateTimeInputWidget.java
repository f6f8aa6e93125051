/*
 * Shows a date-and-time answer as two buttons and an optional hint row, and keeps the current
 * answer in one Calendar that both buttons display. Tapping a button opens a picker: a
 * DateTimeDialog before Honeycomb, and a DatePickerDialog or TimePickerDialog fragment from
 * Honeycomb on. The picker result overwrites only the date fields or only the time fields of that
 * Calendar, then refreshes the button text and notifies the ActionListener. Tapping a hint view
 * copies the hint Calendar into the answer instead. The dialog type from setDialogType decides
 * which parts are visible and whether setValue and setHint keep only hour and minute, so it has to
 * be set before values are pushed in.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.enums.EDialogType;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.supervisor.widget.datetimepicker.time.RadialPickerLayout;
import com.solroren.sw.supervisor.widget.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * DateTimeInputWidget. Includes hint for date and time separately.
 */
public class DateTimeInputWidget extends QuestionnaireWidget implements View.OnClickListener {
    public static final String DATE_FORMAT = "d MMM yyyy";

    /**
     * Field initializers run after the QuestionnaireWidget constructor has inflated the layout
     * into this view, which is why findViewById already finds these children here.
     */
    private final View mHintContainer = findViewById(R.id.questionnaire_widget_property_previus_container);
    private final TextView mHintDate = (TextView) findViewById(R.id.questionnaire_base_date_input_value_prev);
    private final TextView mHintTime = (TextView) findViewById(R.id.questionnaire_base_time_input_value_prev);
    private final ImageView mHintIcon = (ImageView) findViewById(R.id.input_preresponce_icon);

    /**
     * The two buttons show the date and the time of mDateTime, and each opens its own picker on
     * click.
     */
    private final Button mDateValueButton = (Button) findViewById(R.id.questionnaire_base_date_input_value);
    private final Button mTimeValueButton = (Button) findViewById(R.id.questionnaire_base_time_input_value);

    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    /**
     * The fragment pickers are created on first use and then kept, so later clicks reuse the same
     * instances.
     */
    private DatePickerDialog mDatePickerDialog;
    private static final String DIALOG_TAG_TIME_PICKER = "DIALOG_TAG_TIME_PICKER";
    private TimePickerDialog mTimePickerDialog;
    /**
     * Pre-Honeycomb dialog, rebuilt on each click; the isShowing check on it stops a second one
     * from opening while one is on screen.
     */
    private DateTimeDialog mDateTimeDialog;
    /**
     * Hint value that placeDef copies into the answer when a hint view is tapped; it is also saved
     * and restored with the view state.
     */
    private Calendar mDefDateTime;
    /**
     * Set by setValueChangedListener; onClick, the picker callbacks and placeDef call it directly,
     * so it must be set before any click reaches this widget.
     */
    private ActionListener mActionListener;

    // Current value
    private Calendar mDateTime = Calendar.getInstance();

    /**
     * The DateTime default falls into the default branches below, so both date and time are shown
     * and setValue keeps the whole Calendar.
     */
    private EDialogType mDialogType = EDialogType.DateTime;

    public DateTimeInputWidget(final Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_date_time_input_widget);

        // Fills the button text from the Calendar created with the field, which holds the moment
        // of construction, before any value is set.
        updateDateTime();
        setListeners();
    }

    @Override
    public Object getValue() {
        // Returns the live Calendar, which the pickers later change in place through
        // setTimeInMillis, so a caller holding it sees those changes.
        return mDateTime;
    }

    @Override
    public void setValue(Object value) {

        // A null value is replaced by the current moment before the type switch.
        if (value == null) value = Calendar.getInstance();

        switch (mDialogType) {
            // For the time-only type the date comes from today and only hour and minute come from
            // value; a value of 09:45 gives today at 09:45, with seconds from the current clock
            // and milliseconds dropped because Time keeps whole seconds.
            case xxxTime:
                mDateTime = Calendar.getInstance();

                Time time = new Time();
                time.set(mDateTime.getTimeInMillis());
                time.hour = ((Calendar) value).get(Calendar.HOUR_OF_DAY);
                time.minute = ((Calendar) value).get(Calendar.MINUTE);

                // normalize(true) recomputes the Time fields and returns milliseconds, ignoring
                // the daylight saving flag.
                mDateTime.setTimeInMillis(time.normalize(true));
                break;
            default:
                // Other types keep the caller's Calendar object itself, so later picker edits also
                // change that object.
                mDateTime = (Calendar) value;
                mDateTime = (mDateTime != null) ? mDateTime : Calendar.getInstance();
                break;
        }

        updateDateTime();
    }

    @Override
    public void setHint(Object valHint) {

        if (valHint == null) {
            // A null hint hides the whole hint row and leaves mDefDateTime as it was.
            mHintContainer.setVisibility(View.GONE);
        } else {
            mHintContainer.setVisibility(View.VISIBLE);

            Calendar hintDateTime;

            switch (mDialogType) {
                // Same time-only merge as in setValue, except that the date comes from the current
                // answer mDateTime rather than from today.
                case xxxTime:
                    hintDateTime = Calendar.getInstance();

                    Time time = new Time();
                    time.set(mDateTime.getTimeInMillis());
                    time.hour = ((Calendar) valHint).get(Calendar.HOUR_OF_DAY);
                    time.minute = ((Calendar) valHint).get(Calendar.MINUTE);

                    hintDateTime.setTimeInMillis(time.normalize(true));
                    break;
                default:
                    hintDateTime = (Calendar) valHint;
                    break;
            }

            // For the default type this stores the caller's Calendar by reference; placeDef clones
            // it before use, so picker edits to the answer never reach the hint.
            mDefDateTime = hintDateTime;
            updateHintDateTime(hintDateTime);
        }
    }

    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * The base setEnabled only records a flag, so each interactive child has to be enabled or
     * disabled here.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mContentIndicator.setEnabled(enabled);
        mDateValueButton.setEnabled(enabled);
        mTimeValueButton.setEnabled(enabled);
        mHintContainer.setEnabled(enabled);
    }

    /**
     * Only changes visibility and the stored type: texts are not refreshed and an existing value
     * is not merged again, so calling this after setValue leaves a full date in mDateTime for the
     * time-only type.
     */
    protected void setDialogType(EDialogType dialogType) {
        mDialogType = dialogType;
        switch (dialogType) {
            case xxxTime:
                mTimeValueButton.setVisibility(View.VISIBLE);
                mHintTime.setVisibility(View.VISIBLE);
                mDateValueButton.setVisibility(View.GONE);
                mHintDate.setVisibility(View.GONE);
                break;
            case Date:
                mTimeValueButton.setVisibility(View.GONE);
                mHintTime.setVisibility(View.GONE);
                mDateValueButton.setVisibility(View.VISIBLE);
                mHintDate.setVisibility(View.VISIBLE);
                break;
            default:
                mTimeValueButton.setVisibility(View.VISIBLE);
                mHintTime.setVisibility(View.VISIBLE);
                mDateValueButton.setVisibility(View.VISIBLE);
                mHintDate.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Both texts come from the same instant: the date line with weekday, abbreviated month and
     * year, and the time line in 24-hour form, both in the device locale through DateUtils. A null
     * answer, as after placeDef without a hint, leaves the old texts on screen.
     */
    private void updateDateTime() {
        if (mDateTime != null) {
            int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY;
            String dateString = DateUtils.formatDateTime(getContext(), mDateTime.getTimeInMillis(), flags);
            mDateValueButton.setText(dateString);

            flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_CAP_NOON | DateUtils.FORMAT_CAP_MIDNIGHT;
            String timeString = DateUtils.formatDateTime(getContext(), mDateTime.getTimeInMillis(), flags);
            mTimeValueButton.setText(timeString);
        }
    }

    /**
     * Same formatting as updateDateTime, written to the hint views instead of the buttons.
     */
    private void updateHintDateTime(Calendar date) {
        if (date != null) {
            int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY;
            String dateString = DateUtils.formatDateTime(getContext(), date.getTimeInMillis(), flags);
            mHintDate.setText(dateString);

            flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_CAP_NOON | DateUtils.FORMAT_CAP_MIDNIGHT;
            String timeString = DateUtils.formatDateTime(getContext(), date.getTimeInMillis(), flags);
            mHintTime.setText(timeString);
        }
    }

    /**
     * The hint views and hint icon share one click path with the buttons and the content
     * indicator, so onClick dispatches on the view id.
     */
    private void setListeners() {
        mDateValueButton.setOnClickListener(this);
        mTimeValueButton.setOnClickListener(this);
        mContentIndicator.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
        mHintDate.setOnClickListener(this);
        mHintTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through the switch and nothing happens.
        switch (v.getId()) {
            case R.id.content_indicator:
                mActionListener.onLaunchContent();
                break;
            case R.id.questionnaire_base_date_input_value_prev:
            case R.id.questionnaire_base_time_input_value_prev:
            case R.id.input_preresponce_icon:
                placeDef();
                break;
            case R.id.questionnaire_base_date_input_value:
                // Before Honeycomb a plain DateTimeDialog is used; from Honeycomb on,
                // support-library fragment dialogs are shown, which needs the context to be a
                // FragmentActivity.
                if (!Commons.hasHoneycomb()) {

                    if (mDateTimeDialog != null && mDateTimeDialog.isShowing()) return;

                    mDateTimeDialog = new DateTimeDialog(getContext(), EDialogType.Date,
                            mDateTime, new DateTimeDialog.IOnDateTimeSetListener() {
                        @Override
                        public void onDateTimeSet(Calendar someDateTime) {
                            // Only year, month and day are replaced, so the chosen date keeps the
                            // hour and minute already in mDateTime; Calendar and Time both count
                            // months from zero, so the month is copied unchanged.
                            Time time = new Time();
                            time.set(mDateTime.getTimeInMillis());
                            time.year = someDateTime.get(Calendar.YEAR);
                            time.month = someDateTime.get(Calendar.MONTH);
                            time.monthDay = someDateTime.get(Calendar.DAY_OF_MONTH);

                            mDateTime.setTimeInMillis(time.normalize(true));
                            updateDateTime();

                            mActionListener.onValueChanged();
                        }
                    });

                    mDateTimeDialog.show();

                } else {

                    // Built once with the date that mDateTime holds at the first click; later
                    // clicks show the same instance without passing the current date again, unlike
                    // the time picker below.
                    if (mDatePickerDialog == null) {
                        mDatePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog viewNew, int year, int monthOfYear, int dayOfMonth) {
                                Time time = new Time();
                                time.set(mDateTime.getTimeInMillis());
                                time.year = year;
                                time.month = monthOfYear;
                                time.monthDay = dayOfMonth;

                                mDateTime.setTimeInMillis(time.normalize(true));
                                updateDateTime();

                                mActionListener.onValueChanged();
                            }
                        }, mDateTime.get(Calendar.YEAR), mDateTime.get(Calendar.MONTH), mDateTime.get(Calendar.DAY_OF_MONTH));
                    }

                    // Runs on every click and keeps the selectable years between 1900 and 2100.
                    mDatePickerDialog.setYearRange(1900, 2100);

                    ((FragmentActivity) getContext()).getSupportFragmentManager().executePendingTransactions();

                    // executePendingTransactions above makes isAdded current, so a quick double
                    // tap does not add the same fragment twice.
                    if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                        mDatePickerDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
                    }
                }
                break;
            case R.id.questionnaire_base_time_input_value:
                if (!Commons.hasHoneycomb()) {

                    if (mDateTimeDialog != null && mDateTimeDialog.isShowing()) return;

                    mDateTimeDialog = new DateTimeDialog(getContext(), EDialogType.ShortTime,
                            mDateTime, new DateTimeDialog.IOnDateTimeSetListener() {
                        @Override
                        public void onDateTimeSet(Calendar someDateTime) {
                            // Only hour and minute are replaced, so the calendar day and the
                            // seconds of mDateTime stay as they were.
                            Time time = new Time();
                            time.set(mDateTime.getTimeInMillis());
                            time.hour = someDateTime.get(Calendar.HOUR_OF_DAY);
                            time.minute = someDateTime.get(Calendar.MINUTE);

                            mDateTime.setTimeInMillis(time.normalize(true));
                            updateDateTime();

                            mActionListener.onValueChanged();
                        }
                    });

                    mDateTimeDialog.show();

                } else {

                    if (mTimePickerDialog == null) {
                        mTimePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout viewNew, int hourOfDay, int minute) {
                                Time time = new Time();
                                time.set(mDateTime.getTimeInMillis());
                                time.hour = hourOfDay;
                                time.minute = minute;

                                mDateTime.setTimeInMillis(time.normalize(true));
                                updateDateTime();

                                mActionListener.onValueChanged();
                            }
                        }, mDateTime.get(Calendar.HOUR_OF_DAY), mDateTime.get(Calendar.MINUTE));
                    } else {
                        // The reused picker is moved to the current hour and minute so it opens on
                        // the present answer.
                        mTimePickerDialog.setStartTime(mDateTime.get(Calendar.HOUR_OF_DAY), mDateTime.get(Calendar.MINUTE));
                    }

                    FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();

                    // Flush pending transactions so isAdded() reflects the current state
                    fm.executePendingTransactions();

                    if (mTimePickerDialog != null && !mTimePickerDialog.isAdded()) {
                        mTimePickerDialog.show(fm, DIALOG_TAG_TIME_PICKER);
                    }
                }
                break;
        }
    }

    private void placeDef() {
        // The hint is cloned because the pickers change mDateTime in place and would otherwise
        // change the stored hint too; with no hint the answer becomes null and the button texts
        // stay as they were.
        mDateTime = (mDefDateTime != null) ? (Calendar) mDefDateTime.clone() : null;
        updateDateTime();

        mActionListener.onValueChanged();
    }

    /**
     * Carries the answer and the hint through view state saving; both Calendars go into the Parcel
     * as Serializable values.
     */
    private static class SavedState extends BaseSavedState {
        private Calendar mDateTime;
        private Calendar mHintDateTime;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);

            // Reads must follow the order that writeToParcel writes: answer first, then hint.
            mDateTime = (Calendar) source.readSerializable();
            mHintDateTime = (Calendar) source.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeSerializable(mDateTime);
            dest.writeSerializable(mHintDateTime);
        }

        /**
         * The framework uses this creator to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that onSaveInstanceState here did not produce goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // The restored Calendars replace the fields directly and both displays are refreshed; the
        // dialog type is not part of the saved state.
        this.mDateTime = savedState.mDateTime;
        this.mDefDateTime = savedState.mHintDateTime;

        updateDateTime();
        updateHintDateTime(mDefDateTime);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        savedState.mDateTime = mDateTime;
        savedState.mHintDateTime = mDefDateTime;

        return savedState;
    }

}
