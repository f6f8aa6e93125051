/*
 * Holds one product row of an order total list, filled field by field by ProductTotalDao_Impl. It
 * also builds a display suffix from placementInOutlet and specialPrice. TextUtils.isEmpty treats
 * both null and "" as absent.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total;

import android.text.TextUtils;

public class ProductTotalListModel {

    public int mProductId;
    public String mProductShortName;
    public String mProductName;
    public String mOrderPrice;
    public int mIsReturnable;
    public boolean mProductIsWeight;
    public double mProductStockValue;
    public double mProductQty;
    public double mProductDiscountValue;
    public double mOrderSumValue;
    public Double mManufactureDate;
    public String mEANCode;
    public boolean mHasContent;
    public boolean mProductIsTare;
    public int mProductVat;
    public boolean mIsBonus;
    public long mPromoActivityId;
    public boolean mPromoStockBounded;
    public double mBonusOrderedQty;
    public int mLastSold;
    public int mConsumerUnitId;
    public double mBasicUnitQtyCurr;
    public String mConsumerUnitShortName;
    public int mQuantQty;
    public boolean mStockNegative;
    public boolean mStockAccounting;
    public int mReturnReasonId;
    public String placementInOutlet;
    public String specialPrice;

    /**
     * Returns "" when both values are absent. Otherwise it returns two spaces, then
     * placementInOutlet, then "+" only if both are present, then specialPrice. For example, "A1"
     * and "9.99" give "  A1+9.99", and only "9.99" gives "  9.99".
     */
    public String getElfaParam() {
        StringBuilder eLFAParam = new StringBuilder("");
        if (!TextUtils.isEmpty(placementInOutlet) || !TextUtils.isEmpty(specialPrice)) {
            eLFAParam.append("  ");
            if (!TextUtils.isEmpty(placementInOutlet)) {
                eLFAParam.append(placementInOutlet);
            }
            if (!TextUtils.isEmpty(placementInOutlet)
                    && !TextUtils.isEmpty(specialPrice)) {
                eLFAParam.append("+");
            }
            if (!TextUtils.isEmpty(specialPrice)) {
                eLFAParam.append(specialPrice);
            }
        }
        return eLFAParam.toString();
    }
}
