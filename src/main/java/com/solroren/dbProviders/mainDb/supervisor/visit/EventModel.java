/*
 * Data holder listed by VisitDao; boxed mOlId may be null.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class EventModel {
    public String mEventId;
    public String mName;
    public Long mOlId;
}
