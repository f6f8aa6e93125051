/*
 * A SpinnerWidget whose last child is pinned to the bottom of its RelativeLayout, and whose
 * setValue sets the value text and always makes it visible.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomFieldsSpinner extends SpinnerWidget {

    public CustomFieldsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Casting to RelativeLayout.LayoutParams requires that the parent layout's last child uses
        // RelativeLayout parameters.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getChildAt(getChildCount() - 1).getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        getChildAt(getChildCount() - 1).setLayoutParams(lp);
    }

    @Override
    public void setValue(String sValue) {
        mTextViewValue.setText(sValue);
        mTextViewValue.setVisibility(VISIBLE);
    }
}
