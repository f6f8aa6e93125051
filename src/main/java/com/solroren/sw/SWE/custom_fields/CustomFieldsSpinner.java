/*
 * A SpinnerWidget for enum custom fields that pins its last child to the bottom of its parent
 * layout and shows a caption passed in as text.
 */
package com.solroren.sw.SWE.custom_fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solroren.sw.SWE.widget.SpinnerWidget;

public class CustomFieldsSpinner extends SpinnerWidget {

    public CustomFieldsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assumes the last child's layout params are RelativeLayout params; any other kind makes
        // this cast throw.
        RelativeLayout.LayoutParams viewLayoutRule = (RelativeLayout.LayoutParams) this.getChildAt(this.getChildCount() - 1).getLayoutParams();
        viewLayoutRule.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The edited params are set back on the child so the new rule is applied.
        this.getChildAt(this.getChildCount() - 1).setLayoutParams(viewLayoutRule);
    }

    // Shows the given value caption directly in the spinner
    @Override
    public void setValue(String value) {
        // Writes to the inherited text view and forces it visible, even when the text is empty.
        mTextViewValue.setText(value);
        mTextViewValue.setVisibility(View.VISIBLE);
    }
}
