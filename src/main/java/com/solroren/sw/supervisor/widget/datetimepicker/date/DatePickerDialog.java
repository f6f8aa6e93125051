/*
 * Wraps a platform DatePicker in an AlertDialog and hands the picked year, month and day to a
 * listener. newInstance or initialize puts the start date and listener into fields, and
 * setYearRange sets the year bounds. onCreateDialog reads all of these, so they must be set before
 * the dialog is created. The picker's current date, not the fields, is what onSaveInstanceState
 * stores and what the OK button reports.
 */
package com.solroren.sw.supervisor.widget.datetimepicker.date;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog of the screens on the support library; the date goes to the listener when OK
 * is pressed. Months are 0-based, as in Calendar.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Bundle keys under which onSaveInstanceState keeps the shown date and onCreateDialog reads it
     * back.
     */
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";

    private OnDateSetListener mCallBack;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Default year bounds. onCreateDialog turns them into the picker's min and max dates, so
     * changing them after the dialog exists does not affect the picker already shown.
     */
    private int mMinYear = 1900;
    private int mMaxYear = 2100;
    private DatePicker mPicker;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.initialize(callBack, year, monthOfYear, dayOfMonth);
        return dialog;
    }

    public void initialize(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        mCallBack = callBack;
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
    }

    public void setOnDateSetListener(OnDateSetListener callBack) {
        mCallBack = callBack;
    }

    public void setYearRange(int startYear, int endYear) {
        // Equal years are accepted and allow a single year. Only an end below the start throws,
        // and it throws before the fields change, so the old range stays.
        if (endYear < startYear)
            throw new IllegalArgumentException("Year end must be larger than year start");
        mMinYear = startYear;
        mMaxYear = endYear;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment takes the date saved by onSaveInstanceState in place of the one
        // given to initialize.
        if (savedInstanceState != null) {
            mYear = savedInstanceState.getInt(KEY_YEAR);
            mMonth = savedInstanceState.getInt(KEY_MONTH);
            mDay = savedInstanceState.getInt(KEY_DAY);
        }
        mPicker = new DatePicker(getActivity());
        Calendar bound = Calendar.getInstance();
        // The minimum is the first second of 1 January of mMinYear and the maximum the last second
        // of 31 December of mMaxYear, so both end years lie wholly inside the range.
        bound.set(mMinYear, Calendar.JANUARY, 1, 0, 0, 0);
        mPicker.setMinDate(bound.getTimeInMillis());
        bound.set(mMaxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        mPicker.setMaxDate(bound.getTimeInMillis());
        // The bounds are applied before the date, so the start date is placed in the already
        // bounded picker.
        mPicker.updateDate(mYear, mMonth, mDay);
        return new AlertDialog.Builder(getActivity())
                .setView(mPicker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Clearing focus lets a value still being typed in the picker take effect
                    // before its year, month and day are read.
                    mPicker.clearFocus();
                    // Here this is the fragment, not the DialogInterface, because the lambda takes
                    // the enclosing instance. The cancel button has no handler and only closes the
                    // dialog.
                    if (mCallBack != null)
                        mCallBack.onDateSet(this, mPicker.getYear(), mPicker.getMonth(), mPicker.getDayOfMonth());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before onCreateDialog has run there is no picker, so the stored fields are saved as they
        // are.
        outState.putInt(KEY_YEAR, mPicker != null ? mPicker.getYear() : mYear);
        outState.putInt(KEY_MONTH, mPicker != null ? mPicker.getMonth() : mMonth);
        outState.putInt(KEY_DAY, mPicker != null ? mPicker.getDayOfMonth() : mDay);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The external listener runs after the fragment's own dismiss handling, whichever way the
        // dialog was closed.
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
    }
}
