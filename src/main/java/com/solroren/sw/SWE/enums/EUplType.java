/*
 * Maps upload list type codes 0..4 to constants, with 4 standing for Unknown. fromInt sends every
 * other code to Unknown through a static map built once.
 */
package com.solroren.sw.SWE.enums;

import java.util.HashMap;
import java.util.Map;

public enum EUplType {

	eUplMustList(0),
	eUplPriceCut(1),
	eUplContractList(2),
	eUplTargetList(3),
	eUplUnknown(4);
	
	private final int value;
	private static final Map<Integer, EUplType> intToTypeMap = new HashMap<Integer, EUplType>();
	
    static {
        for (EUplType type : EUplType.values()) {
            intToTypeMap.put(type.value, type);
        }
    }
	
	private EUplType(int value) {
		this.value = value;
	}
	
	/**
	 * Code 4 and any code outside 0..4 (for example -1 or 12) both end at eUplUnknown; the later
	 * null check is a second fallback for the same case.
	 */
	public static EUplType fromInt(int i) {
		if (i < 0 || i > 4) {
			i = 4; // unknown by default
		}
        EUplType type = intToTypeMap.get(Integer.valueOf(i));
        if (type == null) {
            type = eUplUnknown;
        } 
        	
        return type;
    }

	public int getValue() {
		return value;
	}
	
}
