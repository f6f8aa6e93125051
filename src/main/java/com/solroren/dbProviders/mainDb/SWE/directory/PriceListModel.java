/*
 * One price list row as filled by PriceListDao_Impl; the constants are the result column names it
 * looks up for each field.
 */
package com.solroren.dbProviders.mainDb.SWE.directory;

public class PriceListModel {
    public static final String PRODUCT_ID = "Product_id";
    public static final String NAME = "Name";
    public static final String PRICE = "Price";
    public static final String CUSTOMER = "cust_id";

    public int mId;
    public String mName;
    public float mPrice;
    public String mCustomer;
}
