/*
 * Declares inventorization lookups: a list of models for an event, and a single model, its
 * warehouses and its serial numbers for a product id given as a String. get() returns a new
 * implementation on every call.
 */
package com.solroren.dbProviders.mainDb.supervisor.inventorization;

import java.util.List;

public abstract class InventorizationDao {

    public static InventorizationDao get() {
        return new InventorizationDao_Impl();
    }

    public abstract List<InventorizationModel> getInventorizationModels(String eventId);

    public abstract InventorizationModel getInventorizationModel(String productId);

    public abstract List<Warehouse> getWarehouses(String productId);

    public abstract List<String> getListSerialNo(String productId);
}
