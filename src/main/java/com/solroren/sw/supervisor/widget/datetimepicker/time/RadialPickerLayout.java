/*
 * Wraps a platform TimePicker set to 24-hour display. TimePickerDialog sets the start time through
 * setTime and reads the choice back through getHours and getMinutes, all package-private, with
 * hours in hour-of-day form.
 */
package com.solroren.sw.supervisor.widget.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * The clock of {@link TimePickerDialog}: hours and minutes in 24-hour form.
 */
public class RadialPickerLayout extends FrameLayout {
    private final TimePicker mTimePicker;

    public RadialPickerLayout(Context context) {
        super(context);
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(true);
        addView(mTimePicker);
    }

    void setTime(int hourOfDay, int minute) {
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minute);
    }

    int getHours() {
        return mTimePicker.getHour();
    }

    int getMinutes() {
        return mTimePicker.getMinute();
    }
}
