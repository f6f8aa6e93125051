/*
 * Row model for an analog product, binding the AnalogProductId, RealStock, ToProducts and
 * ToProductsSortOrder columns to public fields by name.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.analogs.db;

import com.solroren.sw.corelib.db.collection.Column;

public class AnalogsProductModel {

    @Column(name = "AnalogProductId")
    public int mAnalogProductId;
    /**
     * Bound to RealStock, not to a column named Stock.
     */
    @Column(name = "RealStock")
    public double mStock;
    @Column(name = "ToProducts")
    public String mToProducts;
    @Column(name = "ToProductsSortOrder")
    public String mToProductsSortOrder;

}
