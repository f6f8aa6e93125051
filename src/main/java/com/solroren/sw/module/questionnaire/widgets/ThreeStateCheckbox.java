/*
 * Holds a three-state answer (agreed, disagreed, undefined) as one of three strings and draws a
 * matching flag icon. mState is the answer on screen and mStateDef is the hint state set by
 * setHint. Tapping the row cycles mState through toggle. Tapping any hint view copies mStateDef
 * into mState. Both paths call the value listener, so setValueChangedListener must run before the
 * first click.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroren.sw.module.questionnaire.R;

public class ThreeStateCheckbox extends QuestionnaireWidget implements View.OnClickListener {

    /**
     * These exact strings are what mState holds; "null" is a string, and getValue turns it into a
     * Java null.
     */
    public final static String STATE_AGREED = "true";
    public final static String STATE_DISAGREED = "false";
    public final static String STATE_UNDEFINED = "null";

    private ActionListener mActionListener;

    /**
     * mState is the answer shown in mImageViewCheckbox; mStateDef is the hint state that
     * placeDefault applies.
     */
    private String mState = STATE_UNDEFINED;
    private String mStateDef = STATE_UNDEFINED;
    private ImageView mImageViewCheckbox;

    private final View mHintContainer;
    private final ImageView mHintCheckBox;
    private final ImageView mHintIcon;
    private final LinearLayout mCheckboxItem;
    private View mFocusView;
    /**
     * Optional; only a row click calls it, before the state changes.
     */
    private OnRemoveLastSelectedInputWidgetListener mOnRemoveLastSelectedInputWidgetListener;

    public ThreeStateCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_three_state_checkbox_input_widget);
        mImageViewCheckbox = findViewById(R.id.svm_questionnaire_three_state_checkbox);
        mHintContainer = findViewById(R.id.svm_questionnaire_hint_container);
        mHintCheckBox = findViewById(R.id.svm_questionnaire_hint_three_state_checkbox);
        mHintIcon = findViewById(R.id.input_preresponce_icon);
        mCheckboxItem = (LinearLayout) findViewById(R.id.checkbox_item);
        mFocusView = findViewById(R.id.svm_questionnaire_focus_view);
        mHintCheckBox.setOnClickListener(this);
        mHintContainer.setOnClickListener(this);
        mContentIndicator.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
        mCheckboxItem.setOnClickListener(this);

        // Draws the undefined flag so a new widget starts with an icon.
        setState(mState);
    }



    private void placeDefault(){
        setState(mStateDef);
    }

    /**
     * The three checks are separate ifs, so a view id runs only the branch it matches. Hint taps
     * apply the default state and then notify the listener.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.checkbox_item == id) {
            onCheckboxItemClick();
        }
        if (R.id.content_indicator == id){
            mActionListener.onLaunchContent();
        }
        if (R.id.svm_questionnaire_hint_container == id ||
                R.id.input_preresponce_icon == id ||
                R.id.svm_questionnaire_hint_three_state_checkbox == id){
            placeDefault();
            mActionListener.onValueChanged();
        }
    }

    /**
     * Order matters: the previous-selection listener runs first, then the state changes, focus
     * moves to the hidden focus view, and the value listener fires last.
     */
    private void onCheckboxItemClick(){
        if (mOnRemoveLastSelectedInputWidgetListener != null) {
            mOnRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
        }
        toggle();
        mFocusView.requestFocus();
        mActionListener.onValueChanged();
    }

    public void setOnRemoveLastSelectedInputWidgetListener(OnRemoveLastSelectedInputWidgetListener listener) {
        mOnRemoveLastSelectedInputWidgetListener = listener;
    }

    /**
     * Matching uses String.equals, so a null state throws NullPointerException. An unknown string
     * is still stored in mState, but the icon is cleared (resource 0). This method always leaves
     * the widget clickable.
     */
    public void setState(String state){
        mState = state;
        switch (state){
            case STATE_UNDEFINED:{
                mImageViewCheckbox.setBackgroundResource(R.drawable._flag_undefined);
                break;
            }
            case STATE_AGREED:{
                mImageViewCheckbox.setBackgroundResource(R.drawable._flag_present);
                break;
            }
            case STATE_DISAGREED:{
                mImageViewCheckbox.setBackgroundResource(R.drawable._flag_absent);
                break;
            }
            default:{
                mImageViewCheckbox.setBackgroundResource(0);
                break;
            }
        }
        setClickable(true);
    }

    /**
     * Despite the shared name, this method records the default state and paints the given image
     * view; mState is left alone.
     */
    public void setState(String state, ImageView imageView){
        mStateDef = state;
        switch (state){
            case STATE_UNDEFINED:{
                imageView.setBackgroundResource(R.drawable._flag_undefined);
                break;
            }
            case STATE_AGREED:{
                imageView.setBackgroundResource(R.drawable._flag_present);
                break;
            }
            case STATE_DISAGREED:{
                imageView.setBackgroundResource(R.drawable._flag_absent);
                break;
            }
            default:{
                imageView.setBackgroundResource(0);
                break;
            }
        }
    }

    /**
     * Cycle: undefined→agreed, disagreed→agreed, agreed→disagreed, and any other string→undefined.
     * So undefined is reached only through setValue or a hint. setState sets clickable back to
     * true.
     */
    public void toggle() {
        if (isClickable())
            setClickable(false);
        switch (mState){
            case STATE_UNDEFINED:
            case STATE_DISAGREED:{
                setState(STATE_AGREED);
            } break;

            case STATE_AGREED:{
                setState(STATE_DISAGREED);
            } break;

            default: setState(STATE_UNDEFINED);
        }
    }

    @Override
    public void performClickOnInput() {
        // Uses the enabled flag kept by BaseQuestionnaireWidget, which stays false until
        // setEnabled(true) is called.
        if(isEnabled()){
            onCheckboxItemClick();
        }
    }

    @Override
    public Object getValue() {
        // The match ignores case, so a stored "NULL" also reads back as null, even though setState
        // drew no icon for it.
        return mState.equalsIgnoreCase(STATE_UNDEFINED) ? null : mState;
    }

    @Override
    public void setValue(Object value) {
        // Accepts null, the "null" string, a state string such as "true" or a Boolean. Any other
        // type throws ClassCastException.
        String stringValue = value == null || value.equals(STATE_UNDEFINED) ? STATE_UNDEFINED : (value instanceof String) ? (String) value : (((Boolean)value) ? STATE_AGREED : STATE_DISAGREED);
        setState(stringValue);
    }

    @Override
    public void setHint(Object hintValue) {
        String stringValue;
        // A null hint hides the hint row and makes undefined the default. Any other hint must be a
        // Boolean, or a ClassCastException is thrown.
        if (hintValue == null) {
            mHintContainer.setVisibility(GONE);
            stringValue = STATE_UNDEFINED;
        } else {
            stringValue =  (((Boolean) hintValue) ? STATE_AGREED : STATE_DISAGREED);
            mHintContainer.setVisibility(VISIBLE);
        }
        mStateDef = stringValue;
        setState(stringValue, mHintCheckBox);
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }
}
