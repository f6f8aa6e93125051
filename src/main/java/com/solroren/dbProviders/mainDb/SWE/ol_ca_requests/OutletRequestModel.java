/*
 * Field-only holder for an outlet request: trading name, LPR name and phone, addresses, geography,
 * channel and type codes, validation flags, status and request id.
 */
package com.solroren.dbProviders.mainDb.SWE.ol_ca_requests;

public class OutletRequestModel {
    public String mPComp_ZKPO;
    public String mOLTradingName;
    public String mCaRequestId;
    public String mLPRSurname;
    public String mLPRName;
    public String mLPRPatronymic;
    public String mLPRPhone;
    public String mOLDeliveryAddress;
    public int mDeliveryType;
    public int mSeasonProjectCode;
    public String mOLAddress;
    public String mGeographyID;
    public String mNewGeographyID;
    public int mSalesChannel_ID;
    public int mSalesType;
    public String mPurchaseVolume;
    public String mDimension;
    public String mOLD_CODE;
    public int mOLSubType_id;
    public int mKLADR_ID;
    public String mPlace;
    public String mBlock;
    public String mHouse;
    public boolean mNeedSecondLevelValidation;
    public boolean mIsCreateRequest;
    public int mStatus;
    /**
     * Latitude and longitude are boxed Doubles, so they can hold null, unlike the primitive
     * fields, which default to zero.
     */
    public Double mLatitude;
    public Double mLongitude;
    public String mRequestId;
}
