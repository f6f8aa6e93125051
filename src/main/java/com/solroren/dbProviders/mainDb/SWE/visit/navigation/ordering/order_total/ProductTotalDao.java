/*
 * Abstract entry point whose get() returns a new ProductTotalDao_Impl on every call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total;

import java.util.List;

public abstract class ProductTotalDao {

    public abstract List<ProductTotalListModel> getProductTotalList(String query);

    public static ProductTotalDao get() {
        return new ProductTotalDao_Impl();
    }
}
