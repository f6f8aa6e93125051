/*
 * A labelled checkbox row where a tap anywhere on the row toggles the box. Each change of the
 * check state, whether from the user or from setChecked, is reported through
 * BaseWidget.onDataChange via updateWidget. The constructor reads the label text from attributes
 * first, then initViews inflates the layout and wires the views.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class CheckboxInputWidget extends BaseWidget implements View.OnClickListener {
    private String mLabelText = null;
    private TextView mLabel;
    private CheckBox mCheckBox;
    
    public CheckboxInputWidget(Context context) {
        // Passing null attrs still reaches obtainStyledAttributes, which then yields defaults, so
        // the label text is null.
        this(context, null);
    }

    public CheckboxInputWidget(final Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray mAttributesArray = context.obtainStyledAttributes(attrs, R.styleable.Widget);

        mLabelText = mAttributesArray.getString(R.styleable.Widget_label);
        
        initViews();
        mAttributesArray.recycle();
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_checkbox_input, this, true);
     
        // Keeps a background set in XML and applies the default only when there is none.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.spiner_widget_white);
        }
        
        setOnClickListener(this);
        mLabel = (TextView) findViewById(R.id.widget_checkbox_input_label);
        mCheckBox = (CheckBox) findViewById(R.id.widget_checkbox_input_value_input);
              
        // In the layout editor the label text and the change listener are skipped.
        if (!isInEditMode()) {
            mLabel.setText(mLabelText);
            mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner checkbox handles touches on its own, so it is disabled together with the row.
        mCheckBox.setEnabled(enabled);
        super.setEnabled(enabled);
    }
    
    public void setAlternativeBackground() {
        setPadding(0, 0, 0, 0);
        setBackgroundResource(R.drawable.list_widget_selector_white); 
    }
    
    public void setLabel(String label) {
        mLabel.setText(label);
        
    }
    
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }
    
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        // Toggling fires mCheckedChangeListener, so a row tap also triggers the data-change
        // callback.
        mCheckBox.toggle();
    }
    
    /**
     * As a field initializer this runs before the constructor body calls initViews, so the
     * listener is non-null when it is attached.
     */
    private final CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateWidget();
        }
    }; 
    
    @Override
    protected void updateWidget() {
        onDataChange();
    }
}
