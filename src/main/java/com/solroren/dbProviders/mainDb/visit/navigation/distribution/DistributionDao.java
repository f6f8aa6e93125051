/*
 * Entry point for distribution queries; get() builds a new DistributionDao_Impl that maps SQL rows
 * to DistributionModel.
 */
package com.solroren.dbProviders.mainDb.visit.navigation.distribution;

import java.util.List;

public abstract class DistributionDao
{
    public static DistributionDao get()
    {
        return new DistributionDao_Impl();
    }

    public abstract List<DistributionModel> getDistributionModels(String query);

    public abstract DistributionModel getDistributionModel(String query);
}
