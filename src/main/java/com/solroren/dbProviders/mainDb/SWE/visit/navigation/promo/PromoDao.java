/*
 * Abstract entry point for promo lookups; get() builds a new PromoDao_Impl for every caller.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo;

import java.util.List;

public abstract class PromoDao {

    public static PromoDao get() {
        return new PromoDao_Impl();
    }

    @SuppressWarnings("NullableProblems")
    public abstract List<PromoModel> getPromoList(String sql);

}
