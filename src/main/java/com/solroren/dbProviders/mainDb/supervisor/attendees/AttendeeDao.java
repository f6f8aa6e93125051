/*
 * Maps caller-supplied SQL to attendee records, as a list or a single row; get() returns a new
 * AttendeeDao_Impl.
 */
package com.solroren.dbProviders.mainDb.supervisor.attendees;

import java.util.List;

public abstract class AttendeeDao {

    public static AttendeeDao get() {
        return new AttendeeDao_Impl();
    }

    public abstract List<AttendeeModel> getAttendeeModels(final String query);

    public abstract AttendeeModel getAttendeeModel(final String query);

}
