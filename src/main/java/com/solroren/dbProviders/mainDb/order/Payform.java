/*
 * Value object for a payform. OrderDao_Impl fills its package-visible fields directly after using
 * the no-argument constructor, while outside code can build one from an id and type and read every
 * field through getters. Equality compares all eight fields, but the hash uses only id and type.
 */
package com.solroren.dbProviders.mainDb.order;

@SuppressWarnings("squid:S2176")
public class Payform {
    int mPayformId;
    int mPayFormType;
    boolean mAllowPredefinedDiscount = false;
    boolean mIsProductDiscount = false;
    boolean mIsAllowedToTakePayment = false;
    int mPricePrecision;
    boolean mVatCalcMode;
    boolean mHasDiscounts;

    /**
     * Package-private, so only same-package code such as OrderDao_Impl creates an empty instance
     * to fill.
     */
    Payform() {
    }

    /**
     * When built this way, the flags start false and the precision starts at 0.
     */
    public Payform(int payformId, int payformType) {
        mPayformId = payformId;
        mPayFormType = payformType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Payform) {
            Payform src = (Payform) obj;
            if (src.mPayformId == mPayformId
                    && src.mPayFormType == mPayFormType
                    && src.mPricePrecision == mPricePrecision
                    && src.mAllowPredefinedDiscount == mAllowPredefinedDiscount
                    && src.mIsProductDiscount == mIsProductDiscount
                    && src.mIsAllowedToTakePayment == mIsAllowedToTakePayment
                    && src.mVatCalcMode == mVatCalcMode
                    && src.mHasDiscounts == mHasDiscounts)
                return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Objects that are equal under equals share id and type, so they share this hash; for
        // example id 2 and type 3 give 31*2+3 = 65.
        return 31 * mPayformId + mPayFormType;
    }

    public void setmPayformId(int mPayformId) {
        this.mPayformId = mPayformId;
    }

    public int getPayformId(){
        return mPayformId;
    }
    public int getPayformType(){
        return mPayFormType;
    }

    public boolean getAllowPredefinedDiscount(){
        return mAllowPredefinedDiscount;
    }

    public boolean getIsProductDiscount(){
        return mIsProductDiscount;
    }

    public int getPricePrecision() {
        return mPricePrecision;
    }

    public boolean getIsAllowedToTakePayment() {
        return mIsAllowedToTakePayment;
    }

    public boolean getVatCalcMode() {
        return mVatCalcMode;
    }

    public boolean hasDiscounts() {
        return mHasDiscounts;
    }
}
