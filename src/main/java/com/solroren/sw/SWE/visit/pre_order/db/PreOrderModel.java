/*
 * Plain row holder whose public fields are filled from the query columns named in each @Column
 * annotation; the price is a double, while volume, quantity and units are kept as strings.
 */
package com.solroren.sw.SWE.visit.pre_order.db;

import com.solroren.sw.corelib.db.collection.Column;

public class PreOrderModel {

    @Column(name = "ID")
    public long mId;

    @Column(name = "ProductCode")
    public String mProductCode;

    @Column(name = "OutProductName")
    public String mProductName;

    @Column(name = "EANCode")
    public String mEANCode;

    @Column(name = "Price")
    public double mPrice;

    @Column(name = "ProductVolume")
    public String mProductVolume;

    @Column(name = "Quantity")
    public String mQuantity;

    @Column(name = "Units")
    public String mUnits;

}
