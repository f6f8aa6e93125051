/*
 * Row holder for one product line, filled by DocumentProductDao_Impl.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

public class DocumentProductModel {
    public int productId;
    public String productName;
    public float quantity;
}
