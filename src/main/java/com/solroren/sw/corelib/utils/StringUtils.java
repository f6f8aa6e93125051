package com.solroren.sw.corelib.utils;

public class StringUtils {

    /**
     * Result length is maxSize including the suffix. Example: "abcdef", maxSize 4, "…" gives
     * "abc…". Null text or suffix, or text that already fits, comes back unchanged.
     */
    public static CharSequence ellipsize(CharSequence text, int maxSize, String stripSymbol) {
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
}
