/*
 * Abstract payform reader; get() returns a new OrderDao_Impl on every call.
 */
package com.solroren.dbProviders.mainDb.order;

@SuppressWarnings("squid:S2176")
public abstract class OrderDao {

    public static OrderDao get() {
        return new OrderDao_Impl();
    }

    public abstract Payform getPayform(int payformId, int payFormType);
}
