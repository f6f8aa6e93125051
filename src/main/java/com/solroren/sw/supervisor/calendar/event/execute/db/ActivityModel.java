/*
 * Maps an activity row's key, name and order columns onto public fields through Column
 * annotations.
 */
package com.solroren.sw.supervisor.calendar.event.execute.db;

import com.solroren.sw.corelib.db.collection.Column;

public class ActivityModel {

    @Column(id = true, name = "ACT_Id")
    public int mActId;

    @Column(name = "ACT_Name")
    public String mActName;

    @Column(name = "ACT_Order")
    public int mActOrder;

}
