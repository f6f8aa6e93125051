/*
 * Maps integer codes to content states through a lookup table built once from values(); fromInt
 * returns NotExists for any code not in the table, and getValue gives the code back.
 */
package com.solroren.sw.general.questionnaire.enums;

import java.util.HashMap;
import java.util.Map;

public enum CDBContentState {
    NotExists(-1), NotDelivered(0), NotViewed(1), Viewed(2);

    private final int value;

    CDBContentState(int val) {
        value = val;
    }

    /**
     * Filled in the static block after all constants exist, so fromInt(2) resolves to Viewed.
     */
    private static final Map<Integer, CDBContentState> intToTypeMap = new HashMap<>();
    static {
        for (CDBContentState type : CDBContentState.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    public static CDBContentState fromInt(int i) {
        CDBContentState type = intToTypeMap.get(i);
        if (type == null)
            type = NotExists;
        return type;
    }

    public int getValue() {
        return value;
    }
}
