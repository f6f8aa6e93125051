/*
 * Maps integer ids to content types, with Undefined for any id not declared.
 */
package com.solroren.sw.SWE.content;

import android.util.SparseArray;

public enum ContentType {
    Undefined(-1, "undefined"),
    Merch(0, "Merch");

    private final int id;
    private final String name;

    /**
     * Filled in the static block, which runs after the constants exist.
     */
    private static final SparseArray<ContentType> intToMap = new SparseArray<>();

    static {
        for (ContentType item : ContentType.values()) {
            intToMap.put(item.id, item);
        }
    }

    ContentType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * For example, fromInt(0) gives Merch and fromInt(5) gives Undefined.
     */
    public static ContentType fromInt(int i) {
        ContentType res = intToMap.get(i);
        return res != null ? res : Undefined;
    }
}
