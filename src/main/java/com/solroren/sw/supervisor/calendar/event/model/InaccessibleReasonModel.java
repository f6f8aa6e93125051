/*
 * Maps one inaccessibility reason row: its key id column and its reason text.
 */
package com.solroren.sw.supervisor.calendar.event.model;

import com.solroren.sw.corelib.db.collection.Column;

public class InaccessibleReasonModel {
    @Column(id = true, name = "Reason_id")
    public int mId;

    @Column(name = "Reason")
    public String mReason;

}
