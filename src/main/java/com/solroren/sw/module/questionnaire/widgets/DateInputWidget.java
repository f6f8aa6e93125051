/*
 * A date-only variant: the constructor switches the dialog type to Date, which hides the time
 * views. performClickOnInput opens the date picker.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.corelib.compat.dialog.EDialogType;

public class DateInputWidget extends DateTimeInputWidget
{
    public DateInputWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // This runs after the parent constructor, which starts with DateTime, so this call decides
        // which views are visible.
        setDialogType(EDialogType.Date);
    }

    @Override
    public void performClickOnInput() {
        mDateValueButton.performClick();
    }
}
