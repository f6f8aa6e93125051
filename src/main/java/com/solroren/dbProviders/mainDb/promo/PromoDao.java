/*
 * Declares the two promo queries, and get hands out a new PromoDao_Impl on every call.
 */
package com.solroren.dbProviders.mainDb.promo;

import java.util.List;

public abstract class PromoDao {
    public abstract List<PromoOutletsModel> getPromoOutletsModels(String sql);

    public abstract List<PromoActivityModel> getPromoActivityModels(String sql);

    public static PromoDao get() {
        return new PromoDao_Impl();
    }
}
