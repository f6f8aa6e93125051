// Stand-in for Android-Binding's gueei.binding.Binder (not served by any registry): inflates layouts, collecting the
// attributes written in the binding namespace, and binds the views' attributes to a model's properties.
package gueei.binding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gueei.binding.exception.AttributeNotDefinedException;
import gueei.binding.listeners.ViewMulticastListener;
import gueei.binding.viewAttributes.BuiltInAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class Binder {
    public static final String BINDING_NAMESPACE = "http://www.gueei.com/android-binding/";
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};
    private static final Map<View, ViewTag> sTags = new WeakHashMap<>();

    public static class InflateResult {
        public View rootView;
        public ArrayList<View> processedViews = new ArrayList<>();
    }

    /** Per-view store of binding data (the binding statements, attributes, multicast listeners, mappers). */
    public static class ViewTag {
        private final HashMap<Object, Object> mMap = new HashMap<>();
        final Map<String, String> statements = new LinkedHashMap<>();
        final Map<String, ViewAttribute<?, ?>> attributes = new HashMap<>();

        @SuppressWarnings("unchecked")
        public <T> T get(Class<T> key) { return (T) mMap.get(key); }
        public <T> void put(Class<T> key, Object value) { mMap.put(key, value); }
    }

    public static synchronized ViewTag getViewTag(View view) {
        ViewTag tag = sTags.get(view);
        if (tag == null) sTags.put(view, tag = new ViewTag());
        return tag;
    }

    /** The binding statements (attribute name to model path) written on the view in its layout. */
    public static Map<String, String> getBindingStatements(View view) { return getViewTag(view).statements; }

    public static InflateResult inflateView(Context context, int layoutId, ViewGroup parent, boolean attachToRoot) {
        final InflateResult result = new InflateResult();
        final LayoutInflater original = LayoutInflater.from(context);
        final LayoutInflater inflater = original.cloneInContext(context);
        final LayoutInflater.Factory2 f2 = original.getFactory2();
        final LayoutInflater.Factory f1 = original.getFactory();
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override public View onCreateView(View parentView, String name, Context ctx, AttributeSet attrs) {
                View view = f2 != null ? f2.onCreateView(parentView, name, ctx, attrs)
                        : f1 != null ? f1.onCreateView(name, ctx, attrs) : null;
                if (view == null) view = create(inflater, name, ctx, attrs);
                if (view != null) {
                    Map<String, String> statements = getBindingStatements(view);
                    for (int i = 0; i < attrs.getAttributeCount(); i++) {
                        if (BINDING_NAMESPACE.equals(attrs.getAttributeNamespace(i)))
                            statements.put(attrs.getAttributeName(i), attrs.getAttributeValue(i));
                    }
                    if (!statements.isEmpty()) result.processedViews.add(view);
                }
                return view;
            }

            @Override public View onCreateView(String name, Context ctx, AttributeSet attrs) {
                return onCreateView(null, name, ctx, attrs);
            }
        });
        result.rootView = inflater.inflate(layoutId, parent, attachToRoot);
        return result;
    }

    private static View create(LayoutInflater inflater, String name, Context ctx, AttributeSet attrs) {
        try {
            if (name.indexOf('.') >= 0) return inflater.createView(ctx, name, null, attrs);
            for (String prefix : PREFIXES) {
                try {
                    return inflater.createView(ctx, name, prefix, attrs);
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    public static View bindView(Context context, InflateResult inflateResult, Object model) {
        for (View view : inflateResult.processedViews) AttributeBinder.getInstance().bindView(context, view, model);
        return inflateResult.rootView;
    }

    /** The view's attribute of that name: one instance per view and name. */
    public static ViewAttribute<?, ?> getAttributeForView(View view, String attributeName) throws AttributeNotDefinedException {
        ViewTag tag = getViewTag(view);
        ViewAttribute<?, ?> attr = tag.attributes.get(attributeName);
        if (attr == null) {
            if (view instanceof IBindableView) attr = ((IBindableView<?>) view).createViewAttribute(attributeName);
            if (attr == null) attr = BuiltInAttributes.create(view, attributeName);
            if (attr == null) throw new AttributeNotDefinedException(attributeName + " is not defined for " + view.getClass().getName());
            tag.attributes.put(attributeName, attr);
        }
        return attr;
    }

    public static <T extends ViewMulticastListener<?>> T getMulticastListenerForView(View view, Class<T> listenerType) {
        ViewTag tag = getViewTag(view);
        T listener = tag.get(listenerType);
        if (listener == null) {
            try {
                listener = listenerType.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            listener.registerToView(view);
            tag.put(listenerType, listener);
        }
        return listener;
    }
}
