package com.solroren.swe.sync.transport.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Ids are wire values shared with the server and must stay unique. A duplicate would make the
 * later entry replace the earlier one in the reverse map.
 */
public enum RequestType {
    /** not supported request type */
    Unknown(0),
    /** Client requests new App. Version Install */
    InstallRequest(1),
    /** Client task request */
    CreateTask(2),
    /** Client waits for task result directly on open connection */
    CreateOnlineTask(3),
    /** Client waits for task result on open connection */
    GetTaskResult(4),
    /** Remote Procedure Call */
    RPC(5),
    /** Client requests License */
    LicenseRequest(6),
    /** Client requests Update Checks */
    UpdateCheck(7),
    /** Client marks task as finished */
    MarkTaskAsFinished(8),
    /** the request fo the list of available databases */
    GetAvailableDbList(9),
    /** the request device data */
    GetDeviceData(10),
    /** Client requests new App. Version Install */
    InstallRequest2(11),
    /** Client task request */
    CreateTask2(12),
    /**Client requests list of available versions*/
    GetAvailableVersions(13);

    /** mapping of all request types to ids */
    private static final Map<Integer, RequestType> _reverseMapping = new HashMap<>();

    static {
        for (RequestType entry : RequestType.values()) {
            // The key is the short id widened to int, so fromId(13) finds GetAvailableVersions.
            _reverseMapping.put((int) entry.id, entry);
        }
    }

    public final short id;

    RequestType(int id) {
        // The id is narrowed to short, so ids above 32767 would wrap to negative values.
        this.id = (short) id;
    }

    /**
     * gets the enum instance for specified id.
     *
     * @param id request type id
     *
     * @return type instance
     */
    public static RequestType fromId(int id) {
        RequestType result = _reverseMapping.get(id);

        // Unmapped ids return Unknown, never null.
        return null != result
                ? result
                : Unknown;
    }
}
