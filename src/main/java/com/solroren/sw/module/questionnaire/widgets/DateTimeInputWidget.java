/*
 * A questionnaire input that holds a Calendar answer and an optional hint Calendar, shown as date
 * and time buttons plus hint texts. The dialog type chooses which date and time views are visible
 * and how setValue and setHint treat an incoming Calendar. Tapping a button opens a date or time
 * picker. A confirmed pick is merged into the value by onDateSet or onTimeSet, which then refresh
 * the buttons and call onValueChanged. Tapping any hint view copies the hint into the value. The
 * value and the hint are carried across view recreation by SavedState.
 */
package com.solroren.sw.module.questionnaire.widgets;

import static android.text.format.DateUtils.FORMAT_24HOUR;
import static android.text.format.DateUtils.FORMAT_ABBREV_MONTH;
import static android.text.format.DateUtils.FORMAT_ABBREV_WEEKDAY;
import static android.text.format.DateUtils.FORMAT_CAP_MIDNIGHT;
import static android.text.format.DateUtils.FORMAT_CAP_NOON;
import static android.text.format.DateUtils.FORMAT_SHOW_DATE;
import static android.text.format.DateUtils.FORMAT_SHOW_TIME;
import static android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY;
import static android.text.format.DateUtils.FORMAT_SHOW_YEAR;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The widget is its own click listener for all six clickable views and its own callback for the
 * fragment time picker.
 */
public class DateTimeInputWidget extends QuestionnaireWidget
        implements
        View.OnClickListener,
        TimePickerDialog.OnTimeSetListener
{

    //region Fields
    public static final String DATE_FORMAT = "d MMM yyyy";
    /**
     * Both tags are used when the picker fragments are shown. They are also put into the
     * SectionItemData passed to onSaveLastPopUpDataListener.
     */
    public static final String DIALOG_TAG_TIME_PICKER = "DIALOG_TAG_TIME_PICKER";
    public static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private final View mHintContainer;
    private final TextView mHintDate;
    private final TextView mHintTime;
    private final ImageView mHintIcon;
    protected final Button mDateValueButton;
    protected final Button mTimeValueButton;
    /**
     * Stays DateTime until a subclass calls setDialogType. setValue and setHint branch on this
     * value.
     */
    private EDialogType mDialogType = EDialogType.DateTime;
    /**
     * The three pickers are created the first time they are needed and reused on later taps.
     */
    private MaterialDatePicker<Long> mDatePickerDialog;
    private DateTimeDialog mDateTimeDialog;
    private TimePickerDialog mTimePickerDialog;
    /**
     * This is the answer, and null means unanswered: both buttons then show empty text.
     */
    private Calendar mDateTime;
    private Calendar mDefDateTime; // placeholder date
    private ActionListener mActionListener;
    private OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener;
    private OnSaveLastPopUpDataListener onSaveLastPopUpDataListener;
    /**
     * These two positions are used only to build the SectionItemData when a picker opens.
     */
    private int positionInViewGroup;
    private int listItemPosition;
    //endregion

    //region Constructors
    public DateTimeInputWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.layout.svm_questionnaire_date_time_input_widget);
        mHintContainer = findViewById(R.id.questionnaire_widget_property_previus_container);

        mHintDate =  findViewById(R.id.questionnaire_base_date_input_value_prev);
        mHintTime = findViewById(R.id.questionnaire_base_time_input_value_prev);
        mHintIcon = findViewById(R.id.input_preresponce_icon);
        mDateValueButton = findViewById(R.id.questionnaire_base_date_input_value);
        mTimeValueButton = findViewById(R.id.questionnaire_base_time_input_value);

        // No value is set yet at this point, so this only blanks both buttons.
        updateDateTime();
        setListeners();
    }
    //endregion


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

    @Override
    public void performClickOnInput() {
        // Opens the date picker, as a tap on the date button would.
        mDateValueButton.performClick();
    }

    //region Public methods
    @Override
    public Object getValue()
    {
        // Returns the held Calendar itself. Later picks change it in place with set or
        // setTimeInMillis, so the object a caller got changes too.
        return mDateTime;
    }

    @Override
    public void setValue(Object obj)
    {
        switch (mDialogType)
        {
            // xxxTime keeps the passed Calendar but moves it to today's date, keeping its hour and
            // minute. Seconds come from the current time. For example, a Calendar at 09:30 on an
            // earlier day becomes today at 09:30, and the caller's object is changed as well.
            case xxxTime:
                Calendar dt = (Calendar)obj;
                mDateTime = dt;
                if(mDateTime != null) {
                    Time newTime = new Time();
                    newTime.set(Calendar.getInstance().getTimeInMillis());
                    newTime.hour = dt.get(Calendar.HOUR_OF_DAY);
                    newTime.minute = dt.get(Calendar.MINUTE);
                    // Passing true to normalize ignores the daylight-saving flag. It returns the
                    // result in milliseconds, which is written back into the same Calendar.
                    mDateTime.setTimeInMillis(newTime.normalize(true));
                }
                break;
            case Date:
            case DateTime:
            default:
                // Date and DateTime keep the Calendar as given. A null value clears the answer.
                mDateTime = (Calendar) obj;
                break;
        }
        updateDateTime();
    }

    @Override
    public void setHint(Object obj)
    {
        // Returns before mDefDateTime is touched, so the earlier hint stays stored and is still
        // written out with the view state.
        if (obj == null)
        {
            mHintContainer.setVisibility(GONE);
            return;
        }
        mHintContainer.setVisibility(VISIBLE);
        Calendar newDt;
        switch (mDialogType)
        {
            // xxxTime puts the hint's hour and minute on the current value's date, or on today's
            // date while the value is unset. The result is a new Calendar, not the caller's.
            case xxxTime:
                newDt = Calendar.getInstance();
                Time newTime = new Time();
                newTime.set((mDateTime != null ? mDateTime : newDt).getTimeInMillis());
                Calendar dt = (Calendar)obj;
                newTime.hour = dt.get(Calendar.HOUR_OF_DAY);
                newTime.minute = dt.get(Calendar.MINUTE);
                newDt.setTimeInMillis(newTime.normalize(true));
                break;
            case Date:
            case DateTime:
            default:
                // For these types the caller's Calendar becomes the hint object itself.
                newDt = (Calendar)obj;
                break;
        }
        // Stored for placeDef, which copies it into the value, and for SavedState.
        mDefDateTime = newDt;
        updateHintDateTime(newDt);
    }

    @Override
    public void setValueChangedListener(ActionListener actionListener)
    {
        mActionListener = actionListener;
    }
    //endregion

    //region Private & protected methods
    protected void setDialogType(EDialogType dialogType)
    {
        mDialogType = dialogType;
        switch (dialogType)
        {
            case xxxTime:
                mTimeValueButton.setVisibility(VISIBLE);
                mHintTime.setVisibility(VISIBLE);

                mDateValueButton.setVisibility(GONE);
                mHintDate.setVisibility(GONE);
                break;
            case Date:
                mTimeValueButton.setVisibility(GONE);
                mHintTime.setVisibility(GONE);

                mDateValueButton.setVisibility(VISIBLE);
                mHintDate.setVisibility(VISIBLE);
                break;
            case DateTime:
            default:
                mTimeValueButton.setVisibility(VISIBLE);
                mHintTime.setVisibility(VISIBLE);

                mDateValueButton.setVisibility(VISIBLE);
                mHintDate.setVisibility(VISIBLE);
                break;
        }
    }

    private void updateDateTime()
    {
        if(mDateTime == null) {
            mDateValueButton.setText("");
            mTimeValueButton.setText("");
            return;
        }
        // The date text has an abbreviated weekday and month plus the year, and the time text uses
        // the 24-hour clock. Both are always written, even to a button the dialog type hides.
        String savedDate = DateUtils.formatDateTime(getContext(), mDateTime.getTimeInMillis(), FORMAT_ABBREV_WEEKDAY | FORMAT_SHOW_WEEKDAY
                | FORMAT_ABBREV_MONTH
                | FORMAT_SHOW_DATE
                | FORMAT_SHOW_YEAR);
        mDateValueButton.setText(savedDate);
        String savedTime = DateUtils.formatDateTime(getContext(), mDateTime.getTimeInMillis()
                , FORMAT_SHOW_TIME
                | FORMAT_24HOUR
                | FORMAT_CAP_NOON
                | FORMAT_CAP_MIDNIGHT);
        mTimeValueButton.setText(savedTime);
    }

    private void updateHintDateTime(Calendar hintDt)
    {
        // A null hint leaves the previous hint texts in place.
        if (hintDt == null)
            return;
        String defDate = DateUtils.formatDateTime(getContext(), hintDt.getTimeInMillis(), FORMAT_ABBREV_WEEKDAY | FORMAT_SHOW_WEEKDAY
                | FORMAT_ABBREV_MONTH
                | FORMAT_SHOW_DATE
                | FORMAT_SHOW_YEAR);
        mHintDate.setText(defDate);
        String defTime = DateUtils.formatDateTime(getContext(), hintDt.getTimeInMillis()
                , FORMAT_SHOW_TIME
                | FORMAT_24HOUR
                | FORMAT_CAP_NOON
                | FORMAT_CAP_MIDNIGHT);
        mHintTime.setText(defTime);
    }

    private void setListeners()
    {
        // All six views share onClick, which dispatches on the view id.
        mDateValueButton.setOnClickListener(this);
        mTimeValueButton.setOnClickListener(this);
        mContentIndicator.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
        mHintDate.setOnClickListener(this);
        mHintTime.setOnClickListener(this);
    }
    //endregion

    //region View.OnClickListener
    @Override
    public void onClick(View v)
    {
        // The pickers start from the value, or from the current time while it is empty; the value
        // itself is set only when a picker is confirmed, so a cancelled picker leaves it empty.
        Calendar savedCal = mDateTime;
        Calendar dateTime = (savedCal == null) ? Calendar.getInstance() : savedCal;
        int viewId = v.getId();

        if (R.id.questionnaire_base_date_input_value == viewId)
        {
            // The removal callback runs before the date picker opens, and the time branch does the
            // same.
            if (onRemoveLastSelectedInputWidgetListener != null){
                onRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }
            // The picker is built once, so its starting selection comes from the value at the
            // first tap only. Confirming it calls onDateSet.
            if (mDatePickerDialog == null)
            {
                mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                        .setSelection(Utils.getTimeForSelection(dateTime))
                        .build();
                mDatePickerDialog.addOnPositiveButtonClickListener(this::onDateSet);
            }
            // The context must be a FragmentActivity, or this cast throws ClassCastException.
            FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            // Flushing pending transactions makes isAdded reflect a show queued by an earlier tap.
            // Without it, a quick double tap could try to add the same fragment twice.
            fragmentManager.executePendingTransactions();
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded())
            {
                mDatePickerDialog.show(
                        fragmentManager,
                        DIALOG_TAG_DATE_PICKER
                );
                SectionItemData data = new SectionItemData(listItemPosition, positionInViewGroup, DIALOG_TAG_DATE_PICKER);
                // onSaveLastPopUpDataListener is called without a null check, so it must be set
                // before any picker opens.
                onSaveLastPopUpDataListener.onSaveLastPopUpData(data);
            }
        }
        else if (R.id.questionnaire_base_time_input_value == viewId)
        {
            if (onRemoveLastSelectedInputWidgetListener != null){
                onRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }
            // When Commons.hasHoneycomb() is false, a DateTimeDialog in ShortTime mode is used
            // instead. A new one is made on each tap unless one is already showing.
            if (!Commons.hasHoneycomb())
            {
                if (mDateTimeDialog != null && mDateTimeDialog.isShowing())
                    return;

                mDateTimeDialog = new DateTimeDialog(getContext()
                        , EDialogType.ShortTime
                        , dateTime
                        ,
                        cal -> {
                            Time newTime = new Time();
                            // The callback keeps the value's date and replaces only the hour and
                            // minute. If the value is empty, it starts from now.
                            mDateTime = (mDateTime == null) ? Calendar.getInstance() : mDateTime;
                            newTime.set(mDateTime.getTimeInMillis());
                            newTime.hour = cal.get(Calendar.HOUR_OF_DAY);
                            newTime.minute = cal.get(Calendar.MINUTE);

                            mDateTime.setTimeInMillis(newTime.normalize(true));
                            updateDateTime();
                            mActionListener.onValueChanged();
                        });
                mDateTimeDialog.show();
            }
            else
            {
                // The fragment picker is created once with this widget as its callback. Later taps
                // only move its start time to the current value.
                if (mTimePickerDialog == null)
                    mTimePickerDialog = TimePickerDialog.newInstance(this, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE));
                else
                    mTimePickerDialog.setStartTime(dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE));
                FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                fragmentManager.executePendingTransactions();
                if (mTimePickerDialog != null && !mTimePickerDialog.isAdded())
                {
                    mTimePickerDialog.show(
                            fragmentManager,
                            DIALOG_TAG_TIME_PICKER
                    );
                    SectionItemData data = new SectionItemData(listItemPosition, positionInViewGroup, DIALOG_TAG_TIME_PICKER);
                    onSaveLastPopUpDataListener.onSaveLastPopUpData(data);
                }
            }

        }
        else if (R.id.content_indicator == viewId)
        {
            // A tap on the content indicator goes straight to the listener, which must be set.
            mActionListener.onLaunchContent();
        }
        else if (R.id.questionnaire_base_time_input_value_prev == viewId) {
            // All three hint views do the same thing: copy the hint into the value.
            placeDef();
        }
        else if (R.id.questionnaire_base_date_input_value_prev == viewId) {
            placeDef();
        }
        else if (R.id.input_preresponce_icon == viewId) {
            placeDef();
        }
    }

    /**
     * Copies the hint into a separate Calendar, so later picker edits change only the value.
     * A null hint clears the value.
     */
    private void placeDef() {
        mDateTime = (mDefDateTime == null) ? null : (Calendar) mDefDateTime.clone();
        updateDateTime();
        mActionListener.onValueChanged();
    }
    //endregion

    //region View SavedState
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // A state that isn't this widget's SavedState is handed to the parent unchanged.
        if (!(state instanceof SavedState))
        {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        // The parent must restore its own nested state before this widget's fields are applied.
        super.onRestoreInstanceState(ss.getSuperState());

        mDateTime = ss.mDateTime;
        mDefDateTime = ss.mHintDateTime;
        updateDateTime();
        // Only the hint texts are refreshed here. The hint row's visibility is left as it is.
        updateHintDateTime(mDefDateTime);
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.mDateTime = mDateTime;
        ss.mHintDateTime = mDefDateTime;
        return ss;
    }

    /**
     * SavedState for {@link DateTimeInputWidget}
     */
    private static class SavedState extends BaseSavedState
    {
        private Calendar mDateTime;
        private Calendar mHintDateTime;

        public SavedState(Parcelable superState)
        {
            super(superState);
        }

        public SavedState(Parcel in)
        {
            super(in);

            // Fields must be read in the same order writeToParcel writes them.
            mDateTime = (Calendar) in.readSerializable();
            mHintDateTime = (Calendar) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);

            // Parcel's writeSerializable accepts null, so an empty value or hint comes back as
            // null.
            out.writeSerializable(mDateTime);
            out.writeSerializable(mHintDateTime);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Parcelable requires CREATOR to rebuild a SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>()
        {
            @Override
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }
    //endregion

    public void onDateSet(Long selection)
    {
        // MaterialDatePicker reports the picked day as milliseconds at UTC midnight. Reading them
        // in a UTC calendar gives that day, while reading them in a zone behind UTC would give the
        // previous day. Only the year, month and day are copied, so the value keeps its time of
        // day; an empty value starts from now.
        Calendar savedCal = mDateTime;
        mDateTime = (savedCal == null) ? Calendar.getInstance() : savedCal;
        Calendar newCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        newCal.setTimeInMillis(selection);
        mDateTime.set(newCal.get(Calendar.YEAR), newCal.get(Calendar.MONTH), newCal.get(Calendar.DAY_OF_MONTH));

        updateDateTime();
        // The listener is notified after the buttons show the new text.
        mActionListener.onValueChanged();
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute)
    {
        // Keeps the value's date and seconds and replaces the hour and minute. For example, a
        // value at 14:05 with 08:30 picked becomes the same day at 08:30.
        Time newTime = new Time();
        mDateTime = (mDateTime == null) ? Calendar.getInstance() : mDateTime;

        newTime.set(mDateTime.getTimeInMillis());
        newTime.hour = hourOfDay;
        newTime.minute = minute;
        mDateTime.setTimeInMillis(newTime.normalize(true));

        updateDateTime();
        mActionListener.onValueChanged();
    }

    /**
     * Returns the widget itself, whose onTimeSet merges the picked time into the value.
     */
    public TimePickerDialog.OnTimeSetListener getTimeSetListener() {
        return this;
    }
}
