/*
 * Copies an event entity's fields into a plain model and turns its stored start and end dates into
 * millisecond values for display. Dates are held as Julian-day doubles, and the getters convert
 * them on each call.
 */
package com.solroren.sw.supervisor.visit.model;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.visit.BaseEditVisitModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EventWithoutOutletsEntity;

public class EventWithoutOutletsModel extends BaseEditVisitModel{
    public String mEventId;
    public String mEventTypeId;
    public String mName;
    public int mItemTypeId;
    public double mDateStart;
    public double mDateEnd;
    public int mMode;
    public int mNumberOfOutlets;
    public boolean mIsEventExecuted;
    public String mLastSession;
    public boolean mCanEdit;
    public boolean mIsReadyToExecute;


    /**
     * Leaves every field at its Java default: null, 0 or false.
     */
    public EventWithoutOutletsModel() {
        
    }
    
    /**
     * Field-by-field copy of the entity; a field added to the entity is not carried over unless it
     * is also copied here.
     */
    public EventWithoutOutletsModel(EventWithoutOutletsEntity event) {
        this.mEventId = event.mEventId;
        this.mEventTypeId = event.mEventTypeId;
        this.mName = event.mName;
        this.mItemTypeId = event.mItemTypeId;
        this.mDateStart = event.mDateStart;
        this.mDateEnd = event.mDateEnd;
        this.mMode = event.mMode;
        this.mNumberOfOutlets = event.mNumberOfOutlets;
        this.mIsEventExecuted = event.mIsEventExecuted;
        this.mLastSession = event.mLastSession;
        this.mCanEdit = event.mCanEdit;
        this.mIsReadyToExecute = event.mIsReadyToExecute;
    }

    public long getDateStart() {
        // Converts the Julian-day number with JulianDay and returns getTime() of the result, so
        // each call recomputes it from mDateStart.
        return JulianDay.julianDayToDate(mDateStart).getTime();
    }

    public long getDateEnd() {
        return JulianDay.julianDayToDate(mDateEnd).getTime();
    }
}
