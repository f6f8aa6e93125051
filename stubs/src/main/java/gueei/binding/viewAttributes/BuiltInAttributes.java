// Part of the stand-in for Android-Binding (not served by any registry): the attributes that plain Android views
// offer to bindings (visibility, enabled, text, textColor, checked, source, onClick, onLongClick, and for lists
// adapter, itemSource, itemTemplate, spinnerTemplate, onItemClicked, clickedItem, clickedPosition, onItemSelected,
// selectedItem, selectedPosition).
package gueei.binding.viewAttributes;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import gueei.binding.Binder;
import gueei.binding.BindingType;
import gueei.binding.Observer;
import gueei.binding.exception.AttributeNotDefinedException;
import gueei.binding.Utility;
import gueei.binding.ViewAttribute;
import gueei.binding.listeners.OnItemClickListenerMulticast;
import gueei.binding.listeners.OnItemSelectedListenerMulticast;
import gueei.binding.viewAttributes.templates.Layout;
import gueei.binding.viewAttributes.templates.SingleTemplateLayout;
import gueei.binding.viewAttributes.view.VisibilityViewAttribute;

import java.util.ArrayList;
import java.util.Objects;

public final class BuiltInAttributes {
    private BuiltInAttributes() {}

    public static ViewAttribute<?, ?> create(final View view, String name) {
        switch (name) {
            case "visibility": return new VisibilityViewAttribute(view, name);
            case "enabled": return new ViewAttribute<View, Boolean>(Boolean.class, view, name) {
                @Override protected void doSetAttributeValue(Object v) { view.setEnabled(Boolean.TRUE.equals(v)); }
                @Override public Boolean get() { return view.isEnabled(); }
            };
            case "onClick": return new ViewEventAttribute<View>(view, name) {
                @Override protected void registerToListener(View v) { v.setOnClickListener(x -> invokeCommand(x)); }
            };
            case "onLongClick": return new ViewEventAttribute<View>(view, name) {
                @Override protected void registerToListener(View v) {
                    v.setOnLongClickListener(x -> { invokeCommand(x); return get() != null; });
                }
            };
        }
        if (view instanceof CompoundButton && name.equals("checked")) {
            final CompoundButton b = (CompoundButton) view;
            final ViewAttribute<CompoundButton, Boolean> a = new ViewAttribute<CompoundButton, Boolean>(Boolean.class, b, name) {
                @Override protected void doSetAttributeValue(Object v) { b.setChecked(Boolean.TRUE.equals(v)); }
                @Override public Boolean get() { return b.isChecked(); }
            };
            b.setOnCheckedChangeListener((x, checked) -> a.notifyChanged());
            return a;
        }
        if (view instanceof TextView) {
            final TextView t = (TextView) view;
            if (name.equals("text")) {
                final boolean[] fromModel = {false};
                final ViewAttribute<TextView, CharSequence> a = new ViewAttribute<TextView, CharSequence>(CharSequence.class, t, name) {
                    @Override protected void doSetAttributeValue(Object v) {
                        String s = v == null ? "" : v.toString();
                        if (s.contentEquals(t.getText())) return;
                        fromModel[0] = true;
                        t.setText(v instanceof CharSequence ? (CharSequence) v : s);
                        fromModel[0] = false;
                    }
                    @Override public CharSequence get() { return t.getText().toString(); }
                };
                t.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int st, int c, int a2) {}
                    @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
                    @Override public void afterTextChanged(Editable s) { if (!fromModel[0]) a.notifyChanged(); }
                });
                return a;
            }
            if (name.equals("textColor")) return new ViewAttribute<TextView, Integer>(Integer.class, t, name) {
                @Override protected void doSetAttributeValue(Object v) { if (v instanceof Integer) t.setTextColor((Integer) v); }
                @Override public Integer get() { return t.getCurrentTextColor(); }
            };
        }
        if (view instanceof ImageView && (name.equals("source") || name.equals("src"))) {
            final ImageView iv = (ImageView) view;
            return new ViewAttribute<ImageView, Object>(Object.class, iv, name) {
                @Override protected void doSetAttributeValue(Object v) {
                    if (v instanceof Drawable) iv.setImageDrawable((Drawable) v);
                    else if (v instanceof Bitmap) iv.setImageBitmap((Bitmap) v);
                    else if (v instanceof Integer) iv.setImageResource((Integer) v);
                    else iv.setImageDrawable(null);
                }
                @Override public Object get() { return iv.getDrawable(); }
            };
        }
        if (view instanceof AdapterView) return createForList((AdapterView<Adapter>) view, name);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static ViewAttribute<?, ?> createForList(final AdapterView<Adapter> list, final String name) {
        switch (name) {
            case "adapter": return new ViewAttribute<AdapterView<Adapter>, Adapter>(Adapter.class, list, name) {
                @Override protected void doSetAttributeValue(Object v) { list.setAdapter((Adapter) v); }
                @Override public Adapter get() { return list.getAdapter(); }
                @Override protected BindingType AcceptThisTypeAs(Class<?> type) { return BindingType.OneWay; }
            };
            case "itemTemplate":
            case "spinnerTemplate": return new ViewAttribute<AdapterView<Adapter>, Layout>(Layout.class, list, name) {
                private Layout mLayout;
                @Override protected void doSetAttributeValue(Object v) {
                    if (v instanceof Layout) mLayout = (Layout) v;
                    else if (v instanceof Integer) mLayout = new SingleTemplateLayout((Integer) v);
                    else if (v != null) mLayout = new SingleTemplateLayout(Utility.resolveLayoutResource(v.toString(), list.getContext()));
                }
                @Override public Layout get() { return mLayout; }
                @Override protected BindingType AcceptThisTypeAs(Class<?> type) { return BindingType.OneWay; }
            };
            case "itemSource": {
                final ViewAttribute<AdapterView<Adapter>, Object> a = new ViewAttribute<AdapterView<Adapter>, Object>(Object.class, list, name) {
                private Object mSource;
                @Override protected void doSetAttributeValue(Object v) {
                    mSource = v;
                    try {
                        Layout item = (Layout) Binder.getAttributeForView(list, "itemTemplate").get();
                        Layout spinner = (Layout) Binder.getAttributeForView(list, "spinnerTemplate").get();
                        if (v != null && item != null)
                            list.setAdapter(gueei.binding.collections.Utility.getSimpleAdapter(list.getContext(), v,
                                    spinner != null ? spinner : item, item, null));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
                @Override public Object get() { return mSource; }
                @Override protected BindingType AcceptThisTypeAs(Class<?> type) { return BindingType.OneWay; }
                };
                // Templates bound after the source rebuild the adapter.
                Observer rebuild = (p, inits) -> a._setObject(a.get(), new ArrayList<>());
                try {
                    Binder.getAttributeForView(list, "itemTemplate").subscribe(rebuild);
                    Binder.getAttributeForView(list, "spinnerTemplate").subscribe(rebuild);
                } catch (AttributeNotDefinedException e) {
                    throw new RuntimeException(e);
                }
                return a;
            }
            case "onItemClicked": {
                final ViewEventAttribute<AdapterView<Adapter>> a = new ViewEventAttribute<AdapterView<Adapter>>(list, name) {
                    @Override protected void registerToListener(AdapterView<Adapter> v) {}
                };
                Binder.getMulticastListenerForView(list, OnItemClickListenerMulticast.class)
                        .register((p, v, pos, id) -> a.invokeCommand(p, v, pos, id));
                return a;
            }
            case "clickedItem":
            case "clickedPosition": {
                final boolean item = name.equals("clickedItem");
                final ViewAttribute<AdapterView<Adapter>, Object> a = new ViewAttribute<AdapterView<Adapter>, Object>(Object.class, list, name) {
                    Object mValue;
                    @Override protected void doSetAttributeValue(Object v) { mValue = v; }
                    @Override public Object get() { return mValue; }
                };
                Binder.getMulticastListenerForView(list, OnItemClickListenerMulticast.class).registerWithHighPriority((p, v, pos, id) -> {
                    a.set(item ? list.getAdapter().getItem(pos) : (Object) pos);
                });
                return a;
            }
            case "onItemSelected": {
                final ViewEventAttribute<AdapterView<Adapter>> a = new ViewEventAttribute<AdapterView<Adapter>>(list, name) {
                    @Override protected void registerToListener(AdapterView<Adapter> v) {}
                };
                Binder.getMulticastListenerForView(list, OnItemSelectedListenerMulticast.class).register(new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { a.invokeCommand(p, v, pos, id); }
                    @Override public void onNothingSelected(AdapterView<?> p) { a.invokeCommand(p); }
                });
                return a;
            }
            case "selectedItem":
            case "selectedPosition": {
                final boolean item = name.equals("selectedItem");
                final ViewAttribute<AdapterView<Adapter>, Object> a = new ViewAttribute<AdapterView<Adapter>, Object>(Object.class, list, name) {
                    @Override protected void doSetAttributeValue(Object v) {
                        if (!item && v instanceof Integer && !Objects.equals(v, list.getSelectedItemPosition())) list.setSelection((Integer) v);
                    }
                    @Override public Object get() { return item ? list.getSelectedItem() : (Object) list.getSelectedItemPosition(); }
                };
                Binder.getMulticastListenerForView(list, OnItemSelectedListenerMulticast.class).registerWithHighPriority(new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { a.notifyChanged(); }
                    @Override public void onNothingSelected(AdapterView<?> p) { a.notifyChanged(); }
                });
                return a;
            }
        }
        return null;
    }
}
