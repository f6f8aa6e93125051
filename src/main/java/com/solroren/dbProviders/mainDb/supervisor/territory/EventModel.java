/*
 * Plain holder for one event row; all three fields are nullable strings.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

public class EventModel {
    public String mName;

    public String mEventId;

    public String mDateStart;
}
