/*
 * Factory for analog-product lookups: get() returns a new AnalogsProductDao_Impl, which maps query
 * rows to AnalogsProductModel.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import java.util.List;

public abstract class AnalogsProductDao {

    public static AnalogsProductDao get() {
        return new AnalogsProductDao_Impl();
    }

    public abstract List<AnalogsProductModel> getAnalogsProductList(String query);
}
