/*
 * Row model for a bonus product in pricing-based ordering, binding product name, package and
 * ordered quantities, price, VAT, stock, bonus stock and stock flags to public fields by column
 * name.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db;

import com.solroren.sw.corelib.db.collection.Column;

public class PricingBonusOrderingModel {

    static public boolean IS_QUANT = false;

    @Column(name = "ProductName")
    public String mProductName;
    @Column(name = "Package_Qty")
    public double mPackageQtyFld;
    @Column(name = "Product_Qty")
    public double mOrderedQtyFld;
    /**
     * Read as an int, while the other quantities here are doubles.
     */
    @Column(name = "Quant_Qty")
    public int mQuantQTY;
    @Column(name = "IsTare")
    public boolean mIsTareFld;
    @Column(name = "IsReturnable")
    public boolean mIsReturnableFld;
    @Column(name = "Price")
    public double mBonusPriceFld;
    @Column(name = "VAT")
    public double mBonusVatFld;
    @Column(name = "IsProductWeight")
    public boolean mProductIsWeight;
    @Column(name = "BonusStock")
    public double mBonusStockQtyFld;
    @Column(name = "Stock")
    public double mStockQtyFld;
    @Column(name = "BonusOrderedQty")
    public double mBonusOrderedQtyFld;
    /**
     * Bound to the BonuseId column, not to a product id column.
     */
    @Column(name = "BonuseId")
    public int mProductId;
    @Column(name = "StockAccounting")
    public boolean mStockAccountingFld;
    @Column(name = "StockNegative")
    public boolean mStockNegativeFld;


}
