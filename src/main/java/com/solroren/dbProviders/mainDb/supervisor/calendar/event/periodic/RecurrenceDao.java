/*
 * Entry point for recurrence lookups; get() builds a new implementation on every call.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic;

public abstract class RecurrenceDao {

    public static RecurrenceDao get() {
        return new RecurrenceDao_Impl();
    }

    public abstract Recurrence getEventRecurrence(String eventId);
}
