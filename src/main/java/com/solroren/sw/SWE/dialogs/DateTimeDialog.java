/*
 * A dialog that lets the user pick a date, a time, or both, and reports the choice through
 * IOnDateTimeSetListener when OK is pressed. The EDialogType passed in decides the title format
 * and the kind of each DateTimeWidget. Only the DateTime type uses a second widget, for the time
 * part; on OK its hours, minutes and seconds are merged into the first widget's date. mDateTime
 * holds the value shown in the title and follows each change reported by the first widget.
 * mDateTimeBackup keeps the value to fall back to on Cancel.
 */
package com.solroren.sw.SWE.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.enums.EDialogType;
import com.solroren.sw.SWE.widget.DateTimeWidget;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Dialog for select date time
 */
public class DateTimeDialog extends Dialog implements View.OnClickListener, DateTimeWidget.OnChangedListener {

    private static final Logger LOG = Logger.getLogger(DateTimeDialog.class);
    /**
     * Reset by updateData whenever a value is committed or loaded, so Cancel returns to the last
     * value set through the constructor, show(Calendar) or OK.
     */
    private final Calendar mDateTimeBackup = Calendar.getInstance();
    private final IOnDateTimeSetListener mListener;
    /**
     * onChanged swaps in the Calendar object passed by the widget, and updateData then writes into
     * that same object.
     */
    private Calendar mDateTime = Calendar.getInstance();
    private Button mButtonOk;
    private Button mButtonCancel;
    private TextView mDialogTitle;
    private DateTimeWidget mDateTimeWidget;
    private DateTimeWidget mDateTimeSecondWidget;
    private String mDateTimeFormat = "d MMM yyyy k:mm:ss";
    private EDialogType mDialogType;

    public DateTimeDialog(Context context,
                          EDialogType dialogType, Calendar startDateTime, IOnDateTimeSetListener listener) {
        super(context, R.style.ActivityDialog);
        LOG.debug("dialog type: " + dialogType.getLabel());
        mListener = listener;
        mDialogType = dialogType;

        // The layout must be set before any findViewById. initViews must run before
        // initDialogType, which configures the widgets that initViews found.
        initContentView();
        initViews();
        initDialogType();
        initButtons();

        if (startDateTime == null) {
            startDateTime = Calendar.getInstance();
        }
        // updateData also overwrites the backup and redraws the title in the format chosen by
        // initDialogType.
        updateData(startDateTime);

        mDateTimeBackup.setTime(startDateTime.getTime());
        mDateTimeWidget.setDateTime(startDateTime);
        mDateTimeWidget.setOnChangeListiner(this);

        if (mDialogType == EDialogType.DateTime) {
            mDateTimeSecondWidget.setDateTime(startDateTime);
        }
    }

    public void show(Calendar startDateTime) {
        updateData(startDateTime);
        super.show();
    }

    public DateTimeWidget getDateTimeWidget() {
        return mDateTimeWidget;
    }

    // widget types: 1 - date, 2 - time, 3 - short time
    private void initDialogType() {
        // Every type except DateTime replaces the default title format; DateTime keeps the full
        // date-and-time pattern.
        if (mDialogType == EDialogType.Date) {
            mDateTimeFormat = "d MMM yyyy";
            mDateTimeWidget.setWidgetType(1);
        } else if (mDialogType == EDialogType.DayDate) {
            mDateTimeFormat = "EEEE, d MMMM";
            mDateTimeWidget.setWidgetType(1);
        } else if (mDialogType == EDialogType.xxxTime) {
            mDateTimeFormat = "k:mm:ss";
            mDateTimeWidget.setWidgetType(2);
        } else if (mDialogType == EDialogType.ShortTime) {
            mDateTimeFormat = "k:mm";
            mDateTimeWidget.setWidgetType(3);
        } else if (mDialogType == EDialogType.DateTime) {
            mDateTimeWidget.setWidgetType(1);
            mDateTimeSecondWidget.setWidgetType(2);
        }
    }

    private void initViews() {
        mDialogTitle = (TextView) findViewById(R.id.dialog_date_time_title);
        mDateTimeWidget = (DateTimeWidget) findViewById(R.id.dialog_date_time_input_picker);
        mDateTimeWidget.setDateTime(mDateTime);

        if (mDialogType == EDialogType.DateTime) {
            LOG.debug("init second date time widget");
            mDateTimeSecondWidget = (DateTimeWidget) findViewById(R.id.dialog_date_time_second_input_picker);
            mDateTimeSecondWidget.setDateTime(mDateTime);
            mDateTimeSecondWidget.setVisibility(View.VISIBLE);
        } else if (mDialogType == EDialogType.ShortTime) {
            findViewById(R.id.widget_datetime_picker_third_area).setVisibility(View.GONE);
        }
    }

    private void initButtons() {
        mButtonOk = (Button) findViewById(R.id.dialog_date_time_button_ok);
        mButtonOk.setOnClickListener(this);
        mButtonCancel = (Button) findViewById(R.id.dialog_date_time_button_cancel);
        mButtonCancel.setOnClickListener(this);
    }

    private void initContentView() {
        setContentView(R.layout.dialog_date_time_input);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void updateData(Calendar calendar) {
        Date date = calendar.getTime();
        mDateTime.setTime(date);
        mDateTimeBackup.setTime(date);
        updateTitle();
        if (mDateTimeWidget != null) {
            mDateTimeWidget.setDateTime(calendar);
        }

        if (mDateTimeSecondWidget != null) {
            mDateTimeSecondWidget.setDateTime(calendar);
        }
    }

    private void updateTitle() {
        mDialogTitle.setText(DateFormat.format(mDateTimeFormat, mDateTime));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_date_time_button_ok: {
                Calendar resultCalendar = Calendar.getInstance();
                Calendar date = mDateTimeWidget.getDateTime();
                // Starting from a fresh Calendar keeps the result separate from the widget's
                // object. For DateTime, picking 5 March in the first widget and 14:30:00 in the
                // second gives 5 March 14:30:00. Milliseconds come from the first widget, because
                // set() does not touch them.
                resultCalendar.setTime(date.getTime());
                if (mDialogType == EDialogType.DateTime) {
                    Calendar time = mDateTimeSecondWidget.getDateTime();
                    resultCalendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                            time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
                }

                // Committing through updateData also makes the new value the Cancel target, and
                // the listener receives mDateTime, the dialog's own Calendar.
                updateData(resultCalendar);
                if (mListener != null) {
                    mListener.onDateTimeSet(mDateTime);
                }
                dismiss();
            }
            break;

            case R.id.dialog_date_time_button_cancel:
                // Restores the title and both widgets to the value saved at the last commit.
                updateData(mDateTimeBackup);
                mDateTimeWidget.setDateTime(mDateTime);
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onChanged(Calendar dateTime) {
        mDateTime = dateTime;
        updateTitle();
    }

    public interface IOnDateTimeSetListener {
        void onDateTimeSet(Calendar datetime);
    }
}
