/*
 * Mutable holder for one row of getRequestsList. Its fields are set one by one from named columns,
 * and the text fields are left null for NULL columns.
 */
package com.solroren.dbProviders.mainDb.SWE.requests;

public class RequestsModel {
    public String mRequestId;

    public String mOlTradingName;

    public long mOutletId;

    public String mRequestType;

    public int mRequestTypeId;

    public String mCreateDate;

    public String mAddress;

    public int mStatus;

    public String mStatusResult;

    public String mCommentCanceling;

    public String mReasonCancelingName;

}
