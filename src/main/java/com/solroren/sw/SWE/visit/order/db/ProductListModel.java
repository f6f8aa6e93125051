/*
 * Maps one row of a product list query onto public fields. Each @Column annotation names the
 * result column a field is filled from or saved to, and Product_Id is flagged as the row's id.
 * Field names do not always match their column, so the annotation is what ties a field to its
 * data.
 */
package com.solroren.sw.SWE.visit.order.db;

import com.solroren.sw.corelib.db.collection.Column;

@Deprecated
public class ProductListModel {
    /**
     * Filled from the column recentVisitsDataPresent, not from a column of its own name.
     */
    @Column(name = "recentVisitsDataPresent")
    public boolean mShowClientCard;
    @Column(id = true, name = "Product_Id")
    public int mProductId;
    @Column(name = "Total_QTY")
    public double mOrderedDisplayQty;
    @Column(name = "PricePackages")
    public String mProductPrice;
    @Column(name = "FullName")
    public String mProductFullName;
    @Column(name = "ShortName")
    public String mProductShortName;
    @Column(name = "ProductUnit")
    public String mProductUnit;
    @Column(name = "PriceDiscountPackages")
    public String mProductPriceDiscount;
    @Column(name = "DistrValue")
    public String mDistributionValue;
    @Column(name = "Discount")
    public String mDiscount;
    @Column(name = "Stock")
    public double mProductStockValue;
    @Column(name = "UplSortOrderStr")
    public String mUplSortOrder;
    @Column(name = "LastSold")
    public int mLastSold;
    @Column(name = "IsProductWeight")
    public boolean mProductIsWeight;
    @Column(name = "ProductCode")
    public String mProductCode;
    @Column(name = "EANCode")
    public String mEANCode;
    /**
     * The four numbered columns of each group (d, s, o, e) are kept as strings, from suffix 3 down
     * to 0.
     */
    @Column(name = "d3")
    public String mRecentDistribution3;
    @Column(name = "d2")
    public String mRecentDistribution2;
    @Column(name = "d1")
    public String mRecentDistribution1;
    @Column(name = "d0")
    public String mRecentDistribution0;
    @Column(name = "s3")
    public String mRecentLastSold3;
    @Column(name = "s2")
    public String mRecentLastSold2;
    @Column(name = "s1")
    public String mRecentLastSold1;
    @Column(name = "s0")
    public String mRecentLastSold0;
    @Column(name = "o3")
    public String mRecentOrder3;
    @Column(name = "o2")
    public String mRecentOrder2;
    @Column(name = "o1")
    public String mRecentOrder1;
    @Column(name = "o0")
    public String mRecentOrder0;
    @Column(name = "e3")
    public String mRecentEstimate3;
    @Column(name = "e2")
    public String mRecentEstimate2;
    @Column(name = "e1")
    public String mRecentEstimate1;
    @Column(name = "e0")
    public String mRecentEstimate0;
    @Column(name = "FacingValue")
    public String mFacingValue;
    /**
     * Stored as a primitive double, so unlike the field below it cannot hold a null column value.
     */
    @Column(name = "PackageQty")
    public double mPackageQty;
    /**
     * Filled from the ExpirationDate column, whatever the field's name says.
     */
    @Column(name = "ExpirationDate", nil = true)
    public Double mManufactureDate; //* In order to correctly process (and save) null data value
}
