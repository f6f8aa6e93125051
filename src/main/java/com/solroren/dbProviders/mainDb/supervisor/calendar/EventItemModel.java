/*
 * Holds one event item row and lazily parses its packed attendees text into AttendeeModel objects.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class EventItemModel {

    public long ol_Id;
    public String name;
    public String itemAddress;
    public String attendeesString;
    public int lastSold;
    public int itemType;
    public String attendeesId;
    public boolean eventExecuted;
    public ArrayList<AttendeeModel> mAttendeesList;

    public static final int OUTLET_EVENT_TYPE = 0;
    public static final int ATTENDEES_EVENT_TYPE = 1;
    public static final int GROUP_TYPE = 2;

    /**
     * Returns null when attendeesString is null or empty; otherwise it parses once and caches the
     * list, so later edits to attendeesString are not seen until mAttendeesList is reset to null.
     */
    public ArrayList<AttendeeModel> getAttendeesList() {
        if (TextUtils.isEmpty(attendeesString)) {
            return null;
        }
        if (mAttendeesList == null) {
            mAttendeesList = new ArrayList<>();
            // StringUtils.split treats the separator string as a set of characters, breaking on
            // any one of them and dropping empty tokens.
            String[] attendees = StringUtils.split(attendeesString, "\u2205\u2207");
            for (int i = 0; i < attendees.length; i++) {
                AttendeeModel model = new AttendeeModel();
                // Each entry needs three slash-separated parts (id/name/position). Split drops
                // empty tokens, so a missing position is written "_", and "7/Name/_" gives
                // position "".
                String[] attendee = StringUtils.split(attendees[i], "/");
                model.mId = attendee[0];
                model.mName = attendee[1];
                model.mNamePosition = attendee[2].equals("_") ? "" : attendee[2];//если позиции нет, то "_"
                mAttendeesList.add(model);
            }
        }
        return mAttendeesList;
    }

    public static class AttendeeModel {
        public String mId;
        public String mName;
        public String mNamePosition;
    }

}
