/*
 * Maps the integer states of an item's MDB content to enum constants and back; fromInt reads any
 * code without a constant as CannotCreate.
 */
package com.solroren.sw.supervisor.questionnaire;

import java.util.HashMap;
import java.util.Map;

/**
 * MDB Content states 
 */
public enum MDBContentState {
	/**
	 * Cannot create
	 */
	CannotCreate(-1),
	/**
	 * Can create
	 */
	CanCreate(0),
	/**
	 * Not delivered
	 */
	NotDelivered(1),
	/**
	 * Delivered
	 */
	Delivered(2),
	/**
	 * Content disabled
	 */
	ContentDisabled(3);

    private final int value;
    private static final Map<Integer, MDBContentState> intToTypeMap = new HashMap<Integer, MDBContentState>();

    static {
        // This runs once all constants exist, keying each by its distinct value.
        for (MDBContentState type : MDBContentState.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    private MDBContentState(int value) {
        this.value = value;
    }

    public static MDBContentState fromInt(int i) {
        MDBContentState type = intToTypeMap.get(Integer.valueOf(i));
        // Unmatched codes fall back to CannotCreate, so fromInt(9) gives CannotCreate while
        // fromInt(3) gives ContentDisabled.
        if (type == null)
            return MDBContentState.CannotCreate;
        return type;
    }

    public int getValue() {
		return value;
    }	
}
