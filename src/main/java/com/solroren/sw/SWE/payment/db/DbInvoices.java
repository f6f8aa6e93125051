/*
 * Returns the InvoiceModel for an invoice id by delegating straight to the InvoiceDao instance; it
 * holds no state.
 */
package com.solroren.sw.SWE.payment.db;

import com.solroren.dbProviders.mainDb.SWE.payment.InvoiceDao;
import com.solroren.dbProviders.mainDb.SWE.payment.InvoiceModel;

public class DbInvoices {

    private DbInvoices() {
        // empty private constructor to prevent instances creation
    }

    public static InvoiceModel getInvoiseTotal(long invoiceId) {

        return InvoiceDao.get().getInvoiceModel(invoiceId);
    }

}
