/*
 * Reuses the date-time input widget with its picker set to the time dialog type.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.SWE.enums.EDialogType;

public class TimeInputWidget extends DateTimeInputWidget {

    public TimeInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogType(EDialogType.xxxTime);
    }
}
