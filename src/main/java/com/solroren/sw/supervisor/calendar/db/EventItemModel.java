/*
 * Holds one calendar event item row mapped through @Column and lazily turns its packed attendee
 * string into a list of small attendee records.
 */
package com.solroren.sw.supervisor.calendar.db;

import android.text.TextUtils;

import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class EventItemModel {
    @Column(name = "OL_Id")
    public long ol_Id;

    @Column(name = "DecisionMakerId")
    public String attendeesId;

    @Column(name = "Name")
    public String name;

    @Column(name = "eventExecuted")
    public boolean eventExecuted;

    @Column(name = "EventItemType")
    public int itemType;

    @Column(name = "AttendeesMap")
    public String attendeesString;

    public static final int OUTLET_EVENT_TYPE = 0;
    public static final int ATTENDEES_EVENT_TYPE = 1;
    public static final int GROUP_TYPE = 2;

    public static class AttendeeModel {
        public String mId;
        public String mName;
        public String mNamePosition;
    }

    // Parses "id/name/position" entries separated by ';'; a position of "_" means empty
    public ArrayList<AttendeeModel> getAttendeesList() {
        // A null or empty string returns null rather than an empty list, even if a list was cached
        // earlier.
        if (TextUtils.isEmpty(attendeesString)) return null;

        // The list is parsed once and cached in mAttendeesList, so changing attendeesString
        // afterwards does not rebuild it.
        if (mAttendeesList == null) {
            mAttendeesList = new ArrayList<>();
            String[] attendees = StringUtils.split(attendeesString, ";");
            for (int attCount = 0; attCount < attendees.length; ++attCount) {
                AttendeeModel attModel = new AttendeeModel();
                // StringUtils.split drops empty tokens, so each entry needs three non-empty parts.
                // For example, "7/Ann/_" gives id "7", name "Ann" and an empty position.
                String[] attMap = StringUtils.split(attendees[attCount], "/");
                attModel.mId = attMap[0];
                attModel.mName = attMap[1];
                attModel.mNamePosition = attMap[2].equals("_") ? "" : attMap[2];
                mAttendeesList.add(attModel);
            }
        }

        return mAttendeesList;
    }

    public ArrayList<AttendeeModel> mAttendeesList;

}
