/*
 * Holds one promo activity as filled by PromoDao_Impl.getPromoActivityModels, with its period as
 * two doubles and its active flag taken from a numeric column.
 */
package com.solroren.dbProviders.mainDb.promo;

public class PromoActivityModel {
    public long mId;
    public String mName;
    public double mDateFrom;
    public double mDateTo;
    public String mComment;
    public long mFocusId;
    public int mMechanicId;
    public String mMechanicName;
    public int mClientId;
    public int mBrandId;
    public int mPriority;
    public int mCountOfOutlets;
    public int mHighlightColor;
    public boolean mIsActive;
}
