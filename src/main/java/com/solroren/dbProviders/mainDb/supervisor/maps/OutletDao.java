/*
 * Abstract entry point for single-outlet lookups; get() returns a new OutletDao_Impl each call.
 */
package com.solroren.dbProviders.mainDb.supervisor.maps;

public abstract class OutletDao {
    public static OutletDao get() {
        return new OutletDao_Impl();
    }

    public abstract Outlet getOutletById(String query);
}
