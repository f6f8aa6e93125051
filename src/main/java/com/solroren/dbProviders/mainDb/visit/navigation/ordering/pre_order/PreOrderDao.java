/*
 * Abstract entry point for pre-order reads: get() returns a new PreOrderDao_Impl on each call,
 * which runs the given SQL and maps rows onto PreOrder.
 */
package com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order;

import java.util.List;

public abstract class PreOrderDao
{
  //region Creators
    public static PreOrderDao get()
    {
        return new PreOrderDao_Impl();
    }

    //endregion
    public abstract PreOrder getPreOrder(String query);

    public abstract List<PreOrder> getPreOrderList(String query);
}
