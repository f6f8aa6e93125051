/*
 * Entry point for loading bonus-ordering rows: get() returns a fresh PricingBonusOrderingDao_Impl
 * that runs a caller-built query.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering;

import java.util.List;

public abstract class PricingBonusOrderingDao {

    public static PricingBonusOrderingDao get() {
        return new PricingBonusOrderingDao_Impl();
    }

    public abstract List<PricingBonusOrderingModel> getPricingBonusOrderingList(String query);
}
