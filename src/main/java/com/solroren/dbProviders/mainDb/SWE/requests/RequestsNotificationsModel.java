/*
 * Holds one row of getRequestsNotificationsModels, including its Viewed flag, filled field by
 * field from named columns.
 */
package com.solroren.dbProviders.mainDb.SWE.requests;

public class RequestsNotificationsModel {
    public String mRequestId;

    public String mOlTradingName;

    public String mAddress;

    public String mRequestType;

    public int mStatus;

    public String mCommentCanceling;

    public String mReasonCancelingName;

    public int mViewed;
}
