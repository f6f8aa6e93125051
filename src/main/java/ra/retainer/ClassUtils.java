/*
 * Reflection helpers to find annotated fields, map primitive types to their wrappers, and set
 * field values even on non-public fields.
 */
package ra.retainer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers for annotated fields.
 */
public class ClassUtils {

	/**
	 * Fields declared by type that carry the annotation; with inherited, also those declared by
	 * its superclasses.
	 */
	public static Field[] getAnnotatedDeclaredFields(Class<?> type, Class<? extends Annotation> annotation, boolean inherited) {
		List<Field> fields = new ArrayList<>();
		// Subclass fields come first; with inherited false the update sets c to null after the
		// first class, and the walk stops before Object's fields.
		for (Class<?> c = type; c != null && c != Object.class; c = inherited ? c.getSuperclass() : null) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(annotation)) {
					fields.add(field);
				}
			}
		}
		return fields.toArray(new Field[0]);
	}

	public static <A extends Annotation> A getAnnotation(Field field, Class<A> annotation) {
		return field.getAnnotation(annotation);
	}

	public static Class<?> primitiveToWrapper(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		// Each of the eight primitives maps to its wrapper; void, the remaining primitive type,
		// maps to Void.class.
		return type == int.class ? Integer.class : type == long.class ? Long.class : type == boolean.class ? Boolean.class
				: type == double.class ? Double.class : type == float.class ? Float.class : type == short.class ? Short.class
				: type == byte.class ? Byte.class : type == char.class ? Character.class : Void.class;
	}

	public static void changeObjectValue(Object target, String fieldName, Object value) {
		// Searches from the runtime class upward, so the nearest declaration of a shadowed name is
		// the one set.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				changeObjectValue(target, c.getDeclaredField(fieldName), value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("No field " + fieldName + " in " + target.getClass());
	}

	public static void changeObjectValue(Object target, Field field, Object value) {
		try {
			field.setAccessible(true);
			// Setting null on a primitive field or a value of the wrong type makes Field.set throw
			// IllegalArgumentException, which is not caught here.
			field.set(target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
