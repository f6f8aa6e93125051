/*
 * Pairs integer ids with two content kinds. A SparseArray is filled once in a static block so that
 * fromInt can look up ids, falling back to Undefined.
 */
package com.solroren.sw.module.content;

import android.util.SparseArray;

public enum ContentType {

    Undefined(-1, "undefined"),
    Merch(0, "Merch");

    private static final SparseArray<ContentType> intToMap = new SparseArray<>();

    static {
        for (ContentType content : ContentType.values()) {
            ContentType.intToMap.put(content.getId(), content);
        }
    }

    private final int id;
    private final String name;

    ContentType(int id, String title) {
        this.id = id;
        this.name = title;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Example: fromInt(0) returns Merch; fromInt(7) finds nothing and returns Undefined.
     */
    public static ContentType fromInt(int code) {
        ContentType entity = intToMap.get(code);
        return entity == null ? Undefined : entity;
    }

}
