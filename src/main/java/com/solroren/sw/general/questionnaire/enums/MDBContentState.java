/*
 * Maps integer codes to content states through a lookup table built once from values(); getValue
 * returns a state's code and fromInt turns a code back into its state.
 */
package com.solroren.sw.general.questionnaire.enums;

import java.util.HashMap;
import java.util.Map;

public enum MDBContentState {
    CannotCreate(-1), CanCreate(0), NotDelivered(1), Delivered(2), ContentDisabled(3);

    private final int value;

    MDBContentState(int val) {
        value = val;
    }

    private static final Map<Integer, MDBContentState> intToTypeMap = new HashMap<>();
    static {
        for (MDBContentState type : MDBContentState.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    /**
     * An unknown code falls back to CannotCreate, which also owns -1, so fromInt(7) and
     * fromInt(-1) give the same state.
     */
    public static MDBContentState fromInt(int i) {
        MDBContentState type = intToTypeMap.get(i);
        if (type == null)
            type = CannotCreate;
        return type;
    }

    public int getValue() { return value; }
}
