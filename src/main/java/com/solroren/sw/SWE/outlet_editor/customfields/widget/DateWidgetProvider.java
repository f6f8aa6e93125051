/*
 * Shows a custom date field as a text box that opens a Material date picker when clicked or when
 * it gains focus. The model value may arrive as a Date or as a string holding a Julian day number.
 * getView loads either form into mCalendar, and every write back, in onDateSet or saveValue,
 * stores the Julian day of mCalendar as a string. mCalendar is the state shared by the shown text,
 * the picker's first selection and the stored value. The context must be a FragmentActivity,
 * because the picker is shown through its support fragment manager.
 */
package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateWidgetProvider extends ViewProvider {
    private EditText mButton;
    /**
     * Android DateFormat pattern: the day without padding, the abbreviated month name and the
     * four-digit year.
     */
    public static final String DATE_FORMAT = "d MMM yyyy";
    /**
     * Placeholder shown when mCalendar holds no positive time; isViewEmpty treats it as empty.
     */
    public static final String FAKE_TIME = "---";
    /**
     * Built on the first show and reused after that, so its listener is registered once.
     */
    private MaterialDatePicker<Long> mDatePickerDialog;
    private Calendar mCalendar;
    private DateTimeDialog mDateTimeDialog;

    public DateWidgetProvider(CustomFieldsDataModel data, Context context, Long viewId) {
            super(data, context, viewId);
        mCalendar = Calendar.getInstance();
    }

    @Override
    public View getView(boolean isEnabled) {
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View root = li.inflate(R.layout.widget_custom_field_date, null);
        TextInputLayout wrapper = (TextInputLayout)root.findViewById(R.id.wrapper);
        mError = (LinearLayout) root.findViewById(R.id.custom_field_input_error);
        mErrorIcon = (LinearLayout) root.findViewById(R.id.custom_field_input_error_icon);
        mButton = (EditText) root.findViewById(R.id.custom_field_number_date);
        mButton.setId(mViewId);
        if (isEnabled) {
            // Both the click and the focus listener open the picker, so one tap can trigger two
            // calls; the isAdded check in showDatePickerDialog keeps the picker from being shown
            // again while it is still attached.
            mButton.setOnClickListener(v -> showDatePickerDialog());
            mButton.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    showDatePickerDialog();
                }
            });
        }
        else {
            mButton.setEnabled(isEnabled);
            wrapper.setEnabled(isEnabled);
        }

            Date fieldValue = null;
            if (mData.getValue() instanceof Date) {
                fieldValue = (Date) mData.getValue();
            }
            else {
                // Any value that is not a Date must be a String of a number, or the cast or
                // Double.valueOf throws.
                fieldValue = JulianDay.julianDayToDate(Double.valueOf((String) mData.getValue()));
            }
            mCalendar.setTime(fieldValue);
        updateEditText();
        return root;
    }

    private void updateEditText() {
        // A time of 0 ms or earlier shows the placeholder instead of a formatted date.
        if (mCalendar.getTimeInMillis() > 0) {
            mButton.setText(DateFormat.format(DATE_FORMAT, mCalendar));
        } else {
            mButton.setText(FAKE_TIME);
        }
    }

    private void showDatePickerDialog() {
        if (mDatePickerDialog == null) {
            MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
            builder.setTitleText(R.string.select_date);
            // mCalendar is read here only when the picker is first built; reopening shows the same
            // dialog with whatever selection it kept.
            builder.setSelection(Utils.getTimeForSelection(mCalendar));
            mDatePickerDialog = builder.build();
            mDatePickerDialog.addOnPositiveButtonClickListener(selection -> onDateSet(selection));
        }
        if (!mDatePickerDialog.isAdded()) {
            mDatePickerDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "DIALOG_TAG_DATE_PICKER");
        }
    }

    @Override
    public void saveValue() {
        if (mData.getValue() instanceof Date) {
            mCalendar.setTime((Date) mData.getValue());
            // Only a Date value is converted, and mCalendar is overwritten with it first; a value
            // that is already a Julian-day string is left as it is.
            String julianDay = String.valueOf(JulianDay.dateToJulianDay(mCalendar));
            mData.setValue(julianDay);
        }
    }

    public void onDateSet(Long selection) {
        // The picker returns UTC milliseconds at the start of the chosen day, so the fields are
        // read in UTC. Read in a zone such as UTC-5, the same instant is 19:00 on the previous day
        // and the date would be one day off.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(selection);
        // Only year, month and day are replaced, so mCalendar keeps its own time of day.
        mCalendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        updateEditText();
        String julianDay = String.valueOf(JulianDay.dateToJulianDay(mCalendar));
        mData.setValue(julianDay);
    }

    @Override
    public boolean isViewRequired() {
        return mData.isRequired();
    }

    @Override
    public View getViewToEnabled() {
        return mButton;
    }

    @Override
    public boolean isViewEmpty() {
        // Both an empty box and the "---" placeholder count as empty.
        return TextUtils.isEmpty(mButton.getText()) || mButton.getText().toString().equals(FAKE_TIME);
    }

    @Override
    public int getViewLevelRequired() {
        return mData.getLevelOfRequired();
    }

}
