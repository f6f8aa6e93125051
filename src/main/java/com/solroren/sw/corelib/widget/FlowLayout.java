package com.solroren.sw.corelib.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Lays its children out in rows that wrap: org.apmem.tools.layouts.FlowLayout under the name the
 * app's layouts and code use (its LayoutParams included).
 */
public class FlowLayout extends org.apmem.tools.layouts.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
