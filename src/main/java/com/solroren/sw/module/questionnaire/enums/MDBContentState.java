/*
 * Maps integer codes to content states and back. fromInt looks the code up in a map that is filled
 * once when the enum class loads, and getValue returns the code each constant was declared with.
 */
package com.solroren.sw.module.questionnaire.enums;

import java.util.HashMap;
import java.util.Map;

public enum MDBContentState {
    CannotCreate(-1),
    CanCreate(0),
    NotDelivered(1),
    Delivered(2),
    ContentDisabled(3);

    private final int value;

    private static final Map<Integer, MDBContentState> intToTypeMap = new HashMap<>();
    static {
        for (MDBContentState type : MDBContentState.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    MDBContentState(int value) {
        this.value = value;
    }

    public static MDBContentState fromInt(int i) {
        MDBContentState type = intToTypeMap.get(i);
        // An unknown code, such as 9, falls back to CannotCreate, so a caller sees the same result
        // as for a real -1.
        if (type == null) {
            return CannotCreate;
        }
        return type;
    }

    public int getValue() {
        return value;
    }

   }
