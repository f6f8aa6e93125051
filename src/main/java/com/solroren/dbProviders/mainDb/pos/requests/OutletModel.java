/*
 * Minimal outlet record, filled by OutletModelDao_Impl.getOutletModel from a single row.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class OutletModel {
    public long olId;
    public int custId;
    public String oLName;
}
