/*
 * Maps one price-cut row onto public fields, each tagged with the Column name it is read from:
 * item and price-type identity, item name and comment, weight and concurrency flags, minimum and
 * maximum price, sell-out quantity, and initial and output prices, with no behaviour of its own.
 */
package com.solroren.sw.SWE.visit.price_cut.db;

import com.solroren.sw.corelib.db.collection.Column;

@Deprecated
public class PriceCutModel {

    @Column(name = "Item_Id") public String itemId;
    @Column(name = "UPL_Id") public int uplId;
    @Column(name = "ObjectType") public int objectType;
    @Column(name = "PriceTypeID") public String priceTypeId;
    @Column(name = "PriceTypeName") public String priceTypeName;
    @Column(name = "ItemName") public String itemName;
    @Column(name = "IsProductWeight") public boolean isProductWeight = false;
    @Column(name = "Comment") public String comment;
    @Column(name = "IsConcurrent") public boolean isConcurent;
    @Column(name = "MaxPrice") public double maxPrice;
    @Column(name = "MinPrice") public double minPrice;
    @Column(name = "SalOut_Qty") public double salOutQty;
    @Column(name = "PriceInit") public double priceInit;
    @Column(name = "PriceOut") public double priceOut;
}
