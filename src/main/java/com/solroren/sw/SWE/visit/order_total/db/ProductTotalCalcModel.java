/*
 * Holds one product line of an order for total calculations. Each public field takes the result
 * column named in its @Column annotation, and Product_Id is marked as the row id.
 */
package com.solroren.sw.SWE.visit.order_total.db;

import com.solroren.sw.corelib.db.collection.Column;

public class ProductTotalCalcModel {
    @Column(name = "Discount")
    public double mProductDiscountValue;
    @Column(name = "Stock")
    public double mProductStockValue;
    /**
     * The price arrives as text, while BasePrice carries the numeric value.
     */
    @Column(name = "Price")
    public String mOrderPrice;
    @Column(name = "Product_qty")
    public double mOrderCountValue;
    @Column(name = "BasePrice")
    public double mOrderBasePriceValue;
    @Column(name = "IsProductWeight")
    public boolean mProductIsWeight;
    /**
     * IsReturnable is kept as an int, beside the boolean attribute column read into
     * mIsReturnableBool.
     */
    @Column(name = "IsReturnable")
    public int mIsReturnable;
    @Column(name = "IsTare")
    public boolean mIsTare;
    @Column(name = "canEdit")
    public boolean mCanEdit;
    @Column(name = "IsBonuse")
    public boolean mIsBonus;
    @Column(name = "Product_Id", id = true)
    public int mProductId;
    @Column(name = "uplMinQty")
    public int mMinimumAllowedQty;
    @Column(name = "Quant_Qty")
    public int mQuantQTY;
    @Column(name = "Package_QTY_Loc")
    public double mPackageQty;
    @Column(name = "VAT")
    public double mProductVatValue;
    @Column(name = "CanEditDiscount")
    public boolean mCanEditDiscount;
    @Column(name = "ShortName")
    public String mProductShortName;
    /**
     * nil = true pairs with the boxed Double, so a NULL expiration date can stay null instead of
     * becoming 0.
     */
    @Column(name = "ExpirationDate", nil = true)
    public Double mManufactureDate;
    @Column(name = "BonusOrderedQty")
    public double mBonusOrderedQty;
    @Column(name = "BonusStock")
    public double mBonusStock;
    @Column(name = "StockAccounting")
    public boolean mStockAccounting;
    @Column(name = "DistributionNotEntered")
    public boolean mDistributionNotEntered;
    @Column(name = "ISRETURNABLE__BOOL_ATTR")
    public boolean mIsReturnableBool;
    @Column(name = "PricingPromoStockBounded")
    public boolean mPromoStockBounded;
    @Column(name = "StockSumByHLCodePromo")
    public double mPromoStockQty;
    @Column(name = "OrderDiscount")
    public double mOrderDiscountValue;
    @Column(name = "StockNegative")
    public boolean mStockNegative;
}
