/*
 * Date/time input inherited from DateTimeInputWidget whose constructor only switches the dialog
 * type to EDialogType.xxxTime.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.SWE.enums.EDialogType;

public class TimeInputWidget extends DateTimeInputWidget {

    public TimeInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogType(EDialogType.xxxTime);
    }
}
