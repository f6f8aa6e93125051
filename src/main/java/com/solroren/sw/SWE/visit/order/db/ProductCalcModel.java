/*
 * Row model that maps product calculation columns onto public fields through @Column and holds no
 * logic. Several field names differ from their columns, so search by column name when changing a
 * query. mManufactureDate is the only boxed field, reads ExpirationDate with nil = true, and so
 * can be null.
 */
package com.solroren.sw.SWE.visit.order.db;

import com.solroren.sw.corelib.db.collection.Column;

@Deprecated
public class ProductCalcModel {
    /**
     * Marked as the id column for the collection.
     */
    @Column(id = true, name = "Product_Id")
    public int mProductId;

    @Column(name = "ShortName")
    public String mProductShortName;

    @Column(name = "FullName")
    public String mProductFullName;

    @Column(name = "ProductCode")
    public String mProductCode;

    /**
     * Prices, discounts, the promo stock sum, distribution and facing values are kept as strings,
     * not numbers.
     */
    @Column(name = "PricePackages")
    public String mProductPrice;

    @Column(name = "Discount")
    public String mDiscount;

    @Column(name = "distributionNecessary")
    public boolean mDistributionNecessary;

    @Column(name = "PriceDiscountPackages")
    public String mProductPriceDiscount;

    @Column(name = "VAT")
    public int mProductVat;

    @Column(name = "PackageQty")
    public double mPackageQty;

    @Column(name = "Stock")
    public double mProductStockValue;

    @Column(name = "StockSumByHLCodePromo")
    public String mStockSumByHLCodePromo;

    @Column(name = "IsTare")
    public boolean mProductIsTare;

    @Column(name = "DistrValue")
    public String mDistributionValue;

    @Column(name = "EstimateQty")
    public double mEstimateQty;

    @Column(name = "FacingValue")
    public String mFacingValue;

    @Column(name = "IsProductWeight")
    public boolean mProductIsWeight;

    @Column(name = "IsReturnable")
    public boolean mIsReturnable;

    /**
     * Total_QTY is read into mOrderedDisplayQty.
     */
    @Column(name = "Total_QTY")
    public double mOrderedDisplayQty;

    @Column(name = "RealPrice")
    public double mRealPrice;

    @Column(name = "PricingPromoStockBounded")
    public boolean mPricingPromoStockBounded;

    @Column(name = "StockAccounting")
    public boolean mStockAccounting;

    @Column(name = "StockNegative")
    public boolean mStockNegative;

    @Column(name = "BonusOrderedQty")
    public double mBonusOrderedQty;

    @Column(name = "BonusStock")
    public double mBonusStock;

    @Column(name = "Product_QTY")
    public double mProductQty;

    @Column(name = "IsBonuse")
    public boolean mIsBonuse;

    /**
     * ShowPromoBonus is read into mPricingCanEdit.
     */
    @Column(name = "ShowPromoBonus")
    public boolean mPricingCanEdit;

    /**
     * uplMinQty is read into mMinimumAllowedQty as an int.
     */
    @Column(name = "uplMinQty")
    public int mMinimumAllowedQty;

    /*Manufacture date*/
    @Column(name = "ExpirationDate", nil = true)
    public Double mManufactureDate;

    @Column(name = "Quant_Qty")
    public int mQuantQTY;
}
