/*
 * Exposes loading of order request product rows; get() returns a new OrderRequestProductDao_Impl
 * each time it is called.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import java.util.List;

public abstract class OrderRequestProductDao {

    public static OrderRequestProductDao get() {
        return new OrderRequestProductDao_Impl();
    }

    public abstract List<OrderRequestProductModel> getOrderRequestProductList(String sql);
}
