/*
 * Holds one order line for a product list: name, EAN code, quantity, price, sum and stock, each
 * bound to the column named in its @Column annotation.
 */
package com.solroren.sw.SWE.visit.order_total.db;

import com.solroren.sw.corelib.db.collection.Column;

@Deprecated
public class ProductTotalListModel {
    @Column(name = "Discount")
    public double mProductDiscountValue;
    @Column(name = "Stock")
    public double mProductStockValue;
    @Column(name = "Price")
    public String mOrderPrice;
    @Column(name = "Product_qty")
    public double mOrderCountValue;
    /**
     * Reads the line sum from the result column aliased sum_.
     */
    @Column(name = "sum_")
    public double mOrderSumValue;
    @Column(name = "IsProductWeight")
    public boolean mProductIsWeight;
    @Column(name = "Product_Id", id = true)
    public int mProductId;
    @Column(name = "FullName")
    public String mProductName;
    @Column(name = "EANCode")
    public String mEANCode;
    @Column(name = "Package_QTY_Loc")
    public double mPackageQty;
    @Column(name = "IsReturnable")
    public int mIsReturnable;
    /**
     * A boxed Double, so a NULL expiration date stays null.
     */
    @Column(name = "ExpirationDate", nil = true)
    public Double mManufactureDate;
    @Column(name = "ShortName")
    public String mProductShortName;
}
