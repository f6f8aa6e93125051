/*
 * Shows a row of two text views, a label and a value, and lets android-binding set their text,
 * their shared text color and the row's visibility. Label and value text are rendered as HTML, and
 * color writes go to both views at once. The three text attributes are single write-only instances
 * held in fields, while visibility gets a new attribute per request. At construction, a textColor
 * given as a theme attribute reference starting with "?" is resolved and applied at once.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;
import gueei.binding.viewAttributes.view.VisibilityViewAttribute;

public class TextViewRowWidget extends LinearLayout implements IBindableView<TextViewRowWidget>
{
    private static final String BINDING_NAMESPACE = "http://www.gueei.com/android-binding/";
    private static final String DYNAMIC_ATTRIBUTE = "?";

    private static final String XML_LABEL_TEXT = "labelText";
    private static final String XML_VALUE_TEXT = "valueText";
    private static final String XML_TEXT_COLOR = "textColor";
    private static final String XML_VISIBILITY = "visibility";

    private TextView mTextViewLabel;
    private TextView mTextViewValue;

    public TextViewRowWidget(Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_text_view_row, this, true);

        mTextViewLabel = (TextView) findViewById(R.id.row_widget_label);
        mTextViewValue = (TextView) findViewById(R.id.row_widget_value);

        setTextColorAttribute(attrs);
    }

    /**
     * Returns the same field instance on each request for labelText, valueText or textColor, and
     * null for unknown names.
     */
    @Override
    public ViewAttribute<? extends View, ?> createViewAttribute(String attrName)
    {
        if (attrName.equals(XML_LABEL_TEXT))
            return LabelTextAttribute;

        if (attrName.equals(XML_VALUE_TEXT))
            return ValueTextAttribute;

        if (attrName.equals(XML_TEXT_COLOR))
            return TextColorAttribute;

        if (attrName.equals(XML_VISIBILITY))
            return new VisibilityViewAttribute(this, attrName);

        return null;
    }

    /**
     * Write-only: get always returns null. Strings and other CharSequences are parsed as HTML; a
     * non-String CharSequence goes through toString first, so any spans it carries are dropped.
     * Other types are ignored.
     */
    private final ViewAttribute<TextViewRowWidget, Object> ValueTextAttribute = new ViewAttribute<TextViewRowWidget, Object>(Object.class, TextViewRowWidget.this, XML_VALUE_TEXT)
            {
                @Override
                protected void doSetAttributeValue(Object newValue)
                {
                    if (newValue instanceof String)
                        mTextViewValue.setText(Html.fromHtml((String) newValue));
                    else if (newValue instanceof CharSequence)
                        mTextViewValue.setText(Html.fromHtml(newValue.toString()));
                }

                @Override
                public Object get()
                {
                    return null;
                }
            };

    /**
     * Same handling as the value text, applied to the label.
     */
    private final ViewAttribute<TextViewRowWidget, Object> LabelTextAttribute = new ViewAttribute<TextViewRowWidget, Object>(Object.class, TextViewRowWidget.this, XML_LABEL_TEXT)
            {
                @Override
                protected void doSetAttributeValue(Object newValue)
                {
                    if (newValue instanceof String)
                        mTextViewLabel.setText(Html.fromHtml((String)newValue));
                    else if (newValue instanceof CharSequence)
                        mTextViewLabel.setText(Html.fromHtml(newValue.toString()));
                }

                @Override
                public Object get()
                {
                    return null;
                }
            };

    private final ViewAttribute<TextViewRowWidget, Object> TextColorAttribute = new ViewAttribute<TextViewRowWidget, Object>(Object.class, TextViewRowWidget.this, XML_TEXT_COLOR)
            {
                @Override
                protected void doSetAttributeValue(Object newValue)
                {
                    // Only an Integer is accepted; it is taken as a color int and applied to both
                    // text views.
                    if (newValue instanceof Integer)
                    {
                        mTextViewLabel.setTextColor((Integer) newValue);
                        mTextViewValue.setTextColor((Integer) newValue);
                    }
                }

                @Override
                public Object get()
                {
                    return null;
                }
            };

    /**
     * Handles a textColor written as a theme attribute reference. For "?rowColor", the leading "?"
     * is stripped, rowColor is looked up as an attr in the app's package, and it is resolved
     * against the current theme with references followed. The resulting data is then set on both
     * views. A value without the leading "?" is left to the binding attribute. If the name is not
     * found, the TypedValue keeps its initial data of 0, which is then applied as the color.
     */
    private void setTextColorAttribute(final AttributeSet attrs)
    {
        final String attrTxtClr = attrs.getAttributeValue(BINDING_NAMESPACE, XML_TEXT_COLOR);
        final TypedValue typedValue = new TypedValue();

        if (attrTxtClr != null && attrTxtClr.startsWith(DYNAMIC_ATTRIBUTE))
        {
            int attrId = getResources().getIdentifier(attrTxtClr.substring(1, attrTxtClr.length()), "attr", getContext().getPackageName());
            getContext().getTheme().resolveAttribute(attrId, typedValue, true);
            mTextViewLabel.setTextColor(typedValue.data);
            mTextViewValue.setTextColor(typedValue.data);
        }
    }
}
