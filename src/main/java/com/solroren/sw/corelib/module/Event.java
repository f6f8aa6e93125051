/*
 * Holds an event name split at dots and compares names segment by segment from the start. It
 * equals a String or Event when all of its own segments match the other name's leading segments,
 * so "Login" matches "Login.Start" but not the reverse. ModuleManager.getEvents uses this to reach
 * subscribers of each prefix name.
 */
package com.solroren.sw.corelib.module;

import android.text.TextUtils;

import java.util.Arrays;

public class Event {
    private String[] mEvents;

    public Event(String event) {

        if (TextUtils.isEmpty(event)) {
            throw new IllegalArgumentException("event argument can't be empty");
        }
        // The dot is escaped because split takes a regular expression. Trailing empty segments are
        // dropped, so "a.b." keeps two segments and a name of only dots keeps none.
        mEvents = event.split("\\.");
    }

    public String toString() {
        return TextUtils.join(".", mEvents);
    }

    public boolean equals(Object obj) {
        boolean equals = false;

        if (obj instanceof String) {

            String[] events = ((String) obj).split("\\.");
            int count = 0;
            for (int i = 0; i < this.mEvents.length && i < events.length; i++) {
                if (this.mEvents[i].equals(events[i])) {
                    count++;
                }
            }

            // With zero segments the result stays false, so such an event never equals anything.
            if (this.mEvents.length > 0) {
                // equal only if every part of this event matches the other name
                equals = count == this.mEvents.length;
            }

            return equals;

        } else if (obj instanceof Event) {

            // compare to event.
            Event event = (Event) obj;
            int count = 0;
            for (int i = 0; i < this.mEvents.length && i < event.mEvents.length; i++) {

                if (this.mEvents[i].equals(event.mEvents[i])) {
                    count++;
                }
            }

            if (this.mEvents.length > 0) {
                // equal only if every part of this event matches the other event
                equals = count == this.mEvents.length;
            }
            return equals;
        }
        return equals;
    }

    public int hashCode() {
        return Arrays.hashCode(mEvents);
    }
}
