/*
 * A divider row that hides the input_label view after construction, so only the divider layout
 * shows without its label.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solroren.sw.module.questionnaire.R;

public class ClosingGroupWidget extends DividerWidget {

    public ClosingGroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        View viewById = findViewById(R.id.input_label);
        viewById.setVisibility(View.GONE);
    }

}
