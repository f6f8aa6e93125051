/*
 * A plain row model whose public fields map by @Column name to result columns, with the date-time
 * kept as a string.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import com.solroren.sw.corelib.db.collection.Column;

public class EventOutletsModel
{
    @Column(name = "Item_Id")
    public long outletId;
    @Column(name = "OLName")
    public String outletName;
    @Column(name = "SessionId")
    public String sessionId;
    @Column(name = "Event_Id")
    public String eventId;
    @Column(name = "DateTime")
    public String dateTime;
}
