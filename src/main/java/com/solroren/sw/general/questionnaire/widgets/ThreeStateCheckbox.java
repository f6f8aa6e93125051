/*
 * Three-state questionnaire input shown as an image whose background follows the state, which is
 * kept as one of the strings "null", "true" and "false". The main image shows the current state
 * mState, while a hint image shows the suggested state mStateDef. Tapping the main image cycles
 * the state; tapping the hint image or icon copies the hint state into the main one. Both paths
 * notify the listener after the state changes.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

public class ThreeStateCheckbox extends QuestionnaireWidget
        implements View.OnClickListener {

    public static final String STATE_UNDEFINED = "null";
    public static final String STATE_AGREED = "true";
    public static final String STATE_DISAGREED = "false";


    private ImageView mImageViewCheckbox;


    /**
     * Current state; starts undefined and the constructor draws it.
     */
    private String mState = STATE_UNDEFINED;
    /**
     * Hint state that placeDefault copies into the current state.
     */
    private String mStateDef = STATE_UNDEFINED;
    private final View mHintContainer;
    private final ImageView mHintCheckBox;
    private final ImageView mHintIcon;
    private ActionListener mActionListener;

    public ThreeStateCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_three_state_checkbox_input_widget);

        mHintContainer = findViewById(R.id.svm_questionnaire_hint_container);
        mHintCheckBox = (ImageView) findViewById(R.id.svm_questionnaire_hint_three_state_checkbox);
        mHintIcon = (ImageView) findViewById(R.id.input_preresponce_icon);
        mImageViewCheckbox = (ImageView) findViewById(R.id.svm_questionnaire_three_state_checkbox);

        mImageViewCheckbox.setOnClickListener(this);
        mHintCheckBox.setOnClickListener(this);
        mContentIndicator.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
        setState(mState);
    }

    private void placeDefault() {
        setState(mStateDef);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.svm_questionnaire_three_state_checkbox:
                toggle();
                mActionListener.onValueChanged();
                break;
            case R.id.content_indicator:
                mActionListener.onLaunchContent();
                break;
            case R.id.svm_questionnaire_hint_three_state_checkbox:
                placeDefault();
                mActionListener.onValueChanged();
                break;
            case R.id.input_preresponce_icon:
                placeDefault();
                mActionListener.onValueChanged();
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Updates ui of state of widget: 3 state image button
     */
    public void setState(String state) {
        // The state is stored even when it matches no case; id then stays 0 and the background is
        // cleared.
        mState = state;
        int id = 0;
        switch (state) {
            case STATE_UNDEFINED:
                id = R.drawable._flag_undefined;
                break;
            case STATE_AGREED:
                id = R.drawable._flag_present;
                break;
            case STATE_DISAGREED:
                id = R.drawable._flag_absent;
                break;
        }

        mImageViewCheckbox.setBackgroundResource(id);
    }

    /**
     * Draws the state on the given view and records it as the hint state, leaving the current
     * state alone.
     */
    public void setState(String state, ImageView viewCheckbox) {
        mStateDef = state;
        int id = 0;
        switch (state) {
            case STATE_UNDEFINED:
                id = R.drawable._flag_undefined;
                break;
            case STATE_AGREED:
                id = R.drawable._flag_present;
                break;
            case STATE_DISAGREED:
                id = R.drawable._flag_absent;
                break;
        }
        viewCheckbox.setBackgroundResource(id);
    }

    public void toggle() {
        String state;
        // Undefined goes to agreed, then the cycle is agreed, disagreed, agreed; only setValue,
        // placeDefault or an unknown state in the default branch lead back to undefined.
        switch (mState) {
            case STATE_UNDEFINED:
                state = STATE_AGREED;
                break;
            case STATE_AGREED:
                state = STATE_DISAGREED;
                break;
            case STATE_DISAGREED:
                state = STATE_AGREED;
                break;
            default:
                state = STATE_UNDEFINED;
        }
        setState(state);
    }

    @Override
    public Object getValue() {
        // string conversion
        return mState.equalsIgnoreCase(STATE_UNDEFINED) ? null : mState;
    }

    @Override
    public void setValue(Object value) {
        // boolean conversion

        String newValue;
        // Accepts null or the string "null" for undefined; any other value must be a Boolean, so
        // Boolean.FALSE gives STATE_DISAGREED.
        if (value == null || value.equals(STATE_UNDEFINED)) {
            newValue = STATE_UNDEFINED;
        } else {
            newValue = (Boolean) value ? STATE_AGREED : STATE_DISAGREED;
        }
        setState(newValue);
    }

    @Override
    public void setHint(Object valHint) {
        String valHintStr;
        // A null hint hides the row and makes placeDefault reset to undefined; a Boolean hint
        // shows the row with its state image.
        if (valHint == null) {
            valHintStr = STATE_UNDEFINED;
            mHintContainer.setVisibility(GONE);
        } else {
            valHintStr = (Boolean) valHint ? STATE_AGREED : STATE_DISAGREED;
            mHintContainer.setVisibility(VISIBLE);
        }
        mStateDef = valHintStr;
        setState(mStateDef, mHintCheckBox);
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }
}
