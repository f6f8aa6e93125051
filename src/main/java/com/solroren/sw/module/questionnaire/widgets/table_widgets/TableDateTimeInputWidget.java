/*
 * Edits one optional date-and-time value as a table cell, showing it as a numeric date and a
 * 24-hour time in two text fields, each with a button that opens a picker. The date button shows a
 * MaterialDatePicker fragment. The time button shows either a DateTimeDialog or a TimePickerDialog
 * fragment, chosen by Commons.hasHoneycomb(). Every confirmed picker writes into mDateTime,
 * refreshes the text through updateDateTime and calls the value-changed listener, so
 * setValueChangedListener must be called before any picker can be confirmed. Opening a fragment
 * picker also calls the saved-pop-up listener, which therefore has to be set first; the value
 * survives view state restore through SavedState.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.datetimepicker.time.RadialPickerLayout;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.SectionItemData;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastPopUpDataListener;

import java.util.Calendar;
import java.util.TimeZone;

public class TableDateTimeInputWidget extends TableQuestionnaireWidget implements View.OnClickListener,
        TimePickerDialog.OnTimeSetListener {
    public static final String DATE_FORMAT = "d MMM yyyy";
    /**
     * Both tags are used to show the picker fragments and are also put into the SectionItemData
     * handed to the saved-pop-up listener.
     */
    public final static String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    public final static String DIALOG_TAG_TIME_PICKER = "DIALOG_TAG_TIME_PICKER";


    private final RelativeLayout mDateLayout;
    private final RelativeLayout mTimeLayout;

    protected final ImageView mDateValueButton;
    protected final ImageView mTimeValueButton;

    private final CustomErrorTextView mDateValue;
    private final CustomErrorTextView mTimeValue;

    /**
     * Null means no value; a picker opened on null starts from the current time, and the value
     * is set only when a picker is confirmed.
     */
    private Calendar mDateTime;
    /**
     * Only copied into and out of SavedState in this class.
     */
    private Calendar mDefDateTime;

    /**
     * Both fragments are built on the first click and kept, so isAdded() decides whether a later
     * click may show them again.
     */
    private TimePickerDialog mTimePickerDialog;
    private MaterialDatePicker<Long> mDatePickerDialog;
    private DateTimeDialog mDateTimeDialog;
    private ActionListener mActionListener;

    /**
     * Chooses which halves setDialogType makes visible and whether setValue keeps only the time of
     * day; DateTime falls into the branches that show both halves and store the value as given.
     */
    private EDialogType mDialogType = EDialogType.DateTime;

    private OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener;
    /**
     * Both positions are only passed on in SectionItemData when a picker opens; nothing else here
     * reads them.
     */
    private int positionInViewGroup;
    private OnSaveLastPopUpDataListener onSaveLastPopUpDataListener;
    private int listItemPosition;

    public void setOnRemoveLastSelectedInputWidgetListener(OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener) {
        this.onRemoveLastSelectedInputWidgetListener = onRemoveLastSelectedInputWidgetListener;
    }

    public void setOnSaveLastDialogDataListener(OnSaveLastPopUpDataListener onSaveLastPopUpDataListener) {
        this.onSaveLastPopUpDataListener = onSaveLastPopUpDataListener;
    }

    public void setListItemPosition(int listItemPosition) {
        this.listItemPosition = listItemPosition;
    }

    public void setPositionInViewGroup(int positionInViewGroup) {
        this.positionInViewGroup = positionInViewGroup;
    }

    public TableDateTimeInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_grid_questionnaire_date_time_input_widget);

        mDateLayout = findViewById(R.id.questionnaire_base_date_input_value_layout);
        mDateValueButton = findViewById(R.id.questionnaire_base_date_input_button);
        mDateValue = findViewById(R.id.questionnaire_base_date_input_value);

        mTimeLayout = findViewById(R.id.questionnaire_base_time_input_value_layout);
        mTimeValueButton = findViewById(R.id.questionnaire_base_time_input_button);
        mTimeValue = findViewById(R.id.questionnaire_base_time_input_value);

        // mDateTime is still null at this point, so this blanks both text fields.
        updateDateTime();
        setListeners();
    }

    @Override
    public void performClickOnInput() {
        // Opens the date picker as though its button were tapped, whatever the dialog type.
        mDateValueButton.performClick();
    }

    @Override
    public void setErrorText(String errorText) {
        // An empty string becomes null so both fields drop their error; any other text is shown on
        // both.
        mDateValue.setError(errorText.isEmpty() ? null : errorText);
        mTimeValue.setError(errorText.isEmpty() ? null : errorText);
    }

    @Override
    public Object getValue() {
        return mDateTime;
    }

    @Override
    public void setValue(Object pValue) {
        switch (mDialogType) {
            // Only the hour and minute of the given value are kept and moved onto today's date,
            // with the seconds of the current clock; the passed Calendar itself is changed, since
            // mDateTime refers to it. A value at 14:30 on any day becomes today at 14:30.
            case xxxTime:
                mDateTime = (Calendar) pValue;
                if (mDateTime != null) {
                    Time normalizedTime = new Time();
                    normalizedTime.set(Calendar.getInstance().getTimeInMillis());
                    normalizedTime.hour = mDateTime.get(Calendar.HOUR_OF_DAY);
                    normalizedTime.minute = mDateTime.get(Calendar.MINUTE);
                    mDateTime.setTimeInMillis(normalizedTime.normalize(true));
                }
                break;
            // Other types store the Calendar as passed, null included, without copying it.
            default:
                mDateTime = (Calendar) pValue;
        }

        updateDateTime();

    }

    @Override
    public void setValueChangedListener(ActionListener pActionListener) {
        mActionListener = pActionListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        mDateValueButton.setEnabled(enabled);
        mTimeValueButton.setEnabled(enabled);

    }

    /**
     * Date shows only the date half, xxxTime only the time half, and every other type both; the
     * type also changes how later setValue calls treat their value.
     */
    protected void setDialogType(EDialogType pDialogType) {
        mDialogType = pDialogType;
        switch (pDialogType) {
            case xxxTime:
                mTimeLayout.setVisibility(View.VISIBLE);
                mDateLayout.setVisibility(View.GONE);
                break;
            case Date:
                mTimeLayout.setVisibility(View.GONE);
                mDateLayout.setVisibility(View.VISIBLE);
                break;
            default:
                mTimeLayout.setVisibility(View.VISIBLE);
                mDateLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Both strings come from the same instant in the device's locale and time zone: a numeric date
     * with year, and a 24-hour time.
     */
    private void updateDateTime() {
        if (mDateTime == null) {
            mDateValue.setText("");
            mTimeValue.setText("");
            return;
        }

        String dateLocalStr = DateUtils.formatDateTime(getContext(), mDateTime.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE);
        mDateValue.setText(dateLocalStr);

        String timeLocalStr = DateUtils.formatDateTime(getContext(), mDateTime.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_NOON_MIDNIGHT | DateUtils.FORMAT_24HOUR);
        mTimeValue.setText(timeLocalStr);
    }

    private void setListeners() {
        mDateValueButton.setOnClickListener(this);
        mTimeValueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The pickers start from the value, or from now while it is empty; the value itself is
        // set only when a picker is confirmed, so a cancelled picker leaves an empty cell empty.
        Calendar dateTime = mDateTime == null ? Calendar.getInstance() : mDateTime;

        int id = view.getId();
        if (R.id.questionnaire_base_date_input_button == id) {

            // Called before a picker opens, on both the date and the time path.
            if (onRemoveLastSelectedInputWidgetListener != null) {
                onRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }

            // Built on first use; the positive-button listener hands the picked day's millis to
            // onDateSet.
            if (mDatePickerDialog == null) {
                mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                        .setSelection(Utils.getTimeForSelection(dateTime))
                        .build();

                mDatePickerDialog.addOnPositiveButtonClickListener(selection -> onDateSet(selection));
            }

            ((FragmentActivity) getContext()).getSupportFragmentManager().executePendingTransactions();
            // Pending transactions are run first so isAdded() is current; a fragment already
            // added, as after a quick double tap, is not shown again and the saved-pop-up listener
            // is not called.
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
                final SectionItemData sectionItemData = new SectionItemData(listItemPosition, positionInViewGroup, DIALOG_TAG_DATE_PICKER);
                onSaveLastPopUpDataListener.onSaveLastPopUpData(sectionItemData);
            }


        } else if (R.id.questionnaire_base_time_input_button == id) {

            if (onRemoveLastSelectedInputWidgetListener != null) {
                onRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }

            // When Commons.hasHoneycomb() is false, a plain DateTimeDialog in ShortTime mode is
            // used instead of the fragment picker.
            if (!Commons.hasHoneycomb()) {
                // A dialog that is still showing blocks a second one; otherwise each click builds
                // a new dialog that replaces the old reference.
                if (mDateTimeDialog != null && mDateTimeDialog.isShowing()) {
                    return;
                }

                mDateTimeDialog = new DateTimeDialog(getContext(), EDialogType.ShortTime, dateTime, value -> {
                    // Same merge as onTimeSet: the day of mDateTime, or today if the cell is
                    // empty, with the picked hour and minute.
                    Time normalizedTime = new Time();
                    mDateTime = mDateTime == null ? Calendar.getInstance() : mDateTime;
                    normalizedTime.set(mDateTime.getTimeInMillis());
                    normalizedTime.hour = value.get(Calendar.HOUR_OF_DAY);
                    normalizedTime.minute = value.get(Calendar.MINUTE);
                    mDateTime.setTimeInMillis(normalizedTime.normalize(true));

                    updateDateTime();
                    mActionListener.onValueChanged();
                });

                mDateTimeDialog.show();
            } else {
                // The fragment is reused; on later clicks only its start time is reset to the
                // current value, or to now when empty.
                if (mTimePickerDialog == null) {
                    mTimePickerDialog = TimePickerDialog.newInstance(this,
                            dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE));
                } else {
                    mTimePickerDialog.setStartTime(dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE));
                }

                FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();

                // flush pending fragment transactions so isAdded() reflects the current state
                fragmentManager.executePendingTransactions();


                // Same guard as the date path: only a fragment not yet added is shown and reported
                // to the saved-pop-up listener.
                if (mTimePickerDialog != null && !mTimePickerDialog.isAdded()) {
                    mTimePickerDialog.show(fragmentManager, DIALOG_TAG_TIME_PICKER);
                    final SectionItemData sectionItemData = new SectionItemData(listItemPosition, positionInViewGroup, DIALOG_TAG_TIME_PICKER);
                    onSaveLastPopUpDataListener.onSaveLastPopUpData(sectionItemData);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state not written by this class goes to the superclass unchanged; otherwise the
        // superclass gets its own nested state and the text is refreshed from the restored value.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        mDateTime = savedState.mDateTime;
        mDefDateTime = savedState.mHintDateTime;

        updateDateTime();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.mDateTime = mDateTime;
        ss.mHintDateTime = mDefDateTime;
        return ss;
    }

    /**
     * Carries both Calendars as Serializable values; the Parcel constructor must read them in the
     * same order writeToParcel writes them, and a null Calendar comes back as null.
     */
    private static class SavedState extends BaseSavedState {
        private Calendar mDateTime;
        private Calendar mHintDateTime;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            mDateTime = (Calendar) in.readSerializable();
            mHintDateTime = (Calendar) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSerializable(mDateTime);
            out.writeSerializable(mHintDateTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable requires this creator so the framework can rebuild a SavedState from a
         * Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * MaterialDatePicker reports the chosen day as midnight UTC, so it is read in a UTC calendar;
     * read in a zone west of UTC the same millis would give the previous day. Only year, month and
     * day are copied, so the hour and minute stay those of the old value, or of now when the cell
     * was empty.
     */
    public void onDateSet(Long selection) {
        mDateTime = mDateTime == null ? Calendar.getInstance() : mDateTime;
        Calendar selectedDateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        selectedDateCalendar.setTimeInMillis(selection);

        mDateTime.set(selectedDateCalendar.get(Calendar.YEAR), selectedDateCalendar.get(Calendar.MONTH), selectedDateCalendar.get(Calendar.DAY_OF_MONTH));

        updateDateTime();
        mActionListener.onValueChanged();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int pHour, int pMinute) {
        // The date of mDateTime, or today, is kept and only hour and minute are replaced through
        // Time; normalize(true) returns the millis without using the DST flag. Seconds carry over,
        // so 09:15:42 set to 17:40 gives 17:40:42 on the same day.
        Time normalizedTime = new Time();
        mDateTime = mDateTime == null ? Calendar.getInstance() : mDateTime;
        normalizedTime.set(mDateTime.getTimeInMillis());
        normalizedTime.hour = pHour;
        normalizedTime.minute = pMinute;
        mDateTime.setTimeInMillis(normalizedTime.normalize(true));

        updateDateTime();
        mActionListener.onValueChanged();
    }

    /**
     * Returns this widget, the same callback the fragment picker is given in onClick.
     */
    public TimePickerDialog.OnTimeSetListener getTimeSetListener() {
        return this;
    }
}
