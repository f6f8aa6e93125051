/*
 * Query contract for pay form rows, returned as a closable ResultSet; get() returns a new
 * implementation each call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import com.solroren.dbAnnotations.ResultSet;

public abstract class PayFormDao {
    public abstract ResultSet<PayFormModel> getPayFormList(String queryTransform);

    public static PayFormDao get() {
        return new PayFormDao_Impl();
    }

}
