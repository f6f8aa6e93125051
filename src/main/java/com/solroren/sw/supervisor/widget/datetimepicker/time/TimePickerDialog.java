/*
 * Builds an AlertDialog around a RadialPickerLayout and reports the picked hour and minute.
 * newInstance stores the listener and start time in fields, and onCreateDialog reads them.
 * setStartTime therefore changes the shown clock only when it is called before the dialog is
 * created.
 */
package com.solroren.sw.supervisor.widget.datetimepicker.time;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * 24-hour time picker dialog of the screens on the support library; the time goes to the
 * listener when OK is pressed.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private static final String KEY_HOUR = "hour_of_day";
    private static final String KEY_MINUTE = "minute";

    /**
     * Set only by newInstance, as no setter exists. A fragment made through the constructor alone
     * has no listener, and OK then just closes the dialog.
     */
    private OnTimeSetListener mCallback;
    private int mHourOfDay;
    private int mMinute;
    private RadialPickerLayout mPicker;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        dialog.setStartTime(hourOfDay, minute);
        return dialog;
    }

    public void setStartTime(int hourOfDay, int minute) {
        mHourOfDay = hourOfDay;
        mMinute = minute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment takes the time saved by onSaveInstanceState instead of the start
        // time given to newInstance.
        if (savedInstanceState != null)
            setStartTime(savedInstanceState.getInt(KEY_HOUR), savedInstanceState.getInt(KEY_MINUTE));
        mPicker = new RadialPickerLayout(getActivity());
        mPicker.setTime(mHourOfDay, mMinute);
        return new AlertDialog.Builder(getActivity())
                .setView(mPicker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The listener gets the clock view itself together with its current hour and
                    // minute.
                    if (mCallback != null)
                        mCallback.onTimeSet(mPicker, mPicker.getHours(), mPicker.getMinutes());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no picker yet, the start time fields are saved unchanged.
        outState.putInt(KEY_HOUR, mPicker != null ? mPicker.getHours() : mHourOfDay);
        outState.putInt(KEY_MINUTE, mPicker != null ? mPicker.getMinutes() : mMinute);
    }
}
