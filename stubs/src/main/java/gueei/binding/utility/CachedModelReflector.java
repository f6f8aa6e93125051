// Stand-in for Android-Binding's gueei.binding.utility.CachedModelReflector (not served by any registry): reads
// properties of one model class through its public fields, looked up once per name.
package gueei.binding.utility;

import gueei.binding.AttributeBinder;

import java.lang.reflect.Field;
import java.util.HashMap;

public class CachedModelReflector<T> implements IModelReflector {
    private final HashMap<String, Field> mFields = new HashMap<>();

    public CachedModelReflector(Class<T> type) throws IllegalAccessException {
        for (Field f : type.getFields()) mFields.put(f.getName(), f);
    }

    @Override public Object getPropertyByName(String name, Object model) throws Exception {
        Field f = mFields.get(name);
        return f != null ? f.get(model) : AttributeBinder.getMember(model, name);
    }
}
