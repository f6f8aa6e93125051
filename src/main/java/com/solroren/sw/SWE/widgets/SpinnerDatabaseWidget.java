/*
 * Shows a spinner of database rows with two text views that mirror the selected row's database
 * display name and user name. It exposes the spinner to the android-binding framework through
 * bindable attributes, each created on request by name. The item source builds an adapter from the
 * bound collection, the item and spinner templates and the filter. It then hands that adapter to
 * the adapter attribute, which installs it on the spinner. Spinner selection events, delivered
 * through a multicast listener, refresh both labels and notify bindings. The selected position is
 * shared by the position attribute and the item source, so a position bound before the list fills
 * is applied again after a new adapter is set.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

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

import java.util.Collection;

/**
 * Root layout that hosts the inflated views and is itself the bindable view; the attributes below
 * read or write its child spinner.
 */
@Deprecated
public class SpinnerDatabaseWidget extends RelativeLayout implements IBindableView<SpinnerDatabaseWidget>
{
    /**
     * Both labels are written only by updateLabelAndTitleText, from the selected row.
     */
    private TextView mDatabaseNameTextView;
    private TextView mUserNameTextView;
    private Spinner mSpinnerView;
    /**
     * Last requested or selected position, written by the position attribute and by selection
     * events, and read again by the item source after each new adapter; -1 after nothing is
     * selected.
     */
    private int mSelectedPosition = 0;

    private static final String XML_ON_ITEM_SELECTED  = "onItemSelected";
    private static final String XML_ITEM_SOURCE       = "itemSource";
    private static final String XML_SELECTED_ITEM     = "selectedItem";
    private static final String XML_ITEM_TEMPLATE     = "itemTemplate";
    private static final String XML_SPINNER_TEMPLATE  = "spinnerTemplate";
    private static final String XML_ADAPTER           = "adapter";
    private static final String XML_SELECTED_POSITION = "selectedPosition";
    private static final String XML_FILTER = "filter";

    public SpinnerDatabaseWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // attachToRoot is true, so the layout's views become children of this widget and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_database_spinner, this, true);

        mDatabaseNameTextView = (TextView) findViewById(R.id.widget_spinner_database_name);
        mUserNameTextView = (TextView) findViewById(R.id.widget_spinner_user_name);
        mSpinnerView = (Spinner) findViewById(R.id.widget_spinner_spinner);

        //On click we allow spinner to proceed clicks only after some certain interval
        setOnClickListener(new OnClickListener()
        {
            // A tap on the widget opens the spinner, and further taps are ignored until the unlock
            // runs 333 ms later; for example, taps at 0, 200 and 400 ms open it at 0 and 400 only.
            private static final int CONTROL_UNLOCK_TIMEOUT = 333;

            private boolean mCanProceed = true;

            // Bound to the constructing thread's looper, which runs the unlock runnable.
            private final Handler mHandler = new Handler();
            private final Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    mCanProceed = true;
                }
            };

            @Override
            public void onClick(View v)
            {
                if (mCanProceed)
                {
                    mCanProceed = false;
                    mSpinnerView.performClick();
                    mHandler.postDelayed(mRunnable, CONTROL_UNLOCK_TIMEOUT);
                }
            }
        });
    }

    /**
     * Reads the public DatabaseDisplayName and UserName fields of the selected row by reflection
     * and shows their text, so the selected item must be a RowModel. With no selection, both
     * labels are cleared to empty. If the first lookup succeeds and the second throws, the
     * database name is shown and the user name stays empty, since the catch only logs.
     */
    private void updateLabelAndTitleText()
    {
        String databaseDisplayNameText = "";
        String userNameText = "";

        RowModel model = (RowModel) mSpinnerView.getSelectedItem();

        if (model != null)
        {
            try
            {
                databaseDisplayNameText = getFieldText(model.getClass().getField("DatabaseDisplayName").get(model));
                userNameText = getFieldText(model.getClass().getField("UserName").get(model));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        mDatabaseNameTextView.setText(databaseDisplayNameText);
        mUserNameTextView.setText(userNameText);
    }

    /**
     * Unwraps a field value to text: a StringField yields its value, a DependentObservable yields
     * its value cast to String, and any other type, including null, yields an empty string.
     */
    private String getFieldText(Object fieldValue)
    {
        String fieldText = "";

        if (fieldValue instanceof StringField)
        {
            fieldText = ((StringField) fieldValue).get();
        }
        else if (fieldValue instanceof DependentObservable)
        {
            fieldText = (String) ((DependentObservable) fieldValue).get();
        }

        return fieldText;
    }

    /**
     * Builds a fresh attribute for each recognised name and returns null for any other;
     * itemTemplate and spinnerTemplate share one class and differ only in the name they are
     * created with.
     */
    @Override
    public ViewAttribute<? extends View, ?> createViewAttribute(String s)
    {
        if (s.equals(XML_ITEM_SOURCE))
            return new swItemSourceAttribute();
        else if (s.equals(XML_SELECTED_ITEM))
            return new swSelectedItemAttribute();
        else if (s.equals(XML_SELECTED_POSITION))
            return new swSelectedPositionAttribute();
        else if (s.equals(XML_ON_ITEM_SELECTED))
            return new swOnItemSelectedEvent();
        else if (s.equals(XML_ITEM_TEMPLATE))
            return new swItemTemplateAttribute(XML_ITEM_TEMPLATE);
        else if (s.equals(XML_SPINNER_TEMPLATE))
            return new swItemTemplateAttribute(XML_SPINNER_TEMPLATE);
        else if (s.equals(XML_FILTER))
            return new swItemFilterAttribute();
        else if (s.equals(XML_ADAPTER))
            return new swItemAdapterAttribute();
        else
            return null;
    }

    //BindableView implementation ------------------------------------------------------------------------------------------------------
    class swSelectedItemAttribute extends ViewAttribute<SpinnerDatabaseWidget, Object> implements AdapterView.OnItemSelectedListener
    {
        /**
         * Read-only: the value comes from the spinner and is pushed to bindings through
         * notifyChanged on each selection event from the spinner's selection multicast.
         */
        public swSelectedItemAttribute()
        {
            super(Object.class, SpinnerDatabaseWidget.this, XML_SELECTED_ITEM);
            setReadonly(true);
            Binder.getMulticastListenerForView(mSpinnerView, OnItemSelectedListenerMulticast.class).registerWithHighPriority(this);
        }

        /**
         * Any value written in is ignored; only the labels are refreshed from the current
         * selection.
         */
        @Override
        protected void doSetAttributeValue(Object newValue)
        {
            updateLabelAndTitleText();
        }

        @Override
        public Object get()
        {
            return mSpinnerView.getSelectedItem();
        }

        @Override
        protected BindingType AcceptThisTypeAs(Class<?> clazz)
        {
            return BindingType.TwoWay;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
        {
            updateLabelAndTitleText();
            notifyChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {
            updateLabelAndTitleText();
            notifyChanged();
        }
    }

    class swOnItemSelectedEvent extends ViewEventAttribute<AdapterView<?>> implements AdapterView.OnItemSelectedListener
    {
        public swOnItemSelectedEvent()
        {
            super(mSpinnerView, XML_ON_ITEM_SELECTED);
        }

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            // Labels are refreshed before the bound command runs, so the command sees them already
            // matching the new selection.
            updateLabelAndTitleText();
            invokeCommand(parent, view, pos, id);
        }

        /**
         * With nothing selected, the command receives only the parent view.
         */
        public void onNothingSelected(AdapterView<?> parent)
        {
            updateLabelAndTitleText();
            invokeCommand(parent);
        }

        @Override
        protected void registerToListener(AdapterView<?> view)
        {
            Binder.getMulticastListenerForView(mSpinnerView, OnItemSelectedListenerMulticast.class).register(this);
        }
    }

    class swSelectedPositionAttribute extends ViewAttribute<SpinnerDatabaseWidget, Integer> implements AdapterView.OnItemSelectedListener
    {
        public swSelectedPositionAttribute()
        {
            super(Integer.class, SpinnerDatabaseWidget.this, XML_SELECTED_POSITION);
            Binder.getMulticastListenerForView(mSpinnerView, OnItemSelectedListenerMulticast.class).register(this);
        }

        @Override
        protected void doSetAttributeValue(Object newValue)
        {
            // Non-Integer values are ignored. A position at or past the item count is stored but
            // not applied. With 3 items, 5 is kept and get returns 5, and the item source applies
            // it later if a new list has at least 6 items.
            if (newValue instanceof Integer)
            {
                mSelectedPosition = (Integer) newValue;

                if (mSelectedPosition < mSpinnerView.getCount())
                {
                    mSpinnerView.setSelection(mSelectedPosition);
                }

                updateLabelAndTitleText();
            }
        }

        @Override
        public Integer get()
        {
            return mSelectedPosition;
        }

        @Override
        protected BindingType AcceptThisTypeAs(Class<?> clazz)
        {
            return BindingType.TwoWay;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            // User selections write through to the shared position, so get and the item source see
            // the current choice.
            mSelectedPosition = pos;
            updateLabelAndTitleText();
            notifyChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {
            // -1 marks that nothing is selected.
            mSelectedPosition = -1;
            updateLabelAndTitleText();
            notifyChanged();
        }
    }

    class swItemTemplateAttribute extends ViewAttribute<SpinnerDatabaseWidget, Layout>
    {
        /**
         * Stays null until a usable value arrives; the item source builds no adapter while its
         * template is null.
         */
        private Layout template;

        public swItemTemplateAttribute(String attributeName)
        {
            super(Layout.class, SpinnerDatabaseWidget.this, attributeName);
        }

        @Override
        protected void doSetAttributeValue(Object newValue)
        {
            // A Layout is kept as is, a positive Integer is taken as a layout resource id, and
            // text is resolved to a resource id that is kept only when positive. Anything else,
            // such as 0 or an unresolved name, leaves the previous template in place.
            if (newValue instanceof Layout)
            {
                template = (Layout) newValue;
            }
            else if ((newValue instanceof Integer) && ((Integer) newValue > 0))
            {
                template = new SingleTemplateLayout((Integer) newValue);
            }
            else if (newValue instanceof CharSequence)
            {
                int value = Utility.resolveLayoutResource(newValue.toString(),
                        SpinnerDatabaseWidget.this.getContext());

                if (value > 0)
                    template = new SingleTemplateLayout(value);
            }
        }

        @Override
        public Layout get()
        {
            return template;
        }

        @Override
        protected BindingType AcceptThisTypeAs(Class<?> clazz)
        {
            // Integer and text sources bind one way because get returns a Layout, not the source
            // type, so nothing can be written back to them.
            if (Integer.class.isAssignableFrom(clazz)
                    || CharSequence.class.isAssignableFrom(clazz))
            {
                return BindingType.OneWay;
            }
            else if (Layout.class.isAssignableFrom(clazz))
            {
                return BindingType.TwoWay;
            }
            else
            {
                return BindingType.NoBinding;
            }
        }
    }


    private class swItemSourceAttribute  extends ViewAttribute<SpinnerDatabaseWidget, Object>
    {
        public swItemSourceAttribute()
        {
            super(Object.class, SpinnerDatabaseWidget.this, XML_ITEM_SOURCE);
            // Looks up this view's template and filter attributes and subscribes to both
            // templates, so a later template change rebuilds the adapter. The filter is read once
            // here and not observed. All lookups share one try, so a failure skips the rest; for
            // example, if the spinner template lookup throws, the filter stays null.
            try {
                this.itemTemplateAttr = (ViewAttribute<?, Layout>) Binder
                        .getAttributeForView(getView(), XML_ITEM_TEMPLATE);
                this.itemTemplateAttr.subscribe(templateObserver);
                this.spinnerTemplateAttr = (ViewAttribute<?, Layout>) Binder
                        .getAttributeForView(getView(), XML_SPINNER_TEMPLATE);
                this.spinnerTemplateAttr.subscribe(templateObserver);
                this.template = this.itemTemplateAttr.get();
                this.spinnerTemplate = this.spinnerTemplateAttr.get();

                this.filterAttr = (ViewAttribute<?, Filter>) Binder
                        .getAttributeForView(getView(), XML_FILTER);
                this.filter = this.filterAttr.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Last value written, kept so the template observer can replay it.
         */
        Object mValue;
        ViewAttribute<?, Layout> itemTemplateAttr;
        ViewAttribute<?, Layout> spinnerTemplateAttr;
        Layout template;
        Layout spinnerTemplate;
        ViewAttribute<?, Filter> filterAttr;
        Filter filter;

        /**
         * Re-reads both templates and replays the stored source through doSetAttributeValue, since
         * the adapter is built from the templates only when a value is written.
         */
        private Observer templateObserver = new Observer() {
            @Override
            public void onPropertyChanged(IObservable<?> prop,
                                          Collection<Object> initiators) {
                // Rebind to trigger update
                template = itemTemplateAttr.get();
                spinnerTemplate = spinnerTemplateAttr.get();
                doSetAttributeValue(mValue);
            }
        };

        @Override
        protected void doSetAttributeValue(Object newValue) {
            // Stored before any checks, so a value skipped for lack of a template is still
            // replayed once a template arrives.
            mValue = newValue;
            // Null leaves the current adapter in place.
            if (newValue != null) {
                // A ready-made Adapter skips the templates and goes straight to the adapter
                // attribute.
                if (newValue instanceof Adapter){
                    try {
                        ((ViewAttribute)Binder.getAttributeForView(getView(), "adapter")).set((Adapter)newValue);
                    } catch (AttributeNotDefinedException e) {
                        e.printStackTrace();
                    }
                }
                else if(template!=null)
                {
                    // Without a spinner template, the item template serves both; once filled this
                    // way, it stays equal to the item template until the observer re-reads the
                    // templates.
                    spinnerTemplate = (spinnerTemplate == null) ? template : spinnerTemplate;
                    try {
                        Adapter adapter = gueei.binding.collections.Utility.getSimpleAdapter(getView().getContext(),
                                newValue, spinnerTemplate, template, filter);
                        ((ViewAttribute) Binder.getAttributeForView(getView(), "adapter")).set(adapter);
                        // Setting a new adapter moves the spinner back to its first item, so the
                        // stored position is applied again when the new list holds that many items.
                        if (mSelectedPosition < mSpinnerView.getCount())
                        {
                            mSpinnerView.setSelection(mSelectedPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when building the adapter failed, so the labels match the
                    // spinner's current selection.
                    updateLabelAndTitleText();
                }
            }
        }

        @Override
        public Object get() {
            return this.mValue;
        }
    }

    class swItemFilterAttribute extends ViewAttribute<SpinnerDatabaseWidget, Filter>
    {
       private Filter mValue;
        public swItemFilterAttribute()
        {
            super(Filter.class,SpinnerDatabaseWidget.this, XML_FILTER);
        }
        @Override
        protected void doSetAttributeValue(Object newValue) {
            // Non-Filter values, including null, leave the previous filter unchanged.
            if(newValue instanceof Filter) mValue = (Filter) newValue;
        }

        @Override
        public Filter get() {
            return mValue;
        }
    }

    class swItemAdapterAttribute extends ViewAttribute<SpinnerDatabaseWidget, Adapter>
    {
        public swItemAdapterAttribute()
        {
            super(Adapter.class,SpinnerDatabaseWidget.this, XML_ADAPTER);
        }

        @Override
        protected void doSetAttributeValue(Object newValue) {
            // The value must also be a SpinnerAdapter, since the cast requires it; non-Adapter
            // values are ignored.
            if(newValue instanceof Adapter)
                mSpinnerView.setAdapter((SpinnerAdapter)newValue);
        }

        @Override
        public Adapter get() {
            // Reads the spinner directly, so it reports whichever adapter was installed last.
            return mSpinnerView.getAdapter();
        }
    }
}
