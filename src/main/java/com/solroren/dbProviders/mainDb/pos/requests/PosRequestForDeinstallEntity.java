/*
 * Plain holder of one request's fields, with no behavior. The boxed Integer, Long and Double
 * fields can hold null, while the three boolean flags start as false.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class PosRequestForDeinstallEntity {

    public String mRequestId;
    public Integer posId;
    public Long olId;
    public Integer reason;
    public Double expectedDate;
    public String comment;
    public boolean canEdit;
    public String posWId;
    public boolean isExported;
    public Integer requestStatus;

    public boolean isRepeated;
    public Double approvedDate;
    public Double executedDate;
    public String approvedComment;
    public String executedComment;
    public String confirmedComment;
    public String authorName;
}
