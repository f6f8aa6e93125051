package com.solroren.sw.corelib.db.collection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a model field to a cursor column, read by {@link ModelReader}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** Column name; an empty name is never read from the cursor. */
    String name() default "";

    /** The field holds the row id. */
    boolean id() default false;

    /** The column may be NULL. */
    boolean nil() default false;
}
