/*
 * A date-time table input fixed to the time dialog type, which forwards an input click to the
 * inherited time button.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.corelib.compat.dialog.EDialogType;

public class TableTimeInputWidget extends TableDateTimeInputWidget {

    public TableTimeInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogType(EDialogType.xxxTime);
    }

    @Override
    public void performClickOnInput() {
        mTimeValueButton.performClick();
    }
}
