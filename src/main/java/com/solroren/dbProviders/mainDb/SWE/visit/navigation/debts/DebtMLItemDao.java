/*
 * Entry point for loading DebtMLItemModel rows from a caller-built SQL string; get() returns a new
 * implementation on every call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import java.util.List;

public abstract class DebtMLItemDao {

    public abstract List<DebtMLItemModel> getDebtMLItemList(String query);

    public static DebtMLItemDao get() {
        return new DebtMLItemDao_Impl();
    }
}
