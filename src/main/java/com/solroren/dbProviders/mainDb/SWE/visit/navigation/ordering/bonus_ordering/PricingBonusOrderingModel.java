/*
 * Plain holder for one bonus-ordering row, filled field by field by PricingBonusOrderingDao_Impl.
 * All fields are public and mutable.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering;

public class PricingBonusOrderingModel {
    /**
     * Static, so one value is shared by every instance. The DAO shown never sets it.
     */
    public static boolean IS_QUANT;
    public int mProductId;
    public int mQuantQTY;
    public String mProductName;
    public double mOrderedQtyFld;
    public double mBonusOrderedQtyFld;
    public double mStockQtyFld;
    public double mBonusStockQtyFld;
    public double mBonusVatFld;
    public double mBonusPriceFld;
    public double mPackageQtyFld;
    public boolean mIsTareFld;
    public boolean mIsReturnableFld;
    public boolean mStockAccountingFld;
    public boolean mStockNegativeFld;
    public boolean mProductIsWeight;
}
