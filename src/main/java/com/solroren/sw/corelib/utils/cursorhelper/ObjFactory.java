/*
 * Looks up the class's no-argument constructor once, a private one included, and reuses it on
 * every createInstance call.
 */
package com.solroren.sw.corelib.utils.cursorhelper;

import java.lang.reflect.Constructor;

/**
 * Makes instances of a class through its no-argument constructor.
 */
public class ObjFactory {
    private final Constructor<?> mConstructor;

    public ObjFactory(Class<?> type) {
        try {
            mConstructor = type.getDeclaredConstructor();
            mConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // Fails when the factory is built, not on first use, if the class has no such
            // constructor.
            throw new IllegalArgumentException(type.getName() + " has no no-argument constructor", e);
        }
    }

    public Object createInstance() {
        try {
            return mConstructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflective failures, an exception thrown inside the constructor included, come out
            // as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
