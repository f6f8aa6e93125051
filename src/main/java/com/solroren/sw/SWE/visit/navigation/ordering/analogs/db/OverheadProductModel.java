/*
 * Row model for ordering overhead on one product, binding its analogs, overhead, stock, order
 * number, quantity to order and the negative-stock setting to public fields by column name.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.analogs.db;

import com.solroren.sw.corelib.db.collection.Column;

public class OverheadProductModel {

    /**
     * All analog products arrive in one string column.
     */
    @Column(name = "AnalogProducts")
    public String mAnalogs;
    @Column(name = "OverHead")
    public double mOverHead;
    @Column(name = "Stock")
    public double mStock;
    @Column(name = "ProductId")
    public int mProduct_Id;
    @Column(name = "OrderNo")
    public long mOrderNo;
    @Column(name = "ToOrder")
    public double mToOrder;
    @Column(name = "UseNegativeStock")
    public boolean mUseNegativeStock;
}
