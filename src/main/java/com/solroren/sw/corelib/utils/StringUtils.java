/*
 * Null-tolerant helpers for truncation, null-to-empty conversion and hashing.
 */
package com.solroren.sw.corelib.utils;

public class StringUtils {

    public static CharSequence ellipsize(CharSequence text, int maxSize, String stripSymbol) {
        // The suffix replaces the tail so the result is exactly maxSize long: "Hello world" with
        // maxSize 8 and the one-character ellipsis gives "Hello w" plus it. maxSize must be at
        // least the suffix length.
        return text != null && stripSymbol != null && text.length() > maxSize
                ? text.subSequence(0, maxSize - stripSymbol.length()) + stripSymbol
                : text;
    }

    public static CharSequence ellipsize(String text, int maxSize) {
        return ellipsize(text, maxSize, "\u2026");
    }

    public static String toString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /** A hash that agrees with equalsIgnoreCase: equal for strings that differ only in case; 0 for null. */
    public static int caseInsensitiveHash(String s) {
        if (s == null) return 0;
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // "Ab" and "aB" both fold to a and b: 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
