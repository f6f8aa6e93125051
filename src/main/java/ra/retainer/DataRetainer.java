/*
 * Saves and restores the values of fields marked with Retain, either into an Android Bundle or
 * into an in-memory DataRetainer handed back later as a non-configuration instance. Both paths
 * find fields through getRetainFields. The bundle path also writes the object's canonical class
 * name so restoreFromBundle can refuse data written for another class. The object path records the
 * runtime class and copies non-null field values keyed by field name. restore prefers the
 * non-configuration instance and reads the bundle only when that instance is null.
 */
package ra.retainer;

import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.reflect.Field;

/**
 * Helper class helps save/restore fields of the annotated {@link Retain} fields
 */
public class DataRetainer {
    protected static final String CLASS_NAME_TAG = "CanonicalName";

    protected static final int MAP_INITIAL_CAPACITY = 2;

    /**
     * Maps field name to value; ConcurrentHashMap rejects null values, so retain must skip null
     * fields.
     */
    protected final ConcurrentHashMap<String, Object> mRetainData = new ConcurrentHashMap<>(MAP_INITIAL_CAPACITY);
    protected Class<?> mRetaineeType;

    protected DataRetainer() {
    }

    /**
     * This method store annotated {@link Retain} fields into bundle instance
     *
     * @param objectWithRetainFields instance of an object has at-least one {@link Retain} field
     * @param data                   Bundle instance
     */
    public static void retain(Object objectWithRetainFields, Bundle data) {
        if ((null == data) || (null == objectWithRetainFields)) {
            return;
        }
        data.putString(CLASS_NAME_TAG, objectWithRetainFields.getClass().getCanonicalName());
        Field[] retainFields = getRetainFields(objectWithRetainFields);
        for (Field field : retainFields) {
            BundleUtils.storeIntoBundle(objectWithRetainFields, field, data);
        }
    }

    /**
     * This  method store annotated {@link Retain} fields into {@link DataRetainer} class instance
     * DataRetainer instance is returned
     *
     * @param objectWithRetainField instance of an object has at-least one {@link Retain} field
     * @return populated instance of {@link DataRetainer} class
     */
    public static Object retain(Object objectWithRetainField) {
        DataRetainer dataRetainer = null;
        if (null != objectWithRetainField) {
            dataRetainer = new DataRetainer();
            dataRetainer.mRetaineeType = objectWithRetainField.getClass();
            Field[] retainFields = getRetainFields(objectWithRetainField);
            for (Field rf : retainFields) {
                try {
                    // The original accessibility is remembered so non-public fields can be read
                    // and then left as they were found.
                    boolean isAccessible = rf.isAccessible();
                    if (!isAccessible) {
                        rf.setAccessible(true);
                    }
                    // A null field gets no entry, so on restore that field keeps the target's
                    // current value instead of being cleared.
                    if (null != rf.get(objectWithRetainField)) {
                        dataRetainer.mRetainData.put(rf.getName(), rf.get(objectWithRetainField));
                    }
                    if (!isAccessible) {
                        rf.setAccessible(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any reflection failure aborts the whole copy, carrying only the message of
                    // the cause.
                    throw new RuntimeException(e.getMessage());
                }
            }
        }
        // Null when the argument was null, which restore treats as having no non-configuration
        // instance.
        return dataRetainer;
    }

    public static boolean restore(Object objectWithRetainFields, Bundle data, Object nonConfigurationInstance) {

        boolean isNonConfigurationInstance = null != nonConfigurationInstance;
        boolean restored;
        // Short-circuits: with a non-null instance, the result is just whether it is a
        // DataRetainer. For example, passing a String gives false, and the bundle is never
        // consulted.
        restored = isNonConfigurationInstance && restoreFromNonConfigurationInstance(objectWithRetainFields, nonConfigurationInstance);
        if (!isNonConfigurationInstance && (null != data)) {
            restored = restoreFromBundle(objectWithRetainFields, data);
        }
        return restored;
    }

    protected static boolean restoreFromBundle(Object objectWithRetainField, Bundle data) {
        String retaineeCanonicalName = data.getString(CLASS_NAME_TAG);
        // A bundle without the tag yields null here, so the comparison fails and nothing is
        // restored.
        boolean canRestore = objectWithRetainField.getClass().getCanonicalName().equals(retaineeCanonicalName);
        if (canRestore) {
            Field[] retainFields = getRetainFields(objectWithRetainField);
            for (Field rf : retainFields) {
                // Each retained field is written with whatever the bundle holds under its name,
                // even when that key is absent.
                ClassUtils.changeObjectValue(objectWithRetainField, rf, data.get(rf.getName()));
            }
        }
        return canRestore;
    }

    protected static boolean restoreFromNonConfigurationInstance(Object objectWithRetainField, Object nonConfigurationInstance) {
        boolean isRetainData = nonConfigurationInstance instanceof DataRetainer;
        if (isRetainData) {
            DataRetainer dataRetainer = (DataRetainer) nonConfigurationInstance;
            // Requires the exact runtime class, so a subclass or sibling instance throws rather
            // than being restored.
            boolean isEqualClass = dataRetainer.mRetaineeType.equals(objectWithRetainField.getClass());
            if (!isEqualClass) {
                throw new IllegalArgumentException("incompatible type of argument");
            }
            Field[] retainFields = getRetainFields(objectWithRetainField);
            for (Field rf : retainFields) {
                String name = rf.getName();
                Object retaineeFieldValue = dataRetainer.mRetainData.get(name);
                if (null == retaineeFieldValue) {
                    continue;
                }
                ClassUtils.changeObjectValue(objectWithRetainField, name, retaineeFieldValue);
            }
        }
        return isRetainData;
    }

    protected static Field[] getRetainFields(Object retaineeObject) {
        // An empty array lets callers loop zero times instead of checking for null.
        if (null == retaineeObject) {
            return new Field[0];
        }
        return ClassUtils.getAnnotatedDeclaredFields(retaineeObject.getClass(), Retain.class, true);
    }
}
