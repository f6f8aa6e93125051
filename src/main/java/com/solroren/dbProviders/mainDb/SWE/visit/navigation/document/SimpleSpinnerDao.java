/*
 * Query contract for rows with a text ID and a name, returned as a closable ResultSet; get() gives
 * a new implementation each call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import com.solroren.dbAnnotations.ResultSet;

public abstract class SimpleSpinnerDao {
    public abstract ResultSet<SimpleSpinnerEntity> getSimpleSpinnerList(String queryTransform);

    public static SimpleSpinnerDao get() {
        return new SimpleSpinnerDao_Impl();
    }
}
