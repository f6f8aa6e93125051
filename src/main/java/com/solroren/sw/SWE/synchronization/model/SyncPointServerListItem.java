/*
 * Spinner item that shows a server name and holds a SyncPoint.Server. getKey returns the server as
 * an Object, and getServer returns the same reference already typed.
 */
package com.solroren.sw.SWE.synchronization.model;

import com.solroren.sw.SWE.widget.ISpinnerItem;
import com.solroren.sw.SWSync.SyncPoint;

public class SyncPointServerListItem implements ISpinnerItem {

    private String mServerName;
    private SyncPoint.Server mServer;

    public SyncPointServerListItem(String name, SyncPoint.Server server) {
        mServerName = name;
        mServer = server;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getValue() {
        return mServerName;
    }

    @Override
    public Object getKey() {
        return mServer;
    }

    public SyncPoint.Server getServer() {
        return mServer;
    }
}
