/*
 * Data holder listed by VisitDao; its three Boolean flags are boxed and can be null.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class AuditOutletModel {
    public String mId;
    public String mChildId;
    public String mEventId;
    public String mName;
    public String mOLAddress;
    public Boolean mHasSession;
    public int mLastSold;
    public Boolean mInRoute;
    public Boolean mWasVisited;
}
