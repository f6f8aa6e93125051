/*
 * Holds one outlet row read from a cursor, plus a reason field that starts empty and is filled in
 * later.
 */
package com.solroren.sw.plugin.tracking.impl;

import android.database.Cursor;

public class OutletReasonModel {
    public long outletId;
    public String outletName;
    public String outletAddress;
    public String visitDate;
    public Integer inaccessibilityReason;

    public OutletReasonModel(Cursor cursor) {
        // getColumnIndex returns -1 when a column is missing, and the cursor getters then throw,
        // so the query must supply all four of these columns.
        outletId = cursor.getLong(cursor.getColumnIndex("Ol_id"));
        outletName = cursor.getString(cursor.getColumnIndex("Name"));
        outletAddress = cursor.getString(cursor.getColumnIndex("Address"));
        visitDate = cursor.getString(cursor.getColumnIndex("VisitDate"));
        // Starts null because the cursor has no reason column.
        inaccessibilityReason = null;
    }
}
