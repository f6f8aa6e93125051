/*
 * A labelled checkbox row built from a layout. A click anywhere on the row toggles the inner
 * CheckBox, and every check change is passed on to one widget-level listener, with the widget
 * rather than the inner button as its source. The label comes from the Widget styleable at index 2
 * and can be replaced later through setLabel.
 */
package com.solroren.sw.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class CheckBoxWidget extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener
{
    /**
     * Callback receiving the whole widget, so one listener can tell several CheckBoxWidgets apart.
     */
    public interface OnCheckedChangeListener
    {
        void onCheckedChanged(View widgetView, boolean isChecked);
    }

    private TextView mLabel;
    private CheckBox mCheckBox;
    /**
     * Read before initViews runs, because initViews copies it into the label view.
     */
    private String mLabelText = null;

    private OnCheckedChangeListener mListener;

    public CheckBoxWidget(Context context)
    {
        // With null attrs the styled attributes give no label and saveEnabled counts as true.
        this(context, null);
    }

    public CheckBoxWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Widget);
        // label attribute of the Widget styleable
        mLabelText = a.getString(2);
        initViews(attrs);
        a.recycle();
    }

    protected void initViews(AttributeSet attrs)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_checkbox_input, this, true);
        if (getBackground() == null)
        {
            //if background not set in the layout, automatically use this
            setBackgroundResource(R.drawable.spiner_widget_white);
        }

        setOnClickListener(this);

        mLabel = (TextView) findViewById(R.id.widget_checkbox_input_label);
        mLabel.setText(mLabelText);

        mCheckBox = (CheckBox) findViewById(R.id.widget_checkbox_input_value_input);
        // Reads android:saveEnabled from the XML with a default of true; when false, the framework
        // neither saves nor restores the inner checkbox state.
        mCheckBox.setSaveEnabled(attrs == null || attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
                "saveEnabled", true));
        mCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        mCheckBox.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void onClick(View v)
    {
        // toggle changes the checked state, which calls onCheckedChanged below, so row clicks
        // reach the listener too.
        mCheckBox.toggle();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Fires for user taps and for setChecked alike, but only when the state actually changes.
        if (mListener != null)
            mListener.onCheckedChanged(this, mCheckBox.isChecked());
    }

    public void setLabel(String label)
    {
        mLabel.setText(label);
    }

    public void setLabel(int resourceID)
    {
        mLabel.setText(getContext().getString(resourceID));
    }

    public boolean isChecked()
    {
        return mCheckBox.isChecked();
    }

    public void setChecked(boolean checked)
    {
        mCheckBox.setChecked(checked);
    }

    /**
     * Holds one listener; a new call replaces the previous one and null stops notifications.
     */
    public void setOnCheckedCheckListener(OnCheckedChangeListener listener)
    {
        mListener = listener;
    }
}
