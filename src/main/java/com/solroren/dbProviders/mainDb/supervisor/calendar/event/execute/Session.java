/*
 * Serializable row for one event-execution session on an outlet or warehouse, filled by
 * getOutletsSessionList; boxed fields stay null for SQL NULL columns.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute;

import java.io.Serializable;

public class Session implements Serializable
{
    private static final long serialVersionUID = 624608006204558835L;

    public String mSessionId;

    public String mBeginDateTime;

    public String mItemId;

    public String mItemName;

    public String mAttendeesNames;

    public int itemType;

    public Double mSessionLatitude;

    public Double mSessionLongitude;

    public Boolean hasEventGpsData;

    public Boolean hasOutletGpsData;

    public Integer mInaccessible;

    /**
     * Not filled by the query; starts false on each new object.
     */
    public boolean isChecked = false;

    public Boolean mCanEditSession;

    public int mSyncStatus;
}
