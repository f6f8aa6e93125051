/*
 * Serializable record of one calendar event, with a copy constructor that duplicates it field by
 * field.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import java.io.Serializable;

public class EventEntity implements Serializable {
    public String mEventId;
    public String mEventTypeId;
    public String mName;
    public String mDescription;
    public double mDateStart;
    public double mCreationDate;
    public double mDateEnd;
    public int mEventState;
    public String mOrgStructureID;
    public int mColor;
    public int mSyncStatus;
    public boolean mHasNoSessions;
    public int mMode;
    public boolean mIsScheduled;
    public String mDateOperation;
    public boolean mAllowEditDate;
    public boolean isReadyToExecute;
    public int mVisitedOutlets;

    public String mRecurrenceId;
    public int mTotalOutlets;
    public String mRouteId;
    public String mLinkedToOrgStructureID;
    public boolean mConnectedToMe;
    public boolean mWasRemoved;
    public boolean mHasLink;
    public boolean mIsEditOutlet;
    public boolean mIsEditStaff;
    public boolean mIsEventOwnerSupervisor;

    /**
     * Declared explicitly because adding the copy constructor removes Java's implicit no-argument
     * constructor.
     */
    public EventEntity() {
    }

    /**
     * Copies all 28 fields. Each is a primitive or an immutable String, so the copy shares no
     * mutable state with the source. A field added to the class must also be added here, or copies
     * keep its default value. A null argument throws NullPointerException.
     */
    public EventEntity(EventEntity eventEntity) {
        this.mEventId = eventEntity.mEventId;
        this.mEventTypeId = eventEntity.mEventTypeId;
        this.mName = eventEntity.mName;
        this.mDescription = eventEntity.mDescription;
        this.mDateStart = eventEntity.mDateStart;
        this.mCreationDate = eventEntity.mCreationDate;
        this.mDateEnd = eventEntity.mDateEnd;
        this.mEventState = eventEntity.mEventState;
        this.mOrgStructureID = eventEntity.mOrgStructureID;
        this.mColor = eventEntity.mColor;
        this.mSyncStatus = eventEntity.mSyncStatus;
        this.mHasNoSessions = eventEntity.mHasNoSessions;
        this.mMode = eventEntity.mMode;
        this.mIsScheduled = eventEntity.mIsScheduled;
        this.mDateOperation = eventEntity.mDateOperation;
        this.mAllowEditDate = eventEntity.mAllowEditDate;
        this.isReadyToExecute = eventEntity.isReadyToExecute;
        this.mVisitedOutlets = eventEntity.mVisitedOutlets;
        this.mRecurrenceId = eventEntity.mRecurrenceId;
        this.mTotalOutlets = eventEntity.mTotalOutlets;
        this.mRouteId = eventEntity.mRouteId;
        this.mLinkedToOrgStructureID = eventEntity.mLinkedToOrgStructureID;
        this.mConnectedToMe = eventEntity.mConnectedToMe;
        this.mWasRemoved = eventEntity.mWasRemoved;
        this.mHasLink = eventEntity.mHasLink;
        this.mIsEditOutlet = eventEntity.mIsEditOutlet;
        this.mIsEditStaff = eventEntity.mIsEditStaff;
        this.mIsEventOwnerSupervisor = eventEntity.mIsEventOwnerSupervisor;
    }
}
