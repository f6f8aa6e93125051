/*
 * Abstract entry point for price-cut lookups; get() returns a new PriceCutDao_Impl on every call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut;

import java.util.List;

public abstract class PriceCutDao {

    public static PriceCutDao get() {
        return new PriceCutDao_Impl();
    }

    public abstract List<PriceCutModel> getPriceCutList(String sql);

}
