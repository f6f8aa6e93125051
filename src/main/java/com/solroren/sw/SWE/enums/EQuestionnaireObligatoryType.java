/*
 * Maps integer codes 0 to 3 to questionnaire obligation kinds, using a static map built once at
 * class load for the reverse lookup.
 */
package com.solroren.sw.SWE.enums;

import java.util.HashMap;
import java.util.Map;

public enum EQuestionnaireObligatoryType {
    qTypeNormal(0),
    qTypeObligatory(1),
    qTypeRecommended(2),
    qTypeUnknown(3);

    private final int value;
    private final static Map<Integer, EQuestionnaireObligatoryType> intToTypeMap = new HashMap<>();

    EQuestionnaireObligatoryType(int value) {
        this.value = value;
    }

    static {
        for (EQuestionnaireObligatoryType type : EQuestionnaireObligatoryType.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    public static EQuestionnaireObligatoryType fromInt(int i) {
        // Values outside 0..3 are clamped to 3, so fromInt(-1) and fromInt(9) both return
        // qTypeUnknown.
        int type = (i < 0 || i > 3) ? 3 : i;
        EQuestionnaireObligatoryType qType = intToTypeMap.get(type);
        return qType == null ? qTypeUnknown : qType;
    }

    public int getValue() {
        return value;
    }
}
