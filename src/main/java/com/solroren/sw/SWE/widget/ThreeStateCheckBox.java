/*
 * A horizontal row pairing a ThreeStateButton with a text label. Tapping anywhere on the row
 * advances the button's state. When built from code, the constructor inflates the children at
 * once. When built from XML, the constructor only stores the label and the initial state, and
 * onFinishInflate inflates the children and applies them. Getters and setters forward to the child
 * views, so they need those children to exist.
 */
package com.solroren.sw.SWE.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.ThreeStateButton;

public class ThreeStateCheckBox extends LinearLayout {

    private ThreeStateButton mValue;
    private TextView mLabel;

    private int mState;
    private String mLabelText;


    public ThreeStateCheckBox(Context context)
    {
        super(context);

        // initConfig resets mLabelText to an empty string before setText uses it.
        initConfig();
        inflate(getContext(), R.layout.widget_three_state_checkbox, this);
        mValue = (ThreeStateButton) findViewById(R.id.widget_three_state_checkbox_value);
        mLabel = (TextView) findViewById(R.id.widget_three_state_checkbox_label);

        setText(mLabelText);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No children exist yet here; the stored values are applied in onFinishInflate.
        initConfig();

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Widget, 0, 0);

        // Attribute values are only stored here. They are applied in onFinishInflate, once the
        // child views exist.
        mLabelText = a.getString(R.styleable.Widget_label);
        // A missing label attribute becomes an empty string, so setText never receives null from
        // this path.
        if (mLabelText == null) mLabelText = "";
        mState = a.getInt(28, ThreeStateButton.STATE_UNCHECKED);

        a.recycle();
    }

    private void initConfig()
    {
        this.setOrientation(HORIZONTAL);
        mLabelText = "";
        mState = ThreeStateButton.STATE_UNCHECKED;

        // The row's click forwards to the button, which also notifies any listener set on it.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mValue.nextState();
            }
        });
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.widget_three_state_checkbox, this);

        mValue = (ThreeStateButton) findViewById(R.id.widget_three_state_checkbox_value);
        // Applies the state read from the attributes, or unchecked when none was given.
        setState(mState);

        mLabel = (TextView) findViewById(R.id.widget_three_state_checkbox_label);
        setText(mLabelText);
    }

    public int getState() {
        // Reads the button's live state, not mState, which only holds the initial value.
        return mValue.getState();
    }

    public void setState(int state) {
        mValue.setState(state);
    }

    public CharSequence getText() {
        return mLabel.getText();
    }

    public final void setText(CharSequence text) {
        mLabel.setText(text);
    }

    public final void setTextColor(int textColor) {
        mLabel.setTextColor(textColor);
    }

    public TextView getLabel() {
        return mLabel;
    }

    public void setLabel(TextView label) {
        mLabel = label;
    }

    public void setOnStateChangedListener(OnClickListener onStateChangedListener) {
        // The listener is stored on the button, so the children must already be inflated when this
        // is called.
        mValue.setOnStateChangedListener(onStateChangedListener);
    }
}
