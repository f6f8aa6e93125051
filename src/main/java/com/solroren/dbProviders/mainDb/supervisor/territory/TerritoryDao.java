/*
 * Declares query methods that map SQL result rows to territory models: four return fully read
 * lists, and one returns a lazily read ResultSet.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

import com.solroren.dbAnnotations.ResultSet;

import java.util.List;

public abstract class TerritoryDao {
    /**
     * Returns a new implementation on every call; no instance is shared between callers.
     */
    public static TerritoryDao get() {
        return new TerritoryDao_Impl();
    }

    public abstract ResultSet<OutletTerritoryEntity> getOutletTerritoryEntities(String query);

    public abstract List<EventModel> getEventModels(String query);

    public abstract List<CustomFieldModel> getCustomFieldModels(String query);

    public abstract List<OutletModel> getOutletModels(String query);

    public abstract List<MerchAuditOutletsModel> getMerchAuditOutletsModels(String query);
}
