/*
 * A tappable row that inflates a label, value, image and checkbox layout into itself and exposes
 * the label text, value text and enabled flag as data-binding attributes. The constructor inflates
 * the layout named by getLayout(), registers the widget as its own click listener, and then looks
 * up the child views through initLayoutVariable(). Subclasses can swap the layout or the lookups
 * by overriding those two methods. They react to taps through onClick and reach the value text
 * through setNewValueText and getValueText.
 */
package com.solroren.sw.SWE.widgets.property_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import gueei.binding.BindingType;
import gueei.binding.IBindableView;
import gueei.binding.ViewAttribute;

@Deprecated
public class BasePropertyWidget extends RelativeLayout implements
        IBindableView<BasePropertyWidget>,
        View.OnClickListener {

    /**
     * These names are matched exactly by createViewAttribute, so a binding must use the same
     * strings.
     */
    private static final String XML_LABEL_TEXT = "labelText";
    private static final String XML_VALUE_TEXT = "valueText";
    private static final String XML_ENABLED = "enabled";

    protected TextView mValueTextView;
    protected TextView mLabelTextView;
    protected ImageView mImageView;
    protected CheckBox mCheckBox;
    /**
     * Holds the last enabled value set through binding. EnabledAttribute.get() returns this field,
     * not isEnabled().
     */
    protected boolean mEnabled = true;

    public BasePropertyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the layout's views become children of this RelativeLayout.
        // getLayout() runs during the superclass constructor, before any subclass field
        // initializers, so an override must not rely on subclass fields.
        LayoutInflater.from(context).inflate(getLayout(), this, true);
        setOnClickListener(this);

        // Must run after inflation. An id absent from the inflated layout leaves its field null.
        initLayoutVariable();
    }

    protected int getLayout() {
        return R.layout.widget_property_item;
    }

    protected void initLayoutVariable(){
        mValueTextView = (TextView)findViewById(R.id.widget_property_value_text);
        mLabelTextView = (TextView)findViewById(R.id.widget_property_label_text);
        mImageView = (ImageView)findViewById(R.id.widget_property_image);
        mCheckBox = (CheckBox)findViewById(R.id.widget_property_checkbox);
    }

    /**
     * A two-way attribute whose setter ignores null, so a null binding value keeps the previous
     * text. get() reads the live TextView, including any user edits.
     */
    private final ViewAttribute<BasePropertyWidget, CharSequence> ValueTextAttribute = new ViewAttribute<BasePropertyWidget, CharSequence>(CharSequence.class, this, XML_VALUE_TEXT) {

        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue != null) {
                mValueTextView.setText((CharSequence) newValue);
            }
        }

        @Override
        public CharSequence get() {
            return mValueTextView.getText();
        }

        @Override
        protected BindingType AcceptThisTypeAs(Class<?> type) {
            return BindingType.TwoWay;
        }
    };

    private final ViewAttribute<BasePropertyWidget, String> LabelTextAttribute = new ViewAttribute<BasePropertyWidget, String>(String.class, this, XML_LABEL_TEXT) {

        @Override
        protected void doSetAttributeValue(Object newValue) {
            // Values that are not Strings, null included, are ignored.
            if (newValue instanceof String) {
                mLabelTextView.setText((String) newValue);
            }
        }

        @Override
        public String get() {
            return mLabelTextView.getText().toString();
        }
    };

    private final ViewAttribute<BasePropertyWidget, Boolean> EnabledAttribute = new ViewAttribute<BasePropertyWidget, Boolean>(Boolean.class, this, XML_ENABLED) {

        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue != null && newValue instanceof Boolean) {
                mEnabled = ((Boolean)newValue);
                // Updates the view's own enabled state as well as mEnabled, so the view and the
                // value returned by get() stay in step.
                BasePropertyWidget.this.setEnabled(mEnabled);
            }
        }

        @Override
        public Boolean get() {
            return mEnabled;
        }
    };

    @Override
    public ViewAttribute<? extends View, ?> createViewAttribute(String attributeName) {
        // An unknown name yields null. Subclasses check their own names first and fall back to
        // this method.
        return attributeName.equals(XML_LABEL_TEXT) ? LabelTextAttribute: attributeName.equals(XML_VALUE_TEXT) ? ValueTextAttribute :
                attributeName.equals(XML_ENABLED) ? EnabledAttribute : null;

    }

    protected void setNewValueText(String newValue) {
        ValueTextAttribute.set(newValue);
    }

    protected String getValueText() {
        // Converts the possibly styled CharSequence to a plain String.
        return ValueTextAttribute.get().toString();
    }

    @Override
    public void onClick(View v){

    }

}
