/*
 * Shows a picker dialog for a date, a time or both, and reports the chosen value to an optional
 * listener when OK is pressed. The dialog type sets the title format and the mode of the main
 * DateTimeWidget. Only the DateTime type uses a second widget, which supplies the time of day.
 * mDateTime follows the current choice and drives the title, and mDateTimeBackup keeps the value
 * from the last construction, show or OK so Cancel can restore it.
 */
package com.solroren.sw.corelib.compat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.compat.widgets.DateTimeWidget;
import com.solroren.sw.logback.Log;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialog extends Dialog implements View.OnClickListener, DateTimeWidget.OnChangedListener {

    private static final String TAG = "DateTimeDialog";

    /**
     * Replaced by the widget's own Calendar in onChanged; otherwise updateData sets its time in
     * place.
     */
    private Calendar mDateTime = Calendar.getInstance();
    private final Calendar mDateTimeBackup = Calendar.getInstance();
    private final IOnDateTimeSetListener mListener;

    private Button mButtonOk;
    private Button mButtonCancel;
    private TextView mDialogTitle;

    private DateTimeWidget mDateTimeWidget;
    private DateTimeWidget mDateTimeSecondWidget;
    private EDialogType mDialogType;
    /**
     * Stays at the date-time format for the DateTime type, which initDialogType leaves unchanged.
     */
    private String mDateTimeFormat = DATE_TIME_FORMAT;

    public static final String TIME_FORMAT = "k:mm:ss";
    public static final String SHORT_TIME_FORMAT = "k:mm";
    public static final String DATE_FORMAT = "d MMM yyyy";
    public static final String DATE_TIME_FORMAT = "d MMM yyyy " + TIME_FORMAT;
    public static final String DAY_DATE_FORMAT = "EEEE, d MMMM";

    public DateTimeDialog(@NonNull Context context,
                          @NonNull EDialogType dialogType,
                          @Nullable Calendar currentDateTime,
                          @Nullable IOnDateTimeSetListener listener) {

        super(context, R.style.ActivityDialog);

        Log.d(TAG, "dialog type: " + dialogType.getLabel());

        mListener = listener;
        mDialogType = dialogType;
        // The layout must be set before views are looked up, and initDialogType and updateData use
        // the widgets and title view that initViews finds.
        initContentView();
        initViews();

        initDialogType();

        initButtons();

        if (currentDateTime == null) {
            currentDateTime = Calendar.getInstance();
        }

        updateData(currentDateTime);
        mDateTimeBackup.setTime(currentDateTime.getTime());

        mDateTimeWidget.setDateTime(currentDateTime);
        mDateTimeWidget.setOnChangeListiner(this);

        // The second widget is looked up only for this type and stays null for the others.
        if (mDialogType == EDialogType.DateTime) {
            mDateTimeSecondWidget.setDateTime(currentDateTime);
        }
    }

    /**
     * Resets the title, both widgets and the Cancel backup to data before showing.
     */
    public void show(Calendar data) {
        updateData(data);
        super.show();
    }

    public DateTimeWidget getDateTimeWidget() {
        return mDateTimeWidget;
    }

    // Widget types: 1 - date, 2 - time, 3 - short time
    private void initDialogType() {
        if (mDialogType == EDialogType.Date) {
            mDateTimeFormat = DATE_FORMAT;
            mDateTimeWidget.setWidgetType(1);
        } else if (mDialogType == EDialogType.DayDate) {
            mDateTimeFormat = DAY_DATE_FORMAT;
            mDateTimeWidget.setWidgetType(1);
        } else if (mDialogType == EDialogType.xxxTime) {
            mDateTimeFormat = TIME_FORMAT;
            mDateTimeWidget.setWidgetType(2);
        } else if (mDialogType == EDialogType.ShortTime) {
            mDateTimeFormat = SHORT_TIME_FORMAT;
            mDateTimeWidget.setWidgetType(3);
        } else if (mDialogType == EDialogType.DateTime) {
            // DateTime splits the value over two widgets: mode 1 for the date and mode 2 for the
            // time.
            mDateTimeWidget.setWidgetType(1);
            mDateTimeSecondWidget.setWidgetType(2);
        }
    }

    private void initViews() {
        mDialogTitle = findViewById(R.id.dialog_date_time_title);

        mDateTimeWidget = findViewById(R.id.dialog_date_time_input_picker);
        mDateTimeWidget.setDateTime(mDateTime);

        if (mDialogType == EDialogType.DateTime) {
            Log.d(TAG, "init second date time widget");

            mDateTimeSecondWidget = findViewById(R.id.dialog_date_time_second_input_picker);
            mDateTimeSecondWidget.setDateTime(mDateTime);
            mDateTimeSecondWidget.setVisibility(View.VISIBLE);
        } else if (mDialogType == EDialogType.ShortTime) {
            findViewById(R.id.widget_datetime_picker_third_area).setVisibility(View.GONE);
        }
    }

    private void initButtons() {
        mButtonOk = findViewById(R.id.dialog_date_time_button_ok);
        mButtonOk.setOnClickListener(this);

        mButtonCancel = findViewById(R.id.dialog_date_time_button_cancel);
        mButtonCancel.setOnClickListener(this);
    }

    private void initContentView() {
        setContentView(R.layout.dialog_date_time_input);

        Window window = getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void updateData(final Calendar data) {
        final Date date = data.getTime();
        mDateTime.setTime(date);
        mDateTimeBackup.setTime(date);
        updateTitle();

        // The null checks let updateData run with whichever widgets exist; the second one is null
        // unless the type is DateTime.
        if (mDateTimeWidget != null) {
            mDateTimeWidget.setDateTime(data);
        }

        if (mDateTimeSecondWidget != null) {
            mDateTimeSecondWidget.setDateTime(data);
        }
    }

    private void updateTitle() {
        mDialogTitle.setText(DateFormat.format(mDateTimeFormat, mDateTime));
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (R.id.dialog_date_time_button_ok == id) {
            // Starts from the main widget's full value. For DateTime, year, month and day are
            // kept, and hour, minute and second come from the second widget: a main day D with the
            // second widget at 14:30:15 gives day D at 14:30:15. Milliseconds stay those of the
            // main widget.
            Calendar updatedDateTime = Calendar.getInstance();
            final Calendar mainTime = mDateTimeWidget.getDateTime();
            updatedDateTime.setTime(mainTime.getTime());

            if (mDialogType == EDialogType.DateTime) {
                final Calendar time = mDateTimeSecondWidget.getDateTime();

                updatedDateTime.set(mainTime.get(Calendar.YEAR),
                        mainTime.get(Calendar.MONTH),
                        mainTime.get(Calendar.DAY_OF_MONTH),
                        time.get(Calendar.HOUR_OF_DAY),
                        time.get(Calendar.MINUTE),
                        time.get(Calendar.SECOND));
            }

            // updateData also moves the backup to the confirmed value, so a later Cancel reverts
            // to it.
            updateData(updatedDateTime);
            if (mListener != null) {
                // The listener receives the object held in mDateTime, not a copy, and later
                // updateData calls set its time in place.
                mListener.onDateTimeSet(mDateTime);
            }

            dismiss();
        } else if (R.id.dialog_date_time_button_cancel == id) {
            // Restores the value saved at the last construction, show or OK, undoing every widget
            // change since.
            updateData(mDateTimeBackup);
            mDateTimeWidget.setDateTime(mDateTime);
            dismiss();
        }
    }

    @Override
    public void onChanged(Calendar data) {
        // Only the main widget is given this listener, so edits in the second widget do not
        // refresh the title; the backup is untouched so Cancel can still revert.
        mDateTime = data;
        updateTitle();
    }

    public interface IOnDateTimeSetListener {
        void onDateTimeSet(Calendar dateTime);
    }


}
