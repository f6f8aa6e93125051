/*
 * Shows a labelled row that wraps a Spinner and exposes it to the gueei binding framework through
 * one attribute object per XML attribute id. The itemSource attribute turns a bound collection,
 * the item and spinner templates and an optional filter into an adapter and passes it to the
 * adapter attribute, which installs it on the spinner. Selection changes reach the
 * selectedPosition, selectedItem and onItemSelected attributes through the spinner's multicast
 * listener, and each one refreshes the value text from the selected row's public FieldValue field.
 * mSelectedPosition is shared by these attributes: bound values and selection callbacks write it,
 * and it is applied again after a new adapter is installed. Clicking the row opens the spinner
 * when it has items, or otherwise shows a separate dialog.
 */
package com.solroren.sw.SWE.widgets.property_widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.collections.MultiExpandableCollectionAdapter;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.widget.OnDataChangeListener;

import gueei.binding.Binder;
import gueei.binding.BindingType;
import gueei.binding.DependentObservable;
import gueei.binding.IBindableView;
import gueei.binding.IObservable;
import gueei.binding.Observer;
import gueei.binding.Utility;
import gueei.binding.ViewAttribute;
import gueei.binding.cursor.RowModel;
import gueei.binding.cursor.StringField;
import gueei.binding.exception.AttributeNotDefinedException;
import gueei.binding.listeners.OnItemSelectedListenerMulticast;
import gueei.binding.viewAttributes.ViewEventAttribute;
import gueei.binding.viewAttributes.templates.Layout;
import gueei.binding.viewAttributes.templates.SingleTemplateLayout;
import gueei.binding.viewAttributes.view.VisibilityViewAttribute;

import java.lang.reflect.Field;
import java.util.Collection;

@Deprecated
public class SpinnerPropertyWidget extends RelativeLayout implements IBindableView<SpinnerPropertyWidget> {
    private static final String XML_SELECTED_ITEM = "selectedItem";
    private static final String XML_SELECTED_POSITION = "selectedPosition";
    private static final String XML_ITEM_SOURCE = "itemSource";
    private static final String XML_ITEM_TEMPLATE = "itemTemplate";
    private static final String XML_ON_ITEM_SELECTED = "onItemSelected";
    private static final String XML_LABEL_TEXT = "labelText";
    private static final String XML_SPINNER_TEMPLATE = "spinnerTemplate";
    private static final String XML_FILTER = "filter";
    private static final String XML_ADAPTER = "adapter";

    private TextView mValueTextView;
    private TextView mLabelTextView;
    private Spinner mSpinnerView;
    /**
     * This is the last bound or selected index, starting at 0; onNothingSelected sets it to -1.
     * Bound values are stored here even when they are out of range, so itemSource can apply them
     * once an adapter with enough rows exists.
     */
    private int mSelectedPosition = 0;
    /**
     * These hold the most recently created instances from createViewAttribute; each new request
     * for the same id replaces the reference.
     */
    private swSelectedPositionAttribute selectedPositionAttribute;
    private swOnItemSelectedEvent onItemSelectedEvent;
    /**
     * This is the dialog shown when the spinner has no items. It is set back to null when the
     * dialog is dismissed.
     */
    private BaseDialog emptyDialog;

    public SpinnerPropertyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_spinner_template, this, true);

        mValueTextView = (TextView) findViewById(R.id.widget_spinner_value);
        mLabelTextView = (TextView) findViewById(R.id.widget_spinner_label);
        mSpinnerView = (Spinner) findViewById(R.id.widget_spinner_spinner);


        // Clicks on the whole row are forwarded to the spinner. With no adapter set yet through
        // itemSource or adapter, the click is handled like an empty list.
        this.setOnClickListener(new OnClickListener() {

            /* Ignores repeated clicks until CONTROL_UNLOCK_TIMEOUT ms have passed
             * since the spinner was opened.
             */
            private static final int CONTROL_UNLOCK_TIMEOUT = 333;
            // This flag is false while a spinner opening is in progress. mRunnable sets it back to
            // true after the delay.
            private boolean mCanProceed = true;
            // A no-argument Handler posts to the looper of the thread that builds the view, so the
            // unlock runs on that thread.
            private final Handler mHandler = new Handler();
            private final Runnable mRunnable = new Runnable() {
                @Override
                public void run() { mCanProceed = true; }
            };

            @Override
            public void onClick(View v) {
                if (!mCanProceed)
                    return;

                // The spinner opens only when an adapter is installed and has at least one row; a
                // missing adapter and a zero count both take the dialog path.
                if(mSpinnerView.getAdapter() != null && mSpinnerView.getAdapter().getCount()>0) {
                    mCanProceed = false;
                    mSpinnerView.performClick();
                    // The gate reopens 333 ms after the spinner is opened, so a quick double tap
                    // opens the spinner only once.
                    mHandler.postDelayed(mRunnable, CONTROL_UNLOCK_TIMEOUT);
                }else{
                    // Each click on the empty path builds a new dialog from
                    // dialog_spinner_listview, stretched to full width and sized to its content in
                    // height.
                    emptyDialog = new BaseDialog(getContext(), R.style.ActivityDialog);
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View layout = inflater.inflate(R.layout.dialog_spinner_listview , null, false);

                    emptyDialog.setContentView(layout);
                    emptyDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    emptyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            emptyDialog = null;
                        }
                    });
                    emptyDialog.show();

                }


            }
        });

    }

    /**
     * Selects the first row and asks the spinner to animate the change.
     */
    public void reset() {
            mSpinnerView.setSelection(0, true);
    }

    /**
     * Fills the value text from the selected item, which must be a RowModel because the cast comes
     * before the try. The item's public FieldValue field is read by reflection. A StringField
     * gives its string and a DependentObservable gives its value cast to String. Any other type,
     * an absent item or a thrown exception leaves the text empty. For example, a selected row
     * whose FieldValue is a StringField holding "Red" shows "Red".
     */
    private void updateValueText() {
        String fieldValueText = "";
        RowModel model = (RowModel) mSpinnerView.getSelectedItem();

        // This only logs, and only for MultiExpandableCollectionAdapter.
        if (mSpinnerView.getAdapter() instanceof MultiExpandableCollectionAdapter) {
            Log.i("ml spin in update", mSpinnerView.getSelectedItemPosition() + "");
        }

        if (model != null) {
            try {
                Field field = model.getClass().getField("FieldValue");
                Object value = field.get(model);

                if (value instanceof StringField) {
                    fieldValueText = ((StringField) value).get();
                } else if (value instanceof DependentObservable) {
                    fieldValueText = (String) ((DependentObservable) value).get();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        mValueTextView.setText(fieldValueText);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ViewAttribute<? extends View, ?> createViewAttribute(String attributeId) {
        // Ids that match none of the branches below return null.
        ViewAttribute<?, ?> renewAttr = null;
        if (attributeId.equals(XML_ITEM_SOURCE)){
            renewAttr =  new swItemSourceAttribute();
        }else if(attributeId.equals((XML_SELECTED_ITEM))){
            renewAttr = new swSelectedItemAttribute();
        }else if(attributeId.equals(XML_SELECTED_POSITION)) {
            selectedPositionAttribute = new swSelectedPositionAttribute();
            renewAttr = selectedPositionAttribute;
        }else if(attributeId.equals(XML_ON_ITEM_SELECTED)) {
            onItemSelectedEvent = new swOnItemSelectedEvent();

            renewAttr =  onItemSelectedEvent;
        }else if (attributeId.equals(XML_LABEL_TEXT)){
            renewAttr =  new swLabelTextAttribute();
        }else if (attributeId.equals(XML_ITEM_TEMPLATE)){
            // One class serves both template ids, and the name passed in sets which XML attribute
            // it binds to.
            renewAttr =  new swItemTemplateAttribute(XML_ITEM_TEMPLATE);
        }else if (attributeId.equals(XML_SPINNER_TEMPLATE)){
            renewAttr =  new swItemTemplateAttribute(XML_SPINNER_TEMPLATE);
        }else if (attributeId.equals(XML_FILTER)){
            renewAttr =  new swItemFilterAttribute();
        }else if (attributeId.equals(XML_ADAPTER)){
            renewAttr =  new swItemAdapterAttribute();

        } else if (attributeId.equals("visible")) {
            renewAttr = new VisibilityViewAttribute(this, attributeId);
        }
        return renewAttr;
    }



    /**
     * Refreshes the value text and then runs the bound command with the spinner's selection
     * arguments: the view, the row view, the position and the id.
     */
    class swOnItemSelectedEvent extends ViewEventAttribute<AdapterView<?>> implements AdapterView.OnItemSelectedListener{
        public swOnItemSelectedEvent() {
            super(mSpinnerView, XML_ON_ITEM_SELECTED);
        }
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long l) {
            updateValueText();
            this.invokeCommand(arg0, arg1, arg2, l);

        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            updateValueText();
            this.invokeCommand(arg0);
        }
        @Override
        protected void registerToListener(AdapterView<?> view) {
            // This registers on the spinner's multicast listener rather than taking the spinner's
            // single listener slot, so the selection attributes can all receive the same events.
            Binder.getMulticastListenerForView(mSpinnerView,
                    OnItemSelectedListenerMulticast.class).register(this);
        }

    }

    /**
     * Keeps a bound integer and the spinner selection in step in both directions. It registers for
     * selection events as soon as it is constructed.
     */
    class swSelectedPositionAttribute
            extends ViewAttribute<SpinnerPropertyWidget, Integer>
            implements AdapterView.OnItemSelectedListener {
        public swSelectedPositionAttribute() {
            super(Integer.class, SpinnerPropertyWidget.this, XML_SELECTED_POSITION);
            Binder.getMulticastListenerForView(mSpinnerView, OnItemSelectedListenerMulticast.class).register(this);
        }

        @Override
        protected void doSetAttributeValue(Object newValue) {

            if (newValue instanceof Integer) {

                mSelectedPosition = (Integer)newValue;
                // A position is applied only if it is below the current count. For example,
                // binding 3 while the list is empty only stores it; after an itemSource adapter
                // with 5 rows is set, 3 < 5 and row 3 is selected.
                if (mSelectedPosition < mSpinnerView.getCount()) {
                    mSpinnerView.setSelection(mSelectedPosition);

                    if (mSpinnerView.getAdapter() instanceof MultiExpandableCollectionAdapter) {
                        Log.i("ml spin in swSelectedPositionAttribute", mSelectedPosition + "");
                    }
                }

            }
        }

        @Override
        public Integer get() {
            return mSelectedPosition ;
        }

        @Override
        protected BindingType AcceptThisTypeAs(Class<?> type) {
            // Every source type is accepted as a two-way binding.
            return BindingType.TwoWay;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Selection from the UI writes back to the shared field and notifies bound observers,
            // which makes this binding two-way.
            mSelectedPosition = pos;
            updateValueText();
            notifyChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            mSelectedPosition = -1;
            updateValueText();
            notifyChanged();
        }
    }

    /**
     * Converts the bound item source into an adapter. Values that are already Adapters are passed
     * through unchanged; other values are built into an adapter only while an item template is
     * set.
     */
    private class swItemSourceAttribute extends ViewAttribute<SpinnerPropertyWidget, Object>{
        public swItemSourceAttribute() {
            super(Object.class, SpinnerPropertyWidget.this, XML_ITEM_SOURCE);

            try {
                // The template and filter attributes are fetched, and created if needed, when this
                // attribute is constructed. If a lookup throws, the remaining lookups are skipped
                // and the exception is only printed. The filter is read only here.
                itemTemplateAttr = (ViewAttribute<?, Layout>) Binder.getAttributeForView(this.getView(), XML_ITEM_TEMPLATE);
                itemTemplateAttr.subscribe(templateObserver);
                spinnerTemplateAttr = (ViewAttribute<?, Layout>) Binder.getAttributeForView(this.getView(), XML_SPINNER_TEMPLATE);
                spinnerTemplateAttr.subscribe(templateObserver);
                template = itemTemplateAttr.get();
                spinnerTemplate = spinnerTemplateAttr.get();

                filterAttr = (ViewAttribute<?, Filter>) Binder.getAttributeForView(this.getView(), XML_FILTER);
                filter = filterAttr.get();

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        /**
         * A change to either template rebuilds the adapter from the stored source value; a null
         * source rebuilds nothing.
         */
        private Observer templateObserver = new Observer() {
            @Override
            public void onPropertyChanged(IObservable<?> prop,
                                          Collection<Object> initiators) {
                template = itemTemplateAttr.get();
                spinnerTemplate = spinnerTemplateAttr.get();
                doSetAttributeValue(mValue);
            }
        };

        Object mValue;
        Layout template;
        Layout spinnerTemplate;

        ViewAttribute<?, Layout> itemTemplateAttr;
        ViewAttribute<?, Layout> spinnerTemplateAttr;

        Filter filter;
        ViewAttribute<?, Filter> filterAttr;

        @Override
        protected void doSetAttributeValue(Object newValue) {

            mValue = newValue;
            if (mValue != null) {
                // An adapter value goes straight to the adapter attribute, which sets it on the
                // spinner, and templates are not used.
                if (newValue instanceof Adapter) {
                    try {
                        ((ViewAttribute) Binder.getAttributeForView(this.getView(), XML_ADAPTER)).set((Adapter) newValue);
                    } catch (AttributeNotDefinedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no item template set, no adapter is built.
                    if (template != null) {

                        // If no spinner template was given, the item template is used for both
                        // layouts.
                        spinnerTemplate = spinnerTemplate == null ? template : spinnerTemplate;

                        try {
                            Adapter adapter = gueei.binding.collections.Utility.getSimpleAdapter(getContext(), newValue, spinnerTemplate, template, filter);
                            ((ViewAttribute) Binder.getAttributeForView(getView(), XML_ADAPTER)).set((Object)adapter);

                            // The stored position is applied again because the adapter has just
                            // been replaced.
                            if (mSelectedPosition < mSpinnerView.getCount()) {
                                mSpinnerView.setSelection(mSelectedPosition);
                            }

                            if (mSpinnerView.getAdapter() instanceof MultiExpandableCollectionAdapter) {
                                Log.i("ml spin in swItemSourceAttribute"  , (mSelectedPosition + ""));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        }

        @Override
        public Object get() {
            return mValue;
        }
    }

    /**
     * Exposes the spinner's current selected item as a read-only value. The value is read live
     * from the spinner, and writes are ignored.
     */
    class swSelectedItemAttribute
            extends ViewAttribute<SpinnerPropertyWidget, Object>
            implements AdapterView.OnItemSelectedListener {
        public swSelectedItemAttribute() {
            super(Object.class, SpinnerPropertyWidget.this, XML_SELECTED_ITEM);
            this.setReadonly(true);
            // It registers with high priority on the same multicast listener as the other
            // selection attributes. Each selection event refreshes the text and notifies observers
            // of a new item.
            Binder.getMulticastListenerForView(mSpinnerView, OnItemSelectedListenerMulticast.class).registerWithHighPriority(this);
        }

        @Override
        protected void doSetAttributeValue(Object newValue) {

        }

        @Override
        public Object get() {

            return mSpinnerView.getSelectedItem();
        }
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            updateValueText();
            notifyChanged();
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            updateValueText();
            notifyChanged();
        }
        @Override
        protected BindingType AcceptThisTypeAs(Class<?> type) {
            return BindingType.TwoWay;
        }
    }

    /**
     * Binds the label text. Values that are not Strings, including null, are ignored and leave the
     * label as it is.
     */
    class swLabelTextAttribute extends ViewAttribute<SpinnerPropertyWidget, String>{
        public swLabelTextAttribute() {
            super(String.class, SpinnerPropertyWidget.this, XML_LABEL_TEXT);
        }
        @Override
        protected void doSetAttributeValue(Object newValue) {

            if (newValue!= null && newValue instanceof String){
                mLabelTextView.setText((String) newValue);
            }
        }
        @Override
        public String get() {
            return mLabelTextView.getText().toString();
        }
    }

    /**
     * Holds a row layout for itemTemplate or spinnerTemplate, which itemSource reads and watches.
     */
    class swItemTemplateAttribute extends ViewAttribute<SpinnerPropertyWidget, Layout>{
        private Layout template;

        public swItemTemplateAttribute(String name) {
            super(Layout.class, SpinnerPropertyWidget.this, name);
        }
        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Layout){
                template = (Layout) newValue;
            }
            else if (newValue instanceof Integer){
                // Integer values are treated as layout resource ids. Zero or negative ids are
                // ignored, and the previous template is kept.
                if (((Integer) newValue).intValue() > 0){
                    template = new SingleTemplateLayout((Integer) newValue);
                }
            }
            else if (newValue instanceof CharSequence){
                // Strings are resolved to a layout resource through the binding Utility. If
                // resolution gives no positive id, the previous template is kept.
                int layoutId = Utility.resolveLayoutResource(
                        newValue.toString(), getContext());
                if (layoutId > 0){
                    template = new SingleTemplateLayout(layoutId);
                }
            }
        }
        @Override
        public Layout get(){
            return template;
        }

        @Override
        protected BindingType AcceptThisTypeAs(Class<?> type) {
            // Integer and string sources are accepted one way only, because get returns a Layout
            // and not the original id. Layout sources are two-way, and any other type is not
            // bound.
            if (Integer.class.isAssignableFrom(type)
                    || CharSequence.class.isAssignableFrom(type)
                    ){
                return BindingType.OneWay;
            }
            if (Layout.class.isAssignableFrom(type))
                return BindingType.TwoWay;

            return BindingType.NoBinding;
        }
    }

    /**
     * Holds the Filter that itemSource passes to the adapter it builds. Values that are not
     * Filters are ignored.
     */
    class swItemFilterAttribute extends ViewAttribute<SpinnerPropertyWidget, Filter>{
        private Filter mValue;

        public swItemFilterAttribute() {
            super(Filter.class, SpinnerPropertyWidget.this, XML_FILTER);
        }
        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Filter){
                mValue = (Filter) newValue;
            }
        }
        @Override
        public Filter get(){
            return mValue;
        }
    }

    /**
     * Sets the spinner's adapter and reports the spinner's current adapter.
     */
    class swItemAdapterAttribute extends ViewAttribute<SpinnerPropertyWidget, Adapter> {


        public swItemAdapterAttribute() {
            super(Adapter.class, SpinnerPropertyWidget.this, XML_ADAPTER);
        }

        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Adapter) {
                // The value must also be a SpinnerAdapter, because it is cast before being set.
                mSpinnerView.setAdapter((SpinnerAdapter) newValue);

                if (newValue instanceof MultiExpandableCollectionAdapter) {

                    ((MultiExpandableCollectionAdapter) newValue).setonDChange(new OnDataChangeListener() {
                        public void onDataChange(Object who, Object obj) {
                            Log.e("ml spin on d cahnge", obj.toString());
                            mSpinnerView.setSelection((Integer)obj);
                        }
                    });
                }
            }
        }
        @Override
        public Adapter get(){

            return mSpinnerView.getAdapter();
        }
    }

}
