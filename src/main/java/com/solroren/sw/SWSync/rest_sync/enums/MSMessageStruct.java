/*
 * Numeric codes for message structure kinds, with lookups that map a code read from the stream
 * back to its constant.
 */
package com.solroren.sw.SWSync.rest_sync.enums;

import com.solroren.sw.SWSync.rest_sync.TypeConverter;

public enum MSMessageStruct {
    MSMS_Null (65535),
    MSMS_Other (0),
    MSMS_Simple (1),
    MSMS_DWordValue (2),
    MSMS_String (3),
    MSMS_ByteArray (4),
    MSMS_StringArray (5),
    MSMS_Recordset_Header (6),
    MSMS_Recordset_Row (7),
    MSMS_Recordset_Footer (8),
    MSMS_Filelist_Header (9),
    MSMS_Filelist_Row   (10),
    MSMS_Filelist_Footer(11),
    MSMS_File (12),
    MSMS_VariantArray (13),
    MSMS_IdValue (14),
    MSMS_ByteArray2 (15),
    MSMS_SelectDbReq (16);

    private int value;

    MSMessageStruct(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Widens the short with TypeConverter.shortToInt before matching, so that conversion decides
     * whether 65535 (MSMS_Null) can ever be found.
     */
    public static MSMessageStruct getFromShort(short id) {
        return MSMessageStruct.getFromInt(TypeConverter.shortToInt(id));
    }
    /**
     * Scans every constant in turn and returns null for an unmatched code, which Stream.readHeader
     * reports as a SyncException.
     */
    public static MSMessageStruct getFromInt(int id) {
        for (MSMessageStruct e: MSMessageStruct.values()) {
            if (e.getValue() == id) {
                return e;
            }
        }
        return null;
    }
}
