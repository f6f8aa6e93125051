/*
 * Row holder whose public fields the Column annotations bind to the ValueId and ValueCaption
 * result columns.
 */
package com.solroren.sw.supervisor.territory.model;

import com.solroren.sw.corelib.db.collection.Column;

public class CustomNumFieldModel {
    @Column(name = "ValueId")
    public int mValueId;

    @Column(name = "ValueCaption")
    public String mValueCaption;
}
