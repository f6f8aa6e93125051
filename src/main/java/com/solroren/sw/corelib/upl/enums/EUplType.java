/*
 * Maps integer UPL type codes to constants; the codes are not contiguous (0 to 3, 6 and 9, with 10
 * for unknown).
 */
package com.solroren.sw.corelib.upl.enums;

import java.util.HashMap;
import java.util.Map;

public enum EUplType {
    eUplMustList(0),
    eUplPriceCut(1),
    eUplContractList(2),
    eUplTargetList(3),
    eUplSorting(6),
    eUplPlan(9),
    eUplUnknown(10); // max:9

    private final int value;

    private static final Map<Integer, EUplType> intToTypeMap = new HashMap<Integer, EUplType>();
    static {
        for (EUplType type : EUplType.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    public static EUplType fromInt(int i) {
        // Out-of-range codes become 10; codes 4, 5, 7 and 8 have no entry, so their null lookup
        // also yields eUplUnknown.
        if (i < 0 || i > 10) // max uplType is 9
            i = 10;
        EUplType type = intToTypeMap.get(i);
        if (type == null)
            type = EUplType.eUplUnknown;
        return type;
    }

    EUplType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
