/*
 * Query contract like the text-ID spinner DAO, but producing entities with a numeric long ID;
 * get() returns a new implementation each call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import com.solroren.dbAnnotations.ResultSet;

public abstract class SimpleSpinnerLongDao {
    public abstract ResultSet<SimpleSpinnerLongEntity> getSimpleSpinnerList(String queryTransform);

    public static SimpleSpinnerLongDao get() {
        return new SimpleSpinnerLongDao_Impl();
    }
}
