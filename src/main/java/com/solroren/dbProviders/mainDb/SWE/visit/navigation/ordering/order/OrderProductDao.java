/*
 * Factory for order-screen product rows: get() returns a new OrderProductDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import java.util.List;

public abstract class OrderProductDao {

    public static OrderProductDao get() {
        return new OrderProductDao_Impl();
    }

    public abstract List<OrderProductListModel> getOrderProductList(String query);

}
