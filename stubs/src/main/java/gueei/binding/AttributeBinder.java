// Stand-in for Android-Binding's gueei.binding.AttributeBinder (not served by any registry): connects each binding
// statement of a view to the model property it names (one way, or both ways where the attribute accepts it).
package gueei.binding;

import android.content.Context;
import android.util.Log;
import android.view.View;

import gueei.binding.collections.ObservableMapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class AttributeBinder {
    private static final AttributeBinder sInstance = new AttributeBinder();

    public static AttributeBinder getInstance() { return sInstance; }

    public void bindView(Context context, View view, Object model) {
        for (Map.Entry<String, String> e : Binder.getBindingStatements(view).entrySet()) {
            try {
                bindAttribute(context, Binder.getAttributeForView(view, e.getKey()), model, e.getValue());
            } catch (Exception ex) {
                Log.w("Binder", "cannot bind " + e.getKey() + "=" + e.getValue(), ex);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void bindAttribute(Context context, final ViewAttribute attr, Object model, String statement) throws Exception {
        String s = statement.trim();
        // Unlike the library, converter calls are not parsed: parseLiteral and getProperty take
        // only literals and dotted paths, so such a statement throws and bindView only logs it.
        Object literal = parseLiteral(context, s);
        if (literal != null) {
            attr._setObject(literal, new ArrayList<>());
            return;
        }
        final Object prop = getProperty(model, s);
        if (!(prop instanceof IObservable)) {
            attr._setObject(prop, new ArrayList<>());
            return;
        }
        final IObservable source = (IObservable) prop;
        BindingType type = attr.acceptType(source.getType());
        if (type == BindingType.NoBinding) return;
        ArrayList<Object> initiators = new ArrayList<>();
        initiators.add(source);
        attr._setObject(source.get(), initiators);
        source.subscribe(new Observer() {
            @Override public void onPropertyChanged(IObservable<?> p, Collection<Object> inits) {
                attr._setObject(p.get(), inits);
            }
        });
        if (type == BindingType.TwoWay && !attr.isReadonly()) {
            attr.subscribe(new Observer() {
                @Override public void onPropertyChanged(IObservable<?> p, Collection<Object> inits) {
                    source._setObject(attr.get(), inits);
                }
            });
        }
    }

    /** 'text', numbers, true/false and @type/name resource references; null for a property path. */
    private static Object parseLiteral(Context context, String s) {
        if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) return s.substring(1, s.length() - 1);
        if (s.startsWith("@")) return Utility.resolveResource(s, null, context);
        if (s.equals("true") || s.equals("false")) return Boolean.valueOf(s);
        if (s.matches("-?\\d+")) return Integer.valueOf(s);
        return null;
    }

    /** Follows a dotted path of public fields or getters from the model; observables on the way are read. */
    public static Object getProperty(Object model, String path) throws Exception {
        Object current = model;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            if (current == null) return null;
            if (i > 0 && current instanceof IObservable) current = ((IObservable<?>) current).get();
            current = getMember(current, parts[i]);
        }
        return current;
    }

    public static Object getMember(Object model, String name) throws Exception {
        if (model instanceof ObservableMapper) return ((ObservableMapper) model).getMapping(name);
        Class<?> c = model.getClass();
        try {
            Field f = c.getField(name);
            return f.get(model);
        } catch (NoSuchFieldException ignored) {
        }
        for (String m : new String[]{name, "get" + name, "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)}) {
            try {
                Method method = c.getMethod(m);
                return method.invoke(model);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchFieldException(name + " in " + c.getName());
    }
}
