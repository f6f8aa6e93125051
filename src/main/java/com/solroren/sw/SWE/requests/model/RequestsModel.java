/*
 * Holds one row of a request list, mapping columns by their @Column names onto public fields for
 * the outlet, request type, address, status and cancellation details.
 */
package com.solroren.sw.SWE.requests.model;

import com.solroren.sw.corelib.db.collection.Column;

public class RequestsModel {

    @Column(name = "RequestID")
    public String mRequestId;

    @Column(name = "RequestTypeId")
    public int mRequestTypeId;

    /**
     * The outlet id is read into a long, wider than the int ids used elsewhere in these models.
     */
    @Column(name = "OL_Id")
    public long mOutletId;

    @Column(name = "OLTradingName")
    public String mOlTradingName;

    @Column(name = "RequestType")
    public String mRequestType;

    @Column(name = "OLDeliveryAddress")
    public String mAddress;

    @Column(name = "Status")
    public int mStatus;

    /**
     * Here the creation date is text, whereas RequestCreationModel keeps CreationDate as a double.
     */
    @Column(name = "CreateDate")
    public String mCreateDate;

    @Column(name = "ReasonsCancelingName")
    public String mReasonCancelingName;

    @Column(name = "CommentCanceling")
    public String mCommentCanceling;

    @Column(name = "StatusResult")
    public String mStatusResult;
}
