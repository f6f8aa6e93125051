/*
 * Plain row holder for one price-cut entry, filled field by field by PriceCutDao_Impl from the
 * columns of the same names. It is Serializable, and copy() gives an independent object with the
 * same values.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class PriceCutModel implements Serializable {

    public int uplId;
    public String itemId;
    public String itemName;
    public double minPrice;
    public double maxPrice;
    public double priceInit;
    public double priceOut;
    public double salOutQty;
    public boolean isConcurent;
    public boolean isProductWeight;
    public int objectType;
    public String priceTypeId;
    public String priceTypeName;
    public String comment;
    public boolean hasContent;

    /**
     * Field-by-field copy: primitives are copied by value, and the Strings are shared but
     * immutable, so changing a field on either object leaves the other one unchanged.
     */
    public PriceCutModel copy() {
        PriceCutModel newObj = new PriceCutModel();
        newObj.uplId = uplId;
        newObj.itemId = itemId;
        newObj.itemName = itemName;
        newObj.minPrice = minPrice;
        newObj.maxPrice = maxPrice;
        newObj.priceInit = priceInit;
        newObj.priceOut = priceOut;
        newObj.salOutQty = salOutQty;
        newObj.isConcurent = isConcurent;
        newObj.isProductWeight = isProductWeight;
        newObj.objectType = objectType;
        newObj.priceTypeId = priceTypeId;
        newObj.priceTypeName = priceTypeName;
        newObj.comment = comment;
        newObj.hasContent = hasContent;
        return newObj;
    }
}
