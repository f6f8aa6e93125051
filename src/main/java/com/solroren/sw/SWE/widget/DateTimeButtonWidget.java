/*
 * Shows one date or time value as a clickable row whose text updateWidget renders from mCalendar
 * in a format picked by mWidgetType. A tap opens a DateTimeDialog built once in initViews; its
 * listener copies the picked moment into mCalendar, refreshes the text and calls onDataChange. The
 * millisecond value doubles as a state flag: positive values are formatted, while zero and
 * negative ones show placeholders.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.enums.EDialogType;

import java.util.Calendar;
import java.util.Date;

public class DateTimeButtonWidget extends BaseWidget implements View.OnClickListener {

    private TextView mValue;
    private TextView mLabel;

    DateTimeDialog mDateTimeDialog;
    private DateTimeWidget mDateTimeWidget;
    private int mLabelResId;

    /**
     * Every setter mutates this object in place rather than assigning a new Calendar, and the
     * dialog is constructed with this same object.
     */
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * Stays null when the XML type attribute is absent; updateWidget then falls back to the date
     * format.
     */
    private EDialogType mWidgetType;

    private static final String XML_LABEL = "label";
    private static final String XML_TYPE = "dialog_datetime_type";

    public DateTimeButtonWidget(Context context, AttributeSet attribSet) {
        super(context, attribSet);

        Date dateTime = new Date();
        mCalendar.setTime(dateTime);

        mLabelResId = attribSet.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                XML_LABEL,
                R.string.app_name);

        // The type is read only when the attribute is present, so a missing attribute keeps
        // mWidgetType null rather than Date.
        if (attribSet.getAttributeValue(
                "http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                XML_TYPE) != null) {
            mWidgetType = EDialogType.getEntryById(
                    attribSet.getAttributeIntValue(
                            "http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                            XML_TYPE, EDialogType.Date.getId()));
        }

        initViews(getResources().getString(mLabelResId));
    }

    public DateTimeButtonWidget(Context context, Date dateTime, String label, EDialogType widgetType) {
        super(context);
        mCalendar.setTime(dateTime);
        mWidgetType = widgetType;
        initViews(label);
    }

    public DateTimeWidget getDateTimeWidget() {
        return mDateTimeWidget;
    }

    /**
     * Returns the live calendar, not a copy; changes a caller makes show on screen only after the
     * next updateWidget.
     */
    public Calendar getDateTime(){
        return mCalendar;
    }

    /**
     * Null stores -1 ms, which is shown as "---"; otherwise only the time is copied, so this
     * object stays the same instance.
     */
    public void setDateTime(Calendar value) {
        if (value == null)
            mCalendar.setTimeInMillis(-1);
            else
        mCalendar.setTime(value.getTime());
        updateWidget();
    }

    public void setLabel(CharSequence label) {
        mLabel.setText(label);
    }

    public void setAlternativeBackground() {
        this.setPadding(0, 0, 0, 0);
        setBackgroundResource(R.drawable.list_widget_selector_white);
    }

    private void initViews(String label) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.custom_fields_widget_datetime_picker, this, true);

        this.setOnClickListener(this);

        if (this.getBackground() == null)
            setBackgroundResource(R.drawable.spiner_widget_white);

        mValue = (TextView) findViewById(R.id.date_time_picker_value);
        mLabel = (TextView) findViewById(R.id.date_time_picker_label);

        // Runs before the dialog exists, which works because updateWidget reads only mCalendar,
        // mWidgetType and mValue.
        updateWidget();

        mLabel.setText(label);

        mDateTimeDialog = new DateTimeDialog(getContext(), mWidgetType, mCalendar, new DateTimeDialog.IOnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(Calendar newDate) {
                mCalendar.setTime(newDate.getTime());
                updateWidget();
                onDataChange();
            }
        });
        mDateTimeWidget = mDateTimeDialog.getDateTimeWidget();
    }

    @Override
    protected void updateWidget() {
        String dateTimeFormat = "d MMM yyyy";

        if (mWidgetType == EDialogType.Date)
            dateTimeFormat = "d MMM yyyy";
        else if (mWidgetType == EDialogType.xxxTime)
            dateTimeFormat = "k:mm:ss";
        else if (mWidgetType == EDialogType.ShortTime)
            dateTimeFormat = "k:mm";

        // Example: after setDateTime(null) the value is -1 and "---" is shown, an epoch-zero
        // calendar shows "--.--.----", and anything later is formatted.
        if (mCalendar.getTimeInMillis() > 0) {
            mValue.setText(DateFormat.format(dateTimeFormat, mCalendar));
        } else if (mCalendar.getTimeInMillis() == 0)
            mValue.setText("--.--.----");
        else {
            mValue.setText("---");
        }
    }

    @Override
    public void onClick(View v) {
        // Zero is treated as unset, so the dialog opens on the current time instead; a negative
        // value is passed as stored.
        if (mCalendar.getTimeInMillis() == 0)
            mDateTimeDialog.show(Calendar.getInstance());
        else
            mDateTimeDialog.show(mCalendar);
    }
}
