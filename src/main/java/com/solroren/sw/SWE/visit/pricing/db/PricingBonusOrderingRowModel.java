/*
 * Holds one row of the outlet bonus list, each field filled from the query column named in its
 * @Column annotation, such as BonusOrderedQty or BonusStock.
 */
package com.solroren.sw.SWE.visit.pricing.db;

import com.solroren.sw.corelib.db.collection.Column;

public class PricingBonusOrderingRowModel {

    /**
     * Static, so one value is shared by every row model rather than kept per row.
     */
    public static boolean IS_QUANT = false;

    @Column(name = "BonuseId")
    public int mProductId;

    /**
     * Quantity of this product already on the edited order, 0 when the order has no line for it.
     */
    @Column(name = "Product_Qty")
    public double mOrderedQtyFld;

    @Column(name = "BonusOrderedQty")
    public double mBonusOrderedQtyFld;

    @Column(name = "BonusStock")
    public double mBonusStockQtyFld;

    @Column(name = "ProductName")
    public String mProductName;

    @Column(name = "Stock")
    public double mStockQtyFld;

    @Column(name = "IsProductWeight")
    public boolean mProductIsWeight;

    @Column(name = "IsTare")
    public boolean mIsTareFld;

    @Column(name = "IsReturnable")
    public boolean mIsReturnableFld;

    @Column(name = "Quant_Qty")
    public int mQuantQTY;

    @Column(name = "Package_Qty")
    public double mPackageQtyFld;

    @Column(name = "VAT")
    public double mBonusVatFld;

    @Column(name = "Price")
    public double mBonusPriceFld;

    @Column(name = "StockAccounting")
    public boolean mStockAccountingFld;

    @Column(name = "StockNegative")
    public boolean mStockNegativeFld;
}
