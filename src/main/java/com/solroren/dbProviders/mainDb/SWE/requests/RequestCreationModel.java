/*
 * Holds one request's full details as read by getRequestCreationModel. Each field is filled from
 * one named column of the first result row: text fields stay null when their column is NULL, and
 * numeric fields are read without a NULL check.
 */
package com.solroren.dbProviders.mainDb.SWE.requests;

public class RequestCreationModel {
    public String mRequestId;

    public String mOrgStructureID;

    public String mOrgStructureName;

    public String mOlName;

    public String mOlAddress;

    public int mKladrId;

    public String mHouse;

    public String mFlat;

    public String mHouseLetter;

    public String mBlock;

    public String mBlockLetter;

    public String mPlace;

    public double mOpenTime;

    public double mCloseTime;

    public double mBreakFrom;

    public double mBreakTo;

    public int mNetworkId;

    public int mExternalFormatId;

    public double mLatitude;

    public double mLongitude;

    public int mCloseReason;

    public String mComment;

    public int mSyncStatus;
}
