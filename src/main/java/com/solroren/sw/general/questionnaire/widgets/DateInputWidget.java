/*
 * Date-only variant of DateTimeInputWidget, switching its dialog type to Date once the parent
 * constructor has run.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.SWE.enums.EDialogType;

public class DateInputWidget extends DateTimeInputWidget {

    public DateInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogType(EDialogType.Date);
    }
}
