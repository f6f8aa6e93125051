/*
 * Holds one price-cut row: the item's id and name, a sales quantity, min and max prices, a price
 * type, initial and output prices, flags and a comment. Each field's @Column gives the name of the
 * column it maps to. Serializable lets a whole instance travel as a Bundle or Intent extra.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut.db;

import com.solroren.sw.corelib.db.collection.Column;

import java.io.Serializable;

public class PriceCutModel implements Serializable {

    @Column(name = "SalOut_Qty")
    public double salOutQty;

    @Column(name = "Item_Id")
    public String itemId;

    @Column(name = "Name")
    public String itemName;

    @Column(name = "IsConcurrent")
    public boolean isConcurent;

    @Column(name = "ObjectType")
    public int objectType;

    @Column(name = "UPL_Id")
    public int uplId;

    @Column(name = "MinPrice")
    public double minPrice;

    @Column(name = "MaxPrice")
    public double maxPrice;

    @Column(name = "PriceTypeID")
    public String priceTypeId;

    @Column(name = "PriceTypeName")
    public String priceTypeName;

    @Column(name = "PriceInit")
    public double priceInit;

    @Column(name = "PriceOut")
    public double priceOut;

    @Column(name = "Comment")
    public String comment;

    @Column(name = "IsProductWeight")
    public boolean isProductWeight;

    /**
     * The public no-argument constructor lets an instance be created empty and then filled field
     * by field.
     */
    public PriceCutModel() {

    }

}
