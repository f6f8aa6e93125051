/*
 * Abstract access point for product warehouse rows, where get() returns a new
 * ProductWarehousesDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.warehouse;

import java.util.List;

public abstract class ProductWarehousesDao {

    public static ProductWarehousesDao get() {
        return new ProductWarehousesDao_Impl();
    }

    public abstract List<ProductWarehouseRowModel> getProductWarehousesList(String query);
}
