/*
 * Holds one row of a product-total query, with each public field filled from the column named in
 * its Column annotation; Product_Id is marked as the row id.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total.db;

import com.solroren.sw.corelib.db.collection.Column;

public class ProductTotalListModel
{
    @Column(name = "Product_Id", id = true)
    public int mProductId;

    @Column(name = "FullName")
    public String mProductName;

    @Column(name = "ShortName")
    public String mProductShortName;

    @Column(name = "Stock")
    public double mProductStockValue;

    @Column(name = "Discount")
    public double mProductDiscountValue;

    @Column(name = "ConsumerUnitId")
    public int mConsumerUnitId;

    @Column(name = "ConsumerUnitShortName")
    public String mConsumerUnitShortName;

    /**
     * Price is read as text, not as a number.
     */
    @Column(name = "Price")
    public String mOrderPrice;

    @Column(name = "VAT")
    public int mProductVat;

    @Column(name = "sum_")
    public double mOrderSumValue;

    @Column(name = "IsBonuse")
    public boolean mIsBonus;

    @Column(name = "BonusOrderedQty")
    public double mBonusOrderedQty;

    @Column(name = "Product_qty")
    public double mProductQty;

    @Column(name = "QuantQty")
    public int mQuantQty;

    @Column(name = "EANCode")
    public String mEANCode;

    /**
     * Marked nil and typed as Double rather than double, so a missing value can stay null; the
     * column read here is ExpirationDate.
     */
    @Column(name = "ExpirationDate", nil = true)
    public Double mManufactureDate;

    @Column(name = "IsTare")
    public boolean mProductIsTare;

    @Column(name = "BasicUnitQtyCurr")
    public int mBasicUnitQtyCurr;

    /**
     * IsReturnable is read as an int, while the other flag columns here map to boolean.
     */
    @Column(name = "IsReturnable")
    public int mIsReturnable;

    @Column(name = "LastSold")
    public int mLastSold;

    @Column(name = "IsProductWeight")
    public boolean mProductIsWeight;

    @Column(name = "HasContent")
    public boolean mHasContent;

    @Column(name = "StockNegative")
    public boolean mStockNegative;

    @Column(name = "StockAccounting")
    public boolean mStockAccounting;

    @Column(name = "PricingPromoStockBounded")
    public boolean mPromoStockBounded;
}
