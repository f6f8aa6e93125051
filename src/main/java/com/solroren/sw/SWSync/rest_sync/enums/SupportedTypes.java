/*
 * Maps each argument kind that can be serialized to a VAREnum type tag and a byte size, with
 * lookups from a tag back to its constant.
 */
package com.solroren.sw.SWSync.rest_sync.enums;

import com.solroren.sw.module.synchronization.SWSync.rest_sync.enums.VAREnum;
import com.solroren.sw.SWSync.rest_sync.TypeConverter;

public enum SupportedTypes {
        BYTE (VAREnum.VT_UI1.getValue(), TypeConverter.BYTE_SIZE),
        SHORT (VAREnum.VT_UI2.getValue(), TypeConverter.WORD_SIZE),
        INT (VAREnum.VT_I4.getValue(), TypeConverter.DWORD_SIZE),
        LONG (VAREnum.VT_I8.getValue(), TypeConverter.QWORD_SIZE),
        /**
         * VARIABLE_SIZE (-1) marks the kinds whose length depends on the value, here STRING and
         * BYTE_ARRAY.
         */
        STRING (VAREnum.VT_BSTR.getValue(), SupportedTypes.VARIABLE_SIZE),
        BOOL (VAREnum.VT_BOOL.getValue(), TypeConverter.BOOLEAN_SIZE),
        DATE (VAREnum.VT_DATE.getValue(), TypeConverter.QWORD_SIZE),
        DOUBLE (VAREnum.VT_R8.getValue(), TypeConverter.DOUBLE_SIZE),
        /**
         * The tag is the array flag OR-ed with the element tag, so getFromInt finds BYTE_ARRAY
         * only by that combined value.
         */
        BYTE_ARRAY (VAREnum.VT_ARRAY.getValue() | VAREnum.VT_UI1.getValue(), SupportedTypes.VARIABLE_SIZE),
        NULL (VAREnum.VT_NULL.getValue(), 0);

    private static final int VARIABLE_SIZE = -1;
    private final int value;
    private final int size;

    SupportedTypes(int value, int size) {
        this.value = value;
        this.size = size;
    }

    public int getValue() {
        return value;
    }

    public int getTypeSize() {
        return size;
    }

    public static SupportedTypes getFromShort(short id) {
        return SupportedTypes.getFromInt(TypeConverter.shortToInt(id));
    }
    /**
     * Scans every constant in turn and returns null for a tag that no constant carries.
     */
    public static SupportedTypes getFromInt(int id) {
        for (SupportedTypes e: SupportedTypes.values()) {
            if (e.getValue() == id) {
                return e;
            }
        }
        return null;
    }
}
