/*
 * Numeric codes for message kinds and message levels, with lookups from a read code back to its
 * constant. Stream.readStringStruct uses these codes to send a server string to a log level or to
 * throw it as an exception.
 */
package com.solroren.sw.SWSync.rest_sync.enums;

import com.solroren.sw.SWSync.rest_sync.TypeConverter;

public enum MSMessageType {
    /* message levels */
    MSMT_Fatal       (32768), /* 0x8000 */
    /**
     * Levels sit at 0x8000 plus a severity step, from Fatal at 0 to DebugDetailed at 7, so they
     * never collide with the plain kinds below.
     */
    MSMT_Error       (32769), /* 0x8001 */
    MSMT_Warning     (32770), /* 0x8002 */
    MSMT_Notice      (32771), /* 0x8003 */
    MSMT_Information (32772), /* 0x8004 */
    MSMT_Detailed    (32773), /* 0x8005 */
    MSMT_Debug       (32774), /* 0x8006 */
    MSMT_DebugDetailed(32775), /* 0x8007 */

    MSMT_Null (0),
    MSMT_Bye (1),
    MSMT_DeviceId (2),
    MSMT_AuthKey_Request (3),
    MSMT_AuthKey_SysKeyData (4),
    MSMT_AuthKey_Ok (5),
    MSMT_AuthKey_Expired (6),
    MSMT_AuthKey_Broken (7),
    MSMT_AuthKey_DeviceNotAuthorized (8),
    MSMT_AuthKey_MethodNotAuthorized (9),
    MSMT_DDbRequest_Enum (10),
    MSMT_DDbRequest_Response (11),
    MSMT_DDbRequest_Select (12),
    MSMT_DDbRequest_Ok (13),
    MSMT_DDbRequest_Error (14),
    MSMT_SyncFlags (15),
    MSMT_Preference (16),
    MSMT_Users (17),
    MSMT_EndArray (18),
    MSMT_UpdateFile (19),
    MSMT_UpdateNotFound (20),
    MSMT_SchemaNotFound (21),
    MSMT_SchemaOk (22),   
    MSMT_UpdateFound (23),
    MSMT_CategoryFlags (24),
    MSMT_DDbRequest_Pincode (25),
    MSMT_UNKNOWN_CONNECTION_TYPE (26),
    MSMT_NOTIFICATION_MESSAGE (27),

    /**
     * getFromInt matches exactly, so a code that combines this bit with another kind, such as
     * 4096|5 = 4101, returns null rather than either constant.
     */
    MSMT_Commited_MASK (4096); /* 0x1000 */

    private int value;

    MSMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MSMessageType getFromShort(short id) {
        return MSMessageType.getFromInt(TypeConverter.shortToInt(id));
    }
    /**
     * Returns null when no constant matches.
     */
    public static MSMessageType getFromInt(int id) {
        for (MSMessageType e: MSMessageType.values()) {
            if (e.getValue() == id) {
                return e;
            }
        }
        return null;
    }
}
