/*
 * Serializable holder for one tblEventReminders row, as built by
 * ReminderDbHelper.getReminderFoEvent with its fields in the query's column order.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.db;

import java.io.Serializable;

public class ReminderDbModel implements Serializable {

    private String mReminderid;
    private String mEventId;
    /**
     * Boxed so minutes can be null through setMinutes; the helper passes a value read with
     * getLong.
     */
    private Long mMinutes;
    private int mReminderStatus;
    private int mStatus;

    /**
     * Arguments follow the column order ReminderId, EventId, Minutes, ReminderStatus, Status.
     * Swapping the two int status values still compiles but mixes them up.
     */
    public ReminderDbModel(String reminderid, String eventId, Long minutes, int reminderStatus, int status) {
        mReminderid = reminderid;
        mEventId = eventId;
        mMinutes = minutes;
        mReminderStatus = reminderStatus;
        mStatus = status;
    }

    public String getReminderid() {
        return mReminderid;
    }

    public void setReminderid(String reminderid) {
        mReminderid = reminderid;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public Long getMinutes() {
        return mMinutes;
    }

    public void setMinutes(Long minutes) {
        mMinutes = minutes;
    }

    public int getReminderStatus() {
        return mReminderStatus;
    }

    public void setReminderStatus(int reminderStatus) {
        mReminderStatus = reminderStatus;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
