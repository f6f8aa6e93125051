/*
 * Wraps an Enumeration so it can be walked by a for-each loop.
 */
package com.solroren.sw.SWE.utils;

import java.util.Enumeration;
import java.util.Iterator;

public final class Enumerations {
    private Enumerations() {
    }

    /** Lets a for-each loop walk the enumeration (once). */
    public static <T> Iterable<T> iterable(final Enumeration<T> enumeration) {
        // Each iterator shares the one enumeration, so a second loop finds nothing left.
        return () -> new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return enumeration.hasMoreElements();
            }

            @Override
            public T next() {
                return enumeration.nextElement();
            }
        };
    }
}
