/*
 * Entry point for loading DebtsModel rows from a caller-built SQL string; get() returns a new
 * implementation on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import java.util.List;

public abstract class DebtsDao {

    public abstract List<DebtsModel> getDebtsList(String query);

    public static DebtsDao get() {
        return new DebtsDao_Impl();
    }
}
