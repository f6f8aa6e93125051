/*
 * Carries one request record as plain public fields with no methods or checks. The boxed ids,
 * status, reason and dates can stay null when a value is missing, while the primitive booleans
 * default to false.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class PosRequestForMovementEntity {
    public String requestId;
    public Long olIdFrom;
    public Long olIdTo;
    public String comment;
    public Double expectedDate;
    public Integer posId;
    public String posWId;
    public Integer requestStatus;
    public Integer reason;
    public boolean isRepeated;
    public String additionalComment;
    public Double approvedDate;
    public String approvedComment;
    public Double executedDate;
    public String executedComment;
    public String confirmedComment;
    public String authorName;

    public String olCodeTo;
    public boolean canEdit;
    public boolean isExported;
}
