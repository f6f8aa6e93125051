/*
 * Abstract source of product lines to print; get() builds a new PrintDao_Impl each call.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

import java.util.List;

public abstract class PrintDao {

    public static PrintDao get() {
        return new PrintDao_Impl();
    }

    public abstract List<PrintModel> getProdToPrint(String query);
}
