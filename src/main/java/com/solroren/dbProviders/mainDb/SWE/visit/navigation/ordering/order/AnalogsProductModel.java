/*
 * Mutable holder for one analog-product row filled by AnalogsProductDao_Impl.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

public class AnalogsProductModel {
    public int mAnalogProductId;
    public String mToProducts;
    public String mToProductsSortOrder;
    public double mStock;
}
