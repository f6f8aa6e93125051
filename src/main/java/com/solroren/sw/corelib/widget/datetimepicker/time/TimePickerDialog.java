/*
 * Holds a start time and an optional view id, and builds an AlertDialog around a
 * RadialPickerLayout set to that time. On OK it reads the hour and minute back from the dial and
 * hands them, with the dial itself, to a listener. A listener set directly wins; the target
 * fragment is used only when none is set and it implements OnTimeSetListener. The current dial
 * time and the view id are saved with the instance state and restored in onCreateDialog.
 */
package com.solroren.sw.corelib.widget.datetimepicker.time;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

/**
 * 24-hour time picker dialog. The time is reported with the picker view when "OK" is pressed, to
 * the listener given, or else to the target fragment.
 */
public class TimePickerDialog extends DialogFragment {

    /** Reports the picked time; view.getId() is the id the dialog was created with. */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private static final String KEY_HOUR = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_VIEW_ID = "view_id";

    /**
     * Not written to the saved state. After the fragment is recreated it is null unless set again,
     * which leaves the target fragment as the receiver.
     */
    private OnTimeSetListener mCallback;
    private int mHourOfDay;
    private int mMinute;
    /**
     * 0 means none, and the dial then keeps its own id.
     */
    private int mViewId;
    private RadialPickerLayout mPicker;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        dialog.setStartTime(hourOfDay, minute);
        return dialog;
    }

    /** The picker view gets viewId; the result goes to the target fragment. */
    public static TimePickerDialog newInstance(int viewId, Calendar calendar) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mViewId = viewId;
        dialog.setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener callback) {
        mCallback = callback;
    }

    public void setStartTime(int hourOfDay, int minute) {
        mHourOfDay = hourOfDay;
        mMinute = minute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved values take priority over the start time, so after a rotation the dialog reopens
        // on the time last shown on the dial.
        if (savedInstanceState != null) {
            mHourOfDay = savedInstanceState.getInt(KEY_HOUR);
            mMinute = savedInstanceState.getInt(KEY_MINUTE);
            mViewId = savedInstanceState.getInt(KEY_VIEW_ID);
        }
        mPicker = new RadialPickerLayout(requireContext());
        if (mViewId != 0)
            mPicker.setId(mViewId);
        mPicker.setTime(mHourOfDay, mMinute);
        return new AlertDialog.Builder(requireContext())
                .setView(mPicker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> notifyTimeSet())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void notifyTimeSet() {
        OnTimeSetListener listener = mCallback;
        Fragment target = getTargetFragment();
        if (listener == null && target instanceof OnTimeSetListener)
            listener = (OnTimeSetListener) target;
        if (listener != null)
            listener.onTimeSet(mPicker, mPicker.getHours(), mPicker.getMinutes());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the dial when it exists, so an unconfirmed change survives recreation. Before the
        // dialog is built, the start time is saved instead.
        outState.putInt(KEY_HOUR, mPicker != null ? mPicker.getHours() : mHourOfDay);
        outState.putInt(KEY_MINUTE, mPicker != null ? mPicker.getMinutes() : mMinute);
        outState.putInt(KEY_VIEW_ID, mViewId);
    }
}
