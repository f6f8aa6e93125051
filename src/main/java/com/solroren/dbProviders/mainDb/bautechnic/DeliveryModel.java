/*
 * Holder for one delivery row; the Integer fields may be null, unlike int, and quantity, price and
 * discount are kept as text.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

public class DeliveryModel {
    public String mProjectName;
    public Integer mProjectStage;
    public String mObjectID;
    public String mObjectName;
    public String mProductID;
    public String mProductName;
    public String mQty;
    public String mProductPrice;
    public String mDiscountProvided;
    public String mCustomerID;
    public String mCustomerName;
    public String mBuyerID;
    public String mBuyerName;
    public Integer mProductPriceYearTo;
    public Integer mProductPriceMonthTo;
}
