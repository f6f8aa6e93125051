/*
 * Date-range custom field: two read-only-style text boxes, each with a button that opens a date
 * picker. Picked days are stored in the DateCF model as milliseconds at local midnight and shown
 * via the model's formatted strings. The two pick handlers keep the range ordered, so the end is
 * never before the start, and each pick is reported to the listener. Apply copies both selected
 * dates into the applied dates, and Clear only calls the listener. Only the constructor that takes
 * a FragmentManager inflates and wires the layout, which the pickers need in order to be shown.
 */
package com.solroren.sw.supervisor.territory.adapter.custom_fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.supervisor.territory.model.CustomField;
import com.solroren.sw.supervisor.territory.model.DateCF;

import java.util.Calendar;

public class DateFieldWidget extends CustomFieldWidget {

    private EditText mDateFromEditText;
    private EditText mDateToEditText;
    private FragmentManager mFragmentManager;
    /**
     * Shared by both text boxes: losing focus hides the keyboard.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = (v, hasFocus) -> {
        if (!hasFocus) {
            hideKeyboard(v);
        }
    };
    /**
     * Attached to the "from" button: opens a picker at the currently selected start date and sends
     * the result to mFromDateSetListener.
     */
    private View.OnClickListener mDateToBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateCF dateCF = (DateCF) mCustomField;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateCF.getSelectedDateFrom());
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.setYearRange(1900, 2100);
            datePickerDialog.setOnDateSetListener(mFromDateSetListener);
            datePickerDialog.show(mFragmentManager, "calendarDialog");
        }
    };

    /**
     * Attached to the "to" button: opens a picker at the currently selected end date and sends the
     * result to mToDateSetListener.
     */
    private View.OnClickListener mDateFromBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateCF dateCF = (DateCF) mCustomField;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateCF.getSelectedDateTo());
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.setYearRange(1900, 2100);
            datePickerDialog.setOnDateSetListener(mToDateSetListener);
            datePickerDialog.show(mFragmentManager, "calendarDialog");
        }
    };
    /**
     * Stores the start date at 00:00:00 of the picked day. If the end now falls before it, the end
     * is moved up to match. For example, picking 10 March while the end is 5 March sets both to 10
     * March.
     */
    private DatePickerDialog.OnDateSetListener mFromDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            DateCF dateCF = (DateCF) mCustomField;
            dateCF.setSelectedDateFrom(calendar.getTimeInMillis());
            mDateFromEditText.setText(dateCF.getSelectedDateFromStr());
            if (dateCF.getSelectedDateTo() < dateCF.getSelectedDateFrom()) {
                dateCF.setSelectedDateTo(dateCF.getSelectedDateFrom());
                mDateToEditText.setText(dateCF.getSelectedDateToStr());
            }
            mOnCustomFieldListener.onValuesChanged(mCustomField);
        }
    };
    /**
     * An end date earlier than the start is not accepted. It is clamped to the start instead, so
     * picking 1 March with a start of 10 March leaves the end at 10 March.
     */
    private DatePickerDialog.OnDateSetListener mToDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.set takes a zero-based month, which matches the monthOfYear the picker
            // passes.
            calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            DateCF dateCF = (DateCF) mCustomField;

            if (calendar.getTimeInMillis() < dateCF.getSelectedDateFrom()) {
                dateCF.setSelectedDateTo(dateCF.getSelectedDateFrom());
                mDateToEditText.setText(dateCF.getSelectedDateToStr());
            } else {
                dateCF.setSelectedDateTo(calendar.getTimeInMillis());
                mDateToEditText.setText(dateCF.getSelectedDateToStr());
            }
            mOnCustomFieldListener.onValuesChanged(mCustomField);
        }
    };

    public DateFieldWidget(Context context) {
        super(context);
    }

    public DateFieldWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mFragmentManager must be set here before any picker button is tapped, since show() uses it.
     */
    public DateFieldWidget(Context context, FragmentManager fragmentManager) {
        super(context);
        mFragmentManager = fragmentManager;
        inflateView(context);
        onFinishInflate();
    }

    @Override
    protected void inflateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_custom_field_calendar, this);
    }

    @Override
    public void setCustomField(CustomField customField) {
        super.setCustomField(customField);
        restoreData();
    }

    @Override
    public void restoreData() {
        DateCF dateCF = (DateCF) mCustomField;
        mDateFromEditText.setText(dateCF.getSelectedDateFromStr());
        mDateToEditText.setText(dateCF.getSelectedDateToStr());

        if (dateCF.isApplied()) {
            chipViewText.setText(mCustomField.getAsString());
            chipView.setVisibility(View.VISIBLE);
        } else {
            chipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDateFromEditText = (EditText) findViewById(R.id.custom_field_calendar_from);
        View dateFromBtn = findViewById(R.id.custom_field_calendar_from_btn);
        mDateToEditText = (EditText) findViewById(R.id.custom_field_calendar_to);
        View dateToBtn = findViewById(R.id.custom_field_calendar_to_btn);
        // The "from" view gets the listener that edits the start date, and the "to" view gets the
        // one that edits the end date. The pairing follows the set-listeners used inside, not the
        // field names.
        dateFromBtn.setOnClickListener(mDateToBtnClickListener);
        dateToBtn.setOnClickListener(mDateFromBtnClickListener);
        mDateFromEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        mDateToEditText.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    @Override
    public void onApplyClicked() {
        DateCF dateCF = (DateCF) mCustomField;
        dateCF.setIsApplied(true);
        dateCF.setAppliedDateFrom(dateCF.getSelectedDateFrom());
        dateCF.setAppliedDateTo(dateCF.getSelectedDateTo());

        mOnCustomFieldListener.onApplyClick(mCustomField);
    }

    @Override
    public void onClearClicked() {
        mOnCustomFieldListener.onClearClick(mCustomField);
    }
}
