package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name the merchandising layouts use for {@link com.solroren.sw.SWE.widget.ThreeStateCheckBox}.
 */
public class ThreeStateCheckBox extends com.solroren.sw.SWE.widget.ThreeStateCheckBox {

    public ThreeStateCheckBox(Context context) {
        super(context);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
