/*
 * Enumerates the HTTPS and PIN connection modes, each with an int id, and looks one up by name.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment;

import java.util.Arrays;
import java.util.List;

public enum ConnectionType {

    HTTPS(0),
    PIN(1);

    private final int mId;
    ConnectionType(int id) { mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Ignores case, so "pin" yields PIN; a null or unknown name yields null.
     */
    public static ConnectionType getConnectionTypeByText(String name) {
        List<ConnectionType> list = Arrays.asList(values());
        for (ConnectionType item : list) {
            if (item.name().equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }

}
