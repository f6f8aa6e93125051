/*
 * Adds nothing to TableDoubleInputWidget, so it filters, parses and pads decimals exactly as its
 * parent does.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.util.AttributeSet;

public class TableDualDoubleInputWidget extends TableDoubleInputWidget {

    public TableDualDoubleInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
