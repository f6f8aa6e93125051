/*
 * Keeps an in-memory map from analog product id to available stock, filled once from the given
 * list, so callers can read a stock (0 when absent) and subtract ordered quantities from it.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.analogs;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.AnalogsProductModel;

import java.util.HashMap;
import java.util.List;

public class AnalogsHolder {

    private HashMap<Integer, Double> mAnalogProducts = new HashMap<>();

    public AnalogsHolder(List<AnalogsProductModel> analogsProductList) {
        initAnalogsProducts(analogsProductList);
    }

    public double getAnalogStock(Integer analogId) {
        Double stock = mAnalogProducts.get(analogId);
        return stock != null ? stock : 0;
    }

    /**
     * Subtracts updatedQty from the current stock, e.g. stock 5 minus 2 stores 3, while stock 2
     * minus 2 gives 0 and removes the entry, so later reads return 0.
     */
    public void corectStorck(Integer analogId, double updatedQty) {
        Double analogStock = getAnalogStock(analogId);
        double correctedQty = analogStock - updatedQty;
        if (correctedQty > 0)
            mAnalogProducts.put(analogId, correctedQty);
        else
            mAnalogProducts.remove(analogId);
    }

    private void initAnalogsProducts(List<AnalogsProductModel> analogsProductList) {
        // A repeated analog id keeps the stock of its last entry in the list.
        for (AnalogsProductModel productModel : analogsProductList)
            mAnalogProducts.put(productModel.mAnalogProductId, productModel.mStock);

    }
}
