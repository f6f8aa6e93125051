/*
 * Shows a date as a month name and year in a clickable field and lets the user pick a new date in
 * a dialog. Clicking the widget opens ShortDateDialog seeded with the current value. On OK the
 * dialog passes its result back through IOnDateSetListener, and the widget copies it into its own
 * calendar, updates the text and fires IOnDataChanged. The dialog keeps a working copy and a
 * backup taken when it opens, so Cancel puts the picker back to the value it was shown with.
 * Setting the date in code through setDateTime updates the text without notifying the listener.
 */
package com.solroren.sw.builders.widgets;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widget.DateTimeWidget;
import com.solroren.sw.builders.base.Utils;

import java.util.Calendar;
import java.util.Date;

public class ShortDateWidget extends RelativeLayout implements View.OnClickListener {
    /**
     * Month names from resources, shared by every instance and by the dialog; each constructor
     * reloads them, and they are indexed by Calendar.MONTH, so the array needs twelve entries.
     */
    private static String[] sMonths;

    public interface IOnDataChanged {
        void onDataChanged(View dateTimeWidget, Calendar dateTime);
    }

    private Calendar mDateTime;
    private IOnDataChanged mOnDataChanged;
    private TextView mValue;
    private TextView mLabel;
    private ShortDateDialog mShortDateDialog;

    public ShortDateWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        sMonths = context.getResources().getStringArray(R.array.months);
        LayoutInflater li = LayoutInflater.from(getContext());
        li.inflate(R.layout.widget_date_time, this, true);
        setOnClickListener(this);
        setBackgroundResource(R.drawable.spiner_widget_white);
        mValue = (TextView) findViewById(R.id.widget_date_time_value);
        mLabel = (TextView) findViewById(R.id.widget_date_time_label);
        // mDateTime is still null here, so the dialog starts from the current time; the real value
        // is passed in each time the dialog is shown.
        mShortDateDialog = new ShortDateDialog(getContext(),
                mDateTime,
                new ShortDateDialog.IOnDateSetListener() {

                    @Override
                    public void onDateSet(Calendar calendar) {
                        // The calendar is created on the first selection, and the picked time is
                        // copied into the widget's own calendar rather than keeping the dialog's
                        // instance.
                        if (mDateTime==null) {
                            mDateTime = Utils.getInstanceDateOnly();
                        }
                        mDateTime.setTime(calendar.getTime());
                        mValue.setText(mDateTime == null ? "" : getFormattedDate(mDateTime));
                        if (mOnDataChanged != null) {
                            mOnDataChanged.onDataChanged(ShortDateWidget.this, mDateTime);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // With no value yet, the dialog opens on a new calendar from Utils.getInstanceDateOnly.
        mShortDateDialog.show(mDateTime==null?Utils.getInstanceDateOnly():mDateTime);
    }

    /**
     * Returns the widget's own calendar, not a copy, so changing it alters the stored value
     * without updating the text.
     */
    public Calendar getDateTime() {
        return mDateTime;
    }

    /**
     * Copies the given time into a fresh calendar, so later changes to the argument do not reach
     * the widget; null clears the value and shows empty text. The IOnDataChanged listener is not
     * called.
     */
    public void setDateTime(Calendar dateTime) {
        if (dateTime == null) {
            mDateTime = null;
        } else {
            mDateTime = Utils.getInstanceDateOnly();
            mDateTime.setTime(dateTime.getTime());
        }
        mValue.setText(mDateTime == null ? "" : getFormattedDate(mDateTime));
    }

    public void setOnDataChanged(IOnDataChanged onDataChanged) {
        mOnDataChanged = onDataChanged;
    }

    public void setLabel(int resId) {
        mLabel.setText(resId);
    }

    /**
     * The month index 0..11 selects the name: MONTH 2 and YEAR y give sMonths[2] + " " + y.
     */
    protected static String getFormattedDate (Calendar calendar) {
        return sMonths[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR);
    }

    public static class ShortDateDialog extends Dialog implements View.OnClickListener {

        public interface IOnDateSetListener {
            void onDateSet(Calendar calendar);
        }

        /**
         * mDateTime holds the value being edited; mDateTimeBackup holds the value the dialog was
         * last opened or confirmed with, which Cancel restores.
         */
        private Calendar mDateTime = Calendar.getInstance();
        private final Calendar mDateTimeBackup = Calendar.getInstance();
        private final IOnDateSetListener mListener;
        private TextView mDialogTitle;
        private DateTimeWidget mDateTimeWidget;
        private Button mButtonOk;
        private Button mButtonCancel;

        public ShortDateDialog(Context context,
                                  Calendar dateTime,
                                  IOnDateSetListener listener) {
            super(context, R.style.ActivityDialog);

            mListener = listener;
            setContentView(R.layout.dialog_date_time_input);
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            // The dialog is one third of the screen width, e.g. 1080 px gives 360 px, with its
            // height fitting the content.
            float screenWidth = wm.getDefaultDisplay().getWidth();
            getWindow().setLayout((int) (screenWidth / 3), WindowManager.LayoutParams.WRAP_CONTENT);

            mDialogTitle = (TextView) findViewById(R.id.dialog_date_time_title);

            findViewById(R.id.widget_datetime_picker_third_area).setVisibility(View.GONE);
            mDateTimeWidget = (DateTimeWidget)findViewById(R.id.dialog_date_time_input_picker);
            // date-only picker mode
            mDateTimeWidget.setWidgetType(4);
            mDateTimeWidget.setDateTime(mDateTime);

            mButtonOk = (Button) findViewById(R.id.dialog_date_time_button_ok);
            mButtonOk.setOnClickListener(this);

            mButtonCancel = (Button) findViewById(R.id.dialog_date_time_button_cancel);
            mButtonCancel.setOnClickListener(this);

            // A null start value falls back to the current time.
            if (dateTime == null) {
                dateTime = Calendar.getInstance();
            }
            updateData(dateTime);
            mDateTimeBackup.setTime(dateTime.getTime());
            mDateTimeWidget.setDateTime(dateTime);
        }

        /**
         * Reseeds both the working value and the backup before showing, so Cancel returns to the
         * value passed here.
         */
        public void show(Calendar calendar) {
            updateData(calendar);
            super.show();
        }

        /**
         * Sets the working value, the backup, the title and the picker together, keeping all four
         * in step.
         */
        private void updateData(Calendar date) {
            Date dateTimeObject = date.getTime();
            mDateTime.setTime(dateTimeObject);
            mDateTimeBackup.setTime(dateTimeObject);
            mDialogTitle.setText(getFormattedDate(mDateTime));
            mDateTimeWidget.setDateTime(date);
        }

        @Override
        public void onClick(View v) {
            // Clicks on views other than the two buttons are ignored.
            switch (v.getId()) {
                case R.id.dialog_date_time_button_ok:
                    // The picker's value is copied into a new Calendar so the dialog does not
                    // share the picker's instance; the listener then receives the dialog's
                    // mDateTime, which the widget copies rather than keeps.
                    Calendar resultCalendar = Calendar.getInstance();
                    Calendar widgetValue = mDateTimeWidget.getDateTime();
                    resultCalendar.setTime(widgetValue.getTime());
                    updateData(resultCalendar);
                    if (mListener != null) {
                        mListener.onDateSet(mDateTime);
                    }
                    dismiss();
                    break;
                case R.id.dialog_date_time_button_cancel:
                    // Restores the backup into the working value and the picker, discarding
                    // changes made since opening; the listener is not called.
                    updateData(mDateTimeBackup);
                    mDateTimeWidget.setDateTime(mDateTime);
                    dismiss();
                    break;
            }
        }
    }
}
