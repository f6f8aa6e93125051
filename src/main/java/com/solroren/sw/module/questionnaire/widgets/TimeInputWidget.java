/*
 * Time-only variant of the date/time input: it picks the time dialog type and sends programmatic
 * input clicks to the time button.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.corelib.compat.dialog.EDialogType;

public class TimeInputWidget extends DateTimeInputWidget {
    public TimeInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogType(EDialogType.xxxTime);
    }

    @Override
    public void performClickOnInput() {
        mTimeValueButton.performClick();
    }
}
