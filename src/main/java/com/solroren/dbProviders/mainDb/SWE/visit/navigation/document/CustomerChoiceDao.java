/*
 * Query contract for ID/name choice rows; get() builds a new implementation object on every call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import java.util.List;

public abstract class CustomerChoiceDao {
    public abstract List<CustomerChoiceModel> getCustomerChoiceList(String queryTransform);

    public static CustomerChoiceDao get() {
        return new CustomerChoiceDao_Impl();
    }
}
