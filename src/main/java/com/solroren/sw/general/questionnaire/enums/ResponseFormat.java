/*
 * Maps integer codes to response formats through a lookup table built once from values(); getValue
 * returns the code and fromInt turns a code back into a format.
 */
package com.solroren.sw.general.questionnaire.enums;

import java.util.HashMap;
import java.util.Map;

public enum ResponseFormat {
    Answer(0),
    AnswerContent(1),
    ContentOnly(2),
    ContentConditional(3);

    private final int mValue;

    ResponseFormat(int val) {
        mValue = val;
    }

    private static final Map<Integer, ResponseFormat> intToTypeMap = new HashMap<>();
    static {
        for (ResponseFormat type : ResponseFormat.values()) {
            intToTypeMap.put(type.mValue, type);
        }
    }

    /**
     * Unknown codes fall back to Answer, the format for code 0, so fromInt(9) and fromInt(0) both
     * return Answer.
     */
    public static ResponseFormat fromInt(int i) {
        ResponseFormat type = intToTypeMap.get(i);
        if (type == null)
            type = Answer;
        return type;
    }

    public int getValue() { return mValue; }
}
