/*
 * A clickable widget that shows a date or time from mCalendar and edits it through a
 * DateTimeDialog. The dialog's callback copies the chosen time into mCalendar, redraws the text
 * and reports the change through onDataChange. The type from XML or the constructor picks the
 * display format. Zero and negative times get placeholder texts.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.compat.widgets.BaseWidget;
import com.solroren.sw.corelib.compat.widgets.DateTimeWidget;

import java.util.Calendar;
import java.util.Date;

public class DateTimeButtonWidget extends BaseWidget implements OnClickListener {
    private static final String XML_LABEL = "label";
    private static final String XML_TYPE = "dialog_datetime_type";

    private TextView mValue;
    private TextView mLabel;
    DateTimeDialog mDateTimeDialog;

    private Calendar mCalendar;
    private DateTimeWidget mDateTimeWidget;
    private EDialogType mWidgetType;
    private int mLabelResId;

    public DateTimeButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCalendar = Calendar.getInstance();
        Date mCurDate = new Date();
        mCalendar.setTime(mCurDate);

        // Falls back to R.string.app_name when no label attribute is set.
        mLabelResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
                XML_LABEL, R.string.app_name);

        // Without the type attribute, mWidgetType stays null, and updateWidget then uses the date
        // format.
        if (attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", XML_TYPE) != null) {
            mWidgetType = EDialogType.getEntryById(attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
                    XML_TYPE, EDialogType.Date.getId()));
        }

        initViews(getResources().getString(mLabelResId));
    }

    public DateTimeButtonWidget(Context context, Date date, String label, EDialogType widgetType) {
        super(context);

        mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        mWidgetType = widgetType;

        initViews(label);
    }

    public DateTimeWidget getDateTimeWidget() {
        return mDateTimeWidget;
    }

    public Calendar getDateTime() {
        return mCalendar;
    }

    /**
     * A null value sets the time to -1, which is shown as "---". Otherwise the time is copied, so
     * later changes to the caller's Calendar don't affect this widget.
     */
    public void setDateTime(Calendar value) {
        if (value == null) {
            mCalendar.setTimeInMillis(-1);
        } else {
            mCalendar.setTime(value.getTime());
        }
        updateWidget();
    }

    public void setLabel(CharSequence text) {
        mLabel.setText(text);
    }

    public void setAlternativeBackground() {
        setPadding(0, 0, 0, 0);
        setBackgroundResource(R.drawable.list_widget_selector_white);
    }

    /**
     * mCalendar and mWidgetType must be set before this runs, because updateWidget and the dialog
     * read them. Views are looked up after inflating and before updateWidget uses mValue.
     */
    private void initViews(String label) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.custom_fields_widget_datetime_picker, this, true);

        setOnClickListener(this);
        // Sets the default background only when none came from XML.
        if (this.getBackground() == null) {
            setBackgroundResource(R.drawable.spiner_widget_white);
        }
        mValue = findViewById(R.id.date_time_picker_value);
        mLabel = findViewById(R.id.date_time_picker_label);

        updateWidget();

        mLabel.setText(label);

        mDateTimeDialog = new DateTimeDialog(getContext(), mWidgetType, mCalendar, calendar -> {
            mCalendar.setTime(calendar.getTime());
            updateWidget();
            onDataChange();
        });
        mDateTimeWidget = mDateTimeDialog.getDateTimeWidget();
    }

    @Override
    protected void updateWidget() {
        // Any type other than the two time types, null included, keeps the "d MMM yyyy" date
        // format.
        String format = "d MMM yyyy";
        if (mWidgetType != EDialogType.Date) {
            if (mWidgetType == EDialogType.xxxTime) {
                format = "k:mm:ss";
            } else if (mWidgetType == EDialogType.ShortTime) {
                format = "k:mm";
            }
        }

        // 0 means an empty date, a negative value means no date was set
        if (mCalendar.getTimeInMillis() > 0) {
            mValue.setText(DateFormat.format(format, mCalendar));
        } else if (mCalendar.getTimeInMillis() == 0) {
            mValue.setText("--.--.----");
        } else {
            mValue.setText("---");
        }
    }

    @Override
    public void onClick(View view) {
        // An empty (zero) date opens the dialog at the current time. A set value, or -1, opens it
        // at mCalendar.
        if (mCalendar.getTimeInMillis() == 0) {
            mDateTimeDialog.show(Calendar.getInstance());
        } else {
            mDateTimeDialog.show(mCalendar);
        }
    }
}
