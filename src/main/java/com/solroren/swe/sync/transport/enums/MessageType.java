package com.solroren.swe.sync.transport.enums;

/**
 * Kinds of messages of the legacy TCP sync protocol (see Msg). Every message starts with its id,
 * written as an int16 little-endian.
 */
public enum MessageType {
    Unknown(0),
    Error(1),
    Done(2),
    Close(3),
    NewRequest(4),
    ByteArray(5),
    DataFileZip(6),
    TaskStatus(7),
    TaskWaitTimeout(8),
    InstallVersion(9),
    InstallVersion2(10),
    InstallFile(11),
    DeviceData(12),
    DbList(13),
    License(14),
    CreateTask2(15),
    CreateTaskResp(16),
    CreateTaskResp2(17),
    GetTaskResult2(18),
    AvailableVersions(19);

    public final short id;

    MessageType(int id) {
        this.id = (short) id;
    }

    /**
     * Unmapped ids return Unknown, never null.
     */
    public static MessageType fromId(int id) {
        for (MessageType t : values())
            if (t.id == id)
                return t;
        return Unknown;
    }
}
