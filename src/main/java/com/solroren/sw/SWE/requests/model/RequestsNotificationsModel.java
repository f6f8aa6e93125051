/*
 * Holds one request-notification row: the request-list columns without type id, outlet id,
 * creation date and status result, plus a Viewed column.
 */
package com.solroren.sw.SWE.requests.model;

import com.solroren.sw.corelib.db.collection.Column;

public class RequestsNotificationsModel {

    @Column(name = "RequestID")
    public String mRequestId;

    @Column(name = "OLTradingName")
    public String mOlTradingName;

    @Column(name = "RequestType")
    public String mRequestType;

    @Column(name = "OLDeliveryAddress")
    public String mAddress;

    @Column(name = "Status")
    public int mStatus;

    @Column(name = "ReasonsCancelingName")
    public String mReasonCancelingName;

    @Column(name = "CommentCanceling")
    public String mCommentCanceling;

    /**
     * Viewed is held as an int, not as a boolean.
     */
    @Column(name = "Viewed")
    public int mViewed;
}
