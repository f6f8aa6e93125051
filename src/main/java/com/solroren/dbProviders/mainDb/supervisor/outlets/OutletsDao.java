package com.solroren.dbProviders.mainDb.supervisor.outlets;

import java.util.List;

public abstract class OutletsDao {
    /**
     * Each call returns a new instance; nothing is cached.
     */
    public static OutletsDao get() {
        return new OutletsDao_Impl();
    }

    // The query must have every ':name:' placeholder already replaced
    public abstract List<OutletModel> getOutletModels(String query);
}
