/*
 * Date-only variant of DateTimeInputWidget: once the base constructor has built everything, the
 * Date dialog type hides the time button.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.SWE.enums.EDialogType;

public class DateInputWidget extends DateTimeInputWidget {

    public DateInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogType(EDialogType.Date);
    }
}
