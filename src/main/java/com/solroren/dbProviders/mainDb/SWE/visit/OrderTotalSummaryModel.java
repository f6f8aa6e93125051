/*
 * Holds one row of order totals as plain public fields, filled by
 * SummaryDao_Impl.getOrderTotalSummaryModel from the query's aliased columns; mTotalQtyRows is
 * read as an int and mCombiningUnitsInfo stays null when its column is NULL.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

public class OrderTotalSummaryModel {
    public double mTotalInclVatInclDiscount;
    public double mVatInclDiscount;
    public double mTotalInclVatNoDiscount;
    public double mVatNoDiscount;

    public double mTareTotalInclVatInclDiscount;
    public double mTareReturnableInclVatInclDiscount;
    public double mTareVatTotalInclDiscount;
    public double mTareVatReturnableInclDiscount;

    public double mTotalInclVatInclDiscountCoveredWithStocks;
    public double mTotalQtyCoveredWithStocks;
    public int mTotalQtyRows;

    public double mPromotionsCurrentLimit;
    public double mOrderDiscount;
    public double mDiscountContractTermMoney;
    public String mCombiningUnitsInfo;
}
