/*
 * Marks a type for source-level tooling with a single flag that defaults to false; the annotation
 * is discarded at compile time and cannot be read by reflection.
 */
package com.solroren.sw.corelib.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE})
public @interface ModuleType {
    boolean isLauncher() default false;
}
