/*
 * Mutable data holder listed by VisitDao; mWasVisited is boxed and may be null.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class AnotherVisitModel {
    public String mChildId;
    public String mName;
    public Boolean mWasVisited;
    public String mEventId;
}
