/*
 * Maps the integer content states stored for an item to enum constants and back; fromInt answers
 * NotExists for any integer that has no constant.
 */
package com.solroren.sw.supervisor.questionnaire;

import java.util.HashMap;
import java.util.Map;

/**
 * CDB Content states
 */
public enum CDBContentState {
	/**
	 * Not exists
	 */
	NotExists(-1),
	/**
	 * Not delivered
	 */
	NotDelivered(0),
	/**
	 * Not viewed
	 */
	NotViewed(1),
	/**
	 * Viewed
	 */
	Viewed(2);

    private final int value;
    private static final Map<Integer, CDBContentState> intToTypeMap = new HashMap<Integer, CDBContentState>();

    static {
        // This runs after every constant exists. It keys each constant by its value, and the
        // values are distinct, so no entry is overwritten.
        for (CDBContentState type : CDBContentState.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    CDBContentState(int value) {
        this.value = value;
    }

    public static CDBContentState fromInt(int i) {
        CDBContentState type = intToTypeMap.get(i);
        // Unknown codes fall back to NotExists, so fromInt(5) gives NotExists, as fromInt(-1)
        // does.
        if (type == null)
            return CDBContentState.NotExists;
        return type;
    }

    public int getValue() {
        return value;
    }
}
