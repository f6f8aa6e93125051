/*
 * Entry point for warehouse equipment queries; get() returns a new WarehouseDao_Impl on every
 * call.
 */
package com.solroren.dbProviders.mainDb.supervisor.warehouse;

import java.util.List;

public abstract class WarehouseDao
{
    public static WarehouseDao get()
    {
        return new WarehouseDao_Impl();
    }

    public abstract List<WarehousePosEquipmentModel> getWarehousePosEquipmentModels(String sqlQuery);
}
