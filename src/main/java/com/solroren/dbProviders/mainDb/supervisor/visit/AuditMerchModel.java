/*
 * Public-field data holder listed by VisitDao per event id; mDate is held as a double.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class AuditMerchModel {
    public String mId;
    public String mName;
    public String mEventId;
    public String mEventName;
    public String mGroupId;
    public double mDate;
    public boolean mIsDelegated;
}
