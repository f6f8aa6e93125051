/*
 * Date-only form of the table date/time input; it picks the Date dialog type once, in its
 * constructor.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.corelib.compat.dialog.EDialogType;

public class TableDateInputWidget extends TableDateTimeInputWidget {

    public TableDateInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogType(EDialogType.Date);
    }

    @Override
    public void performClickOnInput() {
        // Programmatic activation acts like a tap on the inherited date button.
        mDateValueButton.performClick();
    }
}
