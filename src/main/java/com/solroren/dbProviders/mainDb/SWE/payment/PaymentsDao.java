/*
 * Abstract source of payment rows; get() builds a new PaymentsDao_Impl each call.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

import java.util.List;

public abstract class PaymentsDao {

    public static PaymentsDao get() {
        return new PaymentsDao_Impl();
    }

    public abstract List<PaymentsModel> getPaymentsList(String query);
}
