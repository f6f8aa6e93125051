/*
 * Maps each supported value kind to a VAREnum type code and a size taken from TypeConverter, with
 * -1 marking kinds whose length varies. A numeric code is turned back into its constant by
 * scanning the declared constants.
 */
package com.solroren.sw.module.synchronization.SWSync.rest_sync.enums;

import com.solroren.sw.module.synchronization.SWSync.rest_sync.TypeConverter;

public enum SupportedTypes
{
    BYTE(VAREnum.VT_UI1.getValue(), TypeConverter.BYTE_SIZE),
    SHORT(VAREnum.VT_UI2.getValue(), TypeConverter.WORD_SIZE),
    INT(VAREnum.VT_I4.getValue(), TypeConverter.DWORD_SIZE),
    LONG(VAREnum.VT_I8.getValue(), TypeConverter.QWORD_SIZE),
    STRING(VAREnum.VT_BSTR.getValue(), -1),
    BOOL(VAREnum.VT_BOOL.getValue(), TypeConverter.BOOLEAN_SIZE),
    DATE(VAREnum.VT_DATE.getValue(), TypeConverter.QWORD_SIZE),
    DOUBLE(VAREnum.VT_R8.getValue(), TypeConverter.DOUBLE_SIZE),
    /**
     * The code combines the array flag and the byte element code with bitwise OR.
     */
    BYTE_ARRAY(VAREnum.VT_ARRAY.getValue() | VAREnum.VT_UI1.getValue(), -1),
    NULL(VAREnum.VT_NULL.getValue(), 0);

    private final static int VARIABLE_SIZE = -1;
    private final int value;
    private final int size;

    SupportedTypes(int value, int size){
        this.value = value;
        this.size = size;
    }

    public int getValue() {
        return value;
    }

    public int getTypeSize()
    {
        return size;
    }

    public static SupportedTypes getFromShort(short aValue)
    {
        return getFromInt(TypeConverter.shortToInt(aValue));
    }

    /**
     * Returns the first constant in declaration order whose code equals aValue, or null when none
     * matches, so callers must handle an unknown code.
     */
    public static SupportedTypes getFromInt(int aValue)
    {
        for (SupportedTypes type: SupportedTypes.values()) {
            if (type.getValue() == aValue)
                return type;
        }
        return null;
    }
}
