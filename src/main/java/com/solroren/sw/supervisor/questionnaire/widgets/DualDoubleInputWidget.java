/*
 * Signed decimal entry on StringInputWidget's edit field, with the inherited target-value text
 * view shown.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

public class DualDoubleInputWidget extends StringInputWidget {
    public DualDoubleInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mValueEditText.setSelectAllOnFocus(true);
        // This pattern allows leading zeros: an optional minus, one to nine digits, a dot, and one
        // to six fractional digits.
        mValueEditText.setFilters(new InputFilter[] { new PartialRegexInputFilter("-?\\d{1,9}\\.\\d{1,6}")});
        mTargetValueTextView.setVisibility(View.VISIBLE);
    }
}
