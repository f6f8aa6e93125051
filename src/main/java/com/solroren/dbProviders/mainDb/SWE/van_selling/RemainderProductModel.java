/*
 * Row holder for one product's remaining stock, filled by RemainderProductDao_Impl.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

public class RemainderProductModel {
    public int mProductId;
    public String productName;
    public boolean isProductWeight;
    public double number;
}
