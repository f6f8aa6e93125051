package com.solroren.sw.module.synchronization.SWSync.rest_sync.enums;

/** The variant type codes (VARTYPE) that SupportedTypes pairs with its constants. */
public enum VAREnum {
    VT_NULL(1), VT_I4(3), VT_R8(5), VT_DATE(7), VT_BSTR(8), VT_BOOL(11), VT_UI1(17), VT_UI2(18), VT_I8(20), VT_ARRAY(0x2000);

    private final int value;

    VAREnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
