/*
 * Runs a SyncPing binder inside an XService, created through its no-argument constructor.
 */
package com.solroren.sw.SWE.services;

import com.solroren.sw.SWE.binders.SyncPing;

public class SyncPingService extends XService<SyncPing> {
    public SyncPingService() {
        super(SyncPing.class);
    }
}
