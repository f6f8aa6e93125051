/*
 * A clickable row showing a label and a date or time value. Tapping it opens a DateTimeDialog, and
 * the picked value is copied into the widget's own Calendar, redrawn, and reported to an optional
 * listener. Styleable attributes choose the dialog type (index 0), whether the value may be empty
 * (index 1) and the label resource (index 2). The dialog type also picks the display format.
 */
package com.solroren.sw.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.enums.EDialogType;
import com.solroren.sw.builders.base.Utils;

import java.util.Calendar;

public class DateOnlyWidget extends RelativeLayout implements View.OnClickListener
{
    public interface OnDateChangedListener
    {
        /**
         * Called when the date time is changed
         */
        void onDateChanged(View v, Calendar newDate);
    }

    private DateTimeDialog mDateTimeDialog;
    private EDialogType mWidgetType;
    private Calendar mCalendar;
    /**
     * When true the widget starts empty and getDateTime returns null until a value is picked or
     * set.
     */
    private boolean mNullable;

    private TextView mLabel;
    private TextView mValue;
    private OnDateChangedListener mOnDataChanged;
    private String mFormat;

    public DateOnlyWidget(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);
        TypedArray a = context.obtainStyledAttributes(attrSet, R.styleable.Widget);

        // indexes: 0 - data type, 1 - nullable, 2 - label
        mNullable = a.getBoolean(1, false);

        // Without a label attribute the label falls back to app_name, and the type falls back to
        // Date.
        int defaultLabel = R.string.app_name;
        int typeId = EDialogType.Date.getId();

        int labelResourceId = a.getResourceId(2, defaultLabel);
        typeId = a.getInteger(0, typeId);
        a.recycle();

        mWidgetType = EDialogType.getEntryById(typeId);
        // A non-nullable widget starts from Utils.getInstanceDateOnly, so it always has a value to
        // show.
        mCalendar = mNullable ? null : Utils.getInstanceDateOnly();

        // The format has to exist before initViews, which formats the initial value.
        initDateFormat(mWidgetType);
        initViews(labelResourceId);
    }

    @Override
    public void onClick(View v)
    {
        // The dialog is built once, on the first click, and reused; it gets the mCalendar
        // reference as it was at that moment.
        if (mDateTimeDialog == null)
            mDateTimeDialog = new DateTimeDialog(getContext(), mWidgetType, mCalendar,
                    new DateTimeDialog.IOnDateTimeSetListener()
                    {
                        @Override
                        public void onDateTimeSet(Calendar newDuoration)
                        {

                            // The first pick on an empty widget creates the calendar; copying the
                            // time keeps the widget's own instance separate from the dialog's.
                            if (mCalendar == null)
                                mCalendar = Utils.getInstanceDateOnly();
                            mCalendar.setTime(newDuoration.getTime());

                            mValue.setText(mCalendar == null ? "" : DateFormat.format(mFormat, mCalendar));
                            if (mOnDataChanged != null)
                                mOnDataChanged.onDateChanged(DateOnlyWidget.this, mCalendar);
                        }
                    });

        // While the widget is empty the dialog opens on a fresh instance without storing it, so
        // cancelling leaves the widget empty.
        mDateTimeDialog.show(mCalendar == null ? Utils.getInstanceDateOnly() : mCalendar);
    }

    public Calendar getDateTime()
    {
        // Returns a clone, so callers cannot change the widget's state by editing the result.
        return mCalendar != null ? (Calendar) mCalendar.clone() : null;
    }

    public void setDateTime(Calendar newDuration)
    {
        if (newDuration == null)
        {
            mCalendar = null;
        } else
        {
            // The caller's Calendar is copied, not kept; unlike a dialog pick, this path does not
            // notify the listener.
            mCalendar = Utils.getInstanceDateOnly();
            mCalendar.setTime(newDuration.getTime());
        }
        mValue.setText(mCalendar == null ? "" : DateFormat.format(mFormat, mCalendar));
    }

    public void setOnDataChanged(OnDateChangedListener onDataChanged)
    {
        mOnDataChanged = onDataChanged;
    }

    private void initViews(int labelResourceId)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_date_time, this, true);

        setOnClickListener(this);

        if (getBackground() == null)
            setBackgroundResource(R.drawable.spiner_widget_white);

        mValue = (TextView) findViewById(R.id.widget_date_time_value);
        mValue.setText(mCalendar == null ? "" : DateFormat.format(mFormat, mCalendar));
        mLabel = (TextView) findViewById(R.id.widget_date_time_label);
        mLabel.setText(labelResourceId);

    }

    private void initDateFormat(EDialogType mWidgetType)
    {
        // xxxTime shows hours, minutes and seconds, ShortTime shows hours and minutes, and any
        // other type shows day, month and year.
        if (mWidgetType == EDialogType.xxxTime)
            mFormat = "k:mm:ss";
        else
            if (mWidgetType == EDialogType.ShortTime)
                mFormat = "k:mm";
            else
                mFormat = "d MMM yyyy";
    }
}
