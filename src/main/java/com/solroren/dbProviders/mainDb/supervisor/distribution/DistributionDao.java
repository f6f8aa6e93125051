/*
 * Entry point for distribution rows; callers pass a complete SQL string, and get() builds a fresh
 * implementation on every call.
 */
package com.solroren.dbProviders.mainDb.supervisor.distribution;

import java.util.List;

public abstract class DistributionDao {

    public static DistributionDao get() {
        return new DistributionDao_Impl();
    }

    public abstract List<DistributionModel> getDistributionModels(String query);
}
