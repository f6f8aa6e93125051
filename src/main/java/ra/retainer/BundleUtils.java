/*
 * Puts one field's value into a Bundle under the field's name, choosing the put method by the
 * value's runtime type. A null value removes the key so no stale value stays; Parcelable is tested
 * before Serializable, and a String skips the CharSequence branch and goes through
 * putSerializable.
 */
package ra.retainer;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Stores a field's value in a Bundle under the field's name.
 */
public class BundleUtils {

	public static void storeIntoBundle(Object owner, Field field, Bundle data) {
		Object value;
		try {
			field.setAccessible(true);
			value = field.get(owner);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		String key = field.getName();
		if (value == null) {
			data.remove(key);
		} else if (value instanceof Parcelable) {
			data.putParcelable(key, (Parcelable) value);
		} else if (value instanceof CharSequence && !(value instanceof String)) {
			data.putCharSequence(key, (CharSequence) value);
		} else if (value instanceof Serializable) {
			data.putSerializable(key, (Serializable) value);
		} else {
			// Values none of the branches can store fail loudly rather than being silently
			// dropped.
			throw new IllegalArgumentException("Field " + key + " can't be stored in a Bundle");
		}
	}
}
