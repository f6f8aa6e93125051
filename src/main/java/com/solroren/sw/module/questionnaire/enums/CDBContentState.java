/*
 * Maps integer codes to content states and back. fromInt looks the code up in a map that is filled
 * once when the enum class loads, and getValue returns the code a constant was declared with.
 */
package com.solroren.sw.module.questionnaire.enums;

import java.util.HashMap;
import java.util.Map;

public enum CDBContentState {
    NotExists(-1),
    NotDelivered(0),
    NotViewed(1),
    Viewed(2);

    private final int value;

    private static final Map<Integer, CDBContentState> intToTypeMap = new HashMap<>();
    static {
        for (CDBContentState type : CDBContentState.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    CDBContentState(int value) {
        this.value = value;
    }

    public static CDBContentState fromInt(int i) {
        CDBContentState type = intToTypeMap.get(i);
        // An unknown code, such as 7, falls back to NotExists, so a caller cannot tell it apart
        // from a real -1.
        if (type == null) {
            return NotExists;
        }
        return type;
    }

    public int getValue() {
        return value;
    }
}
