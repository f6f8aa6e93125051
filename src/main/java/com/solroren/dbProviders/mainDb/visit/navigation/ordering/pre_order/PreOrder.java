/*
 * Mutable holder for one pre-order row; the id and price are numeric, while quantity, units,
 * codes, volume and recommended quantity are kept as text.
 */
package com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order;

public class PreOrder
{
    public long     mId;
    public String   mProductName;
    public double   mPrice;
    public String   mQuantity;
    public String   mUnits;
    public String   mProductCode;
    public String   mEANCode;
    public String   mProductVolume;
    public String   mRecommend_qty;
}
