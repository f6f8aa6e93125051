/*
 * Holds a single event reminder: the event id plus an offset in minutes, mapped to database
 * columns through @Column annotations. Sorting uses the minutes only, while equality uses both
 * fields.
 */
package com.solroren.sw.supervisor.calendar.db;

import com.solroren.sw.corelib.db.collection.Column;

import java.io.Serializable;

public class ReminderModel implements Comparable<ReminderModel>, Serializable {

    private static final long serialVersionUID = -9199385578596043428L;

    @Column(name = "EventId")
    public String mEventId;

    @Column(name = "Minutes")
    public int mMinutes;

    /**
     * Static factory that fills both fields, because the class declares no constructor with
     * arguments.
     */
    public static ReminderModel create(String eventId, int minutes) {
        ReminderModel r = new ReminderModel();
        r.mEventId = eventId;
        r.mMinutes = minutes;
        return r;
    }

    /**
     * Returns other minus this, so larger offsets sort first. For example, comparing 30 with 10
     * gives -20, which places 30 before 10.
     */
    @Override
    public int compareTo(ReminderModel other) {
        // sort by mMinutes only

        // earlier times first
        if (other.mMinutes != mMinutes) {
            return other.mMinutes - mMinutes;
        }

        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ReminderModel)) {
            return false;
        }

        ReminderModel other = (ReminderModel) o;
        // mEventId of the other reminder must be non-null before this comparison runs.
        return other.mEventId.equals(mEventId) && other.mMinutes == mMinutes;
    }

    /**
     * Multiplies the event id hash by the minutes, so every reminder with 0 minutes hashes to 0.
     * Equal reminders still always produce equal hashes.
     */
    @Override
    public int hashCode() {
        return mEventId.hashCode() * mMinutes;
    }
}
