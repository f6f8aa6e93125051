/*
 * Maps integer codes to response formats and back. fromInt looks the code up in a map that is
 * filled once when the enum class loads, and getValue returns the code each constant was declared
 * with.
 */
package com.solroren.sw.module.questionnaire.enums;

import java.util.HashMap;
import java.util.Map;

public enum ResponseFormat {
    Answer(0),
    AnswerContent(1),
    ContentOnly(2),
    ContentConditional(3),
    ContentByItem(4),
    ContentByObject(5),
    Signature(6);

    private final int mValue;

    private static final Map<Integer, ResponseFormat> intToTypeMap = new HashMap<>();
    static {
        for (ResponseFormat type : ResponseFormat.values()) {
            intToTypeMap.put(type.mValue, type);
        }
    }

    ResponseFormat(int value) {
        mValue = value;
    }

    public static ResponseFormat fromInt(int i) {
        ResponseFormat type = intToTypeMap.get(i);
        // An unknown code, such as 42, falls back to Answer, so it cannot be told apart from a
        // real code 0.
        if (type == null) {
            return Answer;
        }
        return type;
    }

    public int getValue() {
        return mValue;
    }

   }
