package com.solroren.dbProviders.mainDb.supervisor.visit;

public class EditVisitOutletSession {
    public String sessionId;
    public String date;
    /**
     * The coordinates are boxed Doubles and may be null. The two flags below are stored separately
     * from them.
     */
    public Double mOutletLatitude;
    public Double mOutletLongitude;
    public Double mSessionLatitude;
    public Double mSessionLongitude;
    public boolean mHasOutletCoord;
    public boolean mHasVisitCoord;
}
