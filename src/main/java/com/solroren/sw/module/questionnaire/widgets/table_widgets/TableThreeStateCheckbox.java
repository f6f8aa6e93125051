/*
 * Shows a tap-to-cycle checkbox for a questionnaire table whose value is one of three strings,
 * "null", "true" and "false", each drawn with its own image. mState holds the current value, and
 * mStateDef holds a default that only the two-argument setState records. Clicks from the hint or
 * pre-response views restore that default. A tap on the checkbox item, or performClickOnInput
 * while enabled, clears the last selected input, toggles the state and calls onValueChanged.
 * getValue reports the undefined state as null.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;

public class TableThreeStateCheckbox extends TableQuestionnaireWidget implements View.OnClickListener {

    /**
     * These constants are the same strings that setValue and getValue exchange, so "null" stands
     * for no answer.
     */
    public static final String STATE_UNDEFINED = "null";
    public static final String STATE_AGREED = "true";
    public static final String STATE_DISAGREED = "false";

    private String mState = STATE_UNDEFINED;
    /**
     * Default restored by placeDefault; set only by setState(String, ImageView).
     */
    private String mStateDef = STATE_UNDEFINED;

    private final ImageView mImageViewCheckbox;
    private CustomErrorTextView mErrorView;
    private final RelativeLayout mCheckboxItem;

    /**
     * Must be set before any click, since the click paths call it without a null check.
     */
    private ActionListener mActionListener;
    private OnRemoveLastSelectedInputWidgetListener mOnRemoveLastSelectedInputWidgetListener;

    public TableThreeStateCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_grid_questionnaire_three_state_checkbox_input_widget);
        mImageViewCheckbox = (ImageView) findViewById(R.id.svm_questionnaire_three_state_checkbox);
        mCheckboxItem = (RelativeLayout) findViewById(R.id.checkbox_item);
        mErrorView = (CustomErrorTextView) findViewById(R.id.svm_questionnaire_three_state_checkbox_error_field);
        mCheckboxItem.setOnClickListener(this);
        setState(mState);
    }

    private void placeDefault() {
        setState(mStateDef);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.checkbox_item) {
            onCheckboxItemClick();
        }
        // These ids reach this handler only from views that register this widget as their
        // listener; the default is restored and reported as a change.
        if (i == R.id.svm_questionnaire_hint_container ||
                i == R.id.input_preresponce_icon ||
                i == R.id.svm_questionnaire_hint_three_state_checkbox) {
            placeDefault();
            mActionListener.onValueChanged();
        }
    }

    private void onCheckboxItemClick() {
        // The last selected input is cleared before the state changes.
        if (mOnRemoveLastSelectedInputWidgetListener != null)
            mOnRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
        toggle();
        mActionListener.onValueChanged();
    }

    public void setOnRemoveLastSelectedInputWidgetListener(OnRemoveLastSelectedInputWidgetListener listener) {
        mOnRemoveLastSelectedInputWidgetListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setState(String state) {
        mState = state;
        int b = 0;
        // The state must not be null, since switching on a null String throws
        // NullPointerException; an unknown string leaves b at 0, which clears the background.
        switch (state) {
            case STATE_UNDEFINED:
                b = R.drawable.checkbox_undefined;
                break;
            case STATE_AGREED:
                b = R.drawable.checkbox_clicked_true;
                break;
            case STATE_DISAGREED:
                b = R.drawable.checkbox_clicked_false;
                break;
        }
        mImageViewCheckbox.setBackgroundResource(b);
        // Makes the widget clickable again after toggle turned clicks off just before.
        setClickable(true);
    }

    /**
     * Records the default without touching mState and paints the given image, which need not be
     * this widget's checkbox.
     */
    public void setState(String state, ImageView t) {
        mStateDef = state;
        int b = 0;
        switch (state) {
            case STATE_UNDEFINED:
                b = R.drawable.checkbox_undefined;
                break;
            case STATE_AGREED:
                b = R.drawable.checkbox_clicked_true;
                break;
            case STATE_DISAGREED:
                b = R.drawable.checkbox_clicked_false;
                break;
        }
        t.setBackgroundResource(b);
    }

    public void toggle() {
        if (isClickable()) {
            setClickable(false);
        }
        String state;
        // Undefined and disagreed both go to agreed, and agreed goes to disagreed, so "null"
        // becomes "true", then "false", then "true" again; only an unknown string returns to
        // undefined.
        switch (mState) {
            case STATE_UNDEFINED:
            case STATE_DISAGREED:
                state = STATE_AGREED;
                break;

            case STATE_AGREED:
                state = STATE_DISAGREED;
                break;

            default:
                state = STATE_UNDEFINED;
        }
        setState(state);
    }

    @Override
    public void performClickOnInput() {
        // Ignored while disabled; otherwise behaves exactly like a tap on the checkbox item.
        if (isEnabled()) onCheckboxItemClick();
    }

    @Override
    public void setErrorText(String errorText) {
        // An empty string clears the error.
        mErrorView.setError(errorText.isEmpty() ? null : errorText);
    }

    @Override
    public Object getValue() {
        // Compared without case, so "NULL" also reads as no answer; any other state string is
        // returned as is.
        return mState.equalsIgnoreCase(STATE_UNDEFINED) ? null : mState;
    }

    @Override
    public void setValue(Object value) {
        // Accepts null, "null", a state string such as "true" or a Boolean. Any other type throws
        // ClassCastException.
        String state = (value == null || value.equals(STATE_UNDEFINED)) ?
                STATE_UNDEFINED :
                (value instanceof String) ? (String) value :
                ((Boolean) value) ? STATE_AGREED : STATE_DISAGREED;
        setState(state);
    }

    @Override
    public void setValueChangedListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }
}
