/*
 * Declares the contract for turning a query string into SpinnerItemModel rows, with a factory that
 * builds a new SpinnerDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.spinner;

import java.util.List;

public abstract class SpinnerDao {
    public abstract List<SpinnerItemModel> getSpinnerItemModels(String query);

    public static SpinnerDao get() {
        return new SpinnerDao_Impl();
    }
}
