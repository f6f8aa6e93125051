/*
 * Abstract source of partial payment product lines; get() builds a new PartialPaymentsDao_Impl on
 * every call.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

import java.util.List;

public abstract class PartialPaymentsDao {

    public static PartialPaymentsDao get() {
        return new PartialPaymentsDao_Impl();
    }

    public abstract List<PartialPaymentsModel> getPartialPaymentsList(String query);
}
