/*
 * Base class for a clickable labelled widget: it inflates a layout that has a label and a value
 * text view, and it takes its label from the styled Widget attributes. Subclasses supply onClick,
 * because the widget registers itself as its own click listener, and they read or write the
 * displayed value through getValue and setValue.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public abstract class BaseButtonWidget extends RelativeLayout implements View.OnClickListener {

    /**
     * The styled attribute array is kept for the widget's lifetime so that subclasses can read
     * further attributes through getAttributesArray.
     */
    private final TypedArray mAttributesArray;
    private final CharSequence txt_label;
    private TextView tv_value;

    public BaseButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttributesArray = context.obtainStyledAttributes(attrs, R.styleable.Widget);

        // The label text is taken from position 10 of the Widget styleable array.
        txt_label = mAttributesArray.getText(10);

        // The layout is inflated with attachToRoot set to true, so its views become children of
        // this layout and findViewById on this widget can reach them.
        LayoutInflater.from(context).inflate(R.layout.widget_base_button, this, true);

        // Each click on the widget goes to the subclass's onClick.
        setOnClickListener(this);

        // This call must follow the inflation, because initLabel looks up the label and value
        // views inside the inflated layout.
        initLabel(txt_label);
    }

    public CharSequence getValue() {
        return tv_value.getText();
    }

    public void setValue(CharSequence value) {
        tv_value.setText(value);
    }

    public TypedArray getAttributesArray() {
        return mAttributesArray;
    }

    public CharSequence getLabel() {
        return txt_label;
    }

    private void initLabel(CharSequence txt_label) {
        TextView tv_label = (TextView) findViewById(R.id.widget_edit_label);
        tv_label.setText(txt_label);

        // The value view is cached here; getValue and setValue depend on this lookup having run in
        // the constructor.
        tv_value = (TextView) findViewById(R.id.widget_edit_value);
    }

}
