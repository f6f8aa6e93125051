/*
 * Mutable row holder for one promo line, with fields filled in one by one by PromoDao_Impl from
 * the column named in its mapping. Unlike PriceCutModel, it is neither Serializable nor has a copy
 * method.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo;

public class PromoModel {
    public long mPromoId;                   // PromoActivities_ID
    public String mPromoName;
    public String mDateFrom;
    public String mDateTo;
    public String mPromoMechanic;
    public String mPromoComment;
    public String mScriptMM;
    public boolean mBonusProductSelect;
    public int mRecordType;
    public boolean mSelected;
    public boolean mDisabled;
    public int mProduct_Id;
    public String mProductName;
    public int mQuantity;
    public int mMaxAvailQty;
    public int mAllQty;
    public boolean mEditBonusQuantity;
    public String mExternalCode;
    public boolean mIsActive;
    public int mAgreementStatus;
    public boolean mUseMaxBonusProductQty;
    public boolean mIsPlannned;
    public String mDetailDescription;
    public int mHighlightColor;
    public boolean mAutoApply;
    /**
     * A boolean despite its name: it is set true when the InputActivationCount column is nonzero.
     */
    public boolean mInputActivationCount;
    public int mActivationCount;

}
