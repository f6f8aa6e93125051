/*
 * Shows a vertical stack of label and value rows bound, through the gueei binding framework, to an
 * observable collection of calculator elements. Setting the "source" attribute clears the layout
 * and inflates one row per element, with each label looked up by the element's label id. A
 * "visibility" attribute is also exposed.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.calculator.CalculatorElement;
import com.solroren.sw.SWE.core.LeaksKiller;
import com.solroren.sw.core.customization.FieldsNameCustomizer;

import gueei.binding.BindingType;
import gueei.binding.IBindableView;
import gueei.binding.IObservableCollection;
import gueei.binding.ViewAttribute;
import gueei.binding.collections.ArrayListObservable;
import gueei.binding.viewAttributes.view.VisibilityViewAttribute;

public class CalculatorInfoAreaWidget extends LinearLayout implements IBindableView<CalculatorInfoAreaWidget> {

    private static final String XML_SOURCE = "source";
    private static final String XML_VISIBILITY = "visibility";

    /**
     * Built once in the constructor and returned for every request for "source".
     */
    private final ViewAttribute<CalculatorInfoAreaWidget, IObservableCollection> mSourceCollectionAttribute;

    public CalculatorInfoAreaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mSourceCollectionAttribute = new ViewAttribute<CalculatorInfoAreaWidget, IObservableCollection>(IObservableCollection.class, this, XML_SOURCE) {
            @Override
            protected BindingType AcceptThisTypeAs(Class<?> viewClass) {
                return BindingType.TwoWay;
            }

            @Override
            public ArrayListObservable get() {
                // Reading the attribute back always yields null, because the widget keeps no
                // reference to the collection.
                return null;
            }

            @Override
            protected void doSetAttributeValue(Object newValue) {
                // A value that is not an observable collection, including null, is ignored and the
                // current rows stay in place.
                if (newValue instanceof IObservableCollection) {
                    initInfoArea((IObservableCollection<CalculatorElement>) newValue);
                }
            }
        };

        // The rows stack top to bottom.
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public ViewAttribute<? extends View, ?> createViewAttribute(String attributeName) {
        if (attributeName.equals(XML_SOURCE)) {
            return this.mSourceCollectionAttribute;
        } else if (attributeName.equals(XML_VISIBILITY)) {
            // A new attribute object is created on each request, unlike the one for source.
            return new VisibilityViewAttribute(this, XML_VISIBILITY);
        }

        // Any other attribute name is unsupported, and null is returned.
        return null;
    }

    private void initInfoArea(IObservableCollection<CalculatorElement> infoCollection) {
        LeaksKiller.killReferences(this);

        // Rows are rebuilt from scratch on each set, so an empty collection leaves the widget
        // empty.
        removeAllViews();
        int count = infoCollection.size();
        for (int i = 0; i < count; i++) {
            CalculatorElement infoField = infoCollection.getItem(i);

            // Inflating without a parent drops the XML layout params of the row's root, so addView
            // applies this vertical layout's default params instead.
            View itemLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_calculator_info_item, null, false);

            TextView labelView = (TextView) itemLayout.findViewById(R.id.item_calculator_info_item_label);
            // The label text comes from the customizer's name for the element's label id.
            labelView.setText(FieldsNameCustomizer.getCustomFieldNameById(infoField.getLabelId()));

            TextView valueView = (TextView) itemLayout.findViewById(R.id.item_calculator_info_item_value);
            valueView.setText(infoField.getValue());

            addView(itemLayout);
        }
    }
}
