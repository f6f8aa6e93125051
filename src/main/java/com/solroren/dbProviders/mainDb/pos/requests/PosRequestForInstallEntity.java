/*
 * Plain holder of one request's fields, with no behavior of its own. Ids, dates and status use
 * boxed types that may be null, while the four boolean flags, including outOfStock, default to
 * false.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class PosRequestForInstallEntity {

    public String requestId;
    public Integer posTypeId;
    public Integer posId;
    public Long olId;
    public Double expectedDate;
    public String posWId;
    public String comment;
    public String additionalComment;
    public boolean canEdit;
    public boolean isExported;
    public Integer requestStatus;
    public boolean isRepeated;
    public boolean outOfStock;
    public Double approvedDate;
    public Double executedDate;
    public String approvedComment;
    public String executedComment;
    public String confirmedComment;
    public String authorName;
}
