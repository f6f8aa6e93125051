/*
 * Holds one row of a request list as display-ready fields, with every value but id and canEdit
 * stored as a String; id starts as the clock time in milliseconds at construction.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

import java.util.Calendar;

public class PosRequestListModel {
    public long id = Calendar.getInstance().getTimeInMillis();
    public String requestId;
    public String outletName;
    public String warehouseName;
    public String expectedDate;
    public String posTypeName;
    public String euqipmentName;
    public String reason;
    public String olCodeTo;
    public String comment;
    public boolean canEdit;
}
