/*
 * Holds one row of an event execution session as returned by the outlet sessions query. Each
 * annotated field is bound to the result column named in its @Column. The field names match the
 * session columns selected by DbEventInfoItems' outlet query. It is Serializable, so it can be
 * passed in a Bundle.
 */
package com.solroren.sw.supervisor.calendar.event.execute.db;

import com.solroren.sw.corelib.db.collection.Column;

import java.io.Serializable;

public class SessionModel implements Serializable {
    private static final long serialVersionUID = 624608006204558835L;
    /**
     * id = true marks SessionId as the row's key column.
     */
    @Column(name = "SessionId", id=true)
    public String mSessionId;
    @Column(name = "BeginDateTime")
    public String mBeginDateTime;
    @Column(name = "ItemName")
    public String mItemName;
    @Column(name = "Item_Id")
    public String mItemId;
    /**
     * Columns declared with nil = true use wrapper types, so a SQL NULL can be held as null.
     */
    @Column(name = "AttendeesNames", nil = true)
    public String mAttendeesNames;
    /**
     * Filled from the query's computed edit flag, which is 1 when the session's SyncStatus is 1 or
     * it is still within the allowed editing days.
     */
    @Column(name = "canEditSession", nil = true)
    public Boolean mCanEditSession;
    @Column(name = "ItemTypeId")
    public int itemType;
    @Column(name = "HasOutletGpsData", nil = true)
    public Boolean hasOutletGpsData;
    @Column(name = "HasEventGpsData", nil = true)
    public Boolean hasEventGpsData;
    @Column(name = "Inaccessible", nil = true)
    public Integer mInaccessible;
    @Column(name = "SessionLatitude", nil = true)
    public Double mSessionLatitude;
    @Column(name = "SessionLongitude", nil = true)
    public Double mSessionLongitude;
    @Column(name = "SyncStatus")
    public int mSyncStatus;

    /**
     * Not bound to any column; it starts as false in the constructor.
     */
    public boolean isChecked;

    public SessionModel() {
        isChecked = false;
    }
}
