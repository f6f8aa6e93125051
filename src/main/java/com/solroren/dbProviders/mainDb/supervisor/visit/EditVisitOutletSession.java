package com.solroren.dbProviders.mainDb.supervisor.visit;

public class EditVisitOutletSession {
    public String sessionId;
    public String date;
    /**
     * The coordinates are boxed Longs and may be null. The two flags below are stored separately
     * from them.
     */
    public Long mOutletLatitude;
    public Long mOutletLongitude;
    public Long mSessionLatitude;
    public Long mSessionLongitude;
    public boolean mHasOutletCoord;
    public boolean mHasVisitCoord;
}
